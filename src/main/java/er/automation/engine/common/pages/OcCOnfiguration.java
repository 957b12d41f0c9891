/*
 * Sets up the order constraints a test run needs by calling the Frappe document API.
 * setOrderConstraints reads a JSON test-data file for each requested constraint and, on the first
 * row only, disables every enabled "All Territories" constraint. It then either creates the
 * constraint from a file or rebuilds it into a save payload and stores it. The payload is
 * assembled in the static updatePayload, so prepareUpdateOcJsonPayload must replace it before any
 * child-table rows are added, and updateApiCall sends whatever it holds last. Each API helper
 * reads the inherited response field after its call, so results are only valid until the next
 * request.
 */
package er.automation.engine.common.pages;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.restassured.response.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;

/**
 * Extends Step so the static helpers can read the shared response field that each API call leaves
 * behind.
 */
public class OcCOnfiguration extends Step {
	static Logger log = LogManager.getLogger(OcCOnfiguration.class);

	@SuppressWarnings("unchecked")
	public static void setOrderConstraints(List<List<String>> dataList) throws IOException {
		try {
			String jsonString;
			Map<String, Object> map;
			for (int i = 0; i < dataList.size(); i++) {
				jsonString = FileUtils
						.readFile("src/test/resources/test-data/order-constraint/" + dataList.get(i).get(1) + ".json");
				map = new ObjectMapper().readValue(jsonString,
						new TypeReference<Map<String, Object>>() {
						});
				// Runs once, before the first row, so the disabling of enabled All Territories
				// constraints happens a single time per call and does not undo constraints set up
				// by earlier rows.
				if (i == 0) {
					updateAllTerritoriesOrderConstraintStatus("0", "1");
				}
				createOrderConstraintsIfNotAvailable(map, dataList.get(i).get(0));
				// The cache is refreshed after every row, so each constraint change is picked up
				// before the next row is processed.
				ErApiPages.cacheRefresh("FAQ-automation");
			}
		} catch (Exception e) {
			// Any failure, including I/O and JSON parse errors, is rethrown unchecked, which stops
			// the remaining rows.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Logs in with the with-run credentials and then fetches the single constraint whose title
	 * matches ocName; callers check the returned status, where 200 means it exists.
	 */
	public static Response getOrderConstraint(String ocName) throws IOException {
		ErApiPages.withRunLoginApi("${with-run-username}", "${with-run-password}");
		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> pathParamMap = new HashMap<>();
		HashMap<String, String> formParamMap = new HashMap<>();

		formParamMap.put("doctype", "Order Constraint");
		formParamMap.put("filters", "{\"title\":\"" + ocName + "\"}");
		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Accept", "application/json");
		CommonApiMethod.getApiCall("with-run", "/api/method/frappe.client.get", pathParamMap, formParamMap, headerMap);
		return response;

	}

	public static List<String> getListOfOrderConstraintStatus(String status) throws IOException {
		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> pathParamMap = new HashMap<>();
		HashMap<String, String> formParamMap = new HashMap<>();

		formParamMap.put("doctype", "Order Constraint");
		// The status is inserted without quotes, so "0" produces the filter {"disabled":0}; the
		// names come from message.name of the list response.
		formParamMap.put("filters", "{\"disabled\":" + status + "}");
		headerMap.put("Cookie", "${cookie}");

		headerMap.put("Accept", "application/json");
		CommonApiMethod.getApiCall("with-run", "/api/method/frappe.client.get_list", pathParamMap, formParamMap,
				headerMap);

		CommonApiPage.verifyStatusCode(200);
		log.info("Enabled order constraints : " + response.jsonPath().getList("message.name").size());

		return response.jsonPath().getList("message.name");
	}

	public static List<String> getListOfAllTerritoriesOrderConstraintStatus(String status) throws IOException {
		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> pathParamMap = new HashMap<>();
		HashMap<String, String> formParamMap = new HashMap<>();

		formParamMap.put("doctype", "Order Constraint");
		// Unlike the plain status list, this filter quotes the value and also restricts territory
		// to All Territories; limit_page_length caps the result at 100 names.
		formParamMap.put("filters", "{\"territory\":\"All Territories\",\"disabled\":\"" + status + "\"}");
		formParamMap.put("limit_page_length", "100");

		headerMap.put("Cookie", "${cookie}");

		headerMap.put("Accept", "application/json");
		CommonApiMethod.getApiCall("with-run", "/api/method/frappe.client.get_list", pathParamMap, formParamMap,
				headerMap);

		CommonApiPage.verifyStatusCode(200);
		log.info("Enabled order constraints : " + response.jsonPath().getList("message.name").size());

		return response.jsonPath().getList("message.name");
	}

	@SuppressWarnings("unchecked")
	public static Response updateOrderConstraintStatus(String currentStatus, String newStatus) throws IOException {
		// Every constraint currently at currentStatus gets its disabled field set to newStatus,
		// one set_value request per name, each checked for 200.
		List<String> list = getListOfOrderConstraintStatus(currentStatus);
		for (String name : list) {
			HashMap<String, String> headerMap = new HashMap<>();
			headerMap.put("Cookie", "${cookie}");
			HashMap<String, String> pathParamMap = new HashMap<>();
			HashMap<String, String> formParamMap = new HashMap<>();
			formParamMap.put("doctype", "Order Constraint");
			formParamMap.put("name", name);
			formParamMap.put("fieldname", "disabled");
			formParamMap.put("value", newStatus);
			headerMap.put("Accept", "application/json");

			CommonApiMethod.getPostCall("with-run", "/api/method/frappe.client.set_value", pathParamMap, formParamMap,
					headerMap);

			CommonApiPage.verifyStatusCode(200);
			log.info("Disabled " + name + " order constraints " + response.statusCode());
		}
		// Checks whatever response is current: the last set_value call, or the list call when no
		// constraint matched.
		CommonApiPage.verifyStatusCode(200);
		return response;

	}

	// new status - 0-enable, 1 - disable
	@SuppressWarnings("unchecked")
	public static Response updateAllTerritoriesOrderConstraintStatus(String currentStatus, String newStatus)
			throws IOException {
		// Same flow as updateOrderConstraintStatus, but restricted to All Territories constraints;
		// an exception on one name is caught so the loop goes on to the rest.
		List<String> list = getListOfAllTerritoriesOrderConstraintStatus(currentStatus);
		log.info("All territories oc list : " + list);

		for (String name : list) {
			try {
				HashMap<String, String> headerMap = new HashMap<>();
				headerMap.put("Cookie", "${cookie}");
				HashMap<String, String> pathParamMap = new HashMap<>();
				HashMap<String, String> formParamMap = new HashMap<>();
				formParamMap.put("doctype", "Order Constraint");
				formParamMap.put("name", name);
				formParamMap.put("fieldname", "disabled");
				formParamMap.put("value", newStatus);
				headerMap.put("Accept", "application/json");
				CommonApiMethod.getPostCall("with-run", "/api/method/frappe.client.set_value", pathParamMap,
						formParamMap, headerMap);
				CommonApiPage.verifyStatusCode(200);
				log.info("Disabled all order constraints " + response.statusCode());
			} catch (Exception e) {

			}

		}
		// With an empty list this checks the list request itself, since no set_value call replaced
		// the response.
		CommonApiPage.verifyStatusCode(200);
		return response;

	}

	@SuppressWarnings("unchecked")
	public static void updateOrderConstraintStatusByTitle(String title, String status) throws IOException {
		// The constraint is looked up by title to obtain its document name; set_value then writes
		// status into the disabled field, and a failed lookup fails the test with the response
		// body.
		Response res = getOrderConstraint(title);
		String name = null;
		if (res.statusCode() == 200) {
			name = res.jsonPath().get("message.name");
			HashMap<String, String> headerMap = new HashMap<>();
			headerMap.put("Cookie", "${cookie}");
			HashMap<String, String> pathParamMap = new HashMap<>();
			HashMap<String, String> formParamMap = new HashMap<>();
			formParamMap.put("doctype", "Order Constraint");
			formParamMap.put("name", name);
			formParamMap.put("fieldname", "disabled");
			formParamMap.put("value", status);
			headerMap.put("Accept", "application/json");

			CommonApiMethod.getPostCall("with-run", "/api/method/frappe.client.set_value", pathParamMap, formParamMap,
					headerMap);

			CommonApiPage.verifyStatusCode(200);
			log.info(title + " order constraints is enable");

		} else
			Assert.fail(res.asString());
	}

	public static void deleteOrderConstraintsByTitle(String title) throws IOException {
		// Unlike the status update, a missing constraint is only logged here, so deleting an
		// absent title is not an error; a found one is removed through the resource endpoint,
		// which must answer 202.
		Response res = getOrderConstraint(title);
		String name = null;
		if (res.statusCode() == 200) {
			name = res.jsonPath().get("message.name");
			HashMap<String, String> headerMap = new HashMap<>();
			headerMap.put("Cookie", "${cookie}");
			HashMap<String, String> pathParamMap = new HashMap<>();
			HashMap<String, String> formParamMap = new HashMap<>();

			headerMap.put("Accept", "application/json");
			CommonApiMethod.deleteApiCall("with-run", "/api/resource/Order Constraint/" + name, pathParamMap,
					headerMap);

			CommonApiPage.verifyStatusCode(202);
			log.info(title + " order constraints removed");
		} else
			log.info("Order constraints are not available");

	}

	/**
	 * Shared save document that the update helpers fill in place and updateApiCall serializes; it
	 * is replaced on every update path.
	 */
	public static JsonObject updatePayload;
	/**
	 * Describe the child table that addDetailsToPayload writes next: row doctype, parent field,
	 * the row key holding each value, and the payload key of the array; callers set all four just
	 * before each call.
	 */
	public static String docType = null, parentField = null, key = null, arrayName = null;

	@SuppressWarnings("unchecked")
	public static void createOrderConstraintsIfNotAvailable(Map<String, Object> testDataMap, String ocName)
			throws IOException {

		// This local response shadows the inherited field; a non-200 lookup is taken to mean the
		// constraint does not exist yet.
		Response response = getOrderConstraint(ocName);

		if (response.statusCode() != 200) {
			// create order constraint
			String jsonString = FileUtils.readFile("src/test/resources/test-data/order-constraint/" + ocName + ".json");

			HashMap<String, String> paramMap = new HashMap<>();
			HashMap<String, String> formParamMap = new HashMap<>();
			HashMap<String, String> headerMap = new HashMap<>();

			headerMap.put("Accept", "application/json");

			formParamMap.put("doc", jsonString);
			formParamMap.put("action", "Save");
			headerMap.put("Cookie", "${cookie}");

			CommonApiMethod.getPostCall("with-run", "post-save-docs", paramMap, formParamMap, headerMap);
			// Name, modified and from_date of the saved doc are stored as test data under OC_NAME,
			// OC_MODIFIED_DATE and FORM_DATE for later steps.
			CommonApiPage.getResponseStringAttribute("docs[0].name", "OC_NAME");
			CommonApiPage.getResponseStringAttribute("docs[0].modified", "OC_MODIFIED_DATE");
			CommonApiPage.getResponseStringAttribute("docs[0].from_date", "FORM_DATE");
			CommonApiPage.verifyStatusCode(200);
			log.info("New Order constraints created : " + Step.response.statusCode());

		} else {
			// update oc api
			log.info("Order constraints found : ");
			// enable order constraints
			updateOrderConstraintStatusByTitle(ocName, "0");

			// Starts from an empty payload, so leftovers from an earlier constraint are not sent
			// again.
			updatePayload = new JsonObject();

			// The constraints section must be handled first: it replaces updatePayload with the
			// base document and records OC_NAME, which the child rows added afterwards use as
			// their parent.
			if (updatePayload.size() == 0 && testDataMap.containsKey("constraints")) {
				HashMap<String, Object> constraintsMap = (HashMap<String, Object>) testDataMap.get("constraints");
				updatePayload = prepareUpdateOcJsonPayload(constraintsMap, ocName);

				// The constraints map is also scanned for app, state, territory and customer_group
				// lists, so those tables can be filled from this section as well.
				updateOcApplicableFor(constraintsMap);

			}

			// Each validate_for entry must be a map with type, comparator and value; an empty list
			// leaves the payload unchanged.
			if (testDataMap.containsKey("validate_for")) {
				List<Object> validateForList = (List<Object>) testDataMap.get("validate_for");
				log.info(">>>" + validateForList.toString());
				if (validateForList.size() > 0)
					updateOcValidateFor(validateForList);
			}

			// Runs after the constraints section, so any table named in both places is replaced by
			// the rows from applicable_for.
			if (testDataMap.containsKey("applicable_for")) {
				HashMap<String, Object> applicableForMap = (HashMap<String, Object>) testDataMap.get("applicable_for");
				updateOcApplicableFor(applicableForMap);

			}

			if (testDataMap.containsKey("not_applicable_for")) {
				HashMap<String, Object> notApplicableForMap = (HashMap<String, Object>) testDataMap.get("not_applicable_for");
				updateOcNotApplicableFor(notApplicableForMap);
			}

			// Extra top-level fields are copied into the payload only when the section has at
			// least one entry.
			if (testDataMap.containsKey("other")) {
				HashMap<String, Object> otherMap = (HashMap<String, Object>) testDataMap.get("other");
				if (otherMap.size() > 0)
					prepareUpdateOcPayloadForOthers(otherMap);
			}

			// Always sends the payload, even when no section added anything to it.
			updateApiCall();
		}

	}

	@SuppressWarnings("unchecked")
	public static void updateOcApplicableFor(HashMap<String, Object> map) {
		List<String> list;

		if (map.containsKey("app")) {
			list = (List<String>) map.get("app");
			if (list.size() > 0) {
				docType = "Applicable App";
				parentField = "apps";
				key = "app";
				arrayName = "apps";
				addDetailsToPayload(list);
			}
		}

		if (map.containsKey("state")) {
			list = (List<String>) map.get("state");
			if (list.size() > 0) {
				docType = "Applicable State";
				parentField = "state";
				key = "state";
				arrayName = "state";
				addDetailsToPayload(list);
			}
		}

		if (map.containsKey("territory")) {
			list = (List<String>) map.get("territory");
			if (list.size() > 0) {
				docType = "Order Constraint Territory";
				parentField = "order_constraint_territory";
				key = "territory";
				arrayName = "order_constraint_territory";
				addDetailsToPayload(list);
			}
		}
		if (map.containsKey("customer_group")) {
			list = (List<String>) map.get("customer_group");
			System.out.println(">>>>>" + list);
			if (list.size() > 0) {
				docType = "OC Customer Group";
				parentField = "customer_groups";
				key = "customer_group";
				arrayName = "customer_groups";
				addDetailsToPayload(list);
			}
		}

	}

	@SuppressWarnings("unchecked")
	public static void addDetailsToPayload(List<String> list) {
		String OC_NAME;
		JsonArray array = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			// Resolves the parent name recorded by prepareUpdateOcJsonPayload; if that has not
			// run, the rows point at whatever OC_NAME last held.
			OC_NAME = AutomationUtils.getTestData("${OC_NAME}");

			JsonObject rowPayload = new JsonObject();
			rowPayload.addProperty("docstatus", 0);
			rowPayload.addProperty("__islocal", 1);
			rowPayload.addProperty("__unsaved", 1);
			rowPayload.addProperty("parent", OC_NAME);
			rowPayload.addProperty("parenttype", "Order Constraint");
			rowPayload.addProperty("idx", i);
			rowPayload.addProperty("doctype", docType);
			rowPayload.addProperty("name", "New " + docType + " " + i + "1");
			rowPayload.addProperty("parentfield", parentField);

			// The value is stored under the column named by key, for example the app column for
			// the apps table.
			rowPayload.addProperty(key, list.get(i));
			array.add(rowPayload);
			// Re-adding the same key on each pass keeps one entry that holds the growing array.
			updatePayload.add(arrayName, array);
		}
	}

	@SuppressWarnings("unchecked")
	public static void updateOcNotApplicableFor(HashMap<String, Object> map) {
		List<String> list;

		if (map.containsKey("territory")) {
			list = (List<String>) map.get("territory");
			// Two more territories are appended to the list taken from the test data, which
			// changes that list inside the caller's map as well.
			list.add("AUTOMATION-WH-4-TERRITORY-1");
			list.add("AUTOMATION-WH-5-TERRITORY-1");
			if (list.size() > 0) {
				docType = "OC Non Applicable Territory";
				parentField = "not_applicable_territory";
				key = "territory";
				arrayName = "not_applicable_territory";
				addDetailsToPayload(list);
			}
		}

		if (map.containsKey("customer_group")) {
			list = (List<String>) map.get("customer_group");
			// Values listed under customer_group are written as sales_person_type rows of the
			// exclude-sales-type table.
			if (list.size() > 0) {
				docType = "OC Exclude Sales Type";
				parentField = "oc_exclude_sales_type";
				key = "sales_person_type";
				arrayName = "oc_exclude_sales_type";
				addDetailsToPayload(list);
			}
		}

	}

	@SuppressWarnings("unchecked")
	public static void updateOcValidateFor(List<Object> dataList) {
		String OC_NAME;
		JsonArray array = new JsonArray();
		for (int i = 0; i < dataList.size(); i++) {
			HashMap<String, Object> map = (HashMap<String, Object>) dataList.get(i);
			OC_NAME = AutomationUtils.getTestData("${OC_NAME}");

			JsonObject validateForPayload = new JsonObject();
			validateForPayload.addProperty("docstatus", 0);
			validateForPayload.addProperty("doctype", "Order Constraint Validate For");
			validateForPayload.addProperty("name", "New Order Constraint Validate For 1");
			validateForPayload.addProperty("__islocal", 1);
			validateForPayload.addProperty("__unsaved", 1);
			validateForPayload.addProperty("type", map.get("type").toString());
			validateForPayload.addProperty("comparator", map.get("comparator").toString());
			validateForPayload.addProperty("value", map.get("value").toString());
			validateForPayload.addProperty("parent", OC_NAME);
			validateForPayload.addProperty("parentfield", "compair_for");
			validateForPayload.addProperty("parenttype", "Order Constraint");
			validateForPayload.addProperty("idx", i);
			validateForPayload.addProperty("__unedited", false);
			array.add(validateForPayload);
		}

		// The whole compair_for array is replaced, so only the rows from this call are kept.
		updatePayload.add("compair_for", array);

	}

	public static JsonObject prepareUpdateOcJsonPayload(Map<String, Object> testDataMap, String ocName)
			throws IOException {

		// The fresh fetch supplies the current modified value, which the save request sends back
		// with the document it is updating.
		getOrderConstraint(ocName);
		CommonApiPage.getResponseStringAttribute("message.name", "OC_NAME");
		CommonApiPage.getResponseStringAttribute("message.modified", "OC_MODIFIED_DATE");
		CommonApiPage.getResponseStringAttribute("message.from_date", "FORM_DATE");

		String OC_NAME = AutomationUtils.getTestData("${OC_NAME}");
		String OC_MODIFIED_DATE = AutomationUtils.getTestData("${OC_MODIFIED_DATE}");
		String FROM_DATE;
		String TO_DATE;

		// Only this title takes its date range from runtime values fromDate and toDate; every
		// other constraint keeps its stored from_date and gets a fixed end date.
		if (ocName.equalsIgnoreCase("today_oc_for_automation")) {
			FROM_DATE = AutomationUtils.get("fromDate").toString();
			TO_DATE = AutomationUtils.get("toDate").toString();
		} else {
			FROM_DATE = AutomationUtils.getTestData("${FORM_DATE}");
			TO_DATE = "2099-03-31";
		}

		// This local object is returned to the caller, which installs it as the shared
		// updatePayload.
		JsonObject updatePayload = new JsonObject();
		updatePayload.addProperty("disabled", 0);
		updatePayload.addProperty("name", OC_NAME);
		updatePayload.addProperty("modified", OC_MODIFIED_DATE);
		updatePayload.addProperty("idx", 0);
		updatePayload.addProperty("docstatus", 0);
		updatePayload.addProperty("title", ocName);
		updatePayload.addProperty("from_date", FROM_DATE);
		updatePayload.addProperty("to_date", TO_DATE);

		updatePayload.addProperty("matric", testDataMap.get("matric").toString());
		updatePayload.addProperty("matric_value_type", testDataMap.get("matric_value_type").toString());
		// matric_value and metadata are parsed as doubles, so a non-numeric value throws
		// NumberFormatException; matric, matric_value_type and matric_value must be present or
		// toString fails on null.
		updatePayload.addProperty("matric_value", Double.parseDouble(testDataMap.get("matric_value").toString()));
		if (testDataMap.containsKey("metadata"))
			updatePayload.addProperty("metadata", Double.parseDouble(testDataMap.get("metadata").toString()));
		updatePayload.addProperty("doctype", "Order Constraint");

		return updatePayload;

	}

	public static JsonObject prepareUpdateOcPayloadForOthers(Map<String, Object> map) {
		for (Map.Entry<String, Object> mapElement : map.entrySet()) {
			// The two text fields are copied as strings; every other key is sent as a number, for
			// example "5" becomes 5.0.
			if (mapElement.getKey().equals("app_display_content")
					|| mapElement.getKey().equals("message_template"))
				updatePayload.addProperty(mapElement.getKey(), mapElement.getValue().toString());
			else
				updatePayload.addProperty(mapElement.getKey(), Double.parseDouble(mapElement.getValue().toString()));
		}

		return updatePayload;

	}

	/**
	 * Sends the shared payload as the doc form field with action Save through the post-save-docs
	 * request, using PUT, and requires a 200 status.
	 */
	public static void updateApiCall() throws IOException {
		log.info("Inside update oc api call");

		HashMap<String, String> paramMap = new HashMap<>();
		HashMap<String, String> formParamMap = new HashMap<>();
		HashMap<String, String> headerMap = new HashMap<>();
		AutomationUtils.getTestData(updatePayload.toString());
		formParamMap.put("doc", updatePayload.toString());
		formParamMap.put("action", "Save");
		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Accept", "application/json");

		CommonApiMethod.getPutCall("with-run", "post-save-docs", paramMap, formParamMap, headerMap);
		CommonApiPage.verifyStatusCode(200);
		log.info("Order constraints are updated successfully");

	}

}
