/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * list of the scheduled service tasks of a gateway.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;
import com.dranomex.remotecomm.mqtt.payloads.beans.ServiceInfoV1;
import java.util.ArrayList;
import java.util.List;

public class ServicesListPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private List<ServiceInfoV1> services;

	public ServicesListPayloadV1() {
		this.services = new ArrayList<>();
	}

	public List<ServiceInfoV1> getServices() {
		return services;
	}

	public void setServices(List<ServiceInfoV1> services) {
		this.services = services;
	}

}
