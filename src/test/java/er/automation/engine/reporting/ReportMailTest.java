/*
 * Sets mail, GitLab group and dashboard properties, starts SMTP, ReportPortal and GitLab stubs
 * filled with projects, pipelines and jobs, deletes the run's record files, runs
 * report-run.feature once, and copies the files that run produced into the folder served as the
 * qa-suite-1 job's artifacts. Every test sends a report through html(), which empties the
 * mailboxes first, and compares the HTML of the one message. All of this happens in @BeforeClass
 * because the consolidated mails read the copied artifacts, which exist only after the feature has
 * run.
 */
package er.automation.engine.reporting;

import er.automation.engine.FeatureRun;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.EmailUtils;
import er.automation.engine.helpers.GitLabUtils;
import er.automation.engine.setup.BaseStep;

import com.icegreen.greenmail.util.GreenMail;

import io.restassured.RestAssured;
import io.restassured.config.LogConfig;
import io.restassured.config.RestAssuredConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.mail.util.MimeMessageParser;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.gitlab.GitLabStub;
import stubs.reportportal.ReportPortalStub;
import stubs.smtp.SmtpStub;

/**
 * After a run of three scenarios (two pass, one fails) the report mails count them: the run's own mails from
 * scenario.txt and author.properties, the consolidated mails from the same files as GitLab job artifacts.
 */
public class ReportMailTest {

	/**
	 * Pass and fail cells shared by the run and consolidated mails: 2 passed in green, 1 failed in
	 * red.
	 */
	static final String TOTALS = "<td bgcolor='#90EE90'><b>2<b><td bgcolor='#F2928C'><b>1<b></td>";
	static GreenMail smtp;
	/**
	 * Ids returned by the stubs, kept so the tests can compare what GitLabUtils and BaseStep
	 * report.
	 */
	static int failedPipeline, suiteJob, dashboard, uiProject, uiJob;

	/**
	 * Unlike Runnable it may throw checked exceptions, so EmailUtils method references and lambdas
	 * fit html().
	 */
	interface Send {
		void run() throws Exception;
	}

	@BeforeClass
	public static void runFeature() throws Exception {
		System.setProperty("email.username", "qa.bot@mailer.example");
		System.setProperty("email.password", "secret");
		System.setProperty("email.sentToList", "team@mailer.example");
		System.setProperty("gitlab.group.name", "qa-group");
		// Recipient list for the qa-group consolidated mails, read by group name.
		System.setProperty("qa-group.sentToList", "leads@mailer.example");
		System.setProperty("dashboard.token", "bearer rp-token");
		smtp = SmtpStub.start("smtp.gmail.com", "qa.bot@mailer.example", "secret");
		ReportPortalStub.addDashboard("engine", "qa-billing");
		dashboard = ReportPortalStub.addDashboard("engine", "qa-engine");
		ReportPortalStub.start(8093);
		GitLabStub.addProject("qa-group", "billing");
		int project = GitLabStub.addProject("qa-group", "engine");
		int pipeline = GitLabStub.addPipeline(project, "success");
		// Serves target/gitlab-artifacts/qa-suite-1, which is filled only at the end of setup.
		suiteJob = GitLabStub.addJob(pipeline, "qa-suite-1", new File("target/gitlab-artifacts/qa-suite-1"));
		// the job that sends the consolidated mail, listed first: the mails leave it out
		GitLabStub.addJob(pipeline, "consolidated-report", new File("target/gitlab-artifacts/qa-suite-1"));
		// Added after the successful pipeline; the consolidated test expects the run's pipeline id
		// to equal this failed pipeline's id.
		failedPipeline = GitLabStub.addPipeline(project, "failed");
		GitLabStub.addJob(failedPipeline, "qa-suite-1", new File("target/gitlab-artifacts/none"));
		// a project whose name holds another's, listed first, with a job of the environment (qa)
		uiProject = GitLabStub.addProject("qa-group", "engine-ui");
		uiJob = GitLabStub.addJob(GitLabStub.addPipeline(uiProject, "success"), "qa-suite-1", new File("target/gitlab-artifacts/none"));
		GitLabStub.start("gitlab.example", 443);
		// Deleted first so the counts and the pipeline id come only from this run.
		for (String path : Arrays.asList(Constant.SCENARIO_TEXT_PATH, Constant.AUTHOR_PROPERTIES_PATH,
				Constant.TEMP_PROPERTIES_PATH, Constant.PIPELINE_PROPERTIES_PATH)) {
			new File(path).delete();
		}
		// Status 1 because one of the three scenarios fails; its message must mention "15".
		Assert.assertEquals(1, FeatureRun.run("src/test/resources/features/reporting/report-run.feature"));
		Assert.assertTrue(FeatureRun.errorMessages().toString().contains("a string containing \"15\""));
		// Copied under public/target/classes, the path the consolidated mails read inside the
		// job's artifacts.
		for (String file : Arrays.asList("scenario.txt", "author.properties", "automation.properties")) {
			FileUtils.copyFile(new File("target/classes/" + file),
					new File("target/gitlab-artifacts/qa-suite-1/public/target/classes/" + file));
		}
	}

	@AfterClass
	public static void stopStandIns() {
		smtp.stop();
		GitLabStub.stop();
		ReportPortalStub.stop();
	}

