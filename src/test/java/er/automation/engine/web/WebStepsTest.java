/*
 * Runs the web feature files through FeatureRun, mostly via passes(), which leaves out @mistake
 * scenarios and fails with the collected error messages when the status is not 0. Other tests run
 * only the @mistake scenarios and check the first line of each failure, write a calendar feature
 * at runtime with dates eleven months away, or call the Excel readers directly on a copy of a
 * sheet with a missing row and a missing cell.
 */
package er.automation.engine.web;

import er.automation.engine.FeatureRun;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.ExcelUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Assert;
import org.junit.Test;

/**
 * The web steps as feature runs in headless Chromium on the pages of
 * src/test/resources/pages; the Excel readers of the downloads also as plain calls.
 */
public class WebStepsTest {

	/**
	 * Relative to the working directory, so the tests must run from the project root.
	 */
	static final String FEATURES = "src/test/resources/features/web/";

	static void passes(String feature) throws Exception {
		// The "not @mistake" tag expression keeps out the scenarios meant to fail.
		byte status = FeatureRun.run(FEATURES + feature, "--tags", "not @mistake");
		Assert.assertEquals(FeatureRun.errorMessages().toString(), 0, status);
	}

	@Test
	public void elementActionsReachThePage() throws Exception {
		passes("element-actions.feature");
	}

	@Test
	public void calendarDatesAcrossTheYearsEndArePickedInTheirMonth() throws Exception {
		// the month before this one lies ahead, in next year (but in January); the month after it lies behind,
		// in last year (but in December)
		DateTimeFormatter dayMonth = DateTimeFormatter.ofPattern("dd-MM"), full = DateTimeFormatter.ofPattern("dd-MM-yyyy");
		// The 15th exists in every month, so withDayOfMonth never fails; run in March, ahead falls
		// in February of next year and behind in April of last year.
		LocalDate ahead = LocalDate.now().plusMonths(11).withDayOfMonth(15);
		LocalDate behind = LocalDate.now().minusMonths(11).withDayOfMonth(15);
		// written under target, in a path that holds src/test/resources/features/, where BaseStep takes the feature's name
		String feature = "target/generated/src/test/resources/features/calendar.feature";
		// writeString does not create folders, so the parent must exist first.
		Files.createDirectories(Paths.get(feature).getParent());
		// The data tables give only day and month, while the log is checked against the full
		// dd-MM-yyyy date, so the step must place each date in the right year.
		Files.writeString(Paths.get(feature), String.join("\n", "Feature: Calendar",
				"  Scenario: Dates across the year's end", "    Given user sets \"chrome\" browser for execution",
				"    And user is on \"file://${PWD}/src/test/resources/pages/web.html\" home page",
				"    When click on date field and click on calendar future date", "      | ${wFuture} | " + ahead.format(dayMonth) + " |",
				"    And click on date field and click on calendar past date", "      | ${wPast} | " + behind.format(dayMonth) + " |",
				"    Then user verifies \"${wLog}\" text value contains \"[date d2=" + ahead.format(full) + "][click d3][date d3="
						+ behind.format(full) + "]\""));
		byte status = FeatureRun.run(feature);
		Assert.assertEquals(FeatureRun.errorMessages().toString(), 0, status);
	}

	@Test
	public void verificationsPassAndStoreWhatThePageShows() throws Exception {
		passes("verifications.feature");
	}

	@Test
	public void sessionValuesKeywordsAndTestDataFlowIntoThePage() throws Exception {
		passes("test-data.feature");
	}

	@Test
	public void aUsersOwnStepsWaitForLateElementsCheckVisibilityAndRefresh() throws Exception {
		byte status = FeatureRun.run("--glue", "er.automation.userglue", FEATURES + "user-steps.feature");
		Assert.assertEquals(FeatureRun.errorMessages().toString(), 0, status);
	}

	@Test
	public void downloadedFilesAreCountedReadAndUpdated() throws Exception {
		File folder = new File(AutomationProperties.DOWNLOAD_FILE_PATH);
		// Old files are removed so the listing holds only this run's downloads.
		FileUtils.deleteDirectory(folder);
		folder.mkdirs(); // Chromium does not create it
		passes("downloads.feature");
		// the steps skip what is not in the folder: the files must have landed there
		Assert.assertEquals(Arrays.asList("orders.csv", "stock.xlsx"), Arrays.asList(folder.list()).stream().sorted().toList());
	}

