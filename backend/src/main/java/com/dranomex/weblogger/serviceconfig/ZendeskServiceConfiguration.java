/*
 * Mutable settings of one Zendesk service, keyed by UUID and stored without checks. clientEndpoint
 * and url are separate fields: setting one never changes the other, so url has to be set on its
 * own before anything reads it. status starts false.
 */
package com.dranomex.weblogger.serviceconfig;

import java.util.UUID;

/**
 * Zendesk service settings, identified by UUID: the client endpoint entered in the page, the API
 * url the sender calls (taken from the endpoint when the page loads), the credentials and whether
 * the service is running.
 */
public class ZendeskServiceConfiguration extends AdvancedServiceConfiguration {

	private String clientEndpoint;
	private String url;
	private String username;
	private String password;
	private boolean status;

	public ZendeskServiceConfiguration(UUID serviceUUID, ServiceType serviceType) {
		super(serviceUUID, serviceType);
	}

	public String getClientEndpoint() {
		return clientEndpoint;
	}

	public void setClientEndpoint(String clientEndpoint) {
		this.clientEndpoint = clientEndpoint;
	}

	/**
	 * Null until seturl is called.
	 */
	public String geturl() {
		return url;
	}

	public void seturl(String url) {
		this.url = url;
	}

	public String getusername() {
		return username;
	}

	public void setusername(String username) {
		this.username = username;
	}

	public String getpassword() {
		return password;
	}

	public void setpassword(String password) {
		this.password = password;
	}

	public boolean getstatus() {
		return status;
	}

	public void setstatus(boolean status) {
		this.status = status;
	}
}
