/*
 * Maps each row of the ALL_ALARM_EVENTS table to an object that pairs an alarm's "on" key and
 * timestamp with its "off" key and timestamp, plus alarm and device text. The row is identified by
 * the composite AllAlarmEventsId. The EclipseLink read-only flag stops changes to these objects
 * from being written back, and disabling the shared cache makes every query read from the
 * database.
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

@Entity
@Table(name="ALL_ALARM_EVENTS")
@Cacheable(false)
@ReadOnly
public class AllAlarmEvents implements Serializable {

	static final long serialVersionUID = -3803544078897571765L;

	private AllAlarmEventsId id;

	private String alarmDescOrCode;

	/**
	 * Boxed Long so the off key can be null, unlike the primitive on key below.
	 */
	private Long alarmPkOff;

	/**
	 * Primitive long, so this column can never be read as null.
	 */
	private long alarmPkOn;

	private Date alarmTimestampOff;

	private Date alarmTimestampOn;

	private String deviceBlock;

	private String deviceDesc;

	public AllAlarmEvents() {
		super();
	}

	/**
	 * Because the id annotation sits on a getter, JPA uses property access for the whole entity,
	 * so every mapping must stay on the getters, not the fields.
	 */
	@EmbeddedId
	public AllAlarmEventsId getId() {
		return id;
	}

	public void setId(AllAlarmEventsId id) {
		this.id = id;
	}

	@Column(name="ALARM_DESC_OR_CODE")
	public String getAlarmDescOrCode() {
		return this.alarmDescOrCode;
	}

	public void setAlarmDescOrCode(String alarmDescOrCode) {
		this.alarmDescOrCode = alarmDescOrCode;
	}

	@Column(name="ALARM_PK_OFF")
	public Long getAlarmPkOff() {
		return this.alarmPkOff;
	}

	public void setAlarmPkOff(Long alarmPkOff) {
		this.alarmPkOff = alarmPkOff;
	}

	@Column(name="ALARM_PK_ON")
	public long getAlarmPkOn() {
		return this.alarmPkOn;
	}

	public void setAlarmPkOn(long alarmPkOn) {
		this.alarmPkOn = alarmPkOn;
	}

	/**
	 * TIMESTAMP precision keeps both date and time of day, not just the date.
	 */
	@Column(name="ALARM_TIMESTAMP_OFF")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getAlarmTimestampOff() {
		return this.alarmTimestampOff;
	}

	public void setAlarmTimestampOff(Date alarmTimestampOff) {
		this.alarmTimestampOff = alarmTimestampOff;
	}

	@Column(name="ALARM_TIMESTAMP_ON")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getAlarmTimestampOn() {
		return this.alarmTimestampOn;
	}

	public void setAlarmTimestampOn(Date alarmTimestampOn) {
		this.alarmTimestampOn = alarmTimestampOn;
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
		return deviceDesc;
	}

	public void setDeviceDesc(String deviceDesc) {
		this.deviceDesc = deviceDesc;
	}
}
