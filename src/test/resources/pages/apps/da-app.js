// Script of the DA app stand-in page: it signs in and reads and writes the Sales Invoices through the Frappe API
// of the host that serves it (the Frappe stand-in), as the delivery app does.
var invoices = [], inv, $ = function (id) { return document.getElementById(id); };
function show(id) { $(id).hidden = false; }
function hide(id) { $(id).hidden = true; }
function toast(text) { $('toast').textContent = text; }
function today() { return new Date(Date.now() - new Date().getTimezoneOffset() * 60000).toISOString().slice(0, 10); }

function call(method, params) {
	return fetch('/api/method/' + method, {method: 'POST', body: new URLSearchParams(params)}).then(function (r) { return r.json(); });
}
function setValues(values) {
	return call('frappe.client.set_value', {doctype: 'Sales Invoice', name: inv.name, fieldname: JSON.stringify(values)});
}

function signIn() {
	fetch('/api/method/login', {method: 'POST', body: new URLSearchParams({usr: document.querySelector('[name=id]').value,
		pwd: document.querySelector('[name=password]').value})}).then(function (r) {
		if (r.ok) { sessionStorage.user = 1; show('newVersion'); home(); } else { toast('Invalid Login'); }
	});
}
function verifyOtp() {
	if (/^\d{6}$/.test(document.querySelector('[name=otp]').value)) { show('newVersion'); home(); }
}
// each load of the home page shows the sync notice
function home() {
	hide('login');
	show('home');
	show('notice');
	if (location.search.indexOf('beat=new') < 0 || sessionStorage.beat) { $('start_beat').remove(); }
	sync();
}
// a signed-in user's reload shows the new version popup again
if (sessionStorage.user) { show('newVersion'); home(); }

function startBeat() { sessionStorage.beat = 'started'; hide('odometer'); $('start_beat').remove(); }
function tab(oor) { $('rfp').hidden = oor; $('oor').hidden = !oor; }

function sync() {
	return call('frappe.client.get_list', {doctype: 'Sales Invoice', fields: '["*"]', limit_page_length: 0,
		filters: JSON.stringify([['docstatus', '=', 1], ['shipping_status', 'in', ['Ready For Pickup', 'Out On Road']]])}).then(function (r) {
		invoices = r.message || [];
		$('synced').textContent = new Date().toLocaleTimeString();
		$('rfpList').innerHTML = $('oorList').innerHTML = '';
		invoices.forEach(function (invoice) {
			var card = document.createElement('div');
			if (invoice.shipping_status == 'Out On Road') {
				card.innerHTML = '<div><div><div>' + invoice.name + '</div></div></div><div><div><div>' + invoice.rounded_total + '</div><div>Deliver</div></div></div>';
				$('oorList').appendChild(card);
			} else {
				card.innerHTML = '<div><div>' + invoice.name + '</div><div>' + invoice.customer + '</div></div><div><paper-icon-button><iron-icon>&#8250;</iron-icon></paper-icon-button></div>';
				$('rfpList').appendChild(card);
			}
			(card.querySelector('paper-icon-button') || card.lastChild.firstChild.lastChild).onclick = function () { open(invoice); };
		});
	});
}

function open(invoice) {
	inv = invoice;
	invoice.qty0 = invoice.qty0 || invoice.items.map(function (it) { return it.qty; });
	var items = invoice.items.map(function (it, n) {
		return '<tr><td>' + it.item_code + '</td><td><paper-icon-button id="decrementIcon" onclick="minus(' + n + ')"><iron-icon>-</iron-icon></paper-icon-button> <span>'
			+ it.qty + '</span></td><td><paper-icon-button>+</paper-icon-button><paper-icon-button onclick="minus(' + n + ', true)">x</paper-icon-button></td></tr>';
	}).join('');
	$('detail').innerHTML = '<span class="textUppercase textGrey style-scope wr-invoice-detail-card">INVOICE NO : ' + invoice.name + '</span>'
		+ (invoice.updated_against ? '<p class="textGrey textUppercase f14 style-scope wr-invoice-detail-card">OLD INVOICE NO : ' + invoice.updated_against + '</p>' : '')
		+ (invoice.shipping_status == 'Out On Road' ? '<paper-button onclick="show(\'edit\')">Modify</paper-button>'
			+ '<div id="edit" hidden><table class="table table-bordered style-scope wr-delivery-item-card-editable"><tbody><tr><th>Item</th><th>Qty</th></tr>' + items
			+ '</tbody></table><label>* Reason for Reject</label><select id="reason"><option></option><option>Damaged</option></select> <a onclick="update()">Update</a></div>'
			+ '<paper-button onclick="show(\'capture\')">Capture Signed Invoice</paper-button><div id="capture" hidden><div><h1> Capture Image for Sales Invoice</h1></div>'
			+ '<input type="file" id="signed"><a>Retry Image Capture</a> <a onclick="submitImage()">Submit</a></div>'
			+ '<a id="outOnRoad" hidden onclick="payment()">Deliver</a><div id="payment"></div>'
			: '<a onclick="outOnRoad()">Mark Out On Road</a>');
}

