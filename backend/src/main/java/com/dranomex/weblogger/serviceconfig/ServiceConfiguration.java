package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;

import java.util.UUID;

// This class contains the generic configuration information related to a service.
public abstract class ServiceConfiguration {
	// Service Id.
	private int serviceId;
	// Service UUID.
	@Deprecated
	private UUID serviceUUID;
	// Type of service chosen.
	private ServiceType serviceType;
	// Activation of the service.
	private boolean serviceEnabled;
	//Contains an AuthorizationSet, description of different filters associated with services
	private AuthorizationSet authorizationSet;
	//Contains statements on which studies are enable or not for this service
	@Deprecated
	private CustomStudies customStudies;
	
	/**
	 * Leaves the UUID, the authorization set and the custom studies null. Every service starts
	 * disabled until setServiceEnabled(true) is called.
	 */
	public ServiceConfiguration(int serviceId, ServiceType serviceType) {
		this.serviceId = serviceId;
		this.serviceType = serviceType;
		this.serviceEnabled = false;
	}

	/**
	 * Leaves the int service id at 0, so code keyed on getServiceId() sees 0 for these instances.
	 */
	public ServiceConfiguration(UUID serviceUUID, ServiceType serviceType) {
		this.serviceUUID = serviceUUID;
		this.serviceType = serviceType;
		this.serviceEnabled = false;
	}
	
	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public UUID getServiceUUID() {
		return serviceUUID;
	}

	public void setServiceUUID(UUID serviceUUID) {
		this.serviceUUID = serviceUUID;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}
	
	public boolean isServiceEnabled() {
		return serviceEnabled;
	}

	public void setServiceEnabled(boolean serviceEnabled) {
		this.serviceEnabled = serviceEnabled;
	}

	public AuthorizationSet getAuthorizationSet() {
		return authorizationSet;
	}
	/**
	 * Stores the given reference without copying, so later changes to that set are visible here.
	 * Null is accepted.
	 */
	public void setAuthorizationSet(AuthorizationSet authorizationSet) {
		this.authorizationSet = authorizationSet;
	}

	public CustomStudies getCustomStudies() {
		return customStudies;
	}

	public void setCustomStudies(CustomStudies customStudies) {
		this.customStudies = customStudies;
	}
}
