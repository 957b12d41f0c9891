/*
 * Dismisses dialogs and prompts that can cover the page during UI steps, picking which locators to
 * click by the project artifact name read from the automation properties. Every click goes through
 * clickIfAvailable on the step's UI actions.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.setup.Step;

import org.openqa.selenium.By;

public class PopUp extends Step {
	public static final By DOWNLOAD_APP_CLOSE_BUTTON = By
			.xpath("//h2[text()='Download and Install the latest ElasticRun Sales App']/parent::div/parent::div//*[name()='svg'][@class='h-6 w-6']");
	public static final By UPDATE_BUTTON = By
			.xpath("//button[@class='leading-6 flex items-center justify-center focus:outline-none bg-blue-500 text-white px-3 rounded-full py-1 font-semibold text-fontSize14 whitespace-nowrap']");
	/**
	 * The trailing [1] selects only the first matching svg icon in document order.
	 */
	public static final By UPDATE_CHROME_POPUP_CLOSE = By.xpath("(//*[local-name()='svg'][@class='h-6 w-6'])[1]");
	public static final By CLOSE_POP_UP_1 = By.xpath("(//button[normalize-space()='Close'])[1]");
	public static final By CLOSE_POP_UP_2 = By.xpath("(//button[normalize-space()='Close'])[2]");
	public static final By RESET_APP_TEMPLATE_BUTTON = By.xpath("//button[text()='Clear App Template']");
	public static final By DA_APP_CLOSE_BUTTON = By.xpath("//div[@id='showButton']/paper-button[contains(text(),'Close')]");
	public static final By REFRESH_BUTTON = By
			.xpath("//h4[text()='Version Updated']/parent::div/following::div//button[contains(text(),'Refresh')]");

	/**
	 * A project name that matches neither branch leads to no clicks at all.
	 */
	public static void popUpHandler() {
		String PROJECT_NAME = AutomationProperties.getProperty("project.artifactId", "");

		if (PROJECT_NAME.equalsIgnoreCase("salesapp-automation")) {
			getUiActions().clickIfAvailable(RESET_APP_TEMPLATE_BUTTON);
			getUiActions().clickIfAvailable(DOWNLOAD_APP_CLOSE_BUTTON, 2, 2L);
			getUiActions().clickIfAvailable(UPDATE_BUTTON,2, 2L);
			getUiActions().clickIfAvailable(UPDATE_CHROME_POPUP_CLOSE, 3, 2L);
			getUiActions().clickIfAvailable(CLOSE_POP_UP_1);
			getUiActions().clickIfAvailable(CLOSE_POP_UP_2);

			// These clicks run a second pass over the close controls already tried above, so
			// dialogs still present after the first pass are tried again.
			getUiActions().clickIfAvailable(UPDATE_CHROME_POPUP_CLOSE);
			
			getUiActions().clickIfAvailable(CLOSE_POP_UP_1);
			getUiActions().clickIfAvailable(CLOSE_POP_UP_2);

			getUiActions().clickIfAvailable(RESET_APP_TEMPLATE_BUTTON);
			getUiActions().clickIfAvailable(DA_APP_CLOSE_BUTTON);
		} else if (PROJECT_NAME.toLowerCase().contains("withrun")) {
			// Counts i from 5 down to 1 and builds an indexed locator each pass, so i=5 targets
			// the fifth 'Not found' Close span, then the fourth, and so on. Closing a later match
			// first leaves the positions of earlier matches unchanged.
			for (int i = 5; i > 0; i--) {
				getUiActions().clickIfAvailable(REFRESH_BUTTON);
				getUiActions().clickIfAvailable(
						By.xpath("(//h4[text()='Not found']/parent::div/following::div//span[contains(text(),'Close')])["+i+"]"));
			}
		

		}
	}

}
