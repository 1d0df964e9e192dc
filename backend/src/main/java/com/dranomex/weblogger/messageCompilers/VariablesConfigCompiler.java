/*
 * Answers a request for variable configuration by filtering the shared VariablesBunch list and
 * mapping each kept variable to a VariableConfiguration. Variables are first limited to those the
 * authorization set may read. They are then limited to enabled ones matching the requested
 * devices, variable ids, both, or neither. Each kept variable is enriched with category and
 * section from its device's xmod definition, and the list is returned inside a
 * VariablesConfigurationMessage.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.beans.VariableConfiguration;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.messagebeans.VariablesConfigurationMessage;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class VariablesConfigCompiler implements IMessageCompiler {
	private ServiceConfiguration config;
	private AuthorizationsService authService;

	public VariablesConfigCompiler(ServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		List<Integer> devices = null;
		if (message instanceof ReceivableMessageNumerical)
			devices = ((ReceivableMessageNumerical) message).getDevId();
		else if (message instanceof ReceivableMessageString)
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());

		VariablesConfigurationMessage varConfigMessage = new VariablesConfigurationMessage();
		List<VariableBean> retList = new ArrayList<>();
		// The read permission filter runs before any device or id filter, so an unreadable
		// variable is never returned, even when asked for by id.
		List<GenericVariable> tempVar = VariablesBunch.getVariablesBunchList();
		List<GenericVariable> variables = new ArrayList<>();
		for (GenericVariable var : tempVar) {
			if(authService.isReadableVariable(this.config.getAuthorizationSet(), var.getGlobalId()))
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
						VariableConfiguration variable = this.mappaVariabile(var);
						if (variable != null) retList.add(variable);
					}
				}
			} else if ((devices == null || devices.isEmpty()) &&
					(message.getVarId() != null && !message.getVarId().isEmpty())) {

				// Variable ids only: matches on every device are returned, so asking for id 5 when
				// devices 1 and 2 both define it gives two entries.
				for (GenericVariable var : variables) {
					if (var.isEnabled() && message.getVarId().contains(var.getVariableId())) {
						VariableConfiguration variable = this.mappaVariabile(var);
						if (variable != null) retList.add(variable);
					}
				}
			} else if ((devices != null && !devices.isEmpty()) &&
					(message.getVarId() != null && !message.getVarId().isEmpty())) {

				// Both given: the device list here has exactly one element, because longer lists
				// were refused above.
				for (GenericVariable var : variables) {
					if (var.isEnabled() && message.getVarId().contains(var.getVariableId()) && devices.contains(var.getDeviceId())) {
						VariableConfiguration variable = this.mappaVariabile(var);
						if (variable != null) retList.add(variable);
					}
				}
			}
		} else {
			// No filter at all: every enabled readable variable is returned.
			for (GenericVariable var : variables) {
				if (var.isEnabled()) {
					VariableConfiguration variable = this.mappaVariabile(var);
					if (variable != null) retList.add(variable);
				}
			}
		}
		varConfigMessage.setVarConfigList(retList);
		return varConfigMessage;
	}

	/**
	 * Trasforma un oggetto GenericVariable in un VariableConfiguration
	 */
	private VariableConfiguration mappaVariabile(GenericVariable var) {
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		// Returns null only for a null variable, and every caller skips null results.
		if (var == null) return null;
		VariableConfiguration variable = new VariableConfiguration();
		variable.setDevId(var.getDeviceId());
		variable.setVarId(var.getVariableId());
		variable.setDescription(var.getDescription() != null ? var.getDescription().getValue(): null);
		variable.setDataType(var.getReturnDataType() != null ? var.getReturnDataType().value() : null);
		variable.setEngUnit(var.getEngUnit());
		// The limits are carried as text produced by String.valueOf.
		variable.setMaximum(String.valueOf(var.getMaximum()));
		variable.setMinimum(String.valueOf(var.getMinimum()));

		// A device id of -1 skips the xmod lookups, leaving category and section unset.
		if(var.getDeviceId() != -1){
			XmodKey xmodKey = xcfgService.getDeviceXmodKey(var.getDeviceId());

			// The category is set only when the device has an xmod key.
			if(xmodKey != null)
				variable.setCategory(xmodService.getVariableCategories(xmodKey, var.getVariableId()));

			// The xmod block name that holds the variable becomes its section.
			String blockName = xmodService.getVariableBlockName(xmodKey, var.getVariableId());
			variable.setSection(blockName);

		}
		// A variable counts as alarmable when it has any alarm definition.
		variable.setAlarmable(var.getAlarm() != null);
		variable.setWritable(var.isWritable());
		return variable;
	}

}
