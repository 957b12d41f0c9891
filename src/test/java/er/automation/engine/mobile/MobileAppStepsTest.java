/*
 * Exercises the Android mobile steps through FeatureRun against AppiumStub, which serves a single
 * screen layout. Tests then check the values the steps stored in the session and the commands the
 * stub recorded. Several runs add the er.automation.userglue package to the engine glue.
 * AppiumStub.received is shared by all tests and only the first test clears it, so later tests
 * read the newest entries, such as the last session creation. Properties other than mobile.os are
 * set just before a run and cleared in finally.
 */
package er.automation.engine.mobile;

import er.automation.engine.FeatureRun;
import er.automation.engine.context.MobileTestContext;
import er.automation.engine.driver.SetAppiumDriver;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;

import io.appium.java_client.AppiumBy;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.remote.DesiredCapabilities;

import stubs.appium.AppiumStub;

/**
 * The Android app steps of CommonMobileSteps through MobileTestContext, SetAppiumDriver and AppiumTearDown
 * (mobile.os=android), and the BrowserStack path (browser-stack=true), against the Appium stand-in showing
 * src/test/resources/mobile/screen.xml.
 */
public class MobileAppStepsTest {

	@BeforeClass
	public static void startAppium() throws Exception {
		System.setProperty("mobile.os", "android");
		AppiumStub.start("src/test/resources/mobile/screen.xml");
	}

	@AfterClass
	public static void stopAppium() {
		AppiumStub.stop();
	}

	/**
	 * Returns the bodies of recorded commands that begin with the given command and a space, with
	 * that prefix removed. Example: "POST location {...}" for "POST location" gives "{...}".
	 */
	static List<String> received(String command) {
		return AppiumStub.received.stream().filter(line -> line.startsWith(command + " ")).map(
				line -> line.substring(command.length() + 1)).collect(Collectors.toList());
	}

	@Test
	public void androidAppStepsTypeReadVerifyAndTheAfterHookTerminatesTheApp() throws Exception {
		// Cleared so that the DELETE and actions counts below cover only this run.
		AppiumStub.received.clear();
		Assert.assertEquals(0, FeatureRun.run("--glue", "er.automation.userglue",
				"src/test/resources/features/mobile/android-app.feature"));
		// The steps stored what they typed or read in the static session map, which is still
		// readable after the run ends.
		Assert.assertEquals("9876543210", AutomationUtils.get("mobile"));
		Assert.assertEquals("Asha Stores", AutomationUtils.get("shop"));
		// The first location command must carry the coordinates the feature set, compared with
		// zero tolerance.
		JSONObject location = new JSONObject(received("POST location").get(0)).getJSONObject("location");
		Assert.assertEquals(18.52, location.getDouble("latitude"), 0);
		Assert.assertEquals(73.85, location.getDouble("longitude"), 0);
		// The after-hook's terminate command names the app by its bundleId.
		Assert.assertEquals("com.rerun",
				new JSONObject(received("POST appium/device/terminate_app").get(0)).getString("bundleId"));
		Assert.assertTrue(new File(Constant.UI_SCREEN_SHOT_PATH + "User signs up in the app").list().length > 0);
		// the app kept for the second scenario, closed there; the third scenario's app ended by the after-hook
		Assert.assertEquals(2, received("DELETE").size());
		// scrolling to the hidden terms swiped once, then the tap
		Assert.assertEquals(2, received("POST actions").size());
	}

	@Test
	public void anElementBelowTheScreenIsScrolledToAndFieldsAreTypedIntoByTheirNames() throws Exception {
		Assert.assertEquals(0, FeatureRun.run("--glue", "er.automation.userglue",
				"src/test/resources/features/mobile/offscreen-and-named-fields.feature"));
	}

