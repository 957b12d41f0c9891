/*
 * Provides test steps that make sure master-data records exist on a Frappe/ERPNext server,
 * creating or updating them through FrappeApi and recording their names in the shared test context
 * for later steps. Most methods follow one pattern: look a record up by a filter, then branch on
 * the status of the inherited `response`, posting a payload only when the lookup did not return
 * 200. Each later call replaces `response`, so the lookup must come before any read of it. Context
 * keys written here, such as "Warehouse.name" or "supplier_id", are read back by other steps
 * through "${...}" placeholders, which makes the call order between steps matter.
 */
package er.automation.engine.common.pages;

import com.fasterxml.jackson.databind.ObjectMapper;

import er.automation.engine.actions.ApiActions;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;

public class MasterDataPage extends Step {

    /**
     * Shared by all the static steps in this class for separator lines and create/exists messages.
     */
    static Logger log = LogManager.getLogger(MasterDataPage.class);

    /**
     * Row layout: row[0] is the filter field or "NA", row[1] the value, row[2] the payload file
     * under /master-data/<docType>/. For example, docType "Item" and row ["name","Main","p.json"]
     * give the filter {"name":"Main"} and, if that is missing, a POST of /master-data/Item/p.json.
     */
    public static void createDocType(String docType, List<String> row) throws IOException {
        // Stores the raw value under "<docType> value" before the lookup, so the payload can
        // reference it whether or not the record exists.
        AutomationUtils.getTestContext().put(docType + " value", row.get(1));
        if (docType.equalsIgnoreCase("Warehouse")) {
        	// Warehouse names carry the company abbreviation as a suffix, so "Main" is looked up
        	// as "Main - ${Company.abbr}". This needs "Company.abbr" to be recorded already, for
        	// example by an earlier Company row.
        	String value=row.get(1)+ " - "+"${Company.abbr}";
            FrappeApi.clientGetApiByFilters(docType, "{\"" + row.get(0) + "\":\"" + value + "\"}");
        } else if (row.get(0).equals("NA")) {
            // With "NA", row[1] is passed through as a complete filter string rather than wrapped
            // as a single field/value pair.
            FrappeApi.clientGetApiByFilters(docType, row.get(1));
        } else {
            FrappeApi.clientGetApiByFilters(docType, "{\"" + row.get(0) + "\":\"" + row.get(1) + "\"}");
        }
        // Any status other than 200 counts as "not found", so a server error also leads to a
        // create attempt.
        if(response.statusCode()!=200) {
			FrappeApi.saveDocsPostApi("/master-data/" + docType + "/" + row.get(2), "Save");
			CommonApiPage.verifyStatusCode(200);
			log.info("-------------------------------------------------------------------------------");
			log.info("New  : " + docType+" : "+row.get(1) + " created -> " + response.statusCode());
			// A save response holds the record under docs[0], while a lookup response holds it
			// under message. That is why the two branches read different paths into the same
			// "<docType>.name" key.
			CommonApiPage.getResponseStringAttribute("docs[0].name", docType + ".name");
			if (docType.equalsIgnoreCase("Warehouse")) {
		                CommonApiPage.getResponseStringAttribute("docs[0].abbr", docType + ".abbr");
		        }
			if (docType.equalsIgnoreCase("Company")) {
		                CommonApiPage.getResponseStringAttribute("docs[0].abbr", docType + ".abbr");
		        }
        }
		else {
			log.info("-------------------------------------------------------------------------------");
			log.info(docType+" : "+row.get(1) + " is already available");
			// Records the existing record's name so later placeholders resolve the same way as
			// after a create.
			CommonApiPage.getResponseStringAttribute("message.name", docType + ".name");
			if (docType.equalsIgnoreCase("Warehouse")) {
		                CommonApiPage.getResponseStringAttribute("message.abbr", docType + ".abbr");
		        }
			if (docType.equalsIgnoreCase("Company")) {
		                CommonApiPage.getResponseStringAttribute("message.abbr", docType + ".abbr");
		        }
		}
    }

