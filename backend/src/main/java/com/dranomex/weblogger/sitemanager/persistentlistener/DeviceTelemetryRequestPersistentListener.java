/*
 * Answers device telemetry requests received over MQTT. The message is checked for an
 * EmptyPayloadV1, and MqttIncomingMessagesManager.manageDeviceTelemetryMessage builds the reply.
 * The reply is published on the gateway's devices/telemetry/resp topic. Both the MqttTalker and
 * the topic are set once, at construction.
 */
package com.dranomex.weblogger.sitemanager.persistentlistener;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.EmptyPayloadV1;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.sitemanager.MqttIncomingMessagesManager;
import com.dranomex.weblogger.util.SystemUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceTelemetryRequestPersistentListener extends TopicListener {
	private static final Logger logger = LoggerFactory.getLogger(DeviceTelemetryRequestPersistentListener.class);
	
	private MqttTalker mqtt;
	private String destinationTopic = "services/gateway/" + SystemUtils.getSystemName() + "/devices/telemetry/resp";

	public DeviceTelemetryRequestPersistentListener() throws Exception {
		this.mqtt = WebLoggerRegistry.get(MqttTalker.class);
	}
	
	@Override
	public void update(RemoteMessage message) {
		try {
			// Only EmptyPayloadV1 is passed as an expected payload class, so the request carries
			// no parameters.
			RemoteMessage incoming = checkExpectedPayload(message, new Class[] {EmptyPayloadV1.class});
			RemoteMessage response = MqttIncomingMessagesManager.manageDeviceTelemetryMessage(incoming);	
			mqtt.sendMessage(destinationTopic, response);
			logger.debug("Response sent on topic " + destinationTopic);
		} catch(Exception e) {
			// Exceptions are logged by message and swallowed, so a failed request gets no reply.
			logger.error(e.getMessage());
		}
	}

}
