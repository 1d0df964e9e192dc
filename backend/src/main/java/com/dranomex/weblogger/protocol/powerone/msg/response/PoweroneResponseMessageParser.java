/*
 * Turns bytes received from the serial line into PoweroneResponseMessage objects. Buffers shorter
 * than eight bytes, and any decoding failure including a CRC mismatch, yield null instead of a
 * message or an exception.
 */
package com.dranomex.weblogger.protocol.powerone.msg.response;

import com.serotonin.messaging.IncomingMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoweroneResponseMessageParser implements MessageParser {
    private final Logger logger = LoggerFactory.getLogger(PoweroneResponseMessageParser.class);

    @Override
    public IncomingMessage parseMessage(ByteQueue queue) throws Exception {
        // With fewer than 8 bytes a full reply cannot be present, so nothing is parsed and the
        // queue is left untouched.
        if(queue.size() < 8) { // Lunghezza minima di una risposta
            logger.debug("Pacchetto ricevuto troppo corto: {} byte", queue.size());
            return null;
        }

        // DESERIALIZZA RESPONSE
        try {
            return PoweroneResponseMessage.createPoweroneResponseMessage(queue);
        } catch (Exception e) {
            // Bad CRCs and short payloads end up here too, logged only at debug level.
            logger.debug("Errore durante il parsing della risposta", e);
            return null;
        }
    }
}
