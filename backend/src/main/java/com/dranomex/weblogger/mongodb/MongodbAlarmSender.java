/*
 * Turns alarm notifications from the registry's AlarmStatus into queued MongoDB messages. When
 * AlarmStatus reports an alarm id, update wraps it in a synthetic ACTIVE alarms request and
 * compiles it with NewActiveAlarmsCompiler2. It then builds a MongodbMsgDAO stamped with the
 * service id and the current time, queues it on the MongodbSender and notifies its own observers.
 * The constructor subscribes to AlarmStatus and registers with the sender; dispose drops the
 * AlarmStatus subscription.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.model.entity.MongodbMsgDAO;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongodbAlarmSender extends Observable implements Observer 
{
	
	private final static Logger logger = LoggerFactory.getLogger(MongodbAlarmSender.class);
	private MongodbSender sender;	
	private IMessageCompiler compiler;
	private MongodbServiceConfiguration config;
	
	public MongodbAlarmSender(MongodbSender sender, MongodbServiceConfiguration config) {
		this.sender = sender;
		this.config = config; 
		// Created before subscribing, so update never runs with a null compiler.
		compiler = new NewActiveAlarmsCompiler2(config);
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		this.sender.addObservable(this);	
	}
	
	public void dispose() {
		System.out.println("Alarm Sender: Mi cancello dall'observable");
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument must be an Integer alarm id; any other type fails this cast, outside the
		// try, and the exception reaches the notifying AlarmStatus.
		int alarmId = (int)arg;
		logger.info("Alarm with id "+alarmId+"observed");
		// A synthetic request that names only this alarm id and carries the current time, so the
		// compiler builds the message for that single alarm.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId), null, null, new Date().getTime(), null, null);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
		try {
			// A null compiled message means there is nothing to send, so the alarm is dropped
			// without queueing or notifying.
			if (message != null) {
				MongodbMsgDAO msg = MongodbMessageBuilder.builder()
						.setServiceId(config.getServiceId())
						.setCreationDate(new Date())
						.setMessage(message.toJson())
						.build();
				sender.addMessageToQueue(msg);
				logger.debug("Alarm with id "+alarmId+": message for service "+config.getServiceId()+" generated");
				// setChanged must come first or notifyObservers does nothing; observers receive a
				// null argument and learn only that a message was queued.
				this.setChanged();
				notifyObservers();
			}
		} catch (Exception e) {
			// Builder and serialization failures are printed and swallowed, so one bad alarm does
			// not stop later notifications.
			System.out.println("Impossible to create alarm Mongodb message: "+e.getMessage());
		}
		
	}

}
