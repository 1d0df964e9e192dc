/*
 * Gathers the current values of enabled, readable variables into telemetry messages grouped by
 * topic, adding per-variable statistics over the samples seen since the last message. Each
 * getUrbanaMessages call appends every numeric variable's reading to historyValues and increments
 * currentSampling. Once the count reaches the configured sampling number, getMessage builds one
 * CompleteTelemetry per variable and uses the calculate helpers on that history for each statistic
 * the authorization set enables. After a non-empty result the counter and histories are reset, so
 * each message summarizes one window of samples.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrbanaFullTelemetryCompiler extends TelemetryCompiler {
	private static final Logger logger = LoggerFactory.getLogger(UrbanaFullTelemetryCompiler.class);
	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;
	/**
	 * Keyed by variable global id, each list holds one value per call since the last emitted
	 * message. On reset the lists are emptied but the keys are kept.
	 */
	private Map<String, ArrayList<Double>> historyValues;
	/**
	 * Counts calls since the last emitted message. Once it reaches samplingNumber, that call
	 * compiles a message and the count starts again from zero.
	 */
	private int currentSampling=0;
	/**
	 * Loaded from VariablesBunch on the first call that finds it null, then reused on later calls.
	 */
	private List<GenericVariable> variablesList;
	private List<VariableBean> compiledVariablesToSend;

	public UrbanaFullTelemetryCompiler(AdvancedServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		historyValues = new HashMap<String, ArrayList<Double>>();

	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		return null;
	}

	/**
	 * Computes the population standard deviation: the squared deviations are divided by the count,
	 * not the count minus one. For [1, 3] the mean is 2, the squared deviations sum to 2, and 2 /
	 * 2 = 1, so the result is 1.0. An empty list gives 0.0.
	 */
	private Double calculateStdDevValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) return 0.0;
		// The mean used here has already been rounded to nine decimals by calculateAverageValue.
		Double average = calculateAverageValue(elements);
		Double sum = 0.0;

		for (Double obj : elements) sum+=(obj-average)*(obj-average);
		Double val = Math.sqrt(sum/elements.size());

		// Multiplying by 1e9, rounding to a long and dividing back keeps nine decimals, so
		// 0.1234567891234 becomes 0.123456789. The other helpers round the same way.
		return Math.round(val*1000000000)/1000000000.0;
	}


	private Double calculateAverageValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) return 0.0;
		Double sum = 0.0;
		for (Double obj : elements)
			sum+=obj;

		return Math.round(sum/elements.size()*1000000000)/1000000000.0;

	}

	private Double calculateMaxValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) return 0.0;
		Double max = elements.get(0);

		for (Double obj : elements)
			if(obj > max)max = obj;

		return Math.round(max*1000000000)/1000000000.0;
	}

	private Double calculateMinValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) return 0.0;
		Double min = elements.get(0);

		for (Double obj : elements)
			if(obj < min)   min = obj;

		return Math.round(min*1000000000)/1000000000.0;
	}
	/***
	 * Returns FullTelemetry object (with value, if numerical variable, plus metrics)
	 */
	private FullTelemetry getMessage(GenericVariable var, Data data) {
		CompleteTelemetry telem = new CompleteTelemetry();
		telem.setDevId(var.getDeviceId());
		telem.setVarId(var.getVariableId());
		
		if(this.config != null && this.config.isIncludeAlias()) {
			telem.setDevAlias(!StringUtils.isEmpty(var.getDevAlias())?var.getDevAlias():null);
		}
		
		// Global ids containing "TV" get device id -1 and no decoded value. All other ids are
		// decoded through VariableUtil, and an empty decoding is stored as null.
		if(var.getGlobalId().contains("TV")){
			telem.setDevId(-1);
		}else {
			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
			telem.setDecodedValue(!StringUtils.isEmpty(decodedData)? decodedData:null);
		}
		telem.setQuality(data.isQuality());		
		telem.setDate(data.getLastUpdateTime());
		// A numeric variable's value is parsed to a Double when possible and kept raw otherwise.
		// For numeric variables, the statistics block further down overwrites this value again.
		if(var.getReturnDataType().compareTo(ReturnDataType.NUMERIC)==0){
			try{
				telem.setValue(Double.parseDouble(data.getValue().toString()));
			}catch(Exception e){
				telem.setValue(data.getValue());
			}
		}
		else {
			telem.setValue(data.getValue());
		}

		if(this.config.isCompleteTelemetry()) {
			// The category is the first one other than "main" in the set's iteration order. Only
			// when every entry is "main", in any case, is that entry used, keeping its stored
			// spelling. A null or empty set leaves the category unset.
			Set<String> cat = var.getCategories();
			boolean b = false;
			if(cat!=null){
				for(String s : cat){
					if(!s.equalsIgnoreCase("main")){ 
						telem.setCategory(s);
						b=true;
						break;
					}
				}
				if(!b){
					for(String s : cat){
						if(s.equalsIgnoreCase("main")){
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
		
		// Each value and statistic is filled only when the authorization set enables that study
		// for this global id; otherwise it is set to null. So a numeric variable without the
		// actual-value study carries a null value. The history is non-empty here because
		// getUrbanaMessages appends the current reading before calling. If anything throws, the
		// error is logged and the raw value replaces the value, while any statistic set before the
		// failure stays.
		if(var.getReturnDataType().equals(ReturnDataType.NUMERIC)){
			try{
				Double dat = Double.parseDouble(data.getValue().toString());
				telem.setValue((authService.isCustomStudiesActualValueEnabled(config.getAuthorizationSet(), var.getGlobalId())) ? Double.valueOf(Math.round(dat * 1000000000) / 1000000000.0) : null);
				telem.setMinValue(authService.isCustomStudiesMinValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateMinValue(this.historyValues.get(var.getGlobalId())) : null);
				telem.setMaxValue(authService.isCustomStudiesMaxValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateMaxValue(this.historyValues.get(var.getGlobalId())) : null);
				telem.setAvgValue(authService.isCustomStudiesAverageValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateAverageValue(this.historyValues.get(var.getGlobalId())) : null);
				telem.setStdevValue(authService.isCustomStudiesStdDevValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? calculateStdDevValue(this.historyValues.get(var.getGlobalId())) : null);
			}catch(Exception e){
				logger.error(e.getMessage());
				telem.setValue(data.getValue());
			}
		} else {
			telem.setValue(data.getValue());
		}

		return telem;
	}

	/**
	 * Each list is emptied in place, so the next window starts with no samples for any variable.
	 */
	private void clearHistoryDatas() {
		if (this.historyValues != null) {
			for (ArrayList<Double> array : this.historyValues.values())
				if (array != null) array.clear();
		}
	}

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {	
		UrbanaFullTelemetryMessage telemetryMessage;
		HashMap<String, ISendableMessage> telemetryMessages = new HashMap<String, ISendableMessage>();
		FullTelemetry msgVar;
		Data data;
		String  topic;
		Double val;

		if(this.compiledVariablesToSend == null)
			this.compiledVariablesToSend = new ArrayList<VariableBean>();
		else
			this.compiledVariablesToSend.clear();

		//recupero la lista di variabili
		if(this.variablesList == null)
			this.variablesList = VariablesBunch.getVariablesBunchList();


		if(this.variablesList == null || this.variablesList.isEmpty())
			return null;

		else {
			// The counter advances once per call with a non-empty variable list, however many
			// variables pass the filter.
			this.currentSampling++;
			for (GenericVariable var : this.variablesList) {
				if (var.isEnabled() && authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())) {
					data = dataBuffer.getData(var.getGlobalId());
					topic = this.gettopic(var.getGlobalId());

					if(var.getReturnDataType().equals(ReturnDataType.NUMERIC)){
						ArrayList<Double> varHistory = this.historyValues.get(var.getGlobalId());
						if(varHistory == null) varHistory = new ArrayList<Double>();
						// A numeric reading that cannot be parsed is recorded as 0.0, so it counts
						// as zero in this window's statistics.
						try{val = Double.parseDouble(data.getValue().toString());}catch(Exception e){val = 0.0;}
						varHistory.add(val);
						this.historyValues.put(var.getGlobalId(), varHistory);
					}
					// With samplingNumber 3, calls one and two only record history and return
					// null. Call three builds the messages, with statistics over three samples per
					// variable. A sampling number of 1 or less emits on every call.
					if(this.currentSampling >= this.config.getSamplingNumber()) {
						msgVar = getMessage(var, data);

						// Variables that share a topic are appended to the same message, so the
						// map holds one message per topic.
						if(telemetryMessages.get(topic) != null) {
							telemetryMessage = (UrbanaFullTelemetryMessage) telemetryMessages.get(topic);
							telemetryMessage.addTelemetryData(msgVar);
						} else {	//se non esiste già, crea un topic per quel mapping 
							telemetryMessage = new UrbanaFullTelemetryMessage();
							telemetryMessages.put(topic, telemetryMessage);
							telemetryMessage.addTelemetryData(msgVar);
						}
						// Once the threshold is reached, every enabled, readable variable is
						// added to the map under its topic.
					} 
				}
			}
		}
		// The counter and histories are reset only when something was compiled. If no variable
		// passes the filter, the counter keeps growing and null is returned.
		if(!telemetryMessages.isEmpty()) {
			this.currentSampling = 0;
			this.clearHistoryDatas();
			return telemetryMessages;
		}
		return null;		
	}
}
