/*
 * Outgoing message carrying alarm configuration entries as VariableBean objects, stamped with
 * system name and time by the base constructor and serialized under alarmConfigList.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class AlarmConfigMessage extends ASendableMessage {
	
	private List<VariableBean> alarmConfigList;

	public AlarmConfigMessage() {
		super();
	}

	public AlarmConfigMessage(List<VariableBean> alarmConfigList) {
		super();
		// The list reference is kept as passed, so the caller must not change it before sending.
		this.alarmConfigList = alarmConfigList;
	}

	public List<VariableBean> getAlarmConfigList() {
		return alarmConfigList;
	}

	public void setAlarmConfigList(List<VariableBean> alarmConfigList) {
		this.alarmConfigList = alarmConfigList;
	}

}
