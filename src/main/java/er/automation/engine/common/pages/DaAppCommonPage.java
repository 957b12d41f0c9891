/*
 * Drives end-to-end delivery scenarios in the delivery web app through a browser and checks their
 * outcomes through HTTP APIs. XPath locators kept in static fields go to the shared UI helper from
 * getUiActions(), and templates containing %s are filled with String.format where they are used. A
 * typical flow logs in, starts the delivery beat when asked to, marks an invoice out on road from
 * the RFP tab, captures the signed invoice image on the OOR tab, pays by Cash or Kredit and
 * captures a store image. Steps share state through named test-data keys such as
 * SALES_ORDER_INVOICE_ID, otp, tmp_id and ROUNDED_GT, which API responses fill and later ${...}
 * placeholders name, so an OTP must be fetched before it is typed or validated.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * Holds only static locators and static step methods; every browser action goes through
 * getUiActions() and every driver call through its driver field, both inherited from Step.
 */
public class DaAppCommonPage extends Step {

  /**
   * Shared by all methods here; used only to log the grand total read in the payment checks.
   */
  static Logger log = LogManager.getLogger(DaAppCommonPage.class);

  /**
   * Reaches the refresh icon from the paragraph whose text contains Last Sync by going to its
   * parent and then to the following sibling div.
   */
  public static final By REFRESH_BUTTON =
      By.xpath("//p[contains(text(),'Last Sync')]/../following-sibling::div/paper-icon-button/iron-icon");
  /**
   * Picks the search input that follows the tab labelled OOR; the RFP box below differs only in
   * the tab label, so the two must not be swapped.
   */
  public static final By OOR_INVOICE_SEARCH_TEXT_BOX =
      By.xpath("//paper-tab/div[text()='OOR']//parent::div/following::div/search-box/input[@is=\'iron-input\']");
  public static final By RFP_INVOICE_SEARCH_TEXT_BOX =
      By.xpath("//paper-tab/div[text()='RFP']//parent::div/following::div/search-box/input[@is=\'iron-input\']");
  public static final By USERNAME_TEXT_BOX =
      By.xpath("//input[@name='id']");
  public static final By PASSWORD_TEXT_BOX =
      By.xpath("//input[@name='password']");
  public static final By SUBMIT_BUTTON =
      By.xpath("//paper-button[contains(text(),'SIGN IN')]");
  public static final By CLOSE_BUTTON =
      By.xpath("//div[@id='showButton']/paper-button[contains(text(),'Close')]");
  public static final By START_DEL_BEAT_BUTTON =
      By.xpath("//a[@id='start_beat']");
  /**
   * The label text contains two spaces between Start and Odometer, and contains() matches that
   * literal text, so a single space would find nothing.
   */
  public static final By ODO_READING_INPUT =
      By.xpath("//label[contains(text(),'Start  Odometer Reading')]/following-sibling::input");
  public static final By ODO_IMAGE_FILE =
      By.xpath("//h1[contains(text(),'Start Odometer Reading Image')]/../following-sibling::input");
  public static final By SUBMIT_READING_BUTTON =
      By.xpath("//paper-button[contains(text(),'Submit Reading')]");
  public static final By DELIVER_BUTTON =
      By.xpath("//a[@id='deliverBtn']");
  /**
   * Template with one %s for the invoice id, e.g. String.format(INVOICE_LINK, "INV-1") selects the
   * icon in the row whose div contains INV-1; it is passed unformatted to clickByAttributeName
   * along with the id.
   */
  public static String INVOICE_LINK = "//div[contains(text(),'%s')]/../following-sibling::div/paper-icon-button/iron-icon";
  public static final By MAKE_OUT_ON_ROAD_BUTTON =
      By.xpath("//a[contains(text(),'Mark Out On Road')]");
  public static final By OOR_BUTTON =
      By.xpath("//paper-tab[@id='OorTab']");
  /**
   * Template with one %s for the invoice id; from the div holding the id it climbs three levels
   * and then takes the second inner div, so it depends on that exact card nesting.
   */
  public static final String DELIVER_BUTTON_1 =
      "//div[contains(text(),'%s')]/../../../div[2]/div/div[2]";
  public static final By CAPTURE_SIGNED_INVOICE_BUTTON =
      By.xpath("//paper-button[contains(text(),'Capture Signed Invoice')]");
  /**
   * The heading text starts with a space, which contains() requires to match as written.
   */
  public static final By CAPTURE_INVOICE_FILE =
      By.xpath("//h1[contains(text(),' Capture Image for Sales Invoice')]/../following-sibling::input");
  public static final By FILE_SUBMIT_BUTTON =
      By.xpath("//a[contains(text(),'Retry Image Capture')]/following-sibling::a");
  public static final By DELIVER_BUTTON_2 =
      By.xpath("//a[@id='outOnRoad']");
  public static final By CASH_RADIO_BUTTON =
      By.xpath("//div[contains(text(),'Cash')]/../div[1]");
  /**
   * The parentheses make [2] pick the second matching input in the whole document, not the second
   * sibling, so this targets the second Receiver Name form on the page.
   */
  public static final By RECEIVER_NAME =
      By.xpath("(//label[text()='Receiver Name *']/following-sibling::input)[2]");
  public static final By NAME_INPUT_FIELD =
      By.xpath("//label[contains(text(),'Receiver Name')][1]/following-sibling::input");
  public static final By DELIVER_BUTTON_3 =
      By.xpath("//a[@id='deliverStartProcess']");
  /**
   * Template for a popup span; e.g. String.format(DA_APP_POPUP, "Checkpoint Updated") gives
   * //span[contains(text(),'Checkpoint Updated')].
   */
  public static final String DA_APP_POPUP =
      "//span[contains(text(),'%s')]";
  /**
   * Selects the second canvas with id canvas in document order; drawCanvasSignature scrolls to it
   * before drawing.
   */
  public static final By SIGN_CANVAS =
      By.xpath("(//canvas[@id=\'canvas\'])[2]");
  public static final By MODIFY_BUTTON =
      By.xpath("//paper-button[contains(text(),'Modify')]");
  public static final By MINUS_BUTTON =
      By.xpath(
          "//paper-icon-button[@id=\'decrementIcon\']/iron-icon");
  public static final By REASON_DROPDOWN =
      By.xpath("//label[contains(text(),'* Reason for Reject')]/following-sibling::select");
  public static final By UPDATE_BUTTON =
      By.xpath("//a[contains(text(),'Update')]");
  public static final By UPDATE_VERSION_CLOSE_BUTTON =
      By.xpath("//*[contains(text(),'Close')]");

