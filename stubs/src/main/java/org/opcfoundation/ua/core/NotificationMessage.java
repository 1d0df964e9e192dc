/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a notification message of a subscription (DataChangeNotification or EventNotificationList inside the ExtensionObjects).
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Plain getter and setter holder of one message; the stack's structure also carries a clone method
 * and encoding ids, which this one lacks.
 */
public class NotificationMessage {

	private UnsignedInteger sequenceNumber;
	private DateTime publishTime;
	private ExtensionObject[] notificationData;

	public NotificationMessage() {
	}

	public NotificationMessage(UnsignedInteger sequenceNumber, DateTime publishTime, ExtensionObject[] notificationData) {
		this.sequenceNumber = sequenceNumber;
		this.publishTime = publishTime;
		this.notificationData = notificationData;
	}

	public UnsignedInteger getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(UnsignedInteger sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public DateTime getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(DateTime publishTime) {
		this.publishTime = publishTime;
	}

	public ExtensionObject[] getNotificationData() {
		return notificationData;
	}

	public void setNotificationData(ExtensionObject[] notificationData) {
		this.notificationData = notificationData;
	}

}
