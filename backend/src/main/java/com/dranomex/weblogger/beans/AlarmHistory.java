package com.dranomex.weblogger.beans;

import java.util.Date;

/**
 * Il bean che modella i metadati di un allarme
 * 
 */

public class AlarmHistory implements VariableBean {

	/** Il tipo di allarme */
	private String alarmType;
	
	/** L'identificativo dell'allarme */
	private Long id;
	
	/** L'identificativo dell'evento intercettato */
	private Long eventId;
	
	/** Il timestamp di scatto dell'allarme */
	private Date onDate;

	/** Il timestamp di rientro dell'allarme */
	private Date offDate;
	
	/** Il nome dispositivo su cui è stato scatenato l'allarme */
	private String deviceName;
	
	/** La sezione a cui appartiene l'allarme */
	private String deviceSection;
	
	/** La descrizione dell'allarme */
	private String description;

	/**
	 * All fields stay null until set.
	 */
	public AlarmHistory() {
	}
	
	/**
	 * Arguments follow the field order. The Date objects are stored as given, not copied, so later
	 * changes to them made by the caller show up here.
	 */
	public AlarmHistory(String alarmType, Long id, Long eventId, Date onDate,
			Date offDate, String deviceName, String deviceSection,
			String description) {
		this.alarmType = alarmType;
		this.id = id;
		this.eventId = eventId;
		this.onDate = onDate;
		this.offDate = offDate;
		this.deviceName = deviceName;
		this.deviceSection = deviceSection;
		this.description = description;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public Date getOnDate() {
		return onDate;
	}

	public void setOnDate(Date onDate) {
		this.onDate = onDate;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceSection() {
		return deviceSection;
	}

	public void setDeviceSection(String deviceSection) {
		this.deviceSection = deviceSection;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getOffDate() {
		return offDate;
	}

	public void setOffDate(Date offDate) {
		this.offDate = offDate;
	}
}
