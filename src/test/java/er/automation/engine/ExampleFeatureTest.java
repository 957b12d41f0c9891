package er.automation.engine;

import er.automation.engine.helpers.Constant;

import io.cucumber.junit.Cucumber;
import io.cucumber.junit.CucumberOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

/**
 * Runs the README's start example through Cucumber, as a user's run does, and
 * checks the after-hook's line in the scenario result file.
 */
@RunWith(Cucumber.class)
@CucumberOptions(features = "src/test/resources/features/example.feature", glue = "er.automation.engine")
public class ExampleFeatureTest {

	@BeforeClass
	public static void removeOldResults() {
		// Lines left by an earlier run could satisfy the check below, so the file is removed
		// first.
		new File(Constant.SCENARIO_TEXT_PATH).delete();
	}

	@AfterClass
	public static void afterHookWritesResultLine() throws Exception {
		// The line is the feature file name, the colon separator, the scenario name, the equals
		// separator and the result.
		Assert.assertTrue(Files.readAllLines(Paths.get(Constant.SCENARIO_TEXT_PATH))
				.contains("example.feature:::::::User signs in on the example page=============PASSED"));
	}
}
