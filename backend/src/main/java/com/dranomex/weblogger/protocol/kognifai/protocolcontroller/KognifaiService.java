/*
 * Wraps one Paho MqttClient for a broker URL. init must run first to create the client; until then
 * every other method does nothing and isConnected returns false. Each init makes a new client with
 * a generated client id.
 */
package com.dranomex.weblogger.protocol.kognifai.protocolcontroller;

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

public class KognifaiService {
	private MqttClient client;
	private static final Logger logger = LoggerFactory.getLogger(KognifaiProtocolController.class);

	public void init(String mqttUrl) throws MqttException {
		client = new MqttClient(mqttUrl, MqttClient.generateClientId());
	}

	public void connect() throws MqttSecurityException, MqttException {
		if (client != null) {
			client.connect();
		}
	}

	public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		if (client != null) {
			client.connect(options);
		}
	}

	public void disconnect() throws MqttException {
		if (client != null && client.isConnected()) {
			// Waits up to 10000 milliseconds for in-flight work to finish before disconnecting; a
			// client that is not connected is left alone.
			client.disconnect(10000);
		}
	}

	public void setCallBack(MqttCallback callback) {
		// A null callback is ignored, leaving any earlier callback in place.
		if (client != null && callback != null) {
			client.setCallback(callback);
			logger.debug("Callback impostata correttamente");
		}
	}

	public void publishMessage(String message, String topic, int id) throws MqttPersistenceException, MqttException {
		// An empty message or topic means nothing is published; the payload uses the platform
		// default charset.
		if (client != null && !StringUtils.isEmpty(message) && !StringUtils.isEmpty(topic)) {
			MqttMessage msg = new MqttMessage();
			msg.setId(id);
			msg.setPayload(message.getBytes());
			client.publish(topic, msg);
		}
	}

	public boolean isConnected() {
		return (this.client != null) ? client.isConnected() : false;
	}

	public void subscribeTopic(String topic) throws MqttException {
		if (this.client != null && !StringUtils.isEmpty(topic)) {
			client.subscribe(topic);
		}
	}

	public void subscribeMoreTopics(Collection<String> topicList) throws MqttException {
		if (client != null && topicList != null && !topicList.isEmpty()) {
			// All topics are subscribed in one call; a null or empty list subscribes nothing.
			client.subscribe(topicList.toArray(new String[topicList.size()]));
		}
	}
}
