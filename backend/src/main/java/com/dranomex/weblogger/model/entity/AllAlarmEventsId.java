/*
 * Composite primary key for AllAlarmEvents, made from the event id and a type string. JPA compares
 * and hashes these keys to resolve entity identity, so equals and hashCode both use the same two
 * fields.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class AllAlarmEventsId implements Serializable {

	static final long serialVersionUID = -2197372472269627998L;

	private long alarmEventId;

	private String type;

	public AllAlarmEventsId() {
		super();
	}

	public AllAlarmEventsId(long alarmEventId, String type) {
		super();

		this.alarmEventId = alarmEventId;
		this.type = type;
	}

	@Column(name="ALARM_EVENT_ID")
	public long getAlarmEventId() {
		return this.alarmEventId;
	}

	public void setAlarmEventId(long alarmEventId) {
		this.alarmEventId = alarmEventId;
	}

	@Column(name="TYPE")
	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The 64-bit id is folded into an int by XOR-ing its high and low halves, and a null type adds
	 * 0. For example, id 5 with null type gives 31*1+5=36, then 31*36+0=1116.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (this.alarmEventId ^ (this.alarmEventId >>> 32));
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Comparing exact classes means a subclass instance is never equal to this key.
		if (getClass() != obj.getClass()) {
			return false;
		}

		AllAlarmEventsId other = (AllAlarmEventsId) obj;
		if (this.alarmEventId != other.alarmEventId) {
			return false;
		}

		// Null-safe comparison: two null types match, which agrees with hashCode treating null as
		// 0.
		if (this.type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!this.type.equals(other.type)) {
			return false;
		}

		return true;
	}
}
