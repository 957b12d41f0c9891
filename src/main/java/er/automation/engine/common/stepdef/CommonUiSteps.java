/*
 * Maps plain-language Cucumber step phrases onto browser actions, assertions and checks of
 * downloaded files for feature files to use. Most steps turn the locator text from the phrase into
 * a By through AutomationUtils.getLocator and pass it to the shared UiActions object from
 * getUiActions(). The attribute-value variants instead build an XPath string from a locator
 * template. Values captured by one step are put into the map from
 * AutomationUtils.getTestContext(). Later steps read them back by resolving their arguments
 * through AutomationUtils.getTestData. The browser choice, the close-browser flag in the temp
 * properties file and TestContext.seleniumThread are the state shared with the rest of the engine.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.actions.UiActions;
import er.automation.engine.common.pages.CommonApiPage;
import er.automation.engine.common.pages.EngineCommonUiPage;
import er.automation.engine.common.pages.GeoLocationMockPage;
import er.automation.engine.common.pages.NetworkThrottling;
import er.automation.engine.context.AndroidTestContext;
import er.automation.engine.context.TestContext;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.CsvUtils;
import er.automation.engine.helpers.EmailUtils;
import er.automation.engine.helpers.ExcelUtils;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.Given;
import io.cucumber.java.en.Then;
import io.cucumber.java.en.When;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.mail.EmailException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;

/**
 * Step definitions only, with no fields of their own besides the logger. The leading {word} in
 * most phrases captures the actor (for example "user") and is ignored by every method that takes
 * it.
 */
public class CommonUiSteps extends Step {
	
	/**
	 * Entries logged by these steps appear under the CommonApiPage logger name, because that is
	 * the class passed to getLogger.
	 */
	static Logger log = LogManager.getLogger(CommonApiPage.class);

	/**
	 * Only records the browser name in TestContext; no driver is started by this step.
	 */
	@Given("{word} sets {string} browser for execution")
	public void set_browser_for_execution(String word, String browser) {
		TestContext.setDeskTopBrowser(browser);
	}

	@Given("{word} sets {string} mobile device for execution")
	public void set_mobile_device_for_execution(String word, String device) {
		AndroidTestContext.setMobileDevice(device);
	}

	/**
	 * Selenium's newWindow opens a blank tab and moves the driver's focus to it, so the following
	 * steps act on the new tab.
	 */
	@Given("{word} opens new tab")
	public void opens_new_tab(String word) {
		getUiActions().driver.switchTo().newWindow(WindowType.TAB);
	}

	/**
	 * This step and the login-page step below are interchangeable; both just load the URL in the
	 * current tab.
	 */
	@Given("{word} is on {string} home page")
	public void is_on_homepage(String word, String url) {
		getUiActions().getUrl(url);
	}

	@Given("{word} is on {string} login page")
	public void is_on_loginPage(String word, String url) {
		getUiActions().getUrl(url);
	}

	/**
	 * Same as the plain URL steps, except that getUrlInNewTab is used, so the current tab is kept.
	 */
	@Given("{word} is on {string} home page in new tab")
	public void is_on_home_page(String word, String url) {
		getUiActions().getUrlInNewTab(url);
	}

	@Given("{word} is on {string} login page in new tab")
	public void is_on_login_page(String word, String url) {
		getUiActions().getUrlInNewTab(url);
	}

	@When("{word} verifies page title should be {string}")
	public void verify_page_title(String word, String expectedTitle) {
		getUiActions().verifyPageTitle(expectedTitle);
	}

	@When("{word} verifies page title contains {string}")
	public void verify_page_title_contains(String word, String expectedTitle) {
		getUiActions().verifyPageTitleContains(expectedTitle);
	}

	/**
	 * The seconds are converted to milliseconds, so 5 becomes a 5000 ms sleep of the runner
	 * thread.
	 */
	@When("{word} wait for {long} seconds")
	public void wait_for_seconds(String word, long seconds) {
		try {
			Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
		} catch (InterruptedException e) {
			e.getMessage();
		}
	}

	/**
	 * getLocator turns the locator text from the feature file into a By. Every plain-locator step
	 * below relies on this conversion.
	 */
	@When("{word} clicks on {string}")
	public void click_on_button(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().click(by);
	}

	@When("{word} clicks on {string} webElement if available")
	public void click_on_link_if_available(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().clickIfAvailable(by);
	}

	/**
	 * The locator is resolved before a fixed 3-second pause, and only then is the click made.
	 */
	@When("{word} wait and clicks on {string}")
	public void wait_and_click(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForSeconds(3);
		getUiActions().click(by);
	}

	/**
	 * Unlike the plain click, the raw locator value (not a By) and the attribute text are handed
	 * to clickByAttributeName. The step below makes the identical call under a different phrase.
	 */
	@When("{word} clicks on {string} by name {string}")
	public void clicks_on_by_name(String word, String locator, String attributeName) throws IOException {
		getUiActions().clickByAttributeName(AutomationUtils.getLocatorValue(locator), attributeName);
	}

	@When("{word} clicks on {string} by attribute value {string}")
	public void clicks_on_by_attribute_Value(String word, String locator, String attributeName) throws IOException {
		getUiActions().clickByAttributeName(AutomationUtils.getLocatorValue(locator), attributeName);
	}

	/**
	 * The payload is read from the sales-order folder constant plus the file name and typed as
	 * read. A fixed 10-second wait is held afterwards.
	 */
	@When("{word} get sales order message payload from file {string} and send to {string}")
	public void get_sales_order_payload_and_send_to(String word, String filename, String locator) throws IOException {
		By by = AutomationUtils.getLocator(locator);
		String json = FileUtils.readFile(Constant.KREDIT_MESSAGE_SALES_ORDER_PATH + filename);
		getUiActions().typeWithoutReplacement(json, by);
		getUiActions().waitForSeconds(10);
	}

