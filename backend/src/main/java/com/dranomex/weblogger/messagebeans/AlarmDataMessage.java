/*
 * Outgoing message carrying alarm data as VariableBean entries, serialized by the inherited toJson
 * under the key alarmDataList together with the base timestamp fields.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class AlarmDataMessage extends ASendableMessage {

	private List<VariableBean> alarmDataList;

	public AlarmDataMessage() {
		super();
	}

	public AlarmDataMessage(List<VariableBean> alarmDataList) {
		super();
		// The list is kept as passed; a null list is left out of the JSON.
		this.alarmDataList = alarmDataList;
	}

	public List<VariableBean> getAlarmDataList() {
		return alarmDataList;
	}

	public void setAlarmDataList(List<VariableBean> alarmDataList) {
		this.alarmDataList = alarmDataList;
	}
	
	
}
