/*
 * Wraps an Appium driver with the operations a mobile test step needs: waits for native elements,
 * taps and swipes built from W3C pointer sequences, typing, text checks, screenshots,
 * scroll-until-visible, and lookups of Flutter elements by value key. Native-element waits first
 * move an Android session out of the FLUTTER context, and Flutter lookups first move it out of
 * NATIVE_APP, so callers can mix both kinds of call in any order. Many methods act on the driver
 * of the instance returned by Step.getMobileActions(), and the Flutter methods use the driver held
 * by MobileTestContext, so those must be set up before these methods run. Inputs go through
 * AutomationUtils.getTestData before use, and most failures end in a JUnit Assert.fail carrying
 * the underlying message.
 */
package er.automation.engine.actions;

import er.automation.engine.context.MobileTestContext;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.github.ashwith.flutter.FlutterElement;
import io.github.ashwith.flutter.FlutterFinder;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.html5.Location;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

public class MobileActions extends Step {
    static Logger log = LogManager.getLogger(MobileActions.class);
    /**
     * Default wait timeout in seconds (16). Polled every DEFAULT_POLLING_TIME seconds, this gives
     * about 8 checks before the wait gives up.
     */
    static final long DEFAULT_FW = 2 * 8;
    static final long DEFAULT_POLLING_TIME = 2;
    /**
     * Driver given at construction; the context checks test its type, though several methods act
     * on the Step-registered instance's driver instead.
     */
    public AppiumDriver appiumDriver;

    public MobileActions(AppiumDriver appiumDriver) {
        this.appiumDriver = appiumDriver;
    }

