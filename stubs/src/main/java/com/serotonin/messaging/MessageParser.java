/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * turns the received bytes into a message.
 */

package com.serotonin.messaging;

import com.serotonin.util.queue.ByteQueue;

public interface MessageParser {

	/**
	 * Parses one message from the head of the queue, removing its bytes.
	 *
	 * @return the message, or null when the queue does not hold a whole message yet
	 */
	IncomingMessage parseMessage(ByteQueue queue) throws Exception;
}
