/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * CreateSubscription service response.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Plain getter and setter holder of the subscription reply; unlike the stack's structure, it has
 * no clone method and no encoding ids.
 */
public class CreateSubscriptionResponse {

	private ResponseHeader responseHeader;
	private UnsignedInteger subscriptionId;
	private Double revisedPublishingInterval;

	public CreateSubscriptionResponse() {
	}

	public CreateSubscriptionResponse(ResponseHeader responseHeader, UnsignedInteger subscriptionId, Double revisedPublishingInterval) {
		this.responseHeader = responseHeader;
		this.subscriptionId = subscriptionId;
		this.revisedPublishingInterval = revisedPublishingInterval;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public UnsignedInteger getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(UnsignedInteger subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public Double getRevisedPublishingInterval() {
		return revisedPublishingInterval;
	}

	public void setRevisedPublishingInterval(Double revisedPublishingInterval) {
		this.revisedPublishingInterval = revisedPublishingInterval;
	}

}
