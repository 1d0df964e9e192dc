/*
 * Listens for alarm changes published by the registry's AlarmStatus, checks each one against the
 * service's authorization set, and forwards each allowed alarm as a Cumulocity MQTT message
 * through the broker sender. Variable alarms are matched by scanning the authorized alarmable ids,
 * and custom alarms by their id string. Whether a start or a stop message is sent depends on the
 * current AlarmStatus state. After each send attempt, this object's own observers are notified.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.services.mqtt.MqttMessageBuilder;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulocityAlarmSender extends Observable implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(CumulocityAlarmSender.class);
	
	private CumulocityBrokerSender sender;
	private CumulocityMqttServiceConfiguration config;
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	
	public CumulocityAlarmSender(CumulocityBrokerSender sender, CumulocityMqttServiceConfiguration config) {
		this.sender = sender;
		this.config = config;
		
		this.sender.addObservable(this);
				
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		logger.debug("Aggiunto alarm observer per il servizio Cumulocity");
		
	}
		
	/**
	 * Detaches from AlarmStatus; without this call the instance keeps receiving alarm events.
	 */
	public void dispose() {
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
		logger.debug("Rimosso alarm observer per il servizio Cumulocity");
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument must be an Integer alarm id; null or another type throws here.
		int alarmId = (int)arg;
		logger.debug("Evento " + alarmId + " triggerato");
		Alarm alarm = WebLoggerRegistry.get(XvarService.class).getAlarm(alarmId);
		
		String varDescription = "";
		String alarmDescription = null;
		Integer deviceId = null;
		
		if(!(alarm instanceof CustomAlarm)) {
			//e' allarme di variabile
			boolean finded = false;
			// The first alarmable whose item exists, has an alarm and matches alarmId supplies the
			// alarm text, the device id and the "description - " prefix; if none matches, the
			// event is dropped.
			for(String globalId : config.getAuthorizationSet().getAlarmablesList()) {
				if(xvarService.itemExists(globalId)) {
					if(xvarService.getItem(globalId).getAlarm() != null) {
						if(xvarService.getItem(globalId).getAlarm().getAlarmId() == alarmId) {						
							finded = true;
							alarmDescription = xvarService.getItem(globalId).getAlarm().getValue();
							
							deviceId = xvarService.getItem(globalId).getXvarElement().getDeviceId();
							
							varDescription = xvarService.getItem(globalId).getXvarElement().getDescription() + " - ";
							break;
						}
					}
				}
			}
			
			if(!finded) return;
			
		} else {
			//controlliamo che l'allarme custom e' tra quelli autorizzati
			if(!config.getAuthorizationSet().getCustomAlarmsList().contains(String.valueOf(alarmId))) return;
			
			alarmDescription = ((CustomAlarm)alarm).getValue();
		}
		
		String msgPayload = null;
		// Example: alarm "High temp" on variable "Tank 1" gives 302,"High temp","Tank 1 - High
		// temp" while alarmed, and 306,"High temp" once cleared.
		if(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(alarmId)) {
			//Messaggio di start alarm
			msgPayload = "302,\"" + alarmDescription + "\",\"" + varDescription + alarmDescription + "\"";			
			
		} else {
			//Messaggio stop alarm
			msgPayload = "306,\"" + alarmDescription + "\"";
		}
		
		MqttMsg msg = null;
		try {
			String topic = null;
			// Device 5 on system "sys" gives s/us/sys_5; custom alarms have no device and use
			// s/us.
			if(deviceId != null) {
				topic = "s/us" + "/" + SystemUtils.getSystemName() + "_" + deviceId;				
			} else {
				topic = "s/us";
			}
			
			msg = MqttMessageBuilder.builder().setServiceId(config.getServiceId()).setTopic(topic)
					.setCreationDate(new Date()).setIsCommand(false).setMessage(msgPayload).build();
			
			sender.sendMessageDirectly(msg);									
		}catch(Exception ex) {
			// Send failures are only logged, and observers are still notified below.
			logger.error(ex.getMessage());
		}
		
		this.setChanged();
		this.notifyObservers();
		
	}	
	
}
