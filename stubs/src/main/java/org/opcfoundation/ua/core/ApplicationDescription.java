/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * description of an OPC UA application.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.LocalizedText;

public class ApplicationDescription {

	private String applicationUri;
	private String productUri;
	private LocalizedText applicationName;
	private String[] discoveryUrls;

	public ApplicationDescription() {
	}

	/**
	 * Only four fields here; the stack's ApplicationDescription also carries the application type,
	 * gateway server URI and discovery profile URI.
	 */
	public ApplicationDescription(String applicationUri, String productUri, LocalizedText applicationName, String[] discoveryUrls) {
		this.applicationUri = applicationUri;
		this.productUri = productUri;
		this.applicationName = applicationName;
		this.discoveryUrls = discoveryUrls;
	}

	public String getApplicationUri() {
		return applicationUri;
	}

	public void setApplicationUri(String applicationUri) {
		this.applicationUri = applicationUri;
	}

	public String getProductUri() {
		return productUri;
	}

	public void setProductUri(String productUri) {
		this.productUri = productUri;
	}

	public LocalizedText getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(LocalizedText applicationName) {
		this.applicationName = applicationName;
	}

	public String[] getDiscoveryUrls() {
		return discoveryUrls;
	}

	public void setDiscoveryUrls(String[] discoveryUrls) {
		this.discoveryUrls = discoveryUrls;
	}

}
