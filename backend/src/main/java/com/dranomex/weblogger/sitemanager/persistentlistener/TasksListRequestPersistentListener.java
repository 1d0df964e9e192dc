/*
 * Answers requests for the task list. Each incoming message is checked for an AckPayloadV1 payload
 * and turned into a reply by MqttIncomingMessagesManager.listTasksMessage. The reply is published
 * on a fixed per-system response topic, using the MqttTalker taken from WebLoggerRegistry.
 */
package com.dranomex.weblogger.sitemanager.persistentlistener;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.AckPayloadV1;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.sitemanager.MqttIncomingMessagesManager;
import com.dranomex.weblogger.util.SystemUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TasksListRequestPersistentListener extends TopicListener {
	private static final Logger logger = LoggerFactory.getLogger(TasksListRequestPersistentListener.class);
	private MqttTalker mqtt;
	private String destinationTopic;
	
	/**
	 * Construct an observer which listen to a request for the list of tasks
	 * @throws Exception 
	 */
	public TasksListRequestPersistentListener() throws Exception {
		// The reply topic is fixed at construction from the system name; for example, a system
		// named gw1 replies on services/gateway/gw1/tasks/list/resp.
		this.destinationTopic = "services/gateway/" + SystemUtils.getSystemName() + "/tasks/list/resp";
		this.mqtt = WebLoggerRegistry.get(MqttTalker.class);
	}

	public void update(RemoteMessage message) {
		try {
			// A message whose payload is not an AckPayloadV1 fails here, before any reply is
			// built.
			RemoteMessage msg = checkExpectedPayload(message, AckPayloadV1.class);
			RemoteMessage resp = MqttIncomingMessagesManager.listTasksMessage(msg);
			mqtt.sendMessage(destinationTopic, resp);
			logger.debug("Response sent on topic " + destinationTopic);
		} catch (Exception e) {
			// Failures in validation, in building the reply or in sending are only logged by
			// message, and nothing is sent back to the requester.
			logger.error(e.getMessage());
		}
	}

}
