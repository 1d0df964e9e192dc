/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * ping between services: who pings and which coordinator it knows.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.basemessages.IPayload;

public class PingPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private String systemName;
	private ServiceType serviceType;
	private String serviceName;
	private String coordinatorId;
	private String coordinatorName;

	public PingPayloadV1() {
	}

	public PingPayloadV1(String systemName, ServiceType serviceType, String serviceName, String coordinatorId, String coordinatorName) {
		this.systemName = systemName;
		this.serviceType = serviceType;
		this.serviceName = serviceName;
		this.coordinatorId = coordinatorId;
		this.coordinatorName = coordinatorName;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getCoordinatorId() {
		return coordinatorId;
	}

	public void setCoordinatorId(String coordinatorId) {
		this.coordinatorId = coordinatorId;
	}

	public String getCoordinatorName() {
		return coordinatorName;
	}

	public void setCoordinatorName(String coordinatorName) {
		this.coordinatorName = coordinatorName;
	}

}
