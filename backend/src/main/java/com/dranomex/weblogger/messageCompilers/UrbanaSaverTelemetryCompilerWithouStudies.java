/*
 * Builds at most one telemetry message, holding the variables whose value changed, on each call of
 * getCompiledMessage, with no statistics. Each call that has variables advances a clock and reads
 * every enabled, readable variable from the data buffer. A record is added when the value differs
 * from the one seen on the previous call, or when the clock reaches a multiple of the full-send
 * period. The value is stored per global id whether or not a record was sent. getUrbanaMessages
 * returns null.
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

public class UrbanaSaverTelemetryCompilerWithouStudies extends TelemetryCompiler {

	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;
	
    private int clock = 0;
       	    
    /**
     * Value per global id as read on the previous call, null included, stored whether or not a
     * record was sent.
     */
    private Map<String,Object> lastValues;
    
    private List<GenericVariable> variablesList; 
	private List<VariableBean> compiledVariablesToSend;

	public UrbanaSaverTelemetryCompilerWithouStudies(AdvancedServiceConfiguration config) {
		
		super();
		this.config = config;
        authService = WebLoggerRegistry.get(AuthorizationsService.class);
		lastValues = new HashMap<String,Object>();
		
	}
	
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		 // One list is reused across calls and cleared at the start of each call before it is
		 // filled again.
		 if (compiledVariablesToSend == null) {
	         compiledVariablesToSend = new ArrayList<VariableBean>();
		     } else {
		     compiledVariablesToSend.clear();
	         }
	       
	     // Fetched from the variables bunch only while still null, so the first list obtained is
	     // kept.
	     if (variablesList == null) {
	    		variablesList = VariablesBunch.getVariablesBunchList();
	        }
	       
	        if (variablesList != null && !variablesList.isEmpty()) {
	        	
	        	clock++;
	        	
		        for(GenericVariable var: variablesList) {
		        	if (var.isEnabled() &&
		        		authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())) {
		        		
		        		Data data = dataBuffer.getData(var.getGlobalId());
		        		
		        		
		        		// For example, with periodsForFullSend 10, calls 10, 20 and so on send
		        		// every readable variable, changed or not.
		        		if (dataIsChanged(var.getGlobalId(), data) || ((clock % config.getPeriodsForFullSend()) == 0)) {
		        			FullTelemetry msgVar = getMessage(var,data);
		        			compiledVariablesToSend.add(msgVar);
		        		}
		        		
		        		// Stored after the comparison, so the next call compares against this
		        		// call's value.
		        		lastValues.put(var.getGlobalId(), data.getValue());
		        		
		          }
		        }
	        	
		 
	           // Null is returned both when nothing changed and when there are no variables.
	           if (!compiledVariablesToSend.isEmpty()) {
	              FullTelemetryMessage telemetryMessage = new FullTelemetryMessage();
	              telemetryMessage.setTelemetryDataList(compiledVariablesToSend);
	              return telemetryMessage;
	          }
		      
	          return null;
	          
	        }
	        
	        return null;
	}
	
	   
	    /**
	     * A null on either side counts as a change, so a variable seen for the first time, or one
	     * with a null value, always produces a record. For example, 12 then 12 gives false, while
	     * nothing stored then 12 gives true.
	     */
	    private boolean dataIsChanged(String globalId, Data data){
	      
	    	Object lastVal = lastValues.get(globalId);
		
	    	if ((lastVal != null) && (data.getValue() != null)) {      	
	    		return !(lastVal.equals(data.getValue()));
	    	} else {
	    		return true;
	      }
	    	
	    }
	    
		/**
		 * Builds the same record shape as the statistics compiler, but the value is always the raw
		 * buffered value and no statistics are added.
		 */
		private FullTelemetry getMessage(GenericVariable var ,Data data) {
			
			CompleteTelemetry telem = new CompleteTelemetry();
			telem.setDevId(var.getDeviceId());
			telem.setVarId(var.getVariableId());
			if ((config != null) && config.isIncludeAlias()) {
				telem.setDevAlias((!StringUtils.isEmpty(var.getDevAlias())) ? var.getDevAlias(): null);
			}
				
			// Global ids containing "TV" skip decoding and are sent with device id -1.
			if (!var.getGlobalId().contains("TV")) {
				String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
				telem.setDecodedValue((!StringUtils.isEmpty(decodedData)) ? decodedData: null);
			} else {
				telem.setDevId(-1);
			}
					
			telem.setQuality(data.isQuality());
			telem.setDate(data.getLastUpdateTime());
			telem.setValue(data.getValue());
			
			
			if (config.isCompleteTelemetry()) {
				
				// The first category other than "main", in set iteration order, wins, and "main"
				// is used only when every category is "main".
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
			
			
			return telem;
		}

		@Override
		public HashMap<String, ISendableMessage> getUrbanaMessages() {
			
			return null;
		}

}
