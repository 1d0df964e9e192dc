/*
 * Answers a request for alarm configurations. It rejects any device ids and expands an empty alarm
 * id list to every alarm the alarm service lists. For each requested alarm that the service's
 * authorization set allows and that passes the validity check, it returns the id, description and
 * condition. Alarms that fail lookup or checks are left out silently, and the returned message is
 * never null.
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
import java.util.List;

public class AlarmConfigCompiler implements IMessageCompiler {
	
	/**
	 * Static, so the variable list is loaded once by the first instance and then shared by every
	 * instance of this class.
	 */
	private static List<GenericVariable> varList;
	private ServiceConfiguration config;
	private AuthorizationsService authService;
	
	public AlarmConfigCompiler(ServiceConfiguration config){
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
			// String requests name devices by alias. The aliases are mapped to ids so the same
			// rejection applies.
			devices=IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());
		}
		// Alarms are selected only through varId. Any device, given by id or by alias, makes the
		// request fail with a JsonSyntaxException.
		if (devices!=null && !devices.isEmpty())
			throw new JsonSyntaxException("Alarms don't have deviceId. Please insert values into varId list only");
		
		
		AlarmConfigMessage alarmConfigMessage= new AlarmConfigMessage();
		List<VariableBean> alarmConfigList = new ArrayList<>();
		XvarService serv= WebLoggerRegistry.get(XvarService.class);
		// controllo se ho richiesto tutti gli allarmi
		if (message.getVarId()==null || message.getVarId().isEmpty()){
			// ho richiesto tutti gli allarmi
			List<Integer> allAlarms= new ArrayList<>();
			List<Alarm> list = serv.getAllAlarms(true);
			for (Alarm alarmItem: list ){
				allAlarms.add(alarmItem.getAlarmId());
			}
			// The request itself is rewritten to hold every alarm id, so both the loop below and
			// the caller see the full list.
			message.setVarId(allAlarms);
		}
		for (Integer alarmId: message.getVarId()){
			if (isAlarmPermissionEnabled(alarmId)){
				// An exception for one alarm, for example a failed lookup, drops only that alarm;
				// the rest are still processed.
				try{
					Alarm alarm= serv.getAlarm(alarmId);
					if (Checks.checkAlarmValidity(alarm)){
						//creo il bean
						AlarmConfiguration alarmConfig= new AlarmConfiguration();
						alarmConfig.setId(alarmId);
						alarmConfig.setDescription(alarm.getValue());
						alarmConfig.setCondition(alarm.getCondition());
						//aggiungo il bean alla lista
						if (message.getVarId()!=null && !message.getVarId().isEmpty()){
							if (message.getVarId().contains(alarm.getAlarmId()))
								alarmConfigList.add(alarmConfig);
						}
						else alarmConfigList.add(alarmConfig);
					}
				}catch (Exception e){}
			}
		}
		// inserisco la lista nel messaggio
		alarmConfigMessage.setAlarmConfigList(alarmConfigList);
		return alarmConfigMessage;
	}
	
	/**
	 * An alarm tied to a variable follows that variable's alarm permission, and the first match
	 * decides. Otherwise the alarm is custom and needs custom-alarm read permission. The variable
	 * list is shared through the static field.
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
}
