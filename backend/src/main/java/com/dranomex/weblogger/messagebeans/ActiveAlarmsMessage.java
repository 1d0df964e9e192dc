/*
 * Outgoing message carrying a list of active alarms as VariableBean entries, serialized by the
 * inherited toJson under the key activeAlarmsList.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class ActiveAlarmsMessage extends ASendableMessage {
	
	private List<VariableBean> activeAlarmsList;

	public ActiveAlarmsMessage() {
		super();
	}

	public ActiveAlarmsMessage(List<VariableBean> activeAlarmsList) {
		super();
		// The caller's list is kept as passed, not copied, so later edits to it show up in the
		// JSON.
		this.activeAlarmsList = activeAlarmsList;
	}

	public List<VariableBean> getActiveAlarmsList() {
		return activeAlarmsList;
	}

	public void setActiveAlarmsList(List<VariableBean> activeAlarmsList) {
		this.activeAlarmsList = activeAlarmsList;
	}
	
}
