package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.devtools.DevTools;
import org.openqa.selenium.devtools.HasDevTools;
import org.openqa.selenium.devtools.v110.emulation.Emulation;
import org.openqa.selenium.remote.Augmenter;

/**
 * @Description :Mock geolocation present in Chrome DevTools Sensors Panels 
 * driver emulation required lat,long and accuracy
 * 
 */

public class GeoLocationMockPage extends Step {

	/**
	 * @Description :Mock geolocation
	 * @param :latitude, longitude, accuracy
	 */
	public static void mockGeoLocation(String lat, String longitude, String accuracy) {
	
		lat = AutomationUtils.getTestData(lat);
		longitude = AutomationUtils.getTestData(longitude);
		accuracy = AutomationUtils.getTestData(accuracy);
		
		getUiActions().driver = new Augmenter().augment(getUiActions().driver);
		DevTools devTools = ((HasDevTools) getUiActions().driver).getDevTools();
		devTools.createSession();

		devTools.send(Emulation.setGeolocationOverride(Optional.of(Double.parseDouble(lat)),
				Optional.of(Double.parseDouble(longitude)),
				Optional.of(Double.parseDouble(accuracy))));

	}

	public static void mockGeoLocation2(Double lat, Double longitude) throws InterruptedException, IOException {
		

		getUiActions().driver = new Augmenter().augment(getUiActions().driver);
		DevTools devTools = ((HasDevTools) getUiActions().driver).getDevTools();
		devTools.createSession();

		devTools.send(Emulation.setGeolocationOverride(Optional.of(lat),
				Optional.of(longitude),
				Optional.of(1)));

		getUiActions().driver.get("https://www.gps-coordinates.net/my-location");
		Thread.sleep(30000);
		System.out.println(getUiActions().driver.getCurrentUrl());

		// Take a screenshot
		TakesScreenshot scrShot = ((TakesScreenshot) getUiActions().driver);
		// Capture the screenshot
		File SrcFile = scrShot.getScreenshotAs(OutputType.FILE);
		// Create an object to save the captured screenshot
		File DestFile = new File("target/TEST.png");
		// Copy contents from source file location to destination
		FileUtils.copyFile(SrcFile, DestFile);

	}
}
