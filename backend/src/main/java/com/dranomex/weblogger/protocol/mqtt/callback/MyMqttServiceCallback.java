/*
 * Paho callback that keeps the latest payload received on each topic and raises a flag when the
 * connection drops, for a poller to read on its next cycle.
 */
package com.dranomex.weblogger.protocol.mqtt.callback;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MyMqttServiceCallback implements MqttCallback {

	private Map<String,String> messages;
	private boolean failure = false;
	
	public MyMqttServiceCallback() {
		messages = new HashMap<String, String>();
	}

	@Override
	public void connectionLost(Throwable cause) {
		failure = true;
	}

	public boolean isSetFailure() {
		return failure;
	}
	
	public void resetFailure() {
		failure = false;
	}
	
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// A newer message on the same topic replaces the older one; the payload bytes are decoded
		// with the platform default charset.
		messages.put(topic, new String(message.getPayload()));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	public Map<String,String> getLastMessages() {
		return messages;
	}
	
}
