package com.dranomex.weblogger.beans;

/**
 * Il bean che modella i dati di telemetria 
 * 
 */

public class SaverTelemetry implements VariableBean {

	/** L'alias univoco del device a cui è legata la variabile relativa al dato */
	private String devAlias;
	
	/** L'id identificativo del device che detiene la variabile */
	private Integer devId;
	
	/** L'id identificativo della variabile copiata */
	private Integer varId;
	
	/** Il dato associato alla variabile */
	private Object value;
	
	/** La variabile contenente il minimo attuale */
	private Object minValue;
	
	/** La variabile contenente il massimo attuale */
	private Object maxValue;
	
	/** La variabile contenente il valore raw della media */
	private Object avgValue;
	
	/** La variabile contenente il valore raw della deviazione standard  */
	private Object stdevValue;
	
	/** Valore di qualita' 0/1 */
	private boolean quality;
	
	/**
	 * Objects stay null and quality starts as false.
	 */
	public SaverTelemetry() {
	}
	
	/**
	 * The arguments follow the field order. value and its statistics are untyped Objects, so
	 * callers must agree on their runtime type. FullTelemetry extends this bean and inherits all
	 * of these fields.
	 */
	public SaverTelemetry(String devAlias, Integer devId, Integer varId, Object value, Object minValue, Object maxValue, 
							Object avgValue, Object stdevValue, boolean quality) {
		this.devAlias = devAlias;
		this.devId = devId;
		this.varId = varId;
		this.value = value;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.avgValue = avgValue;
		this.stdevValue = stdevValue;
		this.quality = quality;
	}
	
	public Object getMinValue() {
		return minValue;
	}

	public void setMinValue(Object minValue) {
		this.minValue = minValue;
	}

	public Object getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Object maxValue) {
		this.maxValue = maxValue;
	}

	public Object getAvgValue() {
		return avgValue;
	}

	public void setAvgValue(Object avgValue) {
		this.avgValue = avgValue;
	}

	public Object getStdevValue() {
		return stdevValue;
	}

	public void setStdevValue(Object stdevValue) {
		this.stdevValue = stdevValue;
	}

	public Integer getDevId() {
		return devId;
	}
	
	public void setDevId(Integer devId) {
		this.devId = devId;
	}
	
	public Integer getVarId() {
		return varId;
	}
	
	public void setVarId(Integer varId) {
		this.varId = varId;
	}
	
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isQuality() {
		return quality;
	}
	
	/**
	 * Stored as a boolean, so the 0/1 quality value is true or false here.
	 */
	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	public String getDevAlias() {
		return devAlias;
	}

	public void setDevAlias(String devAlias) {
		this.devAlias = devAlias;
	}
}