	@Test
	public void aGreetingThatDiffersAndATypedCityFailWithTheEnginesMessagesAndAFailedPageScreenshot() throws Exception {
		Assert.assertEquals(1, FeatureRun.run("--glue", "er.automation.userglue",
				"src/test/resources/features/mobile/app-greeting-mistake.feature"));
		// The messages follow report order: first the greeting text mismatch, then an element that
		// should be absent, then the resend button that should be enabled.
		Assert.assertTrue(FeatureRun.errorMessages().get(0)
				.contains("Text not matched expected:<Welcome to Rerun[!]> but was:<Welcome to Rerun[]>"));
		Assert.assertTrue(FeatureRun.errorMessages().get(1).contains("WebElement should not be present on the page"));
		Assert.assertTrue(FeatureRun.errorMessages().get(2).contains("WebElement should be enable : AppiumBy.id: resend"));
		// The first file in the failing scenario's screenshot folder must be the failed-page
		// capture.
		Assert.assertTrue(new File(Constant.UI_SCREEN_SHOT_PATH + "User expects another greeting").list()[0].endsWith("-FailedPage.png"));
	}

	@Test
	public void aSecondThreadRunsTheAppStepsInASessionOfItsOwn() throws Exception {
		// this thread's session sets the mobile os for all threads
		MobileTestContext.getAppiumContext();
		// A one-element array lets the lambda pass the other thread's exit status back to this
		// thread.
		byte[] status = new byte[1];
		Thread second = new Thread(() -> status[0] = FeatureRun.run("src/test/resources/features/mobile/app-greeting.feature"));
		second.start();
		// Joining waits for the second run to finish, so its status is set before the assertion.
		second.join();
		// This thread's own session is quit and its per-thread entry removed, so a later test on
		// this thread creates a new session.
		MobileTestContext.getAppiumContext().getAppiumDriver().quit();
		MobileTestContext.appiumThread.remove();
		Assert.assertEquals(0, status[0]);
	}

	@Test
	public void browserStackSettingCreatesTheAppSessionWithItsCapabilitiesAtTheHubAddress() throws Exception {
		// Cleared in finally even if the run throws, so later runs do not see the setting.
		System.setProperty("browser-stack", "true");
		try {
			Assert.assertEquals(0, FeatureRun.run("src/test/resources/features/mobile/app-greeting.feature"));
		} finally {
			System.clearProperty("browser-stack");
		}
		// This run's session creation is the last one recorded, because received is not cleared in
		// this test. Its app capability must equal the configured BrowserStack app value.
		JSONObject caps = new JSONObject(received("POST session").get(received("POST session").size() - 1))
				.getJSONObject("capabilities").getJSONObject("alwaysMatch");
		Assert.assertEquals("bs://APP_ID_PLACEHOLDER", caps.getString("appium:app"));
	}

	@Test
	public void anAppiumAddressThatIsNoUrlIsNamedInTheError() {
		// An address without a scheme fails URL parsing, and the error message must quote it as
		// given.
		System.setProperty("appium.server.url", "localhost:4723");
		try {
			Assert.assertEquals("Driver address is not a URL : localhost:4723", Assert.assertThrows(
					IllegalArgumentException.class, () -> SetAppiumDriver.setAndroidDriver(new DesiredCapabilities()))
					.getMessage());
		} finally {
			System.clearProperty("appium.server.url");
		}
	}

	@Test
	public void mobileLocatorPrefixesGiveTheirAppiumBy() {
		// Each named mobile locator resolves to the AppiumBy type its test-data entry declares:
		// id, accessibility id or xpath.
		Assert.assertEquals(AppiumBy.id("mobile"), AutomationUtils.getMobileLocator("${mobileNumberField}"));
		Assert.assertEquals(AppiumBy.accessibilityId("Send OTP"), AutomationUtils.getMobileLocator("${sendOtpButton}"));
		Assert.assertEquals(AppiumBy.xpath("//*[@resource-id='com.rerun:id/otp']"),
				AutomationUtils.getMobileLocator("${otpField}"));
	}
}
