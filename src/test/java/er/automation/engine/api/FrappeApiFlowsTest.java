/*
 * Runs each API feature file through FeatureRun against FrappeStub, which is started once for the
 * class. Tests check the exit status and, for the failing-case run, the error messages in report
 * order. Before each test the stub's records and the shared session map are emptied. That way,
 * records and values one feature creates cannot satisfy another feature's lookups or its
 * create-when-absent checks.
 */
package er.automation.engine.api;

import er.automation.engine.FeatureRun;
import er.automation.engine.helpers.AutomationUtils;

import io.restassured.RestAssured;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.frappe.FrappeStub;

/**
 * The REST and Frappe/ERPNext API flows, each a feature run through Cucumber against the Frappe stand-in.
 */
public class FrappeApiFlowsTest {

	static final String FEATURES = "src/test/resources/features/api/";

	@BeforeClass
	public static void startFrappe() throws Exception {
		// getCasOtp picks its CAS host by test.env
		System.setProperty("test.env", "doha");
		FrappeStub.start();
	}

	@AfterClass
	public static void stopFrappe() {
		FrappeStub.stop();
	}

	@Before
	public void emptyFrappeAndSession() {
		FrappeStub.clear();
		AutomationUtils.testData.clear();
	}

	static void assertPasses(String feature) {
		// Scenarios tagged @mistake or @rule are excluded here and run on their own below. A
		// result of 0 means every remaining scenario passed.
		Assert.assertEquals(0, FeatureRun.run(FEATURES + feature, "--tags", "not @mistake and not @rule"));
	}

	@Test
	public void genericRestStepsRunAndAttachTheirCurls() throws Exception {
		assertPasses("rest-api.feature");
		// The report is parsed and re-serialised, so the curl texts attached to the steps are
		// searched as one string.
		String report = new JSONArray(new String(Files.readAllBytes(Paths.get(FeatureRun.REPORT)))).toString();
		MatcherAssert.assertThat(report, Matchers.containsString("curl 'http://localhost:8000/api/resource/ToDo'"));
		// This shows that a HEAD request to frappe.client.get_list is also rendered in curl form.
		MatcherAssert.assertThat(report, Matchers.containsString("frappe.client.get_list' --request HEAD"));
	}

	@Test
	public void frappeApiSteps() {
		assertPasses("frappe-api.feature");
		// each of the two scenarios logs into its own request and response streams only
		Assert.assertEquals(2, RestAssured.filters().size());
	}

	@Test
	public void erOrderConstraintAndPricingSteps() {
		assertPasses("er-api.feature");
	}

	@Test
	public void masterDataSteps() {
		assertPasses("master-data-api.feature");
	}

	@Test
	public void kreditStepsAndCreditDeliveryOtp() {
		assertPasses("kredit-api.feature");
	}

	@Test
	public void salesInvoiceToRemittanceFlows() {
		assertPasses("wrun-api.feature");
	}

	@Test
	public void recordsAlreadyThereOrMissingTakeTheirBranch() {
		// Passing the directory runs every feature file in it, keeping only the @rule scenarios.
		Assert.assertEquals(0, FeatureRun.run(FEATURES, "--tags", "@rule"));
	}

	@Test
	public void eachFeaturesMistakeFailsWithTheEnginesMessage() throws Exception {
		// An exit status of 1 means at least one @mistake scenario failed.
		Assert.assertEquals(1, FeatureRun.run(FEATURES, "--tags", "@mistake"));
		List<String> errors = FeatureRun.errorMessages();
		String[] expected = { "<200> but was <404>", "order-constraint/max_order.json", "gpr/summer.json",
				"<200> but was <401>", "<200> but was <404>",
				"<200> but was <404>", "$ object value should be empty", "<200> but was <404>" };
		// The count is checked first, so an extra or missing failure shows as a size mismatch.
		// After that, each message must contain its fragment in the same position.
		Assert.assertEquals(expected.length, errors.size());
		for (int i = 0; i < expected.length; i++) {
			MatcherAssert.assertThat(errors.get(i), Matchers.containsString(expected[i]));
		}
	}
}
