/*
 * Turns event notifications from the registry's EventStatus observable into priority IotHub
 * messages. Construction subscribes the instance to EventStatus and stopService removes it. On
 * each update the event id is checked first: an on-change event is forwarded only while it is on.
 * Events that pass are wrapped in a locally built EVENTS/ACTIVE request and compiled with a new
 * NewEventsCompiler2. The JSON result goes into the shared IothubSender's priority queue.
 */
package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.iothub.IothubMessage;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che gestisce l'invio degli eventi triggherati verso IoTHub.
 * Ad ogni evento lanciato dalla classe EventStatus, questa classe ottiene il messaggio completo
 * dell'evento e lo invia ad IoTHub.
 */
public class IothubEventSender implements Observer {
	private static final Logger logger = LoggerFactory.getLogger(IothubEventSender.class);

	private IothubSender iothubSender;
	private IothubServiceConfiguration config;

	/**
	 * These field initializers run before the constructor body, so the registry must already hold
	 * both services when a sender is created.
	 */
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	Integer authorizationSetId = -1;
	
	public IothubEventSender(IothubSender iothubSender, IothubServiceConfiguration config) {
		this.iothubSender = iothubSender;
		this.config = config;
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
	}

	public void stopService() {
		logger.info("Received request to dispose event sender service. Closing all...");
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument must be an Integer event id: another type throws ClassCastException and
		// null throws NullPointerException into the notifying EventStatus.
		int eventId = (Integer) arg;
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		//On-change events are sent only when they become active
		if(xvarService.isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId))
			return;

		// A new compiler is built for each notification, and the request carries only the event
		// id, with every other field, including the timestamp, left null.
		IMessageCompiler compiler = new NewEventsCompiler2(config);
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, 
				null, Arrays.asList(eventId), null, null, null, null, null);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
		// A null compiled message drops the notification without queueing anything.
		if (message != null) {
			logger.debug("Event triggered has to be sent on IotHub. Adding message in queue with priority");
			logger.debug("Generated event message: " + message.toJson());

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