	/** Sends and returns the HTML of the one message, checking its recipients. */
	static String html(Send send, String... to) throws Exception {
		// Purged so the received count reflects only this send.
		smtp.purgeEmailFromAllMailboxes();
		send.run();
		MimeMessage[] received = smtp.getReceivedMessages();
		Assert.assertEquals(to.length, received.length);
		// With no recipients expected, the caller gets "" and can check that nothing was sent.
		if (to.length == 0) {
			return "";
		}
		MimeMessageParser mail = new MimeMessageParser(received[0]).parse();
		Assert.assertEquals(Arrays.asList(to).toString(), mail.getTo().toString());
		return mail.getHtmlContent();
	}

	@Test
	public void runMailsCountTheScenariosOfScenarioTxtWithTheirSpocAndDashboard() throws Exception {
		// Without remote.execution this sender sends nothing.
		Assert.assertEquals(0, html(EmailUtils::sendEmailWithDetails).length());
		System.setProperty("remote.execution", "true");
		// The remote mail goes to qa.reports and team, in that order.
		String remote = html(EmailUtils::sendEmailWithDetails, "qa.reports@mailer.example", "team@mailer.example");
		System.clearProperty("remote.execution");
		String local = html(EmailUtils::sendEmailLocally, "qa.bot@mailer.example");
		Assert.assertEquals(local, html(EmailUtils::sendEmailWithoutPipeline, "team@mailer.example"));
		// All four senders must produce the same HTML for the same run.
		Assert.assertEquals(remote, local);
		Assert.assertTrue(local, local.contains("Reports & Screenshot Link : http://localhost:8093/ui/#engine/dashboard/" + dashboard));
		// The feature's row: user, 3 scenarios, 2 passed, 1 failed.
		Assert.assertTrue(local, local.contains("<td align='left'><b>reporting/report-run.feature<b></td>"
				+ "<td>elastic.run.qa-bot</td><td>3</td><td>2</td><td>1</td>"));
		Assert.assertTrue(local, local.contains("<td bgcolor='#d0d0e1'><b>3<b></td>" + TOTALS));
		Assert.assertTrue(local, local.contains("<tr align='left' bgcolor='#F2928C'><td>Stock is counted</td><td>FAILED</td>"));
	}

	@Test
	public void consolidatedMailsCountTheArtifactsOfTodaysSuccessfulPipeline() throws Exception {
		Assert.assertEquals(failedPipeline, BaseStep.pipelineId);
		List<String> projects = Arrays.asList("engine");
		System.setProperty("remote.execution", "true");
		// Only the qa-group recipient gets the group mail.
		String group = html(() -> EmailUtils.sendConsolidatedEmailWithDetails("qa-group", projects), "leads@mailer.example");
		System.clearProperty("remote.execution");
		Assert.assertEquals(group, html(() -> EmailUtils.sendConsolidatedLocalEmail("qa-group", projects), "leads@mailer.example"));
		Assert.assertTrue(group, group.contains(">engine</h1>") && group.contains("<td bgcolor='#d0d0e1'><b>3<b></td>" + TOTALS));
		int projectId = GitLabUtils.getProjectId("engine");
		// The successful pipeline, not the later failed one whose artifacts folder is empty.
		int pipelineId = GitLabUtils.getSuccessPipelineId(projectId);
		String project = html(() -> EmailUtils.sendEmailLocally("engine", projectId, pipelineId, "pipeline"), "qa.bot@mailer.example");
		Assert.assertTrue(project, project.contains("<b>qa-engine<b></td><td><b>3<b></td>" + TOTALS));
		Assert.assertTrue(project, project.contains("<b>qa-suite-1<b></td><td><b>3<b></td>" + TOTALS));
		// 2 of 3 shows as 66% and 1 of 3 as 33%, so the percentages are cut off, not rounded.
		Assert.assertTrue(project, project.contains("<b>66%<b><td bgcolor='#F2928C'><b>33%"));
		// The failed scenario links to its screenshot folder inside suiteJob's browsed artifacts.
		Assert.assertTrue(project, project.contains("<td bgcolor='#F2928C'><a href='https://gitlab.example/-/jobs/" + suiteJob
				+ "/artifacts/browse/public/target/screenshot/Stock is counted'"));
	}

	@Test
	public void gitLabFindsTheProjectByItsNameAndTheJobOfTheEnvironmentAndLogsNoToken() throws Exception {
		// Exact name match: engine-ui, not the engine project whose name it contains.
		Assert.assertEquals(uiProject, GitLabUtils.getProjectId("engine-ui"));
		// the first project whose latest pipeline has a job of the environment
		Assert.assertEquals(uiJob, GitLabUtils.getJobId());
		int projectId = GitLabUtils.getProjectId("engine");
		// no submodule set: the job of the environment, not the pipeline's first job
		Assert.assertEquals("https://gitlab.example/-/jobs/" + suiteJob,
				GitLabUtils.getSuccessJobUrl(projectId, GitLabUtils.getSuccessPipelineId(projectId)));
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		RestAssuredConfig config = RestAssured.config;
		// REST Assured's request log goes to a buffer; the old config is put back in finally so
		// later tests log as before.
		RestAssured.config = RestAssured.config().logConfig(LogConfig.logConfig().defaultStream(new PrintStream(log, true)));
		try {
			GitLabUtils.downloadArtifact(projectId, suiteJob, GitLabUtils.GET_SCENARIO_ARTIFACT);
		} finally {
			RestAssured.config = config;
		}
		// The header name must appear while the token value itself does not.
		Assert.assertTrue(log.toString(), log.toString().contains("PRIVATE-TOKEN") && !log.toString().contains(GitLabUtils.TOKEN));
	}
}
