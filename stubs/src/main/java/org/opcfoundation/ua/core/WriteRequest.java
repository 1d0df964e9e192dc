/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Write service request.
 */

package org.opcfoundation.ua.core;

/**
 * Unlike the real stack's class, this one neither extends AbstractStructure nor implements
 * ServiceRequest.
 */
public class WriteRequest {

	private RequestHeader requestHeader;
	private WriteValue[] nodesToWrite;

	public WriteRequest() {
	}

	public WriteRequest(RequestHeader requestHeader, WriteValue[] nodesToWrite) {
		this.requestHeader = requestHeader;
		this.nodesToWrite = nodesToWrite;
	}

	public RequestHeader getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(RequestHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public WriteValue[] getNodesToWrite() {
		return nodesToWrite;
	}

	public void setNodesToWrite(WriteValue[] nodesToWrite) {
		this.nodesToWrite = nodesToWrite;
	}

}
