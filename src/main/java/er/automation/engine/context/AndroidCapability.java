/*
 * Builds Appium and Selenium capability sets for Android sessions: a native Flutter app on a local
 * device, the same app on BrowserStack App Automate, and Chrome either on BrowserStack or on a
 * local device. Each method creates and returns a new object on every call, and the context
 * classes pass the results to the driver factories.
 */
package er.automation.engine.context;

import er.automation.engine.helpers.AutomationProperties;

import java.util.HashMap;

import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.remote.DesiredCapabilities;

public class AndroidCapability {

	public static DesiredCapabilities capability = new DesiredCapabilities();
	public static MutableCapabilities mcapability = new MutableCapabilities();


	/**
	 * Every value here is fixed and no property is read, so device, OS version and app reference
	 * are the same on each run.
	 */
	public static DesiredCapabilities setBsAppAutomateCapability() {
		DesiredCapabilities capability = new DesiredCapabilities();
		capability.setCapability("appium:deviceName", "Samsung Galaxy S22 Ultra");
		capability.setCapability("os_version", "12.0");
		capability.setCapability("project", "First Java Project");
		capability.setCapability("build", "browserstack-build-1");
		capability.setCapability("name", "first_test");
		capability.setCapability("appium:app", "bs://APP_ID_PLACEHOLDER");
		capability.setCapability("appium:automationName", "Flutter");
		return capability;
	}

	public static DesiredCapabilities setAndroidCapability() {
		DesiredCapabilities capability = new DesiredCapabilities();
		capability.setCapability("appium:udid", AutomationProperties.MOBILE_UUID);
		// Any casing of "Production" selects the production package; every other environment, an
		// empty one included, uses the default package.
		if (AutomationProperties.TEST_ENV.equalsIgnoreCase("Production"))
			capability.setCapability("appium:appPackage", AutomationProperties.MOBILE_PROD_APP_PACKAGE);
		else	
			capability.setCapability("appium:appPackage", AutomationProperties.MOBILE_APP_PACKAGE);
		
		// Wait activity and launch activity share one value, so Appium treats the app as started
		// once that activity is in front.
		capability.setCapability("appium:appWaitActivity", AutomationProperties.MOBILE_APP_ACTIVITY);
		capability.setCapability("appium:appActivity", AutomationProperties.MOBILE_APP_ACTIVITY);
		// Boolean.parseBoolean returns true only for "true" in any case; any other text, null
		// included, yields false.
		capability.setCapability("appium:noReset", Boolean.parseBoolean(AutomationProperties.MOBILE_APP_RESET));
		capability.setCapability("appium:fullReset", Boolean.parseBoolean(AutomationProperties.MOBILE_APP_FULL_RESET));

		capability.setCapability("appium:platformName", "android");
		capability.setCapability("appium:automationName", "Flutter");
		capability.setCapability("appium:autoGrantPermissions", true);

		capability.setCapability("unicodeKeyboard", true);
		capability.setCapability("resetKeyboard", true);
		return capability;
	}

	public static MutableCapabilities setAndroidBrowserStackCapability() {
		MutableCapabilities mcapability = new MutableCapabilities();
		final HashMap<String, Object> browserstackOptions = new HashMap<>();
		browserstackOptions.put("browserName", "chrome");
		// Read when this method runs, so AndroidTestContext.setMobileDevice must be called first
		// or the device name is empty.
		browserstackOptions.put("deviceName", AndroidTestContext.MOBILE_DEVICE);
		browserstackOptions.put("realMobile", "true");
		browserstackOptions.put("osVersion", "13");

		// BROWSER STACK LOCATION
		browserstackOptions.put("gpsLocation", "18.50,73.92");
		browserstackOptions.put("geoLocation", "IN");

		// All vendor options travel as one nested map under the bstack:options key.
		mcapability.setCapability("bstack:options", browserstackOptions);	
		return mcapability;
	}

	public static DesiredCapabilities setAndroidBrowserCapability() {
		DesiredCapabilities capability = new DesiredCapabilities();
		capability.setCapability("platformName", "Android");
		capability.setCapability("deviceName", AndroidTestContext.MOBILE_DEVICE);
		capability.setCapability("browserName", "Chrome");
		// Appium reads newCommandTimeout in seconds, so an idle session stays open for 20000
		// seconds.
		capability.setCapability("newCommandTimeout", 20000);
		return capability;
	}

}
