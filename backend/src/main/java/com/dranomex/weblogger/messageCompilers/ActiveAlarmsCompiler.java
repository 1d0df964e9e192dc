/*
 * Builds a message of alarm changes for one service. For each requested alarm id the service may
 * see, an active alarm is reported with its details and remembered. An alarm that is no longer
 * active but was reported before is reported once more with an off date, then forgotten. The
 * record of reported alarms lives in a static map keyed by service type and id, so it outlives
 * each compiler instance. Returns null when there is nothing to report.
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
import java.util.concurrent.ConcurrentHashMap;

public class ActiveAlarmsCompiler implements IMessageCompiler{

	/**
	 * Loaded on the first permission check and reused for the life of this compiler.
	 */
	private List<GenericVariable> varList;
	/**
	 * Static, since a new compiler is made for each request, but kept apart per service (type and
	 * id), so each service keeps its own record. It holds, by alarm id, the alarms already sent as
	 * active, so their clearing can be reported.
	 */
	private static final Map<String,Map<Integer,ActiveAlarm>> activeSentAlarmLists = new ConcurrentHashMap<String,Map<Integer,ActiveAlarm>>();
	/**
	 * This service's entry of activeSentAlarmLists, bound on the first call to getCompiledMessage.
	 */
	private Map<Integer,ActiveAlarm> activeSentAlarmList; 
	private AuthorizationsService authService;
	private ServiceConfiguration config;

	public ActiveAlarmsCompiler(ServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dranomex.weblogger.messageCompilers.IMessageCompiler#getCompiledMessage(com.dranomex.weblogger.messagebeans.ReceivableMessage)
	 */
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		// The key joins type and id with an underscore, so type T with id 3 gives "T_3". Compilers
		// built for the same service therefore share one record.
		if (activeSentAlarmList==null)
			activeSentAlarmList = activeSentAlarmLists.computeIfAbsent(config.getServiceType() + "_" + config.getServiceId(),
					k -> new HashMap<Integer,ActiveAlarm>());
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
		ActiveAlarmsMessage activeAlarmsMessage = new ActiveAlarmsMessage();
		List<VariableBean> activeAlarmsList = new ArrayList<VariableBean>();
		for (Integer alarmId:message.getVarId()){
			Alarm alarm= xvarService.getAlarm(alarmId);
			if (isAlarmPermissionEnabled(alarmId)){
				// An alarm that is still active is sent again on every call and its entry is
				// overwritten, so the stored bean always holds the latest details.
				if(alarmStatus.isAlarmed(alarmId)){
					AlarmDetail activeAlarm = alarmStatus.getActiveAlarm(alarmId);
					ActiveAlarm newAlarm = createActiveAlarmData(alarm,activeAlarm,xvarService);
					activeAlarmsList.add(newAlarm);
					activeSentAlarmList.put(alarmId,newAlarm);
				}
				else
				{
					// Clearing is reported only once. The bean is stamped with the current time as
					// its off date, added to the message, and then removed from the record.
					ActiveAlarm deAllarmedAlarm = activeSentAlarmList.get(alarmId);
					if (deAllarmedAlarm!=null)
					{
						deAllarmedAlarm.setOffDate(new Date());
						activeAlarmsList.add(deAllarmedAlarm);
						activeSentAlarmList.remove(alarmId);
					}
				}
			}
		}
		// Returns null rather than an empty message, so a call with no changes produces nothing to
		// send.
		if (activeAlarmsList.isEmpty())
			return null;
		activeAlarmsMessage.setActiveAlarmsList(activeAlarmsList);
		return activeAlarmsMessage;
	}

	/**
	 * An alarm tied to a variable follows that variable's alarm permission in the service's
	 * authorization set, and the first matching variable decides. An alarm found on no variable is
	 * treated as custom and needs custom-alarm read permission.
	 */
	boolean isAlarmPermissionEnabled(int alarmId)
	{
		if (varList==null)
			varList = VariablesBunch.getVariablesBunchList();
		for (GenericVariable var: varList)
		{
			if (var.getAlarm()!=null && var.getAlarm().getAlarmId()==alarmId)
				return authService.isAlarmableVariable(config.getAuthorizationSet(),var.getGlobalId());
		}
		// l'allarme è custom
		return authService.isReadableCustomAlarm(config.getAuthorizationSet(),alarmId);
	}
	
	/**
	 * Crea il bean dati dell'allarme attivo
	 * 
	 * @param alarm
	 * @param detail
	 * @param xvarService
	 * @return
	 */
	private ActiveAlarm createActiveAlarmData(Alarm alarm,AlarmDetail detail,XvarService xvarService)
	{
		Timestamp dateOn = new Timestamp(detail.getAlarmDate().getTime());
		String description = xvarService.getAlarm(detail.getAlarmId()).getValue();
		Long eventId = detail.getAlarmEventId();
		// A negative event id is replaced by null in the bean.
		if (eventId!=null && eventId<0)
			eventId=null;
		String deviceAlias=null,deviceName=null,deviceSection=null,measure=null;
		// Device fields are filled only when the condition references exactly one global id; with
		// none or several they stay null. A device variable supplies its block name, its
		// description and its device's description and alias. Any other id is read as a virtual
		// variable, whose label (or an empty string) becomes the measure, under the fixed name
		// Custom_Alarm.
		Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
		if (alarmedGlobalIds.size()==1)
		{
			String globalId = alarmedGlobalIds.iterator().next();
			if (VariableUtil.isDeviceVariable(globalId))
			{
				deviceSection = xvarService.getVariableBlockName(globalId);
				measure = xvarService.getItem(globalId).getXvarElement().getDescription();
				XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
				deviceName = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getDescription();
				deviceAlias = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getAlias();
			}
			else
			{
				Label varDesc = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getLabel();
				measure = (varDesc!=null && varDesc.getValue()!=null?varDesc.getValue():"");
				deviceName = "Custom_Alarm";
				deviceAlias = "Custom_Alarm";
			}
		}
		// The off date is null while the alarm is active; it is set later, when clearing is
		// reported.
		return new ActiveAlarm(alarm.getAlarmId(),eventId,deviceName,deviceAlias,deviceSection,measure,description,dateOn,null);
	}

}
