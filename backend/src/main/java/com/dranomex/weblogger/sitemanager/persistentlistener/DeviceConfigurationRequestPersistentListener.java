/*
 * Answers device configuration requests received over MQTT. The message is checked for an
 * EmptyPayloadV1, and MqttIncomingMessagesManager.manageDevicesConfigurationMessage builds the
 * reply. The reply is published on the gateway's devices/configuration/resp topic. The MqttTalker
 * and that topic are fixed when the listener is constructed.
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

public class DeviceConfigurationRequestPersistentListener extends TopicListener {
	private static final Logger logger = LoggerFactory.getLogger(DeviceConfigurationRequestPersistentListener.class);

	private MqttTalker mqtt;
	private String destinationTopic = "services/gateway/" + SystemUtils.getSystemName() + "/devices/configuration/resp";

	public DeviceConfigurationRequestPersistentListener() throws Exception {
		this.mqtt = WebLoggerRegistry.get(MqttTalker.class);
	}
	
	@Override
	public void update(RemoteMessage message) {
		try {
			RemoteMessage incoming = checkExpectedPayload(message, new Class[] {EmptyPayloadV1.class});
			RemoteMessage response = MqttIncomingMessagesManager.manageDevicesConfigurationMessage(incoming);	
			// Always published on the fixed response topic, never on a topic taken from the
			// incoming message.
			mqtt.sendMessage(destinationTopic, response);
			logger.debug("Response sent on topic " + destinationTopic);
		} catch(Exception e) {
			// Exceptions are logged by message and swallowed, so a failed request gets no reply.
			logger.error(e.getMessage());
		}
	}

}
