/*
 * Outgoing telemetry message whose VariableBean list can be set whole or edited one entry at a
 * time; the add and remove helpers create the list on demand before touching it.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.ArrayList;
import java.util.List;

public class FullTelemetryMessage extends ASendableMessage {

	private List<VariableBean> telemetryDataList;

	public FullTelemetryMessage() {
		super();
	}
	
	public FullTelemetryMessage(List<VariableBean> telemetryDataList) {
		super();
		this.telemetryDataList = telemetryDataList;
	}

	public List<VariableBean> getTelemetryDataList() {
		return telemetryDataList;
	}

	public void setTelemetryDataList(List<VariableBean> telemetryDataList) {
		this.telemetryDataList = telemetryDataList;
	}
	
	/**
	 * Creates the list on first use, then adds the entry only when contains finds no equal one
	 * under VariableBean's equals, so adding the same entry twice keeps a single copy.
	 */
	public void addTelemetryData(VariableBean telemetryData) {
		if(telemetryDataList == null) {
			telemetryDataList = new ArrayList<VariableBean>();
		}
		if(!telemetryDataList.contains(telemetryData)) {
			telemetryDataList.add(telemetryData);
		}
	}
	
	/**
	 * Even a removal turns a null list into an empty one, so the JSON then has an empty array
	 * rather than no telemetryDataList field at all.
	 */
	public void removeTelemetryData(VariableBean telemetryData) {
		if(telemetryDataList == null) {
			telemetryDataList = new ArrayList<VariableBean>();
		}
		if(telemetryDataList.contains(telemetryData)) {
			telemetryDataList.remove(telemetryData);
		}
	}
	
}
