/*
 * Cucumber When-steps that pass each step phrase on to one call of the mobile actions, the Android
 * session actions or the device helpers that Step and MobileUtils give. Locator arguments are
 * looked up through AutomationUtils before the call. App-screen steps use getMobileLocator, steps
 * in the Android Chrome session use getLocator, and Flutter steps pass the key string straight
 * through.
 */
package er.automation.userglue;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.MobileUtils;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.When;

/**
 * A user's own steps, as a project adds them beside the engine's glue (an extra --glue): they reach the Flutter
 * finders, scrolls and taps of MobileActions, the Android session through Step.getAndroidActions() and the device
 * through MobileUtils.
 */
public class MobileUserSteps extends Step {

	/**
	 * Cucumber's {string} takes the quoted text without its quotes, so Bob types "abc" on flutter
	 * key "login" gives value abc and key login. flutterType then takes them in the other order:
	 * key first, then value.
	 */
	@When("{word} types {string} on flutter key {string}")
	public void types_on_flutter_key(String user, String value, String key) {
		getMobileActions().flutterType(key, value);
	}

	@When("{word} taps flutter key {string}")
	public void taps_flutter_key(String user, String key) {
		getMobileActions().flutterClick(key);
	}

	@When("{word} scrolls to mobile element {string}")
	public void scrolls_to_mobile_element(String user, String locator) {
		getMobileActions().scrollToElement(AutomationUtils.getMobileLocator(locator));
	}

	/**
	 * {int} matches whole numbers only, so a phrase with 10.5 as a coordinate does not match this
	 * step.
	 */
	@When("{word} taps the screen at {int} and {int}")
	public void taps_the_screen_at(String user, int x, int y) {
		getMobileActions().clickByCoordinates(x, y);
	}

	@When("{word} scrolls the android screen to the text {string}")
	public void scrolls_the_android_screen_to_text(String user, String text) {
		getAndroidActions().scrollToElementByText(text);
	}

	@When("{word} types {string} on mobile element {string} in the android session")
	public void types_in_android_session(String user, String value, String locator) throws Exception {
		getAndroidActions().type(AutomationUtils.getMobileLocator(locator), value);
	}

	/**
	 * typeByText takes the value first and the element's name second.
	 */
	@When("{word} types {string} on the element named {string} in the android session")
	public void types_on_element_named_in_android_session(String user, String value, String name) {
		getAndroidActions().typeByText(value, name);
	}

	@When("{word} verifies {string} is not on the android screen")
	public void verifies_not_on_the_android_screen(String user, String locator) {
		getAndroidActions().verifyAbsenceOfElement(AutomationUtils.getMobileLocator(locator));
	}

	@When("{word} opens {string} in the android chrome session")
	public void opens_in_android_chrome(String user, String url) {
		getAndroidActions().getUrl(url);
	}

	/**
	 * The locator is looked up with getLocator, not getMobileLocator as in the app steps, so the
	 * key must be one that getLocator knows.
	 */
	@When("{word} types {string} on {string} in the android chrome session")
	public void types_in_android_chrome(String user, String value, String locator) throws Exception {
		getAndroidActions().type(AutomationUtils.getLocator(locator), value);
	}

	@When("{word} clicks on {string} in the android chrome session")
	public void clicks_in_android_chrome(String user, String locator) throws Exception {
		getAndroidActions().click(AutomationUtils.getLocator(locator));
	}

	@When("{word} verifies {string} text value should be {string} in the android chrome session")
	public void verifies_text_in_android_chrome(String user, String locator, String text) {
		getAndroidActions().getAndVerifyText(AutomationUtils.getLocator(locator), text);
	}

	/**
	 * The two calls run in this order. If clearAppData throws, the exception leaves the step and
	 * installApk is not reached.
	 */
	@When("{word} clears the app data and installs the app with adb")
	public void clears_and_installs_with_adb(String user) throws Exception {
		MobileUtils.clearAppData();
		MobileUtils.installApk();
	}
}
