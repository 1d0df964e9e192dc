/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a monitored item to create.
 */

package org.opcfoundation.ua.core;

/**
 * Plain getter and setter holder of one item request; the stack's structure adds a clone method
 * and encoding ids, absent here.
 */
public class MonitoredItemCreateRequest {

	private ReadValueId itemToMonitor;
	private MonitoringMode monitoringMode;
	private MonitoringParameters requestedParameters;

	public MonitoredItemCreateRequest() {
	}

	public MonitoredItemCreateRequest(ReadValueId itemToMonitor, MonitoringMode monitoringMode, MonitoringParameters requestedParameters) {
		this.itemToMonitor = itemToMonitor;
		this.monitoringMode = monitoringMode;
		this.requestedParameters = requestedParameters;
	}

	public ReadValueId getItemToMonitor() {
		return itemToMonitor;
	}

	public void setItemToMonitor(ReadValueId itemToMonitor) {
		this.itemToMonitor = itemToMonitor;
	}

	public MonitoringMode getMonitoringMode() {
		return monitoringMode;
	}

	public void setMonitoringMode(MonitoringMode monitoringMode) {
		this.monitoringMode = monitoringMode;
	}

	public MonitoringParameters getRequestedParameters() {
		return requestedParameters;
	}

	public void setRequestedParameters(MonitoringParameters requestedParameters) {
		this.requestedParameters = requestedParameters;
	}

}
