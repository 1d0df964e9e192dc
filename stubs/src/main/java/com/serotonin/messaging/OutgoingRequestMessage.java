/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * a request to send on a transport.
 */

package com.serotonin.messaging;

public interface OutgoingRequestMessage {

	/** true when the request waits for an answer */
	boolean expectsResponse();

	/** the bytes to write */
	byte[] getMessageData();
}
