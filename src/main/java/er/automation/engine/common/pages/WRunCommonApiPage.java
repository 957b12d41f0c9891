package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.restassured.path.json.JsonPath;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;

/**
 * @Description : With-Run sales, delivery and cash flows over the Frappe api (api-base-url); each data list is
 * positional (see each method), its values go into the session under the names the payload files read
 */
public class WRunCommonApiPage extends Step {

	static Logger log = LogManager.getLogger(WRunCommonApiPage.class);

	public static String GET_CATALOG_V2_API = "/api/method/withrun_erpnext.api.v2.catalogue.get_catalog";

	/** sInvData: customer, item_code, qty → SALES_ORDER_INVOICE_ID, ROUNDED_GT */
	public static void makeSalesInvoiceByApi(List<String> sInvData) throws IOException {
		putAll(sInvData, "customer", "item_code", "qty");
		saveDoc("/wrun/sales-invoice.json", "Submit", "SALES_ORDER_INVOICE_ID");
		CommonApiPage.getResponseStringAttribute("docs[0].rounded_total", "ROUNDED_GT");
	}

	/** details: invoice id, DA user → DA_DELIVERY_TASK_ID (a ToDo) */
	public static void assignSalesInvoiceToDaByApi(List<String> details) throws IOException {
		assignToDa(details, "Sales Invoice", "Delivery", "DA_DELIVERY_TASK_ID");
	}

	/** details: customer, DA user → OUTLET_VERIFICATION_TASK_ID (a ToDo) */
	public static void assignOutletVerification(List<String> details) throws IOException {
		assignToDa(details, "Customer", "Outlet Verification", "OUTLET_VERIFICATION_TASK_ID");
	}

	/** details: invoice id, DA user → COLLECTION_TASK_ID (a ToDo) */
	public static void assignCollectionTaskToDaByApi(List<String> details) throws IOException {
		assignToDa(details, "Sales Invoice", "Collection", "COLLECTION_TASK_ID");
	}

	/** details: invoice id; a cash delivery pays the invoice first (createPaymentEntryByApi) */
	public static void deliverSalesInvoiceByApi(String delivery, List<String> details) throws IOException {
		if (delivery.equalsIgnoreCase("cash")) {
			createPaymentEntryByApi(details);
		}
		setShippingStatus(details.get(0), "Delivered");
	}

	/**
	 * details: invoice id, item_code, qty: the invoice is cancelled and amended with the new quantity →
	 * OLD_SALES_ORDER_INVOICE_ID, SALES_ORDER_INVOICE_ID = NEW_SALES_ORDER_INVOICE_ID, ROUNDED_GT
	 */
	public static void modifySalesInvoiceByApi(List<String> details) throws IOException {
		putAll(details, "OLD_SALES_ORDER_INVOICE_ID", "item_code", "qty");
		FrappeApi.clientGetApiByName("Sales Invoice", "${OLD_SALES_ORDER_INVOICE_ID}");
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("message.customer", "customer");
		FrappeApi.saveCancelApi("Sales Invoice", "${OLD_SALES_ORDER_INVOICE_ID}");
		CommonApiPage.verifyStatusCode(200);
		saveDoc("/wrun/sales-invoice-amend.json", "Submit", "SALES_ORDER_INVOICE_ID");
		CommonApiPage.getResponseStringAttribute("docs[0].name", "NEW_SALES_ORDER_INVOICE_ID");
		CommonApiPage.getResponseStringAttribute("docs[0].rounded_total", "ROUNDED_GT");
	}

	/** data: invoice id */
	public static void makeSalesInvoiceOorByApi(List<String> data) throws IOException {
		setShippingStatus(data.get(0), "Out On Road");
	}

	/** details: customer → session catalog (the response body, message = list of items with item_code, rate, ...) */
	public static void getCatalogV2Api(List<String> details) throws IOException {
		HashMap<String, String> reqParamMap = new HashMap<>();
		reqParamMap.put("customer", details.get(0));
		HashMap<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("Accept", "application/json");
		reqHeaderMap.put("Cookie", "${cookie}");
		CommonApiMethod.getApiCall("api-base-url", GET_CATALOG_V2_API, new HashMap<>(), reqParamMap, reqHeaderMap);
		CommonApiPage.verifyStatusCode(200);
		AutomationUtils.getTestContext().put("catalog", response.asString());
	}

