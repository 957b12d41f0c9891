/*
 * Automates the purchase order list page by addressing each filter row by its position.
 * applyFilter empties the quick-search boxes and removes existing filter rows. Then, for each
 * input row, it fills the n-th field, operator, value and Apply controls by formatting 1-based
 * XPath templates with the loop index. userSearchForPo types a test-data ID into the ID box,
 * presses Enter and clicks the title link.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class PurchaseOrderListPageOriginal extends Step {

    //#region web elements

    public static final By ID_SEARCH_TEXT_BOX = By.xpath("//input[@placeholder='ID']");
    public static final By TITLE = By.xpath("//a[@class='ellipsis']");
    public static final By REMOVE_FILTER_BUTTON = By.xpath("//button[@title='Remove Filter']");
    public static final By ADD_FILTER_BUTTON = By.xpath("//button[@class='btn btn-default btn-xs add-filter text-muted']");

    /**
     * The %s takes a 1-based position, e.g. String.format(FILTER_FIELD_NAME, 1) selects the first
     * matching field input in document order.
     */
    public static final String FILTER_FIELD_NAME = "(//div[@class='fieldname-select-area col-sm-4 form-group ui-front']//div[@class='awesomplete']/input)[%s]";
    public static final String OPERATOR_FILTER_DROPDOWN = "(//select[@class='condition form-control'])[%s]";
    public static final String OPERATOR_FILTER_FIELD_VALUE = "(//input[@class='input-with-feedback form-control'])[%s]";
    public static final String FILTER_APPLY_BUTTON = "(//span[text()='Apply'])[%s]";
    public static final By CUSTOMER_NAME_TEXT_BOX = By.xpath("//input[@placeholder = 'Customer']");
    public static final By SOURCE_WAREHOUSE_TEXT_BOX = By.xpath("//input[@placeholder = 'Source Warehouse']");
    public static final By COMPANY_TEXT_BOX = By.xpath("//input[@placeholder = 'Company']");
    public static final By DOCUMENT_STATUS_DROP_DOWN = By.xpath("//select[@data-fieldname='docstatus']");
    public static final By WAREHOUSE_TEXT_BOX = By.xpath("//input[@placeHolder='Warehouse']");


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


        // Rows present before the loop would shift the positions used below, which is why they are
        // removed first, one click per button counted here.
        List<WebElement> removeFilterList =  getUiActions().driver.findElements(REMOVE_FILTER_BUTTON);
        if(removeFilterList.size() > 0){
            for(int i =0 ; i < removeFilterList.size();i++){
                getUiActions().clickIfAvailable(REMOVE_FILTER_BUTTON);
            }
        }

        getUiActions().waitForSeconds(1);

        // An index loop because i sets every position: filter i uses position i+1 for its field,
        // operator and Apply controls.
        for (int i=0;i< filterList.size();i++) {

            List<String> list = AutomationUtils.replaceListData(filterList.get(i));

            getUiActions().click(ADD_FILTER_BUTTON);
            getUiActions().typeAndPressEnterButton(list.get(0), String.format(FILTER_FIELD_NAME, i+1));

            getUiActions().select(list.get(1), String.format(OPERATOR_FILTER_DROPDOWN, i+1));



            if(list.get(0).equalsIgnoreCase("Document Status")){
                getUiActions().select(list.get(2),DOCUMENT_STATUS_DROP_DOWN);
            }else{
                String valueLocator;
                // For the third filter (i == 2) the value position is i rather than i+1: i=0 gives
                // [1], i=1 gives [2], i=2 gives [2], i=3 gives [4].
                if(i==2){
                    valueLocator = String.format(OPERATOR_FILTER_FIELD_VALUE, i);
                }else {
                    valueLocator = String.format(OPERATOR_FILTER_FIELD_VALUE, i + 1);
                }
                List<WebElement> valueInputs = getUiActions().driver.findElements(By.xpath(valueLocator));
                // When no input exists at that position, the value goes to the bold-class input
                // instead.
                if(valueInputs.size()>= 1){
                    try{
                        getUiActions().type(list.get(2), valueLocator);
                    }catch (Exception ex){
                        valueLocator = String.format(OPERATOR_FILTER_FIELD_VALUE, i+1);;
                        getUiActions().type(list.get(2), valueLocator);
                    }
                }else{
                    getUiActions().type(list.get(2), "//input[@class='input-with-feedback form-control bold']");
                }

            }


            // Apply is matched by position too, using i+1 like the field and operator.
            String locator = String.format(FILTER_APPLY_BUTTON, i+1);
            getUiActions().click(locator);

            getUiActions().waitForSeconds(1);
        }

    }

    /**
     * <p>[Method] : userSearchForPo</p>
     * <p>[Description] : this method search for PO using PO id in PO list page</p>
     *
     */
    public static void userSearchForPo(String poName) {

        poName = AutomationUtils.getTestData(poName);

        getUiActions().typeAndPressEnterButton(poName, ID_SEARCH_TEXT_BOX);
        getUiActions().click(TITLE);

    }

    //#endregion

}
