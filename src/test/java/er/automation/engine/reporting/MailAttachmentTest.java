/*
 * Starts a GreenMail SMTP server once for the class, runs the mail-attachment feature, then parses
 * the first received message and checks its subject, sender, recipients, HTML body and the single
 * CSV attachment. The server is stopped once after all tests.
 */
package er.automation.engine.reporting;

import er.automation.engine.FeatureRun;

import com.icegreen.greenmail.util.GreenMail;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.activation.DataSource;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.util.MimeMessageParser;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.smtp.SmtpStub;

/** The "send an email with attachment" step sends test-data/email.properties' message through SMTPS. */
public class MailAttachmentTest {

	/**
	 * Shared by the class: started in startSmtp, read by the test, stopped in stopSmtp.
	 */
	static GreenMail smtp;

	@BeforeClass
	public static void startSmtp() {
		smtp = SmtpStub.start("smtp.gmail.com", "qa.bot@mailer.example", "secret");
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	@Test
	public void mailWithAttachmentReachesEveryRecipient() throws Exception {
		Assert.assertEquals(0, FeatureRun.run("src/test/resources/features/reporting/mail-attachment.feature"));
		MimeMessage[] received = smtp.getReceivedMessages();
		// GreenMail keeps one copy per recipient mailbox, so two addressees on one mail give two
		// received messages.
		Assert.assertEquals(2, received.length);
		MimeMessageParser mail = new MimeMessageParser(received[0]).parse();
		Assert.assertEquals("Nightly stock export", mail.getSubject());
		Assert.assertEquals("qa.bot@mailer.example", mail.getFrom());
		// The list's toString form is compared, so the order of the To addresses matters.
		Assert.assertEquals("[lead@mailer.example, team@mailer.example]", mail.getTo().toString());
		Assert.assertTrue(mail.getHtmlContent().contains("<p>The stock export is attached.</p>"));
		DataSource attachment = mail.getAttachmentList().get(0);
		Assert.assertEquals("stock.csv", attachment.getName());
		try (InputStream in = attachment.getInputStream()) {
			// Line endings are folded to "\n" because MIME transfer may carry the CSV lines as
			// "\r\n".
			Assert.assertEquals("item,qty\nRice 5kg,12\n", new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
		}
	}
}
