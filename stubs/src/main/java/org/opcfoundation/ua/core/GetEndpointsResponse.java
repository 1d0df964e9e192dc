/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * GetEndpoints service response.
 */

package org.opcfoundation.ua.core;

/**
 * Plain holder of header and endpoints, without the stack's clone method or encoding ids.
 */
public class GetEndpointsResponse {

	private ResponseHeader responseHeader;
	private EndpointDescription[] endpoints;

	public GetEndpointsResponse() {
	}

	public GetEndpointsResponse(ResponseHeader responseHeader, EndpointDescription[] endpoints) {
		this.responseHeader = responseHeader;
		this.endpoints = endpoints;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public EndpointDescription[] getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(EndpointDescription[] endpoints) {
		this.endpoints = endpoints;
	}

}
