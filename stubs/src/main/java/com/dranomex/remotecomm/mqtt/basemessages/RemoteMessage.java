/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * envelope of every message exchanged over the broker: source, destination, message id, the topic
 * where a reply is expected and the payload. It travels as a serialized Java object.
 */

package com.dranomex.remotecomm.mqtt.basemessages;

import java.io.Serializable;

public class RemoteMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Destination of a message meant for every listener. */
	public static final String DESTINATION_BROADCAST = "broadcast";
	/** Destination of the registration service of the cloud portal. */
	public static final String DESTINATION_REGISTAR = "registar";
	/** Destination of the coordinator of the cloud portal. */
	public static final String DESTINATION_COORDINATOR = "coordinator";

	private String source;
	private String destination;
	private String messageId;
	private String replyAt;
	private IPayload payload;

	public RemoteMessage(String source, String destination, String messageId, IPayload payload) {
		this.source = source;
		this.destination = destination;
		this.messageId = messageId;
		this.payload = payload;
	}

	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getReplyAt() {
		return replyAt;
	}

	public void setReplyAt(String replyAt) {
		this.replyAt = replyAt;
	}

	public IPayload getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "RemoteMessage [source=" + source + ", destination=" + destination + ", messageId=" + messageId
				+ ", replyAt=" + replyAt + ", payload=" + (payload != null ? payload.getClass().getSimpleName() : null) + "]";
	}
}
