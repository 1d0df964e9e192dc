package com.dranomex.weblogger.teamviewer;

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

/**
 * Compiler for Teamviewer style messages containing variables data.
 * 
 *
 */
public class TeamviewerTelemetryCompiler extends TelemetryCompiler {
	
	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(TeamviewerTelemetryCompiler.class);
	
	/** Variable description service */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	
	/** Configuration info service */
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	
	/** The static data buffer */
	private DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
	
	/** Authorization service for read permissions and studies checks */
	private AuthorizationsService authService;
	
	/** Configuration of the current service instance */
	private AdvancedServiceConfiguration config;
	
	/** History values of variables readings used for study charts */
	private Map<String, ArrayList<Double>> historyValues;
	
	/** counter of configured sampling read in order to store values for plotting stats */
	private int currentSampling = 0;
	
	/** List of variables data bean of WSN study to be sent */
	private List<VariableBean> compiledVariablesToSend;
	
	/** List of variables ids to be used in telemetries message */
	private List<GenericVariable> variablesList;

	/**
	 * Constructor of class <code>TeamviewerTelemetryCompiler</code>
	 */
	public TeamviewerTelemetryCompiler(AdvancedServiceConfiguration config) {
		super();
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		historyValues = new HashMap<String, ArrayList<Double>>();
	}

