package com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.dranomex.weblogger.protocol.mastervolt.constant.CommandType;
import com.dranomex.weblogger.protocol.mastervolt.request.DailyProfitsRequest;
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
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the variables with command 154, matching DailyProfitsRequest, and sends one request for
 * each subId.
 */
public class DailyProfitRequestSender extends AbstractRequestSender {

	private static final Logger logger = LoggerFactory.getLogger(DailyProfitRequestSender.class);

	public DailyProfitRequestSender(SerialDevice serialDevice, int requestDelay) {
		super(serialDevice, requestDelay);
	}
	
	@Override
	public Collection<DeviceData> sendRequests(List<Variable> variablesToRead,
			int deviceId, NodeId sourceId)
			throws InterruptedException, TransportException, IOException {

		List<DeviceData> returnData = new ArrayList<>();

		// Keyed by subId only, because phase is not part of this request.
		Multimap<Integer, Integer> subIdMap = ArrayListMultimap.create();
		for (Variable variable : variablesToRead) {
			// A hex command that does not parse aborts the call before any request is sent.
			MastervoltVariable deviceVariable = (MastervoltVariable) variable;
			// se il comando non è quello richiesto per questo sender salto la chiamata
			if (Integer.parseInt(deviceVariable.getHexCommand(), 16) != CommandType.REQUEST_DAILY_PROFITS) {
				continue;
			}
			// aggiungo il subId associato
			subIdMap.put(deviceVariable.getSubId(), deviceVariable.getVariableId());
		}
		
		// per ciascun subId presente...
		for (Iterator<Integer> iterator2 = subIdMap.keySet().iterator(); iterator2.hasNext();) {
			Integer subId = iterator2.next();
			/*
			 * Prendo come timestamp di lettura quello che precede la
			 * richiesta dei valori al device
			 */
			// TODO valutare il calcolo del timestamp da salvare a ogni poll
			Date requestDate = new Date();
			// All variableIds that share this subId are answered by the same response.
			Collection<Integer> associatedVariableIds = subIdMap.get(subId);
			// In questo caso richiediamo sempre i dati attuali!
			// TODO tenere conto del giorno che vogliamo analizzare
			// prepara la request...
			MastervoltRequest request = new DailyProfitsRequest(sourceId, new NodeId(deviceId, subId), 0);
			// invia la request...
			logger.debug("Invio richiesta energia giornaliera al device {}, subId {}",
					new Object[] { deviceId, subId });
			// Day 0 is always requested here. A send failure propagates and drops the results
			// already collected in this call.
			MastervoltResponse response = (MastervoltResponse) serialDevice.send(request);
			/*
			 * individua il valore richiesto e 
			 * lo aggiunge alla return map con il giusto timestamp
			 */
			returnData.addAll(parseResponse(variablesToRead, associatedVariableIds, response, requestDate));
			// attendo prima di inviare il prossimo messaggio
			Thread.sleep(requestDelay);
		}
		// Each subId costs one request plus requestDelay milliseconds of sleep, even after the
		// last one.
		return returnData;
	}

}
