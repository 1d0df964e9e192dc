/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Call service response.
 */

package org.opcfoundation.ua.core;

public class CallResponse {

	private ResponseHeader responseHeader;
	private CallMethodResult[] results;

	public CallResponse() {
	}

	public CallResponse(ResponseHeader responseHeader, CallMethodResult[] results) {
		this.responseHeader = responseHeader;
		this.results = results;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public CallMethodResult[] getResults() {
		return results;
	}

	public void setResults(CallMethodResult[] results) {
		this.results = results;
	}

}
