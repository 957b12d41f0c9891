package er.automation.engine.context;

import er.automation.engine.actions.AndroidActions;
import er.automation.engine.driver.SetAppiumDriver;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;

import io.appium.java_client.android.AndroidDriver;

import java.net.MalformedURLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AndroidTestContext {
	
	static Logger log = LogManager.getLogger(AndroidTestContext.class);
	private AndroidDriver androidDriver;
	/**
	 * withInitial runs the constructor on a thread's first get, so the driver starts then; the
	 * static string fields below are shared by all threads.
	 */
	public static ThreadLocal<AndroidTestContext> androidThread = ThreadLocal.withInitial(AndroidTestContext::new);
	private final AndroidActions androidAction;
	public static String MOBILE_BROWSER="";
	public static String MOBILE_OS="";
	public static String MOBILE_DEVICE="";

	public static void setMobileBrowser(String value) {
		MOBILE_BROWSER=value.toLowerCase();
		AutomationUtils.getTestContext().put("mobile.android.browser",MOBILE_BROWSER);
	}

	public static void setMobileOs(String value) {
		MOBILE_OS=value.toLowerCase();
		AutomationUtils.getTestContext().put("mobile.os",MOBILE_OS);
	}
	/**
	 * The argument is a property key, not a device name; a key with no value gives an empty
	 * string.
	 */
	public static void setMobileDevice(String key) {
		MOBILE_DEVICE = AutomationProperties.getProperty(key, "");
	}
	
	public AndroidTestContext() {
		// Any value stored earlier by setMobileBrowser is replaced here with the property value.
		MOBILE_BROWSER=AutomationProperties.MOBILE_BROWSER;
		if(!MOBILE_BROWSER.isEmpty() && !AutomationProperties.getProperty("mobile.os", "").equalsIgnoreCase("android")) {
			if(AutomationProperties.getProperty("browser.stack", "").equalsIgnoreCase("true"))
		{
			try {

				androidDriver = SetAppiumDriver.setDriverForBs(AndroidCapability.setAndroidBrowserStackCapability());
			} catch (MalformedURLException e) {
				// The checked URL error is rethrown as an unchecked one that names the configured
				// hub address.
				throw new IllegalArgumentException("Driver address is not a URL : " + AutomationProperties.getProperty("browserstack.hub.url", ""), e);
			}
		}else {
			androidDriver=SetAppiumDriver.setAndroidDriver(AndroidCapability.setAndroidBrowserCapability());
		}}
		if(!AutomationProperties.getProperty("mobile.os", "").equalsIgnoreCase("android")) {}
		else {
			androidDriver=SetAppiumDriver.setAndroidDriver(AndroidCapability.setAndroidCapability());
		}
		// If no branch above matched, the driver is null and the actions object receives null.
		androidAction=new AndroidActions(AndroidTestContext.this.androidDriver);
	}
	
	public AndroidDriver getAndroidDriver() {
		return this.androidDriver;
	}

	public static AndroidTestContext getAndroidContext() {
		return androidThread.get();
	}

	public AndroidActions getAndroidActions() {
		return androidAction;
	}
}
