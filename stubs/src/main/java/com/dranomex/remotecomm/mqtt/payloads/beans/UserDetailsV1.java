/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * identity of the gateway owner, its broker access and an optional licence file.
 */

package com.dranomex.remotecomm.mqtt.payloads.beans;

import com.dranomex.remotecomm.common.entities.OwnerCompany;
import com.dranomex.remotecomm.mqtt.payloads.FilePayloadV1;
import java.io.Serializable;

public class UserDetailsV1 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tenantOwner;
	private OwnerCompany companyOwner;
	private String userOwner;
	private Acl acl;
	private FilePayloadV1 licenseFile;

	public String getTenantOwner() {
		return tenantOwner;
	}

	public void setTenantOwner(String tenantOwner) {
		this.tenantOwner = tenantOwner;
	}

	public OwnerCompany getCompanyOwner() {
		return companyOwner;
	}

	public void setCompanyOwner(OwnerCompany companyOwner) {
		this.companyOwner = companyOwner;
	}

	public String getUserOwner() {
		return userOwner;
	}

	public void setUserOwner(String userOwner) {
		this.userOwner = userOwner;
	}

	public Acl getAcl() {
		return acl;
	}

	public void setAcl(Acl acl) {
		this.acl = acl;
	}

	public FilePayloadV1 getLicenseFile() {
		return licenseFile;
	}

	public void setLicenseFile(FilePayloadV1 licenseFile) {
		this.licenseFile = licenseFile;
	}

	/** Broker access granted to the gateway; the values arrive encrypted (see Sec.decryptNoTime). */
	public static class Acl implements Serializable {

		private static final long serialVersionUID = 1L;

		private String mqttClientId;
		private String mqttUsername;
		private String mqttPassword;

		public String getMqttClientId() {
			return mqttClientId;
		}

		public void setMqttClientId(String mqttClientId) {
			this.mqttClientId = mqttClientId;
		}

		public String getMqttUsername() {
			return mqttUsername;
		}

		public void setMqttUsername(String mqttUsername) {
			this.mqttUsername = mqttUsername;
		}

		public String getMqttPassword() {
			return mqttPassword;
		}

		public void setMqttPassword(String mqttPassword) {
			this.mqttPassword = mqttPassword;
		}
	}

}
