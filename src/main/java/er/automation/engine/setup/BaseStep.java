/*
 * Cucumber hooks that prepare and finish every scenario around shared static buffers. The before
 * hook records the scenario name, sends RestAssured request and response logs into fresh in-memory
 * streams, empties the curl and screenshot lists, and creates a Zephyr test cycle once per run
 * when that integration is on. The after hook appends a result line to a text file, stores a tag
 * value per feature file, and passes the captured streams and drivers to the API, Selenium and
 * Appium tear-down classes. It then reports the result to Zephyr, so the before hook must have set
 * the buffers up before the after hook reads them.
 */
package er.automation.engine.setup;

import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.context.AndroidTestContext;
import er.automation.engine.context.MobileTestContext;
import er.automation.engine.context.TestContext;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.GitLabUtils;
import er.automation.engine.helpers.ZephyrUtils;
import er.automation.engine.teardown.ApiTearDown;
import er.automation.engine.teardown.AppiumTearDown;
import er.automation.engine.teardown.SeleniumTearDown;

import io.cucumber.core.api.Scenario;
import io.cucumber.java.After;
import io.cucumber.java.Before;
import io.restassured.RestAssured;
import io.restassured.filter.log.LogDetail;
import io.restassured.filter.log.RequestLoggingFilter;
import io.restassured.filter.log.ResponseLoggingFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseStep extends Step {
	static Logger log = LogManager.getLogger(BaseStep.class);

	/**
	 * Receives the RestAssured request log of the current scenario; a new stream replaces it in
	 * each before hook, so the report never shows an earlier scenario's traffic.
	 */
	public static ByteArrayOutputStream requestStream;

	public static ByteArrayOutputStream responseStream;

	public static PrintStream requestPrint;

	public static PrintStream responsePrint;

	/**
	 * Emptied at the start of each scenario; the after hook writes every entry to the report, but
	 * only when a response exists.
	 */
	public static List<String> curls = new ArrayList<>();

	/**
	 * Replaced by an empty list at the start of each scenario.
	 */
	public static LinkedList<String> screenShotFile;
	
	/**
	 * Stays 0 when neither the stored value nor the GitLab lookup yields an id.
	 */
	public static int pipelineId=0;

	// Looks up the pipeline id, falling back to GitLab when it is not stored yet
	static {
		try {
			// A missing property or a value that does not parse as an int throws, which sends
			// control to the GitLab lookup below.
			String data = AutomationUtils.getTempPropertyValue(Constant.PIPELINE_PROPERTIES_PATH, "pipelineId");
			log.info("pipelineId : " + data);
			pipelineId = Integer.parseInt(data);
		} catch (Exception e) {
			try {
				int projectId = GitLabUtils.getProjectId(AutomationProperties.getProperty("project.artifactId", ""));
				pipelineId = GitLabUtils.getPipelineId(projectId);
				// Stored so that later loads of this class read the id from the file instead of
				// querying GitLab again.
				AutomationUtils.writeDataToPropertyFile("pipelineId", String.valueOf(pipelineId), Constant.PIPELINE_PROPERTIES_PATH);
			} catch (Exception e1) {
				log.info("Pipeline id not found");
			}
		}
	}

	/**
	 * Quits the shared browser on the first scenario of a different feature file, and only while
	 * the temp "flag" property is "true". Every exception is swallowed, so an unreadable property
	 * file leaves the browser as it is.
	 */
	public static void unsetBrowser1(Scenario scenario) {
		try {

			String status = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "flag");
			
			if (status.equalsIgnoreCase("true")) {
				
				try {
					String featureName = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH,
							"featureFileName");

					if (!scenario.getUri().equals(featureName)) {

						try {
							TestContext.DESKTOP_BROWSER = AutomationProperties.DESKTOP_BROWSER;
							AutomationUtils.writeDataToPropertyFile("flag", "false", Constant.TEMP_PROPERTIES_PATH);
							getUiActions().driver.quit();
							TestContext.seleniumThread.remove();
						} finally {
							// Runs even when quitting fails, so the new feature URI is always
							// recorded for the next comparison.
							TestContext.seleniumThread.remove();
							AutomationUtils.writeDataToPropertyFile("featureFileName", scenario.getUri(),
									Constant.TEMP_PROPERTIES_PATH);
						}
					}
				} catch (Exception e) {
					// Reading "featureFileName" failed, so the current URI is stored to give the
					// next call something to compare against.
					try {
						AutomationUtils.writeDataToPropertyFile("featureFileName", scenario.getUri(),
								Constant.TEMP_PROPERTIES_PATH);
					} catch (Exception e1) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Before
	public void beforeScenario(Scenario scenario) throws IOException {
		log.debug("==================== In Before Scenario ====================");
		log.info("=============================================================");
		log.info("Scenario execution started : " + scenario.getName());
		AutomationUtils.getTestContext().put("scenarioName", scenario.getName());
		log.info("=============================================================");

		// Fresh streams per scenario; the PrintStreams below wrap them, so the filters write
		// straight into these buffers.
		requestStream = new ByteArrayOutputStream();
		responseStream = new ByteArrayOutputStream();

		requestPrint = new PrintStream(requestStream);
		responsePrint = new PrintStream(responseStream);

		// RequestLoggingFilter which intercepts and prints requests details
		RequestLoggingFilter requestLoggingFilter = new RequestLoggingFilter(LogDetail.ALL, true, requestPrint);

		// Response logging filter to retrieve the response details
		ResponseLoggingFilter responseLoggingFilter = new ResponseLoggingFilter(LogDetail.ALL, false, responsePrint);

		// Setting the filter wrt rest assured

		RestAssured.replaceFiltersWith(requestLoggingFilter, responseLoggingFilter);
		
		curls.clear();
		
		screenShotFile = new LinkedList<String>();

		if (AutomationProperties.getProperty("zephyr.integration", "false").equalsIgnoreCase("true")) {
			try {
				// Reading this property throws when it was never written; only that path, in the
				// catch block, creates a cycle, so later scenarios only log.
				String value = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "test.cycle.created");
				if (value.equalsIgnoreCase("true")) {
					log.info("Test cycle is already created");
				}
			} catch (Exception e) {
				// Setting "test.cycle.created" to "true" in the automation properties also stops a
				// cycle being created.
				if (!AutomationProperties.getProperty("test.cycle.created", "false").equalsIgnoreCase("true")) {
					int folderId = ZephyrUtils.createFolder("TEST_CYCLE");
					String testCycleId = ZephyrUtils.createTestCycle(folderId);
					AutomationUtils.writeDataToPropertyFile("test.cycle.created", "true",
							Constant.TEMP_PROPERTIES_PATH);
					// Written together with the flag, so once the first scenario has run both
					// values are present for the rest of the run.
					AutomationUtils.writeDataToPropertyFile("testCycleId", testCycleId, Constant.TEMP_PROPERTIES_PATH);

				}
			}
		} else {
			log.debug("Zephyr integration is disable");
		}
	}

	@After
	public static void afterScenario(Scenario scenario) throws IOException {
		log.debug("====================  In After Scenario  ====================");

		// For an id such as "file:/w/src/test/resources/features/login/Login.feature:12", removing
		// "file:", taking the text after the features directory and cutting at ":" gives
		// "login/Login.feature". An id without that directory makes the [1] index throw.
		String featureFileName = scenario.getId();

		if (featureFileName.contains("file:")) {
			featureFileName = featureFileName.replace("file:", "");
		}
		
		log.info(">>>>>>>>> "+featureFileName);
		featureFileName = featureFileName.split("src/test/resources/features/")[1].split(":")[0];
		
		// Scenarios whose name contains "close browser", in any case, are left out of the result
		// file.
		if (!scenario.getName().toLowerCase().contains("close browser")) {
			AutomationUtils.writeDataToTextFile(Constant.SCENARIO_TEXT_PATH,
					featureFileName + ":::::::" + scenario.getName() + "=============" + scenario.getStatus().toString());
		}

		Collection<String> tagNames = scenario.getSourceTagNames();

		// A tag containing "elastic.run" is stored without its first character, the "@", and ends
		// the loop. Each tag before it stores "-", which that write then overwrites: tags [@smoke,
		// @elastic.run.x] store "-" and then "elastic.run.x". With no tags nothing is written.
		for (String name : tagNames) {
			if (name.contains("elastic.run")) {
				name = name.substring(1);
				AutomationUtils.writeDataToPropertyFile(featureFileName, name, Constant.AUTHOR_PROPERTIES_PATH);
				break;
			} else {
				AutomationUtils.writeDataToPropertyFile(featureFileName, "-", Constant.AUTHOR_PROPERTIES_PATH);
			}
		}

		try {
			FrappeApi.frappeHeaderMap.clear();
		} catch (Exception e) {

		}
		try {

			// response is the static field inherited from Step; request and response logs are
			// attached only when a call produced one.
			if (response != null) {
				ApiTearDown.tearDown(scenario, requestStream, responseStream);
				curls.forEach(scenario::write);
			}

			if (TestContext.DESKTOP_BROWSER.equalsIgnoreCase("chrome")
					|| TestContext.DESKTOP_BROWSER.equalsIgnoreCase("chromeEmulator")
					|| TestContext.DESKTOP_BROWSER.equalsIgnoreCase("android-chrome")) {
				SeleniumTearDown.tearDown(scenario, BaseStep.getUiActions().driver);

			}
			// Appium failures are only logged, so the Android tear-down and the Zephyr update
			// still run.
			if (MobileTestContext.MOBILE_OS.equalsIgnoreCase("android") || MobileTestContext.MOBILE_OS.equalsIgnoreCase("ios")
					|| MobileTestContext.MOBILE_BROWSER.equalsIgnoreCase("chrome")) {
				try {
			AppiumTearDown.tearDown(scenario, BaseStep.getMobileActions().appiumDriver);
				} catch (Exception e) {
					log.info(e.getMessage());
				}
			}

			if (AndroidTestContext.MOBILE_BROWSER.equalsIgnoreCase("chrome")) {
				try {
					AppiumTearDown.androidTearDown(scenario, BaseStep.getAndroidActions().androidDriver);
				} catch (Exception e) {
					log.info(e.getMessage());
				}
			}
		} finally {
			// In finally so Zephyr receives the status even when a tear-down throws.
			ZephyrUtils.updateZephyrData(scenario.getName(), scenario.getStatus().toString());
			
				log.info("---->>>>>>>>>| " + scenario.getStatus() + " | " + scenario.getName() + " | ");
		}

		// Only remote runs close the streams here; local runs leave them until the next before
		// hook replaces them.
		if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
			try {
				requestStream.flush();
				requestStream.close();

				responseStream.flush();
				responseStream.close();

				requestPrint.flush();
				requestPrint.close();

				responsePrint.flush();
				responsePrint.close();

			} finally {
				log.info("");
			}
		}
	}
}
