/*
 * Drives a pop-up date picker in the browser: each method opens the picker by clicking the element
 * it is given, moves month by month with the next or previous arrow, then clicks a day cell found
 * by filling the day text into the DATE pattern. The number of arrow clicks comes either from a
 * count the caller passes or from a day-month string compared with the current month. Each method
 * repeats its steps once in a catch block, so a first failure reopens the picker and tries again,
 * while a second failure reaches the caller. Every locator is scoped to a container whose class
 * contains 'active'.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import org.openqa.selenium.By;

public class EngineCommonUiPage extends Step {

	//date picker elements
	public static final By TODAY_DATE_BUTTON = By.xpath(
			"//div[contains(@class,'active')]//span[@class='datepicker--button'][normalize-space()='Today']");
	/**
	 * The arrows are picked by their data-action value, next or prev, and the locator targets the
	 * svg inside that element.
	 */
	public static final By CALENDAR_NEXT_MONTH_ARROW = By.xpath(
			"//div[contains(@class,'active')]//nav[@class='datepicker--nav']//div[@data-action='next']//*[name()='svg']");
	public static final By CALENDAR_PREV_MONTH_ARROW = By.xpath(
			"//div[contains(@class,'active')]//nav[@class='datepicker--nav']//div[@data-action='prev']//*[name()='svg']");
	/**
	 * The day number replaces %s through String.format and is matched with text()= exactly. A cell
	 * matches only if its class is exactly one of the two listed values, the plain day cell or the
	 * weekend day cell.
	 */
	public static String DATE= "//div[contains(@class,'active')]//div[@class='datepicker--days datepicker--body active']//div[@class='datepicker--cells datepicker--cells-days']//div[@class='datepicker--cell datepicker--cell-day' or @class='datepicker--cell datepicker--cell-day -weekend-'][text()='%s']";

	/**
	 * The first attempt highlights the Today button and then clicks it through driver.findElement.
	 * If anything throws, the fallback reopens the picker and clicks through the
	 * getUiActions().click wrapper instead.
	 */
	public static void clickOnTodayDateButton(By datePickerEl) {
		try {
			getUiActions().click(datePickerEl);
			getUiActions().highlightWebElement(getUiActions().driver.findElement(TODAY_DATE_BUTTON));
			getUiActions().driver.findElement(TODAY_DATE_BUTTON).click();
		} catch (Exception e) {
			getUiActions().click(datePickerEl);
			getUiActions().click(TODAY_DATE_BUTTON);
		}

	}

	/**
	 * No arrow is clicked, so the day must be visible in the month the picker opens on. The
	 * futureDate text must equal the cell text exactly.
	 */
	public static void clickOnCurrentMonthFutureDate(By datePickerEl,String futureDate) {
		try {
			getUiActions().click(datePickerEl);
			getUiActions().click(By.xpath(String.format(DATE, futureDate)));
		}catch (Exception e) {
			getUiActions().click(datePickerEl);
			getUiActions().click(By.xpath(String.format(DATE, futureDate)));
		}
	}

	/**
	 * After keyword replacement, dateMonth is split on '-' into day and month. The current month
	 * comes from the ${DATE-MM} keyword.
	 */
	public static void futureDate(By datePickerEl,String dateMonth) {
		dateMonth = AutomationUtils.replaceKeywordData(dateMonth);
		String currentMonth=AutomationUtils.replaceKeywordData("${DATE-MM}");
		String date = dateMonth.split("-")[0];
		// Drops a leading zero so that "05" becomes "5" before it is matched against the cell
		// text.
		if (date.startsWith("0")) {
			date=date.replace("0", "");
		}
		String month = dateMonth.split("-")[1];
		int targetMonthNumber=Integer.parseInt(month);
		int currentMonthNumber=Integer.parseInt(currentMonth);
		// Adding 12 keeps the difference non-negative before the modulo. For a target of 2 with
		// current month 11: (2 - 11 + 12) % 12 = 3 next-arrow clicks. The same month gives 0
		// clicks.
		int monthDiff=(targetMonthNumber-currentMonthNumber+12)%12;
		try {
			getUiActions().click(datePickerEl);
			for (int i = 0; i < monthDiff; i++) {
				getUiActions().click(CALENDAR_NEXT_MONTH_ARROW);
				// Waits 500 ms after each arrow click before the next click.
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, date)));
		} catch (Exception e) {
			getUiActions().click(datePickerEl);
			for (int i = 0; i < monthDiff; i++) {
				getUiActions().click(CALENDAR_NEXT_MONTH_ARROW);
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, date)));
		}
	}

	public static void pastDate(By datePickerEl, String dateMonth) {
		dateMonth = AutomationUtils.replaceKeywordData(dateMonth);
		String currentMonth=AutomationUtils.replaceKeywordData("${DATE-MM}");
		String date = dateMonth.split("-")[0];
		if (date.startsWith("0")) {
			date=date.replace("0", "");
		}
		String month = dateMonth.split("-")[1];
		int currentMonthNumber=Integer.parseInt(currentMonth);
		int targetMonthNumber=Integer.parseInt(month);
		// The order is reversed to count backwards. For current month 3 and target 11: (3 - 11 +
		// 12) % 12 = 4 previous-arrow clicks.
		int monthDiff=(currentMonthNumber-targetMonthNumber+12)%12;
		try {
			getUiActions().click(datePickerEl);
			for (int i = 0; i < monthDiff; i++) {
				getUiActions().click(CALENDAR_PREV_MONTH_ARROW);
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, date)));
		} catch (Exception e) {
			getUiActions().click(datePickerEl);
			for (int i = 0; i < monthDiff; i++) {
				getUiActions().click(CALENDAR_PREV_MONTH_ARROW);
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, date)));
		}
	}

	/**
	 * monthCount is parsed again on every loop test. Zero or a negative count clicks no arrows. A
	 * non-numeric count throws NumberFormatException, which the catch block meets again in its own
	 * loop and passes to the caller.
	 */
	public static void clickOnFutureMonthDate(By datePickerEl, String monthCount, String futureDate) {
		try {
			getUiActions().click(datePickerEl);
			for (int i = 0; i < Integer.valueOf(monthCount); i++) {
				getUiActions().click(CALENDAR_NEXT_MONTH_ARROW);
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, futureDate)));

		}catch (Exception e) {
			getUiActions().click(datePickerEl);
			for (int i = 0; i < Integer.valueOf(monthCount); i++) {
				getUiActions().click(CALENDAR_NEXT_MONTH_ARROW);
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, futureDate)));
		}
	}

	public static void clickOnPastMonthDate(By datePickerEl, String monthCount, String pastDate) {
		// This first click is outside the try block, so a failure here is not retried. The catch
		// block clicks the picker again before stepping back.
		getUiActions().click(datePickerEl);
		try {
			for (int i = 0; i < Integer.valueOf(monthCount); i++) {
				getUiActions().click(CALENDAR_PREV_MONTH_ARROW);
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, pastDate)));
		}catch (Exception e) {
			getUiActions().click(datePickerEl);
			for (int i = 0; i < Integer.valueOf(monthCount); i++) {
				getUiActions().click(CALENDAR_PREV_MONTH_ARROW);
				getUiActions().waitForMilliSeconds(500);
			}
			getUiActions().click(By.xpath(String.format(DATE, pastDate)));
		}
	}
}
