/*
 * What GenericDevice.send returns; read fills it from a byte queue.
 */
package com.dranomex.weblogger.protocol;

import com.serotonin.util.queue.ByteQueue;

public interface Response {

	void read(ByteQueue queue);

}
