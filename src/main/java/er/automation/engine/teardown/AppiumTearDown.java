/*
 * Ends mobile sessions at scenario end. Screenshots move from a folder named by the session id
 * into one named by the scenario. A failed scenario also gets a fresh screenshot embedded in the
 * report. The driver then quits and its thread-local is cleared. The generic Appium path also
 * writes the folder path to the report, and lets the temp "mobileflag" property keep the session
 * open.
 */
package er.automation.engine.teardown;

import er.automation.engine.context.AndroidTestContext;
import er.automation.engine.context.MobileTestContext;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.InteractsWithApps;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.cucumber.core.api.Scenario;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.remote.SessionId;

public class AppiumTearDown extends Step {

	static Logger log = LogManager.getLogger(AppiumTearDown.class);

	public static void androidTearDown(Scenario scenario, AndroidDriver androidDriver) {

		String scenarioName = scenario.getName();

		String path = null;

		try {

			SessionId id = androidDriver.getSessionId();

			log.debug("SessionId : " + id);

			// With session id "abc" and scenario "Login", files move from the screenshot path plus
			// "abc" into the screenshot path plus "Login", and the "abc" folder is then removed.
			File sessionScreenshotDir = new File(Constant.UI_SCREEN_SHOT_PATH + id);
			File scenarioScreenshotDir = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName);

			path = scenarioScreenshotDir.getAbsolutePath();

			if (!scenarioScreenshotDir.exists()) {
				if (scenarioScreenshotDir.mkdir()) {
					log.debug("Directory is created");
				}
			}

			FileUtils.copyFolder(sessionScreenshotDir, scenarioScreenshotDir);
			FileUtils.removeScreenShotDir(Constant.UI_SCREEN_SHOT_PATH + id);

			if (scenario.isFailed()) {

				getAndroidActions().failedPageScreenShot(scenarioName);
				final byte[] screenshot = androidDriver.getScreenshotAs(OutputType.BYTES);
				scenario.embed(screenshot, "image/png", "Failure page screenshot");
			}
		} catch (IOException e) {

			log.info(e.getMessage());
			return;
		} finally {

			// The thread-local is removed before quit, so it is cleared even if quit throws.
			AndroidTestContext.androidThread.remove();
			androidDriver.quit();
		}

	}

	public static void tearDown(Scenario scenario, AppiumDriver appiumDriver) throws IOException {
		log.info("######## In Appium tear down ###########");

		String scenarioName = scenario.getName();

		String path = null;

		try {

			SessionId id = appiumDriver.getSessionId();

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

			FileUtils.removeScreenShotDir(Constant.UI_SCREEN_SHOT_PATH + id);

			// The failure screenshot is taken before the session folder's contents matter again,
			// while the driver is still open.
			if (scenario.isFailed()) {

				getMobileActions().failedPageScreenShot(scenarioName);

				final byte[] screenshot = appiumDriver.getScreenshotAs(OutputType.BYTES);

				scenario.embed(screenshot, "image/png", "Failure page screenshot");
			}

		}

		finally {

			// Written even when the try block threw, since it sits in finally.
			scenario.write("All screenshots for user functional flow");
			scenario.write("file://" + path);

			try {
				// When "mobileflag" is "true" the method returns at once, leaving the app running,
				// the driver open and its thread-local set. This return also discards any
				// exception thrown in the try block.
				if (AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "mobileflag").equalsIgnoreCase("true")) {
					return;
				}
			} catch (IOException e) {
				log.debug("App to be closed");
			}

			if (appiumDriver != null) {
				String appID = null;

				try {
					// The app id comes from "appPackage" on Android or "bundleId" on iOS; any
					// other driver type leaves it null, so no app is terminated.
					if (appiumDriver instanceof AndroidDriver) {
						appID = (String) appiumDriver.getCapabilities().getCapability("appPackage");
					} else if (appiumDriver instanceof IOSDriver) {
						appID = String.valueOf(appiumDriver.getCapabilities().getCapability("bundleId"));
					}

					if (appID != null) {
						((InteractsWithApps) appiumDriver).terminateApp(appID);
					}
				} catch (Exception e) {
					log.info(e.getMessage());
				}
			}

			// Resetting the OS to "" keeps BaseStep's after hook from choosing the Appium
			// tear-down next time unless the OS is set again or the mobile browser is "chrome".
			MobileTestContext.MOBILE_OS = "";
			MobileTestContext.appiumThread.remove();
			appiumDriver.quit();
		}

	}

}
