/*
 * Runs the ERP desk feature files through FeatureRun. The navigation feature must pass outright.
 * The purchase order feature must fail exactly once, with a status assertion expecting "To Receive
 * and Bill" and finding "Completed".
 */
package er.automation.engine.apps;

import er.automation.engine.FeatureRun;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * ERP desk flows of ERSteps through LoginPage, HomePage, PurchaseOrderListPage
 * and PurchaseOrderPage, on the desk page of src/test/resources/pages/erp.
 */
public class ErpDeskTest {

	@Test
	public void signsInAndSearchesDocTypesOfBothBranchesAndADashboard() {
		Assert.assertEquals(0, FeatureRun.run("src/test/resources/features/apps/erp-desk-navigation.feature"));
	}

	@Test
	public void filtersApprovesAndReloadsAPurchaseOrderAndAMismatchedStatusFailsAfterTheReloads() throws Exception {
		Assert.assertEquals(1, FeatureRun.run("src/test/resources/features/apps/purchase-order.feature"));
		// Each message is cut to its first line and trimmed, so only the exception line is
		// compared, and exactly one must come back.
		Assert.assertEquals(
				Arrays.asList("org.junit.ComparisonFailure: Status not matched  expected:<[To Receive and Bill]> but was:<[Completed]>"),
				FeatureRun.errorMessages().stream().map(m -> m.split("\n")[0].trim()).toList());
	}
}
