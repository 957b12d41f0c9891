package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.FrappeApi;

import io.cucumber.datatable.DataTable;
import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cucumber glue that forwards each step's data table to a static FrappeApi call. The leading
 * {word} captures the actor and is never read, so any first word matches.
 */
public class FrappeApiSteps {
    /**
     * Cucumber turns a single-row or single-column table into the details list; its size then
     * picks the FrappeApi overload.
     */
    @Given("{word} login to application by api")
    public void frappeLogin(String type, List<String> details) throws IOException {
        // A size that matches no branch calls nothing, and the step passes without sending any
        // request. The same holds for every size-dispatched step below.
        if (details.size() == 2) {
            FrappeApi.userLogin(details.get(0), details.get(1));
        } else if (details.size() == 3) {
            FrappeApi.userLogin(details.get(0), details.get(1), details.get(2));
        } else if (details.size() == 4) {
            FrappeApi.userLogin(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    /**
     * Only the first two entries are read. Extra entries are ignored, and fewer than two throw
     * IndexOutOfBoundsException.
     */
    @Given("{word} login to {string} application by api")
    public void frappeLogin(String type, String baseUrl, List<String> details) throws IOException {
        FrappeApi.userLogin(baseUrl, details.get(0), details.get(1));
    }

    @Given("{word} get and delete record if available")
    public void get_delete_record_if_available(String type, List<List<String>> records) throws IOException {
        FrappeApi.getAndDeleteRecordIfAvailable(records);
    }

    @Given("{word} get details by frappe client get api with name")
    public void get_details_by_api_with_name(String type, List<String> details) throws IOException {
        if (details.size() == 2) {
            FrappeApi.clientGetApiByName(details.get(0), details.get(1));
        } else if (details.size() == 4) {
            FrappeApi.clientGetApiByName(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} get details by frappe client get api with single filter")
    public void get_details_by_api_with_single_filter(String type, List<String> details) throws IOException {
        if (details.size() == 3) {
            FrappeApi.clientGetApiBySingleFilter(details.get(0), details.get(1), details.get(2));
        } else if (details.size() == 5) {
            FrappeApi.clientGetApiBySingleFilter(details.get(0), details.get(1), details.get(2), details.get(3), details.get(4));
        }
    }

    @Given("{word} get details by frappe client get api with filters")
    public void get_details_by_api_with_filter(String type, List<String> details) throws IOException {
        if (details.size() == 2) {
            FrappeApi.clientGetApiByFilters(details.get(0), details.get(1));
        } else if (details.size() == 4) {
            FrappeApi.clientGetApiByFilters(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} retries and get details by frappe client get api with filters")
    public void get_details_by_api_with_filter_retrials(String type, List<String> details) throws IOException {
        if (details.size() == 2) {
            FrappeApi.clientGetApiByFiltersWithRetrials(details.get(0), details.get(1));
        } else if (details.size() == 4) {
            FrappeApi.clientGetApiByFiltersWithRetrials(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} get list by frappe client getList api with filters")
    public void get_list_details_by_api_with_filter(String type, List<String> details) throws IOException {
        FrappeApi.clientGetListApiByFilters(details.get(0), details.get(1));
    }

    @Given("{word} get value by frappe client get value api with filters and fieldname")
    public void getvalue_by_api_with_filter_and_fieldname(String type, List<String> details) throws IOException {
        FrappeApi.clientGetValueApiByFiltersAndFieldName(details.get(0), details.get(1), details.get(2));
    }

    @Given("{word} set value by frappe client set value api with filters and fieldname")
    public void set_value_by_api(String type, List<String> details) throws IOException {
        if (details.size() == 4) {
            FrappeApi.clientSetValueApi(details.get(0), details.get(1), details.get(2), details.get(3));
        } else if (details.size() == 6) {
            FrappeApi.clientSetValueApi(details.get(0), details.get(1), details.get(2), details.get(3), details.get(4), details.get(5));
        }
    }

    @Given("{word} set int value by frappe client set value api with filters and fieldname")
    public void set_int_value(String type, DataTable dataTable) throws IOException {
        FrappeApi.clientSetIntValue(dataTable);
    }

    @Given("{word} cancel details by frappe desk save cancel api")
    public void cancel_details_by_api(String type, List<String> details) throws IOException {
        if (details.size() == 2) {
            FrappeApi.saveCancelApi(details.get(0), details.get(1));
        } else if (details.size() == 4) {
            FrappeApi.saveCancelApi(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} create record by frappe desk save docs api")
    public void create_details_by_api(String type, List<String> details) throws IOException {
        if (details.size() == 2) {
            FrappeApi.saveDocsPostApi(details.get(0), details.get(1));
        } else if (details.size() == 4) {
            FrappeApi.saveDocsPostApi(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} hit post api with form param")
    public void post_api_form_param(String type, List<java.util.List<String>> datatableList) throws IOException {
        FrappeApi.postApiWithFormParamMap(datatableList);
    }

    @Given("{word} login to {string} by api")
    public void login_to_kredit_by_api(String type, String appName, List<String> details) throws IOException {
        // The first four entries are read, and fewer throw IndexOutOfBoundsException. The
        // application name in the step text is not passed on.
        FrappeApi.loginToKredit(details.get(0), details.get(1), details.get(2), details.get(3));
    }

    @Given("{word} create record by frappe desk save docs api with payload")
    public void create_details_by_api_with_payload(String type, List<String> details) throws IOException {
        if (details.size() == 2) {
            // With two entries, the whole list goes to the single-argument overload rather than
            // its elements, so that overload decides how both entries are used.
            FrappeApi.saveDocsPostApiWithPayload(details);
        } else if (details.size() == 4) {
            FrappeApi.saveDocsPostApiWithPayload(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} update record by frappe desk save docs api")
    public void update_details_by_api(String type, List<String> details) throws IOException {
        if (details.size() == 2) {
            FrappeApi.saveDocsPutApi(details.get(0), details.get(1));
        } else if (details.size() == 4) {
            FrappeApi.saveDocsPutApi(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} apply super flow")
    public void apply_super_flow(String type, List<String> details) throws IOException {
        if (details.size() == 3) {
            FrappeApi.applySuperflow(details.get(0), details.get(1), details.get(2));
        } else if (details.size() == 5) {
            FrappeApi.applySuperflow(details.get(0), details.get(1), details.get(2), details.get(3), details.get(4));
        }
    }

    @Given("{word} apply super flow with reason")
    public void apply_super_flow_with_reason(String type, List<String> details) throws IOException {
        // This variant always sends exactly four entries. The size-dispatched apply_super_flow
        // step above never routes four; it takes three or five.
        FrappeApi.applySuperflow(details.get(0), details.get(1), details.get(2), details.get(3));
    }

    @Given("{word} apply work flow")
    public void apply_work_flow(String type, List<String> details) throws IOException {
        if (details.size() == 3) {
            // Work flow accepts three or four entries, unlike the neighbouring steps, whose longer
            // form adds two entries.
            FrappeApi.workflowPostApi(details.get(0), details.get(1), details.get(2));
        } else if (details.size() == 4) {
            FrappeApi.workflowPostApi(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} apply power flow")
    public void apply_power_flow(String type, List<String> details) throws IOException {
        if (details.size() == 3) {
            FrappeApi.applyPowerFlow(details.get(0), details.get(1), details.get(2));
        } else if (details.size() == 5) {
            FrappeApi.applyPowerFlow(details.get(0), details.get(1), details.get(2), details.get(3), details.get(4));
        }
    }

    @Given("{word} delete doc type")
    public void delete_doc_type(String word, List<String> details) throws IOException {
        if (details.size() == 2) {
            FrappeApi.deleteDocType(details.get(0), details.get(1));
        } else if (details.size() == 4) {
            FrappeApi.deleteDocType(details.get(0), details.get(1), details.get(2), details.get(3));
        }
    }

    @Given("{word} run server object")
    public void run_server_object(String type, Map<String, String> formParamMap) throws IOException {
        // The table is copied into a new HashMap so FrappeApi receives a mutable map of its own,
        // not the map Cucumber converted.
        FrappeApi.runServerObject(new HashMap<>(formParamMap));
    }

    @Given("{word} get doc type {string}")
    public void get_doc_type(String type, String docType) throws IOException {
        FrappeApi.clientGetDocType(docType);
    }

    /**
     * This has the same Java name as the step above. Cucumber tells the two apart by step text, so
     * both stay reachable. It reads two entries.
     */
    @Given("{word} get doc type with different param")
    public void get_doc_type(String type, List<String> key) throws IOException {
        FrappeApi.clientGetDocType(key.get(0), key.get(1));
    }

    @Given("{word} get details by reportview api")
    public void get_report_view(String type) throws IOException {
        // The arguments are fixed, and the step takes no table.
        FrappeApi.reportviewGet("Item Group", "{\"Item Group\":\"parent_item_group\"}", "name");
    }

    @Given("{word} generate mr by automation mr settings for wh {string}")
    public void generate_mr(String type, String whName) throws IOException {
        FrappeApi.generateMR(whName);
    }

    @Given("{word} update reason tracker")
    public void update_reason_tracker(String user, List<java.util.List<String>> rows) throws IOException {
        // Row 0 is the header. Only the first data row is used and needs three columns; any
        // further rows are ignored.
        List<String> details = (rows.get(1));
        FrappeApi.updateReasonTracker(details.get(0), details.get(1), details.get(2));
    }

    @Given("{word} create purchase receipt")
    public void user_create_purchase_receipt(String type, Map<String, String> records) throws IOException {
        FrappeApi.createPurchaseReceipt(records);
    }

    @Given("{word} user make mapped doc")
    public void make_mapped_doc(String user, List<String> details) throws IOException {
        FrappeApi.makeMappedDoc(details.get(0), details.get(1));
    }

    @Given("{word} user create purchase invoice")
    public void create_purchase_invoice(String type) throws IOException {
        FrappeApi.createPurchaseInvoice();
    }

    @Given("{word} set api headers")
    public void set_extra_api_header(String user, Map<String, String> header) {
        FrappeApi.setHeaderForFrappeApi(header);
    }

    /**
     * There is no leading {word}, so this step text must match exactly.
     */
    @Given("get doc from response and save into session")
    public void prepare_request_payload() {
        FrappeApi.createCustomizePayload();
    }

    @Given("{word} closes and opens station {string}")
    public void close_open_station(String type, String station) throws IOException, InterruptedException {
        FrappeApi.closeOpenStation(station);
    }
}
