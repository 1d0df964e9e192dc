/*
 * Turns the buffered values of the bunch variables into a FullTelemetryMessage, building
 * telemetries only when a sampling window closes or a full-send period comes round. Each call to
 * getCompiledMessage appends readable numeric samples to a per-variable history. When a window
 * closes, getMessage builds one CompleteTelemetry per variable with the minimum, maximum, average
 * and population standard deviation of that history, each kept only if the authorization set
 * enables it. datasHasChanged then compares those statistics with the ones stored at the previous
 * build. A variable is sent when any enabled statistic moved or the period is due, and histories
 * are emptied only after a message is returned.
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
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaverTelemetryCompiler extends TelemetryCompiler {
	private final static Logger logger = LoggerFactory.getLogger(SaverTelemetryCompiler.class);
	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;
	/**
	 * Calls counted since telemetries were last built; compared with the configured sampling
	 * number to close a window, and reset to zero whenever at least one telemetry is built.
	 */
	private int currentSampling = 0;
	/**
	 * Calls counted since construction and never reset; every multiple of the full-send period
	 * forces both building and sending.
	 */
	private int clock = 0;
	
	/**
	 * Numeric samples per global id gathered during the current window; the lists are emptied in
	 * place after each sent message, never removed.
	 */
	private Map<String, ArrayList<Double>> historyValues;
	
	// valori di media, minimo, massimo e deviazione standard dell'ultimo invio
	private Map<String, Double> lastAvg;
	private Map<String, Double> lastMin;
	private Map<String, Double> lastMax;
	private Map<String, Double> lastStdDev;

	/**
	 * A null result from VariablesBunch is fetched again on the next call, but a non-null list,
	 * even an empty one, is kept and reused for good.
	 */
	private List<GenericVariable> variablesList;
	/**
	 * Reused across calls and cleared at the start of each one, so it only holds the telemetries
	 * built during the current call.
	 */
	private List<VariableBean> compiledVariablesToSend;

	/**
	 * costruttore della classe.
	 * @param config
	 */
	public SaverTelemetryCompiler(AdvancedServiceConfiguration config) {
		this.config = config;
		// The same authorization service decides which variables are read and which statistics are
		// filled in and compared.
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		historyValues = new HashMap<>();
		lastAvg = new HashMap<>();
		lastMin = new HashMap<>();
		lastMax = new HashMap<>();
		lastStdDev = new HashMap<>();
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
			
			// Counters advance only after a non-empty variable list is found, so calls without
			// variables move neither the window nor the full-send period.
			currentSampling++;
			clock++;
			
			// preparo l'array di variabili da inviare
			for (GenericVariable var : variablesList) {
				// Disabled variables, and those not readable under the configured authorization
				// set, are neither sampled nor sent.
				if (var.isEnabled() && authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())) {
					Data data = dataBuffer.getData(var.getGlobalId());
					
					// accumula i valori delle variabili numeriche per il calcolo delle statistiche
					if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
						ArrayList<Double> varHistory = historyValues.get(var.getGlobalId());
						// A variable seen for the first time gets a new list, which is stored
						// below even when the parse fails, so every numeric variable has a history
						// before getMessage reads it.
						if (varHistory == null) {
							varHistory = new ArrayList<>();
						}
						double val = 0.0;
						try {
							// A null or non-numeric value is left out of the statistics. For
							// example, samples 10, bad and 20 average to 15.
							val = Double.parseDouble(data.getValue().toString());
							varHistory.add(Double.valueOf(val));
						} catch (Exception e) {
							// valore non numerico: non viene considerato
						}
						historyValues.put(var.getGlobalId(), varHistory);
					}
					
					// With sampling number 5 and full-send period 12, calls 1 to 4 only sample,
					// call 5 builds and resets the window, call 10 builds again, and call 12
					// builds early because 12 % 12 is 0. A sampling number of 1 or less builds on
					// every call. A period of zero makes the modulo throw, which the outer catch
					// turns into a null result.
					if (currentSampling < config.getSamplingNumber() && clock % config.getPeriodsForFullSend() != 0) {
						continue;
					}
					FullTelemetry msgVar = getMessage(var, data);
					compiledVariablesToSend.add(msgVar);
				}
			}
			if (compiledVariablesToSend.isEmpty()) {
				return null;
			}
			
			List<VariableBean> filteredVariables = new ArrayList<>();
			// The window is reset here, before filtering, so it closes even when nothing below
			// turns out to be sent.
			currentSampling = 0;
			for (VariableBean compiledVariable : compiledVariablesToSend) {
				// datasHasChanged must run before the last-value maps are updated below, because
				// it compares against them; on a full-send period every built telemetry is sent
				// whatever it returns.
				if (datasHasChanged(compiledVariable) || clock % config.getPeriodsForFullSend() == 0) { // invia le telemetrie complete periodicamente
					filteredVariables.add(compiledVariable);
				}
				FullTelemetry var = (FullTelemetry) compiledVariable;
				// Statistics are recorded for every built telemetry, sent or not, under a global
				// id rebuilt from devId and varId, which is -1 for the variables getMessage marks
				// that way. A statistic left null because its study is disabled keeps its earlier
				// stored value.
				String globalId = GlobalIdUtil.createGlobalId(var.getDevId(), var.getVarId());
				if (var.getAvgValue() != null) lastAvg.put(globalId, Double.parseDouble(var.getAvgValue().toString()));
				if (var.getMinValue() != null) lastMin.put(globalId, Double.parseDouble(var.getMinValue().toString()));
				if (var.getMaxValue() != null) lastMax.put(globalId, Double.parseDouble(var.getMaxValue().toString()));
				if (var.getStdevValue() != null) lastStdDev.put(globalId, Double.parseDouble(var.getStdevValue().toString()));
			}
			// Returning here skips clearHistoryDatas, so the next window's statistics also include
			// these samples.
			if (filteredVariables.isEmpty()) {
				return null;
			}
			
			// invio i dati
			FullTelemetryMessage telemetryMessage = new FullTelemetryMessage();
			telemetryMessage.setTelemetryDataList(filteredVariables);
			// Histories are cleared only once a message is ready, so each sent statistic covers
			// every sample since the previous sent message.
			clearHistoryDatas();
			return telemetryMessage;
		} catch (Exception e) {
			// Any exception, such as a parse or cast failure in the loops, ends the call with a
			// null message, and counters already incremented stay incremented.
			logger.error(e.getMessage());
		}
		return null;
	}
	

	/**
	 * metodo che calcola la deviazione standard del pacchetto di dati dato
	 * @param elements
	 * @return
	 */
	private Double calculateStdDevValue(ArrayList<Double> elements) {
		// Population standard deviation, dividing by the sample count: for 10 and 20 the average
		// is 15, the squared deviations sum to 50, 50 / 2 is 25 and the result is 5. An empty list
		// gives 0.0.
		Double temp = 0.0;
		if(elements.size() <=0) return temp;
		
		Double avg = calculateAverageValue(elements);
		
		for (Double v : elements) {
			temp += (v - avg) * (v - avg);
		}
		
		return Math.sqrt(temp/elements.size());
	}

	/**
	 * metodo che calcola la media del pacchetto di dati dato
	 * @param elements
	 * @return
	 */
	private Double calculateAverageValue(ArrayList<Double> elements) {
		// An empty window reports 0.0 rather than null; for 10, 20 and 30 the sum 60 divided by 3
		// gives 20.
		if(elements.size() <=0) return 0.0;

		Double avgValue = 0.0;
		
		for (Double var : elements) {
			avgValue += var;
		}
		avgValue = avgValue/ elements.size();
		
		return avgValue;
	}

	/**
	 * metodo che calcola il valore massimo del pacchetto di dati dato
	 * @param elements
	 * @return
	 */
	 private Double calculateMaxValue(ArrayList<Double> elements) {
		 // Starts from the first sample and keeps the largest. The list must not be null, which
		 // holds because getCompiledMessage stores a history for every numeric variable before
		 // getMessage runs.
		 if(elements.size() <=0) return 0.0;

		 Double maxValue = elements.get(0);
		 
		 for (Double var : elements) {
			 if (var > maxValue) {
				 maxValue = var;
			 }
		 }
		 return maxValue;
	 }
	 
	 /**
	  * metodo che calcola il valore minimo del pacchetto di dati dato
	  * @param elements
	  * @return
	  */
	  private Double calculateMinValue(ArrayList<Double> elements) {
		  // For 7, 3 and 9 the result is 3; an empty list also gives 0.0, so an empty window looks
		  // the same as a real zero minimum.
		  if(elements.size() <=0) return 0.0;

		  Double minValue = elements.get(0);
		  for (Double var : elements) {
			  
			  if (var < minValue) {
				  minValue = var;
			  }
		  }
		  return minValue;
	  }
	  
	  /**
	   * Restituisce l'oggetto Messaggio in relazione alla variabile globale, al dato
	   * memorizzato nel DataBuffer e agli switch di configurazione
	   * @param var
	   * @param data
	   * @return
	   */
	  private FullTelemetry getMessage(GenericVariable var, Data data) {
		  // Identity, quality, date and raw value are always set, descriptive fields only in
		  // complete telemetry mode, and numeric variables then have their value and statistics
		  // gated by the authorization set.
		  CompleteTelemetry telem = new CompleteTelemetry();
		  
		  telem.setDevId(var.getDeviceId());
		  telem.setVarId(var.getVariableId());
		  
		  // device alias
		  if (config != null && config.isIncludeAlias()) {
			  // An empty alias is sent as null, and the alias is left unset when the option is
			  // off.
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
			  // in any case, is used only when nothing else is present, so {main, Energy} gives
			  // Energy.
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

		  // numeric variables statistics
		  if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
			  // The raw value set above survives only when the actual-value study is enabled and
			  // is otherwise sent as null; each statistic below is likewise null unless its own
			  // study is enabled.
			  telem.setValue(authService.isCustomStudiesActualValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? data.getValue() : null);
				
			  // min value
			  telem.setMinValue(authService.isCustomStudiesMinValueEnabled(config.getAuthorizationSet(), var.getGlobalId())
					  	? calculateMinValue(historyValues.get(var.getGlobalId())) : null);
				
			  // max value
			  telem.setMaxValue(authService.isCustomStudiesMaxValueEnabled(config.getAuthorizationSet(), var.getGlobalId())
					  	? calculateMaxValue(historyValues.get(var.getGlobalId())) : null);
	
			  // average
			  telem.setAvgValue(authService.isCustomStudiesAverageValueEnabled(config.getAuthorizationSet(), var.getGlobalId())
					  	? calculateAverageValue(historyValues.get(var.getGlobalId())) : null);
	
			  // dev standard
			  telem.setStdevValue(authService.isCustomStudiesStdDevValueEnabled(config.getAuthorizationSet(), var.getGlobalId())
					  	? calculateStdDevValue(historyValues.get(var.getGlobalId())) : null);
		  } else {
			  telem.setValue(data.getValue());
		  }
		  return telem;
	  }
	  
	  /**
	   * Controlla se almeno un dato in studi personalizzati è cambiato rispetto all'ultimo invio effettuato
	   * @param currentVariable
	   * @return
	   */
	 private boolean datasHasChanged(VariableBean currentVariable) {
		 try {
			 FullTelemetry var = (FullTelemetry) currentVariable;
			 boolean changed = false;
			 // A statistic counts as changed when nothing is stored under this key yet or the
			 // stored Double differs under Double.equals, an exact comparison in which 15.0 and
			 // 15.000001 differ. Disabled studies are skipped, and with none enabled the result is
			 // false, leaving sends to the full-send period.
			 String globalId = GlobalIdUtil.createGlobalId(var.getDevId(), var.getVarId());
			 
			 // media
			 if (authService.isCustomStudiesAverageValueEnabled(config.getAuthorizationSet(), globalId)) {
				 if (lastAvg == null || lastAvg.get(globalId) == null || !lastAvg.get(globalId).equals((Double) var.getAvgValue())) {
					 changed = true;
					 System.out.println("MediaPassata = " + lastAvg.get(globalId) != null ? (Object) lastAvg.get(globalId) :
						 (Object) (" Attuale = " + (Double) var.getAvgValue() + " Changed:" + changed));
				 }
			 }
			 
			 // minimo
			 if (authService.isCustomStudiesMinValueEnabled(config.getAuthorizationSet(), globalId)) {
				 if (lastMin == null || lastMin.get(globalId) == null || !lastMin.get(globalId).equals((Double) var.getMinValue())) {
					 changed = true;
					 System.out.println("MinPassata = " + lastMin.get(globalId) != null ? (Object) lastMin.get(globalId) :
						 (Object) (" Attuale = " + (Double) var.getMinValue() + " Changed:" + changed));
				 }
			 }
			 
			 // massimo
			 if (authService.isCustomStudiesMaxValueEnabled(config.getAuthorizationSet(), globalId)) {
				 if (lastMax == null || lastMax.get(globalId) == null || !lastMax.get(globalId).equals((Double) var.getMaxValue())) {
					 changed = true;
					 System.out.println("MaxPassata = " + lastMax.get(globalId) != null ? (Object) lastMax.get(globalId) :
						 (Object) (" Attuale = " + (Double) var.getMaxValue() + " Changed:" + changed));
				 }
			 }
			 
			 // deviazione standard
			 if (authService.isCustomStudiesStdDevValueEnabled(config.getAuthorizationSet(), globalId)) {
				 if (lastStdDev == null || lastStdDev.get(globalId) == null || !lastStdDev.get(globalId).equals((Double) var.getStdevValue())) {
					 changed = true;
					 System.out.println("DevPassata = " + lastStdDev.get(globalId) != null ? (Object) lastStdDev.get(globalId) :
						 (Object) (" Attuale = " + (Double) var.getStdevValue() + " Changed:" + changed));
				 }
			 }
			 return changed;
		 } catch (Exception e) {
			 // impossibile fare il cast della variabile in FullTelemetry
			 return true;
		 }
	  }
	
	  /**
	   * svuota gli array che contengono i dati delle variabili analogiche
	   */
	  private void clearHistoryDatas() {
		  // Lists are emptied in place and their keys kept, so getCompiledMessage reuses them, and
		  // variables that leave the bunch keep an empty entry.
		  if (historyValues != null) {
			  for (ArrayList<Double> array : historyValues.values()) {
				  if (array != null) {
					  array.clear();
				  }
			  }
		  }
	 }
	
}
