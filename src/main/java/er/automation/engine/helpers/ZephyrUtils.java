/*
 * Reports test results to a Zephyr Scale REST API through RestAssured. The base URL, bearer token
 * and project key are read from automation properties once, when the class loads. createFolder
 * makes a folder named after the project artifact, environment and current minute, and
 * createTestCycle makes a cycle with that name in the folder. updateZephyrData then posts one
 * execution per scenario. It reads the cycle key from the temp properties entry testCycleId, which
 * createTestCycle returns but does not store itself.
 */
package er.automation.engine.helpers;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZephyrUtils {
	static Logger log = LogManager.getLogger(ZephyrUtils.class);

	public static final String BASE_URL = AutomationProperties.getProperty("zephyr.url", "");
	public static final String TOKEN = AutomationProperties.getProperty("zephyr.token", "");
	public static final String PROJECT_KEY = AutomationProperties.getProperty("zephyr.project.key", "");

	private static RequestSpecification request() {
		return RestAssured.given().baseUri(BASE_URL).header("Authorization", "Bearer " + TOKEN)
				.contentType(ContentType.JSON);
	}

	private static String runName() {
		// The name changes only by the minute, so folders and cycles created within the same
		// minute share a name.
		return AutomationProperties.PROJECT_ARTIFACT + " " + AutomationProperties.TEST_ENV + " "
				+ AutomationUtils.getTestData("${DATE-yyyy-MM-dd HH:mm}");
	}

	public static int createFolder(String folderType) {
		Map<String, Object> body = new HashMap<>();
		body.put("projectKey", PROJECT_KEY);
		body.put("name", runName());
		body.put("folderType", folderType);
		Response response = request().body(body).post("/folders");
		log.info("Zephyr folder : " + response.statusCode() + " " + response.asString());
		return response.jsonPath().getInt("id");
	}

	public static String createTestCycle(int folderId) {
		Map<String, Object> body = new HashMap<>();
		body.put("projectKey", PROJECT_KEY);
		body.put("name", runName());
		body.put("folderId", folderId);
		Response response = request().body(body).post("/testcycles");
		log.info("Zephyr test cycle : " + response.statusCode() + " " + response.asString());
		return response.jsonPath().getString("key");
	}

	/**
	 * Records the scenario's result, as a test execution of the test case of the
	 * same name, in the test cycle of the run.
	 */
	public static void updateZephyrData(String scenarioName, String status) throws IOException {
		if (!AutomationProperties.getProperty("zephyr.integration", "false").equalsIgnoreCase("true")) {
			return;
		}
		String testCycleKey = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "testCycleId");
		// Fetches at most 1000 test cases of the project and keeps the keys of those whose name
		// equals the scenario name exactly. Single quotes are escaped so the name stays inside the
		// GPath string literal.
		List<String> keys = request().queryParam("projectKey", PROJECT_KEY).queryParam("maxResults", 1000)
				.get("/testcases").jsonPath().getList("values.findAll { it.name == '" + scenarioName.replace("'", "\\'")
						+ "' }.key");
		if (keys == null || keys.isEmpty()) {
			log.info("Zephyr test case not found : " + scenarioName);
			return;
		}
		Map<String, Object> body = new HashMap<>();
		body.put("projectKey", PROJECT_KEY);
		// When several test cases share the name, the first one listed is used.
		body.put("testCaseKey", keys.get(0));
		body.put("testCycleKey", testCycleKey);
		// Any status other than PASSED, in any letter case (for example SKIPPED), is recorded as
		// Fail.
		body.put("statusName", status.equalsIgnoreCase("PASSED") ? "Pass" : "Fail");
		Response response = request().body(body).post("/testexecutions");
		log.info("Zephyr execution : " + response.statusCode() + " " + scenarioName + " " + status);
	}
}
