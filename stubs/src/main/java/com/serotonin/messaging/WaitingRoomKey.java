/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * key that pairs an answer with the request waiting for it (equals/hashCode).
 */

package com.serotonin.messaging;

public interface WaitingRoomKey {
}
