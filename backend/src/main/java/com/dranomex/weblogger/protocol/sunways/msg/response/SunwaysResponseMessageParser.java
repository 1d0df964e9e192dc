package com.dranomex.weblogger.protocol.sunways.msg.response;

import com.serotonin.messaging.IncomingMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunwaysResponseMessageParser implements MessageParser {

	private static final Logger logger = LoggerFactory.getLogger(SunwaysResponseMessageParser.class);
	
    @Override
    public IncomingMessage parseMessage(ByteQueue queue) throws Exception {
        // Fewer than 13 bytes returns null, so the caller keeps buffering. Any parse or checksum
        // exception is logged and also returns null, so nothing is thrown to the caller.
        final int messageSize = 13;
        
        // Se il messaggio è troppo corto non fare niente: si attende che il messaggio venga ricevuto completamente
        if (queue.size()<messageSize) {
        	logger.debug("Pacchetto ricevuto troppo corto: {} byte", queue.size());
        	return null;
        }
        // Si considera il primo byte (indirizzo mittente) e rispettivamente i dati ricevuti e il checksum
        try {
            return SunwaysResponseMessage.createSunwaysResponseMessage(queue);
        } catch (Exception e) {
            // Risposta scartata
            logger.debug("Errore durante il parsing della risposta", e);
            return null;
        }
    }
}
