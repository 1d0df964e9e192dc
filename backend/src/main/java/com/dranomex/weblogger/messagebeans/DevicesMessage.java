/*
 * Outgoing message carrying a list of devices as VariableBean entries, serialized by the inherited
 * toJson under the key devices with the base name and timestamp.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class DevicesMessage extends ASendableMessage {

	private List<VariableBean> devices;

	public DevicesMessage() {
		super();
	}
	
	public DevicesMessage(String id, List<VariableBean> devices) {
		super();
		this.devices = devices;
	}

	public List<VariableBean> getDevices() {
		return devices;
	}

	public void setDevices(List<VariableBean> devices) {
		this.devices = devices;
	}
	
}
