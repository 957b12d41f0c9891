/*
 * Cucumber Given steps that turn scenario sentences into order constraint calls on OcCOnfiguration
 * and a cache refresh on ErApiPages. Quoted titles and statuses and the data table pass unchanged
 * to one page method per step; the two bulk-disable steps first log in through
 * ErApiPages.withRunLoginApi.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.ErApiPages;
import er.automation.engine.common.pages.OcCOnfiguration;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.List;

public class OrderConstraintsSteps {
    @Given("{word} set order constraints configuration")
    public void set_oc_configuration(String type, List<List<String>> data) throws IOException {
        OcCOnfiguration.setOrderConstraints(data);
    }

    @Given("{word} disable all order constrains")
    public void disable_order_constraint(String user) throws IOException {
        // Login comes before the update in the same step; credentials go in as the literal
        // placeholder strings shown.
        ErApiPages.withRunLoginApi("${with-run-username}", "${with-run-password}");
        OcCOnfiguration.updateOrderConstraintStatus("0", "1");
    }

    @Given("{word} disable all territories order constrains")
    public void disable_all_territories_order_constraint(String user) throws IOException {
        ErApiPages.withRunLoginApi("${with-run-username}", "${with-run-password}");
        OcCOnfiguration.updateAllTerritoriesOrderConstraintStatus("0", "1");
    }

    @Given("{word} set the order constraints {string} status {string}")
    public void set_oc_status(String user, String title, String status) throws IOException {
        OcCOnfiguration.updateOrderConstraintStatusByTitle(title, status);
    }

    @Given("{word} delete the order constraints by title {string}")
    public void delete_oc(String user, String title) throws IOException {
        OcCOnfiguration.deleteOrderConstraintsByTitle(title);
    }

    @Given("{word} refresh the cache")
    public void clear_cache(String user) throws IOException {
        // The argument is fixed, so every use of this step refreshes with the same value.
        ErApiPages.cacheRefresh("FAQ-automation");
    }
}
