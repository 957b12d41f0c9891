/*
 * Builds and sends REST Assured requests for Cucumber steps, using the static rs as the request
 * being prepared and resourceUrl as its path. Each call method follows the same order:
 * setRequestSpecification replaces rs, prepareApiUrl sets the base URI and resolves resourceUrl,
 * then parameters or a body and headers are attached, and the result of the HTTP call is stored in
 * the inherited response field. In the data tables, the first row gives the base URL and resource
 * keys. Later rows hold parameters or, for payload calls, a body file and a JSON path.
 */
package er.automation.engine.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dzieciou.testing.curl.CurlRestAssuredConfigFactory;

import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.cucumber.datatable.DataTable;
import io.restassured.RestAssured;
import io.restassured.config.RestAssuredConfig;

import io.restassured.path.json.JsonPath;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApiActions extends Step {

    static Logger log = LogManager.getLogger(ApiActions.class);

    /**
     * Shared by all static methods; the no-argument setRequestSpecification assigns it, and
     * prepareApiUrl, setHeaders and the call methods all dereference it, so it must be set first.
     */
    public static RequestSpecification rs;
    /**
     * Path passed to the final get, post, put or delete; overwritten by every prepareApiUrl.
     */
    public static String resourceUrl = null;



    /**
     * Returns a new local specification and leaves the static rs unchanged; path parameters are
     * added only when the map has entries.
     */
    public static RequestSpecification setRequestSpecification(HashMap<String, String> param) {

        RestAssuredConfig config = CurlRestAssuredConfigFactory.createConfig(AutomationUtils.createOptions(),
                AutomationUtils.handler());

        RequestSpecification rs;
        // Logging and the curl config are left out only when remote execution is "true" and the
        // project artifact is "md-adapter", both compared ignoring case.
        if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true") & AutomationProperties.PROJECT_ARTIFACT.equalsIgnoreCase("md-adapter")) {
            rs = RestAssured.given();
        } else {
            rs = RestAssured.given()
                    .config(config)
                    .log().all();
        }
        if (param.size() > 0) {
            rs.pathParams(param);
        }

        return rs;
    }

    /**
     * Same branching as the map overload, but assigns the static rs that the call methods below
     * depend on.
     */
    public static RequestSpecification setRequestSpecification() {
        RestAssuredConfig config = CurlRestAssuredConfigFactory.createConfig(AutomationUtils.createOptions(),
                AutomationUtils.handler());
        if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true") & AutomationProperties.PROJECT_ARTIFACT.equalsIgnoreCase("md-adapter")) {
            rs = RestAssured.given();
        } else {
            rs = RestAssured.given()
                    .config(config)
                    .log().all();
        }

        return rs;
    }

    public static void prepareApiUrl(String baseUrl, String url) throws IOException {
        rs.baseUri(getBaseUrlFromFile(baseUrl));
        resourceUrl = getApiResourceUrlFromFile(url);
        // URL encoding follows the "encoding" property and defaults to true when it is not set.
        rs.urlEncodingEnabled(Boolean.parseBoolean(AutomationProperties.getProperty("encoding", "true")));
    }

    public static void setHeaders() {
        // When FrappeApi.frappeHeaderMap has entries, a copy is passed through replaceMapData and
        // sent together with Accept: application/json; otherwise only Accept and a Cookie header
        // from the ${cookie} test data entry are sent.
        HashMap<String, String> hMap = FrappeApi.frappeHeaderMap;
        Map<String, String> map = new HashMap<>();
        if (hMap.size() > 0) {
            map.putAll(hMap);
            Map<String, String> newMap = AutomationUtils.replaceMapData(map);
            newMap.put("Accept", "application/json");
            rs.headers(newMap);
            log.debug("Final header : " + newMap);
        } else {
            // In this branch the map is empty; the result is only logged and not attached to rs.
            Map<String, String> newMap = AutomationUtils.replaceMapData(map);
            rs.header("Accept", "application/json");
            rs.header("Cookie", AutomationUtils.getTestData("${cookie}"));
            log.debug("Final header : " + newMap);
        }
    }

    public static void getApiCallByQueryParam(DataTable table) throws IOException {
        List<List<String>> dataTable = table.cells();
        setRequestSpecification();
        prepareApiUrl(dataTable.get(0).get(0), dataTable.get(0).get(1));
        HashMap<String, String> queryParamMap = convertDataTableToMap(table);
        rs.queryParams(queryParamMap);
        setHeaders();
        response = rs.get(resourceUrl);
    }

    public static void postApiCallByFormParam(DataTable table) throws IOException {
        List<List<String>> dataTable = table.cells();
        setRequestSpecification();
        prepareApiUrl(dataTable.get(0).get(0), dataTable.get(0).get(1));
        HashMap<String, String> formParamMap = convertDataTableToMap(table);
        rs.formParams(formParamMap);
        setHeaders();
        response = rs.post(resourceUrl);
    }

    public static void postApiCallByRequestPayload(DataTable table) throws IOException {
        List<List<String>> dataTable = table.cells();
        setRequestSpecification();
        prepareApiUrl(dataTable.get(0).get(0), dataTable.get(0).get(1));
        // Row 1 is not a parameter here but a file name under api-request-body and a JSON path
        // within it; getTestData runs on the body again after it is read.
        setHeaders();
        String requestBody = readJsonFileAndReturnJsonObject(dataTable.get(1).get(0), dataTable.get(1).get(1));
        requestBody = AutomationUtils.getTestData(requestBody);
        log.debug("Final request body : " + requestBody);
        rs.body(requestBody);
        response = rs.post(resourceUrl);
    }

    public static void putApiCallByRequestPayload(DataTable table) throws IOException {
        List<List<String>> dataTable = table.cells();
        setRequestSpecification();
        prepareApiUrl(dataTable.get(0).get(0), dataTable.get(0).get(1));
        setHeaders();
        String requestBody = readJsonFileAndReturnJsonObject(dataTable.get(1).get(0), dataTable.get(1).get(1));
        requestBody = AutomationUtils.getTestData(requestBody);
        log.debug("Final request body : " + requestBody);
        rs.body(requestBody);
        response = rs.put(resourceUrl);
    }

    public static void putApiCallByFormParam(DataTable table) throws IOException {
        List<List<String>> dataTable = table.cells();
        setRequestSpecification();
        prepareApiUrl(dataTable.get(0).get(0), dataTable.get(0).get(1));
        HashMap<String, String> formParamMap = convertDataTableToMap(table);
        rs.formParams(formParamMap);
        setHeaders();
        response = rs.put(resourceUrl);
    }

    public static void deleteApiCallByFormParam(DataTable table) throws IOException {
        List<List<String>> dataTable = table.cells();
        setRequestSpecification();
        prepareApiUrl(dataTable.get(0).get(0), dataTable.get(0).get(1));
        HashMap<String, String> formParamMap = convertDataTableToMap(table);
        rs.formParams(formParamMap);
        setHeaders();
        response = rs.delete(resourceUrl);
    }

    public static void deleteApiCall(String baseUrl, String endPoint) throws IOException {
        setRequestSpecification();
        prepareApiUrl(baseUrl, endPoint);
        setHeaders();
        response = rs.delete(resourceUrl);
    }

    /**
     * A key containing "/" is treated as a full URL and used unchanged; any other key is looked up
     * in the environment properties file.
     */
    public static String getBaseUrlFromFile(String key) throws IOException {
        String baseUrl;
        if (key.contains("/")) {
            baseUrl = key;
        } else {
            baseUrl = AutomationUtils.getPropertyValue(Constant.ENV_PROPERTIES_FILE_PATH, key);
            log.debug("Base url from " + Constant.ENV_PROPERTIES_FILE_PATH + " : " + baseUrl);
        }
        return baseUrl;
    }

    /**
     * Same "/" rule as the base URL, but lookups use api-resource-url.properties and the result is
     * passed through getTestData on both branches.
     */
    public static String getApiResourceUrlFromFile(String key) throws IOException {
        String resourceUrl;
        if (key.contains("/")) {
            resourceUrl = key;
            resourceUrl = AutomationUtils.getTestData(resourceUrl);
        } else {
            resourceUrl = AutomationUtils.getPropertyValue("src/test/resources/test-data/api-resource-url.properties", key);
            resourceUrl = AutomationUtils.getTestData(resourceUrl);
            log.debug("Api resource url from src/test/resources/test-data/api-resource-url.properties : " + resourceUrl);
        }
        return resourceUrl;
    }

    /**
     * Reads columns 0 and 1 of every row after the first as key and value, both resolved through
     * getTestData. A value containing ".json" or ".txt" anywhere is replaced by the resolved
     * contents of that file under api-form-param. Duplicate keys keep the last row's value, and a
     * table with only the first row gives an empty map.
     */
    public static HashMap<String, String> convertDataTableToMap(DataTable table) throws IOException {
        HashMap<String, String> paramMap = new HashMap<>();
        List<List<String>> dataTable = table.cells();
        for (int i = 1; i < dataTable.size(); i++) {
            String key = dataTable.get(i).get(0);
            key = AutomationUtils.getTestData(key);
            String value = dataTable.get(i).get(1);
            value = AutomationUtils.getTestData(value);
            if (value.contains(".json") | value.contains(".txt")) {
                String payload = FileUtils.readFile("src/test/resources/test-data/api-form-param/" + value);
                payload = AutomationUtils.getTestData(payload);
                paramMap.put(key, payload);
            } else {
                paramMap.put(key, value);
            }
        }

        log.debug("Request param : " + paramMap);
        return paramMap;
    }

    public static HashMap<String, String> getPathParam(HashMap<String, String> paramMap) {
        // Replaces values in place, so the caller's map is changed as well as returned.
        paramMap.replaceAll((k, v) -> AutomationUtils.getTestData(v));
        log.debug("Request param : " + paramMap);

        AutomationUtils.get("");
        return paramMap;
    }

    /**
     * Picks the node at the trimmed JSON path and serializes it back to a string with Jackson;
     * with {"create":{"a":1}} and path "create" the result is {"a":1}. Returns null when the file
     * is empty or the path has no value.
     */
    public static String readJsonFileAndReturnJsonObject(String filePath, String key) throws IOException {

        String jsonRequest = null;
        String json = FileUtils.readFile("src/test/resources/test-data/api-request-body/" + filePath);
        JsonPath jsonPath = new JsonPath(json);

        if (json != null && json.isEmpty() == false) {
            ObjectMapper mapperObject = new ObjectMapper();
            Object value = jsonPath.get(key.trim());
            if (value != null) {
                jsonRequest = mapperObject.writeValueAsString(jsonPath.getJsonObject(key.trim()));
                jsonRequest = AutomationUtils.getTestData(jsonRequest);
            }
        }
        log.debug("Request body : " + jsonRequest);
        return jsonRequest;
    }

    public static void postIfNotAvailableByFormParam(DataTable table) throws IOException {
        // Relies on an earlier request having set response: a 417 status is taken to mean the
        // record is absent and triggers the form post; any other status logs message.name from the
        // earlier body.
        if (response.statusCode() == 417) {
            postApiCallByFormParam(table);
        } else
            log.info("Record is already available : " + response.jsonPath().get("message.name"));
    }



}
