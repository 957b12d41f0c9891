// Script of the ERP desk stand-in page: sign-in, awesomplete search, Purchase Order list with filters and form
var pos = [
	{name: 'PO-0001', Supplier: 'Acme', 'Document Status': 'Draft', status: 'Draft', workflow: 'Pending', approver: ''},
	{name: 'PO-0002', Supplier: 'Acme', 'Document Status': 'Submitted', status: 'Completed', workflow: 'Approved', approver: 'Administrator'},
	{name: 'PO-0003', Supplier: 'Zenith', 'Document Status': 'Draft', status: 'Draft', workflow: 'Pending', approver: ''}];
var filters = [{field: 'Document Status', op: '!=', value: 'Cancelled'}], idFilter = '', doc, saved, user;
var $ = function (id) { return document.getElementById(id); }, filterEditor = $('filter-editor');

function signIn() {
	if ($('login_email').value == 'Administrator' && $('login_password').value == 'admin') {
		user = 'Administrator';
		$('login').hidden = true;
		$('desk').hidden = false;
	} else {
		$('login-message').textContent = 'Invalid Login. Try again.';
	}
}

function suggest(text) {
	$('suggestions').innerHTML = text ? '<a><span> ' + text + ' List</span></a> <a><span>Open <b>' + text + '</b></span></a>' : '';
	$('suggestions').querySelectorAll('a').forEach(function (a, i) { a.onclick = function () { open(text, i == 0); }; });
}

function open(title, isList) {
	$('suggestions').innerHTML = '';
	$('page-title').textContent = title;
	$('list').hidden = !isList;
	$('form').hidden = true;
	renderList();
}

function renderList() {
	$('filters').innerHTML = '';
	filters.forEach(function (f, i) {
		var chip = document.createElement('span');
		chip.innerHTML = f.field + ' ' + f.op + ' ' + f.value + ' <button title="Remove Filter">x</button>';
		chip.querySelector('button').onclick = function () { filters.splice(i, 1); renderList(); };
		$('filters').appendChild(chip);
	});
	$('rows').innerHTML = '';
	pos.filter(function (po) {
		return $('page-title').textContent == 'Purchase Order' && po.name.indexOf(idFilter) >= 0
			&& filters.every(function (f) { return (po[f.field] == f.value) == (f.op == '='); });
	}).forEach(function (po) {
		var row = document.createElement('div');
		row.innerHTML = '<a class="ellipsis">' + po.name + '</a> ' + po.Supplier + ' ' + po.status;
		row.firstChild.onclick = function () { openForm(po); };
		$('rows').appendChild(row);
	});
}

function pickField() {
	var docstatus = $('field').value == 'Document Status';
	$('docstatus').hidden = !docstatus;
	$('value').hidden = docstatus;
}

function applyFilter() {
	var field = $('field').value;
	filters.push({field: field, op: $('condition').value, value: field == 'Document Status' ? $('docstatus').value : $('value').value});
	$('field').value = $('value').value = '';
	filterEditor.hidden = true;
	renderList();
}

// the form shows the document as loaded; what the server changed shows after a reload
function openForm(po) {
	saved = po;
	$('list').hidden = true;
	$('form').hidden = false;
	reload();
}

function reload() {
	doc = Object.assign({}, saved);
	menu.hidden = true;
	$('po-name').textContent = doc.name;
	$('status').textContent = doc.status;
	$('workflow').textContent = doc.workflow;
	$('approver').textContent = doc.approver;
}

function act(action) {
	actions.hidden = true;
	if (action == 'Approve') {
		Object.assign(saved, {'Document Status': 'Submitted', status: 'To Receive and Bill', workflow: 'Approved', approver: user});
		$('warning').hidden = false;
	} else {
		saved.workflow = 'Rejected';
	}
}
