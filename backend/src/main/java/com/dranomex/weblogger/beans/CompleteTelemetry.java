/*
 * Extends FullTelemetry with a variable's configuration attributes, all set through setters after
 * the empty constructor. Limits are BigDecimal here while VariableConfiguration keeps them as
 * Strings, so copying between the two needs a conversion.
 */
package com.dranomex.weblogger.beans;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.math.BigDecimal;

/**
 * Telemetria completa: oltre ai dati di FullTelemetry porta le informazioni di configurazione
 * della variabile (categoria, blocco, descrizione, unita' ingegneristica, limiti, tipo di dato,
 * descrizione del dispositivo, scrivibilita').
 * 
 */
public class CompleteTelemetry extends FullTelemetry {

	private String category;

	/**
	 * The block is a plain String here, named blockId where the other beans call it section.
	 */
	private String blockId;

	private String description;

	private String engUnit;

	/**
	 * minimum and maximum are null until set, and nothing here checks that minimum does not exceed
	 * maximum.
	 */
	private BigDecimal minimum;

	private BigDecimal maximum;

	/**
	 * Typed as ReturnDataType, whereas VariableConfiguration carries the data type as a String.
	 */
	private ReturnDataType dataType;

	private String deviceDescription;

	/**
	 * Primitive, so a telemetry built without calling setWritable reports false.
	 */
	private boolean writable;

	public CompleteTelemetry() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEngUnit() {
		return engUnit;
	}

	public void setEngUnit(String engUnit) {
		this.engUnit = engUnit;
	}

	public BigDecimal getMinimum() {
		return minimum;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public ReturnDataType getDataType() {
		return dataType;
	}

	public void setDataType(ReturnDataType dataType) {
		this.dataType = dataType;
	}

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public void setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}
}
