/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * BrowseNext service response.
 */

package org.opcfoundation.ua.core;

/**
 * Plain holder of header and results, without the clone method and encoding ids of the stack's
 * class.
 */
public class BrowseNextResponse {

	private ResponseHeader responseHeader;
	private BrowseResult[] results;

	public BrowseNextResponse() {
	}

	public BrowseNextResponse(ResponseHeader responseHeader, BrowseResult[] results) {
		this.responseHeader = responseHeader;
		this.results = results;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public BrowseResult[] getResults() {
		return results;
	}

	public void setResults(BrowseResult[] results) {
		this.results = results;
	}

}
