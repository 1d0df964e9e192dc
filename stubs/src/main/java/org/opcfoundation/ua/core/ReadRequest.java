/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Read service request.
 */

package org.opcfoundation.ua.core;

/**
 * Unlike the real stack's class, this one does not extend AbstractStructure, so it is not an
 * IEncodeable and has no clone.
 */
public class ReadRequest {

	private RequestHeader requestHeader;
	private Double maxAge;
	private TimestampsToReturn timestampsToReturn;
	private ReadValueId[] nodesToRead;

	public ReadRequest() {
	}

	public ReadRequest(RequestHeader requestHeader, Double maxAge, TimestampsToReturn timestampsToReturn, ReadValueId[] nodesToRead) {
		this.requestHeader = requestHeader;
		this.maxAge = maxAge;
		this.timestampsToReturn = timestampsToReturn;
		this.nodesToRead = nodesToRead;
	}

	public RequestHeader getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(RequestHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public Double getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(Double maxAge) {
		this.maxAge = maxAge;
	}

	public TimestampsToReturn getTimestampsToReturn() {
		return timestampsToReturn;
	}

	public void setTimestampsToReturn(TimestampsToReturn timestampsToReturn) {
		this.timestampsToReturn = timestampsToReturn;
	}

	public ReadValueId[] getNodesToRead() {
		return nodesToRead;
	}

	public void setNodesToRead(ReadValueId[] nodesToRead) {
		this.nodesToRead = nodesToRead;
	}

}
