/*
 * Runs the mobile-utils feature through the user glue while a Log4j appender copies every message
 * into a string, then checks that the log holds each phrase followed by what adb prints on
 * standard output when this test runs the same command itself. The expected text therefore comes
 * from this machine's adb at test time, not from a fixed string, so it matches with or without a
 * device.
 */
package er.automation.engine.mobile;

import er.automation.engine.FeatureRun;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.Assert;
import org.junit.Test;

/**
 * MobileUtils runs Debian's adb, reached by a user's own step; there is no device here, so adb answers that (on
 * its error stream) and the log holds what it printed on its output.
 */
public class MobileUtilsTest {

	static String adb(String... args) throws Exception {
		// ProcessBuilder starts no shell, so every word, including "|" and "grep", reaches adb as
		// an argument.
		Process process = new ProcessBuilder(args).start();
		// Reads standard output to its end and trims it; the error stream is never read, so text
		// adb writes there is not part of the expected value.
		return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	@Test
	public void clearAndInstallLogWhatAdbAnswers() throws Exception {
		StringWriter log = new StringWriter();
		// The "%m%n" layout writes only the message and a newline, so the contains checks match
		// bare message text with no timestamp or level around it.
		WriterAppender appender = WriterAppender.newBuilder().setName("adb").setTarget(log)
				.setLayout(PatternLayout.newBuilder().withPattern("%m%n").build()).build();
		appender.start();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		// Null level and filter mean every event reaching the root logger is written;
		// updateLoggers makes loggers that already exist pick up the new appender.
		context.getConfiguration().getRootLogger().addAppender(appender, null, null);
		context.updateLoggers();
		Assert.assertEquals(0, FeatureRun.run("--glue", "er.automation.userglue",
				"src/test/resources/features/mobile/mobile-utils.feature"));
		Assert.assertTrue(log.toString().contains("App data is cleared : " + adb("adb", "shell", "pm", "clear", "com.rerun")));
		Assert.assertTrue(log.toString().contains("App installation : " + adb("adb", "install", "-r", "")));
		Assert.assertTrue(log.toString().contains("Installed App " + adb("adb", "shell", "dumpsys", "package", "com.rerun",
				"|", "grep", "versionName")));
	}
}
