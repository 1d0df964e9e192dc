/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * configuration of the devices of a gateway.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;
import com.dranomex.remotecomm.mqtt.payloads.beans.DeviceConfigurationBeanV1;
import java.util.List;

public class DeviceConfigurationPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private List<DeviceConfigurationBeanV1> configurations;

	public DeviceConfigurationPayloadV1() {
	}

	public DeviceConfigurationPayloadV1(List<DeviceConfigurationBeanV1> configurations) {
		this.configurations = configurations;
	}

	public List<DeviceConfigurationBeanV1> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(List<DeviceConfigurationBeanV1> configurations) {
		this.configurations = configurations;
	}

}
