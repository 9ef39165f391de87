/*
 * Each call builds a new JavaMail session from four SMTP properties, then a plain-text message
 * sent to every parsed address from the first one; any exception is logged and becomes a false
 * result.
 */
package util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import logic.LoggerWrapper;

/**
 * Mails reports over SMTP, straight to the mail host of the recipients' domain (the host the
 * domain names, port 25), from the first recipient's own address. Blocks until the server answers,
 * so it is called on a pool thread.
 */
public class EmailSender {
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CrashMngr);
	private static final String SMTP_PORT = "25";
	private static final String TIMEOUT_MS = "60000";

	/**
	 * @param recipients one address or several, comma separated, of one domain
	 * @return true once the server accepted the mail
	 */
	public boolean sendCrashMail(String recipients, String subject, String body) {
		boolean sent = false;
		try {
			InternetAddress[] to = InternetAddress.parse(recipients);
			// An empty recipients string parses to no addresses, so to[0] throws and the catch
			// returns false.
			String firstAddr = to[0].getAddress();
			String mailHost = firstAddr.substring(firstAddr.indexOf('@') + 1);

			Properties props = new Properties();
			props.put("mail.smtp.host", mailHost);
			props.put("mail.smtp.port", SMTP_PORT);
			// Both the connect and the read time out after 60 s, which bounds how long the calling
			// thread can block.
			props.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
			props.put("mail.smtp.timeout", TIMEOUT_MS);

			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(to[0]);
			msg.setRecipients(Message.RecipientType.TO, to);
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			msg.setText(body);
			Transport.send(msg);
			// Reached only when Transport.send returns without throwing.
			sent = true;
			LOG.i("Mail sent to ", recipients, " via ", mailHost);
		} catch (Exception e) {
			LOG.e("Sending mail to ", recipients, " failed: ", e.toString());
		}
		return sent;
	}
}
