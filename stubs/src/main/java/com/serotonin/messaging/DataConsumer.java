/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * receives the bytes a transport reads.
 */

package com.serotonin.messaging;

public interface DataConsumer {

	void data(byte[] b, int len);

	void handleIOException(java.io.IOException e);
}
