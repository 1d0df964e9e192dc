/*
 * Mutable bean with a default constructor and one getter/setter pair per field. Nothing is
 * computed or checked, so the fields can be filled through the setters in any order. Fields never
 * set keep the Java defaults: 0, false or null.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Plain value holder, not a JPA entity: one occurrence of an event as read from VAR_EVENTS and its
 * snapshot rows (event id and name, timestamp, state and the snapshot values of the variables).
 */
public class EventLogData implements Serializable {

	/**
	 * Fixed at 1, so the Java serialized form stays compatible as long as the fields keep their
	 * names and types.
	 */
	private static final long serialVersionUID = 1L;

	private int eventId;
	private String eventName;
	private Date timestamp;
	private boolean state;
	/**
	 * The setter keeps the caller's list itself, not a copy, so later changes to that list show
	 * through the getter.
	 */
	private List<VariableData> variablesSnapshot;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public List<VariableData> getVariablesSnapshot() {
		return variablesSnapshot;
	}

	public void setVariablesSnapshot(List<VariableData> variablesSnapshot) {
		this.variablesSnapshot = variablesSnapshot;
	}
}
