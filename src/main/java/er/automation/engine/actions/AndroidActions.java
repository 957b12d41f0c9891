/*
 * Drives an Appium Android session for test steps by locating elements, acting on them or checking
 * them, and saving a screenshot after most actions. Most lookups go through one of two FluentWait
 * helpers, and many string arguments pass through AutomationUtils.getTestData before use. Several
 * methods build XPath expressions that match a resource-id or name attribute. Most methods use the
 * androidDriver given to the constructor, though a few reach a driver through getAndroidActions()
 * instead. Checks report failure through JUnit Assert, which throws an AssertionError and ends the
 * step.
 */
package er.automation.engine.actions;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.android.AndroidDriver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

public class AndroidActions extends Step {

    static Logger log = LogManager.getLogger(AndroidActions.class);
    /**
     * Total wait in seconds for both wait helpers; with polling every 2 seconds, a missing element
     * is checked at about 0, 2, 4 … 16 seconds, roughly nine times, before the wait gives up.
     */
    static final long DEFAULT_FW = 16;
    static final long DEFAULT_POLLING_TIME = 2;
    /**
     * Public and set only by the constructor; every method here that names androidDriver directly
     * acts on this session.
     */
    public AndroidDriver androidDriver;

    public AndroidActions(AndroidDriver androidDriver) {
        this.androidDriver = androidDriver;
    }

    /**
     * Succeeds once the element exists in the page source, even if it is hidden;
     * NoSuchElementException is ignored while polling, and after 16 seconds FluentWait.until
     * throws a TimeoutException.
     */
    public WebElement waitForPresenceOfElementLocated(By by) {
        FluentWait<AndroidDriver> fw = new FluentWait<>(androidDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds((DEFAULT_POLLING_TIME)))
                .ignoring(NoSuchElementException.class);

        return fw.until(ExpectedConditions.presenceOfElementLocated(by));
    }

