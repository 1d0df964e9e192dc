/*
 * Converts between the application's Request/Response objects and serotonin messaging messages. It
 * builds the outgoing message for a request, parses an incoming message into a Response, and
 * supplies the parser that reads responses from the stream.
 */
package com.dranomex.weblogger.protocol.message;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.messaging.OutgoingRequestMessage;

public interface ProtocolMessageHandler {
	
    public OutgoingRequestMessage createOutgoingRequestMessage(Request request) throws TransportException;
    
    public Response parseIncomingResponseMessage(IncomingResponseMessage message) throws TransportException;
    
    public MessageParser getResponseMessageParser();
}
