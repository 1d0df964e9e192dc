/*
 * Adapts the Fronius message classes to the generic ProtocolMessageHandler contract. Outgoing
 * requests are wrapped in a FroniusRequestMessage, incoming bytes go to a new
 * FroniusResponseMessageParser, and each parsed message is unwrapped back into its device
 * response. Both conversions check the runtime type first and refuse objects of another protocol
 * with a TransportException.
 */
package com.dranomex.weblogger.protocol.fronius.msg;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.fronius.msg.request.FroniusRequestMessage;
import com.dranomex.weblogger.protocol.fronius.msg.response.FroniusResponseMessage;
import com.dranomex.weblogger.protocol.fronius.msg.response.FroniusResponseMessageParser;
import com.dranomex.weblogger.protocol.fronius.request.FroniusRequest;
import com.dranomex.weblogger.protocol.message.ProtocolMessageHandler;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.messaging.OutgoingRequestMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestione messaggi inviati/ricevuti con prot Fronius
 * 
 *
 */
public class FroniusMessageHandler implements ProtocolMessageHandler {

	private static final Logger logger = LoggerFactory.getLogger(FroniusMessageHandler.class);

	@Override
	public OutgoingRequestMessage createOutgoingRequestMessage(Request request) throws TransportException {
		// Any Request that is not a FroniusRequest is refused before the cast, so the cast below
		// cannot throw ClassCastException.
		if (!(request instanceof FroniusRequest)) {
			throw new TransportException("La richiesta non è per il protocollo Fronius");
		}
		
		FroniusRequest froniusRequest = (FroniusRequest) request;
		logger.debug("Creazione messaggio Fronius");
		return new FroniusRequestMessage(froniusRequest);
	}

	@Override
	public Response parseIncomingResponseMessage(IncomingResponseMessage responseMsg) throws TransportException {
		// Only messages built by FroniusResponseMessageParser pass this check, and the Response
		// returned is the FroniusResponse that the parser decoded.
		if (!(responseMsg instanceof FroniusResponseMessage)) {
			throw new TransportException("La risposta non è del protocollo Fronius");
		}	
		
		FroniusResponseMessage froniusResponseMsg = (FroniusResponseMessage) responseMsg;		
		logger.debug("Parsing risposta Fronius");
		return froniusResponseMsg.getDeviceResponse();
	}

	@Override
	public MessageParser getResponseMessageParser() {		
		// Makes a new parser on each call; the parser has no instance state of its own.
		return new FroniusResponseMessageParser();
	}

}