	@Test
	public void excelReadersReturnEveryDataRowPastUndefinedRowsAndCells() throws Exception {
		// the stock sheet with no row 2 between its data rows and no Warehouse cell for Pen
		String gaps = "target/stock-gaps.xlsx";
		// The sample is read and a changed copy is written under target, so the source file stays
		// as it is.
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream("src/test/resources/test-data/downloads/stock.xlsx"));
				FileOutputStream out = new FileOutputStream(gaps)) {
			Sheet sheet = workbook.getSheet("Stock");
			// Rows 2 and 3 (0-based) move down one, leaving row 2 undefined, so the data rows sit
			// at 1, 3 and 4.
			sheet.shiftRows(2, 3, 1);
			// Removes the Warehouse cell of Pen's row, so it is undefined rather than blank.
			sheet.getRow(1).removeCell(sheet.getRow(1).getCell(1));
			workbook.write(out);
		}
		// The plain reader skips the undefined row and gives "" for the missing cell.
		Assert.assertEquals(Arrays.asList(Map.of("Item", "Pen", "Warehouse", "", "Qty", "5"),
				Map.of("Item", "Ink", "Warehouse", "Pune", "Qty", "7"), Map.of("Item", "Pad", "Warehouse", "Mumbai", "Qty", "2")),
				ExcelUtils.getExcelDataAsMap(gaps, "Stock"));
		// the keyed reader takes its header from the start row and leaves out empty cells
		Assert.assertEquals(Map.of("stock", Arrays.asList(Map.of("Item", "Pen", "Qty", "5"),
				Map.of("Item", "Ink", "Warehouse", "Pune", "Qty", "7"), Map.of("Item", "Pad", "Warehouse", "Mumbai", "Qty", "2"))),
				ExcelUtils.getExcelDataAsMap(gaps, "Stock", 0, "stock"));
		// Counts the 3 data rows, not the gap.
		Assert.assertEquals(3, ExcelUtils.getRowCount(gaps, "Stock"));
		Assert.assertEquals(Arrays.asList("", "Pune", "Mumbai"), ExcelUtils.getColumnData(gaps, "Stock", 1));
	}

	@Test
	public void checksThatFindTooLittleToCompareFail() throws Exception {
		// The folder exists but holds no report, so the @mistake checks find too little to
		// compare.
		new File(AutomationProperties.DOWNLOAD_FILE_PATH).mkdirs(); // there, without the report
		// Only @mistake scenarios of the two features run; status 1 means at least one failed.
		Assert.assertEquals(1, FeatureRun.run(FEATURES + "downloads.feature", FEATURES + "verifications.feature", "--tags", "@mistake"));
		// Only the first line of each message is compared, in the order the scenarios ran.
		Assert.assertEquals(Arrays.asList("java.lang.AssertionError: returns file not downloaded",
				"java.lang.AssertionError: returns file not downloaded",
				"java.lang.AssertionError: WebElement should be enable : By.id: send",
				"java.lang.AssertionError: List of webelements count should be matched expected:<4> but was:<3>",
				"java.lang.AssertionError: Message status not changed to Success"),
				FeatureRun.errorMessages().stream().map(m -> m.split("\n")[0]).toList());
	}

	@Test
	public void devToolsThrottleTheNetworkAndMockTheGeolocation() throws Exception {
		passes("devtools.feature");
	}

	@Test
	public void aMismatchedTextFailsWithTheEngineMessageAndEmbedsTheFailedPage() throws Exception {
		// Screenshots go to a folder named after the scenario; it is cleared so the listing below
		// shows only this run.
		File screenshots = new File(Constant.UI_SCREEN_SHOT_PATH + "User expects a heading the page does not show");
		FileUtils.deleteDirectory(screenshots);
		Assert.assertEquals(1, FeatureRun.run(FEATURES + "mistake.feature"));
		// ComparisonFailure brackets the differing part: an extra "s" on the page.
		Assert.assertEquals(Arrays.asList("org.junit.ComparisonFailure: Text not matched expected:<Web step[]> but was:<Web step[s]>"),
				FeatureRun.errorMessages().stream().map(m -> m.split("\n")[0]).toList());
		String[] files = screenshots.list();
		// The failed page and each step's screenshot, named by digits only, must both be there.
		Assert.assertTrue(Arrays.toString(files), Arrays.stream(files).anyMatch(f -> f.endsWith("-FailedPage.png")));
		Assert.assertTrue(Arrays.toString(files), Arrays.stream(files).anyMatch(f -> f.matches("\\d+\\.png")));
		// The screenshots must also be embedded in the run's JSON report.
		Assert.assertTrue(new String(Files.readAllBytes(Paths.get(FeatureRun.REPORT))).contains("\"mime_type\": \"image/png\""));
	}
}
