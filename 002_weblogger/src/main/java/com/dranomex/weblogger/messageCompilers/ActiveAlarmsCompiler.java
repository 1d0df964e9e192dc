/*
 * Builds the active-alarms message for the requested alarm ids the caller is allowed to see. A
 * static map remembers alarms already reported as active, so when one stops being alarmed it is
 * sent once more with an off date and then forgotten. Nothing is returned when no alarm is active
 * or has just cleared.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.beans.ActiveAlarm;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.ActiveAlarmsMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.schema.xvvar.Label;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActiveAlarmsCompiler implements IMessageCompiler {

	private List<GenericVariable> varList; 
	/**
	 * Static, so every instance of the compiler shares the record of reported alarms.
	 */
	private static Map<Integer, ActiveAlarm> activeSentAlarmList;
	private AuthorizationsService authService;
	private ServiceConfiguration config;

	public ActiveAlarmsCompiler(ServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {

		// The shared map is created lazily on the first call.
		if (activeSentAlarmList == null)
			activeSentAlarmList = new HashMap<>();

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
		ActiveAlarmsMessage activeAlarmsMessage = new ActiveAlarmsMessage();
		List<VariableBean> activeAlarmsList = new ArrayList<>();

		// Ids without permission are skipped entirely and never added to or removed from the
		// shared map.
		for (Integer alarmId : message.getVarId()) {
			Alarm alarm = xvarService.getAlarm(alarmId);
			// check abilitazioni
			if (isAlarmPermissionEnabled(alarmId)) {
				// Check se è attivo
				if (alarmStatus.isAlarmed(alarmId)) {
					// Allarme correntemente attivo
					AlarmDetail activeAlarm = alarmStatus.getActiveAlarm(alarmId);
					ActiveAlarm newAlarm = createActiveAlarmData(alarm, activeAlarm, xvarService);
					activeAlarmsList.add(newAlarm);
					// Each call replaces the stored entry with a fresh one, so the record always
					// holds the latest details.
					activeSentAlarmList.put(alarmId, newAlarm);
				}

				else {
					// check se prima era attivo
					ActiveAlarm deAllarmedAlarm = activeSentAlarmList.get(alarmId);
					if (deAllarmedAlarm != null) {
						// se era attivo inserisco anche date off
						deAllarmedAlarm.setOffDate(new Date());
						activeAlarmsList.add(deAllarmedAlarm);
						activeSentAlarmList.remove(alarmId);
					}
				}

			}
		}

		// Returns null instead of an empty message when nothing is active or newly cleared.
		if (activeAlarmsList.isEmpty()) {
			return null;
		}

		activeAlarmsMessage.setActiveAlarmsList(activeAlarmsList);

		return activeAlarmsMessage;
	}

	/**
	 * Trova varId nella lista di variabili e controlla se è abilitato
	 */
	boolean isAlarmPermissionEnabled(int alarmId) {
		// The variable list is loaded once per instance and reused on later calls.
		if (varList == null)
			varList = VariablesBunch.getVariablesBunchList();

		// The first variable whose alarm has this id decides the answer, using the variable
		// permission check.
		for (GenericVariable var : varList) {
			if (var.getAlarm() != null && var.getAlarm().getAlarmId() == alarmId)
				return authService.isAlarmableVariable(config.getAuthorizationSet(), var.getGlobalId());
		}

		// An id not tied to any variable is treated as a custom alarm.
		return authService.isReadableCustomAlarm(config.getAuthorizationSet(), alarmId);
	}

	private ActiveAlarm createActiveAlarmData(Alarm alarm, AlarmDetail detail, XvarService xvarService) {

		Timestamp dateOn = new Timestamp(detail.getAlarmDate().getTime());

		String description = xvarService.getAlarm(detail.getAlarmId()).getValue();

		// A negative event id is replaced by null, so -1 is sent as no event.
		Long eventId = detail.getAlarmEventId();
		if (eventId != null && eventId < 0)
			eventId = null;

		String deviceName = null;
		String deviceSection = null;
		String measure = null;

		Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());

		// Device and measure details are filled in only when the condition refers to exactly one
		// variable; with zero or several they stay null.
		if (alarmedGlobalIds.size() == 1) {
			String globalId = alarmedGlobalIds.iterator().next();
			// Device variables take block name, measure description and device name from the
			// configuration; virtual variables only give their label, with an empty string when
			// there is none.
			if (VariableUtil.isDeviceVariable(globalId)) {
				deviceSection = xvarService.getVariableBlockName(globalId);

				measure = xvarService.getItem(globalId).getXvarElement().getDescription();
				XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
				deviceName = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId())
						.getDescription();
			} else {
				Label varDesc = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getLabel();
				measure = (varDesc == null || varDesc.getValue() == null) ? "" : varDesc.getValue();
			}
		}

		// The off date starts as null and is set only when the alarm later clears.
		ActiveAlarm aa = new ActiveAlarm(alarm.getAlarmId(), eventId, deviceName, deviceSection, measure, description,
				dateOn, null);

		return aa;
	}

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		return null;
	}

}
