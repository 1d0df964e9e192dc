/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * a parsed message that answers a request.
 */

package com.serotonin.messaging;

public interface IncomingResponseMessage extends IncomingMessage{
}
