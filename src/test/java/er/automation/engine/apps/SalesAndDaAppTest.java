package er.automation.engine.apps;

import er.automation.engine.FeatureRun;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.frappe.FrappeStub;
import stubs.webapps.WebApps;

/**
 * Sales app and DA app flows of ERSteps and DaAppCommonSteps through LoginPage
 * and DaAppCommonPage, on the pages of src/test/resources/pages/apps served by
 * the Frappe stand-in, whose CAS host (test.env preprod) gives the OTPs.
 */
public class SalesAndDaAppTest {

	@BeforeClass
	public static void startApps() throws Exception {
		// Set before the apps start and the features run, because the CAS host that gives the OTPs
		// is picked by test.env.
		System.setProperty("test.env", "preprod");
		WebApps.start();
		// One user for each app's sign-in, with the mobile number the OTP login uses.
		FrappeStub.put("User", Map.of("email", "sales.user@company.example", "mobile_no", "9000000001"));
		FrappeStub.put("User", Map.of("email", "da.user@company.example", "mobile_no", "9000000002"));
	}

	@AfterClass
	public static void stopApps() {
		WebApps.stop();
	}

	@Test
	public void signsInToTheSalesAppAndTheDaAppWithTheCasOtp() {
		Assert.assertEquals(0, FeatureRun.run("src/test/resources/features/apps/otp-login.feature"));
	}

	@Test
	public void deliversForCashNotForCashOnCreditPartiallyAndCollectsThePayment() {
		Assert.assertEquals(0, FeatureRun.run("src/test/resources/features/apps/da-deliveries.feature"));
	}
}
