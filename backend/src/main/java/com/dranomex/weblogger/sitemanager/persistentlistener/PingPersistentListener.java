/*
 * Replies to MQTT pings from services that are not gateways. The payload must be a PingPayloadV1.
 * The reply is a new RemoteMessage built from this system's name, the sender's source, a random
 * UUID and a PingPayloadV1 that names this system as a GATEWAY. It is published on a topic derived
 * from the sender's service type and source.
 */
package com.dranomex.weblogger.sitemanager.persistentlistener;

import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.PingPayloadV1;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.util.SystemUtils;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingPersistentListener extends TopicListener {
	private static final Logger logger = LoggerFactory.getLogger(PingPersistentListener.class);
	
	private MqttTalker mqtt;
	
	public PingPersistentListener() throws Exception {
		mqtt = WebLoggerRegistry.get(MqttTalker.class);
	}
	
	@Override
	public void update(RemoteMessage message) {
		RemoteMessage response = null;
		try {
			RemoteMessage incoming = checkExpectedPayload(message,new Class[] {PingPayloadV1.class});
			PingPayloadV1 pingPayload = (PingPayloadV1) incoming.getPayload();
			// Pings whose service type is GATEWAY get no answer, because compareTo on the enum
			// returns zero only for the same constant.
			if (pingPayload.getServiceType().compareTo(ServiceType.GATEWAY) != 0) {
				// A fresh random UUID is used for every reply, so no two replies share an
				// identifier.
				response = new RemoteMessage(SystemUtils.getSystemName(), incoming.getSource(), UUID.randomUUID().toString(), new PingPayloadV1(SystemUtils.getSystemName(), ServiceType.GATEWAY, null, null, null));
				// Example: a ping of service type SENSOR from source S would be answered on
				// services/sensor/S/ping/resp, since the enum name is lowercased.
				mqtt.sendMessage("services/"+ pingPayload.getServiceType().name().toLowerCase()  + "/"  + incoming.getSource() + "/ping/resp", response);
			}
		} catch(Exception e) {
			// Any exception is logged by message and no reply is sent.
			logger.error(e.getMessage());
		}
	}

}
