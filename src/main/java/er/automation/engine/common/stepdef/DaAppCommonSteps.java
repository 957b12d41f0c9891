/*
 * Cucumber step definitions that map Gherkin phrases about the DA app (login, delivering sales
 * invoices, payment collection, credit OTP) onto static calls in DaAppCommonPage. Each method
 * ignores the leading {word} actor and passes its quoted string or data-table list through
 * unchanged.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.DaAppCommonPage;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.List;

public class DaAppCommonSteps extends Step {

	/**
	 * The List parameter is filled from the step's data table, and the whole list goes to the page
	 * method.
	 */
	@Given("{word} logged in to {string} with valid credentials of da app")
	public void user_logged_in_da_app(String word, String appName, List<String> userDetails) {
		DaAppCommonPage.daAppLogin(appName, userDetails);
	}

	@Given("{word} delivers the Sales Invoice from DA app")
	public void deliver_invoice(String word, List<String> customerDetails) throws IOException {
		DaAppCommonPage.deliverSalesInvoice(customerDetails);
	}

	@Given("{word} delivers the Sales Invoice from DA app not allowed for cash")
	public void deliver_invoice_not_allowed_cash(String word, List<String> customerDetails) throws IOException {
		DaAppCommonPage.deliverSalesInvoiceNotAllowedCash(customerDetails);
	}

	@Given("{word} delivers credit Sales Invoice by flow")
	public void deliver_invoice_on_credit(String word, List<String> customerDetails) throws IOException {
		DaAppCommonPage.deliverSalesInvoiceOnCredit(customerDetails);
	}

	/**
	 * The quoted item count stays a String here; the page method decides how to interpret it.
	 */
	@Given("{word} delivers the Sales Invoice partially by {string} item from DA app")
	public void deliver_invoice_partially(String word, String itemCount) throws IOException {
		DaAppCommonPage.deliverSalesInvoicePartially(itemCount);
	}

	@Given("{word} collects the payment from Customer")
	public void collects_the_payment_from_customer(String word) throws IOException {
		DaAppCommonPage.collectsthepaymentfromcustomer();
	}
	
	@Given("{word} generate and verify credit delivery otp")
	public void generate_and_verify_credit_otp(String word, List<String> otpDetails) throws IOException {
		// The data table needs at least three rows, or get(2) throws IndexOutOfBoundsException;
		// the OTP is generated before it is validated with the same three values.
		DaAppCommonPage.getKreditCustomerOtp(otpDetails.get(0), otpDetails.get(1), otpDetails.get(2));
		DaAppCommonPage.validateKreditCustomerOtp(otpDetails.get(0), otpDetails.get(1), otpDetails.get(2));
	}
}
