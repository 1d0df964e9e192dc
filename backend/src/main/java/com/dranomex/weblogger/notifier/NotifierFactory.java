package com.dranomex.weblogger.notifier;

import com.dranomex.weblogger.notifier.mail.MailAlarmMessageTextCreator;
import com.dranomex.weblogger.notifier.mail.MailGeneralMessageTextCreator;
import com.dranomex.weblogger.notifier.mail.MailNotifier;
import com.dranomex.weblogger.notifier.sms.SMSAlarmMessageTextCreator;
import com.dranomex.weblogger.notifier.sms.SMSNotifier;
import com.dranomex.weblogger.schema.xntf.AlarmGroup;
import com.dranomex.weblogger.schema.xntf.GeneralGroup;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.schema.xntf.Sms;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per le classi Notifiers e gli AlarmMessageTextCreator
 * 
 * 
 */
public class NotifierFactory {

	private static final Logger logger = LoggerFactory.getLogger(NotifierFactory.class);

	/**
	 * Costruisce la lista di notifiers per gli alarm da utilizzare in base alle informazioni contenute nel bean com.dranomex.weblogger.schema.xntf.Notifications
	 * 
	 * @param notifications
	 * @param subject
	 *            per le mail
	 * @return
	 */
	public static List<Notifier> createAlarmNotifiers(Notifications notifications, String subject) {
		logger.debug("Creo gli alarm Notifier");

		// The groups element and the alarm group must be present, or this throws
		// NullPointerException.
		AlarmGroup alarmGroup = notifications.getGroups().getAlarmGroup();

		return createNotifiers(notifications.getMailserver(), alarmGroup.getMail(), alarmGroup.getSms(), subject);
	}

	/**
	 * Costruisce la lista di notifiers generali da utilizzare in base alle informazioni contenute nel bean com.dranomex.weblogger.schema.xntf.Notifications
	 * 
	 * @param notifications
	 * @param subject
	 *            per le mail
	 * @return
	 */
	public static List<Notifier> createGeneralNotifiers(Notifications notifications, String subject) {
		logger.debug("Creo i Notifier");

		GeneralGroup generalGroup = notifications.getGroups().getGeneralGroup();

		// General notifications pass no SMS configuration, so only a mail notifier can result.
		return createNotifiers(notifications.getMailserver(), generalGroup.getMail(), null, subject);
	}

	/**
	 * Costruisce la lista di notifiers da utilizzare
	 * 
	 * @param mailserver
	 * @param mail
	 * @param sms
	 * @param subject
	 * @return
	 */
	public static List<Notifier> createNotifiers(Mailserver mailserver, Mail mail, Sms sms, String subject) {
		// Order is mail, then SMS. Absent or disabled entries are skipped, so the list may be
		// empty but is never null.
		List<Notifier> notifierList = new ArrayList<Notifier>();

		// mailserver is not checked here. MailNotifier dereferences it, so enabled mail with a
		// null mailserver throws.
		if (mail != null && mail.isEnabled())
			notifierList.add(new MailNotifier(mailserver, mail, subject));

		if (sms != null && sms.isEnabled())
			notifierList.add(new SMSNotifier(sms));

		return notifierList;
	}

	/**
	 * Recupera una nuova istanza dell'oggetto che si occuperà di creare il testo del messaggio degli allarmi per il tipo di notifier specificato
	 * 
	 * @param notifierType
	 * @return
	 */
	public static AlarmMessageTextCreator getAlarmMessageTextCreator(String notifierType) {
		// Exact, case-sensitive match on the getNotifierType() values. A null type throws
		// NullPointerException, and an unknown type throws RuntimeException. Each call returns a
		// new instance.
		if (notifierType.equals("sms"))
			return new SMSAlarmMessageTextCreator();

		if (notifierType.equals("mail"))
			return new MailAlarmMessageTextCreator();

		throw new RuntimeException("Notificatore allarmi di tipo " + notifierType + " sconosciuto");
	}

	/**
	 * Recupera una nuova istanza dell'oggetto che si occuperà di creare il testo del messaggio generale per il tipo di notifier specificato
	 * 
	 * @param notifierType
	 * @return
	 */
	public static GeneralMessageTextCreator getGeneralMessageTextCreator(String notifierType) {
		if (notifierType.equals("sms")) {

		}

		// Returns a new instance on every call.
		if (notifierType.equals("mail")) {
			return new MailGeneralMessageTextCreator();
		}

		throw new RuntimeException("Notificatore generale di tipo " + notifierType + " sconosciuto");
	}
}
