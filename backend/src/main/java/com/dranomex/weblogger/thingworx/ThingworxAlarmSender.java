/*
 * Forwards each newly active alarm to Thingworx as soon as the alarm status reports it.
 * Construction registers the instance as an observer of the registry's alarm status, and
 * stopService removes it. Each update compiles a message for the single alarm ID it receives and
 * hands it to the Thingworx sender. If the immediate send fails, the message is queued instead.
 */
package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingworxAlarmSender implements Observer {

	private transient static final Logger logger = LoggerFactory.getLogger(ThingworxAlarmSender.class);

	private ThingworxSender thingworxSender;
	private IMessageCompiler compiler;
	private ThingworxServiceConfiguration config;

	public ThingworxAlarmSender(ThingworxSender sender, ThingworxServiceConfiguration config){

		this.thingworxSender = sender;
		this.config = config;
		compiler = new NewActiveAlarmsCompiler2(config);
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
	}

	public void stopService(){
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);

		logger.debug("Stop Alarm service");
	}

	@Override
	public void update(Observable o, Object arg) {

		// The notification argument must be an Integer alarm ID. Any other type throws a
		// ClassCastException, and null throws a NullPointerException on unboxing.
		int alarmId =(Integer) arg;
		
		// Builds an ALARMS/ACTIVE request for only this alarm, stamped with the current time, so
		// the compiler handles one alarm per notification.
		ReceivableMessage msg = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, 
				null, Arrays.asList(alarmId), null, null, new Date().getTime(), null, null);
		
		ISendableMessage message = compiler.getCompiledMessage(msg);
		
		//send the message only if there are alarms ready to be sent
		if(message != null){
			
			ThingMessage mes = new ThingMessage();
			mes.setServiceId(config.getServiceId());
			// Each message gets a fresh random UUID and is flagged as an alarm.
			mes.setMessageId(UUID.randomUUID().toString());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());
			mes.setAlarm(true);
			
			try {
				// An immediate send is tried first. If it throws, the message is added to the same
				// sender's queue instead of being dropped.
				thingworxSender.sendMessageNow(mes);
				logger.debug("Alarm service: sendMessageNow="+message.toJson());
			} catch(Exception e) {
				logger.debug("Alarm service: addMessageToQueue");
				thingworxSender.addMessageToQueue(mes);
			}
			
		}
			
	}

}