function outOnRoad() {
	setValues({shipping_status: 'Out On Road'}).then(function () { toast('Checkpoint Updated'); $('detail').innerHTML = ''; sync(); });
}
function submitImage() {
	if ($('signed').value) { toast('Image updated successfully...'); show('outOnRoad'); }
}

function minus(n, all) { inv.items[n].qty = all ? 0 : inv.items[n].qty - 1; open(inv); show('edit'); }
// a modified delivery: a return of what the customer rejected, a rejected part and a new invoice for the rest
function update() {
	if (!$('reason').value) { return toast('Select a reason'); }
	var items = inv.items.map(function (it) { return {item_code: it.item_code, qty: it.qty, rate: it.rate}; });
	var rejected = items.map(function (it, n) { return Object.assign({}, it, {qty: inv.qty0[n] - it.qty}); }).filter(function (it) { return it.qty > 0; });
	var doc = function (fields, rows) {
		return {doc: JSON.stringify(Object.assign({doctype: 'Sales Invoice', customer: inv.customer, payment_mode: inv.payment_mode, items: rows}, fields)), action: 'Submit'};
	};
	call('frappe.desk.form.save.savedocs', doc({is_return: 1, return_against: inv.name}, rejected.map(function (it) { return Object.assign({}, it, {qty: -it.qty}); })))
		.then(function () { return call('frappe.desk.form.save.savedocs', doc({updated_against: inv.name, shipping_status: 'Partially Rejected'}, rejected)); })
		.then(function () { return call('frappe.desk.form.save.savedocs', doc({updated_against: inv.name, shipping_status: 'Out On Road'}, items.filter(function (it) { return it.qty > 0; }))); })
		.then(function () { return setValues({status: 'Paid', shipping_status: 'Cancelled'}); })
		.then(function () { toast('Invoice updated.'); $('detail').innerHTML = ''; });
}

function payment() {
	hide('outOnRoad');
	$('payment').innerHTML = inv.payment_mode == 'Cash Collection'
		? '<div><div onclick="this.textContent = \'&#9679;\'">&#9675;</div><div>Cash</div></div><div><label>Receiver Name *</label><input></div>'
			+ '<div><label>Receiver Name *</label><input id="receiver"></div><canvas id="canvas" width="200" height="60"></canvas><canvas id="canvas" width="200" height="60"></canvas>'
			+ '<a id="deliverStartProcess" onclick="collect()">Deliver</a>'
		: '<span onclick="hide(\'pay\'); show(\'kredit\')">Kredit</span> ' + (inv.payment_mode == 'Credit' ? '<p id="noCash">Cash is not allowed for this customer</p>' : '<span onclick="show(\'pay\')">Cash</span>')
			+ ' <paper-button id="pay" hidden onclick="paid(\'Cash\')">Pay</paper-button>'
			+ '<div id="kredit" hidden><paper-button onclick="show(\'code\')">Generate Code</paper-button><div id="code" hidden><label>* Deliver Code</label><input id="otp"></div>'
			+ '<paper-button onclick="verifyCode()">Verify &amp; Pay</paper-button></div><div id="done"></div>';
}
// the delivery code is one the Kredit API generated for this invoice
function verifyCode() {
	call('frappe.client.get_list', {doctype: 'OTP', filters: JSON.stringify({ref_doc_name: inv.name, otp: $('otp').value, status: 'Generated'})}).then(function (r) {
		if (r.message && r.message.length) { paid('Kredit'); } else { toast('Invalid code'); }
	});
}
function paid(mode) {
	var done = function () {
		var modal = '<img class="style-scope wr-payment-done-modal" width="20" height="20" alt="&#10004;"><p>Amount Paid Successfully</p><p>Your payment has been processed. Here are the details</p>';
		$('done').innerHTML = '<div hidden>' + modal + '</div><div id="modal">' + modal + '<span>Payment mode:</span> <span>' + mode + '</span> <span>Payment Date:</span> <span>'
			+ today() + '</span> <paper-button onclick="completed()">Done</paper-button></div>';
	};
	(mode == 'Cash' ? setValues({status: 'Paid'}) : Promise.resolve()).then(done);
}
function completed() {
	$('done').innerHTML = '<div>Payment Completed</div><paper-button id="deliverStartProcess" hidden></paper-button><paper-button id="deliverStartProcess" onclick="deliver()">Deliver</paper-button>'
		+ '<div id="store" hidden><div><h1>Capture Store Image</h1></div><input type="file" id="storeImage"></div>';
}
function deliver() {
	if (!$('storeImage').value) { return show('store'); }
	setValues({shipping_status: 'Delivered'}).then(function () { $('done').innerHTML = ''; toast('Delivered'); });
}
function collect() {
	if ($('receiver').value && $('payment').textContent.indexOf('\u25cf') >= 0) {
		setValues({status: 'Paid', shipping_status: 'Delivered'}).then(function () { toast('Delivered'); });
	}
}
