/*
 * Holds connection settings (host, port, thing name, app key) and per-day message limits for one
 * configured service, while the superclass holds the service id and type. The class only stores
 * values through accessors and performs no checks on them.
 */
package com.dranomex.weblogger.serviceconfig;

public class ThingworxServiceConfiguration extends AdvancedServiceConfiguration {

	private String thingName;
	private String appKey;
	private Integer port;
	private String host;
	/**
	 * The cap value and its on/off flag are independent fields, and the cap defaults to 1000 but
	 * stays off until enabled.
	 */
	private boolean maxDailyMessagesEnabled = false;
	private int maxDailyMessages = 1000;
	/**
	 * Received commands start enabled.
	 */
	private boolean receivedCommandsEnabled = true;
	
	/**
	 * Host, port, thing name and app key stay null until set.
	 */
	public ThingworxServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}
	
	/**
	 * Copies host, port, thing name and app key, while the limit and command fields keep their
	 * defaults.
	 */
	public ThingworxServiceConfiguration(Integer serviceId, ServiceType serviceType, Object globalId, String host, Integer port, String thingName, String appKey) {
		super(serviceId, serviceType);
		this.thingName = thingName;
		this.appKey = appKey;
		this.port = port;
		this.host = host;
	}

	public String getThingName() {
		return thingName;
	}

	public void setThingName(String thingName) {
		this.thingName = thingName;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getMaxDailyMessages() {
		return maxDailyMessages;
	}

	public void setMaxDailyMessages(int maxDailyMessages) {
		this.maxDailyMessages = maxDailyMessages;
	}

	public boolean isMaxDailyMessagesEnabled() {
		return maxDailyMessagesEnabled;
	}

	public void setMaxDailyMessagesEnabled(boolean maxDailyMessagesEnabled) {
		this.maxDailyMessagesEnabled = maxDailyMessagesEnabled;
	}

	public boolean isReceivedCommandsEnabled() {
		return receivedCommandsEnabled;
	}

	public void setReceivedCommandsEnabled(boolean receivedCommandsEnabled) {
		this.receivedCommandsEnabled = receivedCommandsEnabled;
	}
	
}
