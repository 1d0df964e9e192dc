/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * where and how the edge client connects.
 */

package com.thingworx.communications.client;

public class ClientConfigurator {

	private String uri;
	private String appKey;
	private boolean ignoreSSLErrors;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void ignoreSSLErrors(boolean ignore) {
		this.ignoreSSLErrors = ignore;
	}

	public boolean isIgnoreSSLErrors() {
		return ignoreSSLErrors;
	}
}
