/*
 * Holds the list of active alarms as a sendable message; the constructor and setter store the
 * given list reference as is, and the no-argument constructor leaves it null.
 */
package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.beans.ActiveAlarm;
import com.dranomex.weblogger.messagebeans.ASendableMessage;

import java.util.List;

/**
 * Sendable message carrying the list of active alarms
 *
 */
public class ThingAlarmsMessage extends ASendableMessage {

	private List<ActiveAlarm> activeAlarmsList;

	public ThingAlarmsMessage(){
		
	}
	
	public ThingAlarmsMessage(List<ActiveAlarm> activeAlarmsList){
		this.activeAlarmsList = activeAlarmsList;
	}

	public List<ActiveAlarm> getActiveAlarmsList() {
		return activeAlarmsList;
	}

	public void setActiveAlarmsList(List<ActiveAlarm> activeAlarmsList) {
		this.activeAlarmsList = activeAlarmsList;
	}

}
