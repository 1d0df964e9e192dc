/*
 * Builds telemetry messages for readable variables, producing one only after the configured number
 * of calls. Each call to getCompiledMessage reads every enabled, readable variable from the data
 * buffer and appends numeric readings to a per-variable history. Once the call counter reaches the
 * configured sampling number, getMessage turns each variable with buffered data into an entry
 * carrying its value, optional alias, decoded value, descriptive block and statistics over that
 * history. After a message is built, the counter resets and every history list is emptied, so the
 * statistics cover only the calls since the previous message.
 */
package com.dranomex.weblogger.services.teamviewer;

import com.dranomex.weblogger.beans.CompleteTelemetry;
import com.dranomex.weblogger.beans.FullTelemetry;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.messageCompilers.TelemetryCompiler;
import com.dranomex.weblogger.messagebeans.FullTelemetryMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerTelemetryCompiler extends TelemetryCompiler{

	private static final Logger logger = LoggerFactory.getLogger(TeamviewerTelemetryCompiler.class);
	
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	private DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
	
	private AuthorizationsService authService;
	
	private AdvancedServiceConfiguration config;
	
	/**
	 * Numeric samples per global id since the last message. After a message the lists are emptied
	 * but their keys are kept.
	 */
	private Map<String, ArrayList<Double>> historyValues;
	
	/**
	 * Calls since the last message was returned. It is reset only when a message is built, so it
	 * keeps growing while no variable has buffered data.
	 */
	private int currentSampling = 0;
	
	/**
	 * Fetched on the first call and reused. A null result is fetched again on the next call, but
	 * an empty list is kept and makes every call return null.
	 */
	private List<GenericVariable> variablesList;
	
	/**
	 * Reused across calls and emptied at the start of each one.
	 */
	private List<VariableBean> compiledVariablesToSend;
	
	
	public TeamviewerTelemetryCompiler(AdvancedServiceConfiguration config) {
		this.config = config;
		this.authService = WebLoggerRegistry.get(AuthorizationsService.class);
		this.historyValues = new HashMap<>();
	}


	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		if (this.compiledVariablesToSend == null) {
			this.compiledVariablesToSend = new ArrayList<>();
		} else {
			this.compiledVariablesToSend.clear();
		}
		
		if (this.variablesList == null) {
			this.variablesList  = VariablesBunch.getVariablesBunchList();
		}
		
		if (variablesList == null || variablesList.isEmpty()) {
			return null;
		}
		
		// Incremented before the loop, so the call that reaches the sampling number also adds its
		// own sample to the history used by the statistics.
		this.currentSampling++;
		
		for (GenericVariable var : this.variablesList) {
			
			// Skipped variables add neither history nor output.
			if (!var.isEnabled() || !this.authService.isReadableVariable(this.config.getAuthorizationSet(), var.getGlobalId())) {
				continue;
			}
			
			Data data = this.dataBuffer.dataExists(var.getGlobalId()) ? this.dataBuffer.getData(var.getGlobalId()) : null;
			
			if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
				
				ArrayList<Double> varHistory = this.historyValues.get(var.getGlobalId());
				
				if (varHistory == null) {
					varHistory = new ArrayList<>();
				}
				
				// If data is null or its value is not numeric, the exception is swallowed and 0 is
				// recorded, so that call still counts in the statistics.
				double val = 0;
				
				try {
					val = Double.parseDouble(data.getValue().toString());
				} catch (Exception e) {
					
				}
				
				// With a sampling number of 3, calls reading 2, 4 and 6 leave [2.0, 4.0, 6.0] when
				// the third call builds the message.
				varHistory.add(val);
				
				this.historyValues.put(var.getGlobalId(), varHistory);
			}
			
			// Before the threshold, variables only accumulate history. Variables without buffered
			// data never produce an entry.
			if (data != null && this.currentSampling >= this.config.getSamplingNumber()) {
				FullTelemetry msgVar = getMessage(var, data);
				this.compiledVariablesToSend.add(msgVar);
			}
		}
		
		if (!this.compiledVariablesToSend.isEmpty()) {
			
			this.currentSampling = 0;
			
			FullTelemetryMessage telemetryMessage = new FullTelemetryMessage();
			
			telemetryMessage.setTelemetryDataList(this.compiledVariablesToSend);
			
			clearHistoryDatas();
			
			return telemetryMessage;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Population standard deviation (divides by the count, not count minus one), rounded to two
	 * decimals; empty lists give 0.0. For [2, 4, 6] the average is 4, the squared deviations sum
	 * to 8, and sqrt(8/3) = 1.633 rounds to 1.63.
	 */
	private Double calculateStdDevValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) {
			return 0.0;
		}
		
		Double average = calculateAverageValue(elements);
		
		Double sum = (double) 0;
		
		for (Double obj : elements) {
			sum += (obj - average) * (obj - average);
		}
		
		Double val = Math.sqrt(sum / elements.size());
		
		// Rounds to two decimals: 1.63299 * 100 = 163.299 rounds to 163, and 163 / 100 = 1.63.
		return (double)Math.round(val * 100) / 100 ;
	}
	
	private Double calculateAverageValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) {
			return 0.0;
		}
		
		Double sum = (double) 0;
		
		for (Double obj : elements) {
			sum += obj;
		}
		
		return (double) Math.round((sum / elements.size()) * 100) / 100;
	}
	
	private Double calculateMaxValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) {
			return 0.0;
		}
		
		// Starting from the first element rather than zero keeps the result right for all-negative
		// lists. The same holds for the minimum.
		Double max = elements.get(0);
		
		for (Double obj : elements) {
			if (obj > max) {
				max = obj;
			}
		}
		
		return (double) Math.round(max * 100) / 100;
	}
	
	private Double calculateMinValue(ArrayList<Double> elements) {
		if (elements.size() <= 0) {
			return 0.0;
		}
		
		Double min = elements.get(0);
		
		for (Double obj : elements) {
			if (obj < min) {
				min = obj;
			}
		}
		
		return (double) Math.round(min * 100) / 100;
	}

	private FullTelemetry getMessage(GenericVariable var, Data data) {

		CompleteTelemetry telem = new CompleteTelemetry();

		telem.setDevId(var.getDeviceId());
		telem.setVarId(var.getVariableId());
		
		if (this.config != null && this.config.isIncludeAlias()) {
			// An empty alias is sent as null.
			String alias = !StringUtils.isEmpty(var.getDevAlias()) ? var.getDevAlias() : null;
			
			telem.setDevAlias(alias);
		}
		
		// Global ids containing "TV" skip decoding and get device id -1.
		if (!var.getGlobalId().contains("TV")) {
			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), this.xvarService, this.xcfgService, this.xmodService);
			
			decodedData = !StringUtils.isEmpty(decodedData) ? decodedData : null;
			
			telem.setDecodedValue(decodedData);
		} else {
			telem.setDevId(-1);
		}

		telem.setQuality(data.isQuality());

		telem.setDate(data.getLastUpdateTime());

		// The raw value set here stays for non-numeric variables. The numeric branch below
		// replaces it.
		telem.setValue(data.getValue());
		
		/*
		 * Valorizza il blocco delle informazioni complete sulla variabile solo se la proprietÃ  lo permette
		 */
		if (this.config.isCompleteTelemetry()) {
			Set<String> cat = var.getCategories();
			boolean b = false;
			
			if (cat != null ) {
				// Takes the first category, in the set's iteration order, that is not "main"
				// (compared ignoring case).
				for(String s : cat) {
					if(!s.equalsIgnoreCase("main")) {
						telem.setCategory(s);
						b=true;
						break;
					}
				}
			
				// Only "main" entries exist, so the last one matching is used.
				if(!b) {
					for(String s : cat) {
						if(s.equalsIgnoreCase("main")) {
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
		
		
		// The history list is never null here, because getCompiledMessage stores one for each
		// numeric variable before calling this method.
		if (var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
			
			try {
				
				Double dat = Double.parseDouble(data.getValue().toString());
				
				// Each field is filled only if the authorization set enables it for this variable;
				// otherwise it is null. The value is rounded to two decimals.
				telem.setValue(this.authService.isCustomStudiesActualValueEnabled(this.config.getAuthorizationSet(), var.getGlobalId())
						? ((double) Math.round(dat * 100))/100
						: null);
				
				telem.setMinValue(this.authService.isCustomStudiesMinValueEnabled(this.config.getAuthorizationSet(), var.getGlobalId())
						? calculateMinValue(this.historyValues.get(var.getGlobalId()))
						: null);
				
				telem.setMaxValue(this.authService.isCustomStudiesMaxValueEnabled(this.config.getAuthorizationSet(), var.getGlobalId())
						? calculateMaxValue(this.historyValues.get(var.getGlobalId()))
						: null);
				
				telem.setAvgValue(this.authService.isCustomStudiesAverageValueEnabled(this.config.getAuthorizationSet(), var.getGlobalId())
						? calculateAverageValue(this.historyValues.get(var.getGlobalId()))
						: null);
				
				telem.setStdevValue(this.authService.isCustomStudiesStdDevValueEnabled(this.config.getAuthorizationSet(), var.getGlobalId())
						? calculateStdDevValue(this.historyValues.get(var.getGlobalId()))
						: null);
				
			} catch (Exception e) {
				// A non-numeric value lands here, before any statistic is set. The raw value is
				// then restored, and the statistic fields are left unset.
				logger.error(e.getMessage());
				
				telem.setValue(data.getValue());
			}
		}
		else {
			telem.setValue(data.getValue());
		}
		

		return telem;
		
	}
	
	/**
	 * Empties each list in place and keeps the map keys, so the next window starts from no
	 * samples.
	 */
	private void clearHistoryDatas() {
		if (this.historyValues != null) {
			for (ArrayList<Double> array : this.historyValues.values()) {
				if (array != null) {
					array.clear();
				}
			}
		}
	}

}
