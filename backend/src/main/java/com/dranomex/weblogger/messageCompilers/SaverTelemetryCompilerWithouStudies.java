/*
 * Builds a FullTelemetryMessage from the bunch variables without statistics, sending a variable
 * only when its buffered value differs from the one read on the previous call or when the call
 * count reaches a multiple of the full-send period. getCompiledMessage reads each enabled,
 * readable variable from the data buffer and asks dataIsChanged to compare it with lastValues.
 * getMessage builds a CompleteTelemetry for each variable that qualifies. Every value read is then
 * recorded for the next call's comparison.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.CompleteTelemetry;
import com.dranomex.weblogger.beans.FullTelemetry;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.messagebeans.FullTelemetryMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaverTelemetryCompilerWithouStudies extends TelemetryCompiler {
	private final static Logger logger = LoggerFactory.getLogger(SaverTelemetryCompilerWithouStudies.class);
	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;
	/**
	 * Calls counted since construction and never reset; every multiple of the full-send period
	 * sends all readable variables whether they changed or not.
	 */
	private int clock = 0;
	
	/**
	 * Last value read for each global id; entries are added or overwritten but never removed.
	 */
	private Map<String, Object> lastValues;

	/**
	 * A null result from VariablesBunch is fetched again on the next call, but a non-null list,
	 * even an empty one, is kept for good.
	 */
	private List<GenericVariable> variablesList;
	private List<VariableBean> compiledVariablesToSend;
	
	/**
	 * costruttore della classe.
	 * @param config
	 */
	public SaverTelemetryCompilerWithouStudies(AdvancedServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		lastValues = new HashMap<>();
	}


	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		try {
			if (compiledVariablesToSend == null) {
				compiledVariablesToSend = new ArrayList<>();
			} else {
				compiledVariablesToSend.clear();
			}
			
			if (variablesList == null) {
				variablesList = VariablesBunch.getVariablesBunchList();
			}
			// se non sono state inserite variabili sul bunch esco
			if (variablesList == null || variablesList.isEmpty()) {
				return null;
			}

			// Advanced only once a non-empty list is found; a full-send period of zero makes the
			// modulo below throw, and the catch returns null.
			clock++;

			// preparo l'array di variabili da inviare
			Map<String, Object> newValues = new HashMap<>();
			for (GenericVariable var : variablesList) {
				if (var.isEnabled() && authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())) {
					Data data = dataBuffer.getData(var.getGlobalId());
					// With full-send period 10, a value that stays at 5 is sent on the first call,
					// when nothing is stored yet, and afterwards only on calls 10, 20 and so on.
					if (dataIsChanged(var.getGlobalId(), data) || clock % config.getPeriodsForFullSend() == 0) {
						FullTelemetry msgVar = getMessage(var, data);
						compiledVariablesToSend.add(msgVar);
					}
					// Values of unsent variables are stored too, so the next comparison is always
					// against the latest reading, not the last one sent.
					newValues.put(var.getGlobalId(), data.getValue());
				}
			}
			// putAll keeps the entries of variables no longer read, so a variable that returns is
			// compared with its old value.
			lastValues.putAll(newValues);
			if (compiledVariablesToSend.isEmpty()) {
				return null;
			}
			
			// invio i dati
			FullTelemetryMessage telemetryMessage = new FullTelemetryMessage();
			telemetryMessage.setTelemetryDataList(compiledVariablesToSend);
			return telemetryMessage;
		} catch (Exception e) {
			// Any exception ends the call with a null message after the clock has already
			// advanced.
			logger.error(e.getMessage());
		}
		return null;
	}
	
	private boolean dataIsChanged(String globalId, Data data) {
		Object lastVal = lastValues.get(globalId);
		// A value is unchanged only when both the stored and the current value are non-null and
		// equal under equals, so a null reading is reported as changed on every call.
		if (lastVal != null && data.getValue() != null && lastVal.equals(data.getValue())) {
			return false;
		} else {
			return true;
		}
	}
	  
	  /**
	   * Restituisce l'oggetto Messaggio in relazione alla variabile globale, al dato
	   * memorizzato nel DataBuffer e agli switch di configurazione
	   * @param var
	   * @param data
	   * @return
	   */
	  private FullTelemetry getMessage(GenericVariable var, Data data) {
		  // Sets the same identity, alias, decoding and complete-telemetry fields as the
		  // statistics compiler, and always sends the raw buffered value.
		  CompleteTelemetry telem = new CompleteTelemetry();
		  
		  telem.setDevId(var.getDeviceId());
		  telem.setVarId(var.getVariableId());
		  
		  // device alias
		  if (config != null && config.isIncludeAlias()) {
			  telem.setDevAlias(!StringUtils.isEmpty(var.getDevAlias()) ? var.getDevAlias() : null);
		  }
		  // decoded data
		  if (!var.getGlobalId().contains("TV")) {
			  String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
			  telem.setDecodedValue(!StringUtils.isEmpty(decodedData) ? decodedData : null);
		  } else {
			  telem.setDevId(-1);
		  }
		  telem.setQuality(data.isQuality());
		  
		  telem.setDate(data.getLastUpdateTime()); // data globale
		  telem.setValue(data.getValue()); // valore globale
		  
		  // complete telemetry (parametro)
		  if (config.isCompleteTelemetry()) {
			  // category
			  Set<String> cat = var.getCategories();
			  // The first category other than "main", in the set's iteration order, wins; "main",
			  // in any case, is used only when nothing else is present.
			  boolean categoryFound = false;
			  if (cat != null) {
				  for (String s : cat) {
					  if (!s.equalsIgnoreCase("main")) {
						  telem.setCategory(s);
						  categoryFound = true;
						  break;
					  }
				  }
				  if (!categoryFound) {
					  for (String s : cat) {
						  if (s.equalsIgnoreCase("main")) {
							  telem.setCategory(s);
						  }
					  }
				  }
			  }
			  telem.setBlockId(var.getBlockId());
			  telem.setDescription(var.getDescription().getValue());
			  telem.setEngUnit(var.getEngUnit());
			  telem.setMinimum(var.getMinimum());
			  telem.setMaximum(var.getMaximum());
			  telem.setDataType(var.getReturnDataType());
			  telem.setDeviceDescription(var.getDeviceDescription());
			  telem.setWritable(var.isWritable());
		  }

		  return telem;
	  }
}
