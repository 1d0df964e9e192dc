/*
 * Emits full telemetry in windows: every call samples the current value of each enabled, readable
 * variable from the inherited data buffer and appends numeric ones to a per-variable history. Only
 * when the call counter reaches the configured sampling number does a call build a
 * FullTelemetryMessage. In it each variable carries its latest value and, where permitted, the
 * minimum, maximum, average and standard deviation of its history. After emitting, the counter
 * resets and the histories are emptied; calls in between return null, so one instance holds state
 * across calls.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiler for the reception and sending of full data (telemetry). It sends both full telemetry data 
 * and message.
 */
public class FullTelemetryCompiler extends TelemetryCompiler{

	
	private static final Logger logger = LoggerFactory.getLogger(FullTelemetryCompiler.class);
	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;
	/**
	 * Maps a variable global id to the numeric samples taken since the last emitted message; lists
	 * are emptied, not removed, after each emission.
	 */
	private Map<String, ArrayList<Double>> historyValues;
	/**
	 * Counts calls since the last emitted message and is compared with the configured sampling
	 * number.
	 */
	private int currentSampling = 0;
   
    /**
     * Loaded from VariablesBunch on the first call that finds it non-null and reused afterwards.
     */
    private List<GenericVariable> variablesList;
    private List<VariableBean> compiledVariablesToSend;
	
	
	public FullTelemetryCompiler(final AdvancedServiceConfiguration config){
		super();
		this.config = config;
		this.authService = WebLoggerRegistry.get(AuthorizationsService.class);
		this.historyValues = new HashMap<String, ArrayList<Double>>();
	}
	
