/*
 * Cucumber steps that drive a mobile app through the action helper returned by getMobileActions(),
 * inherited from Step. Elements are found in one of two ways: a name resolved to a By by
 * AutomationUtils.getMobileLocator, or a raw resource id or visible text passed straight to the
 * helper. In the by-resourceId and by-text phrases the quoted field name only labels the step and
 * is never passed on. Text read from an element can be stored under a session key for later steps.
 * The last two steps write a mobileflag entry into the temp properties file, and close app also
 * quits the Appium driver.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.When;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.openqa.selenium.By;

public class CommonMobileSteps extends Step {

	@When("{word} sets mobile geolocation")
	public void set_mobile_geolocation(String user, List<Double> coordinates) {
		// The table is read as a flat list of doubles, and its first two values go positionally to
		// setMobileGeoLocation. Fewer than two values throws IndexOutOfBoundsException.
		getMobileActions().setMobileGeoLocation(coordinates.get(0), coordinates.get(1));
	}
	
	@When("{word} clicks on {string} mobile element")
	public void click_on_button(String user, String element) throws Exception {
		By locator = AutomationUtils.getMobileLocator(element);
		getMobileActions().click(locator);
	}
	
	@When("{word} clicks on {string} mobile element by resourceId {string}")
	public void clicks_on_by_text_by_resourceId(String user,String fieldName ,String resourceId) throws IOException {
		// Only resourceId reaches the helper; user and fieldName are discarded, so changing the
		// quoted field name in a feature file has no effect.
		getMobileActions().clicksByResourceId(resourceId);
	}
	
	@When("{word} clicks on {string} mobile element by text {string}")
	public void clicks_on_by_text_by_text(String user,String fieldName ,String text) throws IOException {
		getMobileActions().clicksByText(text);
	}
	
	@When("{word} types {string} on mobile element {string}")
	public void types_on_text_box(String user, String value, String text_box) {
		By locator = AutomationUtils.getMobileLocator(text_box);
		getMobileActions().type(value, locator);
	}
	
	@When("{word} types {string} on {string} mobile element by resourceId {string}")
	public void types_on_text_box_by_resourceId(String user, String value,String fieldName ,String resourceId) {
		getMobileActions().typeByResourceId(value, resourceId);
	}
	
	@When("{word} types {string} on {string} mobile element by text {string}")
	public void types_on_text_box_by_text(String user, String value,String fieldName ,String text) {
		getMobileActions().typeByText(value, text);
	}

	@When("{word} get mobile element {string} text value and store into session {string}")
	public void get_text_and_store_into_session(String user, String text_box, String key) {
		By locator = AutomationUtils.getMobileLocator(text_box);
		// The text found through the named locator is handed over together with the session key;
		// storing it is done inside getText.
		getMobileActions().getText(locator, key);
	}
	
	@When("{word} get mobile element {string} text value and store into session {string} by resourceId {string}")
	public void get_text_and_store_into_session_by_resourceId(String user, String fieldName ,String key,String resourceId) {;
		// Argument order is swapped relative to the phrase: the session key comes first and the
		// resource id second.
		getMobileActions().getTextByResourceId(key, resourceId);
	}

	@When("{word} verifies {string} mobile element text value should be {string}")
	public void get_text(String user, String locatorName, String value) {
		By locator = AutomationUtils.getMobileLocator(locatorName);
		getMobileActions().verifyText(locator, value);
	}
	
	@When("{word} verifies {string} mobile element text value should be {string} by resourceId {string}")
	public void get_text_by_resourceId(String user,String fieldName, String value, String resourceId) {
		getMobileActions().verifyTextByResourceId( value,resourceId);
	}

	@When("{word} verifies {string} mobile element should be enable")
	public void visibility_of_button(String user, String locatorName) {
		By locator = AutomationUtils.getMobileLocator(locatorName);
		// The helper's visibility check runs first, and then a fresh findElement on appiumDriver
		// supplies the element whose isEnabled() is asserted. The locator's toString() is appended
		// to the failure message.
		getMobileActions().verifyVisibilityOfWebElement(locator);
		Assert.assertTrue("WebElement should be enable : " + locator, getMobileActions().appiumDriver.findElement(locator).isEnabled());
	}
	
	@When("{word} verifies {string} mobile element should be disable")
	public void disability_button(String user, String locatorName) {
		By locator = AutomationUtils.getMobileLocator(locatorName);
		getMobileActions().verifyVisibilityOfWebElement(locator);
		// Same lookup as the enable step, but the assertion is inverted: an element that is shown
		// yet disabled passes, while an enabled one fails.
		Assert.assertFalse("WebElement should be disable : " + locator, getMobileActions().appiumDriver.findElement(locator).isEnabled());
	}
	
	@When("{word} verifies {string} mobile element should not be present")
	public void verifies_element_should_not_be_present_on_the_page(String user, String locatorName) {
		By locator = AutomationUtils.getMobileLocator(locatorName);
		// Only absence is checked here, with no enabled-state assertion; the helper decides how
		// long it looks.
		getMobileActions().verifyInvisibilityOfElement(locator);
	}
	
	@When("do not close app")
	public void do_not_close_browser() throws IOException {
		// Only records the flag as the string true; the driver is left running by this step.
		AutomationUtils.writeDataToPropertyFile("mobileflag", "true", Constant.TEMP_PROPERTIES_PATH);
	}
	
	@When("close app")
	public void close_browser() throws IOException {
		// The flag is written before quit(), so the properties file already says false even if
		// quitting the driver throws.
		AutomationUtils.writeDataToPropertyFile("mobileflag", "false", Constant.TEMP_PROPERTIES_PATH);
		getMobileActions().appiumDriver.quit();
	}
	
	
}
