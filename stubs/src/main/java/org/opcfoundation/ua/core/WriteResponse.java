/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Write service response.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * Unlike the real stack's class, there is no diagnosticInfos array and no AbstractStructure base.
 */
public class WriteResponse {

	private ResponseHeader responseHeader;
	private StatusCode[] results;

	public WriteResponse() {
	}

	public WriteResponse(ResponseHeader responseHeader, StatusCode[] results) {
		this.responseHeader = responseHeader;
		this.results = results;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public StatusCode[] getResults() {
		return results;
	}

	public void setResults(StatusCode[] results) {
		this.results = results;
	}

}
