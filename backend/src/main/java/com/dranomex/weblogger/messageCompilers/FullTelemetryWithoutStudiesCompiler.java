/*
 * Builds a full telemetry message from the shared list of generic variables, emitting all enabled,
 * readable variables only once a per-instance call counter reaches the configured sampling number.
 * getCompiledMessage keeps its output list and variable list in fields across calls and reads each
 * variable's current Data from the inherited dataBuffer. It passes each variable and its data to
 * getMessage, which fills one CompleteTelemetry bean. The counter rises once per call that finds
 * variables and drops back to zero only when a non-empty message is returned, so the instance must
 * be called repeatedly to emit anything.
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
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullTelemetryWithoutStudiesCompiler extends TelemetryCompiler{
	
	private static final Logger logger = LoggerFactory.getLogger(FullTelemetryWithoutStudiesCompiler.class);	
	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;
	/**
	 * Counts calls since the last emitted message. It is compared with config.getSamplingNumber()
	 * for every variable, so all variables are skipped on the same calls.
	 */
	private int currentSampling = 0;
	/**
	 * Fetched on the first call that finds this field null, then kept: later calls keep using the
	 * same list reference instead of asking VariablesBunch again.
	 */
	private List<GenericVariable> variablesList;	
	/**
	 * Reused between calls: the same list instance is cleared at the start of each call rather
	 * than reallocated.
	 */
	private List<VariableBean> compiledVariablesToSend;
		
	public FullTelemetryWithoutStudiesCompiler(AdvancedServiceConfiguration config){
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		try{
			// The list is cleared before anything else, so no entries from a previous call survive
			// into this one, even when this call returns null.
			if (compiledVariablesToSend == null){
				compiledVariablesToSend = new ArrayList<VariableBean>();
			}else{
				compiledVariablesToSend.clear();
			}
			if (this.variablesList == null){
				variablesList = VariablesBunch.getVariablesBunchList();
			}
			
			// A null or empty variable list returns null before the counter is touched, so such
			// calls do not count toward the sampling number.
			if (variablesList == null){
				return null;
			}
			if (variablesList.isEmpty()){
				return null;
			}
			// Example with sampling number 3: calls 1 and 2 add nothing and return null, and call
			// 3 builds the message and resets the counter. If no variable passes the enabled and
			// readable checks, the counter keeps rising and the next call with a readable variable
			// emits at once.
			currentSampling++;
			for(GenericVariable var : variablesList){
				if(var.isEnabled()){
					if(authService.isReadableVariable(this.config.getAuthorizationSet(), var.getGlobalId())){
						// The buffer is read for every readable variable, even on calls below the
						// threshold where the data is not used.
						Data data = dataBuffer.getData(var.getGlobalId());
						if(currentSampling >= config.getSamplingNumber()){
							FullTelemetry msgVar = getMessage(var, data);
							compiledVariablesToSend.add(msgVar);
						}
					}
				}						
			}
			// Returning null here leaves the counter unreset, so the threshold stays reached and
			// the next call tries again.
			if(compiledVariablesToSend.isEmpty()){
				return null;
			}else{
				currentSampling = 0;
				FullTelemetryMessage telemetryMessage = new FullTelemetryMessage();
				telemetryMessage.setTelemetryDataList(compiledVariablesToSend);
				return telemetryMessage;
			}
		}catch(Exception e){
			// Only the exception message is logged. The counter has already been incremented when
			// this path is taken.
			logger.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Copies identity, current value, quality and timestamp from the variable and its buffered
	 * Data. It adds a decoded value for non-virtual variables and, when the config asks for
	 * complete telemetry, adds static metadata as well.
	 */
	private FullTelemetry getMessage(GenericVariable var, Data data){
		CompleteTelemetry telem = new CompleteTelemetry();
		telem.setDevId(var.getDeviceId());
		telem.setVarId(var.getVariableId());
		// The alias is included only when the config asks for it, and an empty alias is sent as
		// null rather than as an empty string.
		if(config != null && config.isIncludeAlias()){
			telem.setDevAlias(!StringUtils.isEmpty(var.getDevAlias()) ? var.getDevAlias() : null);
		}
		telem.setQuality(data.isQuality());
		telem.setDate(data.getLastUpdateTime());
		telem.setValue(data.getValue());
		// Global ids containing "TV" skip decoding and have the device id set earlier overwritten
		// with -1. For the rest, an empty decode result is stored as null.
		if(!var.getGlobalId().contains("TV")){
			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
			telem.setDecodedValue(!StringUtils.isEmpty(decodedData) ? decodedData : null);
		}
		else{ 
			//Virtual Variable
			telem.setDevId(-1);
		}	

		// Category choice: the first category not equal to "main" (ignoring case), in the set's
		// iteration order, wins. For example {"main","spindle"} gives "spindle", while {"MAIN"}
		// alone gives "MAIN". A null set leaves the category unset.
		if(config.isCompleteTelemetry()){
			Set<String> cat = var.getCategories();
			boolean b = false;
			if(cat != null){
				for(String s : cat){
					if(!s.equalsIgnoreCase("main")){
						telem.setCategory(s);
						b = true;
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
			// getDescription() is dereferenced without a null check, so a variable without a
			// description throws here, and the caller returns null for the whole call.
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
