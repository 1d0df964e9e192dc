package com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Each implementation takes from variablesToRead only the variables whose command it handles. It
 * ignores the rest, which are left to the other senders.
 */
public interface RequestSender {

	/**
	 * Crea ed invia la richiesta mastervolt tramite la connessione
	 * seriale
	 * 
	 * @param variablesToRead
	 * @param deviceId
	 * @param voltServerId
	 * @throws InterruptedException
	 * @throws TransportException
	 * @throws IOException
	 */
	public Collection<? extends DeviceData> sendRequests(
			List<Variable> variablesToRead, int deviceId, NodeId voltServerId)
					throws InterruptedException, TransportException, IOException;
}
