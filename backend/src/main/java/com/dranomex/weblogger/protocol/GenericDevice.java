package com.dranomex.weblogger.protocol;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.message.MultiTelegramProtocolMessageHandler;
import com.dranomex.weblogger.protocol.message.MultiTelegramRequestFactory;
import com.dranomex.weblogger.protocol.message.MultiTelegramResponseMessage;
import com.dranomex.weblogger.protocol.message.ProtocolMessageHandler;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageControl;
import com.serotonin.messaging.MessagingExceptionHandler;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.messaging.StreamTransport;

import java.io.IOException;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request/response link to a device: subclasses open the port and transport, this class drives
 * MessageControl and joins multi-telegram replies.
 */
public abstract class GenericDevice {

	private static final Logger logger = LoggerFactory.getLogger(GenericDevice.class);

	/**
	 * Defaults until a setter runs: timeout 500, 2 retries, no discard delay; the setters clamp
	 * values out of range.
	 */
	private int timeout = 500;
	private int retries = 2;
	private int discardDataDelay = 0;

	protected boolean initialized;
	protected MessageControl conn;
	protected StreamTransport transport;
	protected ProtocolMessageHandler protocolHandler;

	public GenericDevice(ProtocolMessageHandler protocolHandler) {
		this.protocolHandler = protocolHandler;
	}

	public void init() throws ProtocolInitException {
		// -1 keeps the transport's own read delay.
		init(-1);
	}

	public void init(int readDelay) throws ProtocolInitException {
		logger.debug("Inizializzazione comunicazione con il device");
		// The transport must exist before conn.start binds to it.
		initTransport();
		conn = getMessageControl();

		try {
			conn.start(transport, protocolHandler.getResponseMessageParser(), null, new SerialWaitingRoomKeyFactory());
			if (readDelay != -1) {
				transport.setReadDelay(readDelay);
			}
			// Started only after the message control is attached and the read delay applied.
			transport.start("Device");
			// Set last, so send only works once every step above succeeded.
			initialized = true;
		} catch (Throwable e) {
			// Releases whatever was opened before the failure; destroy tolerates each step
			// failing.
			destroy();
			throw new ProtocolInitException(e);
		}
	}

	public void destroy() {
		logger.debug("Finalizzazione comunicazione");
		// Each close step has its own try, so one failure still lets the others run; errors are
		// only logged.
		try {
			transport.stop();
		} catch (Throwable e) {
			logger.error("Errore durante la chiusura della comunicazione", e);
		}

		try {
			closeMessageControl(conn);
		} catch (Throwable e) {
			logger.error("Errore durante la chiusura della comunicazione", e);
		}

		try {
			closePort();
		} catch (Throwable e) {
			logger.error("Errore durante la chiusura della comunicazione", e);
		}

		// Always reset, even when closing failed, so send rejects further use.
		initialized = false;
	}

	protected abstract void initTransport() throws ProtocolInitException;

	protected abstract void closePort();

	/**
	 * Returned response consists in one or more messages. In case of multi telegram request the responses will be aggreated in only one response object. This method will be add the response messages to the aggregated if is a multi telegram messages and will be sent another request to get the others response messages.
	 * 
	 * @param request
	 * @return
	 * @throws TransportException
	 * @throws IOException
	 */
	public final Response send(Request request) throws TransportException, IOException {
		// A first telegram that is already the last one is parsed like a single reply.
		IncomingResponseMessage responseMsg = sendAndReceiveMessage(request);
		if (responseMsg instanceof MultiTelegramResponseMessage && !((MultiTelegramResponseMessage) responseMsg).isLastTelegram()) {
			return sendMultiTelegramRequests((MultiTelegramResponseMessage) responseMsg);
		} else {
			return protocolHandler.parseIncomingResponseMessage(responseMsg);
		}

	}