    /**
     * Row layout: row[0] doctype, row[1] a complete filter string, row[2] and row[3] the JSON file
     * and the entry read from it as the onboarding body.
     */
    public static void comexCustomerOnboarding(List<String> row) throws IOException {

        FrappeApi.clientGetApiByFilters(row.get(0), row.get(1));

        if(response.statusCode()!=200) {
            // Builds the request by hand instead of through FrappeApi because it targets a custom
            // server method and needs the session cookie from the "${cookie}" test data.
            ApiActions.setRequestSpecification();
            ApiActions.prepareApiUrl("api-base-url", "/api/method/withrun_erpnext.api.comex.comex_onboarding.onboard_customer");
            ApiActions.rs.header("Accept", "application/json");
            ApiActions.rs.header("Content-Type", "application/json");
            ApiActions.rs.header("Cookie", AutomationUtils.getTestData("${cookie}"));
            String requestBody = ApiActions.readJsonFileAndReturnJsonObject(row.get(2), row.get(3));
            // Placeholders in the body are resolved only after the JSON is read, so values from
            // earlier steps are filled in.
            requestBody = AutomationUtils.getTestData(requestBody);
            log.debug("Final request body : " + requestBody);
            ApiActions.rs.body(requestBody);
            response = ApiActions.rs.post(ApiActions.resourceUrl);
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("New  :  " + row.get(0) + " created -> " + response.statusCode());
        }
        else {
            log.info("-------------------------------------------------------------------------------");
            log.info(row.get(0)+" : "+row.get(1) + " is already available");
            // Only the existing-record branch records a name. After a fresh onboarding, "name"
            // keeps whatever value it held before.
            CommonApiPage.getResponseStringAttribute("message.name","name");
        }
    }

    /**
     * Same row layout and lookup as createDocType, but this step only updates: when the lookup
     * does not return 200, it does nothing and fails no assertion.
     */
    public static void updateDocType(String docType, List<String> row) throws IOException {
        AutomationUtils.getTestContext().put(docType + " value", row.get(1));
		if (docType.equalsIgnoreCase("Warehouse")) {
        	String value=row.get(1)+ " - "+"${Company.abbr}";
			FrappeApi.clientGetApiByFilters(docType, "{\"" + row.get(0) + "\":\"" + value + "\"}");
		} else if (row.get(0).equals("NA")) {
			FrappeApi.clientGetApiByFilters(docType, row.get(1));
		} else {
			FrappeApi.clientGetApiByFilters(docType, "{\"" + row.get(0) + "\":\"" + row.get(1) + "\"}");
		}
		if (response.statusCode() == 200) {
	            log.info(docType+" : "+row.get(1) + " is already available");
	            CommonApiPage.getResponseStringAttribute("message.name", docType + ".name");
		    	// The creation and modified values are taken from the lookup response before the
		    	// PUT overwrites `response`. After the PUT they could no longer be read from the
		    	// lookup.
		    	CommonApiPage.getResponseStringAttribute("message.creation", "creation");
	         	CommonApiPage.getResponseStringAttribute("message.modified", "modified");
		       	FrappeApi.saveDocsPutApi("/master-data/" + docType + "/" + row.get(2), "Save");
		        CommonApiPage.verifyStatusCode(200);
		        log.info("-------------------------------------------------------------------------------");
		        log.info(docType+" : "+row.get(1) + " updated -> " + response.statusCode());
		        // The name is read again from the save response, which can differ from the
		        // looked-up name if the payload renames the record.
		        CommonApiPage.getResponseStringAttribute("docs[0].name", docType + ".name");
		}
    }

