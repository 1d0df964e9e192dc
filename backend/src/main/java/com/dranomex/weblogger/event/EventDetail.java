/*
 * Carries what identifies a triggered event: its date, its id and whether it is an on-change
 * event. Equality and hashing use all three fields, so two details differing only in the on-change
 * flag are distinct keys in a set or map.
 */
package com.dranomex.weblogger.event;

import java.io.Serializable;
import java.util.Date;

/**
 * Pojo che incapsula i dati necessari identificare l'evento scatenatosi.
 *
 */
public class EventDetail implements Serializable {
	private final Date eventDate;
	private final int eventId;
	private boolean onChangeEvent; // true se evento on change

	public EventDetail(Date eventDate, int eventId, boolean onChangeEvent) {
		this.eventDate = eventDate;
		this.eventId = eventId;
		this.onChangeEvent = onChangeEvent;
	}

	public Date getEventDate() {
		// Returns a copy, so callers cannot alter the stored date; a null date throws
		// NullPointerException here, even though equals and hashCode accept null.
		return (Date) eventDate.clone();
	}

	public int getEventId() {
		return eventId;
	}

	@Override
	public String toString() {
		// Leaves out onChangeEvent, so two unequal details can print the same.
		return "EventDetail [eventDate=" + eventDate + ", eventId=" + eventId + "]";
	}

	public boolean isOnChangeEvent() {
		return onChangeEvent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((eventDate == null) ? 0 : eventDate.hashCode());
		result = prime * result + eventId;
		// Uses the same 1231/1237 values as Boolean.hashCode.
		result = prime * result + (onChangeEvent ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EventDetail other = (EventDetail) obj;
		if (eventDate == null) {
			if (other.eventDate != null)
				return false;
		} else if (!eventDate.equals(other.eventDate))
			return false;
		if (eventId != other.eventId)
			return false;
		if (onChangeEvent != other.onChangeEvent)
			return false;
		return true;
	}

}
