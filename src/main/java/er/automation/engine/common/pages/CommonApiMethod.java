/*
 * Sends HTTP requests through the RestAssured request specification held statically in
 * CommonApiPage, and stores each response in Step.response for later checks. The no-argument
 * methods send one verb to CommonApiPage.resourceUrl using whatever CommonApiPage.rs already
 * holds. The overloads first build that state with getAPIUrl, then add form params, a body and
 * headers to the same spec before sending. getAPIUrl replaces rs with a new spec, so it must run
 * before anything else is added; anything set on the old spec is lost.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonApiMethod {

    /**
     * Uses the spec and resource URL left by the last getAPIUrl call, and replaces any earlier
     * Step.response.
     */
    public static void postApiCall() {
        Step.response = CommonApiPage.rs.post(CommonApiPage.resourceUrl);
    }

    public static void getApiCall() {
        Step.response = CommonApiPage.rs.get(CommonApiPage.resourceUrl);
    }

    /**
     * Sends the same POST as postApiCall; nothing here adds a payload, so any SOAP body has to be
     * set on rs before this is called.
     */
    public static void postSoapApiCall() {
        Step.response = CommonApiPage.rs.post(CommonApiPage.resourceUrl);
    }

    public static void putApiCall() {
        Step.response = CommonApiPage.rs.put(CommonApiPage.resourceUrl);
    }


    public static void patchApiCall() {
        Step.response = CommonApiPage.rs.patch(CommonApiPage.resourceUrl);
    }

    public static void deleteApiCall() {
        Step.response = CommonApiPage.rs.delete(CommonApiPage.resourceUrl);
    }

    public static void headApiCall() {
        Step.response = CommonApiPage.rs.head(CommonApiPage.resourceUrl);
    }
    
    /**
     * GET with path params and headers only; no form params or body are added to the new spec.
     */
    public static void getApiCall(String apiBaseUrl, String apiResourceUrl,
			HashMap<String, String> pathParam, HashMap<String, String> headers) throws IOException {
		CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
		CommonApiPage.getHeaders(headers);
		getApiCall();
	}

	public static void getApiCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam,
			HashMap<String, String> formParam, HashMap<String, String> headers) throws IOException {
		CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
		CommonApiPage.getFormParam(formParam);
		CommonApiPage.getHeaders(headers);
		getApiCall();
	}

	public static void deleteApiCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam,
			HashMap<String, String> headers) throws IOException {
		CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
		CommonApiPage.getHeaders(headers);
		deleteApiCall();
	}
    

    /**
     * Form params go on before headers; getFormParam switches to using the keys themselves when
     * every value in formParam is null.
     */
    public static void getPostCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam,
            Map<String, String> formParam, HashMap<String, String> headers) throws IOException {
        CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
        CommonApiPage.getFormParam(formParam);
        CommonApiPage.getHeaders(headers);
        postApiCall();
    }

    /**
     * Element 0 of apiRequestbody is the JSON file name and element 1 is the payload name inside
     * it; a list with fewer than two elements throws IndexOutOfBoundsException before any request
     * is sent.
     */
    public static void getPostCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam, HashMap<String, String> headers, List<String> apiRequestbody) throws IOException {
        CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
        CommonApiPage.getJsonRequestBody(apiRequestbody.get(0), apiRequestbody.get(1));
        CommonApiPage.getHeaders(headers);
        postApiCall();
    }
    
    public static void getPostCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam, HashMap<String, String> headers, String fileName, String payloadName) throws IOException {
        CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
        CommonApiPage.getJsonRequestBody(fileName, payloadName);
        CommonApiPage.getHeaders(headers);
        postApiCall();
    }
    
    
    

    public static void getPutCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam,
            HashMap<String, String> formParam, HashMap<String, String> headers) throws IOException {
        CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
        CommonApiPage.getFormParam(formParam);
        CommonApiPage.getHeaders(headers);
        putApiCall();
    }
    
    
    /**
     * The raw requestBody string has its placeholders resolved through getTestData and is set as
     * the body directly, without reading any file; every part goes onto the same spec before the
     * PUT is sent.
     */
    public static void getPutCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam,
            HashMap<String, String> formParam, HashMap<String, String> headers, String requestBody) throws IOException {
        CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
        CommonApiPage.getFormParam(formParam);
        CommonApiPage.getHeaders(headers);
        requestBody = AutomationUtils.getTestData(requestBody);
        CommonApiPage.rs.body(requestBody);
        putApiCall();
    }
   
   
    /**
     * formParamObject values have their ${...} placeholders replaced by JSON-serialised
     * test-context objects, and then the plain form params are added to the same spec.
     */
    public static void getPostCall(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam,
            HashMap<String, String> formParam, HashMap<String, String> formParamObject, HashMap<String, String> headers) throws IOException {
        CommonApiPage.getAPIUrl(apiBaseUrl, apiResourceUrl, pathParam);
        CommonApiPage.getFormParamObject(formParamObject);
        CommonApiPage.getFormParam(formParam);
        CommonApiPage.getHeaders(headers);
        postApiCall();
    }
   
   
   
}
