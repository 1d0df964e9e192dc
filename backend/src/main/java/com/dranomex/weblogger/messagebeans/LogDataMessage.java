/*
 * Outgoing message carrying log data as VariableBean entries, serialized by the inherited toJson
 * under logdataList along with the base name and timestamp.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class LogDataMessage extends ASendableMessage {

	private List<VariableBean> logdataList;

	public LogDataMessage() {
		super();
	}

	public LogDataMessage(List<VariableBean> logdataList) {
		super();
		// The list is stored as given, so the caller and the message share it.
		this.logdataList = logdataList;
	}

	public List<VariableBean> getLogdataList() {
		return logdataList;
	}

	public void setLogdataList(List<VariableBean> logdataList) {
		this.logdataList = logdataList;
	}
	
	
}
