package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.WRunCommonApiPage;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.List;

/**
 * Step glue that hands each step's table, unchanged, to a static WRunCommonApiPage method. The
 * leading {word} captures the actor and is never read.
 */
public class WRunCommonApiSteps {
    @Given("{word} creates sales invoice by api for below data")
    public void createsSinvByApi(String type, List<String> sInvData) throws IOException {
        WRunCommonApiPage.makeSalesInvoiceByApi(sInvData);
    }

    @Given("{word} assigns sales invoice to DA")
    public void assignSinvToDaByApi(String type, List<String> details) throws IOException {
        WRunCommonApiPage.assignSalesInvoiceToDaByApi(details);
    }

    @Given("{word} assigns DA for outlet verification")
    public void assignDaForOutletVerification(String type, List<String> details) throws IOException {
        WRunCommonApiPage.assignOutletVerification(details);
    }

    @Given("{word} assigns collection task to DA")
    public void assignCollectionTaskByApi(String type, List<String> details) throws IOException {
        WRunCommonApiPage.assignCollectionTaskToDaByApi(details);
    }

    @Given("{word} delivers the {word} Sales Invoice by api")
    public void deliver_invoice_by_api(String type, String delivery, List<String> details) throws IOException {
        // The second {word} is passed as the first argument, so the delivery kind comes from the
        // step text rather than from the table.
        WRunCommonApiPage.deliverSalesInvoiceByApi(delivery, details);
    }

    @Given("{word} modifies the Sales Invoice by api")
    public void modify_invoice_by_api(String type, List<String> details) throws IOException, InterruptedException {
        WRunCommonApiPage.modifySalesInvoiceByApi(details);
    }

    @Given("{word} makes Sales Invoice OOR by api")
    public void make_invoice_oor_by_api(String type, List<String> data) throws IOException {
        WRunCommonApiPage.makeSalesInvoiceOorByApi(data);
    }

    @Given("{word} hit get_catalog api")
    public void get_catalog_v2_api(String type, List<String> details) throws IOException {
        WRunCommonApiPage.getCatalogV2Api(details);
    }

    @Given("{word} get item data")
    public void get_item_data(String type) throws IOException {
        WRunCommonApiPage.getItemData();
    }

    /**
     * {int} matches only whole numbers, so a step with a decimal price will not match this
     * definition.
     */
    @Given("{word} get item of price > {int}")
    public void get_item_data_as_per_the_price(String type, int rate) throws IOException {
        WRunCommonApiPage.getItemDataAsPerPrice(rate);
    }

    @Given("{word} places order for below data by api")
    public void place_order_by_api(String type, List<String> data) throws IOException {
        WRunCommonApiPage.placeOrderByApi(data);
    }

    @Given("{word} creates cash reconciliation for below data")
    public void create_cash_reconciliation_by_api(String type, List<String> data) throws IOException {
        WRunCommonApiPage.createCashReconciliationByApi(data);
    }

    @Given("{word} creates remittance for below data")
    public void create_remittance_by_api(String type, List<String> data) throws IOException {
        WRunCommonApiPage.createRemittanceByApi(data);
    }

    @Given("{word} create payment entry")
    public void create_payment_entry(String type, List<String> data) throws IOException {
        WRunCommonApiPage.createPaymentEntryByApi(data);
    }

    /**
     * This step takes no table. Only the actor word is captured, and it is not used.
     */
    @Given("{word} gets remittance payload")
    public void remittance_payload(String type) throws IOException {
        WRunCommonApiPage.remittancePayload();
    }

    @Given("{word} approves remittance")
    public void approve_remittance(String type, List<String> data) throws IOException {
        WRunCommonApiPage.approveRemittanceByApi(data);
    }
}
