package er.automation.engine.teardown;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.setup.Step;

import io.cucumber.core.api.Scenario;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ApiTearDown {

	public static void tearDown(Scenario scenario, List<String> curl, ByteArrayOutputStream rs) {

		for (String curlRequest : curl) {
			scenario.write(curlRequest);
			scenario.write(rs.toString());
		}
	}

	public static void tearDown(Scenario scenario, ByteArrayOutputStream requestS, ByteArrayOutputStream rs) {
		boolean aTrue = AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")
				& AutomationProperties.PROJECT_ARTIFACT.equalsIgnoreCase("md-adapter");
		try {

			if (aTrue) {
				if (!scenario.getStatus().toString().equalsIgnoreCase("PASSED")) {
					scenario.write("Request : \n" + requestS.toString());
					scenario.write("Response status code : " + Step.response.statusCode());
					scenario.write("Response : \n" + rs.toString());
				} else {
					scenario.write("Response status code : " + Step.response.statusCode());
				}

			} else {
				scenario.write("Request : \n" + requestS.toString());
				scenario.write("Response status code : " + Step.response.statusCode());
				scenario.write("Response : \n" + rs.toString());
			}

		} finally {
			if (aTrue) {
				try {
					if (requestS != null) {
						requestS.flush();
						requestS.close();
					}
					if (rs != null) {
						rs.flush();
						rs.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
