/*
 * Mutable bean for one recorded event occurrence. It pairs the event's id, name, state and time
 * with the variable values captured at that moment.
 */
package com.dranomex.weblogger.beans;

import java.util.Date;
import java.util.List;

/**
 * Il bean che modella un'occorrenza storica di un evento con i dati di snapshot delle variabili
 * 
 */
public class EventHistory implements VariableBean {

	/** L'identificativo dell'evento */
	private Integer eventId;

	/** Il nome dell'evento */
	private String eventName;

	/** Lo stato dell'evento (true/false) */
	private boolean state;

	/** Il timestamp dell'evento */
	private Date timestamp;

	/** I valori delle variabili al momento dell'evento */
	private List<VariableData> variablesSnapshot;

	public EventHistory() {
	}

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public boolean isState() {
		return state;
	}

	/**
	 * state is a primitive boolean, so a bean that was never set reports false.
	 */
	public void setState(boolean state) {
		this.state = state;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public List<VariableData> getVariablesSnapshot() {
		return variablesSnapshot;
	}

	/**
	 * Stores the list reference as given; null or empty is kept as is, and later changes to the
	 * list show through getVariablesSnapshot.
	 */
	public void setVariablesSnapshot(List<VariableData> variablesSnapshot) {
		this.variablesSnapshot = variablesSnapshot;
	}
}