    /**
     * Waits up to 16 seconds in the native context, treating a missing element as invisible. A
     * timeout is rethrown as a RuntimeException that keeps only the original message.
     */
    public Boolean waitForInvisibilityOfElementLocated(By by) {
        verifyContextAndSwitchToNativeContext();
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver).withTimeout(Duration.ofSeconds(DEFAULT_FW)).pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME)).ignoring(NoSuchElementException.class);
        try {
            return fw.until(ExpectedConditions.invisibilityOfElementLocated(by));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Polls every 100 ms for the given number of seconds and returns null on timeout or any other
     * failure, unlike the waitFor variants, which throw.
     */
    public WebElement getVisibilityOfElementLocated(By locator, long seconds) {
        verifyContextAndSwitchToNativeContext();
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver).withTimeout(Duration.ofSeconds(seconds)).pollingEvery(Duration.ofMillis(100)).ignoring(NoSuchElementException.class);
        try {
            return fw.until(ExpectedConditions.visibilityOfElementLocated(locator));
        } catch (Exception e) {
            // not visible within the timeout
        }
        return null;
    }

    public void setMobileGeoLocation(double latitude, double longitude) {

        // Needs an Android session; the cast throws ClassCastException for any other driver. The
        // location is set in the native context with altitude 0.0.
        AndroidDriver driver = (AndroidDriver) appiumDriver;
        driver.context("NATIVE_APP");
        driver.setLocation(new Location(latitude, longitude, 0.0));
    }

    /**
     * Returns the element once it is displayed, polling every 2 seconds for up to 16 seconds. Any
     * failure, including the timeout, becomes a RuntimeException that carries only the message.
     */
    public WebElement waitForVisibilityOfElementLocated(By locator) {
        verifyContextAndSwitchToNativeContext();
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver).withTimeout(Duration.ofSeconds(DEFAULT_FW)).pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME)).ignoring(NoSuchElementException.class);
        try {
            return fw.until(ExpectedConditions.visibilityOfElementLocated(locator));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Same as the default wait, but with a caller-chosen timeout and 100 ms polling. For example,
     * seconds = 3 allows about 30 polls.
     */
    public WebElement waitForVisibilityOfElementLocated(By locator, long seconds) {
        verifyContextAndSwitchToNativeContext();
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver).withTimeout(Duration.ofSeconds(seconds)).pollingEvery(Duration.ofMillis(100)).ignoring(NoSuchElementException.class);
        try {
            return fw.until(ExpectedConditions.visibilityOfElementLocated(locator));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Switches only when the session is Android and currently in NATIVE_APP. Other contexts, and
     * iOS sessions, are left as they are.
     */
    public void verifyContextAndSwitchToFlutterContext() {

        // The type test reads this instance's driver, while the context read and the switch go
        // through the Step-registered instance.
        if (appiumDriver instanceof AndroidDriver){
            AndroidDriver driver = (AndroidDriver) Step.getMobileActions().appiumDriver;
            // requireNonNull turns a null context into a NullPointerException before the
            // comparison, which ignores case.
            if (Objects.requireNonNull(driver.getContext()).equalsIgnoreCase("NATIVE_APP")) {
                switchToFlutterContext();
            }
        }
    }

    /**
     * Mirror of the Flutter check: leaves FLUTTER for NATIVE_APP on Android only, and does nothing
     * in any other context.
     */
    public void verifyContextAndSwitchToNativeContext() {
        if (appiumDriver instanceof AndroidDriver) {
            AndroidDriver driver = (AndroidDriver) Step.getMobileActions().appiumDriver;
            if (Objects.requireNonNull(driver.getContext()).equalsIgnoreCase("FLUTTER")) {
                switchToNativeContext();
            }
        }
    }

    /**
     * Switches without checking the current context. Drivers that are neither Android nor iOS are
     * left untouched.
     */
    public void switchToNativeContext() {
        if (appiumDriver instanceof AndroidDriver) {
            AndroidDriver driver = (AndroidDriver) Step.getMobileActions().appiumDriver;
            driver.context("NATIVE_APP");
        } else if (appiumDriver instanceof IOSDriver) {
            IOSDriver driver = (IOSDriver) Step.getMobileActions().appiumDriver;
            driver.context("NATIVE_APP");
        }
    }

    public void switchToFlutterContext() {
        if (appiumDriver instanceof AndroidDriver) {
            AndroidDriver driver = (AndroidDriver) Step.getMobileActions().appiumDriver;
            driver.context("FLUTTER");
        } else if (appiumDriver instanceof IOSDriver) {
            IOSDriver driver = (IOSDriver) Step.getMobileActions().appiumDriver;
            driver.context("FLUTTER");
        }
    }

    /**
     * Makes a single attempt with no wait. Any exception, from the lookup, the screenshot or the
     * click, is swallowed, so the call never fails.
     */
    public void clickIfAvailable(By by) {
        try {
            WebElement we = Step.getMobileActions().appiumDriver.findElement(by);
            // The screenshot is taken before the click here, so it shows the screen the tap was
            // made on.
            takeScreenShot();
            we.click();
        } catch (Exception e) {
            // element not available; nothing to click
        }
    }

    /**
     * Makes up to 5 attempts and stops after the first click. The 200 ms pause happens only after
     * an exception; a found but hidden element is retried at once.
     */
    public void clickIfAvailableByWaiting(By by) {
        verifyContextAndSwitchToNativeContext();
        for (int i = 0; i < 5; i++) {
            try {
                // The element is looked up twice, once for the display check and again for the
                // click.
                if (Step.getMobileActions().appiumDriver.findElement(by).isDisplayed()) {
                    WebElement we = Step.getMobileActions().appiumDriver.findElement(by);
                    takeScreenShot();
                    we.click();
                    break;
                }
            } catch (Exception e) {
                Step.getMobileActions().waitForMilliSeconds(200);
            }
        }
    }

    /**
     * Builds one touch pointer sequence: move to the viewport point (x, y) instantly, press, hold
     * for the given duration, then release.
     */
    public void longPressByCoordinates(int x, int y, Duration duration){
        verifyContextAndSwitchToNativeContext();

        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        Sequence clickPosition = new Sequence(finger, 1);
        clickPosition.addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), x, y))
                .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(new Pause(finger, duration))
                .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

        Step.getMobileActions().appiumDriver.perform(List.of(clickPosition));
    }

    /**
     * A tap made of the same move and press as the long press, but released at once with no pause.
     */
    public void clickByCoordinates(int x, int y){
        verifyContextAndSwitchToNativeContext();

        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        Sequence clickPosition = new Sequence(finger, 1);
        clickPosition.addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), x, y))
                .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

        Step.getMobileActions().appiumDriver.perform(List.of(clickPosition));
    }

    /**
     * Sleeps the calling thread. If the sleep is interrupted, it logs the message and restores the
     * interrupt flag so callers can still see it.
     */
    public void waitForSeconds(long seconds) {
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
        } catch (InterruptedException e) {
            log.info(e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    public void waitForMilliSeconds(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            log.info(e.getMessage());
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Waits up to 16 seconds for visibility, then clicks. The screenshot is taken after the click,
     * and any failure becomes an assertion failure.
     */
    public void click(By by) {
        try {
            WebElement we = waitForVisibilityOfElementLocated(by);
            we.click();
            takeScreenShot();
        } catch (Exception e) {
            log.info(e.getMessage());
            Assert.fail(e.getMessage());
        }
    }

    /**
     * The text is resolved through AutomationUtils.getTestData, then the field is cleared so the
     * new text replaces any existing value.
     */
    public void type(String text, By by) {
        try {
            text = AutomationUtils.getTestData(text);
            WebElement we = waitForVisibilityOfElementLocated(by);
            we.clear();
            we.sendKeys(text);
            takeScreenShot();
        } catch (Exception e) {
            log.info(e.getMessage());
            Assert.fail(e.getMessage());
        }
    }

    public void clicksByResourceId(String resourceId) {
        try {
            resourceId = AutomationUtils.getTestData(resourceId);
            // contains() matches any element whose resource-id includes the value as a substring,
            // and the wait returns the first such element that becomes visible.
            WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
            we.click();
            takeScreenShot();
        } catch (Exception e) {
            log.info(e.getMessage());
            Assert.fail(e.getMessage());
        }
    }

    public void clicksByText(String text) {
        try {
            text = AutomationUtils.getTestData(text);
            WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@name, '" + text + "')]"));
            we.click();
            takeScreenShot();
        } catch (Exception e) {
            log.info(e.getMessage());
            Assert.fail(e.getMessage());
        }
    }

    /**
     * Only the text is resolved through getTestData; the resource id is placed into the XPath as
     * given.
     */
    public void typeByResourceId(String text, String resourceId) {
        try {
            text = AutomationUtils.getTestData(text);
            WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
            we.clear();
            we.sendKeys(text);
            takeScreenShot();
        } catch (Exception e) {
            log.info(e.getMessage());
            Assert.fail(e.getMessage());
        }
    }

    /**
     * Finds the field by a substring of its name attribute and replaces its content with the
     * resolved text.
     */
    public void typeByText(String text, String name) {
        try {
            text = AutomationUtils.getTestData(text);
            WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@name, '" + name + "')]"));
            we.clear();
            we.sendKeys(text);
            takeScreenShot();
        } catch (Exception e) {
            log.info(e.getMessage());
            Assert.fail(e.getMessage());
        }
    }

    /**
     * Stores the element's text in the shared test context under the key passed as sessionId, then
     * returns that text; getText is read a second time for the return value.
     */
    public String getText(By by, String sessionId) {
        WebElement we = waitForVisibilityOfElementLocated(by);
        takeScreenShot();
        AutomationUtils.getTestContext().put(sessionId, we.getText());

        return we.getText();
    }

    public String getTextByResourceId(String sessionId, String resourceId) {
        // Unlike the click and type helpers, this XPath needs an exact resource-id match rather
        // than a substring.
        WebElement we = waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        takeScreenShot();
        AutomationUtils.getTestContext().put(sessionId, we.getText());

        return we.getText();
    }

    /**
     * Retries up to 5 times, waiting 1 second after each mismatch. With an element that shows at
     * once, an unmatched text fails after about 5 seconds of sleeps plus the lookups.
     */
    public void verifyText(By by, String expectedText) {
        String actualText = null;
        for (int i = 0; i < 5; i++) {
            WebElement we = waitForVisibilityOfElementLocated(by);
            expectedText =  AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText)) {
                break;
            } else {
                Step.getMobileActions().waitForSeconds(1);
            }
        }
        // Compares the values from the last attempt. The screenshot below is taken only when they
        // match, because assertEquals throws otherwise.
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    public void verifyTextByResourceId(String expectedText, String resourceId) {
        String actualText = null;
        for (int i = 0; i < 5; i++) {
            WebElement we = waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
            expectedText =  AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText)) {
                break;
            } else {
                Step.getMobileActions().waitForSeconds(1);
            }
        }
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    /**
     * Saves a PNG under a folder named after the driver session id, with the current epoch
     * milliseconds as the file name, so each session's shots stay together.
     */
    public void takeScreenShot() {
        String folderName = appiumDriver.getSessionId().toString();
        File SrcFile = appiumDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + folderName + "/" + System.currentTimeMillis() + ".png");
        try {
            // FileUtils.copyFile creates missing parent directories. An IOException is only
            // printed, so a failed save never stops the test.
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like takeScreenShot, but groups files by scenario name and adds a -FailedPage suffix.
     */
    public void failedPageScreenShot(String scenarioName) {
        File SrcFile = appiumDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName + "/" + System.currentTimeMillis() + "-FailedPage.png");
        try {
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the 16-second native wait on the Step-registered instance; a timeout surfaces as the
     * RuntimeException thrown by that wait.
     */
    public void verifyVisibilityOfWebElement(By by) {
        WebElement we = Step.getMobileActions().waitForVisibilityOfElementLocated(by);
        if (we == null) {
            Assert.fail("WebElement should be visible : " + by.toString());
        }
    }

    /**
     * Passes when the 16-second invisibility wait returns true; a timeout throws from the wait
     * itself.
     */
    public void verifyInvisibilityOfElement(By by) {
        Boolean invisible = Step.getMobileActions().waitForInvisibilityOfElementLocated(by);
        if (invisible == true) {
            return;
        } else {
            Assert.fail("WebElement should be not visible : " + by.toString());
        }
    }

    /**
     * Swipes until the element is displayed or a swipe no longer changes the page source, which is
     * treated as the end of the page. The final check then throws if the element is still absent.
     */
    public void scrollToElement(By by) {
        // Starting from an empty string makes the first end-of-page test succeed for any non-empty
        // page source.
        String previousPageSource = "";
        // Short-circuit order means the page source is fetched only while the element is not
        // displayed.
        while (isElementNotDisplayed(by) && isNotEndOfPage(previousPageSource)) {
            previousPageSource = Step.getMobileActions().appiumDriver.getPageSource();
            performScroll();
        }
        verifyPresenceOfWebElement(by);
    }

    /**
     * Fails only when findElement throws. The isDisplayed result is discarded, so an element that
     * is present but hidden passes.
     */
    public void verifyPresenceOfWebElement(By by) {
        try {
            Step.getMobileActions().appiumDriver.findElement(by).isDisplayed();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Swipes vertically from mid-screen to a quarter of the height. On a 1080x1920 window, that is
     * from (540, 960) to (540, 480), which drags the content up.
     */
    public void performScroll() {
        Dimension size = Step.getMobileActions().appiumDriver.manage().window().getSize();
        int startX = size.getWidth() / 2;
        int endX = size.getWidth() / 2;
        int startY = size.getHeight() / 2;
        int endY = (int) (size.getHeight() * 0.25);
        performScrollUsingSequence(startX, startY, endX, endY);
    }

    /**
     * Presses at the start point, moves to the end point over 300 ms, then releases. The timed
     * move is what turns the gesture into a scroll rather than a tap.
     */
    public void performScrollUsingSequence(int startX, int startY, int endX, int endY) {
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "first-finger");
        Sequence sequence = new Sequence(finger, 0)
                .addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), startX, startY))
                .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(finger.createPointerMove(Duration.ofMillis(300), PointerInput.Origin.viewport(), endX, endY))
                .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
        Step.getMobileActions().appiumDriver.perform(Collections.singletonList(sequence));
    }

    /**
     * Fetches the full page source on each call and reports the end of the page when it equals the
     * previous snapshot.
     */
    public boolean isNotEndOfPage(String previousPageSource) {
        return !(previousPageSource.equals(Step.getMobileActions().appiumDriver.getPageSource()));
    }

    /**
     * Only NoSuchElementException counts as not displayed; any other exception from the lookup
     * propagates.
     */
    public boolean isElementNotDisplayed(By by) {
        try {
            return !Step.getMobileActions().appiumDriver.findElement(by).isDisplayed();
        } catch (NoSuchElementException e) {
            return true;
        }
    }

    /**
     * Waits up to 25 seconds for the keyed Flutter element, then clicks it. A timeout or click
     * failure is logged and turned into an assertion failure naming the key.
     */
    public void flutterClick(String key){

        try {
            FlutterElement fe = flutterWaitForVisibility(key);
            fe.click();
        }catch (Exception e){
            log.info("Flutter Element key -----> "+key+" not found for click");
            Assert.fail("Flutter Element key -----> "+key+" not found for click\n"+e.getMessage());
        }
    }

    /**
     * Resolves the value through getTestData and turns on Flutter text-entry emulation before
     * sending keys. The context driver must be an AndroidDriver, or the cast fails.
     */
    public void flutterType(String key, String value){
        try {
            value=AutomationUtils.getTestData(value);
            FlutterElement fe = flutterWaitForVisibility(key);
            AndroidDriver driver = (AndroidDriver) MobileTestContext.getAppiumContext().getAppiumDriver();
            driver.executeScript("flutter:setTextEntryEmulation", true);
            fe.sendKeys(value);
        }catch (Exception e){
            log.info("Flutter Element key -----> "+key+" not found for type");
            Assert.fail("Flutter Element key -----> "+key+" not found for type\n"+e.getMessage());
        }
    }

    /**
     * Switches an Android session to the FLUTTER context, then runs the flutter:waitFor script
     * with a 25,000 ms timeout. The element is returned once the script completes.
     */
    public FlutterElement flutterWaitForVisibility(String key) {

        Step.getMobileActions().verifyContextAndSwitchToFlutterContext();

        AndroidDriver driver = (AndroidDriver) MobileTestContext.getAppiumContext().getAppiumDriver();
        FlutterFinder ff = new FlutterFinder(MobileTestContext.getAppiumContext().getAppiumDriver());
        FlutterElement fe = ff.byValueKey(key);
        driver.executeScript("flutter:waitFor", fe,25*1000);
        return fe;
    }

    /**
     * Like flutterWaitForVisibility, but uses flutter:waitForAbsent with a 10,000 ms timeout; the
     * returned element refers to the now-absent widget.
     */
    public FlutterElement flutterWaitForInVisibility(String key) {

        Step.getMobileActions().verifyContextAndSwitchToFlutterContext();

        AndroidDriver driver = (AndroidDriver) MobileTestContext.getAppiumContext().getAppiumDriver();
        FlutterFinder ff = new FlutterFinder(MobileTestContext.getAppiumContext().getAppiumDriver());
        FlutterElement fe = ff.byValueKey(key);
        driver.executeScript("flutter:waitForAbsent", fe,10*1000);
        return fe;
    }

    /**
     * Clicks at once with no wait, and swallows any exception, including a missing key.
     */
    public void flutterClickIfAvailable(String key) {

        try {
            Step.getMobileActions().verifyContextAndSwitchToFlutterContext();

            FlutterFinder ff = new FlutterFinder(MobileTestContext.getAppiumContext().getAppiumDriver());
            FlutterElement fe = ff.byValueKey(key);
            fe.click();
        }catch (Exception e){
            // element not available; nothing to click
        }
    }

    /**
     * Switches to the FLUTTER context and returns the keyed element without waiting for it.
     */
    public FlutterElement getFeByKey(String key) {

        Step.getMobileActions().verifyContextAndSwitchToFlutterContext();

        FlutterFinder ff = new FlutterFinder(MobileTestContext.getAppiumContext().getAppiumDriver());
        return ff.byValueKey(key);
    }
}
