package er.automation.engine.mobile;

import er.automation.engine.FeatureRun;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.appium.AppiumStub;

/** mobile.os=ios: MobileTestContext creates an IOSDriver with IosCapability through the Appium stand-in. */
public class IosContextTest {

	@BeforeClass
	public static void startAppium() throws Exception {
		System.setProperty("mobile.os", "ios");
		AppiumStub.start("src/test/resources/mobile/screen.xml");
	}

	@AfterClass
	public static void stopAppium() {
		AppiumStub.stop();
	}

	@Test
	public void iosSettingRunsTheMobileStepsInAnXcuiTestSession() throws Exception {
		Assert.assertEquals(0, FeatureRun.run("src/test/resources/features/mobile/app-greeting.feature"));
		JSONObject caps = new JSONObject(AppiumStub.received.get(0).substring("POST session ".length()))
				.getJSONObject("capabilities").getJSONObject("alwaysMatch");
		Assert.assertTrue(caps.getString("platformName").equalsIgnoreCase("ios"));
		Assert.assertEquals("XCUITest", caps.getString("appium:automationName"));
	}
}
