/*
 * Turns alarm state changes into Cumulocity MQTT messages. It observes the registry's AlarmStatus,
 * and each update receives an alarm id, looks the alarm up in XvarService and checks it against
 * the service's authorization set. An authorized alarm is sent through the CumulocityBrokerSender
 * as a 302 (active) or 306 (clear) line on an s/us topic. Each update that passes this check then
 * notifies this object's own observers. The constructor hands the object to the sender through
 * addObservable, and dispose deregisters it from AlarmStatus.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.mqtt.beans.MqttMsg;
import com.dranomex.weblogger.mqttnew.MqttMessageBuilder;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to listen for each alarm and to send to cumulocity an alarm/clear alarm message
 */
public class CumulocityAlarmSender extends Observable implements Observer {
	private static final Logger logger = LoggerFactory.getLogger(CumulocityAlarmSender.class);

	private CumulocityBrokerSender sender;
	private CumulocityMqttServiceConfiguration config;
	/**
	 * Taken from the registry once, when the instance is created.
	 */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	
	/**
	 * Constructor
	 * @param sender to use
	 * @param config for the service
	 */
	public CumulocityAlarmSender(CumulocityBrokerSender sender, CumulocityMqttServiceConfiguration config) {
		this.sender = sender;
		this.config = config;

		this.sender.addObservable(this);
		// From here on, each AlarmStatus notification calls update with an alarm id until dispose
		// removes the registration.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		logger.debug("Aggiunto alarm observer per il servizio Cumulocity");
	}
	
	/**
     * Dispose method
     */
	public void dispose() {
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
		logger.debug("Rimosso alarm observer per il servizio Cumulocity");
	}

	@Override
	public void update(Observable o, Object arg) {
		// The notification argument must be an Integer alarm id; a null makes the unboxing throw
		// and any other type makes the cast throw.
		int alarmId = (Integer)arg;
		logger.debug("Evento " + alarmId + " triggerato");
		Alarm alarm = WebLoggerRegistry.get(XvarService.class).getAlarm(alarmId);
		
		String varDescription = "";
		String alarmDescription = null;
		Integer deviceId = null;
		
		// Plain alarms are authorized by scanning the alarmable global ids for an item whose alarm
		// has this id. The first match supplies the description, the device id and the variable
		// prefix; with no match, nothing is sent and no observer is notified.
		if(!(alarm instanceof CustomAlarm)) {
			boolean finded = false;
			for(String globalId : config.getAuthorizationSet().getAlarmablesList()) {
				if(xvarService.itemExists(globalId)) {
					if(xvarService.getItem(globalId).getAlarm() != null &&
							xvarService.getItem(globalId).getAlarm().getAlarmId() == alarmId) {
						finded = true;
						alarmDescription  = xvarService.getItem(globalId).getAlarm().getValue();
						deviceId = xvarService.getItem(globalId).getXvarElement().getDeviceId();
						varDescription = xvarService.getItem(globalId).getXvarElement().getDescription() + " - ";
						break;
					}
				}		
			}
			if(!finded) {
				return;
			}
		} else {
			// Custom alarms are authorized by the id's decimal string, so id 42 must appear as
			// "42". They keep an empty prefix and a null device id, so they go to the plain s/us
			// topic.
			if(!config.getAuthorizationSet().getCustomAlarmsList().contains(String.valueOf(alarmId))) {
				return;
			}
			alarmDescription = ((CustomAlarm) alarm).getValue();
		}
		
		/*
		 * I have to build the message using the standard Cumulocity format. The id represent the code that cumulocity uses
		 * to completely describe the alarm
		 * s/us - 302 == set active alarm
		 * s/us - 306 == clear active alarm 
		 */
		String msgPayload = null;
		if(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(alarmId)) { //now it’s alarmed
			// With alarm text "Overheat" and variable "Spindle", the active line is
			// 302,"Overheat","Spindle - Overheat"; the clear line carries only the alarm text.
			msgPayload = "302,\"" + alarmDescription + "\",\"" + varDescription + alarmDescription + "\"";
		} else { //now it’s not alarmed
			msgPayload = "306,\"" + alarmDescription + "\"";
		}

		MqttMsg msg = null;
		try {
			// A device id selects a per-device topic: device 5 gives s/us/ followed by the system
			// name, an underscore and 5.
			String topic = deviceId != null ? "s/us/"+ SystemUtils.getSystemName() + "_" + deviceId  : "s/us";
			msg = MqttMessageBuilder.builder().setServiceId(config.getServiceId()).setTopic(topic).
					setCreationDate(new Date()).setIsCommand(false).setMessage(msgPayload).build();
			sender.sendMessageDirectly(msg);
		} catch (Exception e) {
			// A failed build or send is only logged, and observers are still notified below.
			logger.error(e.getMessage());
		}

		// notifyObservers does nothing unless setChanged was called first; no argument is passed
		// to the observers.
		setChanged();
        notifyObservers();
	}
}
