/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * acknowledges a notification message.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Unlike the real stack's class, this one does not extend AbstractStructure, so it is not
 * IEncodeable.
 */
public class SubscriptionAcknowledgement {

	private UnsignedInteger subscriptionId;
	private UnsignedInteger sequenceNumber;

	public SubscriptionAcknowledgement() {
	}

	public SubscriptionAcknowledgement(UnsignedInteger subscriptionId, UnsignedInteger sequenceNumber) {
		this.subscriptionId = subscriptionId;
		this.sequenceNumber = sequenceNumber;
	}

	public UnsignedInteger getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(UnsignedInteger subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public UnsignedInteger getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(UnsignedInteger sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
