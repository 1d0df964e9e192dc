/*
 * Sends notification text by e-mail. The constructor turns the server settings into a MailSender
 * and builds one MailData with subject, sender and recipient lists. Each sendNotify then only sets
 * the body and sends it, so that message object is reused and its text overwritten on every call.
 */
package com.dranomex.weblogger.notifier.mail;

import com.dranomex.weblogger.exception.NotificationException;
import com.dranomex.weblogger.mail.MailData;
import com.dranomex.weblogger.mail.MailSender;
import com.dranomex.weblogger.notifier.Notifier;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import javax.mail.MessagingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utilizzata per inviare i messaggi di notifica via e-mail
 * 
 * 
 */
public class MailNotifier implements Notifier {

    private static final Logger logger = LoggerFactory.getLogger(MailNotifier.class);

    private final MailSender mailSender;
    private final MailData mailData;

    /**
     * 
     * @param mailserver
     *            dati del server smtp
     * @param mail
     *            destinatari separati da ';'
     * @param subject
     */
    public MailNotifier(Mailserver mailserver, Mail mail, String subject) {
        mailSender = new MailSender(mailserver.getUsername(), mailserver.getPassword(), mailserver.getServerName(),
                mailserver.getPort(), mailserver.isUseSSL());

        mailData = new MailData();
        mailData.setSubject(subject);
        mailData.setFrom(mailserver.getFrom());

        // Splits on ';', trims each part and drops empty ones; for example "a ; ; b" gives the two
        // entries a and b.
        Splitter splitter = Splitter.on(";").trimResults().omitEmptyStrings();

        // A null field becomes an empty string, which yields no entries instead of failing.
        Iterable<String> splitted = splitter.split(Strings.nullToEmpty(mail.getTo()));

        for (String to : splitted) {
            mailData.getTo().add(to);
        }

        splitted = splitter.split(Strings.nullToEmpty(mail.getCc()));

        for (String cc : splitted) {
            mailData.getCc().add(cc);
        }

        splitted = splitter.split(Strings.nullToEmpty(mail.getBcc()));

        for (String bcc : splitted) {
            mailData.getBcc().add(bcc);
        }
    }

    @Override
    public void sendNotify(String message) throws NotificationException {
        try {
            // A blank or null message is skipped without sending and without raising an error.
            if (!StringUtils.isBlank(message)) {
                logger.debug("Invio notifica mail");
                mailData.setText(message);

                mailSender.send(mailData);
            }
        } catch (MessagingException e) {
            // Wraps the mail failure so callers handle only NotificationException.
            throw new NotificationException("Errore durante l'invio della notifica via e-mail", e);
        }
    }

    @Override
    public String getNotifierType() {
        // NotifierFactory matches this value to pick MailAlarmMessageTextCreator.
        return "mail";
    }
}
