package com.dranomex.weblogger.beans;

/**
 * Il bean che modella i dati estesi di un dispositivo 
 * 
 */

public class DeviceData implements VariableBean {

	/** L'identificativo del device */
	private Integer devId;
	
	/** Il nome del device */
	private String description;
	
	/** La presenza o meno del collegamento al device ('true/false) */
	private boolean linked;
	
	/** Lo stato di connessione del device ('true/false') */
	private boolean online;
	
	public DeviceData() {
	}
	
	/**
	 * The id argument is stored in devId. linked and online are independent flags, both false with
	 * the no-arg constructor.
	 */
	public DeviceData(Integer id, String description, boolean linked, boolean online) {
		devId = id;
		this.description = description;
		this.linked = linked;
		this.online = online;
	}
	
	public Integer getDevId() {
		return devId;
	}

	/**
	 * Writes devId, so the property name seen by bean tools is devId, not id.
	 */
	public void setDevId(Integer id) {
		devId = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked){
		this.linked = linked;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
