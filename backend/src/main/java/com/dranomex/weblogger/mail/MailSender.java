/*
 * Sends one e-mail over SMTP with settings fixed at construction. The constructor turns host,
 * port, SSL flag and credentials into JavaMail properties once. Each send call opens a session
 * from those properties, builds a MIME message from a MailData and hands it to Transport.
 * Credentials are used only when both username and password are non-blank: the properties then ask
 * for SMTP auth and the session gets an authenticator. Messaging failures are thrown to the
 * caller.
 */
package com.dranomex.weblogger.mail;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailSender {

	private final static Logger logger = LoggerFactory.getLogger(MailSender.class);
	private final String username;
	private final String password;
	private final String serverName;
	private final String serverPort;
	private final boolean useSSL;
	private final Properties mailProps = new Properties();

	public MailSender(String username, String password, String serverName,
			int serverPort, boolean useSSL) {
		super();
		this.username = username;
		this.password = password;
		this.serverName = serverName;
		// Kept as text because it is put into the string-valued mail properties, so 587 becomes
		// "587".
		this.serverPort = String.valueOf(serverPort);
		this.useSSL = useSSL;
		createMailProperties();
	}

	public void send(MailData mailParams) throws MessagingException{
		logger.info("Invio mail");
		Session mailSession = null;
		// crea sessione
		if (StringUtils.isBlank(username)||StringUtils.isBlank(password)) {
			// A blank username or password gives an unauthenticated session. This matches
			// createMailProperties, which sets mail.smtp.auth only in the opposite case.
			mailSession = Session.getInstance(mailProps);
		} else {
			mailSession = Session.getInstance(mailProps,
					new SMTPAuthenticator(username, password));
		}

		// crea un messaggio vuoto
		MimeMessage message = new MimeMessage(mailSession);

		// compone messaggio
		message.setFrom(new InternetAddress(mailParams.getFrom()));
		message.setSubject(mailParams.getSubject());
		// destinatari
		for (String to:mailParams.getTo())
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
		for (String cc:mailParams.getCc())
			message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));
		for (String bcc:mailParams.getBcc())
			message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc));
		
		// Without attachments the message is plain text, and if the text is blank no body is set.
		// With attachments, non-blank text becomes the first part, followed by one part per
		// attachment in list order.
		if (mailParams.getAttachments().isEmpty()){
			if (!StringUtils.isBlank(mailParams.getText())){
				logger.debug("Inserimento testo del messaggio");
				message.setText(mailParams.getText());
			}
		} else {
			Multipart multipart = new MimeMultipart();
			MimeBodyPart messageBodyPart = null;
			if (!StringUtils.isBlank(mailParams.getText())){
				logger.debug("Inserimento testo del messaggio");
				messageBodyPart = new MimeBodyPart();
				messageBodyPart.setText(mailParams.getText());
				multipart.addBodyPart(messageBodyPart);
			}
			for (Attachment att : mailParams.getAttachments() ){
				logger.debug("Inserimento allegato");
				messageBodyPart= new MimeBodyPart();
				// Each attachment is built in memory from its byte content and MIME type, and
				// carries the file name the recipient sees.
				DataSource source = new ByteArrayDataSource(att.getContent(), att.getMimeType());
				messageBodyPart.setDataHandler(new DataHandler(source));
				messageBodyPart.setFileName(att.getFileName());
				multipart.addBodyPart(messageBodyPart);
			}
			message.setContent(multipart);
		}
		// Connects using the session's properties and authenticator. It throws MessagingException
		// on failure, for example when an address is rejected.
		Transport.send(message);
	}
	
	/**
	 * Costruisce la mappa di proprietà del mail sender
	 */
	private void createMailProperties() {
		mailProps.put("mail.smtp.host", serverName);
		mailProps.put("mail.smtp.port", serverPort);
		if(useSSL)
			mailProps.put("mail.smtp.ssl.enable", "true");
		if (!StringUtils.isBlank(username)&&!StringUtils.isBlank(password))
			mailProps.put("mail.smtp.auth", "true");		
	}
	
	/**
	 * Returns the stored username and password whenever the session asks for authentication.
	 */
	private static class SMTPAuthenticator extends Authenticator {
		private final String username;
		private final String password;

		public SMTPAuthenticator(String username, String password) {
			super();
			this.username = username;
			this.password = password;
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}
}
