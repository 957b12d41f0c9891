package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.KreditApiPage;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class KreditApiSteps extends Step {

    @Given("{word} get docType details by filters and fields")
    public void get_docType_details_by_filter_fields(String type, List<String> details) throws IOException {
        List<String> newDetails = AutomationUtils.replaceListData(details);
        KreditApiPage.getDocTypeDetailsByFiltersAndFields(newDetails.get(0), newDetails.get(1), newDetails.get(2), newDetails.get(3), newDetails.get(4));
    }

    @Given("{word} get docType details by name")
    public void get_docType_details_by_filters(String type, List<String> details) throws IOException {
        List<String> newDetails = AutomationUtils.replaceListData(details);
        KreditApiPage.getDocTypeDetailsByName(newDetails.get(0), newDetails.get(1), newDetails.get(2), newDetails.get(3));
    }

    @Given("{word} create record using save docs api by payload")
    public void save_docs_with_payload(String type, List<String> details) throws IOException {
        List<String> newDetails = AutomationUtils.replaceListData(details);
        KreditApiPage.saveDocsPostApiWithPayload(newDetails.get(0), newDetails.get(1), newDetails.get(2), newDetails.get(3));
    }

    @Given("{word} set docType details")
    public void set_doc_type_detail(String type, List<String> details) throws IOException {
        KreditApiPage.setDetails(details.get(0), details.get(1), details.get(2));
    }

    @Given("{word} create record by form data")
    public void record_form_data(String type, List<String> details) throws IOException {
        List<String> newDetails = AutomationUtils.replaceListData(details);
        KreditApiPage.saveDocsPostApiWithFormData(newDetails.get(0), newDetails.get(1), newDetails.get(2), newDetails.get(3));
    }

    @Given("{word} calculate paid amount for {string}")
    public void calculate_paid_amount(String type, String ft, List<String> details) {
        String gt = AutomationUtils.getTestData(details.get(0));
        double grandTotal = Double.parseDouble(gt);
        Double interest = ((grandTotal * Double.parseDouble(details.get(1))) / 100);
        String num1 = String.format(Locale.ROOT, "%.2f", interest);
        double num2 = Double.parseDouble(num1);
        System.out.println("interest>>>>>>>" + num2);
        double tax = (num2 * Double.parseDouble(details.get(2)));
        DecimalFormat decfor1 = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double tax1 = Double.parseDouble(decfor1.format(tax));
        double paidAmount = grandTotal + tax1 + num2;
        double roundedPaidAmount = Math.ceil(paidAmount);
        System.out.println("grandTotal>>>>>>>" + grandTotal);
        System.out.println("tax>>>>>>>" + tax1);
        System.out.println("paidAmount>>>>>>>" + roundedPaidAmount);
        AutomationUtils.getTestContext().put("Interest", num2);
        AutomationUtils.getTestContext().put("Tax", tax1);
        AutomationUtils.getTestContext().put("PaidAmount", roundedPaidAmount);
        System.out.println("interest>>>>>>>" + AutomationUtils.get("Interest"));
        System.out.println("tax>>>>>>>" + AutomationUtils.get("Tax"));
        System.out.println("paidAmount>>>>>>>" + AutomationUtils.get("PaidAmount"));

    }
}
