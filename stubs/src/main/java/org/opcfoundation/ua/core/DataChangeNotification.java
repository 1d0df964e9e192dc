/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * data changes of a notification message.
 */

package org.opcfoundation.ua.core;

public class DataChangeNotification {

	private MonitoredItemNotification[] monitoredItems;

	public DataChangeNotification() {
	}

	public DataChangeNotification(MonitoredItemNotification[] monitoredItems) {
		this.monitoredItems = monitoredItems;
	}

	public MonitoredItemNotification[] getMonitoredItems() {
		return monitoredItems;
	}

	public void setMonitoredItems(MonitoredItemNotification[] monitoredItems) {
		this.monitoredItems = monitoredItems;
	}

}
