package com.dranomex.weblogger.serviceconfig;

import java.util.UUID;

// This class contains the generic configuration for a module based on periodic sampling of values.
public abstract class PeriodicServiceConfiguration extends ServiceConfiguration {
	// Log time period in milliseconds
	private int logTimeDelay;
	
	/**
	 * Both constructors default the log period to 60000 ms, which is one minute.
	 */
	public PeriodicServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
		this.logTimeDelay = 60000;
	}

	/**
	 * The UUID form leaves the int service id at 0.
	 */
	public PeriodicServiceConfiguration(UUID serviceUUID, ServiceType serviceType) {
		super(serviceUUID, serviceType);
		this.logTimeDelay = 60000;
	}

	public int getLogTimeDelay() {
		return logTimeDelay;
	}

	public void setLogTimeDelay(int logTimeDelay) {
		this.logTimeDelay = logTimeDelay;
	}
}
