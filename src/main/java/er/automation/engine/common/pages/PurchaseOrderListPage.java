/*
 * Automates the purchase order list page for UI tests. applyFilter first empties several
 * quick-search text boxes and deletes the filter rows already on the page. Then, for each row of
 * its input table, it adds a filter, enters the field name, operator and value, and applies it
 * before moving on. userSearchForPo looks up a test-data value, types it into the ID box with
 * Enter and clicks the title link. Both methods are static and act through the getUiActions()
 * helper from Step, so they work on whichever page that helper's driver shows.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class PurchaseOrderListPage extends Step {

    //#region web elements

    public static final By ID_SEARCH_TEXT_BOX = By.xpath("//input[@placeholder='ID']");
    public static final By TITLE = By.xpath("//a[@class='ellipsis']");
    public static final By REMOVE_FILTER_BUTTON = By.xpath("//button[@title='Remove Filter']");
    public static final By ADD_FILTER_BUTTON = By.xpath("//button[@class='btn btn-default btn-xs add-filter text-muted']");
    /**
     * Matches the field-name input of every filter row on the page, not one row, so which row
     * receives the text depends on how the typing helper resolves several matches.
     */
    public static final By FILTER_FIELD_NAME = By.xpath("//div[@class='fieldname-select-area col-sm-4 form-group ui-front']//div[@class='awesomplete']/input");
    public static final By OPERATOR_FILTER_DROPDOWN = By.xpath("//select[@class='condition form-control']");
    public static final By OPERATOR_FILTER_FIELD_VALUE = By.xpath("//input[@class='input-with-feedback form-control']");
    public static final By OPERATOR_FILTER_FIELD_VALUE_2 = By.xpath("//input[@class='input-with-feedback form-control bold']");
    public static final By FILTER_APPLY_BUTTON = By.xpath("//span[text()='Apply']");
    public static final By CUSTOMER_NAME_TEXT_BOX = By.xpath("//input[@placeholder = 'Customer']");
    public static final By SOURCE_WAREHOUSE_TEXT_BOX = By.xpath("//input[@placeholder = 'Source Warehouse']");
    public static final By COMPANY_TEXT_BOX = By.xpath("//input[@placeholder = 'Company']");
    public static final By DOCUMENT_STATUS_DROP_DOWN = By.xpath("//select[@data-fieldname='docstatus']");
    public static final By WAREHOUSE_TEXT_BOX = By.xpath("//input[@placeHolder='Warehouse']");
    public static final By EMPLOYEE_NAME_TEXT_BOX = By.xpath("//input[@placeholder='Employee Name']");

    //#endregion

    //#region methods

    /**
     * <p>[Method] : applyFilter</p>
     * <p>[Description] : this method apply the filter</p>
     *
     */
    public static void applyFilter(List<List<String>> filterList) {

        getUiActions().clearTextIfAvailable(CUSTOMER_NAME_TEXT_BOX);
        getUiActions().clearTextIfAvailable(SOURCE_WAREHOUSE_TEXT_BOX);
        getUiActions().clearTextIfAvailable(COMPANY_TEXT_BOX);
        getUiActions().clearTextIfAvailable(WAREHOUSE_TEXT_BOX);
        getUiActions().clearTextIfAvailable(EMPLOYEE_NAME_TEXT_BOX);


        // The count is read once, and the loop then clicks the Remove Filter locator that many
        // times. For example, three rows give three clicks, each on whichever Remove Filter button
        // is left. With no rows, findElements returns an empty list and nothing is clicked.
        List<WebElement> removeFilterList =  getUiActions().driver.findElements(REMOVE_FILTER_BUTTON);
        if(removeFilterList.size() > 0){
            for(int i =0 ; i < removeFilterList.size();i++){
                getUiActions().clickIfAvailable(REMOVE_FILTER_BUTTON);
            }
        }

        getUiActions().waitForSeconds(2);

        for (List<String> strings : filterList) {

            // Each row goes through replaceListData first. The result is read as field name at 0,
            // operator at 1 and value at 2, so it must hold at least three entries or get throws
            // IndexOutOfBoundsException.
            List<String> list = AutomationUtils.replaceListData(strings);

            getUiActions().click(ADD_FILTER_BUTTON);

            getUiActions().waitForSeconds(1);
            getUiActions().typeAndPressEnterButton(list.get(0), FILTER_FIELD_NAME);

            getUiActions().waitForSeconds(1);
            getUiActions().select(list.get(1),OPERATOR_FILTER_DROPDOWN);

            // Compared ignoring case, so "document status" also takes this path, and the value at
            // index 2 is picked in the docstatus select.
            if(list.get(0).equalsIgnoreCase("Document Status")){
                getUiActions().select(list.get(2),DOCUMENT_STATUS_DROP_DOWN);
            }else{
                try{
                    // type the value into whichever value input is visible
                    List<WebElement> valueInputs =  getUiActions().driver.findElements(OPERATOR_FILTER_FIELD_VALUE);
                    for (WebElement element : valueInputs) {
                        try {
                            // Only displayed inputs get the value, and an input that throws is
                            // ignored so the next one is still tried. If a plain and a bold input
                            // are both visible, both receive the value and each typing is followed
                            // by a screenshot.
                            if (element.isDisplayed()){
                                getUiActions().highlightWebElement(element);
                                element.sendKeys(list.get(2));
                                getUiActions().takeScreenShot();
                            }
                        } catch (Exception ignored) {}
                    }

                    List<WebElement> boldValueInputs =  getUiActions().driver.findElements(OPERATOR_FILTER_FIELD_VALUE_2);
                    for (WebElement element : boldValueInputs) {
                        try {
                            if (element.isDisplayed()){
                                getUiActions().highlightWebElement(element);
                                element.sendKeys(list.get(2));
                                getUiActions().takeScreenShot();
                            }
                        } catch (Exception ignored) {}
                    }

                }catch(Exception ex){

                }
            }

            getUiActions().click(FILTER_APPLY_BUTTON);
            getUiActions().waitForSeconds(1);
        }

    }



    /**
     * <p>[Method] : userSearchForPo</p>
     * <p>[Description] : this method search for PO using PO id in PO list page</p>
     *
     */
    public static void userSearchForPo(String poName) {

        // The argument is replaced by the result of getTestData before it is typed into the ID
        // box.
        poName = AutomationUtils.getTestData(poName);

        getUiActions().typeAndPressEnterButton(poName, ID_SEARCH_TEXT_BOX);
        getUiActions().click(TITLE);

    }

    //#endregion
}
