/*
 * Carries, in one object, everything the write popup needs about a variable: the ids used for
 * lookups and queues, the data type that picks the input widget, the display name and unit, and
 * the xvar and xmod scaling. saveWrite applies that scaling in reverse to typed numbers.
 */
package com.dranomex.weblogger.web.client.controller.config.write;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.Scale;

import java.math.BigDecimal;

/**
 * Dati per la maschera di scrittura di una variabile Permette di
 * semplificare gli argomenti da passare al controller che gestisce
 * l'interfaccia di scrittura delle variabili
 * 
 */
public class VariableWritePopupData {

	/**
	 * Identifies the variable within the device's xmod catalogue, both for lookups and on the
	 * write queues.
	 */
	private int variableId;

	private int deviceId;

	/**
	 * Selects the input widget and the read-back branch. Only BOOLEAN, NUMERIC and STRING are
	 * accepted.
	 */
	private ReturnDataType returnDataType;

	private String variableName;

	private String engUnit;

	/**
	 * Key into the DataBuffer and into the xvar service's decode check.
	 */
	private String globalId;

	/**
	 * Passed together with xvarScaleFactor to DataBufferUpdater.getXvarUnscaledValue, before the
	 * xmod scale is undone.
	 */
	private BigDecimal xvarOffset;

	private BigDecimal xvarScaleFactor;

	private Scale xmodScale;

	public int getVariableId() {
		return variableId;
	}

	public void setVariableId(int variableId) {
		this.variableId = variableId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	public void setReturnDataType(ReturnDataType returnDataType) {
		this.returnDataType = returnDataType;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getEngUnit() {
		return engUnit;
	}

	public void setEngUnit(String engUnit) {
		this.engUnit = engUnit;
	}

	public BigDecimal getXvarOffset() {
		return xvarOffset;
	}

	public void setXvarOffset(BigDecimal xvarOffset) {
		this.xvarOffset = xvarOffset;
	}

	public BigDecimal getXvarScaleFactor() {
		return xvarScaleFactor;
	}

	public void setXvarScaleFactor(BigDecimal xvarScaleFactor) {
		this.xvarScaleFactor = xvarScaleFactor;
	}

	public Scale getXmodScale() {
		return xmodScale;
	}

	public void setXmodScale(Scale xmodScale) {
		this.xmodScale = xmodScale;
	}

	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

}
