/*
 * Builds a metrics message from the buffered values of enabled, readable variables that have data
 * in the buffer, at most once per sampling period. Each getCompiledMessage call counts one sample.
 * When the count reaches the configured sampling number, getMessage turns each qualifying variable
 * into a Metric, and the counter restarts once anything was added. No history or statistics are
 * kept, and a call that compiles nothing returns null.
 */
package com.dranomex.weblogger.services.teamviewer;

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
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerTelemetryWithoutStudiesCompiler extends TelemetryCompiler{

	private static final Logger logger = LoggerFactory.getLogger(TeamviewerTelemetryWithoutStudiesCompiler.class);
	
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	private DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
	
	private AuthorizationsService authService;
	
	private AdvancedServiceConfiguration config;
	
	private int currentSampling = 0;
	
	private List<GenericVariable> variablesList;
	
	private List<Metric> compiledVariablesToSend;
	
	
	/**
	 * config must not be null, because getCompiledMessage reads its authorisation set and sampling
	 * number without a check.
	 */
	public TeamviewerTelemetryWithoutStudiesCompiler(AdvancedServiceConfiguration config) {
		this.config = config;
		this.authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		// The list is reused across calls and emptied at the start of each one.
		if (this.compiledVariablesToSend == null) {
			this.compiledVariablesToSend = new ArrayList<>();
		} else {
			this.compiledVariablesToSend.clear();
		}
		
		// The variable list is read on the first call and then cached for the life of this
		// instance.
		if (this.variablesList == null) {
			this.variablesList  = VariablesBunch.getVariablesBunchList();
		}
		
		// With no variables, the call returns before counting a sample, so the sampling counter
		// does not move.
		if (this.variablesList == null || this.variablesList.isEmpty()) {
			return null;
		}
		
		// The sample is counted before the loop. With a sampling number of 3, calls one and two
		// return null and call three sends. With 1 or less, every call sends.
		this.currentSampling++;
		
		for (GenericVariable var : this.variablesList) {
			
			// A variable missing from the buffer is skipped here, so getMessage always receives a
			// non-null Data.
			if (!var.isEnabled() || !this.authService.isReadableVariable(this.config.getAuthorizationSet(), var.getGlobalId())
					|| !this.dataBuffer.dataExists(var.getGlobalId())) {
				continue;
			}
			
			Data data = this.dataBuffer.getData(var.getGlobalId());
			
			// As in the studies variant, metrics are collected only once currentSampling reaches
			// the sampling number. The counter restarts only when at least one metric was added.
			if (this.currentSampling >= this.config.getSamplingNumber()) {
				this.compiledVariablesToSend.add(getMessage(var, data));
			}
		}
		
		if (!this.compiledVariablesToSend.isEmpty()) {
			
			// If no variable passes the filters, the counter is never reset and keeps growing, so
			// every later call tries to send.
			this.currentSampling = 0;
			
			TeamviewerTelemetryMessage telemetryMessage = new TeamviewerTelemetryMessage();
			
			telemetryMessage.setMetrics(this.compiledVariablesToSend);
			
			return telemetryMessage;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Builds one metric from the current buffered value only, with no sampling history.
	 */
	private Metric getMessage(GenericVariable var, Data data) {

		Metric m = new Metric();
	
		// The metric id has the form "<globalId> - <description>".
		m.setMetricId(var.getGlobalId()+" - "+var.getDescription().getValue());
		
		// Ids containing "TV" bypass decoding and send the raw value.
		if (!var.getGlobalId().contains("TV")) {
			String decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), this.xvarService, this.xcfgService, this.xmodService);
			
			// A blank or null decoded string falls back to the raw buffer value.
			m.setValue(!StringUtils.isBlank(decodedData)? decodedData : data.getValue());
		
		} else {
		
			m.setValue(data.getValue());
			
		}
		
		return m;
	
	}

}
