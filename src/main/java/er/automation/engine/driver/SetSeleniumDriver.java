/*
 * Builds WebDriver sessions. Chrome and Firefox run locally unless the remote execution property
 * is "true", in which case they go to the selenium.grid.url address. Android sessions always go to
 * appium.server.url. Each address passes through url, which turns a malformed value into an
 * IllegalArgumentException that names it.
 */
package er.automation.engine.driver;

import er.automation.engine.helpers.AutomationProperties;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.LocalFileDetector;
import org.openqa.selenium.remote.RemoteWebDriver;

public class SetSeleniumDriver {
	static Logger log = LogManager.getLogger(SetSeleniumDriver.class);

	public static WebDriver setChromeDriver(ChromeOptions options) {
		// The comparison ignores case, so "TRUE" also selects the grid.
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			return setRemoteDriver(options);
		}
		return new ChromeDriver(options);
	}

	public static WebDriver setFireFoxDriver(FirefoxOptions options) {
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			return setRemoteDriver(options);
		}
		return new FirefoxDriver(options);
	}

	public static WebDriver setAndroidDriver(DesiredCapabilities capabilities) {
		// When appium.server.url is unset, the empty default reaches url and is rejected there.
		return new RemoteWebDriver(url(AutomationProperties.getProperty("appium.server.url", "")), capabilities);
	}

	private static WebDriver setRemoteDriver(Capabilities capabilities) {
		RemoteWebDriver driver = new RemoteWebDriver(url(AutomationProperties.getProperty("selenium.grid.url", "")),
				capabilities);
		// With the LocalFileDetector, file paths typed into upload fields are sent from this
		// machine to the remote node.
		driver.setFileDetector(new LocalFileDetector());
		log.info("Remote session : " + driver.getSessionId());
		return driver;
	}

	static URL url(String address) {
		try {
			// Example: "localhost:4723" has no known protocol, so it fails here and the message
			// quotes it unchanged.
			return new URL(address);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Driver address is not a URL : " + address, e);
		}
	}
}
