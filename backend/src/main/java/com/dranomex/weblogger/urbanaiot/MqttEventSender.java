/*
 * Turns event notifications into MQTT messages and queues them on a broker sender. The constructor
 * subscribes the instance to the registry's EventStatus and registers it with the BrokerSender.
 * update first filters the event, then compiles a fresh JSON payload for its id, wraps it with the
 * service id and the events topic, queues it and notifies this object's own observers. dispose
 * removes only the EventStatus subscription.
 */
package com.dranomex.weblogger.urbanaiot;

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
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttEventSender extends Observable implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(MqttEventSender.class);
	
	private BrokerSender sender;
	private MqttServiceConfiguration config;
	/**
	 * Resolved from the registry when the instance is created, before the constructor body runs.
	 */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class); 
	
	public MqttEventSender(BrokerSender sender, MqttServiceConfiguration config){
		this.sender = sender;
		this.config = config;
		(WebLoggerRegistry.get(EventStatus.class)).addObserver(this);
		this.sender.addObservable(this);
		
	}
	
	public void dispose()
	{
		System.out.println("Event sender: Mi cancello dall'observable");
		(WebLoggerRegistry.get(EventStatus.class)).deleteObserver(this);
		
	}

	@Override
	public void update(Observable o, Object arg) {
		// Expects a boxed int event id; any other argument fails here, outside the try block.
		int eventId = (int) arg;	
		
		logger.info("Event with id "+eventId+"observed");
		
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		
		// With no events topic configured, the notification is dropped before any message is
		// compiled.
		if (!StringUtils.isEmpty(config.getEventsTopic())) {
			
			// gli eventi on-change vengono inviati solo quando sono attivi
			if (xvarService.isOnChangeEvent(eventId)) {
				// For an on-change event that EventStatus reports as off, the method returns
				// without queuing anything. For example, on-change event 7 switching off sends
				// nothing, while event 7 switching on, or any event that is not on-change, is
				// sent.
				if (!eventStatus.isEventOn(eventId)) {
					return;
				}
			}
				
			//Ricaviamo il messaggio da mandare sul topic
			IMessageCompiler compiler = new NewEventsCompiler2(config);
			// The synthetic request asks for EVENTS and ACTIVE for this single id. Unlike the
			// alarm sender, it passes no timestamp, and a new compiler is built on every call.
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(eventId), null, null,null,null,null);
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			
			try {
				System.out.println(message.toJson());
				if (message != null) {
					MqttMsg msg = MqttMessageBuilder.builder().setServiceId(config.getServiceId()).setTopic(config.getEventsTopic()).setCreationDate(new Date()).setIsCommand(false).setMessage(message.toJson()).build();
					sender.addMessageToQueue(msg);
					logger.debug("Event with id "+eventId+": message for service " + config.getServiceId() + " generated");
					System.out.println("Messaggio evento creato");
					
					// setChanged is required for notifyObservers to deliver, so observers are told
					// only about messages that were queued.
					setChanged();
					notifyObservers();
				}
			} catch (Exception e) {
				System.out.println("Impossible to create event mqtt message: " + e.getMessage());
			}
		}
		
	}

}
