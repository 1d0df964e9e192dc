/*
 * Adapts the power-one message classes to the generic ProtocolMessageHandler contract used by the
 * serial transport. Outgoing requests must be PoweroneRequest beans, which are wrapped in
 * PoweroneRequestMessage for framing and CRC. Incoming frames are decoded by
 * PoweroneResponseMessageParser into PoweroneResponseMessage, from which the decoded
 * PoweroneResponse is unwrapped here. A request or response of any other protocol is rejected with
 * a PoweroneTransportException without a device id.
 */
package com.dranomex.weblogger.protocol.powerone.msg;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.message.ProtocolMessageHandler;
import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.powerone.exception.PoweroneTransportException;
import com.dranomex.weblogger.protocol.powerone.msg.request.PoweroneRequestMessage;
import com.dranomex.weblogger.protocol.powerone.msg.response.PoweroneResponseMessage;
import com.dranomex.weblogger.protocol.powerone.msg.response.PoweroneResponseMessageParser;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.messaging.OutgoingRequestMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoweroneMessageHandler implements ProtocolMessageHandler {
    private final Logger logger = LoggerFactory.getLogger(PoweroneMessageHandler.class);

    @Override
    public OutgoingRequestMessage createOutgoingRequestMessage(Request request) throws TransportException {
        // Only power-one request beans can be framed. Any other Request type, including null,
        // fails the instanceof test and is rejected.
        if(request instanceof PoweroneRequest) {
            PoweroneRequest poweroneRequest = (PoweroneRequest) request;

            logger.debug("Creazione messaggio power-one");
            return new PoweroneRequestMessage(poweroneRequest);
        } else {
            throw new PoweroneTransportException("La richiesta non è per il protocollo power-one");
        }

    }

    @Override
    public Response parseIncomingResponseMessage(IncomingResponseMessage responseMsg) throws PoweroneTransportException {
        // The parser from getResponseMessageParser builds PoweroneResponseMessage instances, so
        // other message types mean a mismatched handler.
        if(responseMsg instanceof PoweroneResponseMessage) {
            PoweroneResponseMessage poweroneResponseMsg = (PoweroneResponseMessage)responseMsg;

            logger.debug("Parsing risposta power-one");
            return poweroneResponseMsg.getDeviceResponse();
        } else {
            throw new PoweroneTransportException("La risposta non è del protocollo power-one");
        }

    }

    @Override
    public MessageParser getResponseMessageParser() {
        // A fresh parser per call. The parser keeps no state between frames.
        return new PoweroneResponseMessageParser();
    }
}
