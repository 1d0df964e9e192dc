/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * a message parsed from the incoming bytes.
 */

package com.serotonin.messaging;

public interface IncomingMessage {
}
