/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * sampling of a monitored item.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Plain getter and setter holder of the sampling settings; unlike the stack's generated structure,
 * it has no clone method and no encoding ids.
 */
public class MonitoringParameters {

	private UnsignedInteger clientHandle;
	private Double samplingInterval;
	private ExtensionObject filter;
	private UnsignedInteger queueSize;
	private Boolean discardOldest;

	public MonitoringParameters() {
	}

	public MonitoringParameters(UnsignedInteger clientHandle, Double samplingInterval, ExtensionObject filter, UnsignedInteger queueSize, Boolean discardOldest) {
		this.clientHandle = clientHandle;
		this.samplingInterval = samplingInterval;
		this.filter = filter;
		this.queueSize = queueSize;
		this.discardOldest = discardOldest;
	}

	public UnsignedInteger getClientHandle() {
		return clientHandle;
	}

	public void setClientHandle(UnsignedInteger clientHandle) {
		this.clientHandle = clientHandle;
	}

	public Double getSamplingInterval() {
		return samplingInterval;
	}

	public void setSamplingInterval(Double samplingInterval) {
		this.samplingInterval = samplingInterval;
	}

	public ExtensionObject getFilter() {
		return filter;
	}

	public void setFilter(ExtensionObject filter) {
		this.filter = filter;
	}

	public UnsignedInteger getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(UnsignedInteger queueSize) {
		this.queueSize = queueSize;
	}

	public Boolean getDiscardOldest() {
		return discardOldest;
	}

	public void setDiscardOldest(Boolean discardOldest) {
		this.discardOldest = discardOldest;
	}

}
