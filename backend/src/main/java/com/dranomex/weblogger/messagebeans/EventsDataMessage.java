/*
 * Outgoing message carrying newly seen events as VariableBean entries, serialized by the inherited
 * toJson under newEventsList along with the base name and timestamp fields.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class EventsDataMessage extends ASendableMessage {	
	private List<VariableBean> newEventsList;

	public EventsDataMessage() {
		super();
	}
	
	public EventsDataMessage(List<VariableBean> newEventsList) {
		super();
		// The list reference is kept as passed, so the caller shares it with this message.
		this.newEventsList = newEventsList;
	}

	public List<VariableBean> getNewEventsList() {
		return newEventsList;
	}

	public void setNewEventsList(List<VariableBean> newEventsList) {
		this.newEventsList = newEventsList;
	}
}
