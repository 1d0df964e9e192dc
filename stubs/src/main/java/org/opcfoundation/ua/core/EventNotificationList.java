/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * events of a notification message.
 */

package org.opcfoundation.ua.core;

public class EventNotificationList {

	private EventFieldList[] events;

	public EventNotificationList() {
	}

	public EventNotificationList(EventFieldList[] events) {
		this.events = events;
	}

	public EventFieldList[] getEvents() {
		return events;
	}

	public void setEvents(EventFieldList[] events) {
		this.events = events;
	}

}
