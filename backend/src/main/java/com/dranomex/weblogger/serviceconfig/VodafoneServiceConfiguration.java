/*
 * Holds host, port and app key for one configured service, plus a daily sendable-message cap, a
 * flag for whether that cap is set, and a received-commands flag. Apart from the constructors it
 * is plain getters and setters with no validation.
 */
package com.dranomex.weblogger.serviceconfig;

public class VodafoneServiceConfiguration extends AdvancedServiceConfiguration {
	
	private String appKey;
	private Integer port;
	private String host;
	/**
	 * False by default, so the 1000 cap below starts switched off. The flag and the cap change
	 * through separate setters.
	 */
	private boolean maxDailyMessagesSet = false;
	private int maxDailySendableMessages = 1000;
	private boolean receivedCommandsEnabled = true;
	
	public VodafoneServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}
	
	/**
	 * Copies host, port and app key only, while the cap and command flags keep their defaults.
	 */
	public VodafoneServiceConfiguration(Integer serviceId, ServiceType serviceType, Object globalId, String host, Integer port, String appKey) {
		super(serviceId, serviceType);
		this.appKey = appKey;
		this.port = port;
		this.host = host;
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

	public int getMaxDailySendableMessages() {
		return maxDailySendableMessages;
	}

	public void setMaxDailySendableMessages(int maxSendableMessages) {
		this.maxDailySendableMessages = maxSendableMessages;
	}

	public boolean isMaxDailyMessagesSet() {
		return maxDailyMessagesSet;
	}

	public void setMaxDailyMessagesSet(boolean maxDailyMessagesSet) {
		this.maxDailyMessagesSet = maxDailyMessagesSet;
	}

	public boolean isReceivedCommandsEnabled() {
		return receivedCommandsEnabled;
	}

	/**
	 * The parameter name differs, but it sets the received-commands flag.
	 */
	public void setReceivedCommandsEnabled(boolean receivedMessagesEnabled) {
		this.receivedCommandsEnabled = receivedMessagesEnabled;
	}
}
