/*
 * Cucumber steps for browser flows and API lookups, built on page classes, ErApiPages and
 * FrappeApi, and extending Step. In every step the leading {word} actor is captured but ignored.
 * Several steps also drop other captured placeholders and forward only part of the phrase. The
 * sales-order lookups build a JSON filter string around the session value OrderId, call a
 * FrappeApi client method and assert status 200 through CommonApiPage. That means OrderId must
 * have been stored by an earlier step. The quotation lookup chains two calls, using a field read
 * from the first response as the filter for the second.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.CommonApiPage;
import er.automation.engine.common.pages.ErApiPages;
import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.common.pages.HomePage;
import er.automation.engine.common.pages.LoginPage;
import er.automation.engine.common.pages.PurchaseOrderListPage;
import er.automation.engine.common.pages.PurchaseOrderPage;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.Given;
import io.cucumber.java.en.When;

import java.io.IOException;
import java.util.List;

import org.openqa.selenium.By;

public class ERSteps extends Step {

	@Given("{word} logged in to {string} with valid credentials")
	public void user_logged_in(String word, String appName, List<String> userDetails) {
		// The app name and the whole single-column table of user details are forwarded as-is;
		// LoginPage decides which entries it reads.
		LoginPage.login(appName, userDetails);
	}

	@When("{word} reload page and verify {string} status value should be {string}")
	public void verifyPoStatus(String word, String status, String value) throws InterruptedException {
		// The quoted status name is not used; only the expected value reaches verifyPoStatus.
		PurchaseOrderPage.verifyPoStatus(value);
	}

	@When("{word} reload page and verify {string} workflowState should be {string}")
	public void verifyPoWorkflowState(String word, String flowName, String wfState) throws InterruptedException {
		// flowName is likewise unused; only the expected workflow state is checked.
		PurchaseOrderPage.verifyWorkFlowState(wfState);
	}

	@When("{word} reload with-run page and verifies {string} text value should be {string}")
	public void reload_and_verify_status(String word, String locator, String value) throws InterruptedException {
		By by = AutomationUtils.getLocator(locator);
		// The locator name is resolved to a By here, so the page method receives a ready locator
		// together with the expected text.
		PurchaseOrderPage.reloadAndVerifyStatus(by, value);
	}

	@When("{word} reload with-run page")
	public void reload_page(String word) throws InterruptedException {
		PurchaseOrderPage.reloadPage();
	}

	@Given("{word} search for {string} docType")
	public void user_search_for_docType(String word, String docType) {
		HomePage.userSearchForDocType(docType);
	}

	@Given("{word} search for {string} dashboard")
	public void user_search_for_dashboard(String word, String dashName) {
		HomePage.userSearchForDashboard(dashName);
	}

	@Given("{word} search for purchase order {string}")
	public void user_search_for_purchase_order(String word, String po) {
		PurchaseOrderListPage.userSearchForPo(po);
	}

	@Given("{word} select {string} action from dropdown list")
	public void user_select_action_from_dropdown_list(String word, String action) {
		PurchaseOrderPage.userPerformAction(action);
	}

	@Given("{word} apply filter to search {string}")
	public void user_apply_filter_to_search_purchase_order(String word, String element, List<List<String>> filter)
			throws InterruptedException {
		// The element placeholder is ignored and the filter table is passed as raw rows, so
		// applyFilter sees every row, including any header.
		PurchaseOrderListPage.applyFilter(filter);
	}

	@When("{word} close warning popup")
	public void close_warning_popup(String word) {
		PurchaseOrderPage.closeWarningPopUp();
	}
	
	@Given("{word} cancel sales order {string}")
	public void cancel_sales_order(String word, String soId) throws IOException {
		ErApiPages.cancelSalesOrder(soId);
	}
	
	@Given("{word} get sales order invoice details")
	public void get_sales_order_invoice(String word) throws IOException {
		// The filter is built by string concatenation. For example, an OrderId of SO-1 yields
		// {"against_sales_order":"SO-1"}, and only the name field is requested from Sales Invoice.
		FrappeApi.clientGetValueApiByFiltersAndFieldName("Sales Invoice", "{\"against_sales_order\":\"" + AutomationUtils.get("OrderId") + "\"}", "name");
		// Asserts on the response produced by the call just above, so the two lines must stay in
		// this order.
		CommonApiPage.verifyStatusCode(200);
	}
	
	@Given("{word} get sales order details")
	public void get_sales_order_details(String word) throws IOException {
		FrappeApi.clientGetApiByFilters("Sales Order", "{\"name\":\"" + AutomationUtils.get("OrderId") + "\"}");
		CommonApiPage.verifyStatusCode(200);
	}
	
	@Given("{word} get sales order quotation details")
	public void get_sales_order_quotation_details(String word) throws IOException {
		FrappeApi.clientGetValueApiByFiltersAndFieldName("Sales Order Item", "{\"parent\":\"" + AutomationUtils.get("OrderId") + "\"}", "prevdoc_docname");
		CommonApiPage.verifyStatusCode(200);
		// response is not declared in this class and is used unqualified, so it is inherited from
		// Step. It must hold the Sales Order Item reply, which is why the status check comes
		// first. If the path yields null, Java concatenation puts the text null into the next
		// filter.
		String quotationId = response.jsonPath().getString("message.prevdoc_docname");
		// The quotation id taken from the first reply becomes the name filter of the second
		// lookup, whose status is checked again on the following line.
		FrappeApi.clientGetApiByFilters("Quotation", "{\"name\":\"" + quotationId + "\"}");
		CommonApiPage.verifyStatusCode(200);
	}
	
	@Given("{word} close and open project")
	public void project_closure_and_open_request(String word, List<String> projectId) throws IOException {
		// The whole single-column table is forwarded; how many project ids are handled, and in
		// what order, is up to ErApiPages.
		ErApiPages.closeAndOpenProject(projectId);
	}
	
	@Given("{word} close project")
	public void project_closure_request(String word, List<String> projectId) throws IOException {
		ErApiPages.closeProject(projectId);
	}
	
	@Given("{word} update project closure status")
	public void user_update_project_closure_status(String word, List<String> projectIdAndDetails) throws IOException {
		// One list carries both the project id and the status details, and
		// ErApiPages.updateProjectClosureStatus splits them itself.
		ErApiPages.updateProjectClosureStatus(projectIdAndDetails);
	}
	
	@Given("{word} open project")
	public void open_project_request(String word, List<String> projectId) throws IOException {
		ErApiPages.openProject(projectId);
	}
	
	@Given("{word} get cas otp for mobile_no {string}")
	public void get_cas_otp(String word, String mobileNo) throws IOException {
		// Only the mobile number is forwarded; whether the OTP is kept for a later login step is
		// decided inside getCasOtp.
		ErApiPages.getCasOtp(mobileNo);
	}
	
	@Given("{word} login to the sales app by valid mobile number {string}")
	public void login_to_sales_app(String word, String mobileNumber) throws IOException {
		LoginPage.salesOtpLogin(mobileNumber);
	}
	
	@Given("{word} login to the delivery app by valid mobile number {string}")
	public void login_to_delivery_app(String word, String mobileNumber) throws IOException {
		LoginPage.daAppOtpLogin(mobileNumber);
	}
	
	@Given("{word} get {string} customer details by api")
	public void get_sales_customer_details(String word, String customerName) throws IOException {
		ErApiPages.getCustomerDetailsByApi(customerName);
	}
}
