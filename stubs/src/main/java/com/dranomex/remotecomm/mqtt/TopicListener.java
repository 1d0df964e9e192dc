/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * observer of the messages that arrive on a topic (see CustomMqttCallback.addTopicObserver).
 */

package com.dranomex.remotecomm.mqtt;

import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;

public abstract class TopicListener {

	/**
	 * Called for each message that arrives on a topic this listener observes.
	 */
	public abstract void update(RemoteMessage message);

	/**
	 * Returns the message when its payload is an instance of one of the expected classes.
	 *
	 * @throws Exception when the message or its payload is missing or of another class
	 */
	protected RemoteMessage checkExpectedPayload(RemoteMessage message, Class<?>... expected) throws Exception {
		if (message == null || message.getPayload() == null) {
			throw new Exception("Message without payload");
		}
		for (Class<?> c : expected) {
			if (c.isInstance(message.getPayload())) {
				return message;
			}
		}
		throw new Exception("Unexpected payload " + message.getPayload().getClass().getSimpleName() + " in message " + message.getMessageId());
	}
}
