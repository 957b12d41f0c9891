/*
 * Drives Grouped Pricing Rule records through the Frappe client REST methods so that a test run
 * starts from a known set of rules. Each request sends the session cookie placeholder and a JSON
 * Accept header. After each call, the code reads the reply from the shared Step.response.
 * setGprConfiguration is the entry point: it logs in, disables every enabled on-document rule,
 * then fetches or creates each rule in the table and applies its update. Timestamps and the first
 * discount name are copied from replies into test data for later steps.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.restassured.response.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupPricingRule extends Step {
	
	static Logger log = LogManager.getLogger(GroupPricingRule.class);

	/**
	 * Looks up one rule by exact name with frappe.client.get; a non-200 reply is logged rather
	 * than thrown, so callers decide from the returned status whether the rule exists.
	 */
	public static Response getGpr(String gprTitle) throws IOException {

		HashMap<String, String> headerMap = new HashMap<String, String>();
		HashMap<String, String> pathParamMap = new HashMap<String, String>();
		HashMap<String, String> formParamMap = new HashMap<String, String>();
		formParamMap.put("doctype", "Grouped Pricing Rule");
		// A title of Promo A yields the filter {"name":"Promo A"}.
		formParamMap.put("filters", "{\"name\":\"" + gprTitle + "\"}");
		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Accept", "application/json");

		CommonApiMethod.getApiCall("with-run", "/api/method/frappe.client.get", pathParamMap, formParamMap, headerMap);

		log.info("GPR found : " + Step.response.statusCode());
		
		// Values are captured only on success, so a missing rule leaves earlier creation, modified
		// and name values untouched.
		if (Step.response.statusCode() == 200) {

			CommonApiPage.getResponseStringAttribute("message.creation", "creation");
			CommonApiPage.getResponseStringAttribute("message.modified", "modified");
			CommonApiPage.getResponseStringAttribute("message.discounts[0].name", "name");

		} else {
			log.info(gprTitle + " GPR Not found : " + Step.response.statusCode());
		}

		return response;
	}

	public static List<String> getListOfGprByStatus(String status) throws IOException {

		HashMap<String, String> headerMap = new HashMap<String, String>();
		HashMap<String, String> pathParamMap = new HashMap<String, String>();
		HashMap<String, String> formParamMap = new HashMap<String, String>();
		formParamMap.put("doctype", "Grouped Pricing Rule");
		// The status goes in unquoted, so "0" gives {"disable":0,"rule_application":"On
		// Document"}, which matches enabled rules only.
		formParamMap.put("filters", "{\"disable\":" + status + ",\"rule_application\":\"On Document\"}");
		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Accept", "application/json");

		CommonApiMethod.getApiCall("with-run", "/api/method/frappe.client.get_list", pathParamMap, formParamMap,
				headerMap);

		// A non-200 reply stops here, before the name list is read from message.name.
		CommonApiPage.verifyStatusCode(200);

		log.info("Enabled GPR found : " + Step.response.jsonPath().getList("message.name").size());

		return response.jsonPath().getList("message.name");
	}

	/**
	 * Sets the disable field to newStatus on each rule currently at currentStatus, one set_value
	 * call per rule; an empty list sends nothing.
	 */
	public static void updateGprStatus(String currentStatus, String newStatus) throws IOException {

		List<String> list = getListOfGprByStatus(currentStatus);
		
		log.info("List of on document enabled GPR " + list);
		
		for (String name : list) {

			HashMap<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", "${cookie}");
			HashMap<String, String> pathParamMap = new HashMap<String, String>();
			HashMap<String, String> formParamMap = new HashMap<String, String>();
			formParamMap.put("doctype", "Grouped Pricing Rule");
			formParamMap.put("name", name);
			formParamMap.put("fieldname", "disable");
			formParamMap.put("value", newStatus);
			headerMap.put("Accept", "application/json");

			CommonApiMethod.getPostCall("with-run", "/api/method/frappe.client.set_value", pathParamMap, formParamMap,
					headerMap);

			log.info("Disabled GPR " + Step.response.statusCode());

		}
	}

	/**
	 * Saves a new rule from src/test/resources/test-data/gpr/<title>.json, so the title must match
	 * an existing file name.
	 */
	public static void createGpr(String title) throws IOException {

		String jsonString = FileUtils.readFile("src/test/resources/test-data/gpr/" + title + ".json");

		HashMap<String, String> paramMap = new HashMap<String, String>();
		HashMap<String, String> formParamMap = new HashMap<String, String>();
		HashMap<String, String> headerMap = new HashMap<String, String>();

		headerMap.put("Accept", "application/json");
		formParamMap.put("doc", jsonString);
		formParamMap.put("action", "Save");
		headerMap.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("with-run", "post-save-docs", paramMap, formParamMap, headerMap);

		CommonApiPage.verifyStatusCode(200);

		log.info(title + " New GPR created : " + Step.response.statusCode());

		// These keys come from docs[0] here, not message as in getGpr.
		CommonApiPage.getResponseStringAttribute("docs[0].modified", "modified");
		CommonApiPage.getResponseStringAttribute("docs[0].creation", "creation");
		CommonApiPage.getResponseStringAttribute("docs[0].discounts[0].name", "name");

	}
	
	/**
	 * Sends the .txt payload of the same folder as a PUT with action Save, so the file must
	 * describe a rule the server can save.
	 */
	public static void updateGpr(String payload) throws IOException {

		String jsonString = FileUtils.readFile("src/test/resources/test-data/gpr/" + payload + ".txt");

		HashMap<String, String> paramMap = new HashMap<String, String>();
		HashMap<String, String> formParamMap = new HashMap<String, String>();
		HashMap<String, String> headerMap = new HashMap<String, String>();

		headerMap.put("Accept", "application/json");
		formParamMap.put("doc", jsonString);
		formParamMap.put("action", "Save");
		headerMap.put("Cookie", "${cookie}");

		CommonApiMethod.getPutCall("with-run", "post-save-docs", paramMap, formParamMap, headerMap);

		CommonApiPage.verifyStatusCode(200);
		
		log.info("GPR updated : " + Step.response.statusCode());

	}
	
	/**
	 * Row 0 of dataList holds context keys; each later row holds a rule title in column 0 and an
	 * update payload name in column 1.
	 */
	public static void setGprConfiguration(List<List<String>> dataList) throws IOException {
		
		try {
			
			AutomationUtils.testData.clear();
			
			ErApiPages.withRunLoginApi("${with-run-username}", "${with-run-password}");
			
			// All enabled on-document rules are disabled first, so only rules re-enabled by the
			// update payloads stay active.
			updateGprStatus("0", "1");
			
			for (int i = 1; i < dataList.size(); i++) {
				
				for (int j = 0; j < dataList.get(i).size(); j++) {
					
					// Each cell is resolved through getTestData and stored under the header of its
					// column before the rule's requests run.
					AutomationUtils.getTestContext().put(dataList.get(0).get(j),
							AutomationUtils.getTestData(dataList.get(i).get(j)));
					
				}
				
				Response response = getGpr(dataList.get(i).get(0));
				
				// Any non-200 lookup, not just a not-found reply, leads to a create.
				if (response.statusCode() != 200) {
					
					createGpr(dataList.get(i).get(0));
					
				}
				
				updateGpr(dataList.get(i).get(1));
				
			}
			
		  
		} catch (Exception e) {
			// Checked failures are wrapped, so callers see a RuntimeException.
			throw new RuntimeException(e);
		}

	}

}