	/**
	 * Same flow as the sales-order step, but the file is read from the sales-invoice folder
	 * constant.
	 */
	@When("{word} get sales invoice message payload from file {string} and send to {string}")
	public void get_sales_invoice_payload_and_send_to(String word, String filename, String locator) throws IOException {
		By by = AutomationUtils.getLocator(locator);
		String json = FileUtils.readFile(Constant.KREDIT_MESSAGE_SALES_INVOICE_PATH + filename);
		getUiActions().typeWithoutReplacement(json, by);
		getUiActions().waitForSeconds(10);
	}

	@When("{word} types {string} value on {string}")
	public void type_value_on(String word, String text, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().type(text, by);
	}

	@When("{word} types {string} value on {string} and hit tab button")
	public void type_value_hit_tab(String word, String text, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().typeAndPressTabButton(text, by);

	}

	/**
	 * These three attribute steps pass the raw locator value and the attribute text rather than a
	 * By. They differ only in which key, if any, the UiActions method presses afterwards.
	 */
	@When("{word} types {string} value on {string} by attribute name {string}")
	public void type_by_attribute_name(String word, String text, String locator, String attributeName)
			throws IOException {
		getUiActions().typeByAttributeName(text, AutomationUtils.getLocatorValue(locator), attributeName);
	}

	@When("{word} types {string} value on {string} by attribute name {string} and hit enter")
	public void type_by_attribute_name_and_hit_enter(String word, String text, String locator, String attributeName)
			throws IOException {
		getUiActions().typeByAttributeNameAndHitEnter(text, AutomationUtils.getLocatorValue(locator), attributeName);
	}

	@When("{word} types {string} value on {string} by attribute value {string} and hit tab button")
	public void type_by_attribute_name_and_hit_tab(String word, String text, String locator, String attributeName)
			throws IOException {
		getUiActions().typeByAttributeNameAndHitTab(text, AutomationUtils.getLocatorValue(locator), attributeName);
	}

	@When("{word} hit keyboard enter button on {string}")
	public void hit_enter_button(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().pressEnterButton(by);
	}

	@When("{word} clicks on webElements by using {int} and {int} coordinates")
	public void click_by_coordinates(String word,int x,int y) {
		getUiActions().clickByCoordinates(x, y);
	}

	@When("{word} types {string} value on {string} and hit enter button")
	public void type_value_and_enter(String word, String text, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().typeAndPressEnterButton(text, by);
	}

	@When("{word} clears {string} textbox value if available")
	public void clear_text_box(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().clearTextIfAvailable(by);
	}

	@When("{word} clears {string} textbox value if available by attribute value {string}")
	public void clear_text_box_by_attribute_value(String word, String locator, String attributeValue)
			throws IOException {
		// replaceLocatorPlaceHolder fills the template with the attribute value. The result is
		// always wrapped in By.xpath, so the template must yield an XPath.
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		getUiActions().clearTextIfAvailable(By.xpath(locator));
	}

	@When("{word} select {string} value from {string} dropdown")
	public void select_dropdown_value(String word, String value, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().select(value, by);
	}

	@When("{word} select {string} value from {string} dropdown by attribute value {string}")
	public void select_by_attribute_value(String word, String dropDownValue, String locator, String attributeValue)
			throws IOException {

		// Both values may be session or test-data references, and both are resolved before use.
		attributeValue = AutomationUtils.getTestData(attributeValue);
		dropDownValue = AutomationUtils.getTestData(dropDownValue);
		// Only the first placeholder in the locator text is used. A locator without one throws
		// IndexOutOfBoundsException on get(0).
		List<String> placeHolderList = AutomationUtils.getPlaceHolderList(locator);

		locator = AutomationUtils.getPropertyValue(AutomationUtils.WEB_ELEMENTS_PATH,
				placeHolderList.get(0));

		// The property value must have the form "xpath-<template>". For example,
		// "xpath-//select[@id='%s']" with attribute value "city" becomes "//select[@id='city']". A
		// value without "xpath-" leaves no value[1] and throws.
		String[] value = locator.split("xpath-");
		locator = String.format(value[1], attributeValue);
		// This select overload takes the finished XPath string rather than a By.
		getUiActions().select(dropDownValue, locator);

	}

	/**
	 * Closing a window and closing a tab are the same call; likewise both switch steps below pass
	 * the index straight to switchToWindowOrTab.
	 */
	@When("{word} close window")
	public void close_window(String word) {
		getUiActions().closeChildWindowOrTab();
	}

	@When("{word} close tab")
	public void close_tab(String word) {
		getUiActions().closeChildWindowOrTab();
	}

	@When("{word} switch to {int} tab")
	public void switch_to_tab(String word, int index) {
		getUiActions().switchToWindowOrTab(index);
	}

	@When("{word} switch to {int} window")
	public void switch_to_window(String word, int index) {
		getUiActions().switchToWindowOrTab(index);
	}

