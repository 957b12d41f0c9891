/*
 * Creates Appium sessions. setAppiumDriver picks iOS or Android from the platform name capability
 * and connects to the server in appium.server.url. setDriverForBs opens an Android session on
 * browserstack.hub.url instead.
 */
package er.automation.engine.driver;

import er.automation.engine.helpers.AutomationProperties;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.remote.DesiredCapabilities;

public class SetAppiumDriver {

	public static AppiumDriver setAppiumDriver(DesiredCapabilities capabilities) {
		// The prefixed capability wins. For example, appium:platformName=iOS gives an IOSDriver,
		// and when both names are missing the session is Android.
		Object platform = capabilities.getCapability("appium:platformName") != null
				? capabilities.getCapability("appium:platformName")
				: capabilities.getCapability("platformName");
		if (platform != null && platform.toString().equalsIgnoreCase("ios")) {
			return new IOSDriver(appiumServerUrl(), capabilities);
		}
		return setAndroidDriver(capabilities);
	}

	public static AndroidDriver setAndroidDriver(DesiredCapabilities capabilities) {
		return new AndroidDriver(appiumServerUrl(), capabilities);
	}

	public static AndroidDriver setDriverForBs(Capabilities capabilities) throws MalformedURLException {
		// With browserstack.hub.url unset, new URL("") throws MalformedURLException.
		return new AndroidDriver(new URL(AutomationProperties.getProperty("browserstack.hub.url", "")), capabilities);
	}

	private static URL appiumServerUrl() {
		return SetSeleniumDriver.url(AutomationProperties.getProperty("appium.server.url", ""));
	}
}
