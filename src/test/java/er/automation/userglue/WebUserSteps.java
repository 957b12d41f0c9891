package er.automation.userglue;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.When;

/**
 * A user's own web steps beside the engine's glue (an extra --glue): they reach the waits and checks of UiActions
 * that the engine's steps do not call.
 */
public class WebUserSteps extends Step {

	@When("{word} refreshes the page until {string} text value is {string}")
	public void refreshes_until_text(String user, String locator, String text) {
		getUiActions().waitRefreshAndVerifyText(AutomationUtils.getLocator(locator), text);
	}

	@When("{word} waits until the found {string} webElement is visible")
	public void waits_until_found_visible(String user, String locator) {
		// The element is looked up once, so this step fails if it is not yet in the page; only its
		// visibility is waited for.
		getUiActions().waitForVisibilityOfWe(getUiActions().driver.findElement(AutomationUtils.getLocator(locator)));
	}

	@When("{word} checks that {string} webElement is visible")
	public void checks_visible(String user, String locator) {
		// Checks visibility by locator, without the prior lookup of the step above.
		getUiActions().verifyVisibilityOfWebElement(AutomationUtils.getLocator(locator));
	}
}
