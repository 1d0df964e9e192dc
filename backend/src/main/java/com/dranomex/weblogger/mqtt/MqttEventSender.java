/*
 * Turns each event reported by the EventStatus registry entry into an MQTT message on the events
 * topic. The constructor registers this object as an observer of EventStatus and hands it to the
 * BrokerSender. update() skips on-change events that are not currently on, then builds a one-id
 * ACTIVE events request and compiles it with a fresh NewEventsCompiler2. It queues the result and
 * notifies this object's observers. dispose() unregisters from EventStatus.
 */
package com.dranomex.weblogger.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.mqttnew.BrokerSender;
import com.dranomex.weblogger.mqttnew.MqttMessageBuilder;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttEventSender extends Observable implements Observer {
	private final static Logger logger = LoggerFactory.getLogger(MqttEventSender.class);

	private BrokerSender sender;
	private MqttServiceConfiguration config;
	
	/**
	 * Both services are fetched from the registry when the object is built, so they must already
	 * be registered by then.
	 */
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	Integer authorizationSetId = -1;
	

	public MqttEventSender(BrokerSender sender, MqttServiceConfiguration config) {
		this.sender = sender;
		this.config = config;
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
		this.sender.addObservable(this);
	}

	public void dispose() {
		System.out.println("Event sender: Mi cancello dall'observable");
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The cast sits outside the try, so a null or non-Integer argument throws back into
		// EventStatus.
		int eventId = (int) arg;
		logger.info("Event with id " + eventId + "observed");
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		if (!StringUtils.isEmpty(config.getEventsTopic())) {

			// For an on-change event only the on state is forwarded. For example, if event 12 is
			// on-change and isEventOn(12) is false, the method returns and nothing is sent.
			if (xvarService.isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId)) {
				return;
			}
			
			
			// A new compiler is built for every notification, so no compiler state carries over
			// between events.
			IMessageCompiler compiler = new NewEventsCompiler2(config);
			// Unlike the alarm sender, the request carries no timestamp, so the compiler gets null
			// there.
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(
					ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(eventId),
					null, null, null, null, null);
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			try {
				if (message != null) {
					// The JSON is printed to standard output before queuing, and toJson() is
					// called again when the message is built.
					System.out.println(message.toJson());
				}
				if (message != null) {
					MqttMsg msg = MqttMessageBuilder.builder()
							.setServiceId(config.getServiceId())
							.setTopic(config.getEventsTopic()).setCreationDate(new Date()).setIsCommand(false)
							.setMessage(message.toJson()).build();
					sender.addMessageToQueue(msg);
					logger.debug("Event with id " + eventId + ": message for service " + config.getServiceId()
							+ " generated");
					System.out.println("Messaggio evento creato");
					setChanged();
					notifyObservers();
				}
			} catch (Exception e) {
				System.out.println("Impossible to create event mqtt message: " + e.getMessage());
			}
		}
		
	}

}
