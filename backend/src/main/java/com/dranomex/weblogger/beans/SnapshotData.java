package com.dranomex.weblogger.beans;

/**
 * Il bean che modella un oggetto associato all'evento
 * 
 */

public class SnapshotData {

	/** L'identificativo "globalId" dell'oggetto */
	private String globalId;
	
	/** Il valore della variabile dell'oggetto all'istante dell'evento */
	private Object snapshotValue;

	
	/**
	 * Unlike the other beans this one does not implement VariableBean. Both fields stay null until
	 * set.
	 */
	public SnapshotData() {		
	}
	
	public SnapshotData(String globalId, Object snapshotValue) {
		this.globalId = globalId;
		this.snapshotValue = snapshotValue;
	}
	
	public String getGlobalId() {
		return globalId;
	}
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}
	public Object getSnapshotValue() {
		return snapshotValue;
	}
	/**
	 * Writes snapshotValue, even though the parameter is named value.
	 */
	public void setSnapshotValue(Object value) {
		this.snapshotValue = value;
	}
	
}
