/*
 * Serotonin MessageParser for SMA Net replies. It unescapes the buffered bytes and passes them to
 * SmaNetResponseMessageFactory. It returns null when the data is too short or fails to parse.
 */
package com.dranomex.weblogger.protocol.smanet.msg.response;

import com.dranomex.weblogger.protocol.smanet.msg.EscapeUtil;
import com.serotonin.messaging.IncomingMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmaNetResponseMessageParser implements MessageParser {

    private final Logger logger = LoggerFactory.getLogger(SmaNetResponseMessageParser.class);

    @Override
    public IncomingMessage parseMessage(ByteQueue queue) throws Exception {
        // Below 15 buffered bytes it returns null without unescaping or parsing.
        if (queue.size() < 15) {
            logger.debug("Pacchetto ricevuto troppo corto: {} byte", queue.size());
            return null;
        }
        // Any parse failure, including a CRC or framing error, is logged at debug and becomes
        // null, the same result as input that is too short.
        try {
            return SmaNetResponseMessageFactory.createSmaNetResponseMessage(EscapeUtil.unescape(queue));
        } catch (Exception e) {
            logger.debug("Errore durante il parsing della risposta", e);
            return null;
        }
    }

}
