/*
 * Holds the static request and response state shared by API steps, and provides the helpers that
 * build and check it. getAPIUrl sets RestAssured.baseURI and resourceUrl and creates a new
 * RequestSpecification in rs; the form-param, header and body helpers then add to rs, resolving
 * placeholders through AutomationUtils. After a request is sent, the verify and get methods read
 * Step.response, assert with Hamcrest matchers or JUnit Assert, and put extracted values into the
 * test context for later steps. All state is static, so every caller in the JVM shares it.
 */
package er.automation.engine.common.pages;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import er.automation.engine.actions.ApiActions;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.cucumber.datatable.DataTable;
import io.restassured.RestAssured;
import io.restassured.http.Header;
import io.restassured.http.Headers;
import io.restassured.path.json.JsonPath;
import io.restassured.path.xml.XmlPath;
import io.restassured.response.ValidatableResponse;
import io.restassured.specification.RequestSpecification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;

public class CommonApiPage {

	static Logger log = LogManager.getLogger(CommonApiPage.class);

	/**
	 * Last body built by getJsonRequestBody or getXmlRequestBody; it keeps its value until one of
	 * them runs again.
	 */
	public static String requestBody = null;
	public static String resourceUrl = null;
	/**
	 * Replaced by each three-argument getAPIUrl call; every builder method in this class writes to
	 * whatever spec is current.
	 */
	public static RequestSpecification rs;
	public static ValidatableResponse vr;
	/**
	 * Read by verifyXMLAttribute, so it must be assigned before that method is called or a
	 * NullPointerException follows.
	 */
	public static XmlPath xmlPath;

	/**
	 * Base URL and resource URL are looked up from files by key through ApiActions, and the path
	 * params are resolved before the new spec is built from them.
	 */
	public static void getAPIUrl(String apiBaseUrl, String apiResourceUrl, HashMap<String, String> pathParam) throws IOException {
		RestAssured.baseURI = ApiActions.getBaseUrlFromFile(apiBaseUrl);
		resourceUrl = ApiActions.getApiResourceUrlFromFile(apiResourceUrl);

		pathParam = ApiActions.getPathParam(pathParam);
		rs = ApiActions.setRequestSpecification(pathParam);
		// Boolean.parseBoolean accepts only "true", ignoring case, so with the default "true"
		// encoding stays on, while "false", "no" or any other value turns it off.
		rs.urlEncodingEnabled(Boolean.parseBoolean(AutomationProperties.getProperty("encoding", "true")));
		// A fixed mobile-browser User-Agent header is added only when the project.artifactId
		// property matches one specific value, compared ignoring case.
		if (AutomationProperties.getProperty("project.artifactId", "").equalsIgnoreCase("kredit-automation")) {
			rs.headers("User-Agent",
					"Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.0.0 Mobile Safari/537.36");
		}
	}

	/**
	 * Does not create a new spec, so rs must already exist from an earlier three-argument call;
	 * params and headers already on it stay.
	 */
	public static void getAPIUrl(String apiBaseUrl, String apiResourceUrl) throws IOException {
		RestAssured.baseURI = ApiActions.getBaseUrlFromFile(apiBaseUrl);
		resourceUrl = ApiActions.getApiResourceUrlFromFile(apiResourceUrl);
		rs.urlEncodingEnabled(Boolean.parseBoolean(AutomationProperties.getProperty("encoding", "true")));
	}

	/**
	 * Each value is resolved, wrapped in double quotes and turned into a one-element list string,
	 * so abc is sent as ["abc"]. allMatch is true on an empty stream, so an empty map adds
	 * nothing, just as an all-null map does.
	 */
	public static void getFormParamInList(Map<String, String> formParam) {

		boolean containsOnlyNull = formParam.values().stream().allMatch(Objects::isNull);
		Map<String, String> apiFormParam = new HashMap<String, String>(formParam);
		String data = null;
		String quotedData = null;

		if (!containsOnlyNull) {
			for (Map.Entry<String, String> entry : apiFormParam.entrySet()) {
				data = AutomationUtils.getTestData(entry.getValue());
				char dq = '"';
				quotedData = dq + data + dq;
				rs.formParam(entry.getKey(), Arrays.asList(quotedData).toString());
			}
		}
	}

