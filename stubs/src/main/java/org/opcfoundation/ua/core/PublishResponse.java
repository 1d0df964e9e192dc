/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Publish service response.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Plain getter and setter holder of the reply fields, without the clone method and encoding ids of
 * the stack's structure.
 */
public class PublishResponse {

	private ResponseHeader responseHeader;
	private UnsignedInteger subscriptionId;
	private NotificationMessage notificationMessage;

	public PublishResponse() {
	}

	public PublishResponse(ResponseHeader responseHeader, UnsignedInteger subscriptionId, NotificationMessage notificationMessage) {
		this.responseHeader = responseHeader;
		this.subscriptionId = subscriptionId;
		this.notificationMessage = notificationMessage;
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

	public NotificationMessage getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(NotificationMessage notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

}
