/*
 * Wraps REST calls that tests use for setup and cleanup. Each method fills header, query and form
 * maps and hands them to CommonApiMethod or FrappeApi, and the reply lands in the inherited
 * response field, which the following lines read for status codes and JSON values. Login methods
 * pass "cookie" to CommonApiPage.getLoginApiResponseHeader, and later requests send the
 * "${cookie}" placeholder; the project helpers call withRunLoginApi themselves. Values read with
 * getResponseStringAttribute are saved under a key and reused as "${key}" placeholders, which
 * fixes the order of pairs such as matrixCreateAsset followed by matrixSubmitAsset.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.restassured.response.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description :Contains With-Run Api Template
 */
public class ErApiPages extends Step {

	/**
	 * Log4j logger for the results of cancellations, cache refresh and the OTP fetch.
	 */
	static Logger log = LogManager.getLogger(ErApiPages.class);

	/**
	 * @Description :This Method performs get Login Api on WithRun
	 * @param :username, password
	 * @throws IOException
	 */
	public static void withRunLoginApi(String username, String password) throws IOException {
		// The credentials go as parameters for the "get-login-user" endpoint of the "with-run"
		// service. The status must be 200 before the cookie header is read.
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("username", username);
		paramMap.put("password", password);

		HashMap<String, String> headerMap = new HashMap<>();
		headerMap.put("Accept", "application/json");
		headerMap.put("Content-Type", "application/json");

		CommonApiMethod.getApiCall("with-run", "get-login-user", paramMap, headerMap);
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getLoginApiResponseHeader("cookie");
	}

	/**
	 * @Description : This Method performs post save-cancel api on WithRun
	 * @param : docType, name
	 * @throws IOException
	 */
	public static void frappeSaveCancelApi(String docType, String name) throws IOException {
		HashMap<String, String> paramMap = new HashMap<>();
		HashMap<String, String> formParamMap = new HashMap<>();
		HashMap<String, String> headerMap = new HashMap<>();

		// Only doctype and name are sent, as form data. The query map stays empty.
		formParamMap.put("doctype", docType);
		formParamMap.put("name", name);
		headerMap.put("Accept", "application/json");
		headerMap.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("with-run", FrappeApi.FRAPPE_DESK_SAVE_CANCEL_API, paramMap, formParamMap,
				headerMap);
	}

//Home Runner Login API
	public static void homeRunnerLoginApi(String username, String password) throws IOException {
		// The path carries {usr} and {pwd} placeholders that match the paramMap keys. Unlike
		// withRunLoginApi, no status code is checked before the cookie is read.
		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> paramMap = new HashMap<>();
		headerMap.put("Accept", "application/json");
		paramMap.put("usr", username);
		paramMap.put("pwd", password);

		CommonApiMethod.getApiCall("https://portal.example",
				"/api/method/login?usr={usr}&pwd={pwd}", paramMap, headerMap);
		CommonApiPage.getLoginApiResponseHeader("cookie");

	}

//Home Runner Get-Catalogue
	public static Response homeRunnerGetCatalogue(String username, String password) throws IOException {
		// Logs in first so the Cookie placeholder refers to this session. The returned object is
		// the shared response, so it holds the catalogue reply only until the next call replaces
		// it.
		homeRunnerLoginApi(username, password);
		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> paramMap = new HashMap<>();

		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Accept", "application/json");
		headerMap.put("Content-Type", "application/json");

		CommonApiMethod.getApiCall("https://portal.example",
				"/api/method/homerunners.api.v2.catalogue.get_catalogue", paramMap, headerMap);
		return response;

	}

	/**
	 * @Description :This Method performs get Login Api on Matrix
	 * @param : username, password
	 * @throws IOException
	 */
	public static void matrixRunLoginApi(String username, String password) throws IOException {
		// The login request itself already sends the "${cookie}" placeholder, and the cookie is
		// then read again from its reply.
		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> paramMap = new HashMap<>();

		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Accept", "application/json");

		CommonApiMethod.getApiCall("matrix", "get-login", paramMap, headerMap);
		CommonApiPage.getLoginApiResponseHeader("cookie");
	}

