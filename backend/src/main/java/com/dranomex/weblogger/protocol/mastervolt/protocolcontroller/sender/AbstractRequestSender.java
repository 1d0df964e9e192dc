package com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.mastervolt.response.MastervoltResponse;
import com.dranomex.weblogger.protocol.mastervolt.schema.xmod.MastervoltVariable;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared base for senders. Subclasses send through serialDevice and sleep requestDelay
 * milliseconds after each request.
 */
public abstract class AbstractRequestSender implements RequestSender {

	private static final Logger logger = LoggerFactory.getLogger(AbstractRequestSender.class);
	
	protected final SerialDevice serialDevice;
	protected final int requestDelay;
	
	public AbstractRequestSender(SerialDevice serialDevice, int requestDelay) {
		this.serialDevice = serialDevice;
		this.requestDelay = requestDelay;
	}
	
	/**
	 * Data una risposta parsa la risposta in cerca delle variabili richieste
	 * 
	 * @param variablesToRead
	 * @param associatedVariableId
	 * @param response
	 * @param requestDate
	 */
	protected List<DeviceData> parseResponse(List<Variable> variablesToRead, 
			Collection<Integer> associatedVariableId,
			MastervoltResponse response,
			Date requestDate) {
		
		List<DeviceData> extractedData = new ArrayList<>();		
		// Parso la risposta in cerca dei valori richiesti
		logger.debug("Parso la risposta in cerca dei valori richiesti");
		for (Variable variable : variablesToRead) {
			// The cast is outside the try, so a variable that is not a MastervoltVariable aborts
			// the whole parse instead of giving a null value.
			MastervoltVariable deviceVariable = (MastervoltVariable) variable;
			// variablesToRead is the full list passed to the sender, so only the ids this request
			// was built for are kept.
			if (!associatedVariableId.contains(deviceVariable.getVariableId())) {
				// questa richiesta non ha dato origine alla variabile richiesta
				continue;
			}
			try {
				extractedData.add(new DeviceData(variable.getVariableId(), requestDate,
					ResponseParser.getResponseValue(deviceVariable, response.getData())));
			} catch (Exception e) {
				/*
				 * In caso di errore di parsing aggiungo il valore null
				 * relativo alla variableId presa in considerazione
				 */
				logger.error("Errore nel parsing della risposta del device mastervolt"
						+ " per la variableId=" + variable.getVariableId(), e);
				// A failed parse still adds an entry with a null value, so the variable is
				// reported even when its bytes could not be read.
				extractedData.add(new DeviceData(variable.getVariableId(), requestDate, null));		
			}
		}
		return extractedData;
	}
	
	
	/**
	 * Aggiorna la mappa di risposte inserendo il valore null per
	 * tutte le variabili specificate da associatedVariableId
	 */
	protected void setErrorResponse(Map<Integer, Object> returnMap,
			Collection<Integer> associatedVariableId) {

		// Ids already in the map are overwritten with null.
		for (Integer variableId : associatedVariableId) {
			returnMap.put(variableId, null);
		}
	}
}
