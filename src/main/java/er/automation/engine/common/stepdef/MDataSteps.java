package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.ItemOnboarding;
import er.automation.engine.common.pages.MasterDataPage;
import er.automation.engine.helpers.AutomationUtils;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Step glue for master data and onboarding. Each step hands its table to MasterDataPage or
 * ItemOnboarding.
 */
public class MDataSteps {
    @Given("{word} create or update {string} by api")
    public void create_record(String type, String docType, List<List<String>> details) throws IOException {
        MasterDataPage.createOrUpdateDocType(docType, details);
    }

    @Given("{word} create {string} by api")
    public void create_new_record(String type, String docType, List<String> fileDetails) throws IOException {
        MasterDataPage.createDocType(docType, fileDetails);
    }

    @Given("{word} update {string} by api")
    public void update_new_record(String type, String docType, List<String> fileDetails) throws IOException {
        MasterDataPage.updateDocType(docType, fileDetails);
    }

    @Given("{word} onboard new item with below data")
    public void onboardItem(String type, List<List<String>> details) throws IOException {
        ItemOnboarding.itemOnBoarding(details);
    }

    @Given("{word} create and approve stock entry")
    public void user_create_and_approve_stock_entry(String type, List<List<String>> details) throws IOException {
        ItemOnboarding.createAndUpdateStockEntry(details);
    }

    @Given("{word} create item price by below data")
    public void user_create_item_price(String type, List<List<String>> details) throws IOException {
        // Row 0 is the header. The first data row supplies item code, UOM and price list, in that
        // order; later rows are ignored.
        String itemCode = details.get(1).get(0);
        String uom = details.get(1).get(1);
        String plName = details.get(1).get(2);
        ItemOnboarding.createItemPrice(itemCode, uom, plName);
    }

    @Given("{word} {string} by withRun on-boarding")
    public void with_run_on_boarding(String type, String methodName, List<String> dataList) throws IOException {
        MasterDataPage.runServerObject(methodName, dataList);
    }

    @Given("{word} update sales person config")
    public void update_sales_person_config(String type) throws IOException {
        MasterDataPage.updateSalesPersonConfiguration();
    }

    @Given("{word} onboard new {string} customer")
    public void onboard_new_customer_boarding(String type, String cType, List<List<String>> adharDetails) throws IOException {
        MasterDataPage.newCustomerOnBoarding(cType, adharDetails);
    }

    @Given("{word} create new user with role profile")
    public void create_new_user(String type, List<String> dataList) throws IOException {
        MasterDataPage.createNewUser(dataList);
    }

    /**
     * This pattern is broad: any word, a quoted string and an integer followed by "times".
     */
    @Given("{word} {string} {int} times")
    public void with_run_on_boarding_multiple(String type, String methodName, int count) throws IOException {
        // The counters restart on every call, so running the step twice reuses the same names and
        // numbers. With count 2 it uses perf_wh1.sp26 with 9890959136, then perf_wh1.sp27 with
        // 9890959137. Past 864 iterations mob reaches 1000 and the mobile number gains a digit.
        int num = 26;
        int mob = 136;

        for (int i = 1; i <= count; i++) {
            // These context values are set before runServerObject1 and the payloads below, whose
            // ${FirstName} and ${LastName} use these same key names.
            AutomationUtils.getTestContext().put("FirstName", "perf_wh1.sp" + num);
            AutomationUtils.getTestContext().put("LastName", "automation");
            AutomationUtils.getTestContext().put("MobileNumber", "9890959" + mob);

            MasterDataPage.runServerObject1(methodName);

            List<String> localityDetails = Arrays.asList("locality_name", "PERF-AUTOMATION-WH-1-LOCALITY-" + num, "/default-payload.json");
            List<String> beatRouteDetails = Arrays.asList("name", "${FirstName}-beat-route", "/default-payload.json");
            List<String> rbpDetails = Arrays.asList("NA", "{\"sales_person\":\"${FirstName} ${LastName}\"}", "/default-payload.json");

            MasterDataPage.createDocType("Locality", localityDetails);
            MasterDataPage.createDocType("Beat Route", beatRouteDetails);
            MasterDataPage.createDocType("Recurring Beat Plan", rbpDetails);

            num++;
            mob++;
        }
    }

    @Given("{word} onboards customer {int} times")
    public void onboard_multiple_customers(String type, int count) throws IOException, InterruptedException {
        // The counters restart on every call. With count 2, localities 26 and 27 are created and
        // the mobile numbers are 9890956300 and 9890956301.
        int num = 26;
        int mob = 300;

        for (int i = 1; i <= count; i++) {
            AutomationUtils.getTestContext().put("Territory.name", "PERF-AUTOMATION-WH-1-TERRITORY-1");

            List<String> localityDetails = Arrays.asList("locality_name", "PERF-AUTOMATION-WH-1-LOCALITY-" + num, "/default-payload.json");
            MasterDataPage.createDocType("Locality", localityDetails);

            // The context Locality is the created locality name with " - 411028" appended, not the
            // bare name.
            AutomationUtils.getTestContext().put("Locality", "PERF-AUTOMATION-WH-1-LOCALITY-" + num + " - 411028");
            AutomationUtils.getTestContext().put("Territory", "PERF-AUTOMATION-WH-1-TERRITORY-1");
            AutomationUtils.getTestContext().put("MobileNumber", "9890956" + mob);
            AutomationUtils.getTestContext().put("CustomerName", "PERF-AUTOMATION-WH-1-CUSTOMER-" + num);

            MasterDataPage.multiCustomerOnBoarding();

            num++;
            mob++;
        }
    }

    @Given("{word} create supplier invoice")
    public void create_supplier_invoice(String type, List<List<String>> details) throws IOException {
        MasterDataPage.createPurchaseInvoice(details);
    }

    @Given("{word} create purchase order")
    public void create_purchase_order(String type, List<String> details) throws IOException {
        MasterDataPage.createPurchaseOrder(details);
    }

    @Given("{word} create new parent warehouse")
    public void create_new_parent_wh(String type, List<List<String>> details) throws IOException {
        MasterDataPage.createParentWareHouse(details);
    }

    @Given("{word} create new warehouse")
    public void create_new_wh(String type, List<List<String>> details) throws IOException {
        MasterDataPage.createWareHouse(details);
    }

    @Given("{word} onboard new comex customer")
    public void onboard_comex_customer(String type, List<String> details) throws IOException {
        MasterDataPage.comexCustomerOnboarding(details);
    }
}
