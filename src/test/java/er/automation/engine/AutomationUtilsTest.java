/*
 * Unit tests of the AutomationUtils helpers: placeholder resolution, locator lookup, scenario
 * result parsing and temporary property files. The session map is shared static state. The
 * after-method clears it so that values one test puts in cannot resolve in the next test.
 */
package er.automation.engine;

import er.automation.engine.helpers.AutomationUtils;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.openqa.selenium.By;

public class AutomationUtilsTest {

	@After
	public void clearSession() {
		AutomationUtils.testData.clear();
	}

	@Test
	public void placeHoldersResolveFromSessionThenKeywordThenTestDataThenEnvironment() {
		// With nothing in the session, ${example-user} resolves from test data to "demo". Once the
		// session holds that key, the session value wins.
		Assert.assertEquals("demo", AutomationUtils.getTestData("${example-user}"));
		AutomationUtils.getTestContext().put("example-user", "from-session");
		Assert.assertEquals("from-session", AutomationUtils.getTestData("${example-user}"));
		// Placeholders also resolve inside a longer string: DATE-yyyy-MM-dd gives today's date in
		// LocalDate's ISO form, and PATH gives the environment value.
		Assert.assertEquals(LocalDate.now() + " " + System.getenv("PATH"),
				AutomationUtils.getTestData("${DATE-yyyy-MM-dd} ${PATH}"));
		// An unknown key is returned as written, and null input gives null.
		Assert.assertEquals("${noSuchKey}", AutomationUtils.getTestData("${noSuchKey}"));
		Assert.assertNull(AutomationUtils.getTestData(null));
	}

	@Test
	public void locatorPrefixesGiveTheirBy() {
		// Each named locator resolves to the By type its test-data entry declares: id, css
		// selector or xpath.
		Assert.assertEquals(By.id("userName"), AutomationUtils.getLocator("${exampleUserName}"));
		Assert.assertEquals(By.cssSelector("#greeting"), AutomationUtils.getLocator("${exampleGreeting}"));
		Assert.assertEquals(By.xpath("//button[text()='Sign in']"), AutomationUtils.getLocator("${exampleSignInButton}"));
		AutomationUtils.getTestContext().put("buttonText", "Sign in");
		// The locator's placeholder is filled with the resolved second argument, here the
		// session's buttonText.
		Assert.assertEquals("//button[text()='Sign in']",
				AutomationUtils.replaceLocatorPlaceHolder("${exampleButtonByText}", "${buttonText}"));
	}

	@Test
	public void scenarioResultsParseByFeatureAndFailedOnlyKeepsFailingFeatures() {
		List<String> lines = Arrays.asList("b.feature:::::::one=============PASSED",
				"a.feature:::::::two=============FAILED", "a.feature:::::::three=============PASSED");
		LinkedHashMap<String, LinkedHashMap<String, String>> all = AutomationUtils.getExecutedScenarioDetails(lines);
		// Features keep first-seen order, so b comes before a. A later line for an existing
		// feature adds its scenario to that feature's map.
		Assert.assertEquals(Arrays.asList("b.feature", "a.feature"), Arrays.asList(all.keySet().toArray()));
		Assert.assertEquals("FAILED", all.get("a.feature").get("two"));
		LinkedHashMap<String, LinkedHashMap<String, String>> failed = AutomationUtils
				.getFailedExecutedScenarioDetails(lines);
		// Only a.feature has a failure, yet both of its scenarios are kept, including the passing
		// one.
		Assert.assertEquals(1, failed.size());
		Assert.assertEquals(2, failed.get("a.feature").size());
	}

	@Test
	public void propertyFileIsWrittenAndReadAndAMissingKeyThrows() throws IOException {
		String path = "target/utils-test/temp.properties";
		// Deleting the file first makes each run start fresh. The second write to the same key
		// replaces the first.
		new File(path).delete();
		AutomationUtils.writeDataToPropertyFile("flag", "true", path);
		AutomationUtils.writeDataToPropertyFile("flag", "false", path);
		Assert.assertEquals("false", AutomationUtils.getTempPropertyValue(path, "flag"));
		// A key absent from the file throws IOException instead of returning null.
		Assert.assertThrows(IOException.class, () -> AutomationUtils.getTempPropertyValue(path, "featureFileName"));
	}
}