	/**
	 * @Description : Api to Update Sales Person status
	 * @param : value,salesPerson
	 * @throws IOException
	 */
	public static void withRunSaveDocsApi(String value, String salesPerson) throws IOException {
		HashMap<String, String> paramMap = new HashMap<>();
		HashMap<String, String> formParamMap = new HashMap<>();
		HashMap<String, String> headerMap = new HashMap<>();

		// Sets the disabled field of the Beat Plan document named salesPerson to value. The value
		// is passed through as given.
		formParamMap.put("doctype", "Beat Plan");
		formParamMap.put("name", salesPerson);
		formParamMap.put("fieldname", "disabled");
		formParamMap.put("value", value);
		headerMap.put("Accept", "application/json");
		headerMap.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("with-run", "post-set-value", paramMap, formParamMap, headerMap);

	}

	/**
	 * @Description : Api to create Asset
	 * @throws IOException
	 */
	public static void matrixCreateAsset() throws IOException {
		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> paramMap = new HashMap<>();
		HashMap<String, String> formParamMap = new HashMap<>();

		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Accept", "application/json");
		// Saves with action "Save", then stores docs[0] of the reply under "asset-movement-doc",
		// the key that matrixSubmitAsset sends back.
		formParamMap.put("doc", "/asset-movement.txt");
		formParamMap.put("action", "Save");

		CommonApiMethod.getPostCall("matrix", "post-save-docs", paramMap, formParamMap, headerMap);
		CommonApiPage.getResponseStringAttribute("docs[0]", "asset-movement-doc");
	}

	/**
	 * @Description : Api to Submit Asset
	 * @throws IOException
	 */
	public static void matrixSubmitAsset() throws IOException {
		HashMap<String, String> paramMap = new HashMap<>();
		HashMap<String, String> headerMap = new HashMap<>();

		HashMap<String, String> formParamMap = new HashMap<>();
		// The doc goes in its own map and is passed to the six-argument getPostCall overload,
		// separate from the action field.
		HashMap<String, String> formParamMapObject = new HashMap<>();

		headerMap.put("Accept", "application/json");
		headerMap.put("Cookie", "${cookie}");

		formParamMap.put("action", "Submit");
		formParamMapObject.put("doc", "${asset-movement-doc}");

		CommonApiMethod.getPostCall("matrix", "post-save-docs", paramMap, formParamMap, formParamMapObject, headerMap);
	}

	/**
	 * Cancels the sales invoice, then the sales order, then the quotation. Each lookup overwrites
	 * response, and each cancel runs only when its lookup returned 200. Each log line reports the
	 * status of the cancel call, because saveCancelApi has already replaced response by then.
	 */
	public static void cancelSalesOrder(String orderId) throws IOException {
		withRunLoginApi("${with-run-username}", "${with-run-password}");
		// The invoice is found through its against_sales_order field, and the filter JSON is built
		// by string concatenation around orderId.
		FrappeApi.clientGetValueApiByFiltersAndFieldName("Sales Invoice",
				"{\"against_sales_order\":\"" + orderId + "\"}", "name");
		if (response.statusCode() == 200) {
			String invoiceId = response.jsonPath().getString("message.name");
			FrappeApi.saveCancelApi("Sales Invoice", invoiceId);
			log.info("Sales Invoice : " + invoiceId + " cancellation response status -> " + response.statusCode());
		}
		FrappeApi.clientGetApiByFilters("Sales Order", "{\"name\":\"" + orderId + "\"}");
		if (response.statusCode() == 200) {
			FrappeApi.saveCancelApi("Sales Order", orderId);
			log.info("Sales order : " + orderId + " cancellation response status -> " + response.statusCode());
		}
		// The quotation id is read from the prevdoc_docname field of the order's items.
		FrappeApi.clientGetValueApiByFiltersAndFieldName("Sales Order Item", "{\"parent\":\"" + orderId + "\"}",
				"prevdoc_docname");
		if (response.statusCode() == 200) {
			String quotationId = response.jsonPath().getString("message.prevdoc_docname");
			FrappeApi.saveCancelApi("Quotation", quotationId);
			log.info("Quotation : " + quotationId + " cancellation response status -> " + response.statusCode());
		}
	}

