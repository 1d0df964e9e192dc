/*
 * Outgoing message carrying event information entries as VariableBean objects, serialized by the
 * inherited toJson under eventsInfoList alongside the base name and timestamp.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class EventInfoMessage extends ASendableMessage {

	private List<VariableBean> eventsInfoList;

	public EventInfoMessage() {
		super();
	}

	public EventInfoMessage(List<VariableBean> eventsInfoList) {
		super();
		// The list is stored as given; if it is null, the field is left out of the JSON.
		this.eventsInfoList = eventsInfoList;
	}

	public List<VariableBean> getEventsInfoList() {
		return eventsInfoList;
	}

	public void setEventsInfoList(List<VariableBean> eventsInfoList) {
		this.eventsInfoList = eventsInfoList;
	}
	
}
