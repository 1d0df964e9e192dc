/*
 * Stand-in for SMSLib 3.5 (org.smslib, not served):
 * a text message to send.
 */

package org.smslib;

public class OutboundMessage {

	private final String recipient;
	private final String text;

	public OutboundMessage(String recipient, String text) {
		this.recipient = recipient;
		this.text = text;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getText() {
		return text;
	}
}
