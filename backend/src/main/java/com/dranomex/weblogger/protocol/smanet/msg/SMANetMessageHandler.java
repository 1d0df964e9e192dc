/*
 * Converts between generic request and response objects and SMA Net messages. An outgoing request
 * must be a SmaNetRequest and is wrapped in a SmaNetRequestMessage. Incoming messages, single or
 * multi-telegram, must be SmaNetResponseMessage instances and are turned into a Response by
 * SmaNetResponseFactory from a header and user data. For multi-telegram replies, the user data of
 * each telegram is concatenated in list order before one response is built.
 */
package com.dranomex.weblogger.protocol.smanet.msg;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.message.MultiTelegramProtocolMessageHandler;
import com.dranomex.weblogger.protocol.message.MultiTelegramRequestFactory;
import com.dranomex.weblogger.protocol.message.MultiTelegramResponseMessage;
import com.dranomex.weblogger.protocol.smanet.SmaNetHeader;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetMultiTelegramRequestCreator;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetRequest;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetResponseFactory;
import com.dranomex.weblogger.protocol.smanet.exception.SmaNetTransportException;
import com.dranomex.weblogger.protocol.smanet.msg.request.SmaNetRequestMessage;
import com.dranomex.weblogger.protocol.smanet.msg.response.SmaNetResponseMessage;
import com.dranomex.weblogger.protocol.smanet.msg.response.SmaNetResponseMessageParser;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.util.queue.ByteQueue;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMANetMessageHandler implements
		MultiTelegramProtocolMessageHandler {
	private final Logger logger = LoggerFactory.getLogger(SMANetMessageHandler.class);

	@Override
	public OutgoingRequestMessage createOutgoingRequestMessage(Request request) 
			throws TransportException {
		// Any other Request type is rejected with a SmaNetTransportException carrying device id
		// -1, rather than failing later with a ClassCastException.
		if(!(request instanceof SmaNetRequest)) {
			throw new SmaNetTransportException("La richiesta non è per il protocollo SMA Net");
		}
		SmaNetRequest protocolRequest = (SmaNetRequest) request;
		logger.debug("Creazione messaggio SMA Net");
		return new SmaNetRequestMessage(protocolRequest);
	}
	
	@Override
	public Response parseIncomingResponseMessage(IncomingResponseMessage responseMsg) 
			throws SmaNetTransportException {
		// A null message yields a null response instead of an exception, so callers must handle
		// null.
		if(responseMsg == null) {
			return null;
		}
		if(!(responseMsg instanceof SmaNetResponseMessage)) {
			throw new SmaNetTransportException("La risposta non è del protocollo SMA Net");
		}
		SmaNetResponseMessage protocolResponseMsg = (SmaNetResponseMessage) responseMsg;
		logger.debug("Creazione risposta SMA Net");
		return SmaNetResponseFactory.createResponse(
				protocolResponseMsg.getHeader(),
				protocolResponseMsg.getUserData());
	}

	@Override
	public Response parseIncomingResponseMessages(
			LinkedList<MultiTelegramResponseMessage> responseMessages)
			throws TransportException {
		logger.debug("Ricostruzione userData da SMA Net multitelegramma");
		// Telegrams are joined in list order, so the list must already be in sequence. A single
		// non-SMA Net telegram aborts the whole reassembly.
		ByteQueue completeUserDataQueue = new ByteQueue();
		for (MultiTelegramResponseMessage msg : responseMessages) {
			if (!(msg instanceof SmaNetResponseMessage)) {
				throw new SmaNetTransportException(
						"Una delle risposte non è del protocollo SMA Net");
			}
			SmaNetResponseMessage protocolResponseMsg = (SmaNetResponseMessage) msg;
			logger.debug("Recupero userData da un telegramma SMA Net");
			completeUserDataQueue.push(protocolResponseMsg.getUserData());
		}
		logger.debug("Creazione risposta SMA Net");
		// On an empty list the loop above does nothing, and getLast throws NoSuchElementException
		// here.
		SmaNetHeader header = ((SmaNetResponseMessage)responseMessages.getLast()).getHeader();
		logger.debug("userData completo: {}", completeUserDataQueue.toString());
		// stessa interpretazione dello userData vale per tutti i telegrammi
		// prendo header dall'ultimo
		return SmaNetResponseFactory.createResponse(header, completeUserDataQueue);
	}

	@Override
	public MessageParser getResponseMessageParser() {
		// A new parser instance is created on every call instead of being reused.
		return new SmaNetResponseMessageParser();
	}

	@Override
	public MultiTelegramRequestFactory getMultiTelegramRequestFactory() {
		// A new multi-telegram request creator is returned each time, just as for the parser
		// above.
		return new SmaNetMultiTelegramRequestCreator();
	}

}