	/**
	 * If the custom field exists, its creation and modified values are stored from message.
	 * Otherwise it is created from "/create_customfield.json" and the same two keys are read from
	 * docs[0] of the save reply. Either way, both keys are filled before the update call runs.
	 */
	public static void cacheRefresh(String customFieldName) throws IOException {
		FrappeApi.clientGetApiByFilters("Custom Field", "{\"name\":\"" + customFieldName + "\"}");
		if (response.statusCode() == 200) {
			CommonApiPage.getResponseStringAttribute("message.creation", "creation");
			CommonApiPage.getResponseStringAttribute("message.modified", "modified");
		} else {
			FrappeApi.saveDocsPostApi("/create_customfield.json", "Save");
			CommonApiPage.getResponseStringAttribute("docs[0].creation", "creation");
			CommonApiPage.getResponseStringAttribute("docs[0].modified", "modified");
		}
		FrappeApi.saveDocsPutApi("/update_customfield.json", "Save");
		log.info("Cache refreshed -> " + response.statusCode());
	}

	/**
	 * dataList.get(0) builds the requester reason "<value>-RequesterReason-${DATE-yyyy-MM-dd}", so
	 * only a request raised on the current date matches. This method does not log in, so a session
	 * must already exist.
	 */
	public static void closeAndOpenProject(List<String> dataList) throws IOException {
		FrappeApi.clientGetApiByFilters("Project Closure Request",
				"{\"requester_reason\":\"" + dataList.get(0) + "-RequesterReason-${DATE-yyyy-MM-dd}\"}");
		// With no request found: raise one, look it up again to store its name as nameValue, close
		// it, and create the project. A found request is closed and the project recreated only
		// when its status is "Open". Any other status does nothing.
		if (response.statusCode() != 200) {
			FrappeApi.projectClosure(dataList);
			CommonApiPage.verifyStatusCode(200);
			FrappeApi.clientGetApiByFilters("Project Closure Request",
					"{\"requester_reason\":\"" + dataList.get(0) + "-RequesterReason-${DATE-yyyy-MM-dd}\"}");
			CommonApiPage.getResponseStringAttribute("message.name", "nameValue");
			CommonApiPage.verifyStatusCode(200);
			FrappeApi.clientSetValueApi("Project Closure Request", "${nameValue}", "status", "Close");
			CommonApiPage.verifyStatusCode(200);
			FrappeApi.createProject(dataList.get(0));
			CommonApiPage.verifyStatusCode(200);
		} else if (response.statusCode() == 200) {
			CommonApiPage.getResponseStringAttribute("message.name", "nameValue");
			String status = response.jsonPath().getString("message.status");
			if (status.equalsIgnoreCase("Open")) {
				FrappeApi.clientSetValueApi("Project Closure Request", "${nameValue}", "status", "Close");
				CommonApiPage.verifyStatusCode(200);
				FrappeApi.createProject(dataList.get(0));
				CommonApiPage.verifyStatusCode(200);
			}
		}
	}

	/**
	 * Indexes 1 and 2 of dataList are the username and password. A closure is raised only when the
	 * lookup for the current date's request fails.
	 */
	public static void closeProject(List<String> dataList) throws IOException {
		// With-Run Login Api
		withRunLoginApi(dataList.get(1), dataList.get(2));
		FrappeApi.clientGetApiByFilters("Project Closure Request",
				"{\"requester_reason\":\"" + dataList.get(0) + "-RequesterReason-${DATE-yyyy-MM-dd}\"}");
		if (response.statusCode() != 200) {
			FrappeApi.projectClosure(dataList);
			// _server_messages can be absent, which is why null is checked. A rejection that
			// contains the "Already Project Closure Request Raised" text is logged instead of
			// failing the status check.
			String message = response.jsonPath().get("_server_messages");
			if (message != null && message.contains("Error !!! Already Project Closure Request Raised")) {
				log.info("Already Project Closure Request Raised");
			} else {
				CommonApiPage.verifyStatusCode(200);
			}
		}
	}

