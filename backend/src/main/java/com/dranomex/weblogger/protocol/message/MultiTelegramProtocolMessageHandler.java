/*
 * Extends the single-message handler to exchanges answered by several telegrams. It combines the
 * collected telegrams into one Response and exposes the factory that issues follow-up requests.
 */
package com.dranomex.weblogger.protocol.message;

import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.exception.TransportException;

import java.io.IOException;
import java.util.LinkedList;

public interface MultiTelegramProtocolMessageHandler extends ProtocolMessageHandler {

	Response parseIncomingResponseMessages(LinkedList<MultiTelegramResponseMessage> telegrams) throws TransportException, IOException;
	
	MultiTelegramRequestFactory getMultiTelegramRequestFactory();
}
