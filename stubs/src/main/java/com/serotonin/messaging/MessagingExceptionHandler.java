/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * receives the errors met while reading or handling incoming data.
 */

package com.serotonin.messaging;

public interface MessagingExceptionHandler {

	void receivedException(Exception e);
}
