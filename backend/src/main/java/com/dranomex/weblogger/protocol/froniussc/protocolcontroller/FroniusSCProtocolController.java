/*
 * Adapts the Fronius SC manager to the poller's protocol-controller contract. init checks that the
 * port is serial and that the device id fits in four bits, then opens the manager on that port.
 * readData asks the manager for currents only when at least one requested variable is a current
 * variable. It then maps each variable to a DeviceData stamped with one shared request time,
 * leaving a null value for every non-current variable.
 */
package com.dranomex.weblogger.protocol.froniussc.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.froniussc.schema.xmod.FroniusSCVariable;
import com.dranomex.weblogger.protocol.froniussc.schema.xmod.RequestType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Gestione di protocollo seriale Fronius SC
 * 
 */
public class FroniusSCProtocolController extends ProtocolController {
	
	private final static Logger logger = LoggerFactory.getLogger(FroniusSCProtocolController.class);
	
	/**
	 * One manager per controller; its channel stays open across readData calls until cleanup.
	 */
	private final FroniusSCManager manager = new FroniusSCManager();
	
	public FroniusSCProtocolController(
			Port portSettings, 
			Device deviceConfig,
			int requestDelay) {
		
		super(portSettings, deviceConfig, requestDelay);
	}
	
	@Override
	public void init() throws ProtocolInitException {
		try {		
			logger.debug("Inizializzazione comunicazione Fronius SC");
			
			// Checked before the cast below, which would otherwise throw ClassCastException.
			if(!(portSettings instanceof SerialPort)) {
				throw new ProtocolInitException(
						"Il protocollo Fronius SC supporta solo connessioni seriali" + 
						" (deviceId=" + deviceConfig.getConfig().getDeviceId() + 
						", portId=" + deviceConfig.getConfig().getPort() + ")");
			}
			
			// Example: an id of 15 passes, while 16 is refused.
			if(deviceConfig.getConfig().getDeviceId() > 0xF) {
				throw new ProtocolInitException(
						"Il protocollo Fronius SC supporta solo devices con id < 16" + 
						" (trovato deviceId=" + deviceConfig.getConfig().getDeviceId() + 
						" su portId=" + deviceConfig.getConfig().getPort() + ")");
			}
			
			try {
				final SerialPort serialPort = (SerialPort) portSettings;
				
				manager.init(serialPort.getBaudRate(), serialPort.getPortName());
			} catch (ProtocolInitException e) {
				logger.error("Eccezione in init Fronius SC protocol", e);
				
				throw e;
			}
		}catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		logger.debug("Disconnessione comunicazione Fronius SC");
		
		manager.cleanup();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		final int deviceId = deviceConfig.getConfig().getDeviceId();
		
		logger.debug("Lettura in corso dal device Fronius SC con id {}", deviceId);

		final List<DeviceData> returnData =  new ArrayList<DeviceData>(variablesToRead.size());
		
		// One timestamp, taken before the exchange, is shared by every value of this read.
		final Date requestDate = new Date();
		
		try {
			Map<Integer, Integer> currents = Collections.emptyMap();		
			// Skips the serial exchange when no current variable is requested; currents then stays
			// empty.
			if(hasCurrentVariables(variablesToRead)) {
				currents = manager.askCurrents(deviceId);
			}
			
			FroniusSCVariable fscv;
			Object value;
			for(Variable v : variablesToRead) {
				fscv = (FroniusSCVariable) v;
				
				value = null;
				
				if(isCurrentVariables(fscv)) {
					// An index the device did not report gives null. For example, CURRENT_7 is
					// null when the exchange ended after one packet of three currents.
					value = currents.get(getCurrentIndex(fscv));
				}
				
				returnData.add(new DeviceData(fscv.getVariableId(), requestDate, value));
			}
			
			// The pause runs only after a successful read; both rethrow branches and the generic
			// catch skip it.
			Thread.sleep(requestDelay);
		} catch (IOException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Errore durante la lettura dati", e);
			
			ProtocolControllerUtils.setNullDeviceDatasIfNone(returnData, variablesToRead, requestDate);
		}
		
		return returnData;
	}
	
	/**
	 * Casts each variable to FroniusSCVariable and returns on the first current variable found.
	 */
	private boolean hasCurrentVariables(List<Variable> variablesToRead) {
		for(Variable v : variablesToRead) {
			if(isCurrentVariables((FroniusSCVariable)v)) {
				return true;
			}
		}
		
		return false;
	}

	private boolean isCurrentVariables(FroniusSCVariable fscv) {
		final RequestType requestType = fscv.getRequestType();
		
		return RequestType.CURRENT_0.equals(requestType)
				|| RequestType.CURRENT_1.equals(requestType)
				|| RequestType.CURRENT_2.equals(requestType)
				|| RequestType.CURRENT_3.equals(requestType)
				|| RequestType.CURRENT_4.equals(requestType)
				|| RequestType.CURRENT_5.equals(requestType)
				|| RequestType.CURRENT_6.equals(requestType)
				|| RequestType.CURRENT_7.equals(requestType)
				|| RequestType.CURRENT_8.equals(requestType)
				|| RequestType.CURRENT_9.equals(requestType);
	}
	
	/**
	 * Maps CURRENT_n to n, the key used in the currents map. readData checks isCurrentVariables
	 * first, so the default branch is reached only by other callers.
	 */
	private int getCurrentIndex(FroniusSCVariable fscv) {
		switch(fscv.getRequestType()) {
		case CURRENT_0: return 0;
		case CURRENT_1: return 1;
		case CURRENT_2: return 2;
		case CURRENT_3: return 3;
		case CURRENT_4: return 4;

		case CURRENT_5: return 5;
		case CURRENT_6: return 6;
		case CURRENT_7: return 7;
		case CURRENT_8: return 8;
		case CURRENT_9: return 9;
		default:
			throw new RuntimeException("Richiesta di corrente di stringa non supportata");
		}
	}
}
