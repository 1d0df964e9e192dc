/*
 * Publishes this gateway's telemetry once per run on its telemetry response topic, without waiting
 * for a request. It builds a request locally and passes it to
 * MqttIncomingMessagesManager.manageDeviceTelemetryMessage. The reply, including a failure ack,
 * goes out through the MqttTalker read from WebLoggerRegistry at construction.
 */
package com.dranomex.weblogger.sitemanager;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.EmptyPayloadV1;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.util.SystemUtils;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che si occupa di inviare la telemetria del gateway in broadcast sul broker mqtt
 */
public class RemoteTelemetrySender extends Thread {

	protected static final Logger			logger 						= LoggerFactory.getLogger(BrokerRunner.class);
	private MqttTalker 						mqtt;
	private String 							destinationTopic 			= "services/gateway/" + SystemUtils.getSystemName() + "/devices/telemetry/resp";
				
	public RemoteTelemetrySender() {
		// The talker is read only once here, so the object should be created after BrokerRunner
		// has registered it.
		this.mqtt = WebLoggerRegistry.get(MqttTalker.class);
	}
	
	@Override
	public void run() {
		//Metti foto risorse sull'apposita topic
		logger.info("Invio aggiornamento delle risorse in broadcast");
		
		// The broadcast marker goes in the argument the handler copies into the reply's second
		// position, so the reply carries it where a requester would normally be.
		RemoteMessage fakeMess = new RemoteMessage(
				RemoteMessage.DESTINATION_BROADCAST, 
				SystemUtils.getSystemName(),  
				UUID.randomUUID().toString(),  
				new EmptyPayloadV1());
		
		RemoteMessage response = MqttIncomingMessagesManager.manageDeviceTelemetryMessage(fakeMess);
		
		try {
			mqtt.sendMessage(destinationTopic, response);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

}
