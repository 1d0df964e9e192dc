/*
 * Outgoing message carrying alarm history entries as VariableBean objects, serialized by the
 * inherited toJson under alarmHistoryList along with the base name and timestamp fields.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class AlarmsHistoryMessage extends ASendableMessage {

	private List<VariableBean> alarmHistoryList;

	public AlarmsHistoryMessage() {
		super();
	}

	public AlarmsHistoryMessage(List<VariableBean> alarmHistoryList) {
		super();
		// The list is stored as given, so later changes by the caller show up in the JSON.
		this.alarmHistoryList = alarmHistoryList;
	}

	public List<VariableBean> getAlarmHistoryList() {
		return alarmHistoryList;
	}

	public void setAlarmHistoryList(List<VariableBean> alarmHistoryList) {
		this.alarmHistoryList = alarmHistoryList;
	}
	
}
