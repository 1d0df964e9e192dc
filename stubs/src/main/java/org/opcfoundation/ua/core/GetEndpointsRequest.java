/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * GetEndpoints service request.
 */

package org.opcfoundation.ua.core;

/**
 * Plain getter and setter holder of the request fields, without the clone method and encoding ids
 * of the stack's structure.
 */
public class GetEndpointsRequest {

	private RequestHeader requestHeader;
	private String endpointUrl;
	private String[] localeIds;
	private String[] profileUris;

	public GetEndpointsRequest() {
	}

	public GetEndpointsRequest(RequestHeader requestHeader, String endpointUrl, String[] localeIds, String[] profileUris) {
		this.requestHeader = requestHeader;
		this.endpointUrl = endpointUrl;
		this.localeIds = localeIds;
		this.profileUris = profileUris;
	}

	public RequestHeader getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(RequestHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public String getEndpointUrl() {
		return endpointUrl;
	}

	public void setEndpointUrl(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	public String[] getLocaleIds() {
		return localeIds;
	}

	public void setLocaleIds(String[] localeIds) {
		this.localeIds = localeIds;
	}

	public String[] getProfileUris() {
		return profileUris;
	}

	public void setProfileUris(String[] profileUris) {
		this.profileUris = profileUris;
	}

}
