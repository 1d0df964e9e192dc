/*
 * Turns event status changes into MQTT messages for one service. It registers with the shared
 * EventStatus as an observer, and on each notification it checks the event against the service's
 * authorized list. It then builds a payload, code 304 with name and value when the event is on, or
 * 306 with the name when it is off, and hands the message to the broker sender on topic s/us.
 * Afterward it notifies its own observers, including the sender it registered with.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.services.mqtt.MqttMessageBuilder;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulocityEventSender extends Observable implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(CumulocityEventSender.class);
	
	private CumulocityBrokerSender sender;
	private CumulocityMqttServiceConfiguration config;
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);


	/**
	 * Registration happens at construction, so event updates can arrive as soon as the constructor
	 * returns. Calling dispose detaches the instance from EventStatus.
	 */
	public CumulocityEventSender(CumulocityBrokerSender sender, CumulocityMqttServiceConfiguration config) {
		super();
		this.sender = sender;
		this.config = config;

		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
		this.sender.addObservable(this);
		logger.debug("Aggiunto event observer per il servizio Cumulocity");
	}

	public void dispose() {
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
		logger.debug("Rimosso event observer per il servizio Cumulocity");
	}


	@Override
	public void update(Observable o, Object arg) {
		// The argument must be a non-null Integer event id. Any other type causes a
		// ClassCastException, and null causes a NullPointerException on unboxing.
		int eventId = (Integer) arg;
		logger.debug("Evento " + eventId + " triggerato");

		// l'evento non fa parte di quelli autorizzati a questo servizio quindi non lo processo
		if (!config.getAuthorizationSet().getEventsList().contains(String.valueOf(eventId))) {
			return;
		}
		
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		String messagePayload = null;
		// For example, if event 7 is on and named Door with value 1, the payload is
		// 304,"Door","1". If it is off, the payload is 306,"Door".
		if (eventStatus.isEventOn(eventId)) {
			messagePayload = "304,\"" + xvarService.getEvent(eventId).getName() + "\",\"" + xvarService.getEvent(eventId).getValue() + "\"";
		} else {
			messagePayload = "306,\"" + xvarService.getEvent(eventId).getName() + "\"";
		}

		try {
			MqttMsg msg = MqttMessageBuilder.builder()
									.setServiceId(config.getServiceId())
									.setTopic("s/us")
									.setCreationDate(new Date())
									.setIsCommand(false)
									.setMessage(messagePayload)
									.build();
			sender.sendMessageDirectly(msg);
		} catch (Exception e) {
			// A send or build failure is only logged. Observers are still notified below.
			logger.error(e.getMessage());
		}
		setChanged();
		notifyObservers();
	}
}
