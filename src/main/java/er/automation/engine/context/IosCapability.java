package er.automation.engine.context;

import er.automation.engine.helpers.AutomationProperties;

import org.openqa.selenium.remote.DesiredCapabilities;

public class IosCapability {

	public static DesiredCapabilities capability = new DesiredCapabilities();

	public static DesiredCapabilities setIOSCapability() {
		DesiredCapabilities capability = new DesiredCapabilities();
		capability.setCapability("platformName","iOS");
	    capability.setCapability("deviceName",AutomationProperties.MOBILE_DEVICE_NAME); 
	    capability.setCapability("automationName", "XCUITest");
	    capability.setCapability("udid", AutomationProperties.MOBILE_UUID);
	    capability.setCapability("app", AutomationProperties.IOS_APP_PATH);
		
		 	// noReset keeps app data between sessions; the repeated automationName and
		 	// platformName calls store the same values again.
		 	capability.setCapability("noReset",true);
		 	capability.setCapability("automationName","XCUITest");
		 	capability.setCapability("platformName","iOS");
		return capability;
	}

}
