/*
 * Writes captured API traffic into the Cucumber report. One overload pairs curl commands with a
 * response buffer. The other writes request, status code and response, trimming passed scenarios
 * on remote md-adapter runs.
 */
package er.automation.engine.teardown;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.setup.Step;

import io.cucumber.core.api.Scenario;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ApiTearDown {

	/**
	 * Each curl command is followed by the whole response buffer, so the buffer repeats once per
	 * command; an empty list writes nothing.
	 */
	public static void tearDown(Scenario scenario, List<String> curl, ByteArrayOutputStream rs) {

		for (String curlRequest : curl) {
			scenario.write(curlRequest);
			scenario.write(rs.toString());
		}
	}

	public static void tearDown(Scenario scenario, ByteArrayOutputStream requestStream, ByteArrayOutputStream responseStream) {
		// The non-short-circuit & evaluates both comparisons every time.
		boolean remoteMdAdapterRun = AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")
				& AutomationProperties.PROJECT_ARTIFACT.equalsIgnoreCase("md-adapter");
		try {

			if (remoteMdAdapterRun) {
				// Passed scenarios get only the status code; any other status also gets the full
				// request and response.
				if (!scenario.getStatus().toString().equalsIgnoreCase("PASSED")) {
					scenario.write("Request : \n" + requestStream.toString());
					scenario.write("Response status code : " + Step.response.statusCode());
					scenario.write("Response : \n" + responseStream.toString());
				} else {
					scenario.write("Response status code : " + Step.response.statusCode());
				}

			} else {
				scenario.write("Request : \n" + requestStream.toString());
				scenario.write("Response status code : " + Step.response.statusCode());
				scenario.write("Response : \n" + responseStream.toString());
			}

		} finally {
			// Only remote md-adapter runs close the streams; other runs leave them open.
			if (remoteMdAdapterRun) {
				try {
					if (requestStream != null) {
						requestStream.flush();
						requestStream.close();
					}
					if (responseStream != null) {
						responseStream.flush();
						responseStream.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
