/*
 * Holds one variable's telemetry settings in a plain data object. The variable is identified by a
 * device id, a global id and a variable id, and the object also carries a description and a
 * ReturnDataType. Seven boolean flags (actual, min, max, avg, stdDev, allarm, write) mark which
 * options are selected. The single constructor sets every field at once, and each field has a
 * plain getter and setter with no validation or derived state.
 */
package com.dranomex.weblogger.web.client.controller.config.cloudServices;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

public class CustomAuthTelemetryToJSON {

	/**
	 * The ids are boxed Integer, so they can hold null. The seven flags are primitives, so the
	 * constructor has to supply a value for each one.
	 */
	private Integer deviceId;
	private String globalId;
	private Integer variableId;
	private String description;
	
	private ReturnDataType returnDataType;
	
	private boolean actual;
	private boolean min;
	private boolean max;
	private boolean avg;
	private boolean stdDev;
	private boolean allarm;
	private boolean write;
		
	/**
	 * The seven booleans follow ReturnDataType in the order actual, min, max, avg, stdDev, allarm,
	 * write. Because they all share one type, the compiler cannot detect two arguments passed in
	 * the wrong order.
	 */
	public CustomAuthTelemetryToJSON(Integer deviceId, String globalId, Integer variableId,String description,ReturnDataType returnDataType,
			boolean actual, boolean min, boolean max, boolean avg, boolean stdDev,boolean allarm,boolean write) {
		super();
		this.deviceId = deviceId;
		this.globalId = globalId;
		this.variableId = variableId;
		this.description = description;
		
		this.returnDataType = returnDataType;
		
		this.actual = actual;
		this.min = min;
		this.max = max;
		this.avg = avg;
		this.stdDev = stdDev;
		this.allarm = allarm;
		this.write = write;
	}
	
	public Integer getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}
	public String getGlobalId() {
		return globalId;
	}
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}
	public Integer getVariableId() {
		return variableId;
	}
	public void setVariableId(Integer variableId) {
		this.variableId = variableId;
	}	
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
		
	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	public void setReturnDataType(ReturnDataType returnDataType) {
		this.returnDataType = returnDataType;
	}

	public boolean isActual() {
		return actual;
	}
	public void setActual(boolean actual) {
		this.actual = actual;
	}
	public boolean isMin() {
		return min;
	}
	public void setMin(boolean min) {
		this.min = min;
	}
	public boolean isMax() {
		return max;
	}
	public void setMax(boolean max) {
		this.max = max;
	}
	public boolean isAvg() {
		return avg;
	}
	public void setAvg(boolean avg) {
		this.avg = avg;
	}
	public boolean isStdDev() {
		return stdDev;
	}
	public void setStdDev(boolean stdDev) {
		this.stdDev = stdDev;
	}

	public boolean isAllarm() {
		return allarm;
	}

	public void setAllarm(boolean allarm) {
		this.allarm = allarm;
	}

	public boolean isWrite() {
		return write;
	}

	public void setWrite(boolean write) {
		this.write = write;
	}
	
}
