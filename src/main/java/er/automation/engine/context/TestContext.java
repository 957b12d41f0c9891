package er.automation.engine.context;

import er.automation.engine.actions.UiActions;
import er.automation.engine.driver.SetSeleniumDriver;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;

public class TestContext {
	static Logger log = LogManager.getLogger(TestContext.class);
	private WebDriver driver;
	public static ThreadLocal<TestContext> seleniumThread = ThreadLocal.withInitial(TestContext::new);
	private final UiActions uiAction;
	public static String DESKTOP_BROWSER="";
	
	public static void setDeskTopBrowser(String value) {
		DESKTOP_BROWSER=value.toLowerCase();
		AutomationUtils.getTestContext().put("desktop.browser",DESKTOP_BROWSER);
	}
	
	public TestContext() {
		
		// DESKTOP_BROWSER is static, so the first value filled in applies to every thread's later
		// contexts.
		if(DESKTOP_BROWSER.isEmpty()) {
			DESKTOP_BROWSER=AutomationProperties.DESKTOP_BROWSER;
		}
		
		// Both names use the same Chrome options factory; cookies are cleared before any test step
		// runs and the window size is logged.
		if(DESKTOP_BROWSER.equalsIgnoreCase("chrome")|DESKTOP_BROWSER.equalsIgnoreCase("chromeEmulator")) {
			driver=SetSeleniumDriver.setChromeDriver(SeleniumOptions.setChromeOptions());
			driver.manage().deleteAllCookies();
			log.info("Browser dimension : "+driver.manage().window().getSize());
		}
		
		else if(DESKTOP_BROWSER.equalsIgnoreCase("firefox")) {
			driver=SetSeleniumDriver.setFireFoxDriver(SeleniumOptions.setFireFoxOptions());
			driver.manage().deleteAllCookies();
		}
		else if(DESKTOP_BROWSER.equalsIgnoreCase("android-chrome")) {
			// The Android session is started without clearing cookies.
			driver=SetSeleniumDriver.setAndroidDriver(SeleniumOptions.setAndroidBrowserCapability());
		}
		// Any other browser name leaves the driver null, and UiActions receives null.
		uiAction = new UiActions(TestContext.this.driver);
	}
	
	public WebDriver getWebDriver() {
		return this.driver;
	}

	public static TestContext getContext() {
		return seleniumThread.get();
	}

	public UiActions getAction() {
		return uiAction;
	}

	
}
