/*
 * Runs Cucumber's command line in-process with the engine glue, pretty monochrome console output
 * and a json report at REPORT, then reads failed steps' error messages back from that report. The
 * report is rewritten by each run, so errorMessages reflects only the latest run.
 */
package er.automation.engine;

import io.cucumber.core.cli.Main;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs feature files through Cucumber's command line with the engine's glue,
 * as a user's run does, keeping Cucumber's json report to read the steps'
 * error messages.
 */
public class FeatureRun {

	public static final String REPORT = "target/cucumber-report.json";

	/**
	 * Caller arguments follow the defaults, so an extra --glue or --tags adds to them. The byte
	 * returned is Cucumber's exit status: 0 when all selected scenarios pass, 1 when any fails.
	 */
	public static byte run(String... featuresAndOptions) {
		List<String> args = new ArrayList<>(Arrays.asList("--glue", "er.automation.engine", "--plugin",
				"json:" + REPORT, "--plugin", "pretty", "--monochrome"));
		args.addAll(Arrays.asList(featuresAndOptions));
		// The context class loader lets Cucumber find the glue classes and features on the test
		// classpath.
		return Main.run(args.toArray(new String[0]), Thread.currentThread().getContextClassLoader());
	}

	public static List<String> errorMessages() throws Exception {
		List<String> messages = new ArrayList<>();
		JSONArray features = new JSONArray(new String(Files.readAllBytes(Paths.get(REPORT))));
		for (Object feature : features) {
			for (Object element : ((JSONObject) feature).optJSONArray("elements")) {
				JSONArray steps = ((JSONObject) element).optJSONArray("steps");
				// An element without a steps array is treated as having no steps.
				for (Object step : steps == null ? new JSONArray() : steps) {
					JSONObject result = ((JSONObject) step).getJSONObject("result");
					// Only failed steps carry error_message. Messages come out in report order,
					// feature by feature and then step by step.
					if (result.has("error_message")) {
						messages.add(result.getString("error_message"));
					}
				}
			}
		}
		return messages;
	}
}
