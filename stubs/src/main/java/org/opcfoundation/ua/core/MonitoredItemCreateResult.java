/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * result of creating a monitored item.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Plain holder of status and item id, without the stack's clone method or encoding ids.
 */
public class MonitoredItemCreateResult {

	private StatusCode statusCode;
	private UnsignedInteger monitoredItemId;

	public MonitoredItemCreateResult() {
	}

	public MonitoredItemCreateResult(StatusCode statusCode, UnsignedInteger monitoredItemId) {
		this.statusCode = statusCode;
		this.monitoredItemId = monitoredItemId;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public UnsignedInteger getMonitoredItemId() {
		return monitoredItemId;
	}

	public void setMonitoredItemId(UnsignedInteger monitoredItemId) {
		this.monitoredItemId = monitoredItemId;
	}

}