	/**
	 * Works in two modes. If any value is non-null, values naming a .json or .txt file are swapped
	 * for that file's content and the whole map is resolved and added. If every value is null, the
	 * keys themselves are sent as parameter names. An empty map takes the second branch and adds
	 * nothing.
	 */
	public static void getFormParam(Map<String, String> formParam) throws IOException {

		boolean containsOnlyNull = formParam.values().stream().allMatch(Objects::isNull);

		if (!containsOnlyNull) {
			String fileData;
			// put on an existing key does not change the HashMap's structure, so replacing values
			// during the entrySet loop throws no ConcurrentModificationException.
			Map<String, String> dTable = new HashMap<String, String>(formParam);
			// Iterate data with .json map values and replace with json file content
			for (Map.Entry<String, String> entry : dTable.entrySet()) {
				// The null check is needed because a map with mixed null and non-null values
				// reaches this branch.
				if (entry.getValue() != null && (entry.getValue().contains(".json") | entry.getValue().contains(".txt"))) {
					fileData = FileUtils.readFile("src/test/resources/test-data/api-form-param/" + entry.getValue());
					dTable.put(entry.getKey(), fileData);
				}
			}
			Map<String, String> modifiedDataTable = AutomationUtils.replaceMapData(dTable);
			rs.formParams(modifiedDataTable);
			log.debug("Final form param : " + modifiedDataTable);
		} else {
			String data;
			for (String key : formParam.keySet()) {
				if (key.contains(".json") | key.contains(".txt")) {
					data = AutomationUtils
							.getTestData(FileUtils.readFile("src/test/resources/test-data/api-form-param/" + key));
					// Only a name is passed, so the resolved file content itself becomes the
					// parameter name and is sent with no value.
					rs.formParam(data);
				} else {
					rs.formParam(key);
				}

			}
		}

	}

	/**
	 * Each ${key} placeholder is replaced by the test-context object serialised as JSON. For
	 * example, ${user} holding a map with id 1 becomes {"id":1}, and a string value gets
	 * surrounding quotes.
	 */
	public static void getFormParamObject(Map<String, String> formParamObject) throws IOException {
		Map<String, String> apiformParam = new HashMap<String, String>(formParamObject);
		Object object;
		String formParamValue = null;
		List<String> placeHolder;
		for (Map.Entry<String, String> entry : apiformParam.entrySet()) {
			placeHolder = AutomationUtils.getPlaceHolderList(entry.getValue());
			formParamValue = entry.getValue();
			for (String key : placeHolder) {
				object = AutomationUtils.get(key);
				formParamValue = formParamValue.replace("${" + key + "}", new ObjectMapper().writeValueAsString(object));
			}
			rs.formParam(entry.getKey(), formParamValue);
		}
	}

	/**
	 * putAll lets the shared header map from the other class overwrite step headers that use the
	 * same name. Both branches then resolve placeholders before setting the headers on rs.
	 */
	public static void getHeaders(Map<String, String> headerData) {
		HashMap<String, String> frappeheaders = FrappeApi.frappeHeaderMap;
		Map<String, String> apiHeaders = new HashMap<String, String>(headerData);

		if (frappeheaders != null) {
			apiHeaders.putAll(frappeheaders);
			Map<String, String> modifiedHeaders = AutomationUtils.replaceMapData(apiHeaders);
			rs.headers(modifiedHeaders);
			log.debug("Final header : " + modifiedHeaders);
		} else {
			Map<String, String> modifiedDataTable = AutomationUtils.replaceMapData(apiHeaders);
			rs.headers(modifiedDataTable);
			log.debug("Final header : " + modifiedDataTable);
		}
	}

	/**
	 * Reads the named payload from the JSON file, resolves its placeholders, keeps the result in
	 * requestBody and sets it as the body of the current spec.
	 */
	public static void getJsonRequestBody(String fileName, String payloadName) throws IOException {
		requestBody = ApiActions.readJsonFileAndReturnJsonObject(fileName, payloadName);
		requestBody = AutomationUtils.getTestData(requestBody);
		log.debug("Final request body : " + requestBody);
		rs.body(requestBody);
	}


	/**
	 * Stores the value that extract returns for the header under the given context key,
	 * overwriting any earlier value.
	 */
	public static void getResponseHeader(String headerKey, String keyToStoreInSession) {
		vr = Step.response.then();
		String actualHeaderValue = vr.extract().header(headerKey);
		AutomationUtils.getTestContext().put(keyToStoreInSession, actualHeaderValue);
	}

	/**
	 * Every header whose value contains "sid" is stored under the same key, so when several match
	 * the last one wins; when none match, the key is left unchanged.
	 */
	public static void getLoginApiResponseHeader(String keyToStoreInSession) {
		vr = Step.response.then();
		Headers alHeader = vr.extract().headers();
		for (Header header : alHeader) {
			if (header.getValue().contains("sid")) {
				log.info("sid : " + header.getValue());
				AutomationUtils.getTestContext().put(keyToStoreInSession, header.getValue());
			}
		}
	}

	/**
	 * The request and response are logged only when the check fails, and the AssertionError
	 * message is re-raised through JUnit's Assert.fail.
	 */
	public static void verifyStatusCode(int statusCode) {
		try {
			Step.response.then().log().ifValidationFails().assertThat().statusCode(statusCode);
		} catch (AssertionError assertionError) {
			Assert.fail(assertionError.getMessage());
		}
	}

