/*
 * Outgoing message carrying a list of VariableBean telemetry entries under telemetryDataList,
 * serialized by the inherited toJson along with the base system name and timestamp fields.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class SaverTelemetryMessage extends ASendableMessage {

	private List<VariableBean> telemetryDataList;

	public SaverTelemetryMessage() {
		super();
	}
	
	public SaverTelemetryMessage(List<VariableBean> telemetryDataList) {
		super();
		// The list is kept as passed, not copied, and a null list is left out of the JSON.
		this.telemetryDataList = telemetryDataList;
	}

	public List<VariableBean> getTelemetryDataList() {
		return telemetryDataList;
	}

	public void setTelemetryDataList(List<VariableBean> telemetryDataList) {
		this.telemetryDataList = telemetryDataList;
	}
	
}
