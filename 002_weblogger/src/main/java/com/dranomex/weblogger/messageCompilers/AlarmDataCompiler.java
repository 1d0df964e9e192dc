/*
 * Reports for each requested alarm the caller may see whether it is alarmed now and whether its
 * condition has global quality. Device ids are rejected, an empty id list becomes every alarm from
 * getAllAlarms(true), and alarms that are invalid, disabled, not permitted or that throw are left
 * out.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.AlarmData;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.AlarmDataMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmDataCompiler implements IMessageCompiler {

	private ServiceConfiguration config;
	private AuthorizationsService authService;

	public AlarmDataCompiler(ServiceConfiguration config) {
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

		// Alarms are addressed only by id, so a request with devices fails as a JSON syntax error.
		if (devices != null && !devices.isEmpty()) {
			throw new JsonSyntaxException("Alarms don't have deviceId. " + "Please insert values into varId list only");
		}

		AlarmDataMessage alarmDataMessage = new AlarmDataMessage();
		List<VariableBean> alarmList = new ArrayList<>();

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		if (message.getVarId() == null || message.getVarId().isEmpty()) {
			List<Integer> allAlarms = new ArrayList<>();
			List<Alarm> list = xvarService.getAllAlarms(true);
			for (Alarm a : list)
				allAlarms.add(a.getAlarmId());
			// The request is changed in place to list every alarm id.
			message.setVarId(allAlarms);
		}

		for (Integer id : message.getVarId()) {
			if (isAlarmPermissionEnabled(id)) {
				try {
					Alarm alarm = xvarService.getAlarm(id);
					if (Checks.checkAlarmValidity(alarm))
					{
						// Disabled alarms are left out of the result even when requested by id.
						if (alarm.isEnabled()) {
							AlarmData alData = new AlarmData();
							alData.setId(id);
							// Set from JEXLExpressionManager.hasGlobalQuality applied to the
							// condition expression.
							alData.setQuality(JEXLExpressionManager.hasGlobalQuality(alarm.getCondition()));
							AlarmStatus status = WebLoggerRegistry.get(AlarmStatus.class);
							// Reads the alarm's live state from the registered AlarmStatus at the
							// time of the request.
							alData.setAlarmed(status.isAlarmed(id));

							// Salta l'allarme se non è tra quelli richiesti
							if (message.getVarId() != null && !message.getVarId().isEmpty()
									&& !message.getVarId().contains(id))
								continue;

							// The contains check above always holds for the loop's own id, so
							// every enabled, valid and permitted alarm reaches this line.
							alarmList.add(alData);
						}
					}
				} catch (Exception e) {
					// A failure on one alarm skips only that alarm.
					continue;
				}
			}
		}

		// An empty list still produces a message; null is never returned here.
		alarmDataMessage.setAlarmDataList(alarmList);
		return alarmDataMessage;

	}

	/**
	 * Trova varId nella lista di variabili e controlla se è abilitato
	 */
	boolean isAlarmPermissionEnabled(int alarmId) {
		// The list is fetched again on every call instead of being cached as the other alarm
		// compilers do.
		List<GenericVariable> varList = VariablesBunch.getVariablesBunchList();

		for (GenericVariable var : varList) {
			if (var.getAlarm() != null && var.getAlarm().getAlarmId() == alarmId)
				return authService.isAlarmableVariable(config.getAuthorizationSet(), var.getGlobalId());
		}

		return authService.isReadableCustomAlarm(config.getAuthorizationSet(), alarmId);
	}

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		return null;
	}
}
