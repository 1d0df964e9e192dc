package com.dranomex.weblogger.protocol.mastervolt.msg.response;

import com.serotonin.messaging.IncomingMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MastervoltResponseMessageParser implements MessageParser {

    private final static Logger logger = LoggerFactory.getLogger(MastervoltResponseMessageParser.class);

    /**
     * Below 9 bytes (the shortest valid frame) returns null to wait for more data; any parse
     * failure, including a bad checksum or unknown command, is logged at debug level and rethrown
     * to the caller.
     */
    public IncomingMessage parseMessage(ByteQueue queue) throws Exception {
	// Se la lunghezza minima della risposta non è raggiunta, ritorna null per ricominciare ad aspettare
	if (queue.size() < 9) {
	    logger.debug("Pacchetto ricevuto troppo corto: {} byte", queue.size());
	    return null;
	}

	try {
	    return MastervoltResponseMessage.createMastervoltResponseMessage(queue);
	} catch (Exception e) {
	    logger.debug("Errore durante il parsing della risposta", e);
	    throw e;
	}
    }

}
