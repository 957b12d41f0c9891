/*
 * Builds HTML test-execution report emails and sends them over SMTP with Apache Commons Email.
 * Report data comes from one of two places: local scenario and author files plus CI environment
 * variables for a single run (setMailMessage), or artifacts pulled through GitLabUtils for the
 * pipelines of one or more projects (setConsolidatedMessage, setConsolidatedMessageNew). Each
 * public sender builds the message first, then collects recipients from comma-separated
 * properties, then sends. The SMTP-level senders wrap any failure in a RuntimeException. The
 * static envName is shared state: setConsolidatedMessageNew overwrites it from downloaded
 * properties, and the four-argument sendEmailLocally then capitalizes it into the subject, so the
 * builder must run before the subject is set.
 */
package er.automation.engine.helpers;

import io.restassured.response.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stateless apart from the static fields below, which are computed once when the class loads and
 * are read by every sender.
 */
public class EmailUtils {

	static Logger log = LogManager.getLogger(EmailUtils.class);
	public static String ENV = AutomationProperties.getProperty("test.env", "");
	public static String PROJECT_NAME = AutomationProperties.getProperty("project.artifactId", "");
	/**
	 * Pattern gives the day, the full month name and the four-digit year.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
	public static String subModuleName = AutomationProperties.getProperty("submodule.name", "");
	/**
	 * Evaluated once at class load, so the date is the load date, not the send date. Only the text
	 * before the first hyphen of the artifact id is kept. For example, ENV "qa", artifactId
	 * "orders-api" and submodule "web" give "qa : orders-web-automation - Test Execution Report "
	 * followed by the date.
	 */
	public static String MAIL_SUBJECT_LINE = ENV + " : " +PROJECT_NAME.split("-")[0] + "-" + subModuleName +"-automation" 
						+ " - Test Execution Report " + formatter.format(new Date());
	/**
	 * Appended last to every report body; its leading closing table tag closes whichever table was
	 * opened just before it.
	 */
	public static String SIGNATURE = "</table><body><p style=\"font-size:15px ;\">Thanks & Regards, \n" + "QA_AUTO_MATES";
	/**
	 * Mutable and shared: setConsolidatedMessageNew writes the environment read from suite
	 * artifacts here, and the four-argument sendEmailLocally capitalizes it in place.
	 */
	public static String envName = "";
	/**
	 * Built while envName is still empty, so the subject starts with ":" and later assignments to
	 * envName never change it.
	 */
	public static String CONSOLIDATED_MAIL_SUBJECT_LINE = envName + ":" + subModuleName + " - Automation Test Execution Summary  "
			+ formatter.format(new Date());

