/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * header of a service request.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Unlike the real stack's class, it lacks returnDiagnostics, auditEntryId and additionalHeader,
 * and has no all-fields constructor.
 */
public class RequestHeader {

	private NodeId authenticationToken;
	private DateTime timestamp;
	private UnsignedInteger requestHandle;
	private UnsignedInteger timeoutHint;

	public RequestHeader() {
	}

	public NodeId getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(NodeId authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(DateTime timestamp) {
		this.timestamp = timestamp;
	}

	public UnsignedInteger getRequestHandle() {
		return requestHandle;
	}

	public void setRequestHandle(UnsignedInteger requestHandle) {
		this.requestHandle = requestHandle;
	}

	public UnsignedInteger getTimeoutHint() {
		return timeoutHint;
	}

	public void setTimeoutHint(UnsignedInteger timeoutHint) {
		this.timeoutHint = timeoutHint;
	}

}
