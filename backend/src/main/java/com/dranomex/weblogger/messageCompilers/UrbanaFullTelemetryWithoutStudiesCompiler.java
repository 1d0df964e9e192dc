/*
 * Builds telemetry messages grouped by topic for enabled variables on the authorization set's
 * readables list. Each carries the current raw value and, optionally, variable metadata, but no
 * statistics. getUrbanaMessages counts calls in currentSampling. Once the count reaches the
 * sampling number, it calls getMessage for each qualifying variable, groups the results under the
 * topic from gettopic and resets the counter. getCompiledMessage returns null.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.CompleteTelemetry;
import com.dranomex.weblogger.beans.FullTelemetry;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.UrbanaFullTelemetryMessage;
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrbanaFullTelemetryWithoutStudiesCompiler extends TelemetryCompiler {
	private static final Logger logger = LoggerFactory.getLogger(UrbanaFullTelemetryWithoutStudiesCompiler.class);
	/**
	 * The field initializer takes the data buffer from the registry when the compiler is
	 * constructed.
	 */
	private DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
	private AdvancedServiceConfiguration config;
	private int currentSampling=0;
	private List<GenericVariable> variablesList;
	private List<VariableBean> compiledVariablesToSend;

	public UrbanaFullTelemetryWithoutStudiesCompiler(AdvancedServiceConfiguration config) {
		this.config = config;
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		return null;
	}


	/***
	 * Returns FullTelemetry object (with value and variable metadata)
	 */
	private FullTelemetry getMessage(GenericVariable var, Data data) {
		CompleteTelemetry telem = new CompleteTelemetry();
		telem.setDevId(var.getDeviceId());
		telem.setVarId(var.getVariableId());
		
		if(this.config != null && this.config.isIncludeAlias()) {
			telem.setDevAlias(!StringUtils.isEmpty(var.getDevAlias())? var.getDevAlias():null);
		}
		
		
		telem.setQuality(data.isQuality());		
		telem.setDate(data.getLastUpdateTime());
		
		// The buffer value is sent as stored, unparsed and unrounded, for every data type.
		telem.setValue(data.getValue());
		
		// Global ids containing "TV" get no decoded value, and their device id of -1 replaces the
		// one set above.
		if(!var.getGlobalId().contains("TV")){
			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
			telem.setDecodedValue(!StringUtils.isEmpty(decodedData)?decodedData:null);
		}else{
			telem.setDevId(-1);
		}
		
		if(this.config.isCompleteTelemetry()) {
			// The first category other than "main" wins. "main" itself is used only when no other
			// category exists, and a null or empty set leaves the category unset.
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
		
		
		
		return telem;
	}

	

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {	
		UrbanaFullTelemetryMessage telemetryMessage;
		HashMap<String, ISendableMessage> telemetryMessages = new HashMap<String, ISendableMessage>();
		FullTelemetry msgVar;
		Data data;
		String  topic;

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
			this.currentSampling++;
			for (GenericVariable var : this.variablesList) {
				// Readability is checked by membership of the global id in the authorization set's
				// readables list.
				if (var.isEnabled() && this.config.getAuthorizationSet().getReadablesList().contains(var.getGlobalId())) {
					data = this.dataBuffer.getData(var.getGlobalId());
					topic = this.gettopic(var.getGlobalId());
					// Below the threshold, data and topic are still fetched but nothing is added.
					if(this.currentSampling >= this.config.getSamplingNumber()) {
						msgVar = getMessage(var, data);
						if(telemetryMessages.get(topic) != null) {
							telemetryMessage = (UrbanaFullTelemetryMessage) telemetryMessages.get(topic);
							telemetryMessage.addTelemetryData(msgVar);
						} else {	//se non esiste già, crea un topic per quel mapping 
							telemetryMessage = new UrbanaFullTelemetryMessage();
							telemetryMessages.put(topic, telemetryMessage);
							telemetryMessage.addTelemetryData(msgVar);
						}
					} 
				}
			}
		}
		// Once a message is compiled the count starts again, so the next one comes after
		// another samplingNumber calls.
		if(!telemetryMessages.isEmpty())
			this.currentSampling = 0;
		// When nothing was compiled, this returns an empty map, not null. Null comes back only
		// when the variable list is null or empty.
		return telemetryMessages;
	}
}