	/**
	 * Sends with caller-supplied SMTP credentials over SSL on port 465. Because the object is an
	 * HtmlEmail, setMsg sends message as an HTML body; any failure, including auth or address
	 * errors, is rethrown unchecked.
	 */
	public static void sendEmail(String userName, String password, String subjectLine, String fromEmail,
			List<InternetAddress> toEmail, String message) {

		try {

			MultiPartEmail email = new HtmlEmail();
			email.setHostName("smtp.gmail.com");
			email.setSmtpPort(465);
			email.setAuthenticator(new DefaultAuthenticator(userName, password));
			email.setSSLOnConnect(true);
			email.setSubject(subjectLine);
			email.setFrom(fromEmail);
			email.setTo(toEmail);
			email.setMsg(message);
			email.send();
			log.info("Email send successfully !!!!!!");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Reads the keys "username", "password", "subjectLine", "fromEmail" and "message" from map; a
	 * missing key yields null for that setting. The attachment is typically built with
	 * attachment(filePath).
	 */
	public static void sendEmailWithAttachment(Map<String, String> map, List<InternetAddress> toEmail, EmailAttachment attachment) {

		try {

			MultiPartEmail email = new HtmlEmail();
			email.setHostName("smtp.gmail.com");
			email.setSmtpPort(465);
			email.setAuthenticator(new DefaultAuthenticator(map.get("username"), map.get("password")));
			email.setSSLOnConnect(true);
			email.setSubject(map.get("subjectLine"));
			email.setFrom(map.get("fromEmail"));
			email.setTo(toEmail);
			email.setMsg(map.get("message"));
			email.attach(attachment);
			email.send();
			log.info("Email send successfully !!!!!!");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Uses the configured account for authentication, and EMAIL_FROM becomes the display name
	 * shown next to fromEmail.
	 */
	public static void sendEmail(String subjectLine, String fromEmail, List<InternetAddress> toEmail, String message) {

		try {

			MultiPartEmail email = new HtmlEmail();
			email.setHostName("smtp.gmail.com");
			email.setSmtpPort(465);
			email.setAuthenticator(new DefaultAuthenticator(AutomationProperties.EMAIL_USERNAME, AutomationProperties.EMAIL_PASSWORD));
			email.setSSLOnConnect(true);
			email.setSubject(subjectLine);
			email.setFrom(fromEmail,AutomationProperties.EMAIL_FROM);
			email.setTo(toEmail);
			email.setMsg(message);
			email.send();
			log.info("Email send successfully !!!!!!");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Sends the single-run report from setMailMessage only to the configured sending account
	 * itself, using the load-time MAIL_SUBJECT_LINE.
	 */
	public static void sendEmailLocally() {
		try {
			String message = setMailMessage();
			List<InternetAddress> toList = new ArrayList<>();
			toList.add(new InternetAddress(AutomationProperties.EMAIL_USERNAME));
			MultiPartEmail email = new HtmlEmail();
			email.setHostName("smtp.gmail.com");
			email.setSmtpPort(465);
			email.setAuthenticator(new DefaultAuthenticator(AutomationProperties.EMAIL_USERNAME, AutomationProperties.EMAIL_PASSWORD));
			email.setSSLOnConnect(true);
			email.setSubject(MAIL_SUBJECT_LINE);
			email.setFrom(AutomationProperties.EMAIL_USERNAME,AutomationProperties.EMAIL_FROM);
			email.setTo(toList);
			email.setMsg(message);
			email.send();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds the report before building the subject, because setConsolidatedMessageNew is what
	 * fills envName from the downloaded properties artifact.
	 */
	public static void sendEmailLocally(String projectName, int projectId, int pipelineId, String url) {
		try {
			StringBuilder message = setConsolidatedMessageNew(projectName, projectId, pipelineId, url); 
			List<InternetAddress> toList = new ArrayList<>();
			// Recipients come from the property named "<projectName>-emailList", split on commas;
			// an empty value adds nobody.
			String list = AutomationProperties.getProperty(projectName +"-emailList", "");
			if (list.length() > 0) {
				String[] array = list.split(",");
				for (String str : array) {
					toList.add(new InternetAddress(str));
				}
			}
				
			// The sending account is always added last, so the list is never empty even without
			// the property.
			toList.add(new InternetAddress(AutomationProperties.EMAIL_USERNAME));
			MultiPartEmail email = new HtmlEmail();
			email.setHostName("smtp.gmail.com");
			email.setSmtpPort(465);
			email.setAuthenticator(new DefaultAuthenticator(AutomationProperties.EMAIL_USERNAME, AutomationProperties.EMAIL_PASSWORD));
			email.setSSLOnConnect(true);
			// Capitalizes the shared field itself, so later readers of envName also see the
			// capitalized form.
			envName = StringUtils.capitalize(envName);
			projectName = StringUtils.capitalize(projectName);
			email.setSubject(envName + " : " + projectName + " - Test Execution Summary  "+ formatter.format(new Date()));
			email.setFrom(AutomationProperties.EMAIL_USERNAME,AutomationProperties.EMAIL_FROM);
			email.setTo(toList);
			email.setMsg(String.valueOf(message));
			email.send();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same single-run report as sendEmailLocally(), but addressed to the EMAIL_SENT_TO_LIST
	 * recipients instead of the sender.
	 */
	public static void sendEmailWithoutPipeline() {
		try {
			List<InternetAddress> toList = new ArrayList<>();
			String message = setMailMessage();
			String list = AutomationProperties.EMAIL_SENT_TO_LIST;
			if (list.length() > 0) {
				String[] array = list.split(",");
				for (String str : array) {
					toList.add(new InternetAddress(str));
				}
			}
			MultiPartEmail email = new HtmlEmail();
			email.setHostName("smtp.gmail.com");
			email.setSmtpPort(465);
			email.setAuthenticator(new DefaultAuthenticator(AutomationProperties.EMAIL_USERNAME, AutomationProperties.EMAIL_PASSWORD));
			email.setSSLOnConnect(true);
			email.setSubject(MAIL_SUBJECT_LINE);
			email.setFrom(AutomationProperties.EMAIL_USERNAME,AutomationProperties.EMAIL_FROM);
			email.setTo(toList);
			email.setMsg(message);
			email.send();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Order of the result: the fixed report address first, then production.sentToList (only when
	 * test.env equals "production" ignoring case), then email.sentToList. Duplicates are kept; for
	 * example, test.env "Production" with lists "a,b" and "c" gives the fixed address, a, b and c.
	 */
	public static List<InternetAddress> setToList() throws AddressException {
		List<InternetAddress> toList = new ArrayList<>();
		toList.add(new InternetAddress("qa.reports@mailer.example"));

		if (AutomationProperties.getProperty("test.env", "").equalsIgnoreCase("production")) {
			String list = AutomationProperties.getProperty("production.email.sentToList", "");
			if (list.length() > 0) {
				String[] array = list.split(",");
				for (String str : array) {
					toList.add(new InternetAddress(str));
				}
			}
		}

		String list = AutomationProperties.getProperty("email.sentToList", "");
		if (list.length() > 0) {
			String[] array = list.split(",");
			for (String str : array) {
				toList.add(new InternetAddress(str));
			}
		}
		return toList;
	}
	
	/**
	 * Produces one heading and one totals table per project, each counting the suites of that
	 * project's pipeline as returned by GitLabUtils.getSuccessPipelineId.
	 */
	public static StringBuilder setConsolidatedMessage(List<String> projectList) {
		StringBuilder finalMessage = new StringBuilder();
		finalMessage.append("<body><p style=\"font-size:15px ;\">Hi All, \n"
				+ "Please find below consolidated automation test pipeline execution report. Spoc please fix pipeline in case of any failure.\n");
		for (String projectName : projectList) {
			// Reset per project so each project's table shows only its own scenarios.
			int PASS_TC_TOTAL_COUNT = 0;
			int FAIL_TC_TOTAL_COUNT = 0;
			int projectId = GitLabUtils.getProjectId(projectName);
			log.info("projectId : " + projectId);
			int pipelineId = GitLabUtils.getSuccessPipelineId(projectId);
			log.info("pipelineId : " + pipelineId);
			// Maps each suite (job) name to its job id; every job is read for artifacts below.
			HashMap<String, Integer> jobIdBySuite = GitLabUtils.getWebUrlForParallelPipeline(projectId, pipelineId);
			log.info("pipelineUrl : " + jobIdBySuite);
		
			for ( Map.Entry<String, Integer> suiteJob : jobIdBySuite.entrySet()){
	        	System.out.println("[Key] : "+suiteJob.getKey()+" [Value] : "+suiteJob.getValue());
				List<String> authorDetails = GitLabUtils.downloadArtifact(projectId,suiteJob.getValue(),  GitLabUtils.GET_AUTHOR_ARTIFACT);
				List<String> featureDetails = GitLabUtils.downloadArtifact(projectId,suiteJob.getValue(),GitLabUtils.GET_SCENARIO_ARTIFACT);
				LinkedHashMap<String, LinkedHashMap<String, String>> map = AutomationUtils.getExecutedScenarioDetails(featureDetails);
				Map<String, String> hashMap = new HashMap<>();
				// Starts at index 2, so the first two artifact lines are not read as pairs; each
				// later line must contain "=", or index [1] throws and the whole call fails.
				for (int i = 2; i < authorDetails.size(); i++) {
					String featureFileName = authorDetails.get(i).split("=")[0];
	
					String authorName = authorDetails.get(i).split("=")[1];
					hashMap.put(featureFileName, authorName);
				}
				for (Map.Entry<String, LinkedHashMap<String, String>> entry : map.entrySet()) {
	
					LinkedHashMap<String, String> innerMap = entry.getValue();
	
					// Only exact "PASSED" and "FAILED" values are counted, so any other status is
					// left out of both totals. For example, values PASSED, FAILED and PASSED give
					// PASS 2 and FAIL 1.
					int PASS = Collections.frequency(new ArrayList<>(innerMap.values()), "PASSED");
					PASS_TC_TOTAL_COUNT = PASS_TC_TOTAL_COUNT + PASS;
					// The context entry is overwritten with the running total, so after the loops
					// it holds the totals of the last project processed.
					AutomationUtils.getTestContext().put("PASS_COUNT", PASS_TC_TOTAL_COUNT);
					int FAIL = Collections.frequency(new ArrayList<>(innerMap.values()), "FAILED");
					FAIL_TC_TOTAL_COUNT = FAIL_TC_TOTAL_COUNT + FAIL;
					AutomationUtils.getTestContext().put("FAIL_COUNT", FAIL_TC_TOTAL_COUNT);
				}
			}
				// Total is passes plus failures, not the number of scenarios, by the same rule as
				// above.
				int TOTAL_TC_COUNT = PASS_TC_TOTAL_COUNT + FAIL_TC_TOTAL_COUNT;

				StringBuilder message = new StringBuilder(
						"<h1 align='left' style=\"color:black;font-size:20px;\">" + projectName + "</h1>");
				message.append("<table width='100%' border='1' align='center'>")
						.append("<tr align='center' bgcolor='#76D7C4'>").append("<td><b>Total Scenarios<b></td>")
						.append("<td><b>Passed Scenarios<b></td>").append("<td><b>Failed Scenarios<b></td>")
						.append("</tr>");

				message.append("<tr align='center'>").append("<td bgcolor='#d0d0e1'><b>").append(TOTAL_TC_COUNT)
						.append("<b></td>").append("<td bgcolor='#90EE90'><b>").append(PASS_TC_TOTAL_COUNT)
						.append("<b><td bgcolor='#F2928C'><b>").append(FAIL_TC_TOTAL_COUNT).append("<b></td>")
						.append("</tr>");

				finalMessage.append(message).append("</table>").append("\n\n");
		}
		finalMessage.append(SIGNATURE);
		return finalMessage;
	}

	/**
	 * Builds a three-part body for one pipeline: a project summary with percentages, a per-suite
	 * breakdown, and a failure report per suite. The url is appended right after the greeting.
	 */
	public static StringBuilder setConsolidatedMessageNew(String projectName, int projectId, int pipelineId, String url) {
		StringBuilder finalMessage = new StringBuilder();
		finalMessage.append("<body><p style=\"font-size:15px ;\">Hi All, \n"
				+ "Please find below consolidated automation test pipeline execution report. Spoc please fix pipeline in case of any failure.\n" + url);
			HashMap<String, Integer> jobIdBySuite = GitLabUtils.getWebUrlForParallelPipeline(projectId, pipelineId);
			// These two jobs are dropped from the map, so none of the three sections counts or
			// lists them.
			jobIdBySuite.remove("consolidated-report");
			jobIdBySuite.remove("prod-sanity-suite-1");
			log.info("pipelineUrl : " + jobIdBySuite);
			int PASS_TC_TOTAL_COUNT = 0;
			int FAIL_TC_TOTAL_COUNT = 0;;
			for ( Map.Entry<String, Integer> suiteJob : jobIdBySuite.entrySet()){
				// Each suite is isolated: a non-200 status or any exception only logs, and that
				// suite adds nothing to the totals.
				try {
					Response response = GitLabUtils.downloadArtifact1(projectId,suiteJob.getValue(),GitLabUtils.GET_PROPERTIES_ARTIFACT);
					if(response.statusCode()==200) {
				        String[] lines =  response.asString().split("\\r?\\n");
				        List<String> automationProperties = Arrays.asList(lines);
					log.info(response.getStatusCode());
					// Takes the first line from index 2 on that contains "test.env", keeping the
					// text between the first and second "=". Since envName is static, the last
					// suite that has such a line decides the value.
					for (int i = 2; i < automationProperties.size(); i++) {
						if(automationProperties.get(i).contains("test.env")) {
							envName = automationProperties.get(i).split("=")[1];
							AutomationUtils.getTestContext().put("env.name", envName);
							break;
						}
					}
					List<String> authorDetails = GitLabUtils.downloadArtifact(projectId,suiteJob.getValue(),  GitLabUtils.GET_AUTHOR_ARTIFACT);
					List<String> featureDetails = GitLabUtils.downloadArtifact(projectId,suiteJob.getValue(),GitLabUtils.GET_SCENARIO_ARTIFACT);
					LinkedHashMap<String, LinkedHashMap<String, String>> map = AutomationUtils.getExecutedScenarioDetails(featureDetails);
					Map<String, String> hashMap = new HashMap<>();
					for (int i = 2; i < authorDetails.size(); i++) {
						String featureFileName = authorDetails.get(i).split("=")[0];
	
						String authorName = authorDetails.get(i).split("=")[1];
						hashMap.put(featureFileName, authorName);
					}
					for (Map.Entry<String, LinkedHashMap<String, String>> entry : map.entrySet()) {
	
						LinkedHashMap<String, String> innerMap = entry.getValue();
	
						// Project-wide totals accumulate across all suites here; the per-suite
						// figures are recomputed in the second loop.
						int PASS = Collections.frequency(new ArrayList<>(innerMap.values()), "PASSED");
						PASS_TC_TOTAL_COUNT = PASS_TC_TOTAL_COUNT + PASS;
						AutomationUtils.getTestContext().put("PASS_COUNT", PASS_TC_TOTAL_COUNT);
						int FAIL = Collections.frequency(new ArrayList<>(innerMap.values()), "FAILED");
						FAIL_TC_TOTAL_COUNT = FAIL_TC_TOTAL_COUNT + FAIL;
						AutomationUtils.getTestContext().put("FAIL_COUNT", FAIL_TC_TOTAL_COUNT);
					}
				}else {
					log.info("Artifact not found for : " + suiteJob.getValue());
				}
			}catch(Exception e) {
				log.info("Artifact not found for : " + suiteJob.getValue());
			}
		}
			int TOTAL = PASS_TC_TOTAL_COUNT+FAIL_TC_TOTAL_COUNT;
			
			// Percentages are of passes plus failures. For example, 45 passed and 5 failed give
			// 90.0 and 10.0. When TOTAL is 0 both divisions give NaN, which the short cast below
			// turns into 0.
			double successPer = PASS_TC_TOTAL_COUNT*100.0/TOTAL;
			double failPer = FAIL_TC_TOTAL_COUNT*100.0/TOTAL;
			
			StringBuilder message = new StringBuilder("<table width='100%' border='1' align='center'>")
			.append("<tr align='center' bgcolor='#76D7C4'>").append("<td><b>Project Name<b></td>").append("<td><b>Total Scenarios<b></td>")
			.append("<td><b>Passed Scenarios<b></td>").append("<td><b>Failed Scenarios<b></td>")
			.append("</tr>");

			// The project cell spans two rows: this count row and the percentage row beneath it,
			// where "100%" sits under the Total column.
			message.append("<tr align='center'>").append("<td rowspan='2'><b>")
			.append(envName.toLowerCase()+ "-" + projectName).append("<b></td>")
			.append("<td><b>").append(TOTAL).append("<b></td>")
			.append("<td bgcolor='#90EE90'><b>").append(PASS_TC_TOTAL_COUNT)
			.append("<b><td bgcolor='#F2928C'><b>").append(FAIL_TC_TOTAL_COUNT).append("<b></td>")
			.append("</tr>");

			message.append("<tr align='center'>").append("<td><b>").append("100%").append("<b></td>")
			.append("<td bgcolor='#90EE90'><b>").append((short)successPer+ "%")
			.append("<b><td bgcolor='#F2928C'><b>").append((short)failPer+ "%").append("<b></td>")
			.append("</tr>");

			finalMessage.append(message).append("</table>").append("\n");
					
			StringBuilder suiteTable = new StringBuilder();
			suiteTable.append("<table width='100%' border='1' align='center'>")
				.append("<tr align='center' bgcolor='#76D7C4'>")
				.append("<td><b>Suite Name<b></td>")
				.append("<td><b>Total Scenarios<b></td>")
				.append("<td><b>Passed Scenarios<b></td>")
				.append("<td><b>Failed Scenarios<b></td>")
				.append("</tr>");		
			// Downloads the author and scenario artifacts a second time, one request per suite,
			// and writes one row per suite with that suite's own counts.
			for ( Map.Entry<String, Integer> suiteJob : jobIdBySuite.entrySet()){
				try {
					List<String> authorDetails = GitLabUtils.downloadArtifact(projectId,suiteJob.getValue(),  GitLabUtils.GET_AUTHOR_ARTIFACT);
					List<String> featureDetails = GitLabUtils.downloadArtifact(projectId,suiteJob.getValue(), GitLabUtils.GET_SCENARIO_ARTIFACT);
					LinkedHashMap<String, LinkedHashMap<String, String>> map = AutomationUtils.getExecutedScenarioDetails(featureDetails);
					Map<String, String> hashMap = new HashMap<>();
					for (int i = 2; i < authorDetails.size(); i++) {
						String featureFileName = authorDetails.get(i).split("=")[0];
	
						String authorName = authorDetails.get(i).split("=")[1];
						hashMap.put(featureFileName, authorName);
					}
	
					int PASS_TOTAL_COUNT = 0;
					int FAIL_TOTAL_COUNT = 0;
					
					for (Map.Entry<String, LinkedHashMap<String, String>> entry : map.entrySet()) {
	
						LinkedHashMap<String, String> innerMap = entry.getValue();
	
						int PASS = Collections.frequency(new ArrayList<>(innerMap.values()), "PASSED");
						PASS_TOTAL_COUNT = PASS_TOTAL_COUNT + PASS;
						// Overwrites the context with per-suite counts, so once this loop ends
						// PASS_COUNT and FAIL_COUNT hold the last suite's figures, not the project
						// totals from the first loop.
						AutomationUtils.getTestContext().put("PASS_COUNT", PASS_TOTAL_COUNT);
						
						int FAIL = Collections.frequency(new ArrayList<>(innerMap.values()), "FAILED");
						FAIL_TOTAL_COUNT = FAIL_TOTAL_COUNT + FAIL;
						AutomationUtils.getTestContext().put("FAIL_COUNT", FAIL_TOTAL_COUNT);
					}
					int TOTAL_TC_COUNT = PASS_TOTAL_COUNT + FAIL_TOTAL_COUNT;
					
					suiteTable.append("<tr align='center'>").append("<td><b>").append(suiteJob.getKey())
					.append("<b></td>").append("<td><b>").append(TOTAL_TC_COUNT).append("<b></td>")
					.append("<td bgcolor='#90EE90'><b>").append(PASS_TOTAL_COUNT)
					.append("<b><td bgcolor='#F2928C'><b>").append(FAIL_TOTAL_COUNT).append("<b></td>")
					.append("</tr>");
				}catch(Exception e) {
					log.info("Artifact not found for : " + suiteJob.getValue());
				}
			}
			
			suiteTable.append("</table>");

		finalMessage.append(suiteTable).append("</table>");
		
		// Third pass: one failure table per suite, with screenshot links built from the job's web
		// URL looked up by suite name.
		for ( Map.Entry<String, Integer> suiteJob : jobIdBySuite.entrySet()){
			try {
				String webUrl = GitLabUtils.getJobWebUrl(projectId, pipelineId, suiteJob.getKey());			
				List<String> featureDetails = GitLabUtils.downloadArtifact(projectId,suiteJob.getValue(), GitLabUtils.GET_SCENARIO_ARTIFACT);
				// Uses getFailedExecutedScenarioDetails rather than getExecutedScenarioDetails, so
				// the scenario set shown here may differ from the one counted above.
				LinkedHashMap<String, LinkedHashMap<String, String>> map = AutomationUtils.getFailedExecutedScenarioDetails(featureDetails);
				StringBuilder failureTable = new StringBuilder("<h1 align='left' style=\"color:black;font-size:15px;\">" + suiteJob.getKey() + " : failure report" + "</h1>");
				failureTable.append("<table width='100%' border='1' align='center'>").append("<tr align='center' bgcolor='#76D7C4'>")
				.append("<td><b>Feature<b></td>").append("<td><b>Scenario Name<b></td>")
				.append("<td><b>Status<b></td>").append("<td><b>Screenshot<b></td>").append("</tr>");
					for (Map.Entry<String, LinkedHashMap<String, String>> outerMapEntry : map.entrySet()) {
						LinkedHashMap<String, String> innerMap = outerMapEntry.getValue();
						// Feature scenario count used as the rowspan, so the feature name cell
						// written on the first row covers all of that feature's scenario rows.
						int count = innerMap.size();
						boolean flag = false;
						for (Map.Entry<String, String> innerMapEntry : innerMap.entrySet()) {
							String screenshotUrl = webUrl + "/artifacts/browse/public/target/screenshot/" + innerMapEntry.getKey();
							// Only the first scenario of each feature carries the feature cell.
							// For example, a feature with s1 PASSED and s2 FAILED gives a first
							// row with the feature cell, s1 and "-", then a red row for s2 with
							// its screenshot link.
							if (flag == false) {
								if (innerMapEntry.getValue().equalsIgnoreCase("FAILED")) {
									failureTable.append("<tr align='left'>").append("<td rowspan='").append(count)
									.append("'><b>").append(outerMapEntry.getKey())
									.append("<b></td>").append("<td bgcolor='#F2928C'>")
									.append(innerMapEntry.getKey()).append("</td>")
									.append("<td bgcolor='#F2928C'>").append(innerMapEntry.getValue())
									.append("</td>").append("<td bgcolor='#F2928C'><a href='").append(screenshotUrl)
									.append("' target='_blank'>Screenshot Link</a></td>").append("</tr>");
								} else {
									failureTable.append("<tr align='left'>").append("<td rowspan='").append(count)
									.append("'><b>").append(outerMapEntry.getKey())
									.append("<b></td>")
									.append("<td>").append(innerMapEntry.getKey()).append("</td>")
									.append("<td>").append(innerMapEntry.getValue())
									.append("</td>")
									.append("</td>").append("<td>-</td>")
									.append("</tr>");
								}
								flag = true;
							} else {
								if (innerMapEntry.getValue().equalsIgnoreCase("FAILED")) {
									failureTable.append("<tr align='left' bgcolor='#F2928C'>")
									.append("<td>").append(innerMapEntry.getKey()).append("</td>")
									.append("<td>").append(innerMapEntry.getValue()).append("</td>")
									.append("</td>").append("<td bgcolor='#F2928C'><a href='")
									.append(screenshotUrl)
									.append("' target='_blank'>Screenshot Link</a></td>")
									.append("</tr>");
									
								}else {
									failureTable.append("<tr align='left'>")
									.append("<td>").append(innerMapEntry.getKey()).append("</td>")
									.append("<td>").append(innerMapEntry.getValue()).append("</td>")
									.append("<td>-</td>")
									.append("</tr>");
								}
							}
						}
					}
					finalMessage.append(failureTable).append("</table>").append("\n");
			}catch(Exception e) {
				log.info("Artifact not found for : " + suiteJob.getValue());
			}
		}
		
		finalMessage.append(SIGNATURE);
		return finalMessage;
	}
	
	/**
	 * Builds the single-run report from the current CI job's environment variables and the local
	 * scenario and author files. An unset variable is null and shows as "null" in the text.
	 */
	public static String setMailMessage() throws IOException {

		String projectName = System.getenv("CI_PROJECT_NAME");
		String projectId = System.getenv("CI_PROJECT_ID");
		String pipelineId = System.getenv("CI_PIPELINE_ID");
		String testEnv = System.getenv("TEST_ENV");
		String pipelineUrl = System.getenv("CI_PIPELINE_URL");
		String CI_PROJECT_URL = System.getenv("CI_PROJECT_URL");
		String CI_REPOSITORY_URL = System.getenv("CI_REPOSITORY_URL");
		String jobUrl = System.getenv("CI_JOB_URL");
		log.info("jobUrl : " + jobUrl);
		log.info("pipelineId : " + pipelineId);
		log.info("projectId : " + projectId);
		log.info("testEnv : " + testEnv);
		log.info("pipelineUrl : " + pipelineUrl);
		log.info("projectName : " + projectName);
		log.info("CI_PROJECT_URL : " + CI_PROJECT_URL);
		log.info("CI_REPOSITORY_URL : " + CI_REPOSITORY_URL);

		String dashBoardUrl = "";
		// The dashboard link is best effort: any failure is logged and the link stays empty
		// instead of stopping the report.
		try {
			dashBoardUrl = GitLabUtils.getDashBoardUrl(AutomationProperties.getProperty("project.artifactId", ""));
			log.info("Dashboard Url : " + dashBoardUrl);
		} catch (Exception e1) {
			log.info("Not able to generate dashboard url");
		}

		int PASS_TOTAL_COUNT = 0;
		int FAIL_TOTAL_COUNT = 0;

		LinkedHashMap<String, LinkedHashMap<String, String>> map = AutomationUtils
				.getExecutedScenarioDetails(Constant.SCENARIO_TEXT_PATH);
		// Maps feature name to its author (the Spoc column); a feature with no entry shows "null".
		Map<String, String> author = AutomationUtils.convertPropertiesToHashMap(Constant.AUTHOR_PROPERTIES_PATH);

		StringBuilder summaryTable = new StringBuilder("<body><p style=\"font-size:15px ;\">Hi All, \n"
				+ "Please find below automation test execution report details.\n" + "Reports & Screenshot Link : "
				+ dashBoardUrl + "\n" + pipelineUrl + "\n");
		summaryTable.append("<table width='100%' border='1' align='center'>").append("<tr align='center' bgcolor='#76D7C4'>")
				.append("<td><b>Features<b></td>").append("<td><b>Spoc<b></td>")
				.append("<td><b>Total Scenarios<b></td>").append("<td><b>Passed Scenarios<b></td>")
				.append("<td><b>Failed Scenarios<b></td>").append("</tr>");

		for (Map.Entry<String, LinkedHashMap<String, String>> entry : map.entrySet()) {
			LinkedHashMap<String, String> innerMap = entry.getValue();

			int PASS = Collections.frequency(new ArrayList<>(innerMap.values()), "PASSED");
			PASS_TOTAL_COUNT = PASS_TOTAL_COUNT + PASS;
			int FAIL = Collections.frequency(new ArrayList<>(innerMap.values()), "FAILED");
			FAIL_TOTAL_COUNT = FAIL_TOTAL_COUNT + FAIL;

			summaryTable.append("<tr align='center'>").append("<td align='left'><b>").append(entry.getKey())
					.append("<b></td>").append("<td>").append(author.get(entry.getKey())).append("</td>")
					.append("<td>").append(innerMap.size()).append("</td>").append("<td>").append(PASS).append("</td>")
					.append("<td>").append(FAIL).append("</td>").append("</tr>");
		}

		int TOTAL_TC_COUNT = PASS_TOTAL_COUNT + FAIL_TOTAL_COUNT;
		summaryTable.append("<tr align='center'>")
				.append("<td  align='left' bgcolor='#d0d0e1' colspan = '2'><b>Total : <b></td>")
				.append("<td bgcolor='#d0d0e1'><b>").append(TOTAL_TC_COUNT).append("<b></td>")
				.append("<td bgcolor='#90EE90'><b>").append(PASS_TOTAL_COUNT).append("<b><td bgcolor='#F2928C'><b>")
				.append(FAIL_TOTAL_COUNT).append("<b></td>").append("</tr>");

		String closeText = "</table>";

		StringBuilder scenarioTable = new StringBuilder(
				"<table width='100%' border='1' align='center'><tr align='center' bgcolor='#76D7C4'><td><b>Feature<b></td><td><b>Scenario Name<b></td><td><b>Status<b></td><td><b>Screenshot<b></td></tr>");

		for (Map.Entry<String, LinkedHashMap<String, String>> outerMapEntry : map.entrySet()) {
			LinkedHashMap<String, String> innerMap = outerMapEntry.getValue();
			int count = innerMap.size();
			boolean flag = false;
			for (Map.Entry<String, String> innerMapEntry : innerMap.entrySet()) {
				// Links point into the current job's artifacts, under the screenshot folder, by
				// scenario name.
				String screenshotUrl = jobUrl + "/artifacts/browse/public/target/screenshot/"
						+ innerMapEntry.getKey();
				// Same row layout as the failure report in setConsolidatedMessageNew: the first
				// scenario of a feature opens the rowspan feature cell, and failed rows get a red
				// background and a link.
				if (flag == false) {
					if (innerMapEntry.getValue().equalsIgnoreCase("FAILED")) {
						scenarioTable.append("<tr align='left'>").append("<td rowspan='").append(count).append("'><b>")
								.append(outerMapEntry.getKey()).append("<b></td>").append("<td bgcolor='#F2928C'>")
								.append(innerMapEntry.getKey()).append("</td>").append("<td bgcolor='#F2928C'>")
								.append(innerMapEntry.getValue()).append("</td>")
								.append("<td bgcolor='#F2928C'><a href='").append(screenshotUrl)
								.append("' target='_blank'>Screenshot Link</a></td>")
								.append("</tr>");
					} else {
						scenarioTable.append("<tr align='left'>").append("<td rowspan='").append(count).append("'><b>")
								.append(outerMapEntry.getKey()).append("<b></td>").append("<td>")
								.append(innerMapEntry.getKey()).append("</td>").append("<td>")
								.append(innerMapEntry.getValue()).append("</td>")
								.append("</td>").append("<td>-</td>").append("</tr>");
					}
					flag = true;
				} else {
					if (innerMapEntry.getValue().equalsIgnoreCase("FAILED")) {
						scenarioTable.append("<tr align='left' bgcolor='#F2928C'>").append("<td>")
								.append(innerMapEntry.getKey()).append("</td>").append("<td>")
								.append(innerMapEntry.getValue()).append("</td>").append("</td>")
								.append("<td bgcolor='#F2928C'><a href='").append(screenshotUrl)
								.append("' target='_blank'>Screenshot Link</a></td>")
								.append("</tr>");
					} else {
						scenarioTable.append("<tr align='left'>").append("<td>").append(innerMapEntry.getKey())
								.append("</td>").append("<td>").append(innerMapEntry.getValue()).append("</td>")
								.append("<td>-</td>").append("</tr>");
					}
				}
			}
		}

		// The scenario table is left open here; the closing tag at the start of SIGNATURE closes
		// it.
		return summaryTable + closeText + "\n\n" + scenarioTable + "\n" + SIGNATURE;
	}

	/**
	 * Wraps a local file path as an attachment with attachment disposition, for use with
	 * sendEmailWithAttachment.
	 */
	public static EmailAttachment attachment(String filePath) {
		EmailAttachment attachment = new EmailAttachment();
		attachment.setPath(filePath);
		attachment.setDisposition(EmailAttachment.ATTACHMENT);
		return attachment;
	}

	public static void sendEmailWithDetails() throws IOException, AddressException {
		// Does nothing unless remote.execution is "true" (any case); the default "false" skips
		// sending entirely.
		if (AutomationProperties.getProperty("remote.execution", "false").equalsIgnoreCase("true")) {
			String message = setMailMessage();
			sendEmail(MAIL_SUBJECT_LINE, AutomationProperties.EMAIL_USERNAME, setToList(), message);
		}
	}

	public static void sendConsolidatedEmailWithDetails(String groupName, List<String> projectList)
			throws IOException, AddressException {
		if (AutomationProperties.getProperty("remote.execution", "false").equalsIgnoreCase("true")) {
			// The GitLabUtils calls that build the report run before recipients are read, so they
			// happen even when the group list is empty.
			StringBuilder message = setConsolidatedMessage(projectList);
			List<InternetAddress> toList = new ArrayList<>();
			String list = AutomationProperties.getProperty(groupName + ".sentToList", "");
			if (list.length() > 0) {
				String[] array = list.split(",");
				for (String str : array) {
					toList.add(new InternetAddress(str));
				}
			}
			// Uses the single-run MAIL_SUBJECT_LINE rather than a group-specific subject.
			sendEmail(MAIL_SUBJECT_LINE, AutomationProperties.EMAIL_USERNAME, toList, String.valueOf(message));
			log.info("Email sent successfully");
		}
	}

	/**
	 * Unlike sendConsolidatedEmailWithDetails, this version sends regardless of remote.execution.
	 */
	public static void sendConsolidatedLocalEmail(String groupName, List<String> projectList)
			throws IOException, AddressException {
			StringBuilder message = setConsolidatedMessage(projectList);
			List<InternetAddress> toList = new ArrayList<>();
			String list = AutomationProperties.getProperty(groupName + ".sentToList", "");
					if (list.length() > 0) {
						String[] array = list.split(",");
						for (String str : array) {
							toList.add(new InternetAddress(str));
						}
					}

			// CONSOLIDATED_MAIL_SUBJECT_LINE starts with ":", so ENV "qa", group "web" and
			// submodule "ui" give "qa : web:ui - Automation Test Execution Summary  " plus the
			// load-time date.
			sendEmail(ENV + " : " + groupName + CONSOLIDATED_MAIL_SUBJECT_LINE,
					AutomationProperties.EMAIL_USERNAME, toList, String.valueOf(message));
	}
	
}
