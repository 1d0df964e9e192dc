/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * builds the keys that pair answers with requests.
 */

package com.serotonin.messaging;

public interface WaitingRoomKeyFactory {

	WaitingRoomKey createWaitingRoomKey(OutgoingRequestMessage request);

	WaitingRoomKey createWaitingRoomKey(IncomingResponseMessage response);
}
