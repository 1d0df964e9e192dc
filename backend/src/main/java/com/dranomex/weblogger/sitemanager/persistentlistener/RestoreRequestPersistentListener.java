/*
 * Handles restore requests arriving over MQTT. The message must carry a FilePayloadV1 and is
 * passed to MqttIncomingMessagesManager.manageRestoreMessage. The reply is published on the
 * gateway's restore/resp topic. When the reply holds an AckPayloadV1 with a true result, a
 * WebLoggerRestartHook is started afterwards, so the restart never begins before the reply is
 * sent.
 */
package com.dranomex.weblogger.sitemanager.persistentlistener;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.AckPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.FilePayloadV1;
import com.dranomex.weblogger.WebLoggerRestartHook;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.sitemanager.MqttIncomingMessagesManager;
import com.dranomex.weblogger.util.SystemUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestoreRequestPersistentListener extends TopicListener {
	private static final Logger logger = LoggerFactory.getLogger(RestoreRequestPersistentListener.class);
	
	private MqttTalker mqtt;
	private String destinationTopic = "services/gateway/" + SystemUtils.getSystemName() + "/restore/resp";

	public RestoreRequestPersistentListener() throws Exception {
		this.mqtt = WebLoggerRegistry.get(MqttTalker.class);
	}

	@Override
	public void update(RemoteMessage message) {
		try {
			// FilePayloadV1 is the only accepted payload class here, unlike the empty-payload
			// request listeners.
			RemoteMessage incoming = checkExpectedPayload(message, new Class[] {FilePayloadV1.class});
			RemoteMessage response = MqttIncomingMessagesManager.manageRestoreMessage(incoming);	
			mqtt.sendMessage(destinationTopic, response);
			logger.debug("Response sent on topic " + destinationTopic);
			// A restart happens only for a non-null AckPayloadV1 whose getResult is true; any
			// other reply leaves the process running.
			if (response.getPayload() != null && response.getPayload() instanceof AckPayloadV1 && ((AckPayloadV1) response.getPayload()).getResult()) {
				new WebLoggerRestartHook().start();
			}
		} catch(Exception e) {
			// Exceptions are logged by message and swallowed, so neither a reply nor a restart
			// follows a failure before publishing.
			logger.error(e.getMessage());
		}
	}
	
}