	public static void updateProjectClosureStatus(List<String> dataList) throws IOException {
		// With-Run Login Api
		withRunLoginApi(dataList.get(1), dataList.get(2));
		// to get the Project Closure Request
		FrappeApi.clientGetApiByFilters("Project Closure Request",
				"{\"requester_reason\":\"" + dataList.get(0) + "-RequesterReason-${DATE-yyyy-MM-dd}\"}");
		// The lookup must return 200. The method then pauses 5 seconds before reading the request
		// name and setting its status to Close.
		CommonApiPage.verifyStatusCode(200);
		log.info("Project closure request created successfully");
		getUiActions().waitForSeconds(5);
		CommonApiPage.getResponseStringAttribute("message.name", "nameValue");
		FrappeApi.clientSetValueApi("Project Closure Request", "${nameValue}", "status", "Close");
		log.info("Project closure request closed successfully");
		CommonApiPage.verifyStatusCode(200);
	}

	/**
	 * Logs in with indexes 1 and 2 of dataList, then creates the project named by index 0 and
	 * requires 200.
	 */
	public static void openProject(List<String> dataList) throws IOException {
		// With-Run Login Api
		withRunLoginApi(dataList.get(1), dataList.get(2));
		// to open project
		FrappeApi.createProject(dataList.get(0));
		CommonApiPage.verifyStatusCode(200);
	}

	/**
	 * The base URL is chosen by TEST_ENV, compared case-insensitively. "preprod" and "production"
	 * map to the same host, and any other value leaves baseUrl empty. Authorization comes from the
	 * "${CAS_API_TOKEN}" placeholder.
	 */
	public static void getCasOtp(String mobileNo) throws IOException {
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("search_value", mobileNo);
		paramMap.put("search_key", "mobile_no");
		
		HashMap<String, String> headerMap = new HashMap<>();
		headerMap.put("Accept", "application/json");
		headerMap.put("Authorization", "${CAS_API_TOKEN}");
		String baseUrl="";
		if(AutomationProperties.TEST_ENV.equalsIgnoreCase("doha")) {
			baseUrl="https://staging-auth.example";
		}else if(AutomationProperties.TEST_ENV.equalsIgnoreCase("preprod")) {
			baseUrl="https://auth.example";
		}else if(AutomationProperties.TEST_ENV.equalsIgnoreCase("production")) {
			baseUrl="https://auth.example";
		}
		CommonApiMethod.getApiCall(baseUrl, "/api/method/cas.api.get_otp_by_user_or_mobile?search_value={search_value}&search_key={search_key}", paramMap, headerMap);
		CommonApiPage.verifyStatusCode(200);
		
		// the OTP is the last ':'-separated value of the response body
		String[] array = response.asString().split(":");
		String lastIndexValue = array[array.length-1];
		// For a last segment of "\"482913\"}", removing quotes, closing braces and backslashes and
		// then trimming leaves 482913. That result is stored under "otp" in the test context.
		String otp = lastIndexValue.replaceAll("\\\"", "").replaceAll("}", "").replaceAll("\\\\", "").trim();
		AutomationUtils.getTestContext().put("otp", otp);
		log.info("Login Otp fetched");
	}

	/**
	 * Looks up the customer by exact customer_name, requires status 200, and saves message.name
	 * under "customer_id".
	 */
	public static void getCustomerDetailsByApi(String value) throws IOException {
		FrappeApi.clientGetApiByFilters("Customer",
				"{\"customer_name\":\"" + value + "\"}");
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("message.name", "customer_id");
	}
}
