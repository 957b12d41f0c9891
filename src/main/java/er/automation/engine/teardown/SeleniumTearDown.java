/*
 * Finishes a web scenario. Screenshots are copied from the session folder into a scenario folder.
 * On remote runs they are attached or deleted depending on the result. A failed scenario gets a
 * screenshot embedded. The current URL and, on local runs, the folder path go to the report. The
 * browser quits unless the temp "flag" property keeps it open across scenarios of one feature.
 */
package er.automation.engine.teardown;

import er.automation.engine.context.TestContext;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.cucumber.core.api.Scenario;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;

public class SeleniumTearDown extends Step {
	
	static Logger log = LogManager.getLogger(SeleniumTearDown.class);
	
	public static void tearDown(Scenario scenario,
			WebDriver driver) throws IOException {
		

		String scenarioName = scenario.getName();
		
		String path = null;
		
		try {

			// The cast requires the driver to be a RemoteWebDriver; any other type throws here.
			SessionId id = ((RemoteWebDriver) driver).getSessionId();
			
			log.debug("SessionId : " + id);

			File sessionScreenshotDir = new File(Constant.UI_SCREEN_SHOT_PATH + id);
			File scenarioScreenshotDir = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName);
			
			path = scenarioScreenshotDir.getAbsolutePath();

			if (!scenarioScreenshotDir.exists()) {
				if (scenarioScreenshotDir.mkdir()) {
					log.debug("Directory is created");
				}
			}

			FileUtils.copyFolder(sessionScreenshotDir, scenarioScreenshotDir);
			
			if (AutomationProperties.getProperty("remote.execution", "false").equalsIgnoreCase("true")) {
				
				// Any status other than PASSED always attaches. A passed scenario attaches only
				// when "success.scenario.screenshot" is "true"; otherwise its folder is deleted.
				if (!scenario.getStatus().toString().equalsIgnoreCase("PASSED")) {
					
					AutomationUtils.attachRpScreenShot(Constant.UI_SCREEN_SHOT_PATH + scenarioName);
				} else if (AutomationProperties.getProperty("success.scenario.screenshot", "false")
						.equalsIgnoreCase("true")) {

					AutomationUtils.attachRpScreenShot(Constant.UI_SCREEN_SHOT_PATH + scenarioName);

				} else {
					FileUtils.removeScreenShotDir(Constant.UI_SCREEN_SHOT_PATH + scenarioName);
				}
			}

			// The session folder is removed after the copy on both local and remote runs.
			FileUtils.removeScreenShotDir(Constant.UI_SCREEN_SHOT_PATH + id);

			if (scenario.isFailed()) {

				getUiActions().failedPageScreenShot(scenarioName);
			
				final byte[] screenshot = ((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES);

			      scenario.embed(screenshot, "image/png", "Failure page screenshot");
			}
			
		}

		finally {
			
			try {
			  // The URL comes from the shared UI actions driver, not the parameter; failing to
			  // read it only logs.
			  scenario.write("URL : "+getUiActions().driver.getCurrentUrl());
			} catch (Exception e) {
				log.debug("Url not captured");
			}
			
			if (AutomationProperties.getProperty("remote.execution", "false").equalsIgnoreCase("false")) {
				scenario.write("All screenshots for user functional flow : file://" + path);
			}
		
			try {
			 // With "flag" set to "true" the browser stays open for the next scenario, and
			 // BaseStep.unsetBrowser1 closes it when the feature file changes.
			 String browserClose = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "flag");
			 if (!browserClose.equalsIgnoreCase("true")) {
				driver.quit();
				TestContext.seleniumThread.remove();
			 }
			} catch (Exception e) {
				driver.quit();
				TestContext.seleniumThread.remove(); 
				log.info("Browser closed");
			}
		}
		
	}

}
