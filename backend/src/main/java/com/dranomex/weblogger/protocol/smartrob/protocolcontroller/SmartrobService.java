/*
 * Wraps one Paho MqttClient for the controller. init must be called first; until then each other
 * method does nothing, and isConnected returns false.
 */
package com.dranomex.weblogger.protocol.smartrob.protocolcontroller;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartrobService {

	private MqttClient client;
	private static final Logger logger = LoggerFactory
			.getLogger(SmartrobProtocolController.class);

	// costruttore
	public SmartrobService() {
	}

	// inizializzazione del client
	public void init(String mqttUrl) throws MqttException {
		// A random client id is generated, so each init presents a new identity to the broker.
		client = new MqttClient(mqttUrl, MqttClient.generateClientId());
	}

	public void connect() throws MqttSecurityException, MqttException {
		if (client != null) {
			client.connect();
		}
	}

	public void connect(MqttConnectOptions options)
			throws MqttSecurityException, MqttException {
		if (client != null) {
			client.connect(options);
		}
	}

	public void disconnect() throws MqttException {
		if (client != null && client.isConnected()) {
			// Waits up to 10000 milliseconds for work in progress to finish before disconnecting.
			client.disconnect(10000L);
		}
	}

	public void setCallBack(MqttCallback callback) {
		if (client != null && callback != null) {
			client.setCallback(callback);
			logger.debug("Callback impostata correttamente");
		}
	}

	public void publishMessage(String message, String topic, int id)
			throws MqttPersistenceException, MqttException {
		// An empty message or topic is skipped silently, with no error.
		if ((client != null) && (!StringUtils.isEmpty(message))
				&& !StringUtils.isEmpty(topic)) {
			MqttMessage msg = new MqttMessage();
			msg.setId(id);
			// getBytes uses the platform's default charset.
			msg.setPayload(message.getBytes());
			client.publish(topic, msg);
		}
	}

	public boolean isConnected() {
		return client != null ? client.isConnected() : false;
	}

	public void subscribeTopic(String topic) throws MqttException {
		if (client != null && !StringUtils.isEmpty(topic)) {
			client.subscribe(topic);
		}
	}

	public void subscribeMoreTopics(Collection<String> topicList)
			throws MqttException {
		if (client != null && topicList != null && !topicList.isEmpty()) {
			// All topics are subscribed in one call to the client.
			client.subscribe(topicList.toArray(new String[topicList.size()]));
		}
	}

}