	/**
	 * hasItem needs the path to yield a collection that contains the resolved string exactly; both
	 * the path and the expected value are resolved first.
	 */
	public static void verifyResponseListValues(String jsonPath, String expectedValue) {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		expectedValue = AutomationUtils.getTestData(expectedValue);
		vr.body(jsonPath, hasItem(expectedValue));
	}

	/**
	 * containsString is a substring match, so the value at the path must be a string; for example
	 * "abc" passes against "xabcx".
	 */
	public static void verifyResponseContainsValue(String jsonPath, String expectedValue) {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		expectedValue = AutomationUtils.getTestData(expectedValue);
		vr.body(jsonPath, containsString(expectedValue));
	}
	
	public static void verifyResponseNotContainsValue(String jsonPath, String expectedValue) {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		expectedValue = AutomationUtils.getTestData(expectedValue);
		vr.body(jsonPath, not(containsString(expectedValue)));
	}

	/**
	 * The path must point to a JSON object, and the check fails when that object has any key.
	 */
	public static void verifyResponseEmptyObject(String jsonPath) {

		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		JsonPath body = vr.extract().body().jsonPath();
		Map<String, Object> map = body.getJsonObject(jsonPath);
		if (map.size() != 0) {
			Assert.fail(jsonPath + " object value should be empty");
		}
	}

	/**
	 * Unlike most checks here, the path is used as given, without test-data resolution.
	 */
	public static void verifyResponseEmptyList(String path) {
		ValidatableResponse vr = Step.response.then();
		vr.body(path, equalTo(new ArrayList<String>()));
	}

	/**
	 * The raw value is stored as-is, whatever its type (string, number, list or map), so later
	 * steps get that type back.
	 */
	public static void getResponseStringAttribute(String jsonPath, String key) {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		JsonPath body = vr.extract().body().jsonPath();
		Object jString = body.get(jsonPath);
		AutomationUtils.getTestContext().put(key, jString);
		log.info(">>>" + jString);
	}

	/**
	 * Stores JSON text rather than the object, so an object with a equal to 1 is stored as
	 * {"a":1}, and a string value keeps its quotes.
	 */
	public static void getResponseObjectAttribute(String jsonPath, String key) throws JsonProcessingException {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		JsonPath body = vr.extract().body().jsonPath();
		Object jObject = body.get(jsonPath);
		AutomationUtils.getTestContext().put(key, new ObjectMapper().writeValueAsString(jObject));
	}

	/**
	 * Both sides are compared as Double, so "12.50" matches 12.5; a non-numeric expected value
	 * throws NumberFormatException.
	 */
	public static void getAndVerifyResponseDoubleValue(String jsonPath, String expectedValue) {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		JsonPath body = vr.extract().body().jsonPath();
		Double actualDoubleValue = body.getDouble(jsonPath);
		expectedValue = AutomationUtils.getTestData(expectedValue);
		Double expectedDoubleValue = Double.parseDouble(expectedValue);
		Assert.assertEquals("Value not matched", expectedDoubleValue, actualDoubleValue);

	}

	/**
	 * The order of checks matters. The literal strings notNull and null, then true and false, are
	 * matched ignoring case before any type test, so "TRUE" is compared with boolean true. Integer
	 * expectations are compared as int. Double expectations are compared as strings against
	 * getDouble, so 10.50 and 10.5 both become "10.5". Anything else is compared as the resolved
	 * string, so numeric JSON values only match when the expectation is passed as Integer or
	 * Double.
	 */
	public static void verifyJsonResponseAttributeValue(String jsonPath, Object expectedValue) {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		jsonPath = AutomationUtils.getTestData(jsonPath);

		if (expectedValue.toString().equalsIgnoreCase("notNull"))
			vr.body(jsonPath, notNullValue());
		else if (expectedValue.toString().equalsIgnoreCase("null"))
			vr.body(jsonPath, nullValue());
		else if (expectedValue.toString().equalsIgnoreCase("true") | expectedValue.toString().equalsIgnoreCase("false"))
			vr.body(jsonPath, equalTo(Boolean.parseBoolean(expectedValue.toString())));
		else if (expectedValue instanceof Integer) {
			expectedValue = AutomationUtils.getTestData(expectedValue.toString());
			vr.body(jsonPath, equalTo(Integer.parseInt(expectedValue.toString())));
		} else {
			if (expectedValue instanceof Double) {
				JsonPath body = vr.extract().body().jsonPath();
				Double actualDoubleValue = body.getDouble(jsonPath);
				expectedValue = AutomationUtils.getTestData(expectedValue.toString());
				Assert.assertEquals("Value not matched", expectedValue.toString(), actualDoubleValue.toString());
			} else {
				expectedValue = AutomationUtils.getTestData(expectedValue.toString());
				vr.body(jsonPath, equalTo(expectedValue));
			}
		}
	}

