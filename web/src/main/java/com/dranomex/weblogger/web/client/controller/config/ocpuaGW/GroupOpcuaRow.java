/*
 * Immutable group head for the variable grid, holding one string returned by getDeviceId.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

/** Holds group name. */
public class GroupOpcuaRow {

	private final String deviceId;

	public GroupOpcuaRow(String DeviceId) {
		this.deviceId = DeviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

}
