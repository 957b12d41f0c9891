/*
 * Maps Gherkin phrases onto static calls in CommonApiPage, CommonApiMethod and ApiActions, so a
 * scenario can describe a REST exchange step by step. The Given steps for URL, headers, body or
 * form params shape a request, a When step sends it with one verb, and the response steps read the
 * last response, either asserting on a JSON path or copying a value into a session under a given
 * key. The class declares no fields, so whatever carries the request and response from one step to
 * the next lives outside it. A scenario must therefore set up the request before the verb step and
 * send before any response check. The later "{word} hit ..." steps instead build and send in a
 * single call through ApiActions.
 */
package er.automation.engine.common.stepdef;

import com.fasterxml.jackson.core.JsonProcessingException;

import er.automation.engine.actions.ApiActions;
import er.automation.engine.common.pages.CommonApiMethod;
import er.automation.engine.common.pages.CommonApiPage;

import io.cucumber.datatable.DataTable;
import io.cucumber.java.en.Given;
import io.cucumber.java.en.Then;
import io.cucumber.java.en.When;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonApiStepDef {

	// Resource url
	@Given("api resource url")
	public void api_resource_url(DataTable dataTable) throws IOException {
		// cells() returns every row. Only the first row's first and second cells are passed
		// positionally to getAPIUrl, so a first row with fewer than two cells throws
		// IndexOutOfBoundsException before any request is built.
		List<List<String>> cell = dataTable.cells();

		List<String> apiDetails = cell.get(0);
		// The whole table, first row included, also goes to convertDataTableToMap. Which rows
		// become parameters is decided there, not here.
		HashMap<String, String> allParams = ApiActions.convertDataTableToMap(dataTable);
		CommonApiPage.getAPIUrl(apiDetails.get(0), apiDetails.get(1), allParams);
	}

	// Header
	@Given("api request headers")
	public void api_request_headers(Map<String, String> headers) {
		CommonApiPage.getHeaders(headers);
	}

	// Request body
	@Given("api request body")
	public void api_request_body(DataTable dataTable) throws IOException {
		// Only the first row is read. Its first two cells go to getJsonRequestBody and any further
		// rows are ignored.
		List<List<String>> cell = dataTable.cells();
		List<String> allBody = cell.get(0);
		CommonApiPage.getJsonRequestBody(allBody.get(0), allBody.get(1));
	}

	@Given("api request form param")
	public void api_request_form_param(Map<String, String> allBody) throws Exception {
		// The three form-param steps take the same two-column map and differ only in which
		// CommonApiPage builder receives it.
		CommonApiPage.getFormParam(allBody);
	}

	@Given("api request form param object")
	public void api_request_form_param_object(Map<String, String> allBody) throws Exception {
		CommonApiPage.getFormParamObject(allBody);
	}

	@Given("api request form param in list")
	public void api_request_form_param_in_list(Map<String, String> allBody) throws Exception {
		CommonApiPage.getFormParamInList(allBody);
	}

	// Method
	@When("user hit post api call")
	public void user_hit_post_api_call() {
		// The verb steps take no arguments and send whatever the preceding Given steps prepared.
		CommonApiMethod.postApiCall();
	}

	@When("user hit get api call")
	public void user_hit_get_api_call() {
		CommonApiMethod.getApiCall();
	}

	@When("user hit put api call")
	public void user_hit_put_api_call() {
		CommonApiMethod.putApiCall();
	}

	@When("user hit patch api call")
	public void user_hit_patch_api_call() {
		CommonApiMethod.patchApiCall();
	}

	@When("user hit delete api call")
	public void user_hit_delete_api_call() {
		CommonApiMethod.deleteApiCall();
	}

	@When("user hit head api call")
	public void user_hit_head_api_call() {
		CommonApiMethod.headApiCall();
	}

	// Response
	@Then("response status code should be {int}")
	public void response_status_code_should_be(Integer statusCode) {
		CommonApiPage.verifyStatusCode(statusCode);
	}

	@Then("get response {string} string attribute and store into session {string}")
	public void get_response_string_attribute_and_store_into_session(String jsonPath, String sessionId) {
		// The string step and the object step share the same path-plus-session-key shape; the
		// object variant goes through a helper that declares JsonProcessingException.
		CommonApiPage.getResponseStringAttribute(jsonPath, sessionId);
	}

	@Then("get response {string} object and store into session {string}")
	public void get_response_object_and_store_into_session(String jsonPath, String sessionId)
			throws JsonProcessingException {
		CommonApiPage.getResponseObjectAttribute(jsonPath, sessionId);
	}

	@Then("get response {string} header and store into session {string}")
	public void get_api_response_header(String key, String sessionId) {
		CommonApiPage.getResponseHeader(key, sessionId);
	}

	@Then("get login api sid from response header and store into session {string}")
	public void get_login_api_response_header(String sessionId) {
		// Unlike the step above, no header name is supplied. Which header is read is fixed inside
		// getLoginApiResponseHeader, and only the session key comes from the phrase.
		CommonApiPage.getLoginApiResponseHeader(sessionId);
	}

	// Verify response attribute value
	@Given("user verifies response attribute {string} value should be {string}")
	public void user_verifies_response_attribute_value_should_be_string(String jsonPath, String value) {
		// These three steps share one phrase and differ in the parameter type of the last
		// placeholder: a quoted value arrives as String, a bare number as Integer or Double. Each
		// type reaches its own verifyJsonResponseAttributeValue overload.
		CommonApiPage.verifyJsonResponseAttributeValue(jsonPath, value);
	}

	@Given("user verifies response attribute {string} value should be {int}")
	public void user_verifies_response_attribute_value_should_be_int(String jsonPath, Integer value) {
		CommonApiPage.verifyJsonResponseAttributeValue(jsonPath, value);
	}

	@Given("user verifies response attribute {string} value should be {double}")
	public void user_verifies_response_attribute_value_should_be_double(String jsonPath, Double value) {
		CommonApiPage.verifyJsonResponseAttributeValue(jsonPath, value);
	}

	@Given("user verifies response attribute {string} value should not be {string}")
	public void user_verifies_response_attribute_value_should_not_be(String jsonPath, String value) {
		CommonApiPage.verifyJsonResponseAttributeValueShouldNotBe(jsonPath, value);
	}

	@Given("user verifies response attribute {string} value should not be {int}")
	public void user_verifies_response_attribute_value_should_not_be(String jsonPath, int value) {
		CommonApiPage.verifyJsonResponseAttributeValueShouldNotBe(jsonPath, value);
	}

	@Given("user get and verifies response attribute {string} double value should be {string}")
	public void get_and_verify_double_value(String jsonPath, String value) {
		// The expected value arrives as a quoted String rather than through {double}; any numeric
		// conversion happens inside getAndVerifyResponseDoubleValue.
		CommonApiPage.getAndVerifyResponseDoubleValue(jsonPath, value);
	}

	@Given("user verifies response attribute {string} value should not be {double}")
	public void user_verifies_response_attribute_value_should_not_be(String jsonPath, Double value) {
		CommonApiPage.verifyJsonResponseAttributeValueShouldNotBe(jsonPath, value);
	}

	@Given("user verifies response attribute {string} empty object")
	public void user_verifies_response_attribute_empty_object(String jsonPath) {
		CommonApiPage.verifyResponseEmptyObject(jsonPath);
	}

	@Given("user verifies response attribute {string} empty list")
	public void user_verifies_response_attribute_empty_list(String jsonPath) {
		CommonApiPage.verifyResponseEmptyList(jsonPath);
	}

	@Given("user verifies response attribute {string} list values contains {string}")
	public void user_verifies_response_attribute_list_values_contains(String jsonPath, String value) {
		CommonApiPage.verifyResponseListValues(jsonPath, value);
	}

	@Given("user verifies response attribute {string} should contains values {string}")
	public void user_verifies_response_attribute_should_contains_values(String jsonPath, String value) {
		CommonApiPage.verifyResponseContainsValue(jsonPath, value);
	}

	@Given("user verifies response attribute {string} should not contains values {string}")
	public void user_verifies_response_attribute_should_not_contains_values(String jsonPath, String value) {
		CommonApiPage.verifyResponseNotContainsValue(jsonPath, value);
	}

	@Given("user get api response {string} object count and store into session by {string}")
	public void verifyJsonObjectCount(String jsonPath, String sessionId) throws JsonProcessingException {
		// Passes the path and the session key through unchanged; counting and storing are done in
		// CommonApiPage.verifyJsonObjectCount.
		CommonApiPage.verifyJsonObjectCount(jsonPath, sessionId);
	}

	@Given("user get randomIndex data {string} form response list {string} and store into session {string}")
	public void getRandomIndexData(String listJsonPath, String jsonPath, String sessionId)
			throws JsonProcessingException {
		// Cucumber binds placeholders by position. The first quoted value, after "data", becomes
		// listJsonPath, and the second, after "list", becomes jsonPath.
		CommonApiPage.getRandomIndexDataFromResList(listJsonPath, jsonPath, sessionId);
	}

	// Verify response Attribute null value
	@Given("user verifies response {string} attribute value should be null")
	public void verify_null_value(String jsonPath) {
		CommonApiPage.verifyResponseAttributeNullValue(jsonPath);
	}

	@Given("user verifies response {string} attribute value should not be null")
	public void verify_not_null_value(String jsonPath) {
		CommonApiPage.verifyResponseAttributeNotNullValue(jsonPath);
	}

	// getApiCall by query param
	@Given("{word} hit get api call with query param")
	public void getCallWithQueryParam(String user, DataTable dataTable) throws IOException {
		// The actor word is captured but unused. The whole table goes to ApiActions, which both
		// builds and sends the request in this one step.
		ApiActions.getApiCallByQueryParam(dataTable);
	}

	// postApiCall by Form Param
	@Given("{word} hit post api call with form param")
	public void postCallWithFormParam(String user, DataTable dataTable) throws IOException {
		ApiActions.postApiCallByFormParam(dataTable);
	}

	@Given("{word} hit post api call with form param if record not available")
	public void postCallWithFormParamIfNa(String user, DataTable dataTable) throws IOException {
		// Whether the post happens at all is decided inside postIfNotAvailableByFormParam; this
		// step only forwards the table.
		ApiActions.postIfNotAvailableByFormParam(dataTable);
	}

	// postApiCall by Request Payload
	@Given("{word} hit post api call with request payload")
	public void postCallWithRequestPayload(String user, DataTable dataTable) throws IOException {
		ApiActions.postApiCallByRequestPayload(dataTable);
	}

	// putApiCall by Request Payload
	@Given("{word} hit put api call with request payload")
	public void putCallWithRequestPayload(String user, DataTable dataTable) throws IOException {
		ApiActions.putApiCallByRequestPayload(dataTable);
	}

	// putApiCall by Form Param
	@Given("{word} hit put api call with form param")
	public void putCallWithFormParam(String user, DataTable dataTable) throws IOException {
		ApiActions.putApiCallByFormParam(dataTable);
	}

	// deleteApiCall by Form Param
	@Given("{word} hit delete api call with form param")
	public void deleteCallWithFormParam(String user, DataTable dataTable) throws IOException {
		ApiActions.deleteApiCallByFormParam(dataTable);
	}

	// any actor but "user", whose "user hit delete api call" is the step above (Cucumber takes no lookahead here)
	@Given("^((?:[^u\\s]|u[^s\\s]|us[^e\\s]|use[^r\\s]|user\\S)\\S*|u|us|use) hit delete api call$")
	public void deleteCall(String user,List<String> list) throws IOException {
		// The pattern is anchored with ^ and $, so Cucumber reads it as a regular expression. Its
		// single group fills user and the table arrives as a List<String> whose first two entries
		// are passed on. For example, "admin" matches through [^u\s], "users" through user\S and
		// "us" as a whole-word alternative. Plain "user" matches no alternative and is left to the
		// argument-free delete step. A table with fewer than two cells throws
		// IndexOutOfBoundsException.
		ApiActions.deleteApiCall(list.get(0),list.get(1));;
	}

}
