/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * failure of an OPC UA service or connection.
 */

package org.opcfoundation.ua.common;

import org.opcfoundation.ua.builtintypes.StatusCode;

public class ServiceResultException extends Exception {

	private static final long serialVersionUID = 1L;

	private final StatusCode statusCode;

	public ServiceResultException(String message) {
		super(message);
		this.statusCode = new StatusCode(0x80010000L);
	}

	public ServiceResultException(Throwable cause) {
		super(cause);
		this.statusCode = new StatusCode(0x80010000L);
	}

	public ServiceResultException(StatusCode statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
