/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * answers the requests that arrive unasked (the type of a MessageControl.start argument).
 */

package com.serotonin.messaging;

public interface RequestHandler {

	/**
	 * @return the bytes of the answer, or null for none
	 */
	byte[] handleRequest(IncomingMessage request) throws Exception;
}
