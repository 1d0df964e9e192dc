/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a data change of a monitored item.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class MonitoredItemNotification {

	private UnsignedInteger clientHandle;
	private DataValue value;

	public MonitoredItemNotification() {
	}

	public MonitoredItemNotification(UnsignedInteger clientHandle, DataValue value) {
		this.clientHandle = clientHandle;
		this.value = value;
	}

	public UnsignedInteger getClientHandle() {
		return clientHandle;
	}

	public void setClientHandle(UnsignedInteger clientHandle) {
		this.clientHandle = clientHandle;
	}

	public DataValue getValue() {
		return value;
	}

	public void setValue(DataValue value) {
		this.value = value;
	}

}