  public static final By SEARCH_BUTTON = By.xpath("//div[@class='card style-scope wr-delivery-list-delivery-associate']/"
      + "search-box/input");

  /**
   * Takes the first item table of that class, its second body row, and the second icon button in
   * that row.
   */
  public static final By DELETE_FIRST_ITEM = By.xpath("(//table[@class='table table-bordered style-scope "
      + "wr-delivery-item-card-editable'])[1]//"
      + "tbody/tr[2]//paper-icon-button[2]");
  /**
   * Template filled with the method label, "Cash" or "Kredit", by selectPaymentMethod; text() must
   * equal the label exactly.
   */
  public static final String PAYMENT_METHOD_LINK = "//span[text()='%s']";
  public static final By CASH_PAYMENT_METHOD_PAY_BUTTON = By.xpath("//*[text()='Pay']");
  public static final By KREDIT_GENERATE_CODE_BUTTON = By.xpath("//paper-button[text()='Generate Code']");
  public static final By DELIVERY_OTP = By.xpath("//label[contains(text(),'* Deliver Code')]/../input");
  public static final By VERIFY_AND_PAY_BUTTON = By.xpath("//paper-button[text()='Verify & Pay']");
  /**
   * Like the two popup messages below, takes the second match in document order, so the first copy
   * on the page is skipped.
   */
  public static final By SUCCESS_DELIVERY_TICK_MARK_IMAGE = By.xpath("(//img[@class='style-scope wr-payment-done-modal'])[2]");
  public static final By CASH_ORDER_POPUP_MESSAGE_1 = By.xpath("(//p[normalize-space()='Amount Paid Successfully'])[2]");
  public static final By CASH_ORDER_POPUP_MESSAGE_2 = By.xpath("(//p[contains(text(),'Your payment has been processed. Here are')])[2]");
  /**
   * Template with two %s, label then value; e.g. String.format(POPUP_OTHER_MESSAGE, "Payment
   * mode:", "Cash") gives //span[text()='Payment mode:']/following::span[text()='Cash'].
   */
  public static final String POPUP_OTHER_MESSAGE = "//span[text()='%s']/following::span[text()='%s']";
  public static final By DONE_BUTTON = By.xpath("//*[contains(text(),'Done')]");
  public static final By PAYMENT_COMPLETED_TEXT = By.xpath("//div[contains(text(),'Payment Completed')]");
  /**
   * Second paper-button with id deliverStartProcess; clicked after payment completes and again
   * inside captureStoreImageForDelivery.
   */
  public static final By DELIVERY_BUTTON = By.xpath("(//paper-button[@id='deliverStartProcess'])[2]");


  public static final By DELIVERIES_NEW_INVOICE_TEXT = By.xpath("//span[@class='textUppercase textGrey style-scope wr-invoice-detail-card']");
  public static final By DELIVERIES_OLD_INVOICE_TEXT = By.xpath("//p[@class='textGrey textUppercase f14 style-scope wr-invoice-detail-card']");
  public static final By NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON = By.xpath("//b[text()='New Version Updates']/following::paper-button[contains(text(),'Close')]");

