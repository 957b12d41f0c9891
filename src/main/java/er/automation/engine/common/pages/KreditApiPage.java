package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description : Kredit docType calls, each on the base-url key (actionBy) and resource (endPoint) given
 */
public class KreditApiPage extends Step {

	static Logger log = LogManager.getLogger(KreditApiPage.class);

	public static void getDocTypeDetailsByFiltersAndFields(String actionBy, String endPoint, String doctype,
			String filters, String fields) throws IOException {
		HashMap<String, String> reqParamMap = new HashMap<>();
		reqParamMap.put("doctype", doctype);
		reqParamMap.put("filters", filters);
		reqParamMap.put("fields", fields);
		HashMap<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("Accept", "application/json");
		reqHeaderMap.put("Cookie", "${cookie}");
		CommonApiMethod.getApiCall(actionBy, endPoint, new HashMap<>(), reqParamMap, reqHeaderMap);
	}

	public static void getDocTypeDetailsByName(String actionBy, String endPoint, String doctype, String name)
			throws IOException {
		FrappeApi.clientGetApiByName(actionBy, endPoint, doctype, name);
	}

	public static void saveDocsPostApiWithPayload(String actionBy, String endPoint, String sourceFileName,
			String payloadName) throws IOException {
		FrappeApi.saveDocsPostApiWithPayload(actionBy, endPoint, sourceFileName, payloadName);
	}

	/**
	 * @Description : sets the fields of a Kredit record: values is a JSON object of field → value
	 * (frappe.client.set_value takes such an object as fieldname when no value is given)
	 */
	public static void setDetails(String doctype, String name, String values) throws IOException {
		FrappeApi.clientSetValueApi("kredit-base-url", doctype, name, values, "");
		log.info(doctype + " : " + name + " set -> " + response.statusCode());
	}

	public static void saveDocsPostApiWithFormData(String actionBy, String endPoint, String doc, String action)
			throws IOException {
		FrappeApi.saveDocsPostApi(actionBy, endPoint, doc, action);
	}
}
