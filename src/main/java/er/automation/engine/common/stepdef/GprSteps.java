/*
 * Cucumber Given step passing a scenario's data table rows to
 * GroupPricingRule.setGprConfiguration.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.GroupPricingRule;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.List;

public class GprSteps {
    /**
     * Cucumber binds the step's data table to the list parameter.
     */
    @Given("{word} set group pricing configuration")
    public void set_gpr_configuration(String type, List<List<String>> data) throws IOException {
        GroupPricingRule.setGprConfiguration(data);
    }
}
