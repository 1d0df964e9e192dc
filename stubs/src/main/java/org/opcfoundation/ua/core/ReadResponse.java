/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Read service response.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;

/**
 * Unlike the real stack's class, there is no diagnosticInfos array and no AbstractStructure base.
 */
public class ReadResponse {

	private ResponseHeader responseHeader;
	private DataValue[] results;

	public ReadResponse() {
	}

	public ReadResponse(ResponseHeader responseHeader, DataValue[] results) {
		this.responseHeader = responseHeader;
		this.results = results;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public DataValue[] getResults() {
		return results;
	}

	public void setResults(DataValue[] results) {
		this.results = results;
	}

}
