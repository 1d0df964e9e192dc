/*
 * What GenericDevice.send transmits; write puts its bytes into a queue.
 */
package com.dranomex.weblogger.protocol;

import com.serotonin.util.queue.ByteQueue;

public interface Request {

	void write(ByteQueue queue);

}
