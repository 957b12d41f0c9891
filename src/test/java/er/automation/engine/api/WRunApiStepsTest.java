package er.automation.engine.api;

import er.automation.engine.FeatureRun;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class WRunApiStepsTest extends FrappeStubRun {

	static final String FEATURE = "src/test/resources/features/api/wrun-api.feature";

	@Test
	public void salesInvoiceToRemittanceFlowsRunAgainstFrappe() throws Exception {
		Assert.assertEquals(0, FeatureRun.run(FEATURE, "--tags", "not @mistake"));
	}

	@Test
	public void unknownInvoiceCannotGoOutOnRoad() throws Exception {
		Assert.assertEquals(1, FeatureRun.run(FEATURE, "--tags", "@mistake"));
		MatcherAssert.assertThat(FeatureRun.errorMessages().get(0),
				Matchers.containsString("Expected status code <200> but was <404>"));
	}
}
