package com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.dranomex.weblogger.protocol.mastervolt.constant.CommandType;
import com.dranomex.weblogger.protocol.mastervolt.request.CurrentMonitorDataRequest;
import com.dranomex.weblogger.protocol.mastervolt.request.MastervoltRequest;
import com.dranomex.weblogger.protocol.mastervolt.response.MastervoltResponse;
import com.dranomex.weblogger.protocol.mastervolt.schema.xmod.MastervoltVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the variables whose command is 182, the command CurrentMonitorDataRequest carries. It
 * sends one request for each phase and subId pair.
 */
public class CurrentMonitorDataRequestSender extends AbstractRequestSender {

	private static final Logger logger = LoggerFactory.getLogger(CurrentMonitorDataRequestSender.class);

	public CurrentMonitorDataRequestSender(SerialDevice serialDevice, int requestDelay) {
		super(serialDevice, requestDelay);
	}
	
	@Override
	public Collection<DeviceData> sendRequests(List<Variable> variablesToRead,
			int deviceId, NodeId sourceId)
			throws InterruptedException, TransportException, IOException {

		List<DeviceData> returnData = new ArrayList<>();
		
		/*
		 * Creo e riempio una struttura dati che associa un insieme di subId
		 * per ciascuna fase, subId a cui voglio richiedere una specifica
		 * informazione
		 */
		/*
		 *  MAPPA FASE   |  MAPPA SUBID
		 *           0         1 
		 *          ...       1
		 *          ...       2
		 *          ...       .
		 *          ...       .
		 *          ...       . 
		 *           1
		 *           2
		 *           3
		 */
		Map<Integer, Multimap<Integer, Integer>> phaseMap = new HashMap<>();
		for (Variable variable : variablesToRead) {
			// A hex command that does not parse throws NumberFormatException and aborts the whole
			// call before any request is sent.
			MastervoltVariable deviceVariable = (MastervoltVariable) variable;
			// se il comando non è quello richiesto per questo sender salto la chiamata
			if (Integer.parseInt(deviceVariable.getHexCommand(), 16) != CommandType.REQUEST_CURRENT_MONITOR_DATA) {
				continue;
			}
			Integer phase = deviceVariable.getPhase();
			// Grouping by phase and then by subId lets all variables that share both be read from
			// a single response.
			if (!phaseMap.containsKey(phase)) {
				Multimap<Integer, Integer> subIdMap = ArrayListMultimap.create();
				phaseMap.put(phase, subIdMap);
			}
			// aggiungo il subId associato
			phaseMap.get(phase).put(deviceVariable.getSubId(), deviceVariable.getVariableId());
		}
		
		// phaseMap is a HashMap, so the order in which phases are requested is not fixed between
		// calls.
		Integer phase;
		// per ciascuna fase, dato il set di subId su cui vogliamo richiedere dati...
		for (Iterator<Integer> iterator = phaseMap.keySet().iterator(); iterator.hasNext();) {
			phase = iterator.next();
			Multimap<Integer, Integer> subIdMap = phaseMap.get(phase);
			// per ciascun subId presente...
			for (Iterator<Integer> iterator2 = subIdMap.keySet().iterator(); iterator2.hasNext();) {
				Integer subId = iterator2.next();
				/*
				 * Prendo come timestamp di lettura quello che precede la
				 * richiesta dei valori al device
				 */
				// TODO valutare il calcolo del timestamp da salvare a ogni poll
				Date requestDate = new Date();
				// This holds every variableId registered for this subId within the current phase.
				// The delay after the send applies even after the last pair.
				Collection<Integer> associatedVariableIds = subIdMap.get(subId);
				// E' possibile richiedere ben tutti i valori attuali!
				// prepara la request...
				MastervoltRequest request = new CurrentMonitorDataRequest(sourceId, new NodeId(deviceId, subId), phase);
				// invia la request...
				logger.debug("Invio richiesta dati al device {}, phase {}, subId {}",
						new Object[] { deviceId, phase, subId });
				// A transport or IO failure propagates and drops the data already gathered from
				// earlier requests in this call.
				MastervoltResponse response = (MastervoltResponse) serialDevice.send(request);
				/*
				 * individua il valore richiesto e 
				 * lo aggiunge alla return map con il giusto timestamp
				 */
				returnData.addAll(parseResponse(variablesToRead, associatedVariableIds, response, requestDate));
				// attendo prima di inviare il prossimo messaggio
				Thread.sleep(requestDelay);
			}
		}
		// This is empty when no variable uses command 182, and no request is sent then.
		return returnData;
	}

}
