/*
 * Answers a request for current variable values with the same permission, enabled and device or
 * variable id filtering as the configuration request. Each kept variable is mapped to a
 * VariableData holding its value from the shared DataBuffer, its last update time and its quality.
 * The list is returned inside a VariablesDataMessage. Decoding of a value is attempted only for
 * variables tied to a real device.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.beans.VariableData;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.messagebeans.VariablesDataMessage;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VariablesDataCompiler implements IMessageCompiler {
	/**
	 * These services are fetched from the registry when the compiler is constructed, so they must
	 * already be registered then.
	 */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	private DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
	private AuthorizationsService authService;
	private ServiceConfiguration config;


	public VariablesDataCompiler(ServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) throws JsonParseException {
		List<Integer> devices = null;
		if (message instanceof ReceivableMessageNumerical)
			devices = ((ReceivableMessageNumerical) message).getDevId();
		else if (message instanceof ReceivableMessageString)
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());

		VariablesDataMessage varMessage = new VariablesDataMessage();
		List<VariableBean> retList = new ArrayList<>();
		List<GenericVariable> tempVar = VariablesBunch.getVariablesBunchList();
		List<GenericVariable> variables = new ArrayList<>();
		// The read permission filter runs before any device or id filter, so an unreadable
		// variable is never returned, even when asked for by id.
		for (GenericVariable var : tempVar) {
			if (authService.isReadableVariable(this.config.getAuthorizationSet(), var.getGlobalId()))
				variables.add(var);
		}
		// Variable ids combined with more than one device are refused with a JsonSyntaxException;
		// ids with one device, or many devices without ids, are allowed.
		if (message.getVarId() != null && !message.getVarId().isEmpty() &&
				(devices != null && !devices.isEmpty()) && devices.size() > 1) {
			throw new JsonSyntaxException("You can specify only one deviceId if you ask for many variables");
		} else if ((devices != null && !devices.isEmpty()) ||
				(message.getVarId() != null && !message.getVarId().isEmpty())) {

			// Devices only: every enabled readable variable belonging to one of the listed
			// devices.
			if ((devices != null && !devices.isEmpty()) &&
					(message.getVarId() == null || message.getVarId().isEmpty())) {

				for (GenericVariable var : variables) {
					if (var.isEnabled() && devices.contains(var.getDeviceId())) {
						VariableData variable = this.mappaVariabile(var);
						if (variable != null) retList.add(variable);
					}
				}
			} else if ((devices == null || devices.isEmpty()) &&
					(message.getVarId() != null && !message.getVarId().isEmpty())) {

				// Variable ids only: matches on every device are returned, so asking for id 5 when
				// devices 1 and 2 both define it gives two entries.
				for (GenericVariable var : variables) {
					if (var.isEnabled() && message.getVarId().contains(var.getVariableId())) {
						VariableData variable = this.mappaVariabile(var);
						if (variable != null) retList.add(variable);
					}
				}
			} else if ((devices != null && !devices.isEmpty()) &&
					(message.getVarId() != null && !message.getVarId().isEmpty())) {

				// Both given: the device list here has exactly one element, because longer lists
				// were refused above.
				for (GenericVariable var : variables) {
					if (var.isEnabled() && message.getVarId().contains(var.getVariableId()) && devices.contains(var.getDeviceId())) {
						VariableData variable = this.mappaVariabile(var);
						if (variable != null) retList.add(variable);
					}
				}
			}
		} else {
			// No filter at all: every enabled readable variable is returned.
			for (GenericVariable var : variables) {
				if (var.isEnabled()) {
					VariableData variable = this.mappaVariabile(var);
					if (variable != null) retList.add(variable);
				}
			}
		}
		varMessage.setVariablesList(retList);
		return varMessage;
	}

	/**
	 * Trasforma un oggetto GenericVariable in un VariableData
	 */
	private VariableData mappaVariabile(GenericVariable var) {
		// Returns null only for a null variable, and every caller skips null results.
		if (var == null) return null;
		// The buffer is keyed by the variable's global id.
		Data data = dataBuffer.getData(var.getGlobalId());
		VariableData variable = new VariableData();
		variable.setDevId(var.getDeviceId());
		variable.setVarId(var.getVariableId());
		//decodifico il valore grezzo; se la decodifica non rende nulla uso il valore grezzo
		String decodedData = null;
		// A device id of -1 skips decoding, so such variables always report the buffer value as
		// stored.
		if(var.getDeviceId() != -1)
			decodedData = VariableUtil.decodeValue(var.getGlobalId(), data.getValue(), xvarService, xcfgService, xmodService);
		// StringUtils.isEmpty treats both a null and an empty decoded text as no decoding, and the
		// buffer value is used instead.
		variable.setValue(!StringUtils.isEmpty(decodedData) ? decodedData : data.getValue());
		// The timestamp and quality come from the generic variable, not from the buffer entry.
		variable.setDate(var.getLastUpdateTime());
		variable.setQuality(var.isQuality());
		return variable;
	}

}
