/*
 * Sets the Zephyr token and project key, fills the Zephyr stub with two ENG test cases and one OPS
 * case, and runs report-run.feature twice. With integration on, the run must create one TEST_CYCLE
 * folder, one ENG cycle inside it and two executions; with integration off, the stub's request
 * counter must not move.
 */
package er.automation.engine.reporting;

import er.automation.engine.FeatureRun;
import er.automation.engine.helpers.Constant;

import java.io.File;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.zephyr.ZephyrStub;

/** With zephyr.integration on, a run records its scenarios in one new test cycle; with it off nothing is sent. */
public class ZephyrTest {

	@BeforeClass
	public static void startZephyr() throws Exception {
		System.setProperty("zephyr.token", "zephyr-token");
		System.setProperty("zephyr.project.key", "ENG");
		ZephyrStub.addTestCase("ENG", "Totals add up");
		ZephyrStub.addTestCase("ENG", "Stock is counted");
		ZephyrStub.addTestCase("OPS", "Names match");
		ZephyrStub.start(8092);
	}

	@AfterClass
	public static void stopZephyr() {
		ZephyrStub.stop();
	}

	@Test
	public void runRecordsEachScenarioInOneNewCycleOnlyWhenIntegrationIsOn() throws Exception {
		new File(Constant.TEMP_PROPERTIES_PATH).delete();
		System.setProperty("zephyr.integration", "true");
		// The status is not checked; the feature has a failing scenario, as the Fail execution
		// below shows.
		FeatureRun.run("src/test/resources/features/reporting/report-run.feature");
		Assert.assertEquals(1, ZephyrStub.folders.size());
		JSONObject folder = ZephyrStub.folders.get(0);
		Assert.assertEquals("TEST_CYCLE", folder.getString("folderType"));
		Assert.assertEquals(1, ZephyrStub.testCycles.size());
		JSONObject cycle = ZephyrStub.testCycles.get(0);
		// The cycle must sit in the folder the same run created.
		Assert.assertEquals(folder.getInt("id"), cycle.getInt("folderId"));
		Assert.assertEquals("ENG", cycle.getString("projectKey"));
		// "Names match" is a test case of another project: it is not recorded
		Assert.assertEquals(2, ZephyrStub.testExecutions.size());
		// Keys follow the order in which ENG cases were added: "Totals add up" is T1 and passes,
		// "Stock is counted" is T2 and fails, both in cycle R1.
		Assert.assertEquals("[ENG-T1 Pass ENG-R1, ENG-T2 Fail ENG-R1]", ZephyrStub.testExecutions.stream()
				.map(e -> e.getString("testCaseKey") + " " + e.getString("statusName") + " " + e.getString("testCycleKey"))
				.toList().toString());

		// Taken before the second run; an unchanged counter after it means that run sent no
		// request at all.
		int requests = ZephyrStub.requests;
		new File(Constant.TEMP_PROPERTIES_PATH).delete();
		System.setProperty("zephyr.integration", "false");
		FeatureRun.run("src/test/resources/features/reporting/report-run.feature");
		Assert.assertEquals(requests, ZephyrStub.requests);
	}
}
