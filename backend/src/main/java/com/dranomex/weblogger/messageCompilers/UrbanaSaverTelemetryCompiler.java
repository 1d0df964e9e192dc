/*
 * Builds per-topic batches of telemetry records, each carrying running statistics for numeric
 * variables, on each call of getUrbanaMessages. Every call that has variables samples each
 * enabled, readable variable from the data buffer and appends numeric values to a history kept per
 * global id. Records are built once enough samples have been gathered, or on a periodic full-send
 * tick. Each record holds the latest value and the authorized min, max, average and standard
 * deviation over the history. Records whose authorized statistics differ from the last compiled
 * ones are grouped into one message per topic, and on a full-send tick every record is grouped.
 * The statistics are then stored in the last* maps and the histories are emptied.
 * getCompiledMessage returns null.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.CompleteTelemetry;
import com.dranomex.weblogger.beans.FullTelemetry;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.UrbanaFullTelemetryMessage;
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

public class UrbanaSaverTelemetryCompiler extends TelemetryCompiler {

	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;
	
	/**
	 * Incremented at the start of every pass that has variables and reset to 0 at the end of a pass
	 * that builds records. clock
	 * is never reset, so clock % getPeriodsForFullSend() marks the periodic full send.
	 */
	private int currentSampling = 0;
    private int clock = 0;
    /**
     * Keyed by global id. The lists are cleared in place after each pass that builds records, so
     * keys stay. The last*
     * maps hold the statistics last compiled per global id, for change detection.
     */
    private Map<String, ArrayList<Double>> historyValues;   
    private Map<String, Double> lastAvg;
    private Map<String, Double> lastMin;
    private Map<String, Double> lastMax;
    private Map<String, Double> lastStdDev;
        
    /**
     * Fetched from the variables bunch on the first call that finds it null, and kept after that.
     */
    private List<GenericVariable> variablesList; 
	private List<VariableBean> compiledVariablesToSend;

	public UrbanaSaverTelemetryCompiler(AdvancedServiceConfiguration config) {
		super();
		this.config = config;
        authService = WebLoggerRegistry.get(AuthorizationsService.class);
        historyValues = new HashMap<String, ArrayList<Double>>();
        lastAvg = new HashMap<String, Double>();
        lastMin = new HashMap<String, Double>();
        lastMax = new HashMap<String, Double>();
        lastStdDev = new HashMap<String, Double>(); 
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		return null;
	}
	
	
	
	/**
	 * Population standard deviation, which divides by n. For example, [2, 4] has average 3, gap 1
	 * + 1 = 2, and sqrt(2 / 2) = 1.0. An empty list gives 0.0.
	 */
	private Double calculateStdDevValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) return 0.0;
		Double avg = calculateAverageValue(elements);
		Double gap = 0.0;
		for (Double element : elements) {
			gap = gap + ((element-avg)*(element-avg));
		}
		return  Math.sqrt(gap/elements.size());
	}
		
    /**
     * For example, [2, 4, 9] gives 15 / 3 = 5.0. An empty list gives 0.0 rather than dividing by
     * zero.
     */
    private Double calculateAverageValue(ArrayList<Double> elements) {
    	if (elements.size() <= 0) return 0.0;
        Double count =  0.0;
        for (Double element : elements) {    		
    		count = count + element;
    	}
    	return count/elements.size();
    }
    
	private Double calculateMaxValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) return 0.0;
		// Starting from the first element rather than 0 keeps all-negative lists correct. For
		// example, [-3, -1] gives -1.
		Double max = elements.get(0);
		for (Double element : elements) {
			if (element > max) {
				max = element;
			}
		}
		return max;
	}
	
	private Double calculateMinValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) return 0.0;
		// Starts from the first element so that a list whose values are all above 0 is still
		// handled correctly.
		Double min = elements.get(0);
		for (Double element : elements) {
			if (element < min) {
				min = element;
			}
		}
		return min;
	}
	
	/**
	 * Assembles one record from the variable's identity, the buffered value and, when configured,
	 * its metadata. For numeric variables it adds the statistics over the history, which already
	 * includes the value appended in the current pass.
	 */
	private FullTelemetry getMessage(GenericVariable var ,Data data) {
		
		CompleteTelemetry telem = new CompleteTelemetry();
		telem.setDevId(var.getDeviceId());
		telem.setVarId(var.getVariableId());
		if ((config != null) && config.isIncludeAlias()) {
			telem.setDevAlias(!StringUtils.isEmpty(var.getDevAlias()) ? var.getDevAlias(): null);
		}
			
		// Global ids containing "TV" skip decoding and are sent with device id -1.
		if (!var.getGlobalId().contains("TV")) {
			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
			telem.setDecodedValue(!StringUtils.isEmpty(decodedData) ? decodedData: null);
		} else {
			telem.setDevId(-1);
		}
				
		telem.setQuality(data.isQuality());
		telem.setDate(data.getLastUpdateTime());
		telem.setValue(data.getValue());
		
		
		if (config.isCompleteTelemetry()) {
			
			// The first category other than "main", in set iteration order, wins. "main" is used
			// only when every category is "main". For example, {"main", "pumps"} gives "pumps".
			Set<String> cat = var.getCategories();
	        boolean categoryFound = false;
			if (cat != null) {
				for(String s : cat) {
					if (!s.equalsIgnoreCase("main")) {
						telem.setCategory(s);
						categoryFound = true; break;
					}
				}
				if (!categoryFound) {
					for(String s : cat) {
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
		
		if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
			
			
			// For numeric variables the actual value and each statistic are set only when the
			// authorization set enables them for this global id; otherwise they are null.
			telem.setValue(authService.isCustomStudiesActualValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? data.getValue() : null);
			telem.setMinValue(authService.isCustomStudiesMinValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateMinValue(historyValues.get(var.getGlobalId())) : null);
			telem.setMaxValue(authService.isCustomStudiesMaxValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ?calculateMaxValue(historyValues.get(var.getGlobalId())) : null);
			telem.setAvgValue(authService.isCustomStudiesAverageValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateAverageValue(historyValues.get(var.getGlobalId())) : null);
			telem.setStdevValue(authService.isCustomStudiesStdDevValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateStdDevValue(historyValues.get(var.getGlobalId())) : null);
			
		} else {
			telem.setValue(data.getValue());
		}
				
		return telem;
	}

	
	/**
	 * Compares the record's enabled statistics with those stored from the previous build. It
	 * returns true when any of them differs or has no stored value. Disabled statistics are not
	 * compared, so when none are enabled the record is sent only on full-send ticks.
	 */
	private boolean datasHasChanged(VariableBean currentVariable) {
		
		
		try {
			
			FullTelemetry var = (FullTelemetry) currentVariable;
			boolean changed = false;
			
			// Built from the record's ids in the same way as the keys the caller uses to store the
			// last* values, so the lookup and the store match.
			String globalId = GlobalIdUtil.createGlobalId(var.getDevId(), var.getVarId());
			
			if (authService.isCustomStudiesAverageValueEnabled(config.getAuthorizationSet(), globalId)) {
				// Double.equals compares exact values, so even a tiny shift in the average counts
				// as a change.
				if ((lastAvg == null) || (lastAvg.get(globalId) == null) || (!lastAvg.get(globalId).equals((Double)var.getAvgValue()))) {
					changed = true;
					System.out.println("MediaPassata = " + lastAvg.get(globalId) + " Attuale = " + (Double)var.getAvgValue() + " Changed:" + changed);
				}
			}
			
			if (authService.isCustomStudiesMinValueEnabled(config.getAuthorizationSet(), globalId)) {
				if ((lastMin == null) || (lastMin.get(globalId) == null) || (!lastMin.get(globalId).equals((Double)var.getMinValue()))) {
					changed = true;
					System.out.println("MinPassata = " + lastMin.get(globalId) + " Attuale = " + (Double)var.getMinValue() + " Changed:" + changed);
				}						
			}

			if (authService.isCustomStudiesMaxValueEnabled(config.getAuthorizationSet(), globalId)) {
				if ((lastMax == null) || (lastMax.get(globalId) == null) || (!lastMax.get(globalId).equals((Double)var.getMaxValue()))) {
					changed = true;
					System.out.println("MaxPassata = " + lastMax.get(globalId) + " Attuale = " + (Double)var.getMaxValue() + " Changed:" + changed);
				}
			}
			
			if (authService.isCustomStudiesStdDevValueEnabled(config.getAuthorizationSet(), globalId)) {
				if ((lastStdDev == null) || (lastStdDev.get(globalId) == null) || (!lastStdDev.get(globalId).equals((Double)var.getStdevValue()))) {
					changed = true;
					System.out.println("DevPassata = " + lastStdDev.get(globalId) + " Attuale = " + (Double)var.getStdevValue() + " Changed:" + changed);
				}
			}
			
			
			return changed;
			
		} catch (Exception e) {
			// Any exception during the comparison, such as a failed cast of the record or of a
			// statistic, is treated as a change so that the record is sent.
			return true;
		}
		
	}
		
    private void clearHistoryDatas() {
	   		   
    	if (historyValues != null) {
    		
    		// Entries that are null are skipped.
    		for (ArrayList<Double> array : historyValues.values()) {
    			if (array != null) {
    				array.clear();
    			}
    		}
	   	}
   }
    
	@Override
	 public HashMap<String, ISendableMessage> getUrbanaMessages() {
	     
		// A fresh map is created on every call, so messages from earlier calls are never carried
		// over.
		HashMap<String,ISendableMessage> telemetryMessages = new HashMap<String,ISendableMessage>();
		if (compiledVariablesToSend == null) {
			compiledVariablesToSend = new ArrayList<VariableBean>();
	    } else {
	    	compiledVariablesToSend.clear();
	    }
	       
	    if (variablesList == null) {
	    		variablesList = VariablesBunch.getVariablesBunchList();
	    }	    
	       
	    // With no variables the counters do not advance and null is returned.
	    if (variablesList != null && !variablesList.isEmpty()) {
	    		
	    		currentSampling++;

	    		clock++;
	    		
		        for(GenericVariable var: variablesList) {
		        
		        	if (var.isEnabled() &&
		        		authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())) {
		        		
		        		// dataBuffer, like gettopic and the xml services, comes from
		        		// TelemetryCompiler.
		        		Data data = dataBuffer.getData(var.getGlobalId());
		        		
		        		String topic = gettopic(var.getGlobalId());
		        		
		        		if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
		        			ArrayList<Double> varHistory = historyValues.get(var.getGlobalId());        			
		        			if (varHistory == null) {
		        				varHistory = new ArrayList<Double>();
		        			}        		        			
		        			double val = 0;
		        			try {
		        				// A data value that is null or not numeric is recorded as 0 and
		        				// still counts in the statistics. For example, samples 5 and "n/a"
		        				// give a history [5.0, 0.0] with average 2.5.
		        				val = Double.parseDouble(data.getValue().toString());
		        			} catch (Exception e) {
		        			}
		        			varHistory.add(val);
		        			// The put stores lists that were just created; for lists that already
		        			// exist it puts back the same object.
		        			historyValues.put(var.getGlobalId(), varHistory);	        
		        		}
		        			        	
		        			// For example, with samplingNumber 5 and periodsForFullSend 20, calls
		        			// 1 to 4 only collect samples. Call 5 builds records and sends only
		        			// the changed ones. Call 20 sends every record.
		        			if ((currentSampling >= config.getSamplingNumber()) || ((clock % config.getPeriodsForFullSend()) == 0)) {
		        				
		        				FullTelemetry msgVar = getMessage(var,data);
		        		
		        				if (datasHasChanged(msgVar) || ((clock % config.getPeriodsForFullSend()) == 0)) {
		        				
		        					// Records are grouped by topic into one
		        					// UrbanaFullTelemetryMessage each. The cast holds because this
		        					// loop is the only place that puts values into the map.
		        					if (telemetryMessages.get(topic) != null) {
		        						UrbanaFullTelemetryMessage telemetryMessage = (UrbanaFullTelemetryMessage) telemetryMessages.get(topic);
		        						telemetryMessage.addTelemetryData(msgVar);
		        					} else {
		        						UrbanaFullTelemetryMessage telemetryMessage = new UrbanaFullTelemetryMessage();
		        						telemetryMessages.put(topic, telemetryMessage);
		        						telemetryMessage.addTelemetryData(msgVar);
		        					}
		        				}
		        				
		        				FullTelemetry fulltelemetry = msgVar;
		        				String globalId = GlobalIdUtil.createGlobalId(fulltelemetry.getDevId(), fulltelemetry.getVarId());
		        				
		        				// The last* maps are updated for every record that was built, sent
		        				// or not, so the next comparison is against the last compiled
		        				// statistics rather than the last sent ones.
		        				lastAvg.put(globalId, fulltelemetry.getAvgValue() == null ? null : Double.parseDouble(fulltelemetry.getAvgValue().toString()));
		        				lastMin.put(globalId, fulltelemetry.getMinValue() == null ? null : Double.parseDouble(fulltelemetry.getMinValue().toString()));
		        				lastMax.put(globalId, fulltelemetry.getMaxValue() == null ? null : Double.parseDouble(fulltelemetry.getMaxValue().toString()));
		        				lastStdDev.put(globalId, fulltelemetry.getStdevValue() == null ? null : Double.parseDouble(fulltelemetry.getStdevValue().toString()));
		        				
		        			}
		        	}
	        	  
		        
		        }
		        
		        // Runs after every pass that builds records, whether or not anything was sent, so
		        // each period starts with empty histories.
		        if ((currentSampling >= config.getSamplingNumber()) || ((clock % config.getPeriodsForFullSend()) == 0)) {
		        	currentSampling = 0;
		        	clearHistoryDatas();
		        }
		        
		        // On passes that only collect samples the returned map is empty, not null.
		        return telemetryMessages;
		
	    }
	    
	    return null;
	        
	}

}
