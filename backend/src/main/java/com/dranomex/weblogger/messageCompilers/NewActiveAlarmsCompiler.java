/*
 * Builds an active-alarms reply for the alarm ids listed in an incoming request. It walks every
 * alarm the xvar service returns from getAllAlarms(true) and keeps those whose id is in the
 * request and that pass the permission check. For each kept alarm it asks AlarmStatus for the
 * current detail, and alarms without one are skipped. Each remaining alarm becomes an ActiveAlarm
 * carrying its text, its event id and, when its condition names one variable, that variable's
 * device or label data. Services are looked up in WebLoggerRegistry on every call; only the
 * configuration and authorization service are kept as fields.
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

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NewActiveAlarmsCompiler implements IMessageCompiler {

    /**
     * Supplies the authorization set passed to every permission check.
     */
    private ServiceConfiguration config; 
    private AuthorizationsService authService;

    public NewActiveAlarmsCompiler(ServiceConfiguration config) {
    	this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
    }

    @Override
    public ISendableMessage getCompiledMessage(ReceivableMessage message) {
    	// A request without ids is rejected as a JSON syntax error, so no alarms are looked up.
    	if(message.getVarId()== null || message.getVarId().isEmpty()){
    		throw new JsonSyntaxException("Error in your syntax. Compile variableId lists");
    	}
    	
        XvarService xvarService 			 = WebLoggerRegistry.get(XvarService.class);
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
        ActiveAlarmsMessage activeAlarmsMessage = new ActiveAlarmsMessage();
        // Stays null until the first active alarm is found, so a reply with no active alarms
        // carries a null list, not an empty one.
        List<VariableBean> activeAlarmsList = null;
        List<Integer> allAlarms =new ArrayList<>();
        List<Alarm> list = xvarService.getAllAlarms(true);
        for (Alarm a : list) {
        	allAlarms.add(a.getAlarmId());
        }
        
        // Output order follows the xvar alarm list, not the request, and repeating an id in the
        // request does not repeat it in the reply.
        for (Integer alarmId : allAlarms) {
			if(message.getVarId().contains(alarmId) && isAlarmPermissionEnabled(alarmId)){
				AlarmDetail activeAlarmDetail = alarmStatus.getActiveAlarm(alarmId);
				if(activeAlarmDetail == null){
					continue;
				}
				if(activeAlarmsList == null){
					activeAlarmsList = new ArrayList<>();
				}
				activeAlarmsList.add(createActiveAlarmData(xvarService.getAlarm(alarmId), activeAlarmDetail ,xvarService));
			}
        }
        
        

        activeAlarmsMessage.setActiveAlarmsList(activeAlarmsList);
        return activeAlarmsMessage;
    }
    
    /**
     * The first variable in the VariablesBunch list whose attached alarm has this id decides,
     * through isAlarmableVariable on that variable's global id. If no variable carries the alarm,
     * it is treated as a custom alarm and checked with isReadableCustomAlarm.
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
	    // Copies the detail's alarm date into a Timestamp for the ActiveAlarm.
	    Timestamp dateOn = new Timestamp(detail.getAlarmDate().getTime());
	    String description = xvarService.getAlarm(detail.getAlarmId()).getValue();
	    Long eventId = detail.getAlarmEventId();
	    // Negative event ids are sent as null, for example -1 becomes null, while 0 and above pass
	    // unchanged.
	    if(eventId != null && eventId < 0){
	    	eventId = null;
	    }
	    String deviceName = null;
	    String deviceAlias = null;
	    String deviceSection = null;
	    String measure = null;
	    
        // Device fields are filled only when the condition references exactly one global id; with
        // zero or several ids, all four stay null.
        Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
        if (alarmedGlobalIds.size() == 1) {
        	String globalId = alarmedGlobalIds.iterator().next();
            // For a device variable, the section comes from the block name, the measure from the
            // xvar element description, and the name and alias from the xcfg device.
            if (VariableUtil.isDeviceVariable(globalId)) {
            	deviceSection = xvarService.getVariableBlockName(globalId);
            	measure = xvarService.getItem(globalId).getXvarElement().getDescription();
            	XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
                deviceName = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getDescription();
                deviceAlias = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getAlias();
            }else{            	
            	// For a virtual variable, the measure is its label text or an empty string, the
            	// name and alias are fixed to "Custom_Alarm", and the section stays null.
            	Label varDesc = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getLabel();
            	measure = (varDesc != null && varDesc.getValue()!=null) ? varDesc.getValue() : "";
            	deviceName = "Custom_Alarm";
            	deviceAlias = "Custom_Alarm";
            }
        }
        
        // The off date is null because every alarm reaching this point has an active detail.
        return new ActiveAlarm(alarm.getAlarmId(), eventId, deviceName, deviceAlias, deviceSection,  measure, description, dateOn, null);
	}

}
