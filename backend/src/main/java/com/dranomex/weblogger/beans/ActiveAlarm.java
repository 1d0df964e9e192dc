/*
 * Mutable bean describing one alarm occurrence: its device, measure and on/off times. The
 * no-argument constructor leaves every field null, while the full constructor takes all nine
 * values in field order.
 */
package com.dranomex.weblogger.beans;

import java.util.Date;

/**
 * Il bean che modella un allarme attivo (o appena rientrato) da inviare ai servizi
 * 
 */
public class ActiveAlarm implements VariableBean {

	/** L'identificativo dell'allarme */
	private Integer id;

	/** L'identificativo dell'evento associato (null se assente) */
	private Long eventId;

	/** Il nome del dispositivo su cui e' scattato l'allarme */
	private String deviceName;

	/** L'alias del dispositivo */
	private String deviceAlias;

	/** La sezione (blocco) a cui appartiene la variabile */
	private String deviceSection;

	/** La grandezza misurata (descrizione della variabile) */
	private String measure;

	/** La descrizione dell'allarme */
	private String description;

	/** Il timestamp di scatto dell'allarme */
	private Date onDate;

	/** Il timestamp di rientro dell'allarme (null finche' e' attivo) */
	private Date offDate;

	public ActiveAlarm() {
	}

	/**
	 * Several adjacent parameters are Strings, so swapping deviceName, deviceAlias or
	 * deviceSection still compiles.
	 */
	public ActiveAlarm(Integer id, Long eventId, String deviceName, String deviceAlias, String deviceSection,
			String measure, String description, Date onDate, Date offDate) {
		this.id = id;
		this.eventId = eventId;
		this.deviceName = deviceName;
		this.deviceAlias = deviceAlias;
		this.deviceSection = deviceSection;
		this.measure = measure;
		this.description = description;
		// The Date references are stored as passed, not copied, so later changes to those Date
		// objects show through this bean.
		this.onDate = onDate;
		this.offDate = offDate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getEventId() {
		return eventId;
	}

	/**
	 * eventId is a Long while id is an Integer; both accept null.
	 */
	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public String getDeviceSection() {
		return deviceSection;
	}

	public void setDeviceSection(String deviceSection) {
		this.deviceSection = deviceSection;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored Date object itself, so a caller that modifies it changes this alarm's on
	 * time.
	 */
	public Date getOnDate() {
		return onDate;
	}

	public void setOnDate(Date onDate) {
		this.onDate = onDate;
	}

	public Date getOffDate() {
		return offDate;
	}

	public void setOffDate(Date offDate) {
		this.offDate = offDate;
	}
}
