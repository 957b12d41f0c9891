package er.automation.engine.mobile;

import er.automation.engine.FeatureRun;
import er.automation.engine.helpers.Constant;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.appium.AppiumStub;

/**
 * Chrome on Android: AndroidTestContext's chrome session (mobile.browser=chrome) reached by a user's own steps,
 * and the "android-chrome" browser of TestContext, both through the Appium stand-in, which hands them on to
 * chromedriver; with browser.stack=true AndroidTestContext takes the BrowserStack path to the same stand-in.
 */
public class MobileBrowserTest {

	@BeforeClass
	public static void startAppium() throws Exception {
		System.setProperty("mobile.browser", "chrome");
		AppiumStub.start("src/test/resources/mobile/screen.xml");
	}

	@AfterClass
	public static void stopAppium() {
		AppiumStub.stop();
	}

	@Test
	public void androidChromeSessionsSignInOnAPageOfThisMachineAndTheAfterHookEndsThem() throws Exception {
		Assert.assertEquals(0, FeatureRun.run("--glue", "er.automation.userglue",
				"src/test/resources/features/mobile/android-chrome.feature"));
		long created = AppiumStub.received.stream().filter(line -> line.startsWith("POST session ")).count();
		// Expects at least one session from each of the two contexts.
		Assert.assertTrue(created >= 2);
		// Every created session must have a matching DELETE.
		Assert.assertEquals(created, AppiumStub.received.stream().filter(line -> line.equals("DELETE  ")).count());
		Assert.assertTrue(new File(Constant.UI_SCREEN_SHOT_PATH + "User signs in through the chrome session of the Android context")
				.list().length > 0);
	}

	@Test
	public void browserStackSettingHandsTheChromeSessionWithItsOptionsOnToChromedriver() throws Exception {
		System.setProperty("browser.stack", "true");
		try {
			Assert.assertEquals(0, FeatureRun.run("--glue", "er.automation.userglue",
					"src/test/resources/features/mobile/android-chrome.feature:3"));
		} finally {
			// Cleared in finally so the next test takes the plain path even when this run fails.
			System.clearProperty("browser.stack");
		}
		Assert.assertTrue(AppiumStub.received.stream().anyMatch(line -> line.startsWith("POST session ")
				&& line.contains("\"bstack:options\"") && line.contains("\"gpsLocation\": \"18.50,73.92\"")));
	}
}
