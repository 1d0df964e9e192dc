/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * login/identity/welcome request of a gateway (credentials encrypted with Sec).
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.costants.ImageVersion;
import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.basemessages.IPayload;

public class LoginPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String otp;
	private String systemName;
	private ServiceType serviceType;
	private String serviceName;
	private String coordinatorId;
	private String coordinatorName;
	private ImageVersion imageVersion;
	private String licenseVersion;

	public LoginPayloadV1() {
	}

	public LoginPayloadV1(String username, String password, String otp, String systemName, ServiceType serviceType, String serviceName, String coordinatorId, String coordinatorName, ImageVersion imageVersion, String licenseVersion) {
		this.username = username;
		this.password = password;
		this.otp = otp;
		this.systemName = systemName;
		this.serviceType = serviceType;
		this.serviceName = serviceName;
		this.coordinatorId = coordinatorId;
		this.coordinatorName = coordinatorName;
		this.imageVersion = imageVersion;
		this.licenseVersion = licenseVersion;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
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

	public ImageVersion getImageVersion() {
		return imageVersion;
	}

	public void setImageVersion(ImageVersion imageVersion) {
		this.imageVersion = imageVersion;
	}

	public String getLicenseVersion() {
		return licenseVersion;
	}

	public void setLicenseVersion(String licenseVersion) {
		this.licenseVersion = licenseVersion;
	}

}
