/*
 * Answers a request for alarm states. It rejects device ids and expands an empty alarm id list to
 * all alarms. For each alarm that is permitted, valid and enabled, it reports the id, whether the
 * alarm is active now, and whether its condition has a global quality flag. Failures for single
 * alarms are skipped, and an empty result still yields a message.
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
import java.util.List;

public class AlarmDataCompiler implements IMessageCompiler{
	private ServiceConfiguration config;
	private AuthorizationsService authService;

	public AlarmDataCompiler(ServiceConfiguration config) {
		this.config=config;
		authService=WebLoggerRegistry.get(AuthorizationsService.class);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dranomex.weblogger.messageCompilers.IMessageCompiler#getCompiledMessage(com.dranomex.weblogger.messagebeans.ReceivableMessage)
	 */
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		// Controllo che il messaggio non contenga una lista di devId
		List<Integer> devices=null;
		if(message instanceof ReceivableMessageNumerical){
			devices = ((ReceivableMessageNumerical)message).getDevId();
		}else if (message instanceof ReceivableMessageString){
			// Aliases are mapped to device ids so that string requests are rejected in the same
			// way.
			devices=IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());
		}
		if (devices!=null && !devices.isEmpty())
			throw new JsonSyntaxException("Alarms don't have deviceId. Please insert values into varId list only");	
		
		AlarmDataMessage alarmDataMessage= new AlarmDataMessage();
		List<VariableBean> alarmList = new ArrayList<>();
		XvarService xvarService= WebLoggerRegistry.get(XvarService.class);
		// controllo se ho richiesto tutti gli allarmi
		if (message.getVarId()==null || message.getVarId().isEmpty()){
			// ho richiesto tutti gli allarmi
			List<Integer> allAlarms= new ArrayList<>();
			List<Alarm> list = xvarService.getAllAlarms(true);
			for (Alarm alarmItem: list ){
				allAlarms.add(alarmItem.getAlarmId());
			}
			// The caller's message is changed in place to hold every alarm id.
			message.setVarId(allAlarms);
		}
		for (Integer id: message.getVarId()){
			if (isAlarmPermissionEnabled(id)){
				// An exception for one alarm drops only that alarm from the list.
				try{
					Alarm alarm= xvarService.getAlarm(id);
					// Unlike the configuration compiler, this one also leaves out disabled alarms.
					if (Checks.checkAlarmValidity(alarm) && alarm.isEnabled()){
						AlarmData alData= new AlarmData();
						alData.setId(id);
						alData.setQuality(JEXLExpressionManager.hasGlobalQuality(alarm.getCondition()));
						AlarmStatus status= WebLoggerRegistry.get(AlarmStatus.class);
						// The active flag is read when the message is built, so the message is a
						// snapshot of alarm state at that moment.
						alData.setAlarmed(status.isAlarmed(id));
						if (message.getVarId()!=null && !message.getVarId().isEmpty()){
							if (message.getVarId().contains(id))
								alarmList.add(alData);
						}else {
							alarmList.add(alData);
						}
					}
				}catch (Exception e){}
			}
		}
		alarmDataMessage.setAlarmDataList(alarmList);
		return alarmDataMessage;
	}
	
	/**
	 * The variable list is fetched again on every call here rather than cached, so each check sees
	 * the current list. The first variable whose alarm has this id decides; if there is none,
	 * custom-alarm permission applies.
	 */
	boolean isAlarmPermissionEnabled(int alarmId)
	{
		List<GenericVariable> varList = VariablesBunch.getVariablesBunchList();
		for (GenericVariable var: varList)
		{
			if (var.getAlarm()!=null && var.getAlarm().getAlarmId()==alarmId)
				return authService.isAlarmableVariable(config.getAuthorizationSet(),var.getGlobalId());
		}
		// l'allarme è custom
		return authService.isReadableCustomAlarm(config.getAuthorizationSet(),alarmId);
	}

}
