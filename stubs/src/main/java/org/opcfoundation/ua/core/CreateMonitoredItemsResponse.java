/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * CreateMonitoredItems service response.
 */

package org.opcfoundation.ua.core;

/**
 * Plain holder of header and results, lacking the clone method and encoding ids of the stack's
 * class.
 */
public class CreateMonitoredItemsResponse {

	private ResponseHeader responseHeader;
	private MonitoredItemCreateResult[] results;

	public CreateMonitoredItemsResponse() {
	}

	public CreateMonitoredItemsResponse(ResponseHeader responseHeader, MonitoredItemCreateResult[] results) {
		this.responseHeader = responseHeader;
		this.results = results;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public MonitoredItemCreateResult[] getResults() {
		return results;
	}

	public void setResults(MonitoredItemCreateResult[] results) {
		this.results = results;
	}

}
