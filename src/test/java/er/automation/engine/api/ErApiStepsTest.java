package er.automation.engine.api;

import er.automation.engine.FeatureRun;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ErApiStepsTest extends FrappeStubRun {

	static final String FEATURE = "src/test/resources/features/api/er-api.feature";

	@BeforeClass
	public static void casOfDoha() {
		// getCasOtp picks its CAS host by test.env
		System.setProperty("test.env", "doha");
	}

	@Test
	public void erOrderConstraintAndPricingStepsRunAgainstFrappe() throws Exception {
		Assert.assertEquals(0, FeatureRun.run(FEATURE, "--tags", "not @mistake"));
	}

	@Test
	public void unknownMobileNumberHasNoOtp() throws Exception {
		Assert.assertEquals(1, FeatureRun.run(FEATURE, "--tags", "@mistake"));
		MatcherAssert.assertThat(FeatureRun.errorMessages().get(0),
				Matchers.containsString("Expected status code <200> but was <404>"));
	}
}
