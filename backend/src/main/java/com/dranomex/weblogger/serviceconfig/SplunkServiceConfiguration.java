/*
 * Holds connection settings (host, port, token) and daily message limits for one configured
 * service, on top of what the superclass keeps for the service id and type. Values are only stored
 * and returned through getters and setters, and nothing here validates or uses them.
 */
package com.dranomex.weblogger.serviceconfig;

public class SplunkServiceConfiguration extends AdvancedServiceConfiguration {
	private String token;
	private Integer port;
	private String host;
	/**
	 * The daily cap below is stored whatever this flag says, and the flag starts false, so a fresh
	 * configuration carries a cap of 1000 that is switched off.
	 */
	private boolean maxDailyMessagesEnabled = false;
	private int maxDailyMessages = 1000;
	/**
	 * Starts true, unlike the daily cap flag.
	 */
	private boolean receivedCommandsEnabled = true;
	
	/**
	 * Leaves host, port and token null until the setters fill them.
	 */
	public SplunkServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}
	
	/**
	 * Copies host, port and token, while the limit and command fields keep their defaults.
	 */
	public SplunkServiceConfiguration(Integer serviceId, ServiceType serviceType, String host, Integer port, String token) {
		super(serviceId, serviceType);
		this.token = token;
		this.port = port;
		this.host = host;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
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
