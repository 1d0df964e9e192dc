/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a value could not be encoded.
 */

package org.opcfoundation.ua.encoding;

public class EncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncodingException(String message) {
		super(message);
	}
}
