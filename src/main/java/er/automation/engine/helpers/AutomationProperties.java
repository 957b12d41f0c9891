/*
 * Reads automation.properties from the classpath once, when the class loads. getProperty lets a
 * JVM system property of the same key override the file, and the public constants below cache each
 * setting at load time. A later System.setProperty does not change those constants, though it does
 * change later getProperty calls.
 */
package er.automation.engine.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutomationProperties {
	static Logger log = LogManager.getLogger(AutomationProperties.class);

	/**
	 * Must be declared and filled before the constants below. Static initializers run in textual
	 * order, so constants moved above the static block would read an empty Properties and fall
	 * back to their defaults.
	 */
	private static final Properties properties = new Properties();

	static {
		try (InputStream in = AutomationProperties.class.getClassLoader().getResourceAsStream("automation.properties")) {
			// getResourceAsStream returns null when the file is not on the classpath, so every
			// setting then comes from system properties or defaults.
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			// The failure is only logged, so the class still loads and every value falls back as
			// above.
			log.info("automation.properties not loaded : " + e.getMessage());
		}
	}

	/**
	 * Returns the setting of the key: a JVM system property of the same key wins
	 * over automation.properties, the default is returned when neither holds it.
	 */
	public static String getProperty(String key, String defaultValue) {
		// The result is trimmed. For example, -Dtest.env=qa wins over test.env=stage in the file,
		// and a file value of " chrome " comes back as "chrome".
		return System.getProperty(key, properties.getProperty(key, defaultValue)).trim();
	}

	public static final String DESKTOP_BROWSER = getProperty("desktop.browser", "chrome");
	public static final String HEADLESS_EXECUTION = getProperty("headless.execution", "true");
	public static final String REMOTE_EXECUTION = getProperty("remote.execution", "false");
	public static final String PROJECT_ARTIFACT = getProperty("project.artifactId", "");
	public static final String TEST_ENV = getProperty("test.env", "");
	/**
	 * The default is built from the working directory, for example /work/proj/target/downloads/.
	 */
	public static final String DOWNLOAD_FILE_PATH = getProperty("download.file.path",
			System.getProperty("user.dir") + "/target/downloads/");
	public static final String SET_SCREEN_DIMENSIONS = getProperty("set.screen.dimensions", "false");
	public static final String SET_SCREEN_DIMENSIONS_VALUE = getProperty("set.screen.dimensions.value", "");
	public static final String MOBILE_EMULATION = getProperty("mobile.emulation", "false");
	public static final String MOBILE_EMULATION_DEVICE = getProperty("mobile.emulation.device", "");
	public static final String MOBILE_BROWSER = getProperty("mobile.browser", "");
	public static final String MOBILE_OS = getProperty("mobile.os", "");
	public static final String MOBILE_UUID = getProperty("mobile.uuid", "");
	public static final String MOBILE_DEVICE_NAME = getProperty("mobile.device.name", "");
	public static final String MOBILE_APP_PACKAGE = getProperty("mobile.app.package", "");
	public static final String MOBILE_PROD_APP_PACKAGE = getProperty("mobile.prod.app.package", "");
	public static final String MOBILE_APP_ACTIVITY = getProperty("mobile.app.activity", "");
	public static final String MOBILE_APP_RESET = getProperty("mobile.app.reset", "false");
	public static final String MOBILE_APP_FULL_RESET = getProperty("mobile.app.full.reset", "false");
	public static final String ANDROID_APP_PATH = getProperty("android.app.path", "");
	public static final String IOS_APP_PATH = getProperty("ios.app.path", "");
	public static final String EMAIL_USERNAME = getProperty("email.username", "");
	public static final String EMAIL_PASSWORD = getProperty("email.password", "");
	public static final String EMAIL_FROM = getProperty("email.from", "");
	public static final String EMAIL_SENT_TO_LIST = getProperty("email.sentToList", "");
	public static final String GITLAB_GROUP_NAME = getProperty("gitlab.group.name", "");
}
