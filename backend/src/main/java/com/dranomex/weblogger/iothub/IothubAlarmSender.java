/*
 * Turns alarm notifications from the registry's AlarmStatus observable into priority IotHub
 * messages. Construction subscribes the instance to AlarmStatus and dispose removes it. Between
 * those calls, each update takes an alarm id and wraps it in a locally built ALARMS/ACTIVE
 * request. It compiles that request with NewActiveAlarmsCompiler2 and puts the JSON result in the
 * shared IothubSender's priority queue.
 */
package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.iothub.IothubMessage;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che gestisce l'invio degli allarmi triggherati verso IoTHub.
 * Ad ogni allarme lanciato dalla classe AlarmStatus, questa classe ottiene il messaggio completo
 * dell'allarme e lo invia ad IoTHub.
 */
public class IothubAlarmSender implements Observer {
	private static final Logger logger = LoggerFactory.getLogger(IothubAlarmSender.class);

	private IothubSender iothubSender;
	private IMessageCompiler compiler;
	private IothubServiceConfiguration config;

	/**
	 * The compiler is assigned before the observer is registered, so it is ready for notifications
	 * that arrive as soon as the constructor returns; they keep arriving until dispose is called.
	 */
	public IothubAlarmSender(IothubSender iothubSender, IothubServiceConfiguration config) {
		this.iothubSender = iothubSender;
		this.config = config;
		this.compiler = new NewActiveAlarmsCompiler2(config);
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
	}

	public void dispose() {
		logger.info("Received request to dispose alarm sender service. Closing all...");
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The notification argument must be an Integer alarm id: any other type makes the cast
		// throw ClassCastException and null makes unboxing throw NullPointerException, both back
		// into the notifying AlarmStatus.
		int alarmId = (Integer) arg;
		// The request holds a one-element id list and the current time in milliseconds, with every
		// other field null, so the compiler sees an ALARMS/ACTIVE request for exactly this alarm.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, 
				null, Arrays.asList(alarmId), null, null, new Date().getTime(), null, null);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);

		// A null result means the compiler produced nothing for this alarm, and the notification
		// is dropped without queueing anything.
		if (message != null) {
			logger.debug("Alarm triggered has to be sent on IotHub. Adding message in queue with priority");
			logger.debug("Generated alarm message: " + message.toJson());

			// Each outgoing message gets a new random UUID, the current date and the configured
			// service id.
			IothubMessage mes = new IothubMessage();
			mes.setServiceId(config.getServiceId());
			mes.setMessageId(UUID.randomUUID().toString());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());

			iothubSender.addMessageWithPriority(mes);
		}
	}

}
