/*
 * Sets the remote-run, grid and dashboard properties, writes a pipeline id to the pipeline
 * properties file, makes sure something answers on port 4444 and attaches a Log4j appender that
 * copies every formatted message into a shared list, all before any test. The tests then read
 * BaseStep's pipeline id, search the captured messages for screenshot lines, and ask GitLabUtils
 * for dashboard URLs served by the ReportPortal stub on port 8093.
 */
package er.automation.engine.reporting;

import er.automation.engine.FeatureRun;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.GitLabUtils;
import er.automation.engine.setup.BaseStep;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.reportportal.ReportPortalStub;

/**
 * ReportPortal: a failed scenario of a remote run (chromedriver as the grid) logs its screenshots in the agent's
 * RP_MESSAGE#FILE form; the dashboard URL is the id of the dashboard the stand-in lists for the run; the run takes
 * the pipeline id an earlier job stored.
 */
public class RemoteScreenshotTest {

	/**
	 * Set only when this class started chromedriver itself; it stays null when a grid already
	 * answered, so stopGrid leaves that other process running.
	 */
	static Process grid;
	/**
	 * Filled by the appender for the whole class and never cleared, so it also holds messages of
	 * any test that ran earlier.
	 */
	static final List<String> logged = new ArrayList<>();

	/**
	 * True only for an HTTP 200 from /status; a refused connection or any other error gives false
	 * instead of an exception.
	 */
	static boolean gridAnswers() {
		try {
			return ((HttpURLConnection) new URL("http://localhost:4444/status").openConnection()).getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	@BeforeClass
	public static void startGrid() throws Exception {
		System.setProperty("remote.execution", "true");
		System.setProperty("selenium.grid.url", "http://localhost:4444");
		System.setProperty("dashboard.token", "bearer rp-token");
		AutomationUtils.writeDataToPropertyFile("pipelineId", "4711", Constant.PIPELINE_PROPERTIES_PATH);
		// Polls up to 50 times at 200 ms, about 10 seconds; if the grid never answers, setup goes
		// on and the feature run shows the failure.
		if (!gridAnswers()) {
			grid = new ProcessBuilder("chromedriver", "--port=4444").inheritIO().start();
			for (int i = 0; i < 50 && !gridAnswers(); i++) {
				Thread.sleep(200);
			}
		}
		// No filter and no layout; ignoreExceptions is true, and only the formatted message text
		// is kept.
		AbstractAppender appender = new AbstractAppender("rp", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				logged.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		context.getConfiguration().getRootLogger().addAppender(appender, null, null);
		context.updateLoggers();
	}

	@AfterClass
	public static void stopGrid() {
		if (grid != null) {
			grid.destroy();
		}
		ReportPortalStub.stop();
		// Removes the stored id so later runs do not take 4711 as their pipeline id.
		new File(Constant.PIPELINE_PROPERTIES_PATH).delete();
	}

	@Test
	public void pipelineIdStoredByAnEarlierJobIsTheRunsOwn() {
		Assert.assertEquals(4711, BaseStep.pipelineId);
	}

	@Test
	public void failedRemoteScenarioLogsItsScreenshotsForTheAgent() throws Exception {
		// Cleared first so only this run's screenshots sit in the scenario's folder.
		org.apache.commons.io.FileUtils.deleteDirectory(new File(Constant.UI_SCREEN_SHOT_PATH + "Greeting names another user"));
		// Status 1: the scenario fails on purpose.
		Assert.assertEquals(1, FeatureRun.run("src/test/resources/features/reporting/remote-failure.feature"));
		Assert.assertTrue(FeatureRun.errorMessages().get(0).contains("Text not matched expected:<Welcome, [nobody]>"));
		String folder = new File(Constant.UI_SCREEN_SHOT_PATH + "Greeting names another user").getAbsolutePath();
		List<String> lines = new ArrayList<>();
		for (String line : logged) {
			if (line.startsWith("RP_MESSAGE#")) {
				lines.add(line);
				// After splitting on '#', parts[2] must be the folder plus "/" plus parts[3]; for
				// parts[3] "1.png" that is the scenario folder's absolute path followed by
				// "/1.png", and it must name an existing file.
				String[] parts = line.split("#");
				Assert.assertEquals(folder + "/" + parts[3], parts[2]);
				Assert.assertTrue(line, parts[3].endsWith(".png") && new File(parts[2]).isFile());
			}
		}
		// the typing and the click each took a screenshot
		Assert.assertEquals(logged.toString(), 2, lines.size());
	}

	@Test
	public void dashboardIsTheOneOfTheEnvironmentAndProjectOrElseOfTheSubmodule() throws Exception {
		// Three dashboards; the expected id 2 is the second one added, qa-engine, and 3 is the
		// third, qa-engine-payments.
		ReportPortalStub.addDashboard("engine", "qa-billing");
		ReportPortalStub.addDashboard("engine", "qa-engine");
		ReportPortalStub.addDashboard("engine", "qa-engine-payments");
		ReportPortalStub.start(8093);
		Assert.assertEquals("http://localhost:8093/ui/#engine/dashboard/2", GitLabUtils.getDashBoardUrl("engine"));
		System.setProperty("submodule.name", "payments");
		Assert.assertEquals("http://localhost:8093/ui/#engine/dashboard/3", GitLabUtils.getDashBoardUrl("engine"));
	}
}
