package com.dranomex.weblogger.beans;

/**
 * Il bean che modella i dati di un allarme al variare del tempo 
 * 
 */

public class AlarmData implements VariableBean {

	/** L'identificativo dell'allarme */
	private Integer id;
	
	/** La qualita' del dato (true/false) */
	private boolean quality;
	
	/** Lo stato di attivazione dell'allarme ('true/false) */
	private boolean alarmed;
	
	/**
	 * With this constructor id stays null and both flags start as false.
	 */
	public AlarmData() {
	}
	
	public AlarmData(Integer id, boolean quality, boolean alarmed) {
		this.id = id;
		this.quality = quality;
		this.alarmed = alarmed;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	public boolean isAlarmed() {
		return alarmed;
	}

	public void setAlarmed(boolean alarmed) {
		this.alarmed = alarmed;
	}

}
