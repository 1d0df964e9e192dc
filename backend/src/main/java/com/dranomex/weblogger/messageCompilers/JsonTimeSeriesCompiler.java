/*
 * Accumulates per-variable value series across calls and emits them as one JSON time-series
 * message once the sampling number is reached. Each call reads the current variable list and, for
 * every readable variable, appends the decoded value (or the raw value) plus a 1/0 quality flag to
 * two maps keyed by a rebuilt global id. When the threshold is hit, it builds a
 * JtsTelemetryMessage from all accumulated series and clears both maps. The maps and startTime
 * persist between calls, so one instance must be called repeatedly to form a series.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.JtsTelemetry;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.JtsTelemetryMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * This class represents a JsonTimeSeries compiler
 *
 */
public class JsonTimeSeriesCompiler extends TelemetryCompiler {

	/**
	 * Holds the value series per global id. The quality map holds a parallel list of the same
	 * length for each key, since both are appended together.
	 */
	private Map<String, List<Object>> values;
	private Map<String, List<Integer>> quality;
	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;	
	/**
	 * Reset each time a key is first inserted, so after a clear it records the time of the last
	 * new key added in that first call.
	 */
	private long startTime;
	
	public JsonTimeSeriesCompiler(AdvancedServiceConfiguration config){
		this.config = config;	
		this.values = new HashMap<String,List<Object>>();
		this.quality = new HashMap<String,List<Integer>>();
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}
	
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		// Overwritten for every readable variable, so only the series length of the last readable
		// variable in the list decides whether to emit.
		boolean samplingNumberReached = false;
		List<GenericVariable> variablesList = VariablesBunch.getVariablesBunchList();
			
		if (variablesList == null){
			return null;
		}
		if (variablesList.isEmpty()){
			return null;
		}
			
			for(GenericVariable var : variablesList){				
				if(authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())){
					// The map key is rebuilt from the device and variable ids, while the buffer
					// lookup and decoding use the variable's own global id.
					String globalId = GlobalIdUtil.createGlobalId(var.getDeviceId(), var.getVariableId());
					Data data = dataBuffer.getData(var.getGlobalId());

					String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
					if(!values.containsKey(globalId)){
						startTime = new Date().getTime();
						List<Object> valuesByGlobalId = new ArrayList<Object>();
						List<Integer> qualityByGlobalId = new ArrayList<Integer>();
						valuesByGlobalId.add(!StringUtils.isEmpty(decodedData) ? decodedData : data.getValue());
						// Quality is taken from the variable, not from the buffered Data, and is
						// stored as 1 or 0.
						qualityByGlobalId.add(var.isQuality() ? 1 : 0);
						values.put(globalId, valuesByGlobalId);
						quality.put(globalId, qualityByGlobalId);
						// With a sampling number of 1, the very first call that sees a readable
						// variable already reaches the threshold.
						samplingNumberReached = values.get(globalId).size() >= config.getSamplingNumber();
					}
					else{
						values.get(globalId).add(!StringUtils.isEmpty(decodedData) ? decodedData : data.getValue());
						quality.get(globalId).add(var.isQuality() ? 1 : 0);
						samplingNumberReached = values.get(globalId).size() >= config.getSamplingNumber();
					}
			}						
		}
		
			if(samplingNumberReached){					
				JtsTelemetryMessage telemetryMessage = new JtsTelemetryMessage();
				telemetryMessage.setStartTimeMillisUTC(startTime);
				telemetryMessage.setEndTimeMillisUTC(new Date().getTime());
				// The configured sample count and log delay are reported as they are, whatever the
				// real length of each series.
				telemetryMessage.setSamples(config.getSamplingNumber());
				telemetryMessage.setSamplesDelayMillisUTC(config.getLogTimeDelay());
					for(String globalId : this.values.keySet()){	
						Device dev = null;
						// The device is looked up only when aliases are requested. The device id
						// is parsed back out of the map key.
						if(config.isIncludeAlias()){
							dev = xcfgService.getDevice(GlobalIdUtil.getDeviceId(globalId));
						}
						JtsTelemetry jtsVar = new JtsTelemetry(GlobalIdUtil.getDeviceId(globalId),
																GlobalIdUtil.getVariableId(globalId), 
																dev != null ? dev.getAlias() : null,  
																this.values.get(globalId),
																this.quality.get(globalId));
						telemetryMessage.getTelemetryDataList().add(jtsVar);
					}
					// Both maps are emptied so the next call starts new series, and startTime is
					// set again by that call's first insert.
					values.clear();
					quality.clear();
					return telemetryMessage;
			}
			return null;		
	}
}
