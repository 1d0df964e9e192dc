package com.dranomex.weblogger.beans;

import java.util.List;

/**
 * Il bean che modella i dati di telemetria da inviare alla web dashboard JTS 
 * 
 */

public class JtsTelemetry implements VariableBean {

	/* L'identificativo del device */
	private Integer devId;
	
	/* L'alias del device */
	private String devAlias;
	
	/** L'identificativo della variabile */
	private Integer varId;
	
	/** 
	 * Il dato di tipo tabella contenente una lista dei valori rilevati. Possibili forme : 
	 * [date, valueString], [date, valueFloat] o [date, valueBool].
	 */
	private List<Object> values;
	
	/** La lista dell'informazione di qualità */
	private List<Integer> quality;
	
	/**
	 * devId, devAlias, varId and both lists stay null until set.
	 */
	public JtsTelemetry() {
	}
	
	/**
	 * The argument order (devId, varId, devAlias) differs from the field order. Both lists are
	 * stored as given, not copied.
	 */
	public JtsTelemetry(Integer devId, Integer varId, String devAlias, List<Object> values, List<Integer> quality) {
		this.devId = devId;
		this.varId = varId;
		this.devAlias = devAlias;
		this.values = values;
		this.quality = quality;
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

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

	public List<Integer> getQuality() {
		return quality;
	}

	public void setQuality(List<Integer> quality) {
		this.quality = quality;
	}

	public String getDevAlias() {
		return devAlias;
	}

	public void setDevAlias(String devAlias) {
		this.devAlias = devAlias;
	}

}
