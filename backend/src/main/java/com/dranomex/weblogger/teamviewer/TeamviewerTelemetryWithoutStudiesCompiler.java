/*
 * Builds a telemetry message of metrics from buffered variable data, producing one only every Nth
 * call. Each call to getCompiledMessage walks the shared variables list. It keeps the variables
 * that are enabled, readable under the configured authorization set and present in the data
 * buffer, and turns each into a Metric through getMessage. The sampling counter lives in the
 * instance, so throttling depends on calling the same instance repeatedly.
 */
package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.Metric;
import com.dranomex.weblogger.services.teamviewer.TeamviewerTelemetryMessage;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.messageCompilers.TelemetryCompiler;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerTelemetryWithoutStudiesCompiler extends TelemetryCompiler {

	private transient static final Logger logger = LoggerFactory.getLogger(TeamviewerTelemetryWithoutStudiesCompiler.class);

	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	private DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
	private AuthorizationsService authService;
	private AdvancedServiceConfiguration config;

	/**
	 * Counts calls since the last message was produced. It is compared with the configured
	 * sampling number and reset to zero only when a message is returned.
	 */
	private int currentSampling = 0;

	private List<GenericVariable> variablesList;
	private List<Metric> compiledVariablesToSend;

	public TeamviewerTelemetryWithoutStudiesCompiler(AdvancedServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {

		// Each call starts from an empty metric list, so metrics from an earlier call never carry
		// over.
		if(compiledVariablesToSend == null)
			compiledVariablesToSend = new ArrayList<Metric>();
		else
			compiledVariablesToSend.clear();

		// A non-null list, even an empty one, is cached and never fetched again. A null result is
		// fetched again on the next call.
		if(variablesList == null)
			variablesList = VariablesBunch.getVariablesBunchList();

		if(variablesList != null && !variablesList.isEmpty()){

			// The counter advances once per call, not once per variable. Example with a sampling
			// number of 3: calls 1 and 2 add nothing and return null, and call 3 adds every
			// qualifying variable and resets the counter.
			currentSampling++;

			for(GenericVariable var : variablesList){

				if(var.isEnabled() && authService.isReadableVariable(config.getAuthorizationSet(), var.getGlobalId())
						&& dataBuffer.dataExists(var.getGlobalId())){

					Data data = dataBuffer.getData(var.getGlobalId());

					if(currentSampling >= config.getSamplingNumber() ){
						compiledVariablesToSend.add(getMessage(var,data));
					}
				}
			}
			
			// If no variable qualified, null is returned and the counter is not reset. The next
			// call that finds data then produces a message straight away.
			if(!compiledVariablesToSend.isEmpty()){

				currentSampling = 0;
				TeamviewerTelemetryMessage telemetryMessage = new TeamviewerTelemetryMessage();
				telemetryMessage.setMetrics(compiledVariablesToSend);

				return (ISendableMessage) telemetryMessage;

			}else{
				return null;
			}	
		}else{
			return null;
		}	
	}

	private Metric getMessage(GenericVariable var, Data data) {

		Metric m = new Metric();

		// The id is built as global ID, space, hyphen, space, description.
		// TeamviewerTimedSender.fillMessages later splits it back on the first hyphen.
		m.setMetricId(var.getGlobalId() + " - " + var.getDescription().getValue());

		// Variables whose global ID contains TV keep their raw buffer value. The rest are decoded
		// through the variable, configuration and module services, falling back to the raw value
		// when decoding yields a blank string.
		if(!var.getGlobalId().contains("TV")){

			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(),xvarService, xcfgService, xmodService);
			
			m.setValue(!StringUtils.isBlank(decodedData) ?  decodedData : data.getValue());

		}else{

			m.setValue(data.getValue());
		}
		
		return m;
	}

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		// Returns null, because this compiler produces no keyed message map.
		return null;
	}

}
