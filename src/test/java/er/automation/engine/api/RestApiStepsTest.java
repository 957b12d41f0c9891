package er.automation.engine.api;

import er.automation.engine.FeatureRun;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;
import org.json.JSONArray;

public class RestApiStepsTest extends FrappeStubRun {

	static final String FEATURE = "src/test/resources/features/api/rest-api.feature";

	@Test
	public void genericRestStepsRunAndAttachTheirCurls() throws Exception {
		Assert.assertEquals(0, FeatureRun.run(FEATURE, "--tags", "not @mistake"));
		String report = new JSONArray(new String(Files.readAllBytes(Paths.get(FeatureRun.REPORT)))).toString();
		MatcherAssert.assertThat(report, Matchers.containsString("curl 'http://localhost:8000/api/resource/ToDo'"));
	}

	@Test
	public void filledObjectIsNotEmpty() throws Exception {
		Assert.assertEquals(1, FeatureRun.run(FEATURE, "--tags", "@mistake"));
		Assert.assertEquals("$ object value should be empty", FeatureRun.errorMessages().get(0).split("\n")[0].replace("java.lang.AssertionError: ", ""));
	}
}
