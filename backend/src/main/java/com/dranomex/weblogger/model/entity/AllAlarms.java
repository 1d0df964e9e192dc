/*
 * Maps each row of the ALL_ALARMS table to an object keyed by the embedded AllAlarmsId pair of
 * alarm number and type. EclipseLink's @ReadOnly marks the entity as query-only, so changes made
 * through the setters are not written back. @Cacheable(false) makes each query read the table
 * again rather than reuse the shared cache.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.ReadOnly;

/**
 * The read-only persistent class for ALL_ALARMS.
 * 
 */
@Entity
@Table(name="ALL_ALARMS")
@ReadOnly
@Cacheable(false)
public class AllAlarms implements Serializable {
	static final long serialVersionUID = 1438010513359668770L;

	private AllAlarmsId id;

	private String alarmDescOrCode;
	
	private boolean alarmState;

	private String deviceBlock;
	
	private String deviceDesc;
	
	private Date eventTimestamp;

	public AllAlarms() {
	}
	
	@EmbeddedId
	public AllAlarmsId getId() {
		return this.id;
	}

	public void setId(AllAlarmsId id) {
		this.id = id;
	}
	
	@Column(name="ALARM_DESC_OR_CODE")
	public String getAlarmDescOrCode() {
		return this.alarmDescOrCode;
	}

	public void setAlarmDescOrCode(String alarmDescOrCode) {
		this.alarmDescOrCode = alarmDescOrCode;
	}

	@Column(name="ALARM_STATE")
	public boolean isAlarmState() {
		return alarmState;
	}

	public void setAlarmState(boolean alarmState) {
		this.alarmState = alarmState;
	}

	@Column(name="DEVICE_BLOCK")
	public String getDeviceBlock() {
		return this.deviceBlock;
	}

	public void setDeviceBlock(String deviceBlock) {
		this.deviceBlock = deviceBlock;
	}

	@Column(name="DEVICE_DESC")
	public String getDeviceDesc() {
		return this.deviceDesc;
	}

	public void setDeviceDesc(String deviceDesc) {
		this.deviceDesc = deviceDesc;
	}

	/**
	 * TIMESTAMP keeps both the date and the time of day from the column, not only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="EVENT_TIMESTAMP")	
	public Date getEventTimestamp() {
		return this.eventTimestamp;
	}

	public void setEventTimestamp(Date eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
	}
}
