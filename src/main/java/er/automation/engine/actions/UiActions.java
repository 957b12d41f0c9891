package er.automation.engine.actions;

import er.automation.engine.common.pages.PopUp;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.BaseStep;
import er.automation.engine.setup.Step;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.LocalFileDetector;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Select;

/**
 * UI step actions over one WebDriver. Most actions locate the element through
 * retryForPresenceOfWebElement. If the first attempt throws any Exception, they run
 * PopUp.popUpHandler() once and repeat the attempt, and a second failure propagates. They then
 * take a screenshot. An AssertionError is an Error, not an Exception, so failed assertions inside
 * those try blocks are never retried.
 */
public class UiActions extends Step {

	static Logger log = LogManager.getLogger(UiActions.class);
	/**
	 * DEFAULT_FW is the FluentWait timeout in seconds, and polling runs every DEFAULT_POLLING_TIME
	 * ms. With 50 s and 200 ms, that is up to 250 polls.
	 */
	static final long DEFAULT_FW = 50;
	static final long DEFAULT_POLLING_TIME = 200;

	public WebDriver driver;

	public UiActions(WebDriver driver) {
		this.driver = driver;
	}

	/**
	 * This method is used to type text with line breaks removed
	 * 
	 * @param text
	 * @param by
	 */
	public void typeWithoutReplacement(String text, By by) {
		// Test data is resolved first, so line breaks inside the resolved value are removed too.
		text = AutomationUtils.getTestData(text);
		// Runs of CR and LF are removed, not replaced. For example, "ab\r\ncd" becomes "abcd".
		text = text.replaceAll("[\r\n]+", "");
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			we.sendKeys(text);
		}
		takeScreenShot();
	}

	public void type(String text, By by) {
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		}
		takeScreenShot();
	}

	public void type(String text, String locator) {
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		}
		takeScreenShot();
	}

	public void clearText(By by) {
		WebElement we = retryForPresenceOfWebElement(by);
		String backSpace = Keys.BACK_SPACE.toString();
		try {
			// Fourteen backspaces remove at most 14 characters before the cursor. clear() then
			// empties whatever remains.
			we.sendKeys(backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace + backSpace);
			we.clear();
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
		}
		takeScreenShot();
	}

	public void typeAndPressEnterButton(String text, By by) {
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.ENTER);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
			we.sendKeys(Keys.ENTER);
		}
		takeScreenShot();
	}

	public void typeAndPressTabButton(String text, By by) {
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.TAB);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.TAB);
		}
		takeScreenShot();
	}

	public void typeAndPressEnterButton(String text, String locator) {
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.ENTER);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
			we.sendKeys(Keys.ENTER);
		}
		takeScreenShot();
	}

	public void pressEnterButton(By by) {
		WebElement we = retryForPresenceOfWebElement(by);
		we.sendKeys(Keys.ENTER);
		getUiActions().waitForSeconds(1);
	}

	/**
	 * This method is used to SELECT the value from the drop down either by visible
	 * text or by index position
	 * 
	 * @param value
	 * @param by
	 */
	public void select(String value, By by) {
		value = AutomationUtils.getTestData(value);
		WebElement we = retryForPresenceOfWebElement(by);
		Select select = new Select(we);
		try {
			// Any value that isNumeric accepts is treated as a zero-based option index. A purely
			// numeric visible text such as "2" therefore selects by position, not by text.
			if (AutomationUtils.isNumeric(value)) {
				select.selectByIndex(Integer.parseInt(value));
			} else {
				select.selectByVisibleText(value);
			}
		} catch (Exception e) {
			PopUp.popUpHandler();
			if (AutomationUtils.isNumeric(value)) {
				select.selectByIndex(Integer.parseInt(value));
			} else {
				select.selectByVisibleText(value);
			}
		}
		takeScreenShot();
	}

	/**
	 * This method is used to SELECT the value from the drop down either by visible
	 * text or by index position
	 * 
	 * @param value
	 * @param xpathValue
	 */
	public void select(String value, String xpathValue) {
		value = AutomationUtils.getTestData(value);
		WebElement we = retryForPresenceOfWebElement(By.xpath(xpathValue));
		Select select = new Select(we);
		try {
			if (AutomationUtils.isNumeric(value)) {
				select.selectByIndex(Integer.parseInt(value));
			} else {
				select.selectByVisibleText(value);
			}
		} catch (Exception e) {
			PopUp.popUpHandler();
			if (AutomationUtils.isNumeric(value)) {
				select.selectByIndex(Integer.parseInt(value));
			} else {
				select.selectByVisibleText(value);
			}
		}
		takeScreenShot();
	}

	public String getText(By by) {
		String text = "";
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			text = we.getText();
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			text = we.getText();
		}
		takeScreenShot();
		return text;
	}

	public String getText(By by, String sessionId) {
		String text = "";
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			text = we.getText();
			log.info("Actual Text : " + text);
			// The value is stored in the test context under sessionId, from a second getText call.
			AutomationUtils.getTestContext().put(sessionId, we.getText());
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			text = we.getText();
			log.info("Actual Text : " + text);
			AutomationUtils.getTestContext().put(sessionId, we.getText());
		}
		takeScreenShot();
		return text;
	}

	/**
	 * This method is used to get and verify text of the web element
	 * 
	 * @param by
	 * @param expectedText
	 */
	public void getAndVerifyText(By by, String expectedText) {
		expectedText = AutomationUtils.getTestData(expectedText);
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			String actualText = we.getText();
			log.info("Actual Text : " + we.getText());
			// A mismatch throws AssertionError, which the catch below does not handle. The test
			// therefore fails at once, with no popup retry and no screenshot.
			Assert.assertEquals("Text not matched", expectedText, actualText);
			highlight(we);
		} catch (Exception e) {
			PopUp.popUpHandler();
			String actualText = we.getText();
			log.info("Actual Text : " + we.getText());
			Assert.assertEquals("Text not matched", expectedText, actualText);
			highlight(we);
		}
		takeScreenShot();
	}

	public void getAndVerifyTextByAttributeValue(String locator, String attributeValue, String expectedText) {
		attributeValue = AutomationUtils.getTestData(attributeValue);
		// The locator is a String.format pattern. For example, "//td[text()='%s']" with the
		// resolved value "Total" becomes "//td[text()='Total']".
		locator = String.format(locator, attributeValue);
		expectedText = AutomationUtils.getTestData(expectedText);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			String actualText = we.getText();
			log.info("Actual Text : " + we.getText());
			Assert.assertEquals("Text not matched", expectedText, actualText);
			highlight(we);
		} catch (Exception e) {
			PopUp.popUpHandler();
			String actualText = we.getText();
			log.info("Actual Text : " + we.getText());
			Assert.assertEquals("Text not matched", expectedText, actualText);
			highlight(we);
		}
		takeScreenShot();
	}

	/**
	 * This method is used to get and verify text by retrial
	 * 
	 * @param by
	 * @param expectedText
	 */
	public void waitAndVerifyText(By by, String expectedText) {
		expectedText = AutomationUtils.getTestData(expectedText);
		// This makes up to 10 reads with 1 s between them, so about 9 s of waiting. The element is
		// re-located on each read, and only the last read asserts.
		for (int i = 0; i < 10; i++) {
			WebElement we = retryForPresenceOfWebElement(by);
			String actualText = we.getText();
			if (actualText.equals(expectedText)) {
				highlight(we);
				break;
			} else {
				if (i == 9) {
					Assert.assertEquals("Text not matched", expectedText, actualText);
				} else {
					getUiActions().waitForSeconds(1);
				}
			}
		}
		takeScreenShot();
	}

	/**
	 * This method is used to get and verify text by retrial, refreshing the page
	 * between attempts
	 * 
	 * @param by
	 * @param expectedText
	 */
	public void waitRefreshAndVerifyText(By by, String expectedText) {
		expectedText = AutomationUtils.getTestData(expectedText);
		for (int i = 0; i < 10; i++) {
			WebElement we = retryForPresenceOfWebElement(by);
			String actualText = we.getText();
			if (actualText.equals(expectedText)) {
				highlight(we);
				break;
			} else {
				if (i == 9) {
					Assert.assertEquals("Text not matched", expectedText, actualText);
				} else {
					// The refresh invalidates earlier element references, which is why the element
					// is located again at the top of each attempt.
					getUiActions().refresh();
					getUiActions().waitForSeconds(1);
				}
			}
		}
		takeScreenShot();
	}

	/**
	 * This method is used to get and verify text contains
	 * 
	 * @param by
	 * @param expectedText
	 */
	public void getAndVerifyTextContains(By by, String expectedText) {
		expectedText = AutomationUtils.getTestData(expectedText);
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			String actualText = we.getText();
			if (!actualText.contains(expectedText)) {
				// The screenshot is taken before Assert.fail, because the AssertionError skips the
				// screenshot at the end of the method.
				takeScreenShot();
				Assert.fail("Text are not matching ");
			}
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			String actualText = we.getText();
			if (!actualText.contains(expectedText)) {
				takeScreenShot();
				Assert.fail("Text are not matching ");
			}
		}
		takeScreenShot();
	}

	public WebElement waitForPresenceOfElementLocated(final By by) {
		// This waits for presence in the DOM only, not for visibility. A TimeoutException follows
		// after DEFAULT_FW seconds.
		FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
				.withTimeout(Duration.ofSeconds(DEFAULT_FW))
				.pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME))
				.ignoring(NoSuchElementException.class);
		return fw.until(ExpectedConditions.presenceOfElementLocated(by));
	}

	public boolean waitForAbsenceOfElementLocated(final By by) {
		FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
				.withTimeout(Duration.ofSeconds(DEFAULT_FW))
				.pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME));
		// This returns true once no element matches the locator, and times out after DEFAULT_FW
		// seconds otherwise.
		return fw.until(ExpectedConditions.not(ExpectedConditions.presenceOfAllElementsLocatedBy(by)));
	}

	public Boolean waitForInVisibilityOfElementLocated(final By by) {
		FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
				.withTimeout(Duration.ofSeconds(DEFAULT_FW))
				.pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME));
		return fw.until(ExpectedConditions.invisibilityOfElementLocated(by));
	}

	public WebElement waitForVisibilityOfElementLocated(By by) {
		FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
				.withTimeout(Duration.ofSeconds(DEFAULT_FW))
				.pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME))
				.ignoring(NoSuchElementException.class);
		return fw.until(ExpectedConditions.visibilityOfElementLocated(by));
	}

	public WebElement waitForElementToBeClickable(By by) {
		try {
			FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
					.withTimeout(Duration.ofSeconds(DEFAULT_FW))
					.pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME))
					.ignoring(NoSuchElementException.class);
			return fw.until(ExpectedConditions.elementToBeClickable(by));
		} catch (TimeoutException e) {
			// The exception is rethrown with a message that names the locator.
			throw new TimeoutException("Expected condition failed: element to be clickable: " + by.toString());
		}

	}

	/**
	 * This method is used to CLICK the web element
	 * 
	 * @param by
	 */
	public void click(By by) {
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			we.click();
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.click();
		}
		takeScreenShot();
	}

	/**
	 * The locator is a format pattern, filled with the resolved attributeName as in
	 * getAndVerifyTextByAttributeValue.
	 */
	public void clickByAttributeName(String locator, String attributeName) {
		attributeName = AutomationUtils.getTestData(attributeName);
		locator = String.format(locator, attributeName);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.click();
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.click();
		}
		takeScreenShot();
	}

	public void click(String locator) {
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.click();
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.click();
		}
		takeScreenShot();
	}

	/**
	 * This method is used to send keys by formatting dynamic locators
	 * 
	 * @param text
	 * @param locator
	 * @param attributeName
	 */
	public void typeByAttributeName(String text, String locator, String attributeName) {
		attributeName = AutomationUtils.getTestData(attributeName);
		locator = String.format(locator, attributeName);
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		}
		takeScreenShot();
	}

	public void clickAndHitEnter(String locator) {
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.click();
			getUiActions().waitForSeconds(1);
			// The ENTER goes to whichever element has focus after the click and the 1 s pause.
			Actions actions = new Actions(getUiActions().driver);
			actions.sendKeys(Keys.ENTER).perform();
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.click();
			getUiActions().waitForSeconds(1);
			Actions actions = new Actions(getUiActions().driver);
			actions.sendKeys(Keys.ENTER).perform();
		}
		takeScreenShot();
	}

	public void typeByAttributeNameAndHitEnter(String text, String locator, String attributeName) {
		attributeName = AutomationUtils.getTestData(attributeName);
		locator = String.format(locator, attributeName);
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			// There is no clear() here, so the text is appended to any existing content.
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.ENTER);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.ENTER);
		}
		takeScreenShot();
	}

	public void typeByAttributeNameAndHitTab(String text, String locator, String attributeName) {
		attributeName = AutomationUtils.getTestData(attributeName);
		locator = String.format(locator, attributeName);
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.TAB);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(Keys.TAB);
		}
		takeScreenShot();
	}

	/**
	 * This method is used to send keys by formatting dynamic locators using java
	 * script
	 * 
	 * @param text
	 * @param locator
	 * @param attributeName
	 */
	public void typeUsingJavaScript(String text, String locator, String attributeName) {
		attributeName = AutomationUtils.getTestData(attributeName);
		locator = String.format(locator, attributeName);
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.clear();
			getUiActions().waitForSeconds(1);
			JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
			// Setting the value property directly does not send key events to the page.
			jsExecutor.executeScript("arguments[0].value=arguments[1]", we, text);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForSeconds(1);
			JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
			jsExecutor.executeScript("arguments[0].value=arguments[1]", we, text);
		}
		takeScreenShot();
	}

	public void typeUsingJavaScript(String text, By by) {
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
			jsExecutor.executeScript("arguments[0].value=arguments[1]", we, text);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
			jsExecutor.executeScript("arguments[0].value=arguments[1]", we, text);
		}
		takeScreenShot();
	}

	/**
	 * This method is used to CLICK the web element if available
	 * 
	 * @param by
	 */
	public void clickIfAvailable(By by) {
		// Up to three tries. The 1 s wait happens only when a lookup throws. An element that is
		// found but not displayed moves on to the next try without waiting. If it never appears,
		// the method returns silently.
		for (int i = 0; i < 3; i++) {
			try {
				if (getUiActions().driver.findElement(by).isDisplayed()) {
					WebElement we = getUiActions().driver.findElement(by);
					highlightWebElement(we);
					takeScreenShot();
					we.click();
					break;
				}
			} catch (Exception e) {
				getUiActions().waitForSeconds(1);
			}
		}
	}

	/**
	 * iterationCount is the number of tries, and wait is in seconds, applied only after a failed
	 * lookup.
	 */
	public void clickIfAvailable(By by, int iterationCount, long wait) {
		for (int i = 0; i < iterationCount; i++) {
			try {
				if (getUiActions().driver.findElement(by).isDisplayed()) {
					WebElement we = getUiActions().driver.findElement(by);
					highlightWebElement(we);
					takeScreenShot();
					we.click();
					break;
				}
			} catch (Exception e) {
				getUiActions().waitForSeconds(wait);
			}
		}
	}

	/**
	 * This method is used to CLICK the web element if available
	 * 
	 * @param locator
	 */
	public void clickIfAvailable(String locator) {
		// Up to ten tries, 1 s apart after failed lookups, with the same silent return as the By
		// version.
		for (int i = 0; i < 10; i++) {
			try {
				if (getUiActions().driver.findElement(By.xpath(locator)).isDisplayed()) {
					WebElement we = getUiActions().driver.findElement(By.xpath(locator));
					highlightWebElement(we);
					takeScreenShot();
					we.click();
					break;
				}
			} catch (Exception e) {
				getUiActions().waitForSeconds(1);
			}
		}
	}

	/**
	 * This method is used to highlight web element with yellow color
	 * 
	 * @param ele
	 */
	public void highlightWebElement(WebElement ele) {
		try {
			JavascriptExecutor js = (JavascriptExecutor) driver;
			// The whole style attribute of the element is overwritten, and any script failure is
			// ignored.
			js.executeScript("arguments[0].setAttribute('style', 'border:2px solid green; background:yellow')", ele);
		} catch (Exception e) {
		}
	}

	/**
	 * This method is used to highlight web element with violet color
	 * 
	 * @param ele
	 */
	public void highlight(WebElement ele) {
		try {
			JavascriptExecutor js = (JavascriptExecutor) driver;
			js.executeScript("arguments[0].setAttribute('style', 'border:2px solid green; background:violet')", ele);
		} catch (Exception e) {
		}
	}

	public void takeScreenShot() {
		try {
			// Screenshots go to UI_SCREEN_SHOT_PATH/<sessionId>/<millis>.png. If the driver is not
			// a RemoteWebDriver, the cast throws, the outer catch swallows it, and no screenshot
			// is taken.
			String folderName = ((RemoteWebDriver) driver).getSessionId().toString();
			TakesScreenshot scrShot = ((TakesScreenshot) driver);
			File SrcFile = scrShot.getScreenshotAs(OutputType.FILE);
			String fileName = System.currentTimeMillis() + ".png";
			// The name is recorded before the copy, so a failed copy still leaves the name in
			// screenShotFile.
			BaseStep.screenShotFile.add(fileName);
			File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + folderName + "/" + fileName);
			try {
				FileUtils.copyFile(SrcFile, DestFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

		}
	}

	public void failedPageScreenShot(String scenarioName) {
		try {
			TakesScreenshot scrShot = ((TakesScreenshot) driver);
			File SrcFile = scrShot.getScreenshotAs(OutputType.FILE);
			// The failure screenshot is stored per scenario name rather than per session.
			File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName + "/" + System.currentTimeMillis()
					+ "-FailedPage.png");
			try {
				FileUtils.copyFile(SrcFile, DestFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * This method is used to verify web element is present or not
	 * 
	 * @param by
	 */
	public void verifyPresenceOfElement(By by) {
		WebElement we = retryForPresenceOfWebElement(by);
		highlight(we);
	}

	/**
	 * This method is used to verify web element is absent or not
	 * 
	 * @param by
	 */
	public void verifyAbsenceOfElement(By by) {
		// After a fixed 2 s pause there is a single lookup. Only NoSuchElementException counts as
		// absence.
		getUiActions().waitForSeconds(2);
		try {
			getUiActions().driver.findElement(by);
			Assert.fail("WebElement should not be present on the page : " + by.toString());
		} catch (NoSuchElementException e) {
			log.info("Element is not present");
		}
	}

	/**
	 * This method is used to visibility of webElement
	 * 
	 * @param by
	 */
	public void verifyVisibilityOfWebElement(By by) {
		WebElement we = getUiActions().waitForVisibilityOfElementLocated(by);
		highlight(we);
		Assert.assertTrue("WebElement should be visible : " + by.toString(), we.isDisplayed());
		takeScreenShot();
	}

	/**
	 * This method is used to verify web element is disable or not
	 * 
	 * @param by
	 */
	public void verifyDisabilityOfElement(By by) {
		WebElement we = getUiActions().waitForVisibilityOfElementLocated(by);
		getUiActions().highlight(we);
		Assert.assertFalse("WebElement should be disable : " + by.toString(),
				getUiActions().driver.findElement(by).isEnabled());
	}

	/**
	 * An empty list means the element is absent. This method never throws for a missing element.
	 */
	public List<WebElement> isElementPresent(By by) {
		return driver.findElements(by);
	}

	public boolean isElementEnable(By by) {
		return driver.findElement(by).isEnabled();
	}

	public boolean isElementSelected(By by) {
		return driver.findElement(by).isSelected();
	}

	/**
	 * This method is used to switch window or tab
	 * 
	 * @param index
	 */
	public void switchToWindowOrTab(int index) {
		try {
			// The index follows the iteration order of getWindowHandles. An out-of-range index
			// raises ArrayIndexOutOfBoundsException, a subtype that the next catch rethrows with a
			// clearer message.
			this.driver.switchTo().window((String) this.driver.getWindowHandles().toArray()[index]);
		} catch (IndexOutOfBoundsException e) {
			throw new IndexOutOfBoundsException("There is no tab/window available to switch");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This method is used to set the value of local storage
	 * 
	 * @param map
	 */
	public void setLocalStorage(Map<String, String> map) {
		JavascriptExecutor js = (JavascriptExecutor) driver;
		// Each entry is a separate script call, so entries before a failing one stay set.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			js.executeScript("localStorage.setItem(arguments[0],arguments[1])", entry.getKey(), entry.getValue());
		}
	}

	/**
	 * This method is used to set the value of session storage
	 * 
	 * @param map
	 */
	public void setSessionStorage(Map<String, String> map) {
		JavascriptExecutor js = (JavascriptExecutor) driver;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			js.executeScript("sessionStorage.setItem(arguments[0],arguments[1])", entry.getKey(), entry.getValue());
		}
	}

	/**
	 * This method is used to mouse hover on the web element
	 * 
	 * @param by
	 */
	public void mouseHover(By by) {
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			Actions actions = new Actions(driver);
			actions.moveToElement(we).perform();
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			Actions actions = new Actions(driver);
			actions.moveToElement(we).perform();
		}
		takeScreenShot();
	}

	/**
	 * This method is used to get and verify tool tip value
	 * 
	 * @param by
	 * @param tooltipText
	 */
	public void verifyToolTip(By by, String tooltipText) {
		WebElement we = retryForPresenceOfWebElement(by);
		highlight(we);
		// tooltipText is compared literally and is not resolved through getTestData.
		String actualToolTip = we.getAttribute("title");
		Assert.assertEquals("Tool tip not matched", tooltipText, actualToolTip);
	}

	/**
	 * This method is used to  right click on the web element
	 * @param by
	 */

	public void rightClick(By by) {
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			Actions actions = new Actions(driver);
			actions.contextClick(we).perform();
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			Actions actions = new Actions(driver);
			actions.contextClick(we).perform();
		}
		
	}
	/**
	 * This method is used to double click on the web element
	 * 
	 * @param by
	 */

	public void doubleClick(By by) {
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			Actions actions = new Actions(driver);
			actions.doubleClick(we).perform();
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			Actions actions = new Actions(driver);
			actions.doubleClick(we).perform();
		}
		takeScreenShot();
	}

	/**
	 * This method is used to get attribute value
	 * 
	 * @param by
	 * @param attribute
	 */
	public String getAttributeValue(By by, String attribute) {
		// A fixed 2 s pause precedes the lookup.
		getUiActions().waitForSeconds(2);
		attribute = AutomationUtils.getTestData(attribute);
		WebElement we = retryForPresenceOfWebElement(by);
		return we.getAttribute(attribute);
	}

	/**
	 * This method is used to swipe dynamically on web element both x-axis and
	 * y-axis
	 * 
	 * @param by
	 * @param xOffset
	 * @param yOffset
	 */
	public void swipe(By by, int xOffset, int yOffset) {
		WebElement we = retryForPresenceOfWebElement(by);
		Actions move = new Actions(driver);
		// The Actions builder queues these steps, and perform() runs them in order: move to the
		// element, press, move by the offset, release.
		move.moveToElement(we).clickAndHold();
		move.moveByOffset(xOffset, yOffset);
		move.release();
		move.perform();
	}

	/**
	 * This method is used to swipe dynamically on web element x-axis
	 * 
	 * @param by
	 * @param xOffset
	 */
	public void swipe(By by, int xOffset) {
		WebElement we = retryForPresenceOfWebElement(by);
		Actions move = new Actions(driver);
		move.moveToElement(we).clickAndHold();
		move.moveByOffset(xOffset, 0);
		move.release();
		move.perform();
	}

	/**
	 * This method is used to open the URL
	 * 
	 * @param value
	 */
	public void getUrl(String value) {
		value = AutomationUtils.getTestData(value);
		driver.get(value);
	}

	public void getUrlInNewTab(String value) {
		value = AutomationUtils.getTestData(value);
		// The new tab becomes the current window before the URL loads, so the driver stays on the
		// new tab.
		this.driver.switchTo().newWindow(WindowType.TAB);
		this.driver.get(value);
	}

	public void closeChildWindowOrTab() {
		// Handles are captured before closing. The window that stays current must not be the first
		// handle, because the switch below targets that first one.
		Set<String> windowHandles = getUiActions().driver.getWindowHandles();
		List<String> windowHandlesList = new ArrayList<String>(windowHandles);
		this.driver.close();
		this.driver.switchTo().window(windowHandlesList.get(0));
	}

	/**
	 * This method is used to verify page title
	 * 
	 * @param expectedTitle
	 */
	public void verifyPageTitle(String expectedTitle) {
		expectedTitle = AutomationUtils.getTestData(expectedTitle);
		String actualTitle = driver.getTitle();
		Assert.assertEquals("Page title not matched", expectedTitle, actualTitle);
	}

	/**
	 * This method is used to verify page title contains the expected title
	 * 
	 * @param expectedTitle
	 */
	public void verifyPageTitleContains(String expectedTitle) {
		expectedTitle = AutomationUtils.getTestData(expectedTitle);
		String actualTitle = driver.getTitle();
		Assert.assertTrue("Expected value : [" + expectedTitle + "] is not present in actual value [ " + actualTitle + " ]", actualTitle.contains(expectedTitle));
	}

	/**
	 * This method is used to wait for seconds
	 * 
	 * @param seconds
	 */
	public void waitForSeconds(long seconds) {
		try {
			// On interrupt, the flag is restored. Later sleeps in the same thread then throw at
			// once, so they return without waiting.
			Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
		} catch (InterruptedException e) {
			e.getMessage();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * This method is used to wait for milli seconds
	 * 
	 * @param ms
	 */
	public void waitForMilliSeconds(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.getMessage();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * This method is used to Upload file
	 * 
	 * @param file
	 */
	public void uploadFile(String file) {
		// For remote runs, LocalFileDetector makes sendKeys upload the local file to the remote
		// node. The cast requires a RemoteWebDriver.
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
		}
		By DROP_FILE = By.xpath("//input[@type='file']");
		WebElement we = retryForPresenceOfWebElement(DROP_FILE);
		try {
			// The path is UPLOAD_FILE_PATH and file joined as they are, so any separator must
			// already be in one of them.
			we.sendKeys(Constant.UPLOAD_FILE_PATH + file);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.sendKeys(Constant.UPLOAD_FILE_PATH + file);
		}
		takeScreenShot();
	}

	public void uploadFile(String file, By by) {
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
		}
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			we.sendKeys(Constant.UPLOAD_FILE_PATH + file);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.sendKeys(Constant.UPLOAD_FILE_PATH + file);
		}
		takeScreenShot();
	}

	public void uploadFile(String file, String locator, String attributeName) {
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
		}
		attributeName = AutomationUtils.getTestData(attributeName);
		locator = String.format(locator, attributeName);
		WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
		try {
			we.sendKeys(Constant.UPLOAD_FILE_PATH + file);
		} catch (Exception e) {
			PopUp.popUpHandler();
			we.sendKeys(Constant.UPLOAD_FILE_PATH + file);
		}
		takeScreenShot();
	}

	/**
	 * This method is used to Upload file if available
	 * 
	 * @param file
	 */
	public void uploadFileIfPresent(String file) {
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
		}
		By DROP_FILE = By.xpath("//input[@type='file']");
		// When no file input exists, nothing is uploaded and no failure is raised.
		if (driver.findElements(DROP_FILE).size() > 0) {
			try {
				driver.findElement(DROP_FILE).sendKeys(Constant.UPLOAD_FILE_PATH + file);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * This method is used to Upload file if available
	 * 
	 * @param file
	 * @param index
	 */
	public void uploadFileIfPresentWithIndex(String file, int index) {
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
		}
		// XPath positions are 1-based, so index 1 is the first file input on the page.
		By DROP_FILE = By.xpath("(//input[@type='file'])[" + index + "]");
		if (driver.findElements(DROP_FILE).size() > 0) {
			try {
				driver.findElement(DROP_FILE).sendKeys(Constant.UPLOAD_FILE_PATH + file);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * This method is used to Upload file to the file input at the given index
	 * 
	 * @param file
	 * @param index
	 */
	public void uploadFile(String file, int index) {
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
		}
		// There is no presence check or retry here. A missing input throws NoSuchElementException
		// to the caller.
		By DROP_FILE = By.xpath("(//input[@type='file'])[" + index + "]");
		try {
			driver.findElement(DROP_FILE).sendKeys(Constant.UPLOAD_FILE_PATH + file);
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	public void refresh() {
		driver.navigate().refresh();
	}

	/**
	 * This method is used to verify broken href
	 * 
	 * @throws IOException
	 */
	public void verifyBrokenHref() throws IOException {
		List<WebElement> links = driver.findElements(By.tagName("a"));
		for (WebElement link : links) {
			String url = link.getAttribute("href");
			if (url == null || url.isEmpty()) {
				log.info("URL is either not configured for anchor tag or it is empty");
				continue;
			}
			// Only URLs starting with "https" are requested. The connect timeout is 3 s. Codes
			// other than 200 and 404 are not logged, and the method never fails the test.
			// IOException propagates.
			if (url.startsWith("https")) {
				URL href = new URL(url);
				HttpURLConnection huc = (HttpURLConnection) href.openConnection();
				huc.setConnectTimeout(3000);
				huc.connect();
				if (huc.getResponseCode() == 200) {
					log.info(href + ":" + huc.getResponseMessage());
				}
				if (huc.getResponseCode() == 404) {
					log.info(href + " : " + huc.getResponseMessage());
				}
				huc.disconnect();
			}
		}
	}

	/**
	 * This method is used to scroll the screen
	 * 
	 * @param pixel
	 */
	public void scroll(int pixel) {
		JavascriptExecutor js = (JavascriptExecutor) driver;
		// Positive pixels scroll down and negative pixels scroll up.
		js.executeScript("window.scrollBy(0," + pixel + ")");
	}

	/**
	 * This method is used to scroll the screen to view the webElement
	 * 
	 * @param by
	 */
	public void scrollToView(By by) {
		WebElement element = retryForPresenceOfWebElement(by);
		((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);", element);
		// A fixed 3 s pause follows the scroll.
		waitForSeconds(3);
	}

	/**
	 * This method is used to scroll the screen to the bottom
	 */
	public void scrollToBottom() {
		((JavascriptExecutor) driver).executeScript("window.scrollTo(0, document.body.scrollHeight)");
	}

	/**
	 * This method is used to scroll the screen to the top
	 */
	public void scrollToTop() {
		((JavascriptExecutor) driver).executeScript("window.scrollTo(0, -document.body.scrollHeight)");
	}

	/**
	 * This method is used to clicks on the coordinate of the screen
	 * 
	 * @param xCoordinate
	 * @param yCoordinate
	 */
	public void clickByCoordinates(int xCoordinate, int yCoordinate) {
		Actions actions = new Actions(driver);
		// The offsets are relative to the current pointer position, not absolute page coordinates.
		actions.moveByOffset(xCoordinate, yCoordinate).click().build().perform();
	}

	/**
	 * This method is used to clicks on before pseudo element
	 * 
	 * @param cssPath
	 */
	public void clickOnBeforePseudo(String cssPath) {
		getUiActions().waitForSeconds(2);
		cssPath = AutomationUtils.getTestData(cssPath);
		((JavascriptExecutor) driver).executeScript("document.querySelector(arguments[0],':before').click();",
				cssPath);
	}

	/**
	 * This method is used to clicks on after pseudo element
	 * 
	 * @param cssPath
	 */
	public void clickOnAfterPseudo(String cssPath) {
		cssPath = AutomationUtils.getTestData(cssPath);
		((JavascriptExecutor) driver).executeScript("document.querySelector(arguments[0],':after').click();", cssPath);
	}

	/**
	 * This method is used to draw signature by dragging the element horizontally
	 * 
	 * @param by
	 * @param x
	 */
	public void drawSignature(By by, int x) {
		WebElement element = driver.findElement(by);
		Actions action = new Actions(driver);
		// This drags horizontally by x pixels from the element's centre. There is no retry or wait
		// for the element.
		action.dragAndDropBy(element, x, 0).build().perform();
	}

	/**
	 * This method is used to clear the text
	 * 
	 * @param by
	 */
	public void clearTextIfAvailable(By by) {
		try {
			// The findElements guard makes a missing element a silent no-op.
			if (driver.findElements(by).size() > 0) {
				driver.findElement(by).clear();
			}
		} catch (ElementNotInteractableException e) {
			// Only ElementNotInteractableException falls back to positional clearing. Other
			// exceptions propagate.
			clearTextByIndexing(by, e);
		}
	}

	/**
	 * This method is used to clear the text by indexing
	 * 
	 * @param by, e
	 */
	public WebElement clearTextByIndexing(By by, Exception e) {
		WebElement we = null;
		// The xpath is taken from By.toString(), which has the form "By.xpath: //input", so
		// element [1] is the expression. Non-xpath locators skip the loop and return null.
		if (by.toString().contains("xpath")) {
			String xpath = by.toString().split(":")[1];
			for (int i = 0; i < 5; i++) {
				try {
					String locator = "(" + xpath + ")[" + i + "]";
					we = getUiActions().driver.findElement(By.xpath(locator));
					we.clear();
					log.info("Element found after retrial of : " + i);
					break;
				} catch (Exception ex) {
					if (i == 4) {
						log.info("Element is not present");
					}
				}
			}
		}
		return we;
	}

	/**
	 * This method is used to retry finding the web element; when the match is
	 * hidden, the indexed matches of its xpath are tried for a displayed one
	 * 
	 * @param by
	 */
	public WebElement retryForPresenceOfWebElement(By by) {
		WebElement we = null;
		// Up to 20 lookups, 500 ms apart, which is about 10 s of waiting plus lookup time. The
		// 20th failure fails the test with the driver's exception message. The outer loop ends
		// after the first successful lookup, whatever happens in the inner search.
		for (int i = 0; i < 20; i++) {
			try {
				we = getUiActions().driver.findElement(by);
				getUiActions().highlightWebElement(we);
				// Only xpath locators get the hidden-element fallback. A hidden match for any
				// other locator type is returned as it is.
				if (by.toString().contains("xpath:")) {
					if (!we.isDisplayed()) {
						// By.xpath renders as "By.xpath: //div", so element [1] is the expression
						// with a leading space, which is harmless inside the parentheses below.
						String xpath = by.toString().split("xpath:")[1];
						// Each positional variant "(expr)[j]" is tried for a displayed match. If
						// none is displayed, the last element found is returned even though it is
						// hidden.
						for (int j = 0; j < 20; j++) {
							String locator = "(" + xpath + ")[" + j + "]";
							try {
								String PROJECT_NAME = AutomationProperties.getProperty("project.artifactId", "");
								// The popup handler runs here only when the outer attempt index is
								// 15 and the configured project.artifactId equals the name in the
								// condition.
								if (i == 15 && PROJECT_NAME.equalsIgnoreCase("salesapp-automation")) {
									PopUp.popUpHandler();
								}
								we = getUiActions().driver.findElement(By.xpath(locator));
								if (we.isDisplayed()) {
									getUiActions().highlightWebElement(we);
									break;
								} else {
									if (j == 20) {
										Assert.fail("Web element not found after retrial for multiple index : ("
												+ xpath + ")[" + j + "]");
									}
								}
							} catch (Exception e) {
								log.debug("In catch");
								if (j == 20) {
									Assert.fail("in catch Web element not found after retrial for multiple index : ("
											+ xpath + ")[" + j + "]");
								}
							}
						}
					}
				} else {
					getUiActions().highlightWebElement(we);
				}
				break;
			} catch (Exception e) {
				if (i == 19) {
					Assert.fail(e.getMessage());
				}
				getUiActions().waitForMilliSeconds(500);
			}
		}
		return we;
	}

	/**
	 * This method is used to get the selected value from the drop down
	 * 
	 * @param by
	 * @param sessionId
	 */
	public void getDropDownSelectedValue(By by, String sessionId) {
		WebElement dropDown = getUiActions().driver.findElement(by);
		Select select = new Select(dropDown);
		// getFirstSelectedOption throws NoSuchElementException when no option is selected.
		WebElement selectedOption = select.getFirstSelectedOption();
		AutomationUtils.getTestContext().put(sessionId, selectedOption.getText());
	}

	/**
	 * This method is used to clear the text by using delete keys
	 * 
	 * @param by
	 */
	public void clearTextUsingDeleteButton(By by) {
		WebElement we = getUiActions().driver.findElement(by);
		getUiActions().highlightWebElement(we);
		we.sendKeys(Keys.DELETE);
		getUiActions().waitForMilliSeconds(200);
		Actions actions = new Actions(getUiActions().driver);
		actions.sendKeys(Keys.TAB).perform();

	}

	/**
	 * This method is used to perform the keyboard actions
	 * 
	 * @param list
	 */
	public static void userEnterKeyboardKeys(List<String> list) {
		Actions actions = new Actions(getUiActions().driver);
		// The first matching branch wins, so order matters. A list holding CTRL, SHIFT, R and UP
		// ARROW sends CTRL+UP. Matching is exact and case-sensitive, and an unmatched list
		// performs an empty chain.
		if (list.contains("CTRL") && list.contains("UP ARROW")) {
			actions.keyDown(Keys.CONTROL);
			actions.sendKeys(Keys.chord(Keys.ARROW_UP));
			actions.keyUp(Keys.CONTROL);
		} else if (list.contains("CTRL") && list.contains("DOWN ARROW")) {
			actions.keyDown(Keys.CONTROL);
			actions.sendKeys(Keys.chord(Keys.ARROW_DOWN));
			actions.keyUp(Keys.CONTROL);
		} else if (list.contains("CTRL") && list.contains("SHIFT") && list.contains("R")) {
			actions.keyDown(Keys.CONTROL);
			actions.keyDown(Keys.SHIFT);
			actions.sendKeys(Keys.chord("R"));
			actions.keyUp(Keys.CONTROL);
			actions.keyUp(Keys.SHIFT);
		} else if (list.contains("ESC")) {
			actions.sendKeys(Keys.chord(Keys.ESCAPE));
		} else if (list.contains("PAGE DOWN")) {
			actions.sendKeys(Keys.chord(Keys.PAGE_DOWN));
		} else if (list.contains("PAGE UP")) {
			actions.sendKeys(Keys.chord(Keys.PAGE_UP));
		} else if (list.contains("TAB")) {
			actions.sendKeys(Keys.TAB);
		} else if (list.contains("ENTER")) {
			actions.sendKeys(Keys.ENTER);
		}
		actions.perform();
	}

	/**
	 * This method is used to refresh the page until the web element is found
	 * 
	 * @param by
	 */
	public WebElement refreshAndWait(By by) {
		WebElement we = null;
		// Up to five lookups, with a refresh and a 5 s pause after each failure, so about 20 s of
		// waiting. The fifth failure fails the test.
		for (int i = 0; i < 5; i++) {
			try {
				we = getUiActions().driver.findElement(by);
				highlightWebElement(we);
				break;
			} catch (Exception e) {
				if (i >= 4) {
					Assert.fail(e.getMessage());
				}
				getUiActions().refresh();
				getUiActions().waitForSeconds(5);
			}
		}
		return we;
	}

	/**
	 * This method is used to verify the list of web elements count and returns the count
	 * 
	 * @param by
	 * @param expectedCount
	 */
	public int verifyWebElementsCount(By by, int expectedCount) {
		List<WebElement> webElementList = getUiActions().driver.findElements(by);
		// The count must match exactly. The returned size is therefore always expectedCount when
		// this returns.
		Assert.assertEquals("List of web elements count not matched matched", expectedCount, webElementList.size());
		return webElementList.size();
	}

	/**
	 * This method is used to wait for the web element to be visible
	 * 
	 * @param we
	 */
	public void waitForVisibilityOfWe(WebElement we) {
		// 20 checks, 1 s apart. The reference is never re-located, so a stale element stays stale
		// and its exception is rethrown on the last check.
		for (int i = 0; i < 20; i++) {
			try {
				if (we.isDisplayed()) {
					getUiActions().highlightWebElement(we);
					break;
				} else {
					if (i == 19) {
						Assert.fail(we + " webElement is not visible " + we);
					}
					getUiActions().waitForSeconds(1);
				}
			} catch (Exception e) {
				if (i == 19) {
					throw e;
				}
				getUiActions().waitForSeconds(1);
			}
		}
	}

	/**
	 * This method is used to save the test data
	 * 
	 * @param sessionKey
	 * @param value
	 */
	public void saveTestData(String sessionKey, String value) {
		AutomationUtils.getTestContext().put(sessionKey, value);
	}

	/**
	 * This method is used to retrieve the test data
	 * 
	 * @param sessionKey
	 */
	public String getTestData(String sessionKey) {
		log.info("Session test data : " + AutomationUtils.get(sessionKey).toString());
		return AutomationUtils.get(sessionKey).toString();

	}

	/**
	 * This method is used to click on the web element by using java script executor
	 *
	 * @param by
	 */
	public void clickByJavaScript(By by) {
		WebElement element = getUiActions().driver.findElement(by);
		getUiActions().highlightWebElement(element);
		JavascriptExecutor executor = (JavascriptExecutor) getUiActions().driver;
		// A script click has no wait or retry and does not check visibility.
		executor.executeScript("arguments[0].click();", element);
	}

	/**
	 * This method is used to select the data by auto populated options
	 *
	 * @param text
	 * @param by
	 */
	public void typeAndSelectAutoPopulatedOption(String text, By by) {
		// text is used raw, not resolved through getTestData. It goes inside a single-quoted XPath
		// literal, so it must not contain a single quote.
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			we.clear();
			getUiActions().waitForMilliSeconds(200);
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			// The option is matched by its exact text after whitespace normalization.
			WebElement option = retryForPresenceOfWebElement(By.xpath("//li//p//strong[normalize-space()='" + text + "']"));
			option.click();
			getUiActions().waitForMilliSeconds(500);
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			we.clear();
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			WebElement option = retryForPresenceOfWebElement(By.xpath("//li//p//strong[normalize-space()='" + text + "']"));
			option.click();
			getUiActions().waitForMilliSeconds(500);
		}
	}

	/**
	 * This method is used to type and select auto populated options 
	 *
	 * @param text
	 * @param fieldBy
	 * @param optionBy
	 */
	public void typeAndSelectAutoPopulatedOption(String text, By fieldBy, By optionBy) {
		WebElement we = retryForPresenceOfWebElement(fieldBy);
		try {
			highlight(we);
			we.clear();
			getUiActions().waitForMilliSeconds(300);
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			WebElement option = retryForPresenceOfWebElement(optionBy);
			option.click();
			getUiActions().waitForMilliSeconds(500);
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			we.clear();
			we.sendKeys(text);
			getUiActions().waitForMilliSeconds(500);
			WebElement option = retryForPresenceOfWebElement(optionBy);
			option.click();
			getUiActions().waitForMilliSeconds(500);
		}
		takeScreenShot();
	}

	/**
	 * This method is used to click and type
	 *
	 * @param text
	 * @param by
	 */
	public void clickAndType(String text, By by) {
		text = AutomationUtils.getTestData(text);
		WebElement we = retryForPresenceOfWebElement(by);
		try {
			highlight(we);
			we.click();
			getUiActions().waitForMilliSeconds(500);
			we.clear();
			getUiActions().waitForSeconds(1);
			we.sendKeys(text);
		} catch (Exception e) {
			PopUp.popUpHandler();
			highlight(we);
			we.click();
			getUiActions().waitForMilliSeconds(500);
			we.clear();
			getUiActions().waitForMilliSeconds(500);
			we.sendKeys(text);
		}
		takeScreenShot();
	}

	/**
	 * This method is used to execute java script
	 *
	 * @param js
	 */
	public void executeJavaScript(String js) {
		// The script is resolved through getTestData first, so a test-data key can hold the
		// script.
		js = AutomationUtils.getTestData(js);
		JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
		jsExecutor.executeScript(js);
	}

}
