// Stands in for the SMTP server er.automation.engine.helpers.EmailUtils sends through (smtp.gmail.com:465, SSL
// on connect; the test hosts file resolves that name to 127.0.0.4): a GreenMail SMTPS server with the stand-ins'
// certificate (stubs/stub-keystore.p12) that accepts the given user and keeps the messages it receives.
package stubs.smtp;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class SmtpStub {

	public static GreenMail start(String host, String user, String password) {
		System.setProperty("greenmail.tls.keystore.file", "stubs/stub-keystore.p12");
		System.setProperty("greenmail.tls.keystore.password", "changeit");
		GreenMail greenMail = new GreenMail(new ServerSetup(465, host, ServerSetup.PROTOCOL_SMTPS));
		greenMail.setUser(user, user, password);
		greenMail.start();
		return greenMail;
	}

	/** Args: user password [host, default smtp.gmail.com]; prints the messages received until stopped. */
	public static void main(String[] args) throws Exception {
		GreenMail greenMail = start(args.length > 2 ? args[2] : "smtp.gmail.com", args[0], args[1]);
		System.out.println("SMTPS stand-in on port 465 for " + args[0]);
		for (int seen = 0;; Thread.sleep(1000)) {
			for (; seen < greenMail.getReceivedMessages().length; seen++) {
				System.out.println("received : " + greenMail.getReceivedMessages()[seen].getSubject());
			}
		}
	}
}