  /**
   * This is launch login page.
   *
   * @param url system url.
   * @param list data list.
   */
  public static void daAppLogin(String url, List<String> list) {

    // The optional update popup is dismissed before any typing so that it cannot cover the login
    // fields.
    getUiActions().getUrl(url);
    getUiActions().clickIfAvailable(NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON);
    // Expects the username at index 0 and the password at index 1; a list with fewer than two
    // entries throws IndexOutOfBoundsException here or at the password read.
    String userName = list.get(0);
    userName = AutomationUtils.getTestData(userName);

    String password = list.get(1);
    // Only for the two staging hosts: the page is loaded again, localStorage gets userLoginTest
    // set to "1" and sessionStorage gets device set to true, then the step waits 5 seconds before
    // the credentials are typed.
    if (url.contains("stage-one.example") || url.contains("stage-two.example")) {
      getUiActions().getUrl(url);
      HashMap map = new HashMap<>();
      HashMap sessionStorageMap = new HashMap<>();
      map.put("userLoginTest", "1");
      getUiActions().setLocalStorage(map);
      sessionStorageMap.put("device", true);
      getUiActions().setSessionStorage(sessionStorageMap);
      getUiActions().waitForSeconds(5);
    }

    password = AutomationUtils.getTestData(password);

    getUiActions().type(userName, USERNAME_TEXT_BOX);
    getUiActions().type(password, PASSWORD_TEXT_BOX);
    getUiActions().click(SUBMIT_BUTTON);
    // The fixed wait gives the post-login page time to load; after it, the update popup and any
    // Close dialog are dismissed if they are shown.
    getUiActions().waitForSeconds(5);
    getUiActions().clickIfAvailable(NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON);
    getUiActions().clickIfAvailable(CLOSE_BUTTON);

  }


  /**
   * this is to deliver sales order invoice on cash
   *
   * @param list invoiceId.
   * @throws IOException errors.
   */

  public static void deliverSalesInvoice(List<String> list) throws IOException {
    // The popups are dismissed first so they do not block the delivery beat check or the Deliver
    // click.
    getUiActions().clickIfAvailable(CLOSE_BUTTON);
    getUiActions().clickIfAvailable(NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON);
    startDeliveryBeat();
    getUiActions().scrollToView(By.xpath("(//a[text()='View Details'])[1]"));
    getUiActions().clickIfAvailable(CLOSE_BUTTON);
    getUiActions().click(DELIVER_BUTTON);
    // The raw list value is passed on without getTestData, unlike deliverSalesInvoiceOnCredit; the
    // same id is then taken through the RFP tab and the OOR tab in that order.
    selectInvoiceFromRFPSection(list.get(0));
    selectInvoiceFromOOOSection(list.get(0));
    // Cash payment runs its own popup checks; only after Payment Completed is visible is the
    // second delivery button clicked and the store image captured.
    selectPaymentMethod("Cash");
    getUiActions().waitForVisibilityOfElementLocated(PAYMENT_COMPLETED_TEXT);
    getUiActions().waitForSeconds(5);
    getUiActions().click(DELIVERY_BUTTON);
    captureStoreImageForDelivery();
    getUiActions().waitForSeconds(20);
    // After a 20-second wait, checks through the API that the invoice held under
    // SALES_ORDER_INVOICE_ID reads Paid and Delivered.
    verifySalesOrderInvoice("Paid", "Delivered");
  }


  /**
   * this is to take a sales order invoice out for delivery where cash is not allowed
   *
   * @param list invoiceId.
   * @throws IOException errors.
   */
  public static void deliverSalesInvoiceNotAllowedCash(List<String> list) throws IOException {
    // Unlike deliverSalesInvoice, this uses click rather than clickIfAvailable for CLOSE_BUTTON,
    // so it expects the Close button to be on screen.
    getUiActions().click(CLOSE_BUTTON);
    getUiActions().clickIfAvailable(UPDATE_VERSION_CLOSE_BUTTON);
    getUiActions().waitForSeconds(2);
    startDeliveryBeat();
    getUiActions().scrollToView(By.xpath("(//a[text()='View Details'])[1]"));
    getUiActions().click(DELIVER_BUTTON);
    selectInvoiceFromRFPSection(list.get(0));
    // Stops after the Deliver click on the OOR card; no payment method is chosen and no final
    // status is checked.
    selectInvoiceFromOOOSectionNotAllowedCash(list.get(0));
  }


  /**
   * this is To upload odometer if there is a popup .
   */
  public static void startDeliveryBeat() throws IOException {

    // findElements returns an empty list rather than throwing when nothing matches, so the
    // odometer step runs only when the start beat link is present.
    List<WebElement> START_DEL_BEAT = getUiActions().driver.findElements(START_DEL_BEAT_BUTTON);
    if (START_DEL_BEAT.size() != 0) {
      uploadOdometerDetails();
    }
  }

  public static void uploadOdometerDetails() {
    getUiActions().click((START_DEL_BEAT_BUTTON));
    // Always enters the reading 1000 and uploads ShopPhoto.png as the odometer image.
    getUiActions().type("1000", ODO_READING_INPUT);
    getUiActions().uploadFile("ShopPhoto.png", ODO_IMAGE_FILE);
    getUiActions().click(SUBMIT_READING_BUTTON);
    getUiActions().waitForSeconds(10);
    // After submitting, the page is reloaded, up to two Close dialogs are dismissed, and the list
    // is refreshed, so the delivery list is loaded again before later steps.
    getUiActions().refresh();
    getUiActions().waitForSeconds(3);
    getUiActions().clickIfAvailable(CLOSE_BUTTON);
    getUiActions().clickIfAvailable(CLOSE_BUTTON);
    getUiActions().click(REFRESH_BUTTON);
  }

  /**
   * this is To click on the sales order invoice in to the delivery
   *
   * @throws IOException errors
   */

