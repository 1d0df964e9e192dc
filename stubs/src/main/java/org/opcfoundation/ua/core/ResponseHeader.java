/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * header of a service response.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.StatusCode;

public class ResponseHeader {

	private DateTime timestamp;
	private StatusCode serviceResult;

	public ResponseHeader() {
	}

	public ResponseHeader(DateTime timestamp, StatusCode serviceResult) {
		this.timestamp = timestamp;
		this.serviceResult = serviceResult;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(DateTime timestamp) {
		this.timestamp = timestamp;
	}

	public StatusCode getServiceResult() {
		return serviceResult;
	}

	public void setServiceResult(StatusCode serviceResult) {
		this.serviceResult = serviceResult;
	}

}
