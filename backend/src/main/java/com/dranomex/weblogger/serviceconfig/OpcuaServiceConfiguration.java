package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;

import java.util.List;

// This class contains the configuration parameters settable for opcua module.
public class OpcuaServiceConfiguration extends PeriodicServiceConfiguration {
	
	// Port used by OPCUA server. 
	private Integer portId = new Integer(4840);
	// Number of samplings done between two updates of the values.
	private int samplingNumber;
	// Time period between two updates of the values.
	private int timerUpdate;
	
	private String publicIPAddress;
	
	// Authentication type variable.
	private boolean authentication;
	
	private boolean useDeviceAlias;
		
	// Credentials for authentication.
	private String username;
	private String password;
	
	

	/**
	 * Keeps the default port 4840, the registered OPC UA port. Authentication and device alias
	 * start false, and the sampling number and timer start at 0.
	 */
	public OpcuaServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}

	/**
	 * A null portId replaces the 4840 default with null.
	 */
	public OpcuaServiceConfiguration(int serviceId, ServiceType serviceType, Integer portId, boolean Authentication) {
		
		super(serviceId, serviceType);
		
		this.portId = portId;
		this.authentication = Authentication;

	}

	public String getPublicIpAddress() {
		return publicIPAddress;
	}
	
	public void setPublicIpAddress(String publicIpAddress) {
		this.publicIPAddress = publicIpAddress;
	}
	
	/**
	 * Both setPort overloads write the same field. An int argument picks the int overload, and
	 * null picks the Integer one.
	 */
	public Integer getPort() {
		return portId;
	}

	public void setPort(Integer portId) {
		this.portId = portId;
	}

	public void setAuthentication(boolean Authentication) {
		this.authentication = Authentication;
	}
	
	public boolean getAuthentication() {
		return authentication;
	}	
	
	public int getTimerUpdate() {
		return timerUpdate;
	}

	public void setTimerUpdate(int timerUpdate) {
		this.timerUpdate = timerUpdate;
	}
	public int getSamplingNumber() {
		return samplingNumber;
	}

	public void setSamplingNumber(int samplingNumber) {
		this.samplingNumber = samplingNumber;
	}


	public void setPort(int port) {
		this.portId = port;
	}
	
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * The setter name differs from the field name. Both getters below return the same
	 * useDeviceAlias value.
	 */
	public void setUseAliasDevice(boolean useDeviceAlias) {
		this.useDeviceAlias = useDeviceAlias;
	}
	
	public boolean isUseDeviceAlias() {
		return useDeviceAlias;
	}
	
	public boolean getUseAliasDevice() {
		return useDeviceAlias;
	}
	
	//check whether all custom study lists of the authorization set are missing or empty
	public boolean isEmpty() {
		// getAuthorizationSet() must not be null here, or the first call throws
		// NullPointerException.
		AuthorizationSet authorizationSet = super.getAuthorizationSet();
		if(authorizationSet.getCustomStudiesActualValueEnabledList() == null && 
				authorizationSet.getCustomStudiesAverageValueEnabledList() == null &&
				authorizationSet.getCustomStudiesMaxValueEnabledList() == null &&
				authorizationSet.getCustomStudiesMinValueEnabledList() == null &&
				authorizationSet.getCustomStudiesStdDevValueEnabledList() == null)
			return true;
		// Reached only when at least one list is non-null. A null list counts as empty here, so a
		// mix of null and empty lists returns true. For example, a null actual-value list with the
		// other four empty gives true.
		if(listIsMissingOrEmpty(authorizationSet.getCustomStudiesActualValueEnabledList()) && 
				listIsMissingOrEmpty(authorizationSet.getCustomStudiesAverageValueEnabledList()) &&
				listIsMissingOrEmpty(authorizationSet.getCustomStudiesMaxValueEnabledList()) &&
				listIsMissingOrEmpty(authorizationSet.getCustomStudiesMinValueEnabledList()) &&
				listIsMissingOrEmpty(authorizationSet.getCustomStudiesStdDevValueEnabledList()))
			return true;
		return false;
	}
	
	//check for a null or empty List
	private boolean listIsMissingOrEmpty(List<String> list) {
		return list == null || ListIsEmpty(list);
	}
	
	//check for empty List
	public boolean ListIsEmpty(List<String> list) {
		// A null list counts as not empty. Only a non-null list of size 0 returns true.
		if(list != null && list.size() == 0)
			return true;
		return false;
	}
}
