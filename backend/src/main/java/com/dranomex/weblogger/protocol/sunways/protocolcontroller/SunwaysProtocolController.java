package com.dranomex.weblogger.protocol.sunways.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.sunways.bean.SunwaysRequest;
import com.dranomex.weblogger.protocol.sunways.bean.SunwaysResponse;
import com.dranomex.weblogger.protocol.sunways.bean.parsers.BaseResponseParser;
import com.dranomex.weblogger.protocol.sunways.bean.parsers.ResponseParserFactory;
import com.dranomex.weblogger.protocol.sunways.constant.CommandCode;
import com.dranomex.weblogger.protocol.sunways.msg.SunwaysMessageHandler;
import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Protocol controller per il protocollo proprietario Sunways.
 *
 */
public class SunwaysProtocolController extends ProtocolController {

    /**
	 * Logging
	 */
	private final static Logger logger = LoggerFactory.getLogger(SunwaysProtocolController.class);

    private SerialDevice serialDevice;
    
	public SunwaysProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#init()
	 */
	@Override
	public void init() throws ProtocolInitException {
		logger.debug("Inizializzazione comunicazione Sunways");
        try {
        	// Only SerialPort settings are accepted. Any exception is logged with its stack trace
        	// and rethrown unchanged.
        	if (!(portSettings instanceof SerialPort))
        	{
        		throw new IllegalArgumentException("Il protocollo Sunways supporta solo connessioni seriali (deviceId=" + deviceConfig.getConfig().getDeviceId() +
        				", portId=" + deviceConfig.getConfig().getPort() + ")");
        	}
        	// The SerialDevice is built once and reused across init calls, but init() is still run
        	// on every call.
        	if(serialDevice == null) {
        		serialDevice = new SerialDevice((SerialPort)portSettings, new SunwaysMessageHandler());
        	}
        	serialDevice.init();
        } catch (Exception e) {
        	logger.error(ExceptionUtils.getStackTrace(e));
            throw e;
        }
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#cleanup()
	 */
	@Override
	public void cleanup() {
		logger.debug("Disconnessione comunicazione Sunways");
		// The device is destroyed only if it was initialized. The instance is kept so a later
		// init() reuses it.
		if (serialDevice != null && serialDevice.isInitialized()) {
            serialDevice.destroy();
        }		
	}
	
    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
        int deviceId = deviceConfig.getConfig().getDeviceId();
    	logger.debug("Lettura in corso dal device Sunways con id {}", Integer.toHexString(deviceId));
    	
    	List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());
    	
    	// Creo una lista di richieste da effettuare (ma senza ritardo tra di loro: questo servirà all'effettiva esecuzione della richiesta).
    	// Ogni richiesta potrebbe contenere un comando generico e blocchi specifici, da cui VariableId validano la propria risposta.
    	// Si può pensare quindi ad una mappa Command -> ( Map blockNumber -> ( variableId ) )
    	Map<Integer, Multimap<Integer, Integer>> commandMap = new HashMap<Integer, Multimap<Integer, Integer>>();
    	// Variables are grouped by command and then block number, so one request serves every
    	// variable sharing that pair. Because the map is a HashMap, the order of requests is
    	// unspecified.
    	for (Variable variable: variablesToRead) {
    		SunwaysVariable deviceVariable = (SunwaysVariable)variable;
    		Integer command = deviceVariable.getCommand();
    		Integer blockNumber = deviceVariable.getBlockNumber();
    		if (!commandMap.containsKey(command)) {
    			Multimap<Integer, Integer> blockNumberMap = ArrayListMultimap.create();
    			commandMap.put(command, blockNumberMap);
    		}
    		commandMap.get(command).put(blockNumber, deviceVariable.getVariableId());
    	}
    	
        // A TransportException stops the remaining requests. Data already parsed is kept, and
        // ProtocolControllerUtils fills in null entries. Other exceptions, including a
        // ClassCastException for a non-Sunways variable, propagate.
        try {
            for (Integer command: commandMap.keySet()) {
            	Multimap<Integer, Integer> blockMap = commandMap.get(command);
            	for (Integer blockNumber: blockMap.keySet()) {
            		Collection<Integer> associatedVariableIds = blockMap.get(blockNumber);
                    logger.debug("Invio richiesta al device {}, comando {}, blockNumber {}", new Object[]{deviceId, command, blockNumber});
                    // Invio richiesta
                    SunwaysRequest request = new SunwaysRequest(deviceId, command, blockNumber);
                    // Values are stamped with the time the request was sent, not the time the
                    // reply arrived.
                    Date requestDate = new Date();
                    SunwaysResponse response = (SunwaysResponse)serialDevice.send(request);
                    
                    // Debug info: visualizza il tipo di inverter
                    logInverterType(command, blockNumber, response);
                    
                    returnData.addAll(parseResponse(variablesToRead, associatedVariableIds, response, requestDate));
                    
                    // Applicazione del ritardo dopo la ricezione
                    Thread.sleep(requestDelay);
            	}	
            }
        } catch (TransportException e) {
            logger.error("Errore durante la lettura dati", e);
            ProtocolControllerUtils.setNullDeviceDatasIfNone(returnData, variablesToRead, new Date());
        }
        return returnData;
    }
    
    /**
     * This runs only at debug level, only for command 20 or 2, and only for block 1 or 255.
     */
    private void logInverterType(Integer command, Integer blockNumber, SunwaysResponse response) {
		// Solo in debug
		if (logger.isDebugEnabled()
				&& (command==CommandCode.READ_ONLINE_PT_VALUE || command==CommandCode.READ_ONLINE_VALUE)
				&& (blockNumber==1 || blockNumber==255)) {
			BaseResponseParser baseParser = new BaseResponseParser();
			baseParser.logInverterType(response.getData());
		}
	}
    
    /**
	 * Parsing della risposta ricevuta.
	 * @param variablesToRead La lista delle variabili da leggere
	 * @param associatedVariableId La lista di Id di variabili da estrarre dalla risposta
	 * @param response La risposta ricevuta
	 * @return Una lista di dati estratti dalla risposta, che al massimo
	 *  sarà grande quanto associatedVariableId
	 */
    private List<DeviceData> parseResponse(List<Variable> variablesToRead, Collection<Integer> associatedVariableId, SunwaysResponse response, Date requestDate) {
    	// The loop walks the full variable list rather than the id group, so output follows the
    	// variablesToRead order. A variable listed twice is extracted twice.
    	List<DeviceData> extractedData = new ArrayList<DeviceData>();
    	
    	for (Variable variable: variablesToRead) {
    		SunwaysVariable deviceVariable = (SunwaysVariable)variable;
    		
    		if (!associatedVariableId.contains(deviceVariable.getVariableId()))
    			// Ignora la variabile, che non dev'essere estratta
    			continue;
    		
    		// Costruzione del parser a partire dai dati forniti
    		// e quindi estrazione del valore
    		Object value = ResponseParserFactory.getResponseParser(deviceVariable).getResponseValue(deviceVariable, response.getData());
    		logger.debug("Valore della variabile {}: {}", new Object[]{variable.getVariableId(), value});
    		extractedData.add(new DeviceData(variable.getVariableId(), requestDate, value));
    	}
    	
    	return extractedData;
	}
}
