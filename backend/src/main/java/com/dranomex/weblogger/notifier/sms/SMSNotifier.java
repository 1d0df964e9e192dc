/*
 * Sends a notification text as one SMS per configured recipient through the shared smslib Service.
 * The constructor turns the semicolon-separated recipient setting into a list once. Each
 * sendNotify call checks the GSM signal of the first gateway and raises a system alarm when it is
 * poor. It then queues the messages and fails if fewer were queued than built. Every failure
 * reaches the caller as a NotificationException.
 */
package com.dranomex.weblogger.notifier.sms;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.exception.NotificationException;
import com.dranomex.weblogger.modem.GSMSignalTester;
import com.dranomex.weblogger.notifier.Notifier;
import com.dranomex.weblogger.schema.xntf.Sms;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smslib.OutboundMessage;
import org.smslib.Service;
import org.smslib.modem.SerialModemGateway;

/**
 * Implementazione del notifier per l'invio degli SMS.
 * 
 */
public class SMSNotifier implements Notifier {

	private static final Logger logger = LoggerFactory
			.getLogger(SMSNotifier.class);

	/**
	 * Recipient numbers in configuration order, fixed at construction and reused by every send.
	 */
	private final List<String> to;

	/**
	 * Costruttore del notifier.
	 * 
	 * @param sms
	 *            modello dei dati necessari per l'invio degli sms.
	 */
	public SMSNotifier(Sms sms) {

		// Interpreta la lista delle destinazioni secondo il formato ";" per
		// dividere i numeri.
		// Non cerca di validare il formato dei numeri.

		to = Lists.newArrayList();
		// Example: " 111;222 " is stripped to "111;222" and split into ["111","222"]. A null or
		// blank setting gives a single empty entry, and trailing empty parts are dropped by split.
		String[] tos = StringUtils.stripToEmpty(sms.getTo()).split(";");
		for (String localTo : tos) {
			to.add(localTo);
		}

	}

	@Override
	public void sendNotify(String message) throws NotificationException {

		try {

			// A blank message sends nothing and returns normally.
			if (!StringUtils.isBlank(message)) {

				logger.debug("Invio notifica SMS");

				// controlla il livello segnale gsm
				SerialModemGateway modem = (SerialModemGateway) Service
						.getInstance().getGateways().iterator().next();
				// Only the first registered gateway is checked, and it is cast to a serial modem
				// gateway. With no gateways, next() throws and the error is wrapped below.
				int signalLevel = modem.getSignalLevel();
				// A poor signal only raises a system alarm; sending still proceeds.
				if (GSMSignalTester.isPoor(signalLevel)) {
					logger.warn("Il livello del segnale GSM è scarso, gli SMS di notifica potrebbero non essere inviati");
					// codice 10: livello segnale GSM scarso
					SysAlarmUtils
							.insertAlarm(
									SysAlarmCodes.GSM_MODEM_LOW_SIGNAL,
									SysAlarmCodes
											.getDescMessage(SysAlarmCodes.GSM_MODEM_LOW_SIGNAL),
									true);
				}

				List<OutboundMessage> smsList = new ArrayList<OutboundMessage>();

				// crea i messaggi sms destinati a ciascuno dei destinatari
				for (String localTo : to) {
					// The same text goes to every recipient, one OutboundMessage each.
					smsList.add(new OutboundMessage(localTo, message));
				}

				// invia gli sms
				int numSMSqueued = Service.getInstance()
						.sendMessages(smsList);

				// TODO non verifica se l'invio è andato a buon fine
				// (verificare come fare).

				// se qualche sms non è stato inviato
				if (numSMSqueued != smsList.size()) {

					// A count below the list size means some messages were not queued; for
					// example, 3 built and 2 queued logs 1 missing.
					logger.error("{} SMS di notifica non sono stati inviati",
							smsList.size() - numSMSqueued);

					throw new NotificationException(
							"Errore durante l'invio degli SMS di notifica");

				}

			}

		} catch (Exception e) {

			// A NotificationException is rethrown as is so its message survives; anything else,
			// including runtime errors from the modem lookup, is wrapped.
			if (e instanceof NotificationException) {
				throw (NotificationException) e;
			} else {
				throw new NotificationException(e);
			}

		}

	}

	@Override
	public String getNotifierType() {
		return "sms";
	}

}
