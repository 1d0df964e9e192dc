/*
 * Connects Sunways requests and responses to the generic messaging layer. It wraps a
 * SunwaysRequest in an outgoing message, and it gets the device response out of an incoming
 * SunwaysResponseMessage. It also supplies the parser that the messaging layer uses to read raw
 * responses into those messages.
 */
package com.dranomex.weblogger.protocol.sunways.msg;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.message.ProtocolMessageHandler;
import com.dranomex.weblogger.protocol.sunways.bean.SunwaysRequest;
import com.dranomex.weblogger.protocol.sunways.exception.SunwaysTransportException;
import com.dranomex.weblogger.protocol.sunways.msg.request.SunwaysRequestMessage;
import com.dranomex.weblogger.protocol.sunways.msg.response.SunwaysResponseMessage;
import com.dranomex.weblogger.protocol.sunways.msg.response.SunwaysResponseMessageParser;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.messaging.OutgoingRequestMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunwaysMessageHandler implements ProtocolMessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(SunwaysMessageHandler.class);

	public OutgoingRequestMessage createOutgoingRequestMessage(Request request) throws TransportException 
	{				
		// Requests from any other protocol are refused with SunwaysTransportException instead of
		// failing with a ClassCastException.
		if(!(request instanceof SunwaysRequest)) throw new SunwaysTransportException("La richiesta non è per il protocollo Sunways");
		
		SunwaysRequest protocolRequest = (SunwaysRequest) request;
		logger.debug("Creazione messaggio Sunways");
		return new SunwaysRequestMessage(protocolRequest);		
	}

	public Response parseIncomingResponseMessage(IncomingResponseMessage responseMsg) throws SunwaysTransportException 
	{
		if(!(responseMsg instanceof SunwaysResponseMessage)) throw new SunwaysTransportException("La risposta non è del protocollo Sunways");
		
		SunwaysResponseMessage protocolResponseMsg = (SunwaysResponseMessage) responseMsg;
		logger.debug("Creazione risposta Sunways");		
		// The response message already holds the decoded device response, so it is passed back as
		// it is.
		return protocolResponseMsg.getDeviceResponse();		
	}

	public MessageParser getResponseMessageParser() 
	{
		// A new parser is created on every call, so no parser instance is shared between callers.
		return new SunwaysResponseMessageParser();
	}
}
