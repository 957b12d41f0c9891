/*
 * Builds Selenium browser settings from AutomationProperties values: Chrome options, Firefox
 * options, and capabilities for Chrome on an Android device. For local runs the Chrome and Firefox
 * builders first have WebDriverManager set up the matching driver. The Chrome builder returns a
 * new object on each call. The Firefox and Android builders add to shared static objects, so
 * repeated calls keep earlier settings.
 */
package er.automation.engine.context;

import er.automation.engine.helpers.AutomationProperties;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.chrome.ChromeDriverLogLevel;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

public class SeleniumOptions {

	public static ChromeOptions chromeOptions = new ChromeOptions();
	public static FirefoxOptions fireFoxOptions = new FirefoxOptions();
	public static DesiredCapabilities capability = new DesiredCapabilities();

	public static ChromeOptions setChromeOptions() {
		HashMap<String, Integer> contentSettings = new HashMap<String, Integer>();
		HashMap<String, Object> profile = new HashMap<String, Object>();
		Map<String, Object> prefs = new HashMap<String, Object>();

		// Notifications get 0 for the matrix-automation artifact and 1 otherwise; a missing
		// property falls back to the empty default, which gives 1.
		if(AutomationProperties.getProperty("project.artifactId","").equalsIgnoreCase("matrix-automation")) {
			contentSettings.put("notifications", 0);
		}else {
			contentSettings.put("notifications", 1);
		}
		
		contentSettings.put("geolocation", 1);
		contentSettings.put("media_stream", 1);

		// This is for file download
		prefs.put("download.default_directory", AutomationProperties.DOWNLOAD_FILE_PATH);
		prefs.put("download.prompt_for_download", false);
		prefs.put("plugins.always_open_pdf_externally", true);
		// These content settings reach Chrome only by nesting: contentSettings goes under profile,
		// profile under prefs, and prefs is attached as an experimental option further down.
		profile.put("managed_default_content_settings", contentSettings);
		prefs.put("credentials_enable_service", false);
		prefs.put("profile.password_manager_enabled", false);
		prefs.put("profile", profile);

		Map<String, String> mobileEmulation = new HashMap<>();
		mobileEmulation.put("deviceName", AutomationProperties.MOBILE_EMULATION_DEVICE);
		// This local instance is separate from the static field of the same name, so each call
		// starts with no earlier settings.
		ChromeOptions chromeOptions = new ChromeOptions();
		// Set Time Zone
		chromeOptions.setCapability("se:timeZone","Asia/Kolkata");
		if(AutomationProperties.getProperty("project.artifactId","").equalsIgnoreCase("matrix-automation")) {
			chromeOptions.setCapability("unexpectedAlertBehaviour","ignore");
		}
		chromeOptions.setCapability("se:recordVideo",true);

		
		// Emulation uses the device named by MOBILE_EMULATION_DEVICE when either the property is
		// "true" or the desktop browser is "chromeEmulator".
		if (AutomationProperties.MOBILE_EMULATION.equalsIgnoreCase("true")
				|| TestContext.DESKTOP_BROWSER.equalsIgnoreCase("chromeEmulator")) {
			chromeOptions.setExperimentalOption("mobileEmulation", mobileEmulation);
		}
		
		// The check is case-sensitive, so any value other than exactly "false" skips local driver
		// setup.
		if (AutomationProperties.REMOTE_EXECUTION.equals("false")) {
			WebDriverManager.chromedriver().setup();
		}
		
		chromeOptions.setExperimentalOption("excludeSwitches", new String[] { "enable-automation" ,"disable-popup-blocking" });
		chromeOptions.addArguments("disable-blink-features=AutomationControlled");
		chromeOptions.setExperimentalOption("useAutomationExtension", false);
		chromeOptions.addArguments("--remote-allow-origins=*");
		chromeOptions.setExperimentalOption("prefs", prefs);
		// Unless the flag is "false", SET_SCREEN_DIMENSIONS_VALUE is passed unchanged as a Chrome
		// argument instead of fullscreen.
		if (AutomationProperties.SET_SCREEN_DIMENSIONS.equalsIgnoreCase("false"))
			chromeOptions.addArguments("start-fullscreen");
		else
			chromeOptions.addArguments(AutomationProperties.SET_SCREEN_DIMENSIONS_VALUE);
		
		chromeOptions.addArguments("--no-sandbox"); // this is to run on linux
		chromeOptions.addArguments("--disable-dev-shm-usage"); // this is to run on linux
		chromeOptions.addArguments("--disable-popup-blocking");
		chromeOptions.setAcceptInsecureCerts(true);
		
		chromeOptions.setLogLevel(ChromeDriverLogLevel.OFF);

		// parseBoolean gives true only for "true" in any letter case; any other value runs with a
		// visible window.
		chromeOptions.setHeadless(Boolean.parseBoolean(AutomationProperties.HEADLESS_EXECUTION));

		return chromeOptions;
	}
	
	
	public static FirefoxOptions setFireFoxOptions() {
		if (AutomationProperties.REMOTE_EXECUTION.equals("false")) {
			WebDriverManager.firefoxdriver().setup();
		}

		fireFoxOptions.addArguments("--start-maximized");
		fireFoxOptions.addArguments("--no-sandbox"); // this is to run on linux
		fireFoxOptions.addArguments("--disable-dev-shm-usage"); // this is to run on linux
		
		fireFoxOptions.setHeadless(Boolean.parseBoolean(AutomationProperties.HEADLESS_EXECUTION));
		
		return fireFoxOptions;
	}
	
	public static DesiredCapabilities setAndroidBrowserCapability() {
		capability.setCapability("browserName", "chrome");
		// MOBILE_UUID serves as both deviceName and udid.
		capability.setCapability("deviceName",AutomationProperties.MOBILE_UUID);
		capability.setCapability("udid", AutomationProperties.MOBILE_UUID);
		capability.setCapability("automationName", "UiAutomator2");
		return capability;
	}
}