  public static void selectInvoiceFromRFPSection(String invoiceId) throws IOException {
    // Filters the RFP tab by the id, then opens the matching row, marks it out on road and waits
    // for the Checkpoint Updated popup text.
    getUiActions().type(invoiceId, RFP_INVOICE_SEARCH_TEXT_BOX);
    getUiActions().clickByAttributeName(INVOICE_LINK, invoiceId);
    getUiActions().click(MAKE_OUT_ON_ROAD_BUTTON);
    getUiActions().getAndVerifyTextContains(
        By.xpath(String.format(DA_APP_POPUP, "Checkpoint Updated")), "Checkpoint Updated");
    getUiActions().waitForSeconds(2);
    // Checks the invoice under SALES_ORDER_INVOICE_ID, not the invoiceId argument, so that key
    // must already name the same invoice.
    verifySalesOrderInvoice("Unpaid", "Out On Road");
  }

  /**
   * Switches to the OOR tab, opens the invoice card, uploads ShopPhoto.png as the signed invoice
   * and waits for the success popup before pressing Deliver.
   */
  public static void selectInvoiceFromOOOSection(String invoiceId) {
    getUiActions().click(OOR_BUTTON);
    getUiActions().type(invoiceId, OOR_INVOICE_SEARCH_TEXT_BOX);
    getUiActions().clickByAttributeName(DELIVER_BUTTON_1, invoiceId);
    getUiActions().scrollToView(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().click(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().uploadFile("ShopPhoto.png", CAPTURE_INVOICE_FILE);
    getUiActions().waitForSeconds(2);
    getUiActions().click(FILE_SUBMIT_BUTTON);
    getUiActions().getAndVerifyTextContains(
        By.xpath(String.format(DA_APP_POPUP, "Image updated successfully...")), "Image updated successfully...");
    getUiActions().waitForSeconds(2);
    getUiActions().click(DELIVER_BUTTON_2);
    getUiActions().waitForSeconds(4);
    // The second Deliver press is attempted only if the button is still there after 4 seconds.
    getUiActions().clickIfAvailable(DELIVER_BUTTON_2);
  }

  /**
   * Same steps as selectInvoiceFromOOOSection up to the first Deliver press, without the final
   * wait or the second press.
   */
  public static void selectInvoiceFromOOOSectionNotAllowedCash(String invoiceId) {
    getUiActions().click(OOR_BUTTON);
    getUiActions().type(invoiceId, OOR_INVOICE_SEARCH_TEXT_BOX);
    getUiActions().clickByAttributeName(DELIVER_BUTTON_1, invoiceId);
    getUiActions().scrollToView(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().click(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().uploadFile("ShopPhoto.png", CAPTURE_INVOICE_FILE);
    getUiActions().waitForSeconds(2);
    getUiActions().click(FILE_SUBMIT_BUTTON);
    getUiActions().getAndVerifyTextContains(
        By.xpath(String.format(DA_APP_POPUP, "Image updated successfully...")), "Image updated successfully...");
    getUiActions().click(DELIVER_BUTTON_2);
  }

  /**
   * This Step definition is to login and deliver the sales order invoice, collecting cash.
   *
   * @throws IOException errors.
   */
  public static void collectsthepaymentfromcustomer() throws IOException {
    //login with frappe credentials
    FrappeApi.userLogin("automation.user@company.example", "YOUR_PASSWORD");
    //Deliver Sales Order Invoice
    getUiActions().clickIfAvailable(CLOSE_BUTTON);
    // Same presence check as startDeliveryBeat, done here through isElementPresent, which returns
    // a list of matches.
    getUiActions().clickIfAvailable(UPDATE_VERSION_CLOSE_BUTTON);
    List<WebElement> START_DEL_BEAT = getUiActions().isElementPresent(START_DEL_BEAT_BUTTON);
    if (START_DEL_BEAT.size() != 0) {
      uploadOdometerDetails();
    }
    getUiActions().scrollToView(By.xpath("(//a[text()='View Details'])[1]"));
    getUiActions().click(DELIVER_BUTTON);
    // Clicks the invoice directly without typing into the RFP search box, so the invoice must
    // already be listed on the current screen.
    getUiActions().clickByAttributeName(INVOICE_LINK, "${SALES_ORDER_INVOICE_ID}");
    getUiActions().click(MAKE_OUT_ON_ROAD_BUTTON);
    getUiActions().getAndVerifyTextContains(
        By.xpath(String.format(DA_APP_POPUP, "Checkpoint Updated")), "Checkpoint Updated");
    getUiActions().waitForSeconds(5);
    verifySalesOrderInvoice("Unpaid", "Out On Road");
    getUiActions().click(OOR_BUTTON);
    getUiActions().clickByAttributeName(DELIVER_BUTTON_1, "${SALES_ORDER_INVOICE_ID}");
    getUiActions().scrollToView(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().click(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().uploadFile("ShopPhoto.png", CAPTURE_INVOICE_FILE);
    getUiActions().waitForSeconds(2);
    getUiActions().click(FILE_SUBMIT_BUTTON);
    getUiActions().getAndVerifyTextContains(
        By.xpath(String.format(DA_APP_POPUP, "Image updated successfully...")), "Image updated successfully...");
    getUiActions().click(DELIVER_BUTTON_2);
    // Cash is chosen with the radio button on this screen rather than through selectPaymentMethod,
    // then the shop and receiver names are typed and a signature is drawn.
    getUiActions().click(CASH_RADIO_BUTTON);
    getUiActions().type("Sampleshop", NAME_INPUT_FIELD);
    getUiActions().waitForSeconds(5);
    getUiActions().type("Jordan", RECEIVER_NAME);
    drawCanvasSignature();
    // The cache refresh runs after the signature is drawn and before the final Deliver click.
    ErApiPages.cacheRefresh("FAQ-automation");
    getUiActions().click(DELIVER_BUTTON_3);
    getUiActions().waitForSeconds(10);
    verifySalesOrderInvoice("Paid", "Delivered");
  }

  /**
   * this is to deliver sales order invoice on credit
   *
   * @param list invoiceId.
   * @throws IOException errors.
   */
  public static void deliverSalesInvoiceOnCredit(List<String> list) throws IOException {
    // The invoice id is resolved through getTestData before use, so an entry like
    // ${SALES_ORDER_INVOICE_ID} can be passed in the list.
    String invoiceId = list.get(0);
    invoiceId = AutomationUtils.getTestData(invoiceId);
    getUiActions().clickIfAvailable(CLOSE_BUTTON);
    getUiActions().clickIfAvailable(NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON);
    startDeliveryBeat();
    getUiActions().scrollToView(By.xpath("(//a[text()='View Details'])[1]"));
    getUiActions().click(DELIVER_BUTTON);
    selectInvoiceFromRFPSection(invoiceId);
    selectInvoiceFromOOOSection(invoiceId);
    // The Kredit branch of selectPaymentMethod only presses Generate Code; the OTP and the payment
    // popup checks follow here.
    selectPaymentMethod("Kredit");

    getUiActions().waitForSeconds(10);
    // The OTP is fetched from the API and stored under the otp key, which the ${otp} typed into
    // the Deliver Code field below refers to.
    getKreditCustomerOtpWithPayload();
    getUiActions().waitForSeconds(5);
    getUiActions().click(DELIVERY_OTP);
    getUiActions().waitForSeconds(1);
    getUiActions().type("${otp}",DELIVERY_OTP);
    getUiActions().waitForSeconds(5);
    getUiActions().click(VERIFY_AND_PAY_BUTTON);
    getUiActions().waitForVisibilityOfElementLocated(SUCCESS_DELIVERY_TICK_MARK_IMAGE);
    getUiActions().verifyPresenceOfElement(CASH_ORDER_POPUP_MESSAGE_1);
    getUiActions().verifyPresenceOfElement(CASH_ORDER_POPUP_MESSAGE_2);
    getUiActions().verifyPresenceOfElement(By.xpath(String.format(POPUP_OTHER_MESSAGE, "Payment mode:", "Kredit")));
    // verifying GT value
    String amountPaid = AutomationUtils.getTestData("${ROUNDED_GT}");
    log.info("GT  : " + amountPaid);
    // The grand total is cut at the first dot; e.g. "1250.00" splits on the regex \\. into "1250"
    // and "00" and keeps "1250". The dot is escaped because split takes a regular expression.
    if (amountPaid.contains(".")) {
      amountPaid = amountPaid.split("\\.")[0];
      log.info("index  0 : " + amountPaid.split("\\.")[0]);
    }
    //Verifying Current Date
    String date = AutomationUtils.replaceKeywordData("${DATE-yyyy-MM-dd}");
    getUiActions().verifyPresenceOfElement(By.xpath(String.format(POPUP_OTHER_MESSAGE, "Payment Date:", date)));
    getUiActions().click(DONE_BUTTON);
    //#Visibility of delivery button
    getUiActions().waitForVisibilityOfElementLocated(PAYMENT_COMPLETED_TEXT);
    getUiActions().waitForSeconds(5);
    getUiActions().click(DELIVERY_BUTTON);
    captureStoreImageForDelivery();
    getUiActions().waitForSeconds(20);
    // After a Kredit payment the invoice is expected to read Unpaid while being Delivered.
    verifySalesOrderInvoice("Unpaid", "Delivered");
  }

  /**
   * Posts the JSON payload file to the order-on-credit endpoint, expects status 200 and stores the
   * otp and tmp_id fields of the response under those key names.
   */
  public static void getKreditCustomerOtpWithPayload() throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<String, String>();
    HashMap<String, String> formParamMap = new HashMap<String, String>();
    HashMap<String, String> headerMap = new HashMap<String, String>();
    headerMap.put("Content-Type", "application/json");
    // In production an Authorization header carrying the Kredit token placeholder is used; any
    // other TEST_ENV value sends the cookie placeholder instead.
    if (AutomationProperties.TEST_ENV.equalsIgnoreCase("production")) {
      formParamMap.put("_test_mode_", "1");
      headerMap.put("Authorization", "${KREDIT_API_TOKEN}");
    } else {
      headerMap.put("Cookie", "${cookie}");
    }
    // A fixed mobile browser User-Agent is sent with every request in this class.
    headerMap.put("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 "
        + "Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.0.0 Mobile Safari/537.36");
    CommonApiMethod.getPostCall("kredit-base-url", "/api/method/tredv2.api.order_on_credit", pathParamMap, headerMap,
        "/kredit/kredit-otp-payload.json", "payload1");
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getResponseStringAttribute("otp", "otp");
    CommonApiPage.getResponseStringAttribute("tmp_id", "tmp_id");
  }

  /**
   * this method is to get the Kredit Customer OTP
   *
   * @param invoiceId  sales order invoice id
   * @param customerId customer id
   * @param grandTotal grand total value
   * @throws IOException errors
   */
  public static void getKreditCustomerOtp(String invoiceId, String customerId, String grandTotal) throws IOException {
    // The invoice, customer, value and purpose are sent as form parameters; the response is read
    // from message.otp and message.tmp_id rather than top-level fields.
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> formParamMap = new HashMap<>();
    formParamMap.put("sales_invoice", invoiceId);
    formParamMap.put("customer", customerId);
    formParamMap.put("value", grandTotal);
    formParamMap.put("purpose", "Kredit_2.0");
    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("Accept", "application/json");
    // Same environment switch as the payload variant, but production uses the Authorization token
    // placeholder for this service and adds _test_mode_ to the form.
    if (AutomationProperties.TEST_ENV.equalsIgnoreCase("production")) {
      formParamMap.put("_test_mode_", "1");
      headerMap.put("Authorization", "${WITHRUN_API_TOKEN}");
    } else {
      headerMap.put("Cookie", "${cookie}");
    }
    headerMap.put("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 "
        + "Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.0.0 Mobile Safari/537.36");
    CommonApiMethod.getApiCall("with-run", "/api/method/withrun_erpnext.withrun_erpnext"
        + ".doctype.otp_generator.otp_generator.generate_otp_and_create_otp_doc", pathParamMap, formParamMap, headerMap);
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getResponseStringAttribute("message.otp", "otp");
    CommonApiPage.getResponseStringAttribute("message.tmp_id", "tmp_id");
  }

  /**
   * Must run after getKreditCustomerOtp, since it sends ${otp} and ${tmp_id} stored by that call;
   * the values for customer, value and invoice should match those used to generate the OTP.
   */
  public static void validateKreditCustomerOtp(String invoiceId, String customerId, String grandTotal)
      throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> formParamMap = new HashMap<>();
    formParamMap.put("customer", customerId);
    // Fixed latitude and longitude are sent with every validation.
    formParamMap.put("lat", "-4.448784");
    formParamMap.put("long", "-171.24832");
    formParamMap.put("otp", "${otp}");
    formParamMap.put("purpose", "Kredit_2.0");
    formParamMap.put("sales_invoice", invoiceId);
    formParamMap.put("tmp_id", "${tmp_id}");
    formParamMap.put("value", grandTotal);
    HashMap<String, String> headerMap = new HashMap<>();
    headerMap.put("Accept", "application/json");
    // This call always authenticates with the cookie placeholder, with no production branch.
    headerMap.put("Cookie", "${cookie}");
    headerMap.put("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 "
        + "(KHTML, like Gecko) Chrome/105.0.0.0 Mobile Safari/537.36");
    CommonApiMethod.getApiCall("with-run", "/api/method/withrun_erpnext.withrun_erpnext.doctype"
        + ".otp_generator.otp_generator.validate_delivery_otp", pathParamMap, formParamMap, headerMap);
    CommonApiPage.verifyStatusCode(200);
  }

  /**
   * this method is to get the Customer OTP from the OTP document of the sales invoice
   *
   * @param invoiceId sales order invoice id
   * @throws IOException errors
   */
  public static void getWithrunCustomerOtp(String invoiceId) throws IOException {
    // The invoice id is placed inside a JSON filter by string concatenation, so it must not
    // contain a double quote or backslash; the OTP is read from message.otp.
    FrappeApi.clientGetApiByFilters("OTP", "{\"ref_doc_type\":\"Sales Invoice\",\"ref_doc_name\":\"" + invoiceId + "\"}");
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getResponseStringAttribute("message.otp", "otp");
  }


  /**
   * this is to deliver sales invoice invoice partial
   *
   * @param updateType txt param .
   * @throws IOException errors.
   */
  public static void deliverSalesInvoicePartially(String updateType) throws IOException {
    // Repeats the login-screen cleanup and odometer check inline instead of calling
    // startDeliveryBeat.
    getUiActions().clickIfAvailable(CLOSE_BUTTON);
    getUiActions().clickIfAvailable(UPDATE_VERSION_CLOSE_BUTTON);
    List<WebElement> START_DEL_BEAT = getUiActions().isElementPresent(START_DEL_BEAT_BUTTON);
    if (START_DEL_BEAT.size() != 0) {
      uploadOdometerDetails();
    }
    getUiActions().scrollToView(By.xpath("(//a[text()='View Details'])[1]"));
    getUiActions().click(DELIVER_BUTTON);
    //searching in delivery section
    getUiActions().type("${SALES_ORDER_INVOICE_ID}", RFP_INVOICE_SEARCH_TEXT_BOX);
    getUiActions().clickByAttributeName(INVOICE_LINK, "${SALES_ORDER_INVOICE_ID}");
    getUiActions().click(MAKE_OUT_ON_ROAD_BUTTON);
    getUiActions()
        .getAndVerifyTextContains(By.xpath(String.format(DA_APP_POPUP, "Checkpoint Updated")), "Checkpoint Updated");
    getUiActions().waitForSeconds(5);
    verifySalesOrderInvoice("Unpaid", "Out On Road");
    getUiActions().click(OOR_BUTTON);
    getUiActions().waitForSeconds(5);
    getUiActions().type("${SALES_ORDER_INVOICE_ID}", OOR_INVOICE_SEARCH_TEXT_BOX);
    getUiActions().clickByAttributeName(DELIVER_BUTTON_1, "${SALES_ORDER_INVOICE_ID}");
    getUiActions().click(MODIFY_BUTTON);
    // "updating" lowers a quantity with the minus button and "removing" deletes the first item;
    // any other value changes nothing before a reason is chosen; the comparison ignores case.
    if (updateType.equalsIgnoreCase("updating")) {
      getUiActions().waitForSeconds(5);
      getUiActions().click(MINUS_BUTTON);
    }
    if (updateType.equalsIgnoreCase("removing")) {
      getUiActions().click(DELETE_FIRST_ITEM);
    }
    getUiActions().waitForSeconds(5);
    // Selects the option with visible text or value "1" in the reject reason dropdown, which must
    // be set before Update is pressed.
    getUiActions().select("1", REASON_DROPDOWN);
    getUiActions().scrollToView(UPDATE_BUTTON);
    getUiActions().click(UPDATE_BUTTON);
    getUiActions().getAndVerifyTextContains(By.xpath(String.format(DA_APP_POPUP, "Invoice updated.")), "Invoice updated");
    getUiActions().waitForSeconds(5);
    // Once the modification is saved, the original invoice is expected to read Paid and Cancelled.
    verifySalesOrderInvoice("Paid", "Cancelled");
    // Stores the return invoice raised against the original as Return_Sales_Invoice and the
    // partially rejected replacement as PARTIAL_SALES_ORDER_INVOICE_ID.
    FrappeApi.clientGetApiByFiltersWithRetrials("Sales Invoice","{\"return_against\":\"${SALES_ORDER_INVOICE_ID}\"}");
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getResponseStringAttribute("message.name", "Return_Sales_Invoice");
    FrappeApi.clientGetApiByFiltersWithRetrials("Sales Invoice", "{\"updated_against\":\"${SALES_ORDER_INVOICE_ID}\",\"shipping_status\":\"Partially Rejected\"}");
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getResponseStringAttribute("message.name", "PARTIAL_SALES_ORDER_INVOICE_ID");
    FrappeApi.clientGetApiByFiltersWithRetrials("Sales Invoice", "{\"updated_against\":\"${SALES_ORDER_INVOICE_ID}\",\"shipping_status\":\"Out On Road\"}");
    CommonApiPage.verifyStatusCode(200);
    // From here SALES_ORDER_INVOICE_ID names the new Out On Road invoice, so every later
    // ${SALES_ORDER_INVOICE_ID} and the final status check refer to it; its rounded total becomes
    // ROUNDED_GT for the cash popup.
    CommonApiPage.getResponseStringAttribute("message.name", "SALES_ORDER_INVOICE_ID");
    CommonApiPage.getResponseStringAttribute("message.name", "NEW_SALES_ORDER_INVOICE_ID");
    CommonApiPage.getResponseStringAttribute("message.rounded_total", "ROUNDED_GT");
    getUiActions().waitForSeconds(5);
    // Refreshed twice with waits so the new invoice appears in the OOR list before it is searched.
    getUiActions().click(REFRESH_BUTTON);
    getUiActions().waitForSeconds(5);
    getUiActions().click(REFRESH_BUTTON);
    getUiActions().waitForSeconds(7);
    getUiActions().type("${SALES_ORDER_INVOICE_ID}", OOR_INVOICE_SEARCH_TEXT_BOX);
    getUiActions().clickByAttributeName(DELIVER_BUTTON_1, "${SALES_ORDER_INVOICE_ID}");
    getUiActions().waitForSeconds(2);
    getUiActions().scrollToView(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().waitForSeconds(2);
    getUiActions().click(CAPTURE_SIGNED_INVOICE_BUTTON);
    getUiActions().uploadFile("ShopPhoto.png", CAPTURE_INVOICE_FILE);
    getUiActions().waitForSeconds(2);
    getUiActions().click(FILE_SUBMIT_BUTTON);
    getUiActions().getAndVerifyTextContains(
        By.xpath(String.format(DA_APP_POPUP, "Image updated successfully...")), "Image updated successfully...");
    getUiActions().click(DELIVER_BUTTON_2);
    getUiActions().clickIfAvailable(DELIVER_BUTTON_2);
    selectPaymentMethod("Cash");
    getUiActions().waitForVisibilityOfElementLocated(PAYMENT_COMPLETED_TEXT);
    // The exact texts are checked, including the INVOICE NO and OLD INVOICE NO prefixes, against
    // the new invoice id and the id under OLD_SALES_ORDER_INVOICE_ID.
    getUiActions().getAndVerifyText(DELIVERIES_NEW_INVOICE_TEXT, "INVOICE NO : ${NEW_SALES_ORDER_INVOICE_ID}");
    getUiActions().getAndVerifyText(DELIVERIES_OLD_INVOICE_TEXT, "OLD INVOICE NO : ${OLD_SALES_ORDER_INVOICE_ID}");
    getUiActions().waitForSeconds(5);
    getUiActions().click(DELIVERY_BUTTON);
    getUiActions().waitForSeconds(5);
    captureStoreImageForDelivery();
    getUiActions().waitForSeconds(20);
    verifySalesOrderInvoice("Paid", "Delivered");
  }

  /**
   * This method is to verify Sales order Invoice Status and Shipping Status.
   *
   * @param status          feed status.
   * @param shipping_status feed shipping status.
   * @throws IOException errors.
   */
  public static void verifySalesOrderInvoice(String status, String shipping_status) throws IOException {
    // Pass or fail the test case based on delivery status
    FrappeApi.clientGetApiByFiltersWithRetrials("Sales Invoice","{\"name\":\"${SALES_ORDER_INVOICE_ID}\"}");
    CommonApiPage.getResponseStringAttribute("message.status", "Sales_Invoice_Status");
    CommonApiPage.getResponseStringAttribute("message.shipping_status", "Sales_Invoice_Shipping_Status");
    AutomationUtils.getTestContext();
    // containsString is a substring test, so the assertion passes when the stored value includes
    // the expected text anywhere; e.g. "Out On Road" passes for any status containing that phrase.
    MatcherAssert.assertThat(AutomationUtils.get("Sales_Invoice_Status").toString(),
        CoreMatchers.containsString(status));
    AutomationUtils.getTestContext();
    MatcherAssert.assertThat(AutomationUtils.get("Sales_Invoice_Shipping_Status").toString(),
        CoreMatchers.containsString(shipping_status));
  }

  /**
   * This step definition is to Drawing Canvas signature.
   */
  public static void drawCanvasSignature() {
    getUiActions().scrollToView(SIGN_CANVAS);
    // moveByOffset moves 194 by 248 pixels from the current pointer position, not from the canvas,
    // so the point drawn depends on the layout after scrolling; the double click marks the
    // signature.
    Actions actions = new Actions(getUiActions().driver);
    actions.moveByOffset(194, 248).doubleClick().build().perform();
  }

  /**
   * This Stepdefinition will select appropriate Payment Method based on the data user provided (Kredit/CASH).
   *
   * @param paymentMethod payment method.
   */
  public static void selectPaymentMethod(String paymentMethod) {
    // Matching ignores case; a value other than Cash or Kredit does nothing at all.
    if (paymentMethod.equalsIgnoreCase("Cash")) {
      getUiActions().waitForVisibilityOfElementLocated(By.xpath(String.format(PAYMENT_METHOD_LINK, "Cash")));
      getUiActions().click(By.xpath(String.format(PAYMENT_METHOD_LINK, "Cash")));
      // Each click waits for its target first, then the tick image, both success messages, the
      // payment mode and today's date are checked before Done is pressed.
      getUiActions().waitForVisibilityOfElementLocated(CASH_PAYMENT_METHOD_PAY_BUTTON);
      getUiActions().click(CASH_PAYMENT_METHOD_PAY_BUTTON);
      getUiActions().waitForVisibilityOfElementLocated(SUCCESS_DELIVERY_TICK_MARK_IMAGE);
      getUiActions().verifyPresenceOfElement(CASH_ORDER_POPUP_MESSAGE_1);
      getUiActions().verifyPresenceOfElement(CASH_ORDER_POPUP_MESSAGE_2);
      getUiActions().verifyPresenceOfElement(By.xpath(String.format(POPUP_OTHER_MESSAGE, "Payment mode:", "Cash")));
      // Same grand total trimming as the Kredit flow; e.g. "980.50" becomes "980".
      String amountPaid = AutomationUtils.getTestData("${ROUNDED_GT}");
      log.info("GT  : " + amountPaid);
      if (amountPaid.contains(".")) {
        amountPaid = amountPaid.split("\\.")[0];
        log.info("index  0 : " + amountPaid.split("\\.")[0]);
      }
      String date = AutomationUtils.replaceKeywordData("${DATE-yyyy-MM-dd}");
      getUiActions().verifyPresenceOfElement(By.xpath(String.format(POPUP_OTHER_MESSAGE, "Payment Date:", date)));
      getUiActions().click(DONE_BUTTON);
    } else if (paymentMethod.equalsIgnoreCase("Kredit")) {
      getUiActions().waitForVisibilityOfElementLocated(By.xpath(String.format(PAYMENT_METHOD_LINK, "Kredit")));
      getUiActions().click(By.xpath(String.format(PAYMENT_METHOD_LINK, "Kredit")));
      // Only starts code generation; the OTP entry and payment checks are left to the caller, as
      // deliverSalesInvoiceOnCredit does.
      getUiActions().click(KREDIT_GENERATE_CODE_BUTTON);
    }

  }

  public static void captureStoreImageForDelivery() {
    getUiActions().waitForSeconds(5);
    // Runs only when exactly one Capture Store Image heading is found; with none or several the
    // step does nothing.
    if (getUiActions().driver.findElements(By.xpath("//h1[normalize-space()='Capture Store Image']")).size() == 1) {
      getUiActions().uploadFile("ShopPhoto.png", By.xpath(
          "//h1[normalize-space()='Capture Store Image']/parent::div/../input[@type='file']"));
      getUiActions().waitForSeconds(5);
      getUiActions().click(DELIVERY_BUTTON);
      getUiActions().waitForSeconds(5);
      // The delivery button is pressed a second time only if it is still there after 5 seconds.
      getUiActions().clickIfAvailable(DELIVERY_BUTTON);
    }
  }
}
