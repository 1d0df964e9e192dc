/*
 * Turns alarm notifications into Zendesk tickets for one service configuration. Each sender
 * observes the registry's AlarmStatus and marks its configuration active on creation. update takes
 * an alarm id and, while it is alarmed, sends one ticket per authorized alarmable variable or
 * custom alarm id that matches. sendAlarm builds a message with subject, comment, owning device
 * and one extra per referenced variable plus the condition text. It sends only when url, username
 * and password are all non-empty.
 */
package com.dranomex.weblogger.zendesk;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.zendesk.bean.Comment;
import com.dranomex.weblogger.zendesk.bean.Extra;
import com.dranomex.weblogger.zendesk.bean.Metadata;
import com.dranomex.weblogger.zendesk.bean.Ticket;
import com.dranomex.weblogger.zendesk.bean.ZendeskMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ZendeskSender implements Observer {

    boolean interrupted = false;
    ZendeskServiceConfiguration ser;
    
    public ZendeskSender(ZendeskServiceConfiguration ser) {
	this.ser = ser;
	WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
	this.ser.setstatus(true);
    }
    
    public UUID getServiceId() {
	return ser.getServiceUUID();
    }

    @Override
    public void update(Observable arg0, Object arg1) {
	boolean connException = false;
	// The notification argument must be an Integer alarm id; any other type throws
	// ClassCastException, and null throws on unboxing.
	int alarmId = (Integer) arg1;
	if (WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(alarmId)) {
	    List<String> alarmableslist = ser.getAuthorizationSet().getAlarmablesList();
		for (String globalid : alarmableslist) {
		    GenericVariable var = VariablesBunch.getGenericVariable(globalid);
		    // A variable is reported only if it is itself alarmed and its own alarm carries the
		    // notified id.
		    if (WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(globalid) && var.getAlarm().getAlarmId() == alarmId) {
				sendAlarm(var.getAlarm(), alarmId);
		    }
		}
	    List<String> alarmlist = ser.getAuthorizationSet().getCustomAlarmsList();
		for (String id : alarmlist) {
		    // Custom alarm ids are kept as strings. A non-numeric entry throws
		    // NumberFormatException, and a duplicate id sends one ticket per occurrence.
		    if (alarmId == Integer.parseInt(id)) {
			sendAlarm(WebLoggerRegistry.get(XvarService.class).getAlarm(alarmId), alarmId);
		    }
		}
	}
    }
    
    public void sendAlarm(Alarm alarm, int alarmid){
	String alarmValue = JEXLExpressionManager.evaluate(alarm.getCondition()).toString();
	ZendeskMessage message = new ZendeskMessage();
	Ticket ticket = new Ticket();
	// Custom alarms use their name, others their value: a custom alarm named Overheat gives the
	// subject "Alarm Overheat".
	ticket.setSubject("Alarm " + (alarm instanceof CustomAlarm ? alarm.getName() : alarm.getValue()));
	Comment comment = new Comment();
	comment.setBody("Alarm message:" + alarm.getValue() + " Value:" + alarmValue);
	Metadata metadata = new Metadata();
	metadata.setId(getOwnerDeviceDescription(alarmid));
	metadata.setStatus("1");
	// Each variable in the condition becomes an extra keyed by its "device$variable" description
	// and valued with its current buffered data.
	for (String glbId : JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition())) {
	    if(metadata.getExtra() == null) {
	    	metadata.setExtra(new ArrayList<Extra>());
	    }
	    Extra extra = new Extra();
	    extra.setKey(getVariableDescription(glbId));
	    extra.setValue(WebLoggerRegistry.get(DataBuffer.class).getData(glbId).getValue().toString());
	    metadata.getExtra().add(extra);
	}
	Extra extra = new Extra();
	extra.setKey("Condition");
	extra.setValue(getConditionString(alarm));
	// A condition referencing no variables leaves the extra list unset
	if(metadata.getExtra() == null) {
		metadata.setExtra(new ArrayList<Extra>());
	}
	metadata.getExtra().add(extra);
	ticket.setComment(comment);
	ticket.setMetadata(metadata);
	message.setTicket(ticket);
	if(!StringUtils.isEmpty(ser.geturl()) && !StringUtils.isEmpty(ser.getusername()) && !StringUtils.isEmpty(ser.getpassword()))
		ZendeskApiCalls.call(message, ser.geturl(), ser.getusername(), ser.getpassword());
    }
    
    /**
     * Joins the owning device's description and the xvar element's description with "$", giving
     * for example "Boiler$Temperature". An empty or null id returns "".
     */
    private String getVariableDescription(String globalId) {
    	if (!StringUtils.isEmpty(globalId)) {
    		return (WebLoggerRegistry.get(XcfgService.class)
    				.getDevice(GlobalIdUtil.getDeviceId(globalId))
    				.getDescription()) + "$" +
    				(WebLoggerRegistry.get(XvarService.class)
    						.getItem(globalId)
    						.getXvarElement()
    						.getDescription());
    	}
    	return "";
        }
    	  
    /**
     * Replaces each global id in the condition with its description. A condition "G > 5" becomes
     * "Boiler$Temperature > 5" when G is described that way.
     */
    private String getConditionString(Alarm alarm) {
    	if (alarm != null) {
    		Map<String, String> varsDescription = new HashMap<String, String>();
    		for (String glbId : JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition())) {
    			varsDescription.put(glbId, getVariableDescription(glbId));
    		}
    		String cond = alarm.getCondition();
    		for (String var : varsDescription.keySet()) {
    			cond = cond.replace(var, varsDescription.get(var));
    		}
    		return cond;
    	}
    	return "";
        }
    
    /**
     * Returns the description of the device owning the first item whose alarm has this id, or
     * "Custom" when no item matches.
     */
    private String getOwnerDeviceDescription(int alarmId) {
	for (Item item : WebLoggerRegistry.get(XvarService.class).getItems()) {
	    if (item.getAlarm() != null && item.getAlarm().getAlarmId() == alarmId) {
            return (WebLoggerRegistry.get(XcfgService.class))
            		.getDevice(item.getXvarElement().getDeviceId())
            		.getDescription();
	    }
	}
	return "Custom";
    }
}