    /**
     * Each row is [name, create payload, update payload, ...]. A missing record is posted first
     * and then, like an existing one, always updated with the PUT payload, so both paths end in
     * the same state.
     */
    public static void createOrUpdateDocType(String docType, List<List<String>> data) throws IOException {
        for (List<String> row : data) {
            // Here the value key holds row[0], the record name, unlike createDocType, which stores
            // row[1].
            AutomationUtils.getTestContext().put(docType + " value", row.get(0));
            if (docType.equalsIgnoreCase("Warehouse") ) {
            	 String docTypeName=row.get(0) + " - " + "${Company.abbr}";
            	 FrappeApi.clientGetApiByFilters(docType, "{\"name\":\"" + docTypeName + "\"}");

            } else if (docType.equalsIgnoreCase("Locality")) {
            	AutomationUtils.getTestContext().put("locality_name", row.get(0));
            	AutomationUtils.getTestContext().put("pincode", row.get(3));
                AutomationUtils.getTestContext().put("name", row.get(0) + " - " + row.get(3));
            	 FrappeApi.clientGetApiByFilters(docType, "{\"name\":\"" + row.get(0) + " - " + row.get(3) + "\"}");
            }
            else {
                FrappeApi.clientGetApiByFilters(docType, "{\"name\":\"" + row.get(0) + "\"}");
            }
            if(response.statusCode()!=200) {
            	 FrappeApi.saveDocsPostApi("/" + docType + "/" + row.get(1), "Save");
                 CommonApiPage.verifyStatusCode(200);
                 // creation and modified are refreshed from whichever response holds the record,
                 // before the unconditional PUT below.
                 CommonApiPage.getResponseStringAttribute("docs[0].creation", "creation");
                 CommonApiPage.getResponseStringAttribute("docs[0].modified", "modified");
                 log.info("-------------------------------------------------------------------------------");
                 log.info("New  : " + docType+"-" + row.get(0) + " created -> " + response.statusCode());
            }
            else
            {
                CommonApiPage.getResponseStringAttribute("message.creation", "creation");
                CommonApiPage.getResponseStringAttribute("message.modified", "modified");
            }
            FrappeApi.saveDocsPutApi("/" + docType + "/" + row.get(2), "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info(docType+"-" + row.get(0) + " details updated -> " + response.statusCode());
        }
    }

    /**
     * Row layout: row[0] doctype, row[1] filter field or "NA", row[2] value, row[3] payload file,
     * row[4] and row[5] only used in log text.
     */
    public static void runServerObject(String method, List<String> row) throws IOException {

		// Form parameters are prepared up front but sent only when the lookup misses. "args" is
		// sent as an empty string.
		HashMap<String, String> formParam = new HashMap<String, String>();
		formParam.put("docs", "/master-data/Withrun Onboarding/" + row.get(3));
		formParam.put("method", method);
		formParam.put("args", "");
		if (row.get(1).equals("NA")) {
			FrappeApi.clientGetApiByFilters(row.get(0), row.get(2));
		} else {
			FrappeApi.clientGetApiByFilters(row.get(0), "{\"" + row.get(1) + "\":\"" + row.get(2) + "\"}");
		}
		if (response.statusCode() != 200) {

			FrappeApi.runServerObject(formParam);
			CommonApiPage.verifyStatusCode(200);
			log.info("-------------------------------------------------------------------------------");
			log.info("New  : " + method + " : " + row.get(4) + " " + row.get(5) + " created -> "
						+ response.statusCode());
			// The record is expected in docs[0] of the server-method response and is recorded
			// under "<row[0]>.name".
			CommonApiPage.getResponseStringAttribute("docs[0].name", row.get(0) + ".name");
		} else {
			 log.info("-------------------------------------------------------------------------------");
			 log.info(row.get(0) + " : " + row.get(4) + " " + row.get(5) + " is already available");
			 CommonApiPage.getResponseStringAttribute("message.name", row.get(0) + ".name");
		}

	}

    /**
     * A fixed variant of runServerObject: the lookup is always the Sales Person named
     * "${FirstName} ${LastName}", and the payload is the default onboarding file.
     */
    public static void runServerObject1(String method) throws IOException 
	{

		HashMap<String, String> formParam = new HashMap<String, String>();
		formParam.put("docs", "/master-data/Withrun Onboarding//default-payload.json");
		formParam.put("method", method);
		formParam.put("args", "");
		FrappeApi.clientGetApiByFilters("Sales Person","{\"name\":\"${FirstName} ${LastName}\"}");
		if (response.statusCode() != 200) {
			FrappeApi.runServerObject(formParam);
			CommonApiPage.verifyStatusCode(200);
			log.info("-------------------------------------------------------------------------------");
			log.info("New  : " + method + " : " + AutomationUtils.get("FirstName") + " automation created -> " + response.statusCode());
			CommonApiPage.getResponseStringAttribute("docs[0].name", "Sales Person.name");
		} 
		else 
		{
			log.info("-------------------------------------------------------------------------------");
			log.info("Sales Person : " + AutomationUtils.get("FirstName") + " automation is already available");
			CommonApiPage.getResponseStringAttribute("message.name", "Sales Person.name");
		}
	}

	/**
	 * Looks up the customer by name, territory and locality placeholders. If it is missing, the
	 * customer is created through an offline-sync call using the default sign-up payload.
	 */
	public static void multiCustomerOnBoarding() throws IOException, InterruptedException {
		String filterForCustomerCreation = "{\"customer_name\":\"${CustomerName}\",\"territory\": \"${Territory}\",\"locality\": \"${Locality}\"}";
		FrappeApi.clientGetApiByFilters("Customer", filterForCustomerCreation);
		if (response.statusCode() != 200) {
			log.info("-------------------------------------------------------------------------------");
			String signUpPayload[] = {"/CustomerCreation/default-payload.json", "payload1"};
			FrappeApi.erpNextOfflineSync(Arrays.asList(signUpPayload));
			CommonApiPage.verifyStatusCode(200);
			// The follow-up lookup uses the retrying variant, which gives the synced customer time
			// to appear before the status is checked.
			FrappeApi.clientGetApiByFiltersWithRetrials("Customer", filterForCustomerCreation);
			CommonApiPage.verifyStatusCode(200);
			log.info("New Customer created");
        }
		else
		{
			log.info("-------------------------------------------------------------------------------");
			log.info("Customer is already available");
		}
		// Both branches end with `response` holding a lookup result, so message.name and
		// message.customer_name can be read either way.
		CommonApiPage.getResponseStringAttribute("message.name", "customer.name");
		CommonApiPage.getResponseStringAttribute("message.customer_name", "customer.customer_name");
	}
    
    /**
     * Points the sales person's config at instant delivery from the warehouse recorded as
     * "Warehouse.name". If no config matches "${FirstName} ${LastName}", the test fails.
     */
    public static void updateSalesPersonConfiguration() throws IOException {
    	FrappeApi.clientGetValueApiByFiltersAndFieldName("Sales Person Config","{\"sales_person\":\"${FirstName} ${LastName}\"}","name");
        if (response.statusCode() == 200) {
            // The config name is stored first because the following set-value calls address the
            // record through "${sales.person.name}".
            CommonApiPage.getResponseStringAttribute("message.name", "sales.person.name");
            FrappeApi.clientSetValueApi("Sales Person Config", "${sales.person.name}", "instant_delivery", "1");
            FrappeApi.clientSetValueApi("Sales Person Config", "${sales.person.name}", "instant_delivery_warehouse", "${Warehouse.name}");
            log.info("Sales person configuration is updated");
        } else {
            log.info( "Sales person not found");
            Assert.fail( "Sales person not found");
        }
    }
    
    
	/**
	 * data[0] is a header row and data[1] the values. Each header becomes a context key holding
	 * its resolved value, and the first value is also the payload file under /CustomerCreation/.
	 */
	public static void newCustomerOnBoarding(String customer_id, List<List<String>> data) throws IOException {

		List<String> headerList = data.get(0);
		List<String> dataList = data.get(1);

		for (int i = 0; i < headerList.size(); i++) {
			String value = AutomationUtils.getTestData(dataList.get(i));
			AutomationUtils.getTestContext().put(headerList.get(i), value);
		}
		String filterForCustomerCreation = "{\"customer_name\":\"${CustomerName}\",\"territory\": \"${Territory}\",\"locality\": \"${Locality}\"}";
		FrappeApi.clientGetApiByFilters("Customer", filterForCustomerCreation);
		if (response.statusCode() != 200) {
			log.info("-------------------------------------------------------------------------------");
			String signUpPayload[] = {"/CustomerCreation/" + dataList.get(0), "payload1"};
			FrappeApi.erpNextOfflineSync(Arrays.asList(signUpPayload));
			CommonApiPage.verifyStatusCode(200);
			// Unlike multiCustomerOnBoarding, this uses a single lookup without retries, so it
			// asserts 200 right after the sync.
			FrappeApi.clientGetApiByFilters("Customer", filterForCustomerCreation);
			CommonApiPage.verifyStatusCode(200);
			log.info("New Customer created");
        }
		else
		{
			log.info("-------------------------------------------------------------------------------");
			log.info("Customer is already available");
		}
		CommonApiPage.getResponseStringAttribute("message.name", "customer.name");
		CommonApiPage.getResponseStringAttribute("message.customer_name", "customer.customer_name");
	}	
	    
	/**
	 * data holds [user name, role profile name, user payload file, role payload file]. The user
	 * and the role profile are each created only if missing, and then the profile is linked to the
	 * user.
	 */
	public static void createNewUser(List<String> data) throws IOException {
			String newUser[] = { "name", data.get(0), data.get(2) };
			MasterDataPage.createDocType("User",Arrays.asList(newUser));
			String newRole[] = { "role_profile", data.get(1), data.get(3) };
			MasterDataPage.createDocType("Role Profile", Arrays.asList(newRole));
			// The link is set on every call, even when both records already existed.
			FrappeApi.clientSetValueApi("User", data.get(0), "role_profile_name",data.get(1));
			CommonApiPage.verifyStatusCode(200);
	}  
	    
	/**
	 * Records the supplier's document name as "supplier_id", which createPurchaseOrder and
	 * createPurchaseInvoice then pass as "${supplier_id}".
	 */
	public static void getSupplierDetails(String SupplierName) throws IOException {
	        FrappeApi.clientGetApiByFilters("Supplier","{\"supplier_name\":\"" + SupplierName + "\"}");
	        CommonApiPage.verifyStatusCode(200);
	        CommonApiPage.getResponseStringAttribute("message.name","supplier_id");
	}

	public static void getAddressDetails(String supplier_id) throws IOException {
	        FrappeApi.clientGetApiByFilters("Address", "{\"address_title\":\"" + supplier_id + "\"}");
	        CommonApiPage.verifyStatusCode(200);
	        // The gstin must be a string of at least 15 characters: a null value fails with
	        // NullPointerException, and a shorter one makes substring throw
	        // StringIndexOutOfBoundsException.
	        String gstin = response.jsonPath().get("message.gstin");
	        AutomationUtils.getTestContext().put("gstin", gstin);
	        // Characters 0 to 10 and 11 to 14 are stored separately. A 15-character value
	        // therefore splits into an 11-character part and a 4-character part.
	        String GST_FIRST_11_DIGIT = gstin.substring(0, 11);
	        String GST_LAST_4_DIGIT = gstin.substring(11, 15);
	        AutomationUtils.getTestContext().put("gst_first_11_digit", GST_FIRST_11_DIGIT);
	        AutomationUtils.getTestContext().put("gst_last_4_digit", GST_LAST_4_DIGIT);
	}
	    
	/**
	 * The quantity is resolved from test data and then parsed. For example, "${items_qty}"
	 * resolving to "3" with rate 180 returns 540.0, while non-numeric text throws
	 * NumberFormatException.
	 */
	public static Double calculateAmount(String items_qty, int rate) {
	        items_qty = AutomationUtils.getTestData(items_qty);
	        return Double.parseDouble(items_qty) * rate;
	}
	    
	public static void createPurchaseOrder(List<String> data) throws IOException {

	        // Order matters here: the supplier lookup stores supplier_id, the address lookup uses
	        // it to store the gstin parts, and the amount is stored before the PO payload, which
	        // is expected to use these context values.
	        getSupplierDetails(data.get(1));
	        getAddressDetails("${supplier_id}");
	        Double amount = calculateAmount("${items_qty}",180);
	        AutomationUtils.getTestContext().put("amount",amount);
	        FrappeApi.createPO("/purchase-order/default-payload.txt");
	        CommonApiPage.verifyStatusCode(200);
	}
	    
	public static void createPurchaseInvoice(List<List<String>> data) throws IOException {

	        // The supplier name comes from the third column of the first data row. The whole table
	        // is then checked for placeholders before the invoice is saved.
	        getSupplierDetails(data.get(1).get(2));
	        getAddressDetails("${supplier_id}");
	        AutomationUtils.replaceDataTablePlaceHolders(data);
	        FrappeApi.saveDocsPostApi("/supplier-invoice/default-payload.txt","Save");
	        CommonApiPage.verifyStatusCode(200);
	        // Submit the saved document as returned by the save call
	        String savedDoc=new ObjectMapper().writeValueAsString(response.jsonPath().get("docs[0]"));

	        // Submitting a second time with the serialized docs[0] sends the server's saved
	        // version, including its name and fields it fills in, rather than the original
	        // payload.
	        FrappeApi.saveDocsPostApi(savedDoc,"Submit");
	        CommonApiPage.verifyStatusCode(200);
	        CommonApiPage.getResponseStringAttribute("docs[0].name","supplier_invoice_id");
	}
	    
	public static void createNewCompany(List<List<String>> data) {

	}
	    
	/**
	 * data[0] holds the headers and data[1] the values, copied into the context for the payload.
	 * The lookup filter uses data[1].get(0) as written, without resolving placeholders.
	 */
	public static void createParentWareHouse(List<List<String>> data) throws IOException {
	        System.out.println(">>>>>>>>> "+data.get(0).size());
	        for(int i =0 ; i < data.get(0).size(); i++) {
				String value = AutomationUtils.getTestData(data.get(1).get(i));
				AutomationUtils.getTestContext().put(data.get(0).get(i), value);
	        } 
	        FrappeApi.clientGetApiByFilters("Warehouse", "{\"warehouse_name\":\""+data.get(1).get(0)+"\"}");
	        if (response.statusCode() != 200) {
	            // Both branches leave "Warehouse.name" set, which updateSalesPersonConfiguration
	            // later uses as the delivery warehouse.
	            FrappeApi.saveDocsPostApi("/master-data/warehouse/parent-wh-common-payload.json","Save");
	            CommonApiPage.verifyStatusCode(200);
	            CommonApiPage.getResponseStringAttribute("docs[0].name", "Warehouse.name");
	        }
	        else
	        	CommonApiPage.getResponseStringAttribute("message.name", "Warehouse.name");
	}
	    
	/**
	 * Same flow as createParentWareHouse, but a missing warehouse is created from the non-parent
	 * payload file.
	 */
	public static void createWareHouse(List<List<String>> data) throws IOException {		
	        for(int i =0 ; i < data.get(0).size(); i++) {
				String value = AutomationUtils.getTestData(data.get(1).get(i));
				AutomationUtils.getTestContext().put(data.get(0).get(i), value);
	        } 
	        FrappeApi.clientGetApiByFilters("Warehouse", "{\"warehouse_name\":\""+data.get(1).get(0)+"\"}");
	        if (response.statusCode() != 200) {
	            FrappeApi.saveDocsPostApi("/master-data/warehouse/wh-common-payload.json","Save");
	            CommonApiPage.verifyStatusCode(200);
	            CommonApiPage.getResponseStringAttribute("docs[0].name", "Warehouse.name");
	        }
	        else
	            CommonApiPage.getResponseStringAttribute("message.name", "Warehouse.name");
	}
}
