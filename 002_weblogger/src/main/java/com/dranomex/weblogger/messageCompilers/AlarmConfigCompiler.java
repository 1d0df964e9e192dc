/*
 * Returns the configuration (id, description, condition) of the requested alarms the caller may
 * see. A request that names devices is rejected, and an empty id list is widened to every alarm
 * from getAllAlarms(true). Alarms that fail the permission check, fail Checks.checkAlarmValidity
 * or throw are left out.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.AlarmConfiguration;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.AlarmConfigMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmConfigCompiler implements IMessageCompiler {

	/**
	 * Static, so the variable list is loaded once and shared by all instances.
	 */
	private static List<GenericVariable> varList;
	private ServiceConfiguration config;
	private AuthorizationsService authService;

	public AlarmConfigCompiler(ServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {

		List<Integer> devices = null;
		// Device ids come directly from a numeric message or are resolved from aliases in a string
		// message.
		if (message instanceof ReceivableMessageNumerical)
			devices = ((ReceivableMessageNumerical) message).getDevId();
		else if (message instanceof ReceivableMessageString)
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());

		if (devices != null && !devices.isEmpty()) {
			// Any device in the request is reported as a JSON syntax error, because alarms are
			// addressed by id only.
			throw new JsonSyntaxException("Alarms don't have deviceId. " + "Please insert values into varId list only");
		}

		AlarmConfigMessage alarmConfigMessage = new AlarmConfigMessage();
		List<VariableBean> alarmConfigList = new ArrayList<>();

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		if (message.getVarId() == null || message.getVarId().isEmpty()) {
			List<Integer> allAlarms = new ArrayList<>();
			List<Alarm> list = xvarService.getAllAlarms(true);
			for (Alarm a : list)
				allAlarms.add(a.getAlarmId());
			// The message is changed in place, so the caller sees the widened id list afterwards.
			message.setVarId(allAlarms);
		}

		for (Integer alarmId : message.getVarId()) {
			if (isAlarmPermissionEnabled(alarmId)) {
				try {
					Alarm alarm = xvarService.getAlarm(alarmId);
					// Alarms that fail the validity check are skipped without error.
					if (!Checks.checkAlarmValidity(alarm))
						continue;

					AlarmConfiguration alarmConfig = new AlarmConfiguration();
					alarmConfig.setId(alarmId);
					alarmConfig.setDescription(alarm.getValue());
					alarmConfig.setCondition(alarm.getCondition());

					// Salta l'allarme se non è tra quelli richiesti
					if (message.getVarId() != null && !message.getVarId().isEmpty()
							&& !message.getVarId().contains(alarm.getAlarmId()))
						continue;

					// Each loop id comes from the message's own list, so the check above only
					// drops an alarm whose stored id differs from the requested one.
					alarmConfigList.add(alarmConfig);
				} catch (Exception e) {
					// Any exception for one alarm drops that alarm only; the rest are still
					// returned.
					continue;
				}
			}
		}

		// Always returns a message, with an empty list when nothing qualifies.
		alarmConfigMessage.setAlarmConfigList(alarmConfigList);
		return alarmConfigMessage;
	}

	/**
	 * Trova varId nella lista di variabili e controlla se è abilitato
	 */
	boolean isAlarmPermissionEnabled(int alarmId) {
		// Loaded on the first call and kept in the shared static field.
		if (varList == null)
			varList = VariablesBunch.getVariablesBunchList();

		for (GenericVariable var : varList)
			if (var.getAlarm() != null && var.getAlarm().getAlarmId() == alarmId)
				return authService.isAlarmableVariable(config.getAuthorizationSet(), var.getGlobalId());

		// Ids not tied to any variable are checked as custom alarms.
		return authService.isReadableCustomAlarm(config.getAuthorizationSet(), alarmId);
	}

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		// Returns null because this compiler builds no such messages.
		return null;
	}

}
