/*
 * Pairs a list of variables with a timestamp. The list is kept as the same reference it was given,
 * not copied.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class CumulocitySingleConfigBean {
	
	private long timestamp;
	private List<VariableBean> configList;
	public CumulocitySingleConfigBean(List<VariableBean> vars, long timestamp) {
		super();
		this.timestamp = timestamp;
		this.configList = vars;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public List<VariableBean> getConfigList() {
		return configList;
	}
	public void setConfigList(List<VariableBean> configList) {
		this.configList = configList;
	}
	
	
	
	

}
