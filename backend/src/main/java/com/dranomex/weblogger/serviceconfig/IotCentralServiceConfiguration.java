/*
 * Holds the app scope, SAS key and a map from integer keys to string values for an IoT Central
 * service, on top of the inherited service settings. The constructor attaches a new empty
 * AuthorizationSet. The map starts empty, and getMappedDevices returns the map itself, so changes
 * made by callers alter this configuration directly.
 */
package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;

import java.util.HashMap;
import java.util.Map;

// This class contains the configuration for the IotCentral module.
public class IotCentralServiceConfiguration extends AdvancedServiceConfiguration {
	private String appScope;
	private String SASKey;
	
	private Map<Integer, String> mappedDevices = new HashMap<>();
		
	public IotCentralServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
		AuthorizationSet auth = new AuthorizationSet();
		setAuthorizationSet(auth);
		
	}

	public String getAppScope() {
		return appScope;
	}

	public void setAppScope(String appScope) {
		this.appScope = appScope;
	}

	public String getSASKey() {
		return SASKey;
	}

	public void setSASKey(String sASKey) {
		SASKey = sASKey;
	}

	
	public Map<Integer, String> getMappedDevices() {
		return mappedDevices;
	}
	public void setMappedDevices(Map<Integer, String> mappedDevices) {
		this.mappedDevices = mappedDevices;
	}
	
	
	

	
}
