package com.dranomex.weblogger.protocol.mqtt.protocolcontroller;

import java.nio.charset.Charset;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Wrapper over a Paho MqttClient. Every method does nothing until init has created the client.
 */
public class MqttService {

	private MqttClient client;
	private int qos = 0; // valore di default fissato a 0 (MAX = 2)

	/**
	 * Costruttore del servizio mqtt
	 */
	public MqttService(Integer qos) {
		// The QoS is used for every subscription and publish. A null argument throws on unboxing.
		this.qos = qos;
	}

	/**
	 * Inizalizzazione del client Mqtt
	 * @param mqttUrl: url di inizalizzazione
	 * @throws MqttException
	 */
	public void init(String mqttUrl) throws MqttException {
		// A new random client id on each init, so the broker sees a different client after every
		// rebuild.
		client = new MqttClient(mqttUrl, MqttClient.generateClientId());
	}

	/**
	 * Connessione del client Mqtt
	 * @throws MqttSecurityException
	 * @throws MqttException
	 */
	public void connect() throws MqttSecurityException, MqttException {
		if(client != null) {
			client.connect();
		}
	}
	
	/**
	 * Connessione del client Mqtt
	 * @param options
	 * @throws MqttSecurityException
	 * @throws MqttException
	 */
	public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		if(client != null) {
			client.connect(options);
		}
	}

	/**
	 * Disconnessione Mqtt
	 * @throws MqttException
	 */
	public void disconnect() throws MqttException {
		if (client != null && client.isConnected()) {
			// Skipped when not connected. Otherwise waits up to 3000 ms for pending work before
			// disconnecting.
			client.disconnect(3000);
		}
	}

	/**
	 * Callback services: aggiunta alla connessione corrente
	 * @param callback
	 */
	public void setCallBack(MqttCallback callback) {
		if (client != null && callback != null) {
			client.setCallback(callback);
		}
	}

	/**
	 * Pubblica messaggio
	 * 
	 * @param message
	 * 
	 * @throws MqttPersistenceException
	 * @throws MqttException
	 */
	public void publishMessage(String message, String topic, Integer id) throws MqttPersistenceException, MqttException {
		// Nothing is published for an empty message or topic.
		if(client != null && !StringUtils.isEmpty(message) && !StringUtils.isEmpty(topic)) {
			MqttMessage msg = new MqttMessage();
			if(id != null) {
				msg.setId(id);
			}			
			// Sent as UTF-8 bytes with the retained flag set, so the broker keeps this message for
			// later subscribers.
			client.publish(topic, message.getBytes(Charset.forName("UTF-8")), qos, true);
		}
	}

	/**
	 * Ritorna il valore se il servizio è connesso
	 * 
	 * @return
	 */
	public boolean isConnected() {
		return client != null ? client.isConnected() : false;
	}

	/**
	 * Subscribe di un topic sul service mqtt
	 * 
	 * @param topic
	 * @throws MqttException
	 */
	public void subscribeTopic(String topic) throws MqttException {
		if (client != null && !StringUtils.isEmpty(topic)) {
			client.subscribe(topic, qos);
		}
	}

	/**
	 * Subscribe di più topic sul service mqtt
	 * 
	 * @param topicList
	 * @throws MqttException
	 */
	public void subscribeMoreTopics(Collection<String> topicList) throws MqttException {
		if (client != null && topicList != null && !topicList.isEmpty()) {
			// The array form of subscribe takes one QoS per topic, all set to this service's QoS.
			int[] qosArray = new int[topicList.size()];
			for(int i=0; i<qosArray.length; i++) {
				qosArray[i] = qos;
			}			
			client.subscribe(topicList.toArray(new String[topicList.size()]), qosArray);
		}
	}

}
