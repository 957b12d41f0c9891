/*
 * Reports the installed chromedriver's major version as the DevTools version Selenium serves,
 * always backed by the v110 domain classes. The version is read once by running the driver with
 * --version, and it is cached in a static field. Any failure to start, read or parse leaves 110.
 */
package er.automation.engine.driver;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.devtools.CdpInfo;
import org.openqa.selenium.devtools.v110.v110Domains;

/**
 * Serves Selenium's v110 DevTools domains for the major version of the installed
 * chromedriver (the browser's own), which Selenium 4.8.3 has no CDP
 * implementation for. Listed in META-INF/services/org.openqa.selenium.devtools.CdpInfo.
 */
public class InstalledChromiumCdpInfo extends CdpInfo {
	static Logger log = LogManager.getLogger(InstalledChromiumCdpInfo.class);
	/**
	 * Null until the first constructor call. It is set to 110 before the read, so a failed read
	 * keeps that value.
	 */
	static Integer majorVersion;

	public InstalledChromiumCdpInfo() {
		super(installedMajorVersion(), v110Domains::new);
	}

	/**
	 * Synchronized, so concurrent lookups start the driver process at most once. Example: the
	 * first line "ChromeDriver 114.0.5735.90 (...)" splits on spaces to "114.0.5735.90", then on
	 * dots to 114.
	 */
	static synchronized int installedMajorVersion() {
		if (majorVersion == null) {
			majorVersion = 110;
			// Uses the webdriver.chrome.driver path when set, otherwise "chromedriver" looked up
			// on the PATH.
			String driver = System.getProperty("webdriver.chrome.driver", "chromedriver");
			try {
				// Merging stderr into stdout means a line the driver prints on stderr can be the
				// first line read.
				Process process = new ProcessBuilder(driver, "--version").redirectErrorStream(true).start();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					String line = reader.readLine();
					majorVersion = Integer.parseInt(line.split(" ")[1].split("\\.")[0]);
				} finally {
					// Destroying the process in finally ends it even when parsing throws.
					process.destroy();
				}
			} catch (Exception e) {
				log.info("Chromedriver version not read, DevTools v110 kept : " + e.getMessage());
			}
		}
		return majorVersion;
	}
}
