/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Browse service response.
 */

package org.opcfoundation.ua.core;

public class BrowseResponse {

	private ResponseHeader responseHeader;
	private BrowseResult[] results;

	public BrowseResponse() {
	}

	public BrowseResponse(ResponseHeader responseHeader, BrowseResult[] results) {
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
