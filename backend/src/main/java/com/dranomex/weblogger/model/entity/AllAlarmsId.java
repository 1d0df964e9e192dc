/*
 * Composite key for ALL_ALARMS rows, made of the numeric ALARM_PK together with the TYPE string.
 * equals and hashCode both use the two parts, so keys that match in both count as the same row.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for ALL_ALARMS.
 * 
 */
@Embeddable
public class AllAlarmsId implements Serializable {
	static final long serialVersionUID = 687011245020478045L;
	
	private long alarmPk;
	
	private String type;

	/**
	 * JPA needs this no-argument constructor to build the key before filling it through the
	 * setters.
	 */
	public AllAlarmsId() {
	}

	public AllAlarmsId(long alarmPk, String type) {
		this.alarmPk = alarmPk;
		this.type = type;
	}
	
	@Column(name="ALARM_PK")
	public long getAlarmPk() {
		return this.alarmPk;
	}

	public void setAlarmPk(long alarmPk) {
		this.alarmPk = alarmPk;
	}

	@Column(name="TYPE")
	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// Comparing exact classes means an instance of a subclass never equals an AllAlarmsId.
		if (getClass() != other.getClass()) {
			return false;
		}
		AllAlarmsId castOther = (AllAlarmsId)other;
		if (this.alarmPk != castOther.alarmPk) {
			return false;
		}
		// Two keys with a null type count as equal when their alarmPk values match.
		if (this.type == null) {
			if (castOther.type != null) {
				return false;
			}
		} else if (!this.type.equals(castOther.type)) {
			return false;
		}
		return true;
    }
    
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		// XORing the high and low 32 bits folds the long into an int. For alarmPk 5 and a null
		// type, hash becomes 31+5=36, then 36*31+0=1116.
		hash = hash * prime + (int) (this.alarmPk ^ (this.alarmPk >>> 32));
		hash = hash * prime + (this.type == null ? 0 : this.type.hashCode());
		
		return hash;
    }
}