	/** first catalog item: each of its fields (item_code, rate, ...) goes into the session */
	public static void getItemData() {
		pickCatalogItem("message[0]");
	}

	/** first catalog item whose rate is above the given one */
	public static void getItemDataAsPerPrice(int rate) {
		pickCatalogItem("message.find { it.rate > " + rate + " }");
	}

	/** data: customer, item_code, qty → OrderId (a submitted Sales Order) */
	public static void placeOrderByApi(List<String> data) throws IOException {
		putAll(data, "customer", "item_code", "qty");
		saveDoc("/wrun/sales-order.json", "Submit", "OrderId");
	}

	/** data: DA user, amount → CASH_RECONCILIATION_ID */
	public static void createCashReconciliationByApi(List<String> data) throws IOException {
		putAll(data, "delivery_associate", "amount");
		saveDoc("/wrun/cash-reconciliation.json", "Submit", "CASH_RECONCILIATION_ID");
	}

	/** data: DA user, amount → REMITTANCE_ID */
	public static void createRemittanceByApi(List<String> data) throws IOException {
		putAll(data, "delivery_associate", "amount");
		saveDoc("/wrun/remittance.json", "Save", "REMITTANCE_ID");
	}

	/** data: invoice id: pays its outstanding amount → PAYMENT_ENTRY_ID */
	public static void createPaymentEntryByApi(List<String> data) throws IOException {
		putAll(data, "invoice_id");
		FrappeApi.clientGetApiByName("Sales Invoice", "${invoice_id}");
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("message.customer", "customer");
		CommonApiPage.getResponseStringAttribute("message.outstanding_amount", "outstanding_amount");
		saveDoc("/wrun/payment-entry.json", "Submit", "PAYMENT_ENTRY_ID");
	}

	/** the remittance REMITTANCE_ID as a doc → remittance_doc */
	public static void remittancePayload() throws IOException {
		FrappeApi.clientGetApiByName("Remittance", "${REMITTANCE_ID}");
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseObjectAttribute("message", "remittance_doc");
	}

	/** data: workflow action (e.g. Approve) applied to remittance_doc → REMITTANCE_STATUS */
	public static void approveRemittanceByApi(List<String> data) throws IOException {
		FrappeApi.workflowPostApi("api-base-url", "${remittance_doc}", data.get(0));
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("message.workflow_state", "REMITTANCE_STATUS");
	}

	private static void putAll(List<String> data, String... keys) {
		for (int i = 0; i < keys.length && i < data.size(); i++) {
			AutomationUtils.getTestContext().put(keys[i], AutomationUtils.getTestData(data.get(i)));
		}
	}

	private static void saveDoc(String payload, String action, String idKey) throws IOException {
		FrappeApi.saveDocsPostApi(payload, action);
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("docs[0].name", idKey);
		log.info(payload + " " + action + " -> " + AutomationUtils.get(idKey));
	}

	private static void assignToDa(List<String> details, String referenceType, String description, String idKey)
			throws IOException {
		putAll(details, "reference_name", "allocated_to");
		AutomationUtils.getTestContext().put("reference_type", referenceType);
		AutomationUtils.getTestContext().put("description", description);
		saveDoc("/wrun/todo.json", "Save", idKey);
	}

	private static void setShippingStatus(String invoiceId, String status) throws IOException {
		FrappeApi.clientSetValueApi("Sales Invoice", invoiceId, "shipping_status", status);
		CommonApiPage.verifyStatusCode(200);
		log.info("Sales Invoice : " + AutomationUtils.getTestData(invoiceId) + " -> " + status);
	}

	private static void pickCatalogItem(String path) {
		Map<String, Object> item = JsonPath.from(String.valueOf(AutomationUtils.get("catalog"))).getMap(path);
		Assert.assertNotNull("No catalog item for " + path, item);
		item.forEach((key, value) -> AutomationUtils.getTestContext().put(key, value));
	}
}