	/**
	 * For non-Double expectations the comparison uses the string form, so the JSON value counts as
	 * equal only when it is the same string.
	 */
	public static void verifyJsonResponseAttributeValueShouldNotBe(String jsonPath, Object expectedValue) {
		ValidatableResponse vr = Step.response.then();
		jsonPath = AutomationUtils.getTestData(jsonPath);
		if (expectedValue instanceof Double) {
			JsonPath body = vr.extract().body().jsonPath();
			double actualDoubleValue = body.getDouble(jsonPath);
			expectedValue = AutomationUtils.getTestData(expectedValue.toString());
			log.info("actualValue : " + actualDoubleValue);
			log.info("expectedValue : " + expectedValue);
			double expectedDoubleValue = Double.parseDouble(expectedValue.toString());
			Assert.assertNotEquals("Value matched " + actualDoubleValue, expectedDoubleValue, actualDoubleValue);
		} else {
			expectedValue = AutomationUtils.getTestData(expectedValue.toString());
			vr.body(jsonPath, not(equalTo(expectedValue.toString())));
		}
	}

	/**
	 * Fails when the attribute's string form is non-empty, so a missing attribute must come back
	 * as an empty value for the check to pass.
	 */
	public static void verifyXMLAttribute(String attributeName) {

		Object attribute = xmlPath.get(attributeName);
		if (!Strings.isNullOrEmpty(attribute.toString())) {
			Assert.fail(attributeName + " : " + attribute + " This attribute should not be present"
					+ " in xml " + "response");

		}
	}

	/**
	 * Reads only the first table row: its cells are the multipart key, a file name under the
	 * api-request-body folder and the content type; any further rows are ignored. The spec passed
	 * in is used, not the static field.
	 */
	public static void setMultipartData(DataTable dataTable, RequestSpecification rs) {

		List<List<String>> multiParamData = dataTable.cells();
		String definedKey = multiParamData.get(0).get(0);
		String apiDataFileName = multiParamData.get(0).get(1);
		String contentType = multiParamData.get(0).get(2);
		rs.multiPart(definedKey, new File("src/test/resources/test-data/api-request-body/" + apiDataFileName), contentType);
		
	}


	/**
	 * The path is used as given, with no folder prefix; the resolved text is only stored in
	 * requestBody and is not set on rs here.
	 */
	public static void getXmlRequestBody(String inputData) throws IOException {
		requestBody = FileUtils.readFile(inputData);
		requestBody = AutomationUtils.getTestData(requestBody);
		log.debug("Final request body : " + requestBody);
	}

	/**
	 * Stores the number of top-level keys in the object at the path as an Integer; nothing is
	 * asserted.
	 */
	public static void verifyJsonObjectCount(String path, String keyToStoreInSession) throws JsonProcessingException {

		Map<String, String> map = Step.response.jsonPath().getMap(path);
		AutomationUtils.getTestContext().put(keyToStoreInSession, map.keySet().size());

	}

	/**
	 * The size is stored in the context only after the assertion passes.
	 */
	public static void getAndVerifyListSize(String jsonPath, int expectedListSize, String key)
			throws JsonProcessingException {
		int actualListSize;
		List<String> list = Step.response.jsonPath().getList(jsonPath);
		actualListSize = list.size();
		Assert.assertEquals("List size not matching", actualListSize, expectedListSize);
		AutomationUtils.getTestContext().put(key, actualListSize);
	}

	/**
	 * The random index lies in 0..size-1 and is stored under "index" before path is resolved, so
	 * path can refer to that index through test-data resolution.
	 */
	public static String getRandomIndexDataFromResList(String listPath, String path, String keyToStoreInSession) {

		List<String> list = Step.response.jsonPath().getList(listPath);
		int listSize = list.size();
		int randomIndex = AutomationUtils.generateRandomNoByRange(0, listSize - 1);
		AutomationUtils.getTestContext().put("index", randomIndex);
		String value = Step.response.jsonPath().get(AutomationUtils.getTestData(path));
		AutomationUtils.getTestContext().put(keyToStoreInSession, value);
		return value;
	}
	
	 /**
	  * The path is used without test-data resolution, unlike most checks in this class.
	  */
	 public static void verifyResponseAttributeNullValue(String jsonPath) {
	        ValidatableResponse vr = Step.response.then();
	        vr.body(jsonPath, nullValue());
	    }

	 public static void verifyResponseAttributeNotNullValue(String jsonPath) {
	        ValidatableResponse vr = Step.response.then();
	        vr.body(jsonPath, notNullValue());
	    }
	
}
