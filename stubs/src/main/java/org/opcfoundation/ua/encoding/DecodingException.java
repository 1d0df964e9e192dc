/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a value could not be decoded.
 */

package org.opcfoundation.ua.encoding;

public class DecodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodingException(String message) {
		super(message);
	}
}
