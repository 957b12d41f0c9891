/*
 * Builds and sends HTTP requests for test steps against a document-style server API, mostly GET
 * and POST calls handed to CommonApiMethod as a base-URL key, a relative endpoint, path
 * parameters, form parameters and headers. Most operations come in overloads: the short form uses
 * the "api-base-url" key and a fixed endpoint constant, while longer forms let the caller pick the
 * base-URL key (actionBy) and the endpoint. No method returns the result; it is read afterwards
 * from the response field inherited from Step, which several methods here inspect to choose
 * retries or follow-up calls. The login methods check for a 200 and then capture the cookie
 * header, and nearly every other request sends a Cookie header given as the ${cookie} token, so a
 * login comes first in a flow.
 */
package er.automation.engine.common.pages;

import er.automation.engine.actions.ApiActions;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.cucumber.datatable.DataTable;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members, so every caller shares the same header map, and the response is read
 * through the static field it inherits from Step.
 */
public class FrappeApi extends Step {

  static Logger log = LogManager.getLogger(FrappeApi.class);

  // Endpoints

  public static String USER_LOGIN_API = "/api/method/login?usr={username}&pwd={password}";

  /**
   * Relative paths appended to whatever base URL the actionBy key selects. They are public and not
   * final, so any code can reassign one for the rest of the run.
   */
  public static String FRAPPE_CLIENT_GET_API = "/api/method/frappe.client.get";
  public static String FRAPPE_CLIENT_GET_LIST_API = "/api/method/frappe.client.get_list";
  public static String FRAPPE_CLIENT_GET_VALUE_API = "/api/method/frappe.client.get_value";
  public static String FRAPPE_CLIENT_SET_VALUE_API = "/api/method/frappe.client.set_value";
  public static String FRAPPE_DESK_SAVE_CANCEL_API = "/api/method/frappe.desk.form.save.cancel";
  public static String FRAPPE_SAVE_DOCS_API = "/api/method/frappe.desk.form.save.savedocs";
  public static String FRAPPE_APPLY_SUPER_FLOW = "/api/method/erpnow.superflow.superflow.apply_superflow";
  public static String FRAPPE_POWER_FLOW = "/api/method/latte.business_process.powerflow.powerflow.execute_action";
  public static String FRAPPE_WORKFLOW = "/api/method/frappe.model.workflow.apply_workflow";
  /**
   * The {doctype} and {value} placeholders have the same names as the path-parameter keys that
   * deleteDocType puts, so doctype "Item" with value "ITEM-1" corresponds to
   * /api/resource/Item/ITEM-1.
   */
  public static String FRAPPE_DELETE_DOC_TYPE = "/api/resource/{doctype}/{value}";
  public static String FRAPPE_RUN_SERVER_OBJECT = "/api/method/runserverobj";
  public static String ERPNEXT_OFFLINE_SYNC = "/api/method/withrun_erpnext.docevents.app_offline_sync.sync_data";
  public static String PROJECT_CLOSURE_REQUEST = "/api/method/erpnow.project.api.project_closure_request.create_project_closure_request";
  public static String CREATE_PROJECT__REQUEST = "/api/method/latte.dashboard.doctype.dashboard_configuration.dashboard_configuration.create_project";
  public static String CREATE_PO = "/api/method/withrun_erpnext.withrun_erpnext.doctype.po_creation_page.po_creation_page.create_po";
  public static String REASON_TRACKER = "/api/method/withrun_erpnext.withrun_erpnext.doctype.reason_tracker.api.add_multiple_reasons";
  public static String CREATE_MR = "/api/method/withrun_erpnext.withrun_procurement.doctype.automation_mr_settings.auto_mr.enqueue_mr_creation_for_warehouse";
  public static String CREATE_PR = "/api/method/withrun_erpnext.withrun_erpnext.page.pr_creation_tool.pr_creation_tool.create_pr";
  public static String MAPPED_DOC = "/api/method/frappe.model.mapper.make_mapped_doc";
  public static String SUBMIT_DOC_API = "/api/method/frappe.client.submit";
  public static String STATION_CLOSE_APPROVAL_REQUEST = "/api/method/withrun_erpnext.withrun_erpnext.doctype.station_operation_log.station_operation_log.request_for_approval";
  public static String APPROVE_STATION_CLOSURE = "/api/method/withrun_erpnext.withrun_erpnext.doctype.station_operation_log.station_operation_log.approve";




