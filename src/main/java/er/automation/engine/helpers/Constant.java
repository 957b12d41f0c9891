/*
 * Fixed locations for run output under target and for test resources, plus dashboard settings read
 * once through AutomationProperties when the class loads.
 */
package er.automation.engine.helpers;

public class Constant {

	public static final String UI_SCREEN_SHOT_PATH = "target/screenshot/";
	public static final String SCENARIO_TEXT_PATH = "target/classes/scenario.txt";
	public static final String AUTHOR_PROPERTIES_PATH = "target/classes/author.properties";
	public static final String TEMP_PROPERTIES_PATH = "target/classes/temp.properties";
	public static final String PIPELINE_PROPERTIES_PATH = "target/classes/pipeline.properties";
	public static final String ENV_PROPERTIES_FILE_PATH = "src/test/resources/test-data/env.properties";
	/**
	 * Absolute path, built from the working directory, unlike the relative paths above.
	 */
	public static final String UPLOAD_FILE_PATH = System.getProperty("user.dir") + "/src/test/resources/test-data/upload/";
	public static final String KREDIT_MESSAGE_SALES_ORDER_PATH = "src/test/resources/test-data/kredit-message/sales-order/";
	public static final String KREDIT_MESSAGE_SALES_INVOICE_PATH = "src/test/resources/test-data/kredit-message/sales-invoice/";
	/**
	 * Read once when the class loads; empty when neither a system property nor
	 * automation.properties sets it.
	 */
	public static final String DASHBOARD_URL = AutomationProperties.getProperty("dashboard.url", "");
	public static final String DASHBOARD_TOKEN = AutomationProperties.getProperty("dashboard.token", "");
}
