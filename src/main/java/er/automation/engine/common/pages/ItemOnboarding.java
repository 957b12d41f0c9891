package er.automation.engine.common.pages;

import com.fasterxml.jackson.databind.ObjectMapper;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemOnboarding extends Step {

	static Logger log = LogManager.getLogger(ItemOnboarding.class);

	/**
	 * Header row → session keys; each data row is an Item looked up by its first column and created
	 * from master-data/Item/default-payload.json when absent (session: Item.name).
	 */
	public static void itemOnBoarding(List<List<String>> data) throws IOException {
		for (int i = 1; i < data.size(); i++) {
			putRow(data.get(0), data.get(i));
			MasterDataPage.createDocType("Item",
					Arrays.asList(data.get(0).get(0), data.get(i).get(0), "default-payload.json"));
		}
	}

	/**
	 * Header row → session keys; each data row is a Stock Entry saved, then submitted (session: Stock Entry.name).
	 */
	public static void createAndUpdateStockEntry(List<List<String>> data) throws IOException {
		for (int i = 1; i < data.size(); i++) {
			putRow(data.get(0), data.get(i));
			FrappeApi.saveDocsPostApi("/master-data/Stock Entry/default-payload.json", "Save");
			CommonApiPage.verifyStatusCode(200);
			FrappeApi.saveDocsPostApi(new ObjectMapper().writeValueAsString(response.jsonPath().get("docs[0]")), "Submit");
			CommonApiPage.verifyStatusCode(200);
			CommonApiPage.getResponseStringAttribute("docs[0].name", "Stock Entry.name");
			log.info("Stock Entry : " + AutomationUtils.get("Stock Entry.name") + " submitted");
		}
	}

	/**
	 * Item Price of the item, uom and price list, created from master-data/Item Price/default-payload.json
	 * when absent (session: Item Price.name).
	 */
	public static void createItemPrice(String itemCode, String uom, String priceList) throws IOException {
		AutomationUtils.getTestContext().put("item_code", AutomationUtils.getTestData(itemCode));
		AutomationUtils.getTestContext().put("uom", AutomationUtils.getTestData(uom));
		AutomationUtils.getTestContext().put("price_list", AutomationUtils.getTestData(priceList));
		MasterDataPage.createDocType("Item Price", Arrays.asList("NA",
				"{\"item_code\":\"${item_code}\",\"uom\":\"${uom}\",\"price_list\":\"${price_list}\"}",
				"default-payload.json"));
	}

	private static void putRow(List<String> header, List<String> row) {
		for (int j = 0; j < header.size(); j++) {
			AutomationUtils.getTestContext().put(header.get(j), AutomationUtils.getTestData(row.get(j)));
		}
	}
}
