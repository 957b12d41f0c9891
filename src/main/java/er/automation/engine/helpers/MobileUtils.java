/*
 * Drives an attached Android device through adb subprocesses to clear the configured app's data,
 * reinstall the APK and then log its installed version. The output of each command is gathered by
 * printProcessOutput and written to the log.
 */
package er.automation.engine.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MobileUtils {

	static Logger log = LogManager.getLogger(MobileUtils.class);

	public static void clearAppData() throws IOException, InterruptedException {
		Process process = Runtime.getRuntime().exec(new String[] { "adb", "shell", "pm", "clear", AutomationProperties.MOBILE_APP_PACKAGE }, null);
		// The timed wait's result is ignored. printProcessOutput then blocks reading stdout until
		// the stream closes, whatever the timeout did.
		process.waitFor(5, TimeUnit.SECONDS);
		String processOutput = printProcessOutput(process);
		log.info("App data is cleared : " + processOutput);
	}

	public static void installApk() throws InterruptedException, IOException {
		// "-r" lets adb replace an app that is already installed instead of failing.
		Process process = Runtime.getRuntime().exec(new String[] { "adb", "install", "-r", AutomationProperties.ANDROID_APP_PATH }, null);
		process.waitFor(30, TimeUnit.SECONDS);
		String processOutput = printProcessOutput(process);
		log.info("App installation : " + processOutput);
		getApkVersion();
	}
	
	public static void getApkVersion() throws InterruptedException, IOException {
		Process process = Runtime.getRuntime().exec(new String[] {"adb", "shell", "dumpsys", "package", AutomationProperties.MOBILE_APP_PACKAGE, "|", "grep", "versionName"}, null);
		process.waitFor();
		String processOutput = printProcessOutput(process);
		log.info("Installed App "+ processOutput);
	}

	/**
	 * Reads stdout line by line until end of stream, then waits for the process to exit. Stderr is
	 * never read, so adb error text is missing from the returned string, which is trimmed of
	 * surrounding whitespace.
	 */
	public static String printProcessOutput(Process process) throws IOException, InterruptedException {
		StringBuilder processOutput = new StringBuilder();
		try (BufferedReader processOutputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));) {
			String readLine;
			while ((readLine = processOutputReader.readLine()) != null) {
				processOutput.append(readLine + System.lineSeparator());
			}
			process.waitFor();
		}
		return processOutput.toString().trim();
	}

}