    /**
     * Same polling as the presence wait but also requires the element to be displayed, so click
     * and type(By, String) act only on visible elements.
     */
    public WebElement waitForVisibilityOfElementLocated(By by) {
        FluentWait<AndroidDriver> fw = new FluentWait<>(androidDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds((DEFAULT_POLLING_TIME)))
                .ignoring(NoSuchElementException.class);

        return fw.until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    /**
     * Builds one W3C touch sequence: move instantly to viewport point (x, y), measured in pixels
     * from the top-left corner, press, hold for the given duration, then release.
     */
    public void longPressByCoordinates(int x, int y, Duration duration) {
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        Sequence clickPosition = new Sequence(finger, 1);

        clickPosition.addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), x, y))
                .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(new Pause(finger, duration))
                .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
        // Performed on the driver from getAndroidActions() rather than this instance's own
        // androidDriver field.
        getAndroidActions().androidDriver.perform(List.of(clickPosition));
    }

    /**
     * On interruption the sleep ends early, the message is logged and the thread's interrupt flag
     * is set again so callers can still see it.
     */
    public void waitForSeconds(long seconds) {
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
        } catch (InterruptedException e) {
            log.info(e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param map Local storage key value as map in which key and value both are
     *            string type
     */
    public void setLocalStorage(Map<String, String> map) {

        // The script uses the page's localStorage, so it needs a browser or web view context; each
        // map entry becomes a separate setItem call with key and value passed as script arguments.
        JavascriptExecutor js = AndroidActions.this.androidDriver;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String script = "localStorage.setItem(arguments[0],arguments[1])";
            js.executeScript(script, entry.getKey(), entry.getValue());
        }
    }

    /**
     * @param url String type, resolved from test data and opened in the
     *            android driver
     */
    public void getUrl(String url) {

        url = AutomationUtils.getTestData(url);
        androidDriver.get(url);
    }


    /**
     * If the visibility wait times out, its TimeoutException propagates and no click or screenshot
     * happens.
     */
    public void click(By by) throws Exception {

        WebElement we = waitForVisibilityOfElementLocated(by);
        we.click();
        takeScreenShot();
    }


    /**
     * @param by   Element locator as By type.
     * @param text String type value. Generic mobile method useful to entry data in
     *             the field
     */
    public void type(By by, String text) throws Exception {
        // Unlike type(String, By), this overload waits for visibility and sends keys without
        // clearing the field, so the text is added to any existing content.
        WebElement we = waitForVisibilityOfElementLocated(by);
        text = AutomationUtils.getTestData(text);
        we.sendKeys(text);

        takeScreenShot();
    }

    /**
     * Generic mobile method to verify the text is matched with actual text of
     * webpage.
     *
     * @param by           Element locator as By type.
     * @param expectedText String type value, from feature file or variable from data
     *                     properties.
     */
    public void getAndVerifyText(By by, String expectedText) {
        expectedText = AutomationUtils.getTestData(expectedText);
        WebElement we = waitForVisibilityOfElementLocated(by);
        String actualText = we.getText();
        log.info("Actual Text : " + we.getText());
        // Single read with no retry, unlike verifyText; argument order is message, expected,
        // actual.
        Assert.assertEquals("Text not matched", expectedText, actualText);
    }

    /**
     * Generic mobile method useful to click an WebElement using
     * JavaScriptExecutor
     *
     * @param by (Element locator as By type)
     */
    public void clickByJavaScript(By by) {
        // Located immediately with no wait, so findElement throws NoSuchElementException if the
        // element is not yet present; the click runs as JavaScript and needs a web context.
        WebElement element = getAndroidActions().androidDriver.findElement(by);
        JavascriptExecutor executor = AndroidActions.getAndroidActions().androidDriver;
        executor.executeScript("arguments[0].click();", element);

    }

    /**
     * This method used to switch the context from native to web view
     */
    public void switchToContext(String contextName) {
        // Context names are those the driver reports, such as NATIVE_APP; a fixed 2 second sleep
        // follows the switch.
        AndroidActions androidActions = AndroidActions.getAndroidActions();
        androidActions.androidDriver.context(contextName);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }
    public void clicksByResourceId(String resourceId) {
        resourceId = AutomationUtils.getTestData(resourceId);
        // Matches any element whose resource-id contains the resolved value as a substring, so a
        // short value can match several elements and the first found is clicked; only presence is
        // required.
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
        we.click();
        takeScreenShot();
    }

    public void clicksByText(String text) {
        text = AutomationUtils.getTestData(text);
        // Matches the name attribute by substring, not the element's text attribute.
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@name, '" + text + "')]"));
        we.click();
        takeScreenShot();
    }
    /**
     * Parameter order (text, locator) separates this from type(By, String); it waits only for
     * presence and clears the field, so the text replaces any existing content.
     */
    public void type(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(by);
        we.clear();
        we.sendKeys(text);

        takeScreenShot();
    }

    public void typeByResourceId(String text, String resourceId) {
        text = AutomationUtils.getTestData(text);
        // Only the text is resolved through getTestData; resourceId is used as given and matched
        // by substring.
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    public void typeByText(String text, String name) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@name, '" + name + "')]"));
        we.clear();
        we.sendKeys(text);

        takeScreenShot();
    }

    public String getText(By by, String key) {
        WebElement we = waitForPresenceOfElementLocated(by);
        takeScreenShot();
        // Stores the element's text under key in the test context so later steps can reuse it,
        // then returns the text read again from the element.
        AutomationUtils.getTestContext().put(key, we.getText());
        return we.getText();
    }

    public String getTextByResourceId(String key, String resourceId) {
        // Exact resource-id match here, unlike the substring match in clicksByResourceId.
        WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        takeScreenShot();
        AutomationUtils.getTestContext().put(key, we.getText());
        return we.getText();
    }

    public void verifyText(By by, String expectedText) {
        String actualText = null;
        // Up to 5 attempts, one second apart, re-locating the element each time so text that
        // updates late can still pass; if the third read matches, the loop breaks and the
        // assertion passes at once.
        for (int i = 0; i < 5; i++) {
            WebElement we = waitForPresenceOfElementLocated(by);
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();

            if (actualText.equals(expectedText)) {
                break;
            }
            // Also runs after the fifth mismatch, so a failing check waits about 5 extra seconds
            // before asserting the last value read.
            getMobileActions().waitForSeconds(1);
        }
        Assert.assertEquals("Text not matched", expectedText, actualText);
        // Reached only when the assertion passes, since a failed assertEquals throws first.
        takeScreenShot();
    }

    public void verifyTextByResourceId(String expectedText, String resourceId) {
        String actualText = null;
        for (int i = 0; i < 5; i++) {
            // Same retry loop as verifyText with an exact resource-id match; resourceId itself is
            // not passed through getTestData.
            WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();

            if (actualText.equals(expectedText)) {
                break;
            }
            getMobileActions().waitForSeconds(1);
        }
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    public void takeScreenShot() {
        // Screenshots are grouped in a folder named after the session id under
        // UI_SCREEN_SHOT_PATH, one file per call named by the current time in milliseconds;
        // commons-io copyFile creates missing parent folders.
        String folderName = androidDriver.getSessionId().toString();
        File SrcFile = androidDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(
                Constant.UI_SCREEN_SHOT_PATH + folderName + "/" + System.currentTimeMillis() + ".png");
        try {
            FileUtils.copyFile(SrcFile, DestFile);

        } catch (IOException e) {
            // A copy failure is printed and not rethrown, so a step does not fail because of a
            // screenshot.
            e.printStackTrace();
        }
    }

    /**
     * Uses the scenario name instead of the session id as the folder and adds a -FailedPage suffix
     * to the file name.
     */
    public void failedPageScreenShot(String scenarioName) {
        File SrcFile = androidDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(
                Constant.UI_SCREEN_SHOT_PATH + scenarioName + "/" + System.currentTimeMillis() + "-FailedPage.png");
        try {
            FileUtils.copyFile(SrcFile, DestFile);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void scrollToElementByText(String elementName) {
        elementName = AutomationUtils.getTestData(elementName);
        // UiScrollable scrolls the first scrollable container until an element with exactly that
        // text is in view; findElement throws NoSuchElementException if none is found.
        androidDriver.findElement(AppiumBy.androidUIAutomator(
                "new UiScrollable(new UiSelector().scrollable(true)).scrollIntoView(text(\"" + elementName + "\"));"));
    }

    public void scrollToElementView(By by) {
        // Makes a single findElement call and discards the result; it throws
        // NoSuchElementException when the element is not found.
        androidDriver.findElement(by);
    }

    public void scrollToElementViewByResourceId(String resourceId) {
        androidDriver.findElement(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
    }

    public void verifyPresenceOfElement(By by) {
        WebElement we = waitForPresenceOfElementLocated(by);
        // The presence wait can return a hidden element, so isDisplayed decides the result; a
        // missing element ends in the wait's TimeoutException instead of this Assert.fail.
        if (!we.isDisplayed())
            Assert.fail("Element in not present " + by.toString());
    }

    public void verifyPresenceOfElement(String resourceId) {
        WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        if (!we.isDisplayed())
            Assert.fail("Element in not present ");
    }

    public void verifyAbsenceOfElement(By by) {
        // A fixed 2 second pause, then one lookup; an element that exists but is hidden also
        // passes.
        getMobileActions().waitForSeconds(2);
        try {
            WebElement we = androidDriver.findElement(by);
            if (we.isDisplayed())
                Assert.fail("WebElement should not be present on the page : " + by.toString());
        } catch (NoSuchElementException e) {
            // NoSuchElementException is the passing path for this check.
            log.info("Element is not present");
        }

    }

    public void verifyAbsenceOfElement(String resourceId) {
        getMobileActions().waitForSeconds(2);
        try {
            WebElement we = androidDriver.findElement(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
            if (we.isDisplayed())
                Assert.fail("WebElement should not be present on the page : ");
        } catch (NoSuchElementException e) {
            log.info("Element is not present");
        }

    }

}
