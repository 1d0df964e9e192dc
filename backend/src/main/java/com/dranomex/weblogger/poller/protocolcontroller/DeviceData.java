/*
 * Holds one reading of a device variable: its id, the time it refers to and its raw value, all
 * fixed at construction; the null-filling utilities use a null value for variables that returned
 * no data.
 */
package com.dranomex.weblogger.poller.protocolcontroller;

import java.util.Date;

/**
 * WebloggerPoller
 * 
 * Classe che rappresenta il dato di un' impianto.
 * 
 */
public class DeviceData {

	private final int variableId;
	private final Date timestamp;
	private final Object value;

	public DeviceData(int variableId, Date timestamp, Object value) {
		this.variableId = variableId;
		this.timestamp = timestamp;
		this.value = value;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public Object getValue() {
		return value;
	}

	public int getVariableId() {
		return variableId;
	}

	@Override
	public String toString() {
		// Renders all three fields for logging; a null value prints as null.
		StringBuilder builder = new StringBuilder();
		builder.append("DeviceData [variableId=");
		builder.append(variableId);
		builder.append(", timestamp=");
		builder.append(timestamp);
		builder.append(", value=");
		builder.append(value);
		builder.append("]");
		return builder.toString();
	}

}