	/**
	 * Build the sendable message that contain the variables requested. 
	 * This message of telemetry contains all available information about the variables.
	 * @param message null, no information needed.
	 * @return the message a message that contains variables list with all the information about it.
	 */
	@Override
	public ISendableMessage getCompiledMessage(final ReceivableMessage message) {
    try{
    	if(compiledVariablesToSend == null){
    		compiledVariablesToSend = new ArrayList<VariableBean>();
    	}else{
    		compiledVariablesToSend.clear();
    	}
        if(variablesList == null){  
        	variablesList = VariablesBunch.getVariablesBunchList();
        }
        if(variablesList == null || variablesList.isEmpty()){
            return null;
        }
        // The counter rises before sampling, so with a sampling number of 5, calls one to four
        // only collect samples and the fifth call emits.
        currentSampling++;
        Data data;
        for (final GenericVariable var: variablesList) {
               if(var.isEnabled() && authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())){
            	   data = dataBuffer.getData(var.getGlobalId());
            	   if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
            		   ArrayList<Double> varHistory = historyValues.get(var.getGlobalId());
            		   if(varHistory == null){
            			   varHistory = new ArrayList<Double>();
            		   }
             	 		double val = 0;
             	 		// A value that does not parse as a double adds no sample, so the history
             	 		// can be shorter than the number of calls or even empty.
             	 		try{val = Double.parseDouble(data.getValue().toString());
             	 			varHistory.add(val);}catch (Exception e){
             	 		}
             	 		historyValues.put(var.getGlobalId(), varHistory);  
        	 		}
               // Once the threshold is reached, every enabled readable variable is added, numeric
               // or not, after its latest sample has been recorded.
               if (currentSampling >= config.getSamplingNumber()){
            		   final FullTelemetry msgVar = getMessage(var, data);
            		   compiledVariablesToSend.add(msgVar);   
               }
            }
        }
        // If nothing was added, the counter keeps its value, so the next call tries to emit again.
        if(compiledVariablesToSend.isEmpty()){
        	return null;
        }   
        currentSampling = 0;     
        final FullTelemetryMessage telemetryMessage = new FullTelemetryMessage();
        telemetryMessage.setTelemetryDataList(compiledVariablesToSend);
        // Histories are emptied only after getMessage has used them for the statistics, so the
        // next window starts with no samples.
        clearHistoryDatas();
    	return telemetryMessage;
      }catch(Exception e){
        logger.error(e.getMessage());
		return null;
      }
	}
	
	
	/**
	 * Population standard deviation, dividing by the count rather than count minus one: samples
	 * [2, 4] have average 3, squared deviations summing to 2, and result sqrt(2 / 2) = 1.
	 */
	private Double calculateStdDevValue(final ArrayList<Double> elements){
    	if (elements.size() <= 0){
    		return 0.0;
    	}
    	
    	Double average = calculateAverageValue(elements);
    	Double sum = 0.0;  
    	for (Double obj : elements){
    		sum += (obj - average) * (obj - average);
    	}
    	Double val = Math.sqrt(sum / (elements.size()));
    	// Rounds to nine decimal places by scaling to a long and back; the other statistics and
    	// the current value use the same rounding.
    	return Math.round(val*1000000000)/1000000000.0;  	
	}
		
    private Double calculateAverageValue(final ArrayList<Double> elements){
    	// Like the other statistics, an empty history, as after samples that all failed to parse,
    	// yields 0.0 instead of a division by zero.
    	if (elements.size() <= 0){
    		return 0.0;
    	}
    	
    	Double sum = 0.0;  
    	for (Double obj : elements){
    		sum += obj;
    	}
    	// For samples [1, 2, 2] the mean 1.6666... is returned as 1.666666667.
    	return Math.round(sum/elements.size()*1000000000)/1000000000.0; 	
	}
    
    private Double calculateMaxValue(final ArrayList<Double> elements){
    	if (elements.size() <= 0){
    		return 0.0;
    	}
    	
    	Double max = elements.get(0);
    	for (Double obj : elements){
    		if (obj > max)
    			max = obj;
	    }
    	return Math.round(max*1000000000)/1000000000.0;  	
	}
    
    private Double calculateMinValue(final ArrayList<Double> elements){
    	if (elements.size() <= 0){
    		return 0.0;
    	}
    	
    	Double min = elements.get(0);
    	for (Double obj : elements){
    		if (obj < min)
    			min = obj;
	    }
    	return Math.round(min*1000000000)/1000000000.0; 	
	}

    /**
     * Builds one CompleteTelemetry entry; the numeric value set in the first branch below is
     * overwritten by the permission-dependent block at the end.
     */
    private FullTelemetry getMessage(final GenericVariable var, final Data data){
    	final CompleteTelemetry telem = new CompleteTelemetry();
		telem.setDevId(var.getDeviceId());
		telem.setVarId(var.getVariableId());
		if ((config != null) && (config.isIncludeAlias())) {
			telem.setDevAlias(StringUtils.isEmpty(var.getDevAlias()) ? null
					: (var.getDevAlias()));           //Only for devices with alias
		}
		// Global ids containing TV get no decoded value, and their device id is forced to -1.
		if(!var.getGlobalId().contains("TV")){
			final String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), this.xvarService, xcfgService, this.xmodService);
	        telem.setDecodedValue(StringUtils.isEmpty(decodedData) ? null : decodedData);
		}else{
			telem.setDevId(-1);
		}
		telem.setQuality(data.isQuality());
		telem.setDate(data.getLastUpdateTime());
		if (var.getReturnDataType().compareTo(ReturnDataType.NUMERIC) == 0) {
			try {
				telem.setValue(Double.parseDouble(data.getValue().toString()));

			} catch (Exception e) {
				telem.setValue(data.getValue());
			}
		} else {
			telem.setValue(data.getValue());
		}
		if (config.isCompleteTelemetry()) {
			final Set<String> cat = var.getCategories();
			boolean b = false;
			// Picks the first category other than main, compared without case, in the set's
			// iteration order; main is used only when it is the only category present.
			if (cat != null) {
				for (String s : cat) {
					if (!s.equalsIgnoreCase("main")) {
						telem.setCategory(s);
						b = true;
						break;
					}
				}
				if (!b) {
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
		if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
			try {
				final Double dat = Double.parseDouble(data.getValue().toString());
				
				// The current value is sent only if its custom studies permission is enabled,
				// otherwise null, and each statistic is handled likewise; a parse failure logs and
				// falls back to the raw value.
				telem.setValue(authService.isCustomStudiesActualValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? Math.round(dat*1000000000)/1000000000.0 : null);
				telem.setMinValue(authService.isCustomStudiesMinValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateMinValue(historyValues.get(var.getGlobalId())): null);
				telem.setMaxValue(authService.isCustomStudiesMaxValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateMaxValue(historyValues.get(var.getGlobalId())) : null);
				telem.setAvgValue(authService.isCustomStudiesAverageValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateAverageValue(historyValues.get(var.getGlobalId())) : null);
				telem.setStdevValue(authService.isCustomStudiesStdDevValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateStdDevValue(historyValues.get(var.getGlobalId())) : null);

			} catch (Exception e) {
				logger.error(e.getMessage());
				telem.setValue(data.getValue());
			}
		} else {
			telem.setValue(data.getValue());
		}
		return telem;
    }
	
    // Items no more necessary, clear them
    private void clearHistoryDatas(){
    // Only the lists are emptied; the map keys stay, so each variable reuses its list in the next
    // window.
    if (historyValues != null) {
    	for (ArrayList<Double> array : historyValues.values()) {
    		if(array != null){
    			array.clear();
    		}
    	}
    }
    }
}
