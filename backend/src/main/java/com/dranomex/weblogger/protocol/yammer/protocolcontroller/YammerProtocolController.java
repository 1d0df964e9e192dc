/*
 * Implements ProtocolController for this service without opening any connection. init and cleanup
 * only write debug log lines, so there is nothing to release between them. readData returns an
 * empty list whose capacity equals the number of requested variables, whatever variables are
 * passed.
 */
package com.dranomex.weblogger.protocol.yammer.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione di {@link ProtocolController} per l'interfacciamento con il servizio Yammer. 
 */
public class YammerProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(YammerProtocolController.class);
	
	public YammerProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {
		logger.debug("Inizializzazione comunicazione Yammer");
	}

	@Override
	public void cleanup() {
		logger.debug("Disconnessione comunicazione Yammer");
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		logger.debug("Lettura in corso dal servizio Yammer");
		
		// No entries are added, so callers always receive an empty list. A null argument throws
		// NullPointerException at size().
		List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());
		
		return returnData;
	}

}