	@When("{word} verifies {string} text value should be {string}")
	public void get_text(String word, String locator, String expectedValue) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().getAndVerifyText(by, expectedValue);

	}

	@When("{word} verifies {string} text value contains {string}")
	public void verify_text_contains(String word, String locator, String expectedValue) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().getAndVerifyTextContains(by, expectedValue);
	}

	@When("{word} verifies {string} text value should be {string} by attribute value {string}")
	public void get_text_by_attribute_value(String word, String locator, String expectedValue, String attributeValue)
			throws IOException {
		// After substitution, the text is checked with the waiting variant, unlike the plain check
		// above, which reads the text at once.
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		getUiActions().waitAndVerifyText(By.xpath(locator), expectedValue);

	}

	@When("{word} wait and verifies {string} text value should be {string}")
	public void wait_and_get_text(String word, String locator, String expectedValue) throws InterruptedException {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitAndVerifyText(by, expectedValue);
	}

	/**
	 * The element is first awaited as visible so that isElementEnable reads a rendered element.
	 * The failure message carries the By's text for diagnosis.
	 */
	@When("{word} verifies {string} button should be enable")
	public void visibility_of_button(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForVisibilityOfElementLocated(by);
		Assert.assertTrue("WebElement should be enable : " + by.toString(), getUiActions().isElementEnable(by));
	}

	/**
	 * The disabled check is delegated entirely; no visibility wait is made here.
	 */
	@When("{word} verifies {string} button should be disable")
	public void disability_button(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().verifyDisabilityOfElement(by);
	}

	/**
	 * The wait only guarantees the element is in the DOM. findElement is then called again to get
	 * the element for highlighting.
	 */
	@When("{word} verifies {string} element should be present on the page")
	public void verifies_element_should_be_present_on_the_page(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForPresenceOfElementLocated(by);
		getUiActions().highlightWebElement(getUiActions().driver.findElement(by));
	}

	/**
	 * Same as the presence step, but the wait requires the element to be displayed.
	 */
	@When("{word} verifies {string} element should be visible on the page")
	public void verifies_element_should_be_visible_on_the_page(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForVisibilityOfElementLocated(by);
		getUiActions().highlightWebElement(getUiActions().driver.findElement(by));
	}

	@When("{word} verifies {string} element should be present on the page by attribute value {string}")
	public void verifies_element_label_should_be_present_on_the_page(String word, String locator, String attributeValue)
			throws IOException {
		// The locator is built in two passes. First, replaceLocatorPlaceHolder substitutes the raw
		// attribute value. Then the test-data value is applied with String.format, which leaves a
		// locator without format specifiers unchanged. Any '%' remaining in the XPath is read as a
		// format specifier.
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		attributeValue = AutomationUtils.getTestData(attributeValue);
		locator = String.format(locator, attributeValue);

		getUiActions().waitForPresenceOfElementLocated(By.xpath(locator));
		getUiActions().highlightWebElement(getUiActions().driver.findElement(By.xpath(locator)));
	}

	@When("{word} verifies {string} element should be visible on the page by attribute value {string}")
	public void verifies_element_label_should_be_visible_on_the_page(String word, String locator, String attributeValue)
			throws IOException {
		// Same two-pass build as the presence variant above, followed by a visibility wait.
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		attributeValue = AutomationUtils.getTestData(attributeValue);
		locator = String.format(locator, attributeValue);

		getUiActions().waitForVisibilityOfElementLocated(By.xpath(locator));
		getUiActions().highlightWebElement(getUiActions().driver.findElement(By.xpath(locator)));
	}

	/**
	 * Passes when the element is absent from the DOM, which is stricter than the invisibility step
	 * below that also accepts a present but hidden element.
	 */
	@When("{word} verifies {string} element should not be present on the page")
	public void verifies_element_should_not_be_present_on_the_page(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForAbsenceOfElementLocated(by);

	}

	@When("{word} verifies {string} element should not be visible on the page")
	public void verifies_element_should_not_be_visible_on_the_page(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForInVisibilityOfElementLocated(by);

	}

	/**
	 * Here only the placeholder substitution is done; the attribute value is not resolved through
	 * getTestData as in the positive variants.
	 */
	@When("{word} verifies {string} element should not be present on the page by attribute value {string}")
	public void verifies_element_label_should_not_be_present_on_the_page(String word, String locator,
			String attributeName) throws IOException {
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeName);
		getUiActions().waitForAbsenceOfElementLocated(By.xpath(locator));
	}

	@When("{word} verifies {string} element should not be visible on the page by attribute value {string}")
	public void verifies_element_label_should_not_be_visible_on_the_page(String word, String locator,
			String attributeName) throws IOException {
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeName);
		getUiActions().waitForInVisibilityOfElementLocated(By.xpath(locator));
	}

	/**
	 * Cucumber converts a two-column data table into this map, one entry per row, and the whole
	 * map goes to setLocalStorage.
	 */
	@Given("{word} sets local storage values")
	public void sets_local_storage_values(String word, Map<String, String> map) {
		getUiActions().setLocalStorage(map);
	}

	/**
	 * The pixel count is passed straight to scroll.
	 */
	@Given("{word} scroll web page by {int} pixel")
	public void scroll_web_page_by_pixel(String word, Integer pixel) {
		getUiActions().scroll(pixel);
	}

	@Given("{word} scroll web page till the webElement {string}")
	public void scroll_web_page_by_element(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().scrollToView(by);

	}

	@Given("{word} scroll web page till the webElement {string} by attribute value {string}")
	public void scroll_web_page_by_element_using_attribute_value(String word, String locator, String attributeValue)
			throws IOException {

		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		getUiActions().scrollToView(By.xpath(locator));

	}

	/**
	 * The session key goes to getText along with the locator; storing the text is left to that
	 * method.
	 */
	@Given("{word} get {string} text value and store into session {string}")
	public void get_the_webElement_text_value(String word, String locator, String id) {

		By by = AutomationUtils.getLocator(locator);
		getUiActions().getText(by, id);

	}

	@Given("{word} get {string} text value and store into session {string} by attribute value {string}")
	public void get_the_webElement_text_value_by_attribute_value(String word, String locator, String id,
			String attributeValue) throws IOException {
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		getUiActions().getText(By.xpath(locator), id);

	}

	/**
	 * The offset is a horizontal distance for the swipe on the located element.
	 */
	@Given("{word} swipe on web page {string} by {int}")
	public void swipe(String word, String locator, int xOffset) {

		By by = AutomationUtils.getLocator(locator);
		getUiActions().swipe(by, xOffset);

	}

	/**
	 * The overloads below differ only in how the target input is found: by default, by locator, by
	 * attribute template, or by index. The "if present" forms leave the missing-element case to
	 * UiActions.
	 */
	@Given("{word} upload {string} file")
	public void upload_file(String word, String fileName) {
		getUiActions().uploadFile(fileName);
	}

	@Given("{word} upload {string} file on {string}")
	public void upload_file(String word, String fileName, String locator) {

		By by = AutomationUtils.getLocator(locator);
		getUiActions().uploadFile(fileName, by);

	}

	@Given("{word} upload {string} file on {string} by attribute value {string}")
	public void upload_file(String word, String fileName, String locator, String attributeValue) throws IOException {
		getUiActions().uploadFile(fileName, AutomationUtils.getLocatorValue(locator), attributeValue);
	}

	@Given("{word} upload {string} file if present")
	public void upload_file_if_present(String word, String fileName) {
		getUiActions().uploadFileIfPresent(fileName);
	}

	@Given("{word} upload {string} file if present with index {int}")
	public void upload_file_if_present_with_index(String word, String fileName, int index) {
		getUiActions().uploadFileIfPresentWithIndex(fileName, index);
	}

	@Given("{word} upload {string} file with index {int}")
	public void upload_file_with_index(String word, String fileName, int index) {
		getUiActions().uploadFile(fileName, index);
	}

	/**
	 * A fixed 2-second pause follows the refresh before the next step runs.
	 */
	@Given("{word} refresh page")
	public void refreshPage(String word) {
		getUiActions().refresh();
		getUiActions().waitForSeconds(2);

	}

	/**
	 * Writes flag=true into the temp properties file. The close-browser step below writes false
	 * under the same key, so whichever runs last decides the stored value.
	 */
	@When("do not close browser")
	public void do_not_close_browser() throws IOException {
		AutomationUtils.writeDataToPropertyFile("flag", "true", Constant.TEMP_PROPERTIES_PATH);
	}

	/**
	 * The flag is set to false before the driver is quit, and the driver is quit before its entry
	 * in TestContext.seleniumThread is removed.
	 */
	@When("close browser")
	public void close_browser() throws IOException {
		AutomationUtils.writeDataToPropertyFile("flag", "false", Constant.TEMP_PROPERTIES_PATH);
		getUiActions().driver.quit();
		TestContext.seleniumThread.remove();
		log.info("Browser close finally and thread removed");
	}

	/**
	 * Static like the next step, which works because getUiActions is static. Keyword data is
	 * replaced first, then test-data variables, so the value can mix both.
	 */
	@When("{word} generate random value {string} and store into session {string}")
	public static void random_value(String word, String value, String sessionId) {
		try {
			value = AutomationUtils.replaceKeywordData(value);
			value = AutomationUtils.replaceTestDataVariable(value);
			AutomationUtils.getTestContext().put(sessionId, value);
		} catch (Exception e) {
			Assert.fail("Value not generated : " + e.getMessage());
		}
	}

	/**
	 * Calling getUiActions() from this static method requires that accessor to be static in Step.
	 */
	@When("{word} gets the {string} webElement {string} attribute and store into session {string}")
	public static void get_attribute(String word, String locator, String attributeName, String sessionId) {

		By by = AutomationUtils.getLocator(locator);
		String value = getUiActions().getAttributeValue(by, attributeName);
		AutomationUtils.getTestContext().put(sessionId, value);

	}

	/**
	 * With a placeholder, the property value must look like "cssSelector-<selector>", and only the
	 * text after that prefix is used. Without one, the step text itself is treated as the CSS
	 * selector.
	 */
	@When("{word} clicks on before pseudo webElement {string}")
	public void click_On_before_pseudo_element(String word, String locatorValue) throws IOException {
		List<String> placeHolderList = AutomationUtils.getPlaceHolderList(locatorValue);
		if (placeHolderList.size() > 0) {
			locatorValue = AutomationUtils.getPropertyValue(AutomationUtils.WEB_ELEMENTS_PATH,
					placeHolderList.get(0));
			String[] value = locatorValue.split("cssSelector-");
			getUiActions().clickOnBeforePseudo(value[1]);
		} else {
			getUiActions().clickOnBeforePseudo(locatorValue);

		}
	}

	/**
	 * Same locator handling as the before-pseudo step, but the after-pseudo click is made.
	 */
	@When("{word} clicks on after pseudo webElement {string}")
	public void click_On_after_pseudo_element(String word, String locatorValue) throws IOException {
		List<String> placeHolderList = AutomationUtils.getPlaceHolderList(locatorValue);
		if (placeHolderList.size() > 0) {
			locatorValue = AutomationUtils.getPropertyValue(AutomationUtils.WEB_ELEMENTS_PATH,
					placeHolderList.get(0));
			String[] value = locatorValue.split("cssSelector-");
			getUiActions().clickOnAfterPseudo(value[1]);
		} else {
			getUiActions().clickOnAfterPseudo(locatorValue);

		}
	}

	/**
	 * Selenium's switchTo().alert() throws NoAlertPresentException when no alert is open, so these
	 * alert steps fail without one.
	 */
	@When("{word} clicks on alert OK button")
	public void clicks_on_alert_ok_button(String word) {
		getUiActions().driver.switchTo().alert().accept();
	}

	@When("{word} clicks on alert CANCEL button")
	public void clicks_on_alert_cancel_button(String word) {
		getUiActions().driver.switchTo().alert().dismiss();
	}

	/**
	 * The comparison is exact, including case and whitespace.
	 */
	@When("{word} get and verify alert message should be {string}")
	public void verify_alert_message(String word, String expectedMessage) {
		String alertMsg = getUiActions().driver.switchTo().alert().getText();
		Assert.assertEquals("Alert message not matched", expectedMessage, alertMsg);
	}

	/**
	 * The single integer goes to drawSignature as its coordinate argument along with the box
	 * locator.
	 */
	@When("{word} draw signature in the box {string} with coordinates {int}")
	public void draw_signature(String word, String locator, int x) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().drawSignature(by, x);
	}

	/**
	 * A fixed 3-second pause follows the back navigation.
	 */
	@When("{word} navigate to previous page")
	public void navigate_to_back(String word) {
		getUiActions().driver.navigate().back();
		getUiActions().waitForSeconds(3);
	}

	/**
	 * Passes when the actual text contains the expected text. For example, actual "Order 123
	 * saved" with expected "123" passes.
	 */
	@When("{word} compares actual {string} and expected {string} data")
	public void compare_string(String word, String actualString, String expectedString) {
		actualString = AutomationUtils.getTestData(actualString);
		expectedString = AutomationUtils.getTestData(expectedString);
		MatcherAssert.assertThat(actualString, CoreMatchers.containsString(expectedString));

	}

	/**
	 * The containment runs the other way from the step above: the expected text must contain the
	 * actual text. For example, actual "Order" with expected "Order 123" passes.
	 */
	@When("{word} compares actual {string} and expected {string} partial data")
	public void compare_partial_string(String word, String actualString, String expectedString) {
		actualString = AutomationUtils.getTestData(actualString);
		expectedString = AutomationUtils.getTestData(expectedString);

		if (!expectedString.contains(actualString))
			Assert.fail("Partial tex not matched");

	}

	/**
	 * The page name is not used; verifyBrokenHref checks the page currently loaded.
	 */
	@When("{word} verifies {string} hyper links")
	public void verify_hyper_link(String word, String pageName) throws IOException {
		getUiActions().verifyBrokenHref();
	}

	@When("{word} split the value {string} by {string} and store into session {string} by index {int}")
	public void split_string(String word, String value, String expression, String sessionId, int index) {

		value = AutomationUtils.getTestData(value);
		// Pattern.quote makes the separator literal; without it, "|" would be read as a regex and
		// split between every character. For "a|b|c" split by "|", index 1 stores "b". An index
		// past the last part throws ArrayIndexOutOfBoundsException.
		String[] parts = value.split(Pattern.quote(expression));
		AutomationUtils.getTestContext().put(sessionId, parts[index]);
		System.out.println("Value : " + parts[index]);

	}

	/**
	 * File names are matched by substring, so "report" matches "report_final.xlsx". The first
	 * match ends the search. A missing or non-directory download path fails with the same message
	 * as no match.
	 */
	@When("{word} verifies {string} downloaded file should be present")
	public void verified_downloaded_excel_file(String word, String fileName) {
		fileName = AutomationUtils.getTestData(fileName);
		File sourceFolder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		if (sourceFolder.isDirectory()) {
			String[] files = sourceFolder.list();
			boolean flag = false;
			for (String file : files) {
				if (file.contains(fileName)) {
					log.info(fileName + " file is download successfully : " + file);
					flag = true;
					break;
				}
			}
			if (!flag)
				Assert.fail(fileName + " file not downloaded");
		} else
			Assert.fail(fileName + " file not downloaded");
	}

	/**
	 * Only the first file whose name contains the text is counted. Its row count from ExcelUtils
	 * must equal the expected number exactly.
	 */
	@When("{word} verifies {string} file data count should be {int}")
	public void verifies_excel_file_data_count(String word, String fileName, int rowCount) throws IOException {
		fileName = AutomationUtils.getTestData(fileName);
		File sourceFolder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		if (sourceFolder.isDirectory()) {
			String[] files = sourceFolder.list();
			boolean flag = false;
			for (String file : files) {
				if (file.contains(fileName)) {
					int actualRowCount = ExcelUtils.getRowCount(AutomationProperties.DOWNLOAD_FILE_PATH + file);
					Assert.assertEquals("Data not matched with excel data", rowCount, actualRowCount);
					flag = true;
					break;
				}
			}
			if (!flag)
				Assert.fail(fileName + " file not downloaded");
		} else
			Assert.fail(fileName + " file not downloaded");
	}

	/**
	 * Same search as above, but the row count is taken from the named sheet; both names can be
	 * test-data references.
	 */
	@When("{word} verifies {string} file data count should be {int} for sheet {string}")
	public void verifies_excel_file_data_count(String word, String fileName, int rowCount, String sheetName)
			throws IOException {
		fileName = AutomationUtils.getTestData(fileName);
		sheetName = AutomationUtils.getTestData(sheetName);
		File sourceFolder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		if (sourceFolder.isDirectory()) {
			String[] files = sourceFolder.list();
			boolean flag = false;
			for (String file : files) {
				if (file.contains(fileName)) {
					int actualRowCount = ExcelUtils.getRowCount(AutomationProperties.DOWNLOAD_FILE_PATH + file,
							sheetName);
					Assert.assertEquals("Data not matched with excel data", rowCount, actualRowCount);
					flag = true;
					break;
				}
			}
			if (!flag)
				Assert.fail(fileName + " file not downloaded");
		} else
			Assert.fail(fileName + " file not downloaded");
	}

	/**
	 * Table rows are read as file name, sheet name, column index and expected value. The quoted
	 * value in the phrase is not used. There is no break, so every matching file is checked.
	 */
	@Given("{word} verifies excel file column contains records only for {string}")
	public void verify_column_records(String word, String value, List<String> list) throws IOException {
		String fileName = AutomationUtils.getTestData(list.get(0));
		String sheetName = AutomationUtils.getTestData(list.get(1));
		File sourceFolder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		if (sourceFolder.isDirectory()) {
			String[] files = sourceFolder.list();
			boolean flag = false;
			for (String file : files) {
				if (file.contains(fileName)) {
					List<String> columnData = ExcelUtils.getColumnData(AutomationProperties.DOWNLOAD_FILE_PATH + file,
							sheetName, Integer.parseInt(list.get(2)));
					// allMatch is true for an empty column, so a column with no data passes.
					if (!columnData.stream().allMatch(s -> s.equals(list.get(3)))) {
						Assert.fail(file + " file column contains others data as well");
					}
					flag = true;
				}
			}
			if (!flag)
				Assert.fail(fileName + " file not downloaded");
		} else
			Assert.fail(fileName + " file not downloaded");
	}

	/**
	 * Table rows are read as file name, sheet name, column index and expected count. Every
	 * matching file is checked, since the loop has no break.
	 */
	@Given("{word} verifies excel file column records count")
	public void verify_column_records_count(String word, List<String> list) throws IOException {
		String fileName = AutomationUtils.getTestData(list.get(0));
		String sheetName = AutomationUtils.getTestData(list.get(1));
		File sourceFolder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		if (sourceFolder.isDirectory()) {
			String[] files = sourceFolder.list();
			boolean flag = false;
			for (String file : files) {
				if (file.contains(fileName)) {
					List<String> columnData = ExcelUtils.getColumnData(AutomationProperties.DOWNLOAD_FILE_PATH + file,
							sheetName, Integer.parseInt(list.get(2)));
					// assertEquals is reached only when the sizes differ, so it always fails
					// there, reporting both numbers.
					if (columnData.size() != Integer.parseInt(list.get(3))) {
						Assert.assertEquals(list.get(3) + " Column Data count is not correct ",
								Integer.parseInt(list.get(3)), columnData.size());
					}
					flag = true;
				}
			}
			if (!flag)
				Assert.fail(fileName + " file not downloaded");
		} else
			Assert.fail(fileName + " file not downloaded");
	}

	/**
	 * A sheet needs a row count above 1 to count as non-empty. Matching files with 1 or fewer rows
	 * are skipped, and the step fails only if no matching file exceeds 1.
	 */
	@When("{word} verifies {string} file data should not be empty for sheet {string}")
	public void verifies_excel_data_should_not_be_empty(String word, String fileName, String sheetName)
			throws IOException {
		fileName = AutomationUtils.getTestData(fileName);
		sheetName = AutomationUtils.getTestData(sheetName);
		File sourceFolder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		if (sourceFolder.isDirectory()) {
			String[] files = sourceFolder.list();
			boolean flag = false;
			for (String file : files) {
				if (file.contains(fileName)) {
					int actualRowCount = ExcelUtils.getRowCount(AutomationProperties.DOWNLOAD_FILE_PATH + file,
							sheetName);
					if (actualRowCount > 1) {
						log.info(file + " file records : " + actualRowCount);
						flag = true;
						break;
					}
				}
			}
			if (!flag)
				Assert.fail(fileName + " file data should not be empty");
		} else
			Assert.fail(fileName + " file not downloaded");
	}

	/**
	 * The path, value, row and column are passed as given, without test-data resolution.
	 */
	@When("{word} update excel file {string} cell value as {string} for row {int} and column {int}")
	public void update_cell_value(String word, String filePath, String value, int row, int column) {
		ExcelUtils.updateExcelCellValue(filePath, value, row, column);
	}

	@When("{word} send an email with attachment")
	public void send_email_with_attachment(String word) throws AddressException, EmailException, IOException {
		// Reads the toEmail and attachment keys plus whatever else EmailUtils needs from this
		// fixed properties file.
		Map<String, String> map = AutomationUtils.convertPropertiesToHashMap("src/test/resources/test-data/email.properties");
		List<InternetAddress> toList = new ArrayList<InternetAddress>();
		// A comma-separated toEmail yields one address per part. Each part goes to InternetAddress
		// unchanged, which throws AddressException if it cannot be parsed.
		if (map.get("toEmail").contains(",")) {
			String[] array = map.get("toEmail").split(",");
			for (String s : array) {
				toList.add(new InternetAddress(s));
			}
		} else {
			toList.add(new InternetAddress(map.get("toEmail")));
		}
		// The attachment name from the properties is resolved against the fixed attachment folder.
		EmailUtils.sendEmailWithAttachment(map, toList,
				EmailUtils.attachment("src/test/resources/test-data/attachment/" + map.get("attachment")));
	}

	@When("{word} get the substring {string} by providing index {string} and store into session {string}")
	public void get_substring(String word, String value, String index, String sessionId) {
		value = AutomationUtils.getTestData(value);
		// The index text must be "start,end", with the end exclusive. For example, "2,5" on
		// "ABCDEFG" stores "CDE". Non-numeric parts throw NumberFormatException, and out-of-range
		// ones throw StringIndexOutOfBoundsException.
		value = value.substring(Integer.parseInt(index.split(",")[0]), Integer.parseInt(index.split(",")[1]));
		AutomationUtils.getTestContext().put(sessionId, value);
		log.info("substring : " + value);
	}

	/**
	 * The expected count is compared with the number of rows CsvUtils returns for the first
	 * matching file, so whether a header row counts depends on that reader.
	 */
	@When("{word} verifies {string} csv file data count should be {int}")
	public void verifies_csv_file_data_count(String word, String fileName, int rowCount) throws IOException {
		fileName = AutomationUtils.getTestData(fileName);
		File sourceFolder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		if (sourceFolder.isDirectory()) {
			String[] files = sourceFolder.list();
			boolean flag = false;
			for (String file : files) {
				if (file.contains(fileName)) {
					List<String[]> rows = CsvUtils.readFile(AutomationProperties.DOWNLOAD_FILE_PATH + file);
					Assert.assertEquals("Data not matched with excel data", rowCount, rows.size());
					flag = true;
					break;
				}
			}
			if (!flag)
				Assert.fail(fileName + " file not downloaded");
		} else
			Assert.fail(fileName + " file not downloaded");
	}

	/**
	 * Logs the value AutomationUtils.get returns for the key.
	 */
	@Given("Print session id {string} data")
	public void print_session_data(String sessionId) {
		log.info("SessionData : " + AutomationUtils.get(sessionId));
	}

	/**
	 * Polls the status text up to 15 times. A status containing the expected text stores the full
	 * text under the fixed key "status" and returns. "Processing" waits 1 second and clicks the
	 * button found by its class list before reading again. "Pending" opens the entry, clicks Retry
	 * and Close, navigates back, waits 4 seconds and clicks the same button. Any other status
	 * fails at once.
	 */
	@Given("{word} wait for message log status changed to {string}")
	public void wait_for_message_log_status(String word, String expectedStatus) {

		for (int i = 0; i < 15; i++) {
			String actualText = getUiActions().getAttributeValue(By.xpath("(//span[@class='ellipsis'])[2]"), "title");
			if (actualText.contains(expectedStatus)) {
				// This assertion cannot fail here, since the same containment was just checked.
				MatcherAssert.assertThat(actualText, CoreMatchers.containsString(expectedStatus));
				AutomationUtils.getTestContext().put("status", actualText);
				return;
			} else {
				if (actualText.contains("Processing")) {
					System.out.println("Retrying for status update");
					getUiActions().waitForSeconds(1);
					getUiActions()
							.click(By.xpath("//button[@class='btn btn-secondary btn-default btn-sm hidden-xs']"));
				} else if (actualText.contains("Pending")) {
					getUiActions().click(By.xpath("(//a[@class='ellipsis'])"));
					getUiActions().click(By.xpath("(//button[text()='Retry'])"));
					getUiActions().click(By.xpath("(//span[text()='Close'])"));
					getUiActions().driver.navigate().back();
					getUiActions().waitForSeconds(4);
					getUiActions()
							.click(By.xpath("//button[@class='btn btn-secondary btn-default btn-sm hidden-xs']"));

				} else {
					Assert.fail("Message Not Processed  : " + actualText);
				}

			}
		}
		// Reached only after all 15 passes saw "Processing" or "Pending".
		Assert.fail("Message status not changed to " + expectedStatus);
	}

	@When("{word} enters keyboard keys")
	public void enter_keyboard_keys(String word, List<String> list) {

		// The return value of getUiActions() is discarded; the keys are sent through the static
		// UiActions method.
		getUiActions();
		UiActions.userEnterKeyboardKeys(list);

	}

	@When("{word} get selected value from {string} and store into session {string}")
	public void getSelectedValueFromDropDown(String word, String locator, String sessionId) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().getDropDownSelectedValue(by, sessionId);
	}

	/**
	 * The element count returned by verifyWebElementsCount is stored under the first placeholder
	 * name of the locator. A locator text without a placeholder throws on get(0).
	 */
	@When("{word} verifies list of web elements {string} count should be {int}")
	public void verifyListOfWebElements(String word, String locator, int count) {
		By by = AutomationUtils.getLocator(locator);
		int webelementsSize = getUiActions().verifyWebElementsCount(by, count);
		List<String> placeHolder = AutomationUtils.getPlaceHolderList(locator);
		AutomationUtils.getTestContext().put(placeHolder.get(0), webelementsSize);
	}

	@When("{word} verifies list of web elements {string} text value")
	public void verifyListOfWebElements(String word, String locator, List<String> expectTextList) {
		By by = AutomationUtils.getLocator(locator);
		List<WebElement> webElementList = getUiActions().driver.findElements(by);
		// The sizes are asserted first so that the indexed loop below cannot run past either list.
		Assert.assertEquals("List of webelements count should be matched", expectTextList.size(), webElementList.size());

		// Elements are compared in page order with the table rows. Each one is highlighted before
		// its text is checked, and the first mismatch stops the step.
		for (int i = 0; i < webElementList.size(); i++) {
			String actualText = webElementList.get(i).getText();
			getUiActions().highlight(webElementList.get(i));
			String expectedText = expectTextList.get(i);
			Assert.assertEquals("List of webelements count should be matched", expectedText, actualText);
		}
	}

	@Then("{word} refresh page and wait for presence of element {string}")
	public void refreshAndwait(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().refreshAndWait(by);
	}

	@Then("{word} double clicks on {string}")
	public void double_clicks(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().doubleClick(by);
	}

	@Then("{word} right clicks on {string}")
	public void right_clicks(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().rightClick(by);
	}

	@Then("{word} hover mouse on {string}")
	public void hover_mouse(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().mouseHover(by);
	}

	@Then("{word} verifies {string} tooltip text should be {string}")
	public void tool_tip_verification(String word, String locator, String expectedText) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().verifyToolTip(by, expectedText);
	}

	@Then("{word} wait for presence of {string} webelement")
	public void wait_for_presence_of_element(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForPresenceOfElementLocated(by);
		getUiActions().highlightWebElement(getUiActions().driver.findElement(by));
	}

	@Then("{word} wait for visibility of {string} webelement")
	public void wait_for_visibility_of_element(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForVisibilityOfElementLocated(by);
		getUiActions().highlightWebElement(getUiActions().driver.findElement(by));
	}

	@Then("{word} wait for absence of {string} webelement")
	public void wait_for_absence_of_element(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().waitForAbsenceOfElementLocated(by);
	}

	@Then("{word} wait for presence of {string} webelement by attribute value {string}")
	public void wait_for_presence_of_element_by_attributeValue(String word, String locator, String attributeValue)
			throws IOException {
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		getUiActions().waitForPresenceOfElementLocated(By.xpath(locator));
	}

	@Then("{word} wait for visibility of {string} webelement by attribute value {string}")
	public void wait_for_visibility_of_element_by_attributeValue(String word, String locator, String attributeValue)
			throws IOException {
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		getUiActions().waitForVisibilityOfElementLocated(By.xpath(locator));
	}

	/**
	 * The value is stored literally, without test-data resolution, unlike most steps that read
	 * session values.
	 */
	@Then("{word} stores {string} value to sessionId {string}")
	public void store_value_to_session(String word, String value, String sessionId) {
		AutomationUtils.getTestContext().put(sessionId, value);
	}

	/**
	 * The first three table entries are passed in order to mockGeoLocation.
	 */
	@Given("{word} mock geolocation")
	public void mock_geolocation(String word, List<String> list) {
		GeoLocationMockPage.mockGeoLocation(list.get(0), list.get(1), list.get(2));
	}

	/**
	 * String.replace swaps every occurrence of the character text for a space, and trim then
	 * removes spaces at the ends. For example, "$1,200$" with "$" stores "1,200".
	 */
	@Given("user replace character {string} and trim the string {string} and store in session {string}")
	public void userReplaceCharacterAndTrimTheString(String unwantedCharacter, String stringSession,
			String sessionKey) {
		String stringVal = AutomationUtils.getTestData(stringSession);
		AutomationUtils.getTestContext().put(sessionKey, stringVal.replace(unwantedCharacter, " ").trim());

	}

	@Given("{word} clicks on {string} by javascript")
	public void click_by_java_script(String word, String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().clickByJavaScript(by);
	}

	/**
	 * The text is resolved through getTestData before typing; the attribute-value variant below
	 * passes its text unresolved along with the locator string.
	 */
	@Given("{word} type {string} on {string} by javascript")
	public void type_by_java_script(String word,String text,String locator) {
		By by = AutomationUtils.getLocator(locator);
		text = AutomationUtils.getTestData(text);
		getUiActions().typeUsingJavaScript(text, by);
	}

	@Given("{word} type {string} on {string} using javascript by attribute value {string}")
	public void type_using_javascript_by_attributeValue(String word,String text,String locator,String attributeValue) throws IOException {
		locator = AutomationUtils.replaceLocatorPlaceHolder(locator,attributeValue);
		getUiActions().typeUsingJavaScript(text, locator,attributeValue);
	}
	
	/**
	 * The table gives the text, the field locator and, optionally, the option locator. Exactly
	 * three entries select the explicit option; any other count uses the two-argument overload,
	 * and fewer than two throws.
	 */
	@Given("{word} type and select auto populated option")
	public void type_and_select_auto_populated_value(String word, List<String> list) {
	By fieldBy = AutomationUtils.getLocator(list.get(1));
	if (list.size() == 3) {
	By optionBy = AutomationUtils.getLocator(list.get(2));
	getUiActions().typeAndSelectAutoPopulatedOption(list.get(0), fieldBy, optionBy);
	}else {
			
	getUiActions().typeAndSelectAutoPopulatedOption(list.get(0), fieldBy);
	}
	}
	
	@Given("{word} click and type {string} value on {string}")
	public void click_and_type(String word,String text,String locator) {
		
		By by = AutomationUtils.getLocator(locator);
		getUiActions().clickAndType(text, by);
	}
	
	/**
	 * Same choice as above, but the field locator is an XPath template filled with the attribute
	 * value.
	 */
	@Given("{word} type and select auto populated option by attribute value {string}")
	public void type_and_select_auto_populated_value(String word ,String attributeValue,List<String> list ) throws IOException {
	String finalLocator = AutomationUtils.replaceLocatorPlaceHolder(list.get(1), attributeValue);
	if (list.size() == 3) {
	By optionBy = AutomationUtils.getLocator(list.get(2));
	getUiActions().typeAndSelectAutoPopulatedOption(list.get(0), By.xpath(finalLocator), optionBy);
	}else {
			
	getUiActions().typeAndSelectAutoPopulatedOption(list.get(0), By.xpath(finalLocator));
	}
	}
	@Given("{word} click and type {string} value on {string} by attribute value {string}")
	public void click_and_type(String word,String text,String locator,String attributeValue ) throws IOException {
		String finalLocator = AutomationUtils.replaceLocatorPlaceHolder(locator, attributeValue);
		getUiActions().clickAndType(text, By.xpath(finalLocator));
	}
	
	
		/**
		 * The whole table is handed to NetworkThrottling.throttling.
		 */
		@Given("{word} set network throttling")
		public void network_throttling(String word,List<String> list) {
		NetworkThrottling.throttling(list);
		}
		
	/**
	 * Only the first table row is run as script.
	 */
	@Given("Execute java script")
	public void executeJavaScript(List<String> list) {	
		getUiActions().executeJavaScript(list.get(0));
	}
	
	@Given("click on date field {string} and click on calendar today's date button")
	public void click_on_calendar_todays_date(String locator) {
		By by = AutomationUtils.getLocator(locator);
		EngineCommonUiPage.clickOnTodayDateButton(by);
	}
	
	/**
	 * The first table entry is the date field locator; the second is passed unchanged to
	 * futureDate. The past-date step below reads its table the same way.
	 */
	@Given("click on date field and click on calendar future date")
	public void click_on_calendar_future_date(List<String> list) {
		By by = AutomationUtils.getLocator(list.get(0));
		EngineCommonUiPage.futureDate(by,list.get(1));
	}
	@Given("click on date field and click on calendar past date")
	public void click_on_calendar_past_date(List<String> list) {
		By by = AutomationUtils.getLocator(list.get(0));
		EngineCommonUiPage.pastDate(by,list.get(1));
	}
	@Given("{word} clear text {string} by delete key")
	public void clear_text_by_delete_key(String word,String locator) {
		By by = AutomationUtils.getLocator(locator);
		getUiActions().clearTextUsingDeleteButton(by);
	}
}