	/**
	 * Compiles the appropriate message and returns it
	 * @return The telemetry message, <code>null</code> if nothing to send
	 */
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage msg) {
		// The same list instance is reused and emptied on every call.
		if(compiledVariablesToSend == null ){
			compiledVariablesToSend = new ArrayList<VariableBean>();
		} else {
			compiledVariablesToSend.clear();
		}
		//get all variables
		if(variablesList == null) {
			// The list is fetched once and cached; while the fetch returns null, it is retried on
			// each call.
			variablesList = VariablesBunch.getVariablesBunchList();
		}
		
		if(variablesList != null && !variablesList.isEmpty()) {
			// Every call samples numeric values into history, but a message is built only once the
			// counter reaches the sampling number. With a sampling number of 3, calls 1 and 2
			// return null and call 3 sends stats over 3 samples.
			currentSampling++;
			for(GenericVariable var : variablesList) {
				// Disabled or unreadable variables are neither sampled nor sent.
				if(var.isEnabled() && authService.isReadableVariable(this.config.getAuthorizationSet(), var.getGlobalId())){
					Data data = dataBuffer.dataExists(var.getGlobalId()) ? dataBuffer.getData(var.getGlobalId()) : null;
					//either if I will send history values for stats I need to update all values to Array list of every wsn variable
					if(var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
						ArrayList<Double> varHistory = historyValues.get(var.getGlobalId());
						if(varHistory == null) varHistory = new ArrayList<Double>();
						// An unparseable or missing value is recorded as 0, which pulls min and
						// average toward zero.
						double val = 0;
						try {
							val = Double.parseDouble(data.getValue().toString());
						} catch (Exception e) {}
						varHistory.add(val);
						historyValues.put(var.getGlobalId(), varHistory);
					}
					//if reached configured sampling point then add variable to list						
					if(data != null && currentSampling >= config.getSamplingNumber()) {
						FullTelemetry msgVar = getMessage(var, data);
						compiledVariablesToSend.add(msgVar);
						
					}
				}
			}
			//if something to send then publish message and renew counter
			if(!compiledVariablesToSend.isEmpty()){
				// The counter resets only when at least one variable is sent.
				currentSampling = 0;
				FullTelemetryMessage telemetryMessage = new FullTelemetryMessage();
				telemetryMessage.setTelemetryDataList(compiledVariablesToSend);
				//clear array
				clearHistoryDatas();
				return telemetryMessage;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * calculates standard deviation in all values wsn history variable introduced in param.
	 * @param elements the list of values of a wsn variable
	 * @return the result of standard deviation for the series of values
	 */
	private Double calculateStdDevValue(ArrayList<Double> elements) {
		// This is the population deviation, dividing by n: values 1 and 3 give average 2, sum 2,
		// sqrt(2/2) = 1.
		if(elements.size() <= 0) return 0.0;
		else {
			// The mean used for the deviations is already rounded to 2 decimals.
			Double average = calculateAverageValue(elements);
			Double sum = 0.0;
			for(Double obj: elements)
				sum += (obj-average)*(obj-average);
			Double val = Math.sqrt(sum/elements.size());
			// Rounds to 2 decimals, e.g. 1.23456 becomes 1.23.
			return Math.round( val * 100.0 ) / 100.0;
		}
	}

	/**
	 * calculates average value in all values wsn history variable introduced in param.
	 * @param elements the list of values of a wsn variable
	 * @return the result of average value calculation for the series of values
	 */
	private Double calculateAverageValue(ArrayList<Double> elements) {
		if(elements.size() <= 0) return 0.0;
		else {
			Double sum = 0.0;
			for(Double obj: elements)
				sum += obj;
			return Math.round ( sum.doubleValue() / elements.size() * 100.0 ) / 100.0;
		}
	}

	/**
	 * calculates max value in all values wsn history variable introduced in param.
	 * @param elements the list of values of a wsn variable
	 * @return the result of max value for the series of values
	 */
	private Double calculateMaxValue(ArrayList<Double> elements) {
		if(elements.size() <= 0) return 0.0;
		else {
			// Starting from the first element, not 0, keeps all-negative series correct; the same
			// applies to the minimum.
			Double max = elements.get(0);		
			for(Double obj : elements)
				if(obj > max) max = obj;        
			return Math.round( max * 100.0 ) / 100.0;
		}
	}

	/**
	 * calculates min value in all values wsn history variable introduced in param.
	 * @param elements the list of values of a wsn variable
	 * @return the result of min value for the series of values
	 */
	private Double calculateMinValue(ArrayList<Double> elements) {
		if(elements.size() <= 0) return 0.0;
		else {
			Double min = elements.get(0);		
			for(Double obj : elements)
				if(obj < min) min = obj;        
			return Math.round( min * 100.0 ) / 100.0;
		}
	}
	
	/**
	 * Builds a completing variable message containing all charts studies
	 * @param var the variable
	 * @param data the variable data
	 * @return the message bean for complete telemetry study result
	 */
	private FullTelemetry getMessage(GenericVariable var, Data data) {
		CompleteTelemetry telem = new CompleteTelemetry();
		telem.setDevId(var.getDeviceId());
		telem.setVarId(var.getVariableId());
		
		if(config != null && config.isIncludeAlias()){
			// An empty alias is sent as null rather than "".
			telem.setDevAlias(!StringUtils.isEmpty(var.getDevAlias()) ? var.getDevAlias() : null);
		}
		
		// Global ids containing "TV" get no decoded value and have their device id overridden with
		// -1.
		if(!var.getGlobalId().contains("TV")) {
			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
			telem.setDecodedValue(!StringUtils.isEmpty(decodedData) ? decodedData : null );
		} else {
			telem.setDevId(-1);
		}

		telem.setQuality(data.isQuality());
		telem.setDate(data.getLastUpdateTime());
		// For numeric variables this value is replaced below by the rounded one, or by null.
		telem.setValue(data.getValue());
		//if complete telemetry include all info of variables
		if(config.isCompleteTelemetry()) {
			//Setting of category (associated to variables): the first category other than "main" is used, otherwise "main".
			//In this way is ensured that an array of categories is not present in this message
			Set<String> cat = var.getCategories();
			boolean b =false;
			if (cat!=null) {
				// When several non-"main" categories exist, the set's iteration order decides
				// which one is used.
				for (String s : cat) {
					if (!s.equalsIgnoreCase("main")) {
						telem.setCategory(s);
						b=true;
						break;
					}
				}
				// Only "main" present: it is kept with its original case. An empty set leaves the
				// category unset.
				if(!b) {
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
		//print studies if enabled by authorizations
		if(var.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
			try {
				// Parsing comes first, so on failure none of the study fields below are set.
				Double dat = Double.parseDouble(data.getValue().toString());
				// Without the actual-value authorization, a numeric variable's value is sent as
				// null.
				telem.setValue(authService.isCustomStudiesActualValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ?
						Double.valueOf(Math.round( dat * 100.0 ) / 100.0) : null);
				telem.setMinValue(authService.isCustomStudiesMinValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ?
						calculateMinValue(historyValues.get(var.getGlobalId())) : null);
				telem.setMaxValue(authService.isCustomStudiesMaxValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ?
						calculateMaxValue(historyValues.get(var.getGlobalId())) : null);
				telem.setAvgValue(authService.isCustomStudiesAverageValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ? 
						calculateAverageValue(historyValues.get(var.getGlobalId())) : null);
				telem.setStdevValue(authService.isCustomStudiesStdDevValueEnabled(config.getAuthorizationSet(), var.getGlobalId()) ?
						calculateStdDevValue(historyValues.get(var.getGlobalId())) : null);
				
			} catch (Exception e) {
				logger.error(e.getMessage());
				// Falls back to the raw value when the numeric value can't be parsed.
				telem.setValue(data.getValue());
			}
		} else {
			//set value of variable if not numeric
			telem.setValue(data.getValue());
		}

		return telem;
	}
	
	/**
	 * removes all wsn history variables values
	 */
	private void clearHistoryDatas() {
		if(historyValues != null) {
			for(ArrayList<Double> array : historyValues.values()) {
				if(array != null) array.clear();
			}
		}
	}

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		return null;
	}
}
