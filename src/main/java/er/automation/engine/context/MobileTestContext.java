package er.automation.engine.context;

import er.automation.engine.actions.MobileActions;
import er.automation.engine.driver.SetAppiumDriver;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;

import io.appium.java_client.AppiumDriver;

import java.net.MalformedURLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MobileTestContext {

	static Logger log = LogManager.getLogger(MobileTestContext.class);
	private AppiumDriver appiumDriver;
	public static ThreadLocal<MobileTestContext> appiumThread = ThreadLocal.withInitial(MobileTestContext::new);
	private final MobileActions mobileActions;
	public static String MOBILE_BROWSER="";
	public static String MOBILE_OS="";
	private static String MOBILE_DEVICE="";

	public static void setMobileBrowser(String value) {
		MOBILE_BROWSER=value.toLowerCase();
		AutomationUtils.getTestContext().put("mobile.browser",MOBILE_BROWSER);
	}

	public static void setMobileOs(String value) {
		MOBILE_OS=value.toLowerCase();
		AutomationUtils.getTestContext().put("mobile.os",MOBILE_OS);
	}

	public static void setMobileDevice(String deviceValue) {
		MOBILE_DEVICE = AutomationProperties.getProperty("mobile.device", "");
	}

	public MobileTestContext() {
		// An empty value means no setter has run, so properties fill it; once set, the static
		// value is shared by every thread's later contexts.
		if(MOBILE_BROWSER.isEmpty()) {
			MOBILE_BROWSER=AutomationProperties.MOBILE_BROWSER;
		}
		if(MOBILE_OS.isEmpty()) {
			MOBILE_OS=AutomationProperties.MOBILE_OS;
		}
			// matches needs the whole string, so a browser session starts only when OS is neither
			// exactly android nor ios; for example OS "android" with browser "chrome" gives only
			// the app session.
			if(!MOBILE_BROWSER.isEmpty() && !MOBILE_OS.matches("android|ios")) {

				appiumDriver=SetAppiumDriver.setAppiumDriver(AndroidCapability.setAndroidBrowserCapability());
			}
			// equals is case-sensitive: setMobileOs lowercases its input, but a property value
			// that is not already lowercase, such as "Android", matches no branch and leaves the
			// driver null.
			if(MOBILE_OS.equals("android")) {
				if(AutomationProperties.getProperty("browser-stack", "").equalsIgnoreCase("true"))
				{	
					try {
						appiumDriver = SetAppiumDriver.setDriverForBs(AndroidCapability.setBsAppAutomateCapability());
					} catch (MalformedURLException e) {
						throw new IllegalArgumentException("Driver address is not a URL : " + AutomationProperties.getProperty("browserstack.hub.url", ""), e);
					}
				}else {
					appiumDriver=SetAppiumDriver.setAppiumDriver(AndroidCapability.setAndroidCapability());
				}
			}if(MOBILE_OS.equals("ios")) {
				appiumDriver=SetAppiumDriver.setAppiumDriver(IosCapability.setIOSCapability());
			}

		mobileActions=new MobileActions(MobileTestContext.this.appiumDriver);
	}

	public AppiumDriver getAppiumDriver() {
		return this.appiumDriver;
	}

	public static MobileTestContext getAppiumContext() {
		return appiumThread.get();
	}

	public MobileActions getMobileAction() {
		return mobileActions;
	}
}
