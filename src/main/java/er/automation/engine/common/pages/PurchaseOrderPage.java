package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;

/**
 * Page object for a single purchase order: its status, workflow state, actions menu, reload and
 * attachments.
 */
public class PurchaseOrderPage extends Step {

    //#region web elements
    static Logger log = LogManager.getLogger(PurchaseOrderPage.class);

    /**
     * XPath template where %s is the action label. The contains() call also matches labels that
     * only include that text.
     */
    public static String ACTION_OPTIONS = "//a[contains(text(),'%s')]";


    public static final By STATUS = By.xpath("//h1//span[@class='hidden-xs']");
    public static final By WORKFLOW_STATE = By.xpath("//a[@data-doctype='Workflow%20State']");
    public static final By ACTION_BUTTON = By.xpath("//div[@class='btn-group actions-btn-group']//span[contains(text(),'Actions')]");
    public static final By MENU = By.xpath("//button[@type='button']//span[text()='Menu']");
    public static final By MENU_RELOAD_OPTION = By.xpath("//ul[@class='dropdown-menu']//li/a[contains(text(),'Reload')]");
    public static final By ATTACHMENT_LINK = By.xpath("//a[@class='strong add-attachment']");

    public static final By DROP_FILE = By.xpath("//input[@type='file']");
    /**
     * Takes the second element on the page containing Attach, not the first.
     */
    public static final By ATTACH_BUTTON = By.xpath("(//button[contains(text(),'Attach')])[2]");

    //#endregion

    //#region methods



    /**
     * <p>[Method] : reloadAndVerifyStatus</p>
     * <p>[Description] : this method check the status and if there is no match then reload the page and check the status again</p>
     *
     */
    public static void reloadAndVerifyStatus(By by, String expectedText) throws InterruptedException {
        String actualText = null;
        // i runs 1, 3, ..., 59, giving 30 checks with 3 s of sleep each, so about 90 s in sleeps
        // alone. A mismatch on the last check still triggers a reload, but the assert uses the
        // text read before it.
        for(int i=1;i<60;i+=2) {
            Thread.sleep(3000);
            actualText = getUiActions().getText(by);
            if (actualText.equals(expectedText)) {
                break;
            } else {
                getUiActions().click(MENU);
                getUiActions().click(MENU_RELOAD_OPTION);
            }
        }
        org.junit.Assert.assertEquals("Text not matched ", expectedText, actualText);
    }

    /**
     * <p>[Method] : reloadPage</p>
     * <p>[Description] : this method reloads the page through the menu</p>
     *
     */
    public static void reloadPage() throws InterruptedException {
        getUiActions().click(MENU);
        getUiActions().click(MENU_RELOAD_OPTION);
        // Fixed pause so the reloaded form can render before the next step.
        Thread.sleep(2000);
    }

    /**
     * <p>[Method] : uploadFile</p>
     * <p>[Description] : this method upload the file</p>
     *
     */
    public static void uploadFile() throws InterruptedException {
        String filePath;
        // The path is resolved from the working directory, so the run must start at the project
        // root. Sending a path to a file input uploads it without an OS dialog.
        filePath = System.getProperty("user.dir") + "/src/test/resources/test-data/invoice/supplier-invoice.png";
        Thread.sleep(5000);
        getUiActions().driver.findElement(DROP_FILE).sendKeys(filePath);
        Thread.sleep(3000);
        getUiActions().click(ATTACH_BUTTON);
        Thread.sleep(3000);
    }

    /**
     * <p>[Method] : dropFile</p>
     * <p>[Description] : this method drop the file</p>
     *
     */
    public static void dropFile() throws InterruptedException {
        String filePath = System.getProperty("user.dir") + "/src/test/resources/test-data/invoice/supplier-invoice.png";
        // Opens the attachment dialog first so the file input exists before the path is sent.
        getUiActions().click(ATTACHMENT_LINK);
        Thread.sleep(5000);
        getUiActions().driver.findElement(DROP_FILE).sendKeys(filePath);
        Thread.sleep(5000);
        getUiActions().click(ATTACH_BUTTON);
        Thread.sleep(5000);
    }


    /**
     * <p>[Method] : userPerformAction</p>
     * <p>[Description] : this method perform action on the page</p>
     *
     */
    public static void userPerformAction(String action) {

        getUiActions().click(ACTION_BUTTON);
        getUiActions().waitForSeconds(2);
        try {
            // The first try clicks the formatted locator. On any failure, match positions 1 to 5
            // are each clicked directly in turn.
            getUiActions().click(String.format(ACTION_OPTIONS, action));
        }catch (Exception ex){

            for(int i=0;i<5;i++) {
                String locator = null;
                try {

                    // The template is wrapped before formatting. For example, "Submit" at position
                    // 2 gives "(//a[contains(text(),'Submit')])[2]".
                    locator = "(" + ACTION_OPTIONS + ")[" + (i + 1) + "]";
                    WebElement we = getUiActions().driver.findElement(By.xpath(String.format(locator, action)));
                    getUiActions().highlight(we);
                    we.click();
                    getUiActions().takeScreenShot();
                    break;
                } catch (Exception exception) {
                    // Only the fifth failure throws, and it names the last locator tried.
                    if (i == 4) {
                        throw new ElementNotInteractableException("Web element not found : " + locator);
                    }
                }
            }
        }
    }

    /**
     * <p>[Method] : verifyPoStatus</p>
     * <p>[Description] : this method check the status and if there is no match then reload the page and check the status again</p>
     *
     */
    public static void verifyPoStatus(String status) throws InterruptedException {
        String actualText = null;
        // i takes 1, 3, 5, 7, 9, giving 5 checks about 3 s apart. The assert compares the last
        // text read.
        for(int i=1;i<10;i+=2) {
            Thread.sleep(3000);
            actualText = getUiActions().getText(STATUS);
            if (actualText.equals(status)) {
                break;
            } else {
                getUiActions().click(MENU);
                getUiActions().click(MENU_RELOAD_OPTION);
            }
        }
        org.junit.Assert.assertEquals("Status not matched ", status, actualText);
    }

    /**
     * <p>[Method] : verifyWorkFlowState</p>
     * <p>[Description] : this method check the workflow state and if there is no match then reload the page and check the workflow state again</p>
     *
     */
    public static void verifyWorkFlowState(String workflowState) throws InterruptedException {
        String actualText = null;
        // i takes 1, 3, 5, 7, 9, giving 5 checks about 3 s apart, with a reload after each
        // mismatch.
        for(int i=1;i<10;i+=2) {
            Thread.sleep(3000);
            actualText = getUiActions().getText(WORKFLOW_STATE);
            if (actualText.equals(workflowState)) {
                break;
            } else {
                getUiActions().click(MENU);
                getUiActions().click(MENU_RELOAD_OPTION);
            }
        }
        org.junit.Assert.assertEquals("workflowState not matched ", workflowState, actualText);
    }

    /**
     * <p>[Method] : closeWarningPopUp</p>
     * <p>[Description] : this method closes warning popup </p>
     *
     */
    public static void closeWarningPopUp(){
        // findElement throws if no Close text is present. The click is sent through JavaScript, so
        // it fires even where a native click would be refused.
        WebElement element = getUiActions().driver.findElement(By.xpath("//span[contains(text(),'Close')]"));
        JavascriptExecutor executor = (JavascriptExecutor)getUiActions().driver;
        executor.executeScript("arguments[0].click();", element);
    }



    //#endregion

}
