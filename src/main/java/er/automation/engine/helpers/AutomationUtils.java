/*
 * Holds the session map that steps share, and resolves ${key} placeholders in strings, lists, maps
 * and data tables from that map, keywords, test-data.properties and environment variables. It also
 * reads and writes property and text files, turns entries of the locator property files into
 * Selenium or Appium By objects, and parses the scenario result lines into feature-to-scenario
 * maps. testData is a single static map, so a value put by one step is seen by every later step.
 */
package er.automation.engine.helpers;

import com.github.dzieciou.testing.curl.CurlHandler;
import com.github.dzieciou.testing.curl.Options;

import er.automation.engine.setup.BaseStep;

import io.appium.java_client.AppiumBy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;

public class AutomationUtils {
	static Logger log = LogManager.getLogger(AutomationUtils.class);

	public static final String WEB_ELEMENTS_PATH = "src/test/resources/webElements/web-elements.properties";
	public static final String MOBILE_ELEMENTS_PATH = "src/test/resources/webElements/mobile-elements.properties";
	public static final String TEST_DATA_PATH = "src/test/resources/test-data/test-data.properties";

	/**
	 * Captures the text between ${ and the next }, so "${a}-${b}" yields [a, b].
	 */
	private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([^}]+)}");
	private static final Random RANDOM = new Random();

	// Session data shared by the steps of a run
	public static Map<String, Object> testData = new HashMap<>();

	/**
	 * Returns the live map rather than a copy, so callers' puts go straight into the session.
	 */
	public static Map<String, Object> getTestContext() {
		return testData;
	}

	public static Object get(String key) {
		return testData.get(key);
	}

	/**
	 * Resolves every ${key} of the value: from the session, then the keywords
	 * (DATE-pattern, RANDOM-length), then the test-data properties, then the
	 * environment variables. What is unknown stays as written.
	 */
	public static String getTestData(String value) {
		if (value == null) {
			return null;
		}
		for (String key : getPlaceHolderList(value)) {
			// Session values come first and shadow a test-data property of the same name. For
			// example, with qty=3 in the session, "${qty} units" becomes "3 units".
			if (testData.get(key) != null) {
				value = value.replace("${" + key + "}", testData.get(key).toString());
			}
		}
		value = replaceKeywordData(value);
		value = replaceTestDataVariable(value);
		for (String key : getPlaceHolderList(value)) {
			// Each environment lookup sees only the placeholders still unresolved after the
			// earlier stages.
			if (System.getenv(key) != null) {
				value = value.replace("${" + key + "}", System.getenv(key));
			}
		}
		return value;
	}

	public static String replaceKeywordData(String value) {
		for (String key : getPlaceHolderList(value)) {
			if (key.startsWith("DATE-")) {
				// The text after DATE- is a SimpleDateFormat pattern, so ${DATE-yyyyMMdd} becomes
				// today's date in that form.
				value = value.replace("${" + key + "}", new SimpleDateFormat(key.substring(5)).format(new Date()));
			} else if (key.startsWith("RANDOM-")) {
				StringBuilder digits = new StringBuilder();
				// RANDOM-6 yields six digits, each 0 to 9, with leading zeros possible. A suffix
				// that is not an integer throws NumberFormatException.
				for (int i = 0; i < Integer.parseInt(key.substring(7)); i++) {
					digits.append(RANDOM.nextInt(10));
				}
				// String.replace swaps every occurrence, so two ${RANDOM-4} in one value get the
				// same digits.
				value = value.replace("${" + key + "}", digits.toString());
			}
		}
		return value;
	}

	public static String replaceTestDataVariable(String value) {
		// Without the test-data file, the value is returned unchanged.
		if (!new File(TEST_DATA_PATH).exists()) {
			return value;
		}
		for (String key : getPlaceHolderList(value)) {
			try {
				// The file is reloaded for each placeholder. A key absent from it leaves the
				// placeholder as written.
				String data = getPropertyValue(TEST_DATA_PATH, key);
				if (data != null) {
					value = value.replace("${" + key + "}", data);
				}
			} catch (IOException e) {
				// A read failure skips only this key; resolution carries on.
				log.info("Test data not read : " + e.getMessage());
			}
		}
		return value;
	}

	public static List<String> replaceListData(List<String> list) {
		// Builds a new list, so the caller's list is left unresolved.
		List<String> newList = new ArrayList<>();
		for (String value : list) {
			newList.add(getTestData(value));
		}
		return newList;
	}

	public static Map<String, String> replaceMapData(Map<String, String> map) {
		Map<String, String> newMap = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Keys are resolved too. If two keys resolve to the same text, the later entry
			// replaces the earlier one.
			newMap.put(getTestData(entry.getKey()), getTestData(entry.getValue()));
		}
		return newMap;
	}

	public static List<List<String>> replaceDataTablePlaceHolders(List<List<String>> table) {
		List<List<String>> newTable = new ArrayList<>();
		for (List<String> row : table) {
			newTable.add(replaceListData(row));
		}
		return newTable;
	}

	public static List<String> getPlaceHolderList(String value) {
		List<String> list = new ArrayList<>();
		if (value != null) {
			Matcher matcher = PLACE_HOLDER.matcher(value);
			while (matcher.find()) {
				list.add(matcher.group(1));
			}
		}
		return list;
	}

	/**
	 * Loads the whole file on each call; a missing key gives null, and a missing file throws an
	 * IOException.
	 */
	public static String getPropertyValue(String path, String key) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		}
		return properties.getProperty(key);
	}

	/**
	 * Reads a key of a run's own property file, throwing when the file or the key
	 * is not there yet.
	 */
	public static String getTempPropertyValue(String path, String key) throws IOException {
		String value = getPropertyValue(path, key);
		if (value == null) {
			throw new IOException(key + " not found in " + path);
		}
		return value;
	}

	public static void writeDataToPropertyFile(String key, String value, String path) throws IOException {
		Properties properties = new Properties();
		File file = new File(path);
		// Loads the existing keys first so that writing one key keeps the others, since store
		// rewrites the whole file.
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		} else if (file.getParentFile() != null) {
			// Creates missing parent folders so the first write to a new path can succeed.
			file.getParentFile().mkdirs();
		}
		properties.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}

	public static void writeDataToTextFile(String path, String line) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Creates the file if absent and appends one line with the platform separator.
		Files.write(file.toPath(), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	public static Map<String, String> convertPropertiesToHashMap(String path) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		}
		Map<String, String> map = new HashMap<>();
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}

	private static String readLocator(String locator, String path) {
		List<String> placeHolderList = getPlaceHolderList(locator);
		// A locator with no placeholder is used as written. Otherwise only the first placeholder's
		// name is looked up in the file.
		if (placeHolderList.isEmpty()) {
			return locator;
		}
		try {
			return getPropertyValue(path, placeHolderList.get(0));
		} catch (IOException e) {
			throw new RuntimeException("Locator file not read : " + path, e);
		}
	}

	/**
	 * Returns the locator of ${name} in web-elements.properties, written there as
	 * prefix-value (xpath-, cssSelector-, id-, name-, className-, linkText-,
	 * partialLinkText-, tagName-); a value without prefix is an xpath.
	 */
	public static By getLocator(String locator) {
		String value = readLocator(locator, WEB_ELEMENTS_PATH);
		// The type is the text before the first '-'. "id-login_email" gives By.id("login_email").
		// A value with no '-' is used whole as an xpath. "//div[@data-x]" has type "//div[@data",
		// which matches no case, so it also falls to the whole-value xpath.
		String type = value.contains("-") ? value.substring(0, value.indexOf('-')) : "";
		String path = value.substring(value.indexOf('-') + 1);
		switch (type) {
		case "cssSelector":
			return By.cssSelector(path);
		case "id":
			return By.id(path);
		case "name":
			return By.name(path);
		case "className":
			return By.className(path);
		case "linkText":
			return By.linkText(path);
		case "partialLinkText":
			return By.partialLinkText(path);
		case "tagName":
			return By.tagName(path);
		case "xpath":
			return By.xpath(path);
		default:
			return By.xpath(value);
		}
	}

	public static String getLocatorValue(String locator) {
		String value = readLocator(locator, WEB_ELEMENTS_PATH);
		// Strips only a letters-only prefix such as "xpath-", so "//div[@data-x]" is kept whole.
		return value.matches("^[A-Za-z]+-.*") ? value.substring(value.indexOf('-') + 1) : value;
	}

	public static String replaceLocatorPlaceHolder(String locator, String attributeValue) {
		// The stored locator is a format string. For example, "//a[text()='%s']" with "Save" gives
		// "//a[text()='Save']".
		return String.format(getLocatorValue(locator), getTestData(attributeValue));
	}

	/**
	 * Returns the locator of ${name} in mobile-elements.properties (xpath-, id-,
	 * accessibilityId-, className-, androidUIAutomator-).
	 */
	public static By getMobileLocator(String locator) {
		String value = readLocator(locator, MOBILE_ELEMENTS_PATH);
		// Same split rules as getLocator, mapped to Appium strategies.
		String type = value.contains("-") ? value.substring(0, value.indexOf('-')) : "";
		String path = value.substring(value.indexOf('-') + 1);
		switch (type) {
		case "id":
			return AppiumBy.id(path);
		case "accessibilityId":
			return AppiumBy.accessibilityId(path);
		case "className":
			return AppiumBy.className(path);
		case "androidUIAutomator":
			return AppiumBy.androidUIAutomator(path);
		case "xpath":
			return AppiumBy.xpath(path);
		default:
			return AppiumBy.xpath(value);
		}
	}

	public static boolean isNumeric(String value) {
		// Accepts an optional minus and an optional fraction: "-12" and "1.5" match, while ".5"
		// and "1e3" do not.
		return value != null && value.matches("-?\\d+(\\.\\d+)?");
	}

	public static int generateRandomNoByRange(int min, int max) {
		// Both ends are inclusive, so 1 and 6 give a value from 1 to 6. max below min makes
		// nextInt throw IllegalArgumentException.
		return min + RANDOM.nextInt(max - min + 1);
	}

	public static Options createOptions() {
		return Options.builder().printSingleliner().useLongForm().build();
	}

	public static List<CurlHandler> handler() {
		// Each curl command the handler receives is appended to BaseStep.curls.
		return Arrays.asList((curl, options) -> BaseStep.curls.add(curl));
	}

	/**
	 * Logs each screenshot of the folder in the form the ReportPortal log4j agent
	 * attaches to the test item.
	 */
	public static void attachRpScreenShot(String folder) {
		File[] files = new File(folder).listFiles();
		// listFiles returns null for a missing folder, so nothing is logged.
		if (files == null) {
			return;
		}
		for (File file : files) {
			log.info("RP_MESSAGE#FILE#" + file.getAbsolutePath() + "#" + file.getName());
		}
	}

	public static LinkedHashMap<String, LinkedHashMap<String, String>> getExecutedScenarioDetails(String path)
			throws IOException {
		return getExecutedScenarioDetails(Files.readAllLines(Paths.get(path)));
	}

	/**
	 * Parses the lines feature:::::::scenario=============STATUS into feature to
	 * (scenario to status), in the order they ran.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getExecutedScenarioDetails(List<String> lines) {
		LinkedHashMap<String, LinkedHashMap<String, String>> map = new LinkedHashMap<>();
		for (String line : lines) {
			if (!line.contains(":::::::") || !line.contains("=============")) {
				continue;
			}
			String feature = line.substring(0, line.indexOf(":::::::"));
			// The scenario runs from 7 characters past the first marker up to the last
			// "=============", and the status is the text after that marker. "Login:::::::Valid
			// user=============PASSED" gives Login → {Valid user → PASSED}. A repeated scenario
			// keeps its last status.
			String scenario = line.substring(line.indexOf(":::::::") + 7, line.lastIndexOf("============="));
			String status = line.substring(line.lastIndexOf("=============") + 13);
			map.computeIfAbsent(feature, k -> new LinkedHashMap<>()).put(scenario, status);
		}
		return map;
	}

	public static LinkedHashMap<String, LinkedHashMap<String, String>> getFailedExecutedScenarioDetails(
			List<String> lines) {
		LinkedHashMap<String, LinkedHashMap<String, String>> map = getExecutedScenarioDetails(lines);
		// Keeps each feature that has at least one FAILED scenario, including that feature's
		// passed scenarios.
		map.values().removeIf(scenarios -> !scenarios.containsValue("FAILED"));
		return map;
	}
}
