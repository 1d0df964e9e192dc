/*
 * Outgoing message carrying event history entries as VariableBean objects, serialized by the
 * inherited toJson under eventHistoryList along with the base name and timestamp fields.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class EventHistoryMessage extends ASendableMessage {

	private List<VariableBean> eventHistoryList;

	public EventHistoryMessage() {
		super();
	}

	public EventHistoryMessage(List<VariableBean> eventHistoryList) {
		super();
		// The list reference is kept as passed, so edits made before sending change the JSON.
		this.eventHistoryList = eventHistoryList;
	}

	public List<VariableBean> getEventHistoryList() {
		return eventHistoryList;
	}

	public void setEventHistoryList(List<VariableBean> eventHistoryList) {
		this.eventHistoryList = eventHistoryList;
	}
	
	
}
