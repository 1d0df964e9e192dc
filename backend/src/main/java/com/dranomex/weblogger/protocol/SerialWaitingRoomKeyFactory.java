/*
 * Maps every outgoing request and every incoming response to one shared key, so the waiting room
 * matches whatever response arrives to the single outstanding request, whatever its content.
 */
package com.dranomex.weblogger.protocol;

import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.messaging.WaitingRoomKey;
import com.serotonin.messaging.WaitingRoomKeyFactory;

/**
 * Su una linea seriale c'e' una sola richiesta in attesa alla volta: richiesta e risposta hanno
 * sempre la stessa chiave, cosi' qualsiasi risposta arrivata e' consegnata alla richiesta in corso.
 */
public class SerialWaitingRoomKeyFactory implements WaitingRoomKeyFactory {

	private static final WaitingRoomKey SERIAL_KEY = new SerialWaitingRoomKey();

	@Override
	public WaitingRoomKey createWaitingRoomKey(OutgoingRequestMessage request) {
		return SERIAL_KEY;
	}

	@Override
	public WaitingRoomKey createWaitingRoomKey(IncomingResponseMessage response) {
		return SERIAL_KEY;
	}

	/**
	 * All instances are equal, since only one exchange is pending on the line.
	 */
	private static final class SerialWaitingRoomKey implements WaitingRoomKey {

		@Override
		public int hashCode() {
			// A constant hash keeps all keys in one bucket, consistent with equals, which treats
			// every instance as equal.
			return 1;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof SerialWaitingRoomKey;
		}
	}
}