  /**
   * Static header store shared by every caller for the whole run; its contents are replaced, not
   * merged, by setHeaderForFrappeApi.
   */
  public static HashMap<String, String> frappeHeaderMap = new HashMap<String, String>();

  /**
   * Clears before copying, so the map ends up holding exactly the given entries and nothing left
   * from an earlier call. An empty input leaves it empty, and a null input makes putAll throw
   * NullPointerException after the clear has already emptied the map.
   */
  public static void setHeaderForFrappeApi(Map<String, String> inputValues) {
    frappeHeaderMap.clear();
    frappeHeaderMap.putAll(inputValues);
  }

  /**
   * Credentials go in as path parameters whose keys match the {username} and {password}
   * placeholders in USER_LOGIN_API, sent as a GET on the "api-base-url" key. No Cookie header is
   * sent, since this call is the one that obtains the cookie. The status is checked for 200 before
   * the cookie header is captured from the response.
   */
  public static void userLogin(String userName, String userPassword) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    pathParamMap.put("username", userName);
    pathParamMap.put("password", userPassword);
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getApiCall("api-base-url", USER_LOGIN_API, pathParamMap, reqHeaderMap);
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getLoginApiResponseHeader("cookie");
  }

  /**
   * Same login sequence, but both the base-URL key and the endpoint come from the caller. The
   * endpoint needs {username} and {password} placeholders to match the path-parameter keys put
   * here.
   */
  public static void userLogin (String actionBy, String endPoint,String userName, String userPassword) throws  IOException{
    HashMap<String, String> pathParamMap = new HashMap<>();
    pathParamMap.put("username", userName);
    pathParamMap.put("password", userPassword);
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getApiCall(actionBy, endPoint, pathParamMap, reqHeaderMap);
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getLoginApiResponseHeader("cookie");
  }

  /**
   * Uses the USER_LOGIN_API template with a caller-chosen base-URL key, so one login template
   * serves any configured server.
   */
  public static void userLogin(String actionBy,String userName, String userPassword) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    pathParamMap.put("username", userName);
    pathParamMap.put("password", userPassword);
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getApiCall(actionBy, USER_LOGIN_API, pathParamMap, reqHeaderMap);
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getLoginApiResponseHeader("cookie");
  }

  /**
   * Sends the document and the action as form parameters, not as a JSON body. The Cookie value is
   * the literal ${cookie} token, handed on to CommonApiMethod as it stands. createPurchaseInvoice
   * calls this with action "Save".
   */
  public static void saveDocsPostApi(String doc, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doc", doc);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_SAVE_DOCS_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Same doc and action parameters, with the base-URL key and endpoint chosen by the caller
   * instead of FRAPPE_SAVE_DOCS_API.
   */
  public static void saveDocsPostApi(String actionBy,String endPoint, String doc, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doc", doc);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Row 0 of the table gives the base-URL key and the endpoint, and every later row gives one form
   * parameter as key and value. For example, rows [api-base-url, /api/method/x], [doc, D1],
   * [action, Save] post doc=D1 and action=Save. A repeated key keeps its last value, and an empty
   * table throws IndexOutOfBoundsException at get(0). Only an Accept header is set, with no
   * Cookie.
   */
  public static void postApiWithFormParamMap(List<List<String>> dataTableList) throws IOException
  {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    int row = 1;
    while (row < dataTableList.size()) {
      reqParamMap.put(dataTableList.get(row).get(0), dataTableList.get(row).get(1));
      row++;
    }
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall(dataTableList.get(0).get(0), dataTableList.get(0).get(1), pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The reason text travels in the "values" parameter, next to the doctype and the document name.
   */
  public static void updateReasonTracker(String doctype, String name, String reason)
          throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqParamMap.put("values", reason);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", REASON_TRACKER, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The given name is sent under the "doc" parameter key.
   */
  public static void createPO(String name) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doc", name);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", CREATE_PO, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Posts a single "warehouse" form parameter to CREATE_MR on the default base URL.
   */
  public static void generateMR(String warehouse) throws IOException{
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("warehouse", warehouse);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", CREATE_MR, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The endpoint is fixed to FRAPPE_WORKFLOW, and actionBy chooses only which base URL receives
   * the doc and action.
   */
  public static void workflowPostApi(String actionBy,String doc, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doc", doc);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall(actionBy, FRAPPE_WORKFLOW, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Same doc and action parameters as the overload above, with the endpoint also chosen by the
   * caller.
   */
  public static void workflowPostApi(String actionBy,String endPoint, String doc, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doc", doc);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Sends the payload list through the getPostCall overload that takes a payload in place of a
   * form-parameter map. Content-Type is set to application/json for that body.
   */
  public static void saveDocsPostApiWithPayload(List<String> payload) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Content-Type", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_SAVE_DOCS_API, pathParamMap, reqHeaderMap, payload);
  }

  /**
   * The body is named by a source file and a payload name, both passed on to getPostCall, with
   * JSON content headers and the cookie token.
   */
  public static void saveDocsPostApiWithPayload(String actionBy,String endPoint,String sourceFileName, String payloadName) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Content-Type", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall(actionBy,endPoint, pathParamMap, reqHeaderMap, sourceFileName,payloadName);
  }

  /**
   * Carries no Cookie header, like the other login methods. After the post it checks for a 200 and
   * then captures the cookie header from the response.
   */
  public static void loginToKredit(String actionBy,String endPoint,String sourceFileName, String payloadName) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Content-Type", "application/json");
    CommonApiMethod.getPostCall(actionBy, endPoint, pathParamMap, reqHeaderMap, sourceFileName,payloadName);
    CommonApiPage.verifyStatusCode(200);
    CommonApiPage.getLoginApiResponseHeader("cookie");
  }


  /**
   * Same shape as the list-payload saveDocsPostApiWithPayload, with the JSON body posted to
   * ERPNEXT_OFFLINE_SYNC instead.
   */
  public static void erpNextOfflineSync(List<String> payload) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Content-Type", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", ERPNEXT_OFFLINE_SYNC, pathParamMap, reqHeaderMap, payload);
  }

  /**
   * Same parameters as saveDocsPostApi, but sent through getPutCall as a PUT request.
   */
  public static void saveDocsPutApi(String doc, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doc", doc);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPutCall("api-base-url", FRAPPE_SAVE_DOCS_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * PUT variant with a caller-chosen base-URL key and endpoint.
   */
  public static void saveDocsPutApi(String actionBy,String endPoint, String doc, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doc", doc);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPutCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Identifies the document to cancel by doctype and name only; no other fields are sent.
   */
  public static void saveCancelApi(String doctype, String name) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_DESK_SAVE_CANCEL_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Cancel variant with a caller-chosen base-URL key and endpoint.
   */
  public static void saveCancelApi(String actionBy,String endPoint,String doctype, String name) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Fetches a single document by doctype and name through FRAPPE_CLIENT_GET_API; the body is left
   * in the inherited response.
   */
  public static void clientGetApiByName(String doctype, String name) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Fetch-by-name variant with a caller-chosen base-URL key and endpoint.
   */
  public static void clientGetApiByName(String actionBy,String endPoint,String doctype, String name) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The caller's key becomes a parameter name of its own next to doctype. A key of "doctype"
   * replaces the doctype value in the map, since both are put under the same key.
   */
  public static void clientGetApiBySingleFilter(String doctype, String key, String value) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put(key, value);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Single-filter variant in which both the base-URL key and the endpoint come from the caller.
   */
  public static void clientGetApiBySingleFilter(String actionBy,String endPoint,String doctype, String key, String value) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put(key, value);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Single-filter variant with the endpoint fixed to FRAPPE_CLIENT_GET_API and only the base-URL
   * key chosen by the caller.
   */
  public static void clientGetApiBySingleFilter(String actionBy, String doctype, String key, String value) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put(key, value);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall(actionBy, FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Sends only the doctype, with no name or filter parameter.
   */
  public static void clientGetDocType(String doctype) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Builds the same request as the two-argument clientGetApiByName: doctype and name sent to
   * FRAPPE_CLIENT_GET_API.
   */
  public static void clientGetDocType(String doctype, String name) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The filters string is passed as it stands, normally JSON text such as {"status":"Open"}.
   * Authentication depends on the environment, as decided below.
   */
  public static void clientGetApiByFilters(String doctype, String filters) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqHeaderMap.put("Accept", "application/json");

    // The comparison ignores case, so a TEST_ENV of "Production" also takes the token branch. In
    // that case the Authorization header carries the ${WITHRUN_API_TOKEN} token and no Cookie is
    // sent.
    if(AutomationProperties.TEST_ENV.equalsIgnoreCase("production")){
      reqHeaderMap.put("Authorization", "${WITHRUN_API_TOKEN}");
    }
    else{
      reqHeaderMap.put("Cookie", "${cookie}");
    }

    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Unlike the two-argument overload, this variant always sends the Cookie token, whatever
   * TEST_ENV holds.
   */
  public static void clientGetApiByFilters(String actionBy,String endPoint, String doctype, String filters) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Adds a "parent" parameter beside doctype and filters, with the endpoint fixed to
   * FRAPPE_CLIENT_GET_API.
   */
  public static void clientGetApiByFiltersAndParent(String actionBy, String doctype, String filters, String parent) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqParamMap.put("parent", parent);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall(actionBy, FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Applies the same environment-based choice between Authorization and Cookie as
   * clientGetApiByFilters, then repeats the GET until one returns 200.
   */
  public static void clientGetApiByFiltersWithRetrials(String doctype, String filters) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqHeaderMap.put("Accept", "application/json");

    if(AutomationProperties.TEST_ENV.equalsIgnoreCase("production")){
      reqHeaderMap.put("Authorization", "${WITHRUN_API_TOKEN}");
    }
    else{
      reqHeaderMap.put("Cookie", "${cookie}");
    }

    // At most 7 attempts, with a 5000 ms pause after each attempt that is not a 200, the seventh
    // included. Seven failures cost 7 calls and about 35 seconds and end without an exception,
    // leaving the last failed response for the caller to check. An interruption during the pause
    // is printed, and the loop goes on to the next attempt.
    for (int i = 0; i < 7; i++) {
      CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_API, pathParamMap, reqParamMap, reqHeaderMap);
      // Reads the status from the response field inherited from Step after each call.
      if(response.statusCode() == 200){
        break;
      }
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Retry variant with a caller-chosen base-URL key and endpoint. It always sends the Cookie
   * token, and it uses the same 7 attempts with 5-second pauses.
   */
  public static void clientGetApiByFiltersWithRetrials(String actionBy,String endPoint, String doctype, String filters) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    for (int i = 0; i < 7; i++) {
      CommonApiMethod.getApiCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
      if(response.statusCode() == 200){
        break;
      }
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * limit_page_length is fixed at 10000, so a filter that matches more rows than that returns only
   * the first 10000.
   */
  public static void clientGetListApiByFilters(String doctype, String filters) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqParamMap.put("limit_page_length", "10000");
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_LIST_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Sends doctype and filters to FRAPPE_CLIENT_GET_VALUE_API without naming a field.
   */
  public static void clientGetValueApiByFilters(String doctype, String filters) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_VALUE_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Adds "fieldname" so the value lookup asks for a single named field.
   */
  public static void clientGetValueApiByFiltersAndFieldName(String doctype, String filters, String fieldName) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("filters", filters);
    reqParamMap.put("fieldname", fieldName);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_VALUE_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Builds the same three parameters, sent to the same endpoint, as
   * clientGetValueApiByFiltersAndFieldName; the order of the puts has no effect on a HashMap.
   */
  public static void reportviewGet(String doctype, String filters, String fieldName) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("fieldname", fieldName);
    reqParamMap.put("filters", filters);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getApiCall("api-base-url", FRAPPE_CLIENT_GET_VALUE_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Sets one field: docname goes out as "name" and keyValue as "value", posted to
   * FRAPPE_CLIENT_SET_VALUE_API.
   */
  public static void clientSetValueApi(String doctype, String docname, String fieldName, String keyValue) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", docname);
    reqParamMap.put("fieldname", fieldName);
    reqParamMap.put("value", keyValue);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_CLIENT_SET_VALUE_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Builds the request directly on ApiActions instead of going through CommonApiMethod. It takes
   * doctype, name, fieldname and value from the first four rows of the table in that order, so a
   * table with fewer than four rows throws IndexOutOfBoundsException.
   */
  public static void clientSetIntValue(DataTable dataTable) throws IOException {
    List<List<String>> dataTableList =  dataTable.cells();
    // Resets the shared request specification first, so headers or parameters from an earlier
    // request do not carry into this one. This must run before prepareApiUrl and before any use of
    // rs.
    ApiActions.setRequestSpecification();
    ApiActions.prepareApiUrl("api-base-url", FRAPPE_CLIENT_SET_VALUE_API);

    // This method resolves the ${cookie} token itself through AutomationUtils.getTestData, whereas
    // every other method hands the token to CommonApiMethod unresolved.
    ApiActions.rs.header("Cookie", AutomationUtils.getTestData("${cookie}"));

    // Each formParam call is given a whole table row, the list returned by get, and not a single
    // cell.
    ApiActions.rs.formParam("doctype", dataTableList.get(0));
    ApiActions.rs.formParam("name", dataTableList.get(1));
    ApiActions.rs.formParam("fieldname", dataTableList.get(2));
    ApiActions.rs.formParam("value", dataTableList.get(3));
    // Stores the result in Step.response itself, where the other methods here leave that to
    // CommonApiMethod.
    Step.response = ApiActions.rs.post(ApiActions.resourceUrl);
  }

  /**
   * Set-value variant in which the field name is given as key, with the base-URL key and endpoint
   * chosen by the caller.
   */
  public static void clientSetValueApi(String actionBy, String endPoint, String doctype, String name, String key, String value) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqParamMap.put("fieldname", key);
    reqParamMap.put("value", value);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Set-value variant with the endpoint fixed to FRAPPE_CLIENT_SET_VALUE_API and only the base-URL
   * key chosen by the caller.
   */
  public static void clientSetValueApi(String actionBy, String doctype, String name, String key, String value) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("name", name);
    reqParamMap.put("fieldname", key);
    reqParamMap.put("value", value);
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall(actionBy, FRAPPE_CLIENT_SET_VALUE_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The document is named by the "docname" parameter here, not "name" as in the client calls;
   * action gives the step to apply.
   */
  public static void applySuperflow(String doc_type, String doc_name, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doc_type);
    reqParamMap.put("docname", doc_name);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_APPLY_SUPER_FLOW, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Superflow variant with a caller-chosen base-URL key and endpoint.
   */
  public static void applySuperflow(String actionBy,String endPoint,String doc_type, String doc_name, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doc_type);
    reqParamMap.put("docname", doc_name);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Builds a request identical to the four-argument applySuperflow overload: doctype, docname,
   * action and reason posted to FRAPPE_APPLY_SUPER_FLOW on the default base URL.
   */
  public static void applySuperFlowWithReason(String doc_type, String doc_name, String action, String reason) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doc_type);
    reqParamMap.put("docname", doc_name);
    reqParamMap.put("action", action);
    reqParamMap.put("reason", reason);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_APPLY_SUPER_FLOW, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Same parameters as the three-argument applySuperflow, with actionBy choosing the base URL
   * while the endpoint stays FRAPPE_APPLY_SUPER_FLOW.
   */
  public static void applyMatrixSuperflow(String actionBy,String doc_type, String doc_name, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doc_type);
    reqParamMap.put("docname", doc_name);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall(actionBy, FRAPPE_APPLY_SUPER_FLOW, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Adds a "reason" form parameter to the superflow request.
   */
  public static void applySuperflow(String doc_type, String doc_name, String action, String reason) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doc_type);
    reqParamMap.put("docname", doc_name);
    reqParamMap.put("action", action);
    reqParamMap.put("reason", reason);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_APPLY_SUPER_FLOW, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Sends reason as well, and actionBy chooses the base URL while the endpoint stays fixed.
   */
  public static void applyMatrixSuperflow(String actionBy,String doc_type, String doc_name, String action, String reason) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doc_type);
    reqParamMap.put("docname", doc_name);
    reqParamMap.put("action", action);
    reqParamMap.put("reason", reason);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall(actionBy, FRAPPE_APPLY_SUPER_FLOW, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Uses the same doctype, docname and action parameters as the superflow calls, but posts them to
   * FRAPPE_POWER_FLOW.
   */
  public static void applyPowerFlow(String doc_type, String doc_name, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doc_type);
    reqParamMap.put("docname", doc_name);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_POWER_FLOW, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Powerflow variant with a caller-chosen base-URL key and endpoint.
   */
  public static void applyPowerFlow(String actionBy,String endPoint,String doctype, String docname, String action) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("doctype", doctype);
    reqParamMap.put("docname", docname);
    reqParamMap.put("action", action);
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall(actionBy, endPoint, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Sends a DELETE with no form parameters; the document is named only through the path parameters
   * that fill the endpoint template.
   */
  public static void deleteDocType(String docType, String value) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    pathParamMap.put("doctype", docType);
    pathParamMap.put("value", value);
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.deleteApiCall("api-base-url", FRAPPE_DELETE_DOC_TYPE, pathParamMap, reqHeaderMap);
  }

  /**
   * Delete variant in which the caller's endpoint must carry {doctype} and {value} placeholders to
   * use these keys.
   */
  public static void deleteDocType(String actionBy, String endPoint, String docType, String value) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    pathParamMap.put("doctype", docType);
    pathParamMap.put("value", value);
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.deleteApiCall(actionBy, endPoint, pathParamMap, reqHeaderMap);
  }

  /**
   * Row 0 gives a doctype and filters for the lookup, and row 1 gives the doctype and value for
   * the delete. For example, rows [Item, {"item_code":"X"}] and [Item, ${name}] look the record up
   * and then delete it by the name captured from it. Because the lookup uses the two-argument
   * clientGetApiByFilters, it follows the same production/cookie header choice.
   */
  public static void getAndDeleteRecordIfAvailable(List<List<String>> dataTable) throws IOException {
    FrappeApi.clientGetApiByFilters(dataTable.get(0).get(0), dataTable.get(0).get(1));
    // Any status other than 200 counts as "no record", and only a log line is written.
    if (Step.response.statusCode() == 200) {
      // Stores message.name under the test-data name "name" before the delete request is built.
      CommonApiPage.getResponseStringAttribute("message.name", "name");
      // The delete is then expected to answer 202, not 200.
      FrappeApi.deleteDocType(dataTable.get(1).get(0), dataTable.get(1).get(1));
      CommonApiPage.verifyStatusCode(202);
    } else {
      log.info("Record not found");
    }
  }

  /**
   * The caller supplies every form parameter, and the map is passed on as given.
   */
  public static void runServerObject(HashMap<String, String> reqParamMap) throws IOException {
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    CommonApiMethod.getPostCall("api-base-url", FRAPPE_RUN_SERVER_OBJECT, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The payload list needs at least two entries: entry 0 is used twice and entry 1 is the
   * requester.
   */
  public static void projectClosure(List<String> payload) throws IOException {
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");

    // Builds the args JSON by string concatenation. For example, ["PT-1", "u1"] gives
    // {"proj_temp":"PT-1","requested_by":"u1","reason":"PT-1-RequesterReason-${DATE-yyyy-MM-dd}"},
    // with the date token left as text in the string.
    reqParamMap.put("args", "{\"proj_temp\":\""+payload.get(0)+"\",\"requested_by\":\""+payload.get(1)+"\",\"reason\":\""+payload.get(0)+"-RequesterReason-${DATE-yyyy-MM-dd}\"}");
    reqParamMap.put("action", "Save");
    CommonApiMethod.getPostCall("api-base-url", PROJECT_CLOSURE_REQUEST, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Sends the project value as "proj_temp", together with a fixed action of "Save".
   */
  public static void createProject(String project) throws IOException {
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();

    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");
    reqParamMap.put("proj_temp", project);
    reqParamMap.put("action", "Save");

    CommonApiMethod.getPostCall("api-base-url", CREATE_PROJECT__REQUEST, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * The caller's map is passed straight through as the form parameters, so it must already hold
   * every field CREATE_PR needs.
   */
  public static void createPurchaseReceipt(Map<String, String> payload) throws IOException{
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    HashMap<String, String> pathParamMap = new HashMap<>();

    reqHeaderMap.put("Cookie", "${cookie}");
    reqHeaderMap.put("Accept", "application/json");

    CommonApiMethod.getPostCall("api-base-url", CREATE_PR, pathParamMap, payload, reqHeaderMap);
  }

  /**
   * Sends args as an empty string and selected_children as the text "{}", leaving only method and
   * source_name to vary.
   */
  public static void makeMappedDoc(String method, String source_name) throws IOException{
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();
    reqParamMap.put("method", method);
    reqParamMap.put("source_name", source_name);
    reqParamMap.put("args", "");
    reqParamMap.put("selected_children", "{}");
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", MAPPED_DOC, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Two steps in sequence: preparePurchaseInvoicePayload builds the body from a mapped document,
   * and saveDocsPostApi then posts it as the doc parameter with action "Save".
   */
  public static void createPurchaseInvoice() throws IOException{
    String payload = preparePurchaseInvoicePayload();
    saveDocsPostApi(payload, "Save");
  }

  /**
   * The source receipt is given by the ${pr-id} token. The mapped-document call must return 200
   * before its body is parsed.
   */
  public static String preparePurchaseInvoicePayload() throws IOException{
    makeMappedDoc("erpnext.stock.doctype.purchase_receipt.purchase_receipt.make_purchase_invoice", "${pr-id}");
    CommonApiPage.verifyStatusCode(200);
    // Eight supplier, address, contact and warehouse fields are saved under test-data names before
    // the JSON is parsed; the payload below copies only items and taxes from the response.
    CommonApiPage.getResponseStringAttribute("message.supplier", "supplier_id");
    CommonApiPage.getResponseStringAttribute("message.supplier_name", "supplier_name");
    CommonApiPage.getResponseStringAttribute("message.supplier_address", "supplier_address");
    CommonApiPage.getResponseStringAttribute("message.supplier_gstin", "supplier_gstin");
    CommonApiPage.getResponseStringAttribute("message.address_display", "address_display");
    CommonApiPage.getResponseStringAttribute("message.contact_person", "contact_person");
    CommonApiPage.getResponseStringAttribute("message.contact_email", "contact_email");
    CommonApiPage.getResponseStringAttribute("message.target_warehouse", "target_warehouse");
    // getJSONObject and getJSONArray throw JSONException when message, items or taxes is missing
    // from the response.
    JSONObject res = new JSONObject(response.asString());
    JSONObject message = res.getJSONObject("message");
    JSONArray itemsList = message.getJSONArray("items");
    JSONArray taxesList = message.getJSONArray("taxes");
    // The default payload file is read again on every call, and only its items and taxes keys are
    // overwritten with the arrays from the mapped document.
    JSONObject payload = new JSONObject(FileUtils.readFile("src/test/resources/test-data/api-form-param//purchase-invoice/default-payload.json"));
    payload.put("items", itemsList);
    payload.put("taxes", taxesList);
    return payload.toString();
  }

  /**
   * Stores one document under "doc" in the test context. It prefers the first element of a "docs"
   * array and otherwise falls back to the "message" object.
   */
  public static void createCustomizePayload(){
    try {
      JSONObject object = new JSONObject(response.asString());
      // A missing "docs" key or an empty array makes this step throw, which sends control to the
      // fallback below.
      JSONArray array = object.getJSONArray("docs");
      AutomationUtils.getTestContext().put("doc",array.get(0));
    }catch (Exception e){
      // The fallback parses the body again and is not guarded. If the body has no "message"
      // object, the exception from this block leaves the method.
      JSONObject object = new JSONObject(response.asString());
      JSONObject message = object.getJSONObject("message");
      AutomationUtils.getTestContext().put("doc",message);
    }
  }

  /**
   * Always ends with a call to openStation, whether or not an open log was found. The close path
   * runs in a fixed order: request approval, approve, then reopen, and each step checks for a 200
   * before the next.
   */
  public static void closeOpenStation(String station) throws IOException, InterruptedException {
    // Getting all the station opens for the given station
    clientGetApiByFilters("Station Operation Log", "{\"warehouse\":\"" + station + "\",\"status\":\"Open\",\"docstatus\":1}");
    // Adding a open station for a given station if no station is open
    if (response.statusCode() !=   200) {
      // A non-200 lookup is taken to mean that no open log exists, so the station is opened
      // straight away.
      openStation(station);
      CommonApiPage.verifyStatusCode(200);
    } else{
      // If station is already open, close station by approval flow
      CommonApiPage.getResponseStringAttribute("message.name","STATION_OPERATION_LOG_ID");
      // Must come after the name has been captured, because the request reads
      // ${STATION_OPERATION_LOG_ID} when it builds its parameters.
      requestForStationCloseApproval();
      CommonApiPage.verifyStatusCode(200);
      // Each two-second pause gives the server time between dependent steps before the next
      // request depends on the previous one.
      Thread.sleep(2000);
      approveStationClosure();
      CommonApiPage.verifyStatusCode(200);
      Thread.sleep(2000);

      // Reopens the station after closure, so the station is open again when this branch finishes.
      openStation(station);
      CommonApiPage.verifyStatusCode(200);
      Thread.sleep(2000);
    }


  }

  /**
   * Stores the station in the test context under "station" before building the request.
   */
  public static void openStation(String station) throws IOException{
    AutomationUtils.getTestContext().put("station",station);
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();

    // The "doc" parameter is a resource path string, not an inline JSON document, and it is posted
    // to SUBMIT_DOC_API.
    reqParamMap.put("doc","/station-operation/station-operation-log-payload.json");
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", SUBMIT_DOC_API, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Needs ${STATION_OPERATION_LOG_ID} to be set already, as closeOpenStation does; the closure
   * reason is fixed text.
   */
  public static void requestForStationCloseApproval() throws IOException{
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();

    reqParamMap.put("reason", "Request for station closure");
    // The token is resolved here through AutomationUtils.getTestData, so the value current at call
    // time is sent.
    reqParamMap.put("name", AutomationUtils.getTestData("${STATION_OPERATION_LOG_ID}"));
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", STATION_CLOSE_APPROVAL_REQUEST, pathParamMap, reqParamMap, reqHeaderMap);
  }

  /**
   * Resolves the same ${STATION_OPERATION_LOG_ID} when called and sends only that name. In
   * closeOpenStation it runs after requestForStationCloseApproval.
   */
  public static void approveStationClosure() throws IOException{
    HashMap<String, String> pathParamMap = new HashMap<>();
    HashMap<String, String> reqParamMap = new HashMap<>();
    HashMap<String, String> reqHeaderMap = new HashMap<>();

    reqParamMap.put("name", AutomationUtils.getTestData("${STATION_OPERATION_LOG_ID}"));
    reqHeaderMap.put("Accept", "application/json");
    reqHeaderMap.put("Cookie", "${cookie}");
    CommonApiMethod.getPostCall("api-base-url", APPROVE_STATION_CLOSURE, pathParamMap, reqParamMap, reqHeaderMap);

  }

}
