/*
 * Entry point for incoming bytes: refuses buffers shorter than the smallest frame, passes the rest
 * to FroniusResponseMessage, and turns any failure into a null result.
 */
package com.dranomex.weblogger.protocol.fronius.msg.response;

import com.serotonin.messaging.IncomingMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utility per il parsing della risposta in arrivo
 * 
 *
 */
public class FroniusResponseMessageParser implements MessageParser {

	private static final Logger logger = LoggerFactory.getLogger(FroniusResponseMessageParser.class);

	@Override
	public IncomingMessage parseMessage(ByteQueue queue) throws Exception {
		
		// Eight bytes is the smallest frame, one with an empty payload; shorter input returns null
		// without touching the queue.
		if (queue.size() < 8) { // start (3) + lunghezza + tipo + id + comando + checksum
			logger.debug("Pacchetto ricevuto troppo corto: {} byte", queue.size());
			return null;
		}

		try {
			return FroniusResponseMessage.createFroniusResponseMessage(queue);			
		} catch (Exception e) {
			// Checksum, start-byte and unsupported-command errors are all only logged at debug
			// level here, so callers get null instead of an exception.
			logger.debug("Errore durante il parsing della risposta", e);
			return null;			
		}
	}
}
