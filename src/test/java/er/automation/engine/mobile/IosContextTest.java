/*
 * Runs the greeting feature with mobile.os set to ios against AppiumStub, then inspects the
 * commands the stub recorded. The first recorded command is the session creation. Its alwaysMatch
 * capabilities must carry the iOS platform, XCUITest, the configured device name and the app path.
 * The recorded list must also contain the DELETE that ends the session.
 */
package er.automation.engine.mobile;

import er.automation.engine.FeatureRun;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.appium.AppiumStub;

/**
 * mobile.os=ios: MobileTestContext creates an IOSDriver with IosCapability (the configured device and app) through
 * the Appium stand-in, and the after-hook ends its session.
 */
public class IosContextTest {

	@BeforeClass
	public static void startAppium() throws Exception {
		System.setProperty("mobile.os", "ios");
		System.setProperty("mobile.device.name", "iPhone 14");
		System.setProperty("ios.app.path", "target/Runner.zip");
		// The system properties are set before the stub starts and before any session is created,
		// so the context reads them on its first use.
		AppiumStub.start("src/test/resources/mobile/screen.xml");
	}

	@AfterClass
	public static void stopAppium() {
		AppiumStub.stop();
	}

	@Test
	public void iosSettingRunsTheMobileStepsInAnXcuiTestSession() throws Exception {
		Assert.assertEquals(0, FeatureRun.run("src/test/resources/features/mobile/app-greeting.feature"));
		// Recorded entries are the command text, a space, then the body. Removing "POST session "
		// leaves the JSON body.
		JSONObject caps = new JSONObject(AppiumStub.received.get(0).substring("POST session ".length()))
				.getJSONObject("capabilities").getJSONObject("alwaysMatch");
		// The platform name is compared without regard to case.
		Assert.assertTrue(caps.getString("platformName").equalsIgnoreCase("ios"));
		Assert.assertEquals("XCUITest", caps.getString("appium:automationName"));
		Assert.assertEquals("iPhone 14", caps.getString("appium:deviceName"));
		Assert.assertEquals("target/Runner.zip", caps.getString("appium:app"));
		// The entry "DELETE  " must match exactly. On failure, the whole recorded list is shown as
		// the message.
		Assert.assertTrue(AppiumStub.received.toString(), AppiumStub.received.contains("DELETE  "));
	}
}
