/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * Paho callback of an MqttTalker that keeps the observers of the topics (MQTT topic filters, with
 * the + and # wildcards) and hands each incoming message to the subclass and then to the observers.
 */

package com.dranomex.remotecomm.mqtt;

import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CustomMqttCallback implements MqttCallback {

	private static final Logger logger = LoggerFactory.getLogger(CustomMqttCallback.class);

	private final MqttTalker client;
	/** observers by topic filter (or by message id, see notifyMessageIdObserver) */
	private final Map<String, List<TopicListener>> observers = new ConcurrentHashMap<>();
	/** the observers run outside the Paho thread, so they can publish their answers */
	private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "mqtt-observers");
		t.setDaemon(true);
		return t;
	});

	public CustomMqttCallback(MqttTalker client) {
		this.client = client;
	}

	/**
	 * Handles a message arrived from the broker.
	 */
	public abstract void incomingMessage(String topic, int messageId, int qos, byte[] payload) throws Exception;

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		try {
			incomingMessage(topic, message.getId(), message.getQos(), message.getPayload());
		} catch (Exception e) {
			logger.error("Error while handling a message on topic " + topic + ": " + e.getMessage());
		}
	}

	/**
	 * Registers an observer of a topic filter and subscribes the talker to it.
	 */
	public void addTopicObserver(String topic, TopicListener listener) {
		observers.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>()).add(listener);
		try {
			client.subscribe(topic);
		} catch (Exception e) {
			logger.error("Cannot subscribe to topic " + topic + ": " + e.getMessage());
		}
	}

	/**
	 * Removes an observer; the subscription goes when the topic has no observer left.
	 */
	public void removeTopicObserver(String topic, TopicListener listener) {
		List<TopicListener> list = observers.get(topic);
		if (list == null) {
			return;
		}
		list.remove(listener);
		if (list.isEmpty()) {
			observers.remove(topic);
			try {
				client.unsubscribe(topic);
			} catch (Exception e) {
				logger.error("Cannot unsubscribe from topic " + topic + ": " + e.getMessage());
			}
		}
	}

	/** topic filters that have observers (the talker subscribes them again on connect) */
	Iterable<String> getObservedTopics() {
		return observers.keySet();
	}

	/**
	 * Notifies the observers registered under the id of the message (those waiting for that
	 * very message).
	 */
	protected void notifyMessageIdObserver(RemoteMessage message) {
		if (message.getMessageId() == null) {
			return;
		}
		List<TopicListener> list = observers.get(message.getMessageId());
		if (list != null) {
			notify(list, message);
		}
	}

	/**
	 * Notifies the observers whose topic filter matches the topic.
	 */
	protected void notifyTopicObserver(String topic, RemoteMessage message) {
		for (Map.Entry<String, List<TopicListener>> e : observers.entrySet()) {
			boolean matches;
			try {
				matches = e.getKey().equals(topic) || MqttTopic.isMatched(e.getKey(), topic);
			} catch (IllegalArgumentException ex) {
				matches = false;
			}
			if (matches) {
				notify(e.getValue(), message);
			}
		}
	}

	private void notify(List<TopicListener> list, RemoteMessage message) {
		for (TopicListener l : list) {
			notifier.execute(() -> {
				try {
					l.update(message);
				} catch (Exception e) {
					logger.error("Observer failed: " + e.getMessage());
				}
			});
		}
	}
}
