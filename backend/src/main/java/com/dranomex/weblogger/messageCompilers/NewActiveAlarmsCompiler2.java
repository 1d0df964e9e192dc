/*
 * Builds an alarm reply for one alarm id, the first in the request. The instance keeps the last
 * active detail seen for each alarm so that an alarm which has just stopped can still be reported,
 * with an off date. The flow is: check permission, fetch the active detail from AlarmStatus, store
 * it in alarmedAlarms, build an ActiveAlarm from the active or cached detail, and return null when
 * nothing was built. The cache lives as long as the compiler instance, and the shown code only
 * adds or overwrites its entries.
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
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewActiveAlarmsCompiler2 implements IMessageCompiler {

    private ServiceConfiguration config; 
    private AuthorizationsService authService;
    /**
     * Maps an alarm id to the last AlarmDetail seen active; it is read when AlarmStatus no longer
     * reports the alarm as alarmed.
     */
    private Map<Integer,AlarmDetail> alarmedAlarms;

    public NewActiveAlarmsCompiler2(ServiceConfiguration config) {
    	this.config = config;
    	alarmedAlarms = new HashMap<Integer, AlarmDetail>();
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
    }

    @Override
    public ISendableMessage getCompiledMessage(ReceivableMessage message) {
    	// A request without ids is rejected as a JSON syntax error before any lookup.
    	if(message.getVarId()== null || message.getVarId().isEmpty()){
    		throw new JsonSyntaxException("Error in your syntax. Compile variableId lists");
    	}
    	// Only the first id is used; a request of [7, 9] compiles alarm 7 alone.
    	int alarmId = message.getVarId().get(0);

        ActiveAlarmsMessage activeAlarmsMessage = new ActiveAlarmsMessage();
        XvarService xvarService 			 = WebLoggerRegistry.get(XvarService.class);
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);        
        
		List<VariableBean> activeAlarmsList = new ArrayList<VariableBean>();
		
		// Without permission, nothing is cached or built, and the method returns null.
		if(isAlarmPermissionEnabled(alarmId)){
			AlarmDetail activeAlarmDetail = alarmStatus.getActiveAlarm(alarmId);
			/**
			 * In questa maniera, quando alarmDetails restituisce l'allarme, il metodo
			 * assicura che questo venga momo riutilizzarlo nel caso in cui l'allarme
			 * sia tolto dalla lista di attivi. Infatti una volta non attivo, l'allarme
			 * è cancellato da alarmDetails, rendendo questa la sua ultima richiesta.
			 */
			if(activeAlarmDetail != null){			
				// Overwritten each time the alarm is seen active, so the cache holds the most
				// recent detail.
				alarmedAlarms.put(alarmId, activeAlarmDetail);				
			}
				// The entry is built even when no active detail was returned, provided a cached
				// detail exists, because createActiveAlarmData then falls back to it.
				if(activeAlarmDetail != null || alarmedAlarms.containsKey(alarmId))
				activeAlarmsList.add(createActiveAlarmData(
						xvarService.getAlarm(alarmId), 
						activeAlarmDetail, 
						xvarService));
		}
		
		// Returning null means nothing is sent, which happens when the caller lacks permission for
		// the alarm or when the alarm has neither an active nor a cached detail.
		if(activeAlarmsList == null || activeAlarmsList.isEmpty()){
			return null;
		}
        activeAlarmsMessage.setActiveAlarmsList(activeAlarmsList);
        return activeAlarmsMessage;
    }
    
	/**
	 * Same rule as the permission check in NewActiveAlarmsCompiler: a variable carrying the alarm
	 * decides through isAlarmableVariable, otherwise isReadableCustomAlarm.
	 */
	boolean isAlarmPermissionEnabled(int alarmId){
		List<GenericVariable> varList = VariablesBunch.getVariablesBunchList();
		for (GenericVariable var : varList) {
			if(var.getAlarm() != null && var.getAlarm().getAlarmId() == alarmId)
				return authService.isAlarmableVariable(config.getAuthorizationSet(), var.getGlobalId());
		}
		return authService.isReadableCustomAlarm(config.getAuthorizationSet(), alarmId);
    }


    private ActiveAlarm createActiveAlarmData(Alarm alarm, AlarmDetail detail, XvarService xvarService) {
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);        

		// When AlarmStatus says the alarm is not alarmed, the cached detail is used even if a
		// detail was passed in; while it is alarmed, the passed detail is used.
		AlarmDetail dett = !alarmStatus.isAlarmed(alarm.getAlarmId()) ? alarmedAlarms.get(alarm.getAlarmId()):detail;
				
	    // The on date is the alarm date of the chosen detail, so a cleared alarm keeps its
	    // original start time.
	    Date dateOn = dett.getAlarmDate();
	    // A cleared alarm gets the time this reply is compiled as its off date; an alarm still
	    // alarmed gets null.
	    Date dateOff = !alarmStatus.isAlarmed(alarm.getAlarmId()) ?  new Date(): null;
	    			

		

	    // The description is looked up through the chosen detail's alarm id.
	    String description = xvarService.getAlarm(dett.getAlarmId()).getValue();
	    Long eventId = dett.getAlarmEventId();
	    // Negative event ids are sent as null, for example -1 becomes null.
	    if(eventId != null && eventId < 0){
	    	eventId = null;
	    }
	    String deviceName = null;
	    String deviceAlias = null;
	    String deviceSection = null;
	    String measure = null;

        // Device fields are filled only when the condition references exactly one global id;
        // device variables use xvar and xcfg data, virtual ones use their label and
        // "Custom_Alarm".
        Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
        if (alarmedGlobalIds.size() == 1) {
        	String globalId = alarmedGlobalIds.iterator().next();
            if (VariableUtil.isDeviceVariable(globalId)) {
            	deviceSection = xvarService.getVariableBlockName(globalId);
            	measure = xvarService.getItem(globalId).getXvarElement().getDescription();
            	XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
                deviceName = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getDescription();
                deviceAlias = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getAlias();
            }else{            	
            	Label varDesc = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getLabel();
            	measure = (varDesc != null && varDesc.getValue()!=null) ? varDesc.getValue() : "";
            	deviceName = "Custom_Alarm";
            	deviceAlias = "Custom_Alarm";
            }
        }
        
        return new ActiveAlarm(alarm.getAlarmId(), eventId, deviceName, deviceAlias, deviceSection,  measure, description, dateOn, dateOff);
	}

}