	/**
	 * Send the couple of multitelegram request message. The messages will be aggregated in linked list and then will be parsed in one single response.
	 * 
	 * @param firstResponseMsg
	 * @return
	 * @throws TransportException
	 * @throws IOException
	 */
	private final Response sendMultiTelegramRequests(MultiTelegramResponseMessage firstResponseMsg) throws TransportException, IOException {
		// Follow-up requests and merging of replies need the multi-telegram handler.
		if (!(protocolHandler instanceof MultiTelegramProtocolMessageHandler)) {
			logger.error("Il protocollo necessita di un MultiTelegramProtocolMessageHandler");
			throw new RuntimeException("Il protocollo necessita di un MultiTelegramProtocolMessageHandler");
		}

		LinkedList<MultiTelegramResponseMessage> allMessages = new LinkedList<MultiTelegramResponseMessage>();

		allMessages.add(firstResponseMsg);

		MultiTelegramResponseMessage lastResponseMsg = firstResponseMsg;
		// Esci quando si riceve l'ultimo telegramma
		while (!lastResponseMsg.isLastTelegram()) {
			logger.debug("E' necessario richiedere un altro telegramma");
			MultiTelegramRequestFactory newRequestFactory = ((MultiTelegramProtocolMessageHandler) protocolHandler).getMultiTelegramRequestFactory();
			// Each follow-up request is built from the previous reply.
			Request newRequest = newRequestFactory.createNextRequest(lastResponseMsg);
			// The cast expects every follow-up reply to be a multi-telegram message; any other
			// type throws ClassCastException.
			lastResponseMsg = (MultiTelegramResponseMessage) sendAndReceiveMessage(newRequest);
			// Accodo tutti i messaggi di risposta
			logger.debug("Accodo il messaggio nella lista multitelegram");
			allMessages.add(lastResponseMsg);
		}

		// All telegrams, in arrival order, are parsed into one Response.
		return ((MultiTelegramProtocolMessageHandler) protocolHandler).parseIncomingResponseMessages(allMessages);
	}

	/**
	 * Create a messages and send to the driver in form of message, get the responded message and return it.
	 * 
	 * @param request
	 * @return
	 * @throws TransportException
	 * @throws IOException
	 */
	private IncomingResponseMessage sendAndReceiveMessage(Request request) throws TransportException, IOException {
		// Rejects use before init or after destroy.
		if (!initialized) {
			throw new IllegalStateException("Device not initialized");
		}

		// Validation runs before encoding, so an invalid request throws TransportException before
		// anything is sent.
		if (request instanceof ValidableRequest) {
			logger.debug("Valido la richiesta al device");
			((ValidableRequest) request).validate();
		}

		logger.debug("Invio la richiesta al device");
		OutgoingRequestMessage requestMsg = protocolHandler.createOutgoingRequestMessage(request);
		// Retries and timeout are those set on conn in getMessageControl.
		IncomingResponseMessage responseMsg = conn.send(requestMsg);
		logger.debug("responseMsg arrivato: {}", responseMsg);

		if (responseMsg == null) {
			return null;
		}
		return responseMsg;
	}

	/**
	 * Built fresh from the current settings, so setter changes take effect only on the next init.
	 */
	protected MessageControl getMessageControl() {
		MessageControl conn = new MessageControl();
		conn.setRetries(getRetries());
		conn.setTimeout(getTimeout());
		conn.setDiscardDataDelay(getDiscardDataDelay());
		return conn;
	}

	/**
	 * Same settings plus an exception handler, for subclasses that need one.
	 */
	protected MessageControl getMessageControl(MessagingExceptionHandler exceptionHandler) {
		MessageControl conn = getMessageControl();
		conn.setExceptionHandler(exceptionHandler);
		return conn;
	}

	protected void closeMessageControl(MessageControl conn) {
		if (conn != null) {
			conn.close();
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		// Negative counts clamp to 0.
		if (retries < 0) {
			this.retries = 0;
		} else {
			this.retries = retries;
		}
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		// At least 1, e.g. 0 or -5 become 1.
		if (timeout < 1) {
			this.timeout = 1;
		} else {
			this.timeout = timeout;
		}
	}

	public int getDiscardDataDelay() {
		return discardDataDelay;
	}

	public void setDiscardDataDelay(int discardDataDelay) {
		// Negative delays clamp to 0.
		if (discardDataDelay < 0) {
			this.discardDataDelay = 0;
		} else {
			this.discardDataDelay = discardDataDelay;
		}
	}

}
