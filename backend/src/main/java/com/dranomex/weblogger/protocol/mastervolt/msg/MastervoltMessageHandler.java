/*
 * Bridges the generic Request and Response types to the serotonin messaging layer for Mastervolt.
 * Outgoing requests are wrapped in MastervoltRequestMessage, whose getMessageData serialises them.
 * Incoming bytes become a MastervoltResponseMessage through the parser returned here, which is
 * then unwrapped back into a Response. Both conversions reject objects of another protocol with a
 * MastervoltTransportException instead of failing with a ClassCastException.
 */
package com.dranomex.weblogger.protocol.mastervolt.msg;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.mastervolt.exception.MastervoltTransportException;
import com.dranomex.weblogger.protocol.mastervolt.msg.request.MastervoltRequestMessage;
import com.dranomex.weblogger.protocol.mastervolt.msg.response.MastervoltResponseMessage;
import com.dranomex.weblogger.protocol.mastervolt.msg.response.MastervoltResponseMessageParser;
import com.dranomex.weblogger.protocol.mastervolt.request.MastervoltRequest;
import com.dranomex.weblogger.protocol.message.ProtocolMessageHandler;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.messaging.OutgoingRequestMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MastervoltMessageHandler implements ProtocolMessageHandler {

    private final static Logger logger = LoggerFactory.getLogger(MastervoltMessageHandler.class);

    /**
     * Only checks the type and wraps the request; it is not serialised until the messaging layer
     * asks the message for its data.
     */
    public OutgoingRequestMessage createOutgoingRequestMessage(Request request) throws TransportException {
	if (!(request instanceof MastervoltRequest)) {
	    throw new MastervoltTransportException("La richiesta non è per il protocollo Mastervolt");
	}

	MastervoltRequest mastervoltRequest = (MastervoltRequest) request;
	logger.debug("Creazione messaggio Mastervolt");
	return new MastervoltRequestMessage(mastervoltRequest);
    }

    /**
     * Expects messages produced by MastervoltResponseMessageParser and returns the
     * MastervoltResponse they already hold, with no further decoding.
     */
    public Response parseIncomingResponseMessage(IncomingResponseMessage responseMsg)
	    throws MastervoltTransportException {
	if (!(responseMsg instanceof MastervoltResponseMessage)) {
	    throw new MastervoltTransportException("La risposta non è del protocollo Mastervolt");
	}

	MastervoltResponseMessage mastervoltResponseMsg = (MastervoltResponseMessage) responseMsg;
	logger.debug("Parsing risposta Mastervolt");
	return mastervoltResponseMsg.getDeviceResponse();
    }

    /**
     * A new parser is returned on every call; the parser keeps no state of its own.
     */
    public MessageParser getResponseMessageParser() {
	return new MastervoltResponseMessageParser();
    }

}
