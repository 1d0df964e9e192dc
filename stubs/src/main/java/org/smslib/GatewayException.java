/*
 * Stand-in for SMSLib 3.5 (org.smslib, not served):
 * error of a gateway (the modem did not answer as expected).
 */

package org.smslib;

public class GatewayException extends Exception {

	private static final long serialVersionUID = 1L;

	public GatewayException(String message) {
		super(message);
	}

	public GatewayException(String message, Throwable cause) {
		super(message, cause);
	}
}
