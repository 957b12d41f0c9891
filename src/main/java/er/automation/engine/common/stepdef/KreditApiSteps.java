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

/**
 * Step glue for Kredit pages. Most steps pass the table through AutomationUtils.replaceListData
 * before reading entries by position.
 */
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
        // Unlike its neighbours, this step hands the raw entries to setDetails without
        // replaceListData.
        KreditApiPage.setDetails(details.get(0), details.get(1), details.get(2));
    }

    @Given("{word} create record by form data")
    public void record_form_data(String type, List<String> details) throws IOException {
        List<String> newDetails = AutomationUtils.replaceListData(details);
        KreditApiPage.saveDocsPostApiWithFormData(newDetails.get(0), newDetails.get(1), newDetails.get(2), newDetails.get(3));
    }

    /**
     * The entries are: the test-data key of the grand total, the interest percent, and a tax
     * multiplier. Example: 1234.5 at 1.5 gives interest 18.52. Times 0.18 that gives tax 3.3336.
     * The sum 1256.3536 is raised by ceil to 1257.0.
     */
    @Given("{word} calculate paid amount for {string}")
    public void calculate_paid_amount(String type, String ft, List<String> details) {
        double grandTotal = Double.parseDouble(AutomationUtils.getTestData(details.get(0)));
        Double interest = ((grandTotal * Double.parseDouble(details.get(1))) / 100);
        // Locale.ROOT keeps '.' as the decimal separator, so Double.parseDouble can read the
        // formatted text back.
        double roundedInterest = Double.parseDouble(String.format(Locale.ROOT, "%.2f", interest));
        System.out.println("interest>>>>>>>" + roundedInterest);
        // Tax is taken on the already rounded interest, not on the raw value.
        double tax = (roundedInterest * Double.parseDouble(details.get(2)));
        DecimalFormat fourDecimals = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double roundedTax = Double.parseDouble(fourDecimals.format(tax));
        double paidAmount = grandTotal + roundedTax + roundedInterest;
        double roundedPaidAmount = Math.ceil(paidAmount);
        System.out.println("grandTotal>>>>>>>" + grandTotal);
        System.out.println("tax>>>>>>>" + roundedTax);
        System.out.println("paidAmount>>>>>>>" + roundedPaidAmount);
        AutomationUtils.getTestContext().put("Interest", roundedInterest);
        AutomationUtils.getTestContext().put("Tax", roundedTax);
        AutomationUtils.getTestContext().put("PaidAmount", roundedPaidAmount);
        System.out.println("interest>>>>>>>" + AutomationUtils.get("Interest"));
        System.out.println("tax>>>>>>>" + AutomationUtils.get("Tax"));
        System.out.println("paidAmount>>>>>>>" + AutomationUtils.get("PaidAmount"));

    }
}
