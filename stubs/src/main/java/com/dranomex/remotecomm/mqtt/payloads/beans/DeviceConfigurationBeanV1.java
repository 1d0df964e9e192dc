/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * configuration of one device and its variables.
 */

package com.dranomex.remotecomm.mqtt.payloads.beans;

import java.util.List;

public class DeviceConfigurationBeanV1 implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int devId;
	private String description;
	private boolean linked;
	private boolean online;
	private List<VariableConfigurationBean> variablesConfiguration;

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public List<VariableConfigurationBean> getVariablesConfiguration() {
		return variablesConfiguration;
	}

	public void setVariablesConfiguration(List<VariableConfigurationBean> variablesConfiguration) {
		this.variablesConfiguration = variablesConfiguration;
	}

}
