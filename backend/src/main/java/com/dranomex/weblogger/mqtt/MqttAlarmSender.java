/*
 * Turns each alarm reported by the AlarmStatus registry entry into an MQTT message. The
 * constructor registers this object as an observer of AlarmStatus and hands it to the
 * BrokerSender. update() receives an alarm id and builds an ACTIVE alarms request for that one id.
 * NewActiveAlarmsCompiler2 compiles it, and the result is queued on the alarms topic before this
 * object's own observers are notified. dispose() unregisters from AlarmStatus; until then every
 * alarm change keeps producing messages.
 */
package com.dranomex.weblogger.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.mqttnew.BrokerSender;
import com.dranomex.weblogger.mqttnew.MqttMessageBuilder;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttAlarmSender extends Observable implements Observer{
	private final static Logger logger = LoggerFactory.getLogger(MqttAlarmSender.class);

	private BrokerSender sender;
	private IMessageCompiler compiler;
	private MqttServiceConfiguration config;
	
	public MqttAlarmSender(BrokerSender sender, MqttServiceConfiguration config) {
		this.sender = sender;
		this.config = config;
		this.compiler = new NewActiveAlarmsCompiler2(config);
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		this.sender.addObservable(this);
	}

	public void dispose() {
		System.out.println("Alarm Sender: Mi cancello dall'observable");
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The cast sits outside the try, so an argument that is null or not an Integer throws back
		// into the notifying AlarmStatus.
		int alarmId = (int) arg;
		logger.info("Alarm with id " + alarmId + "observed");
		// With no alarms topic configured, the alarm is ignored completely and observers are not
		// notified.
		if (!StringUtils.isEmpty(config.getAlarmsTopic())) {
			// The synthetic request carries just this one alarm id and the current time in
			// milliseconds; the other fields are left null.
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(
					ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId),
					null, null, new Date().getTime(), null, null);
			// Compilation is outside the try, so a compiler exception is not caught by the handler
			// below.
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			try {
				if (message != null) {
					MqttMsg msg = MqttMessageBuilder.builder()
							.setServiceId(config.getServiceId())
							.setTopic(config.getAlarmsTopic()).setCreationDate(new Date()).setIsCommand(false)
							.setMessage(message.toJson()).build();
					sender.addMessageToQueue(msg);
					logger.debug("Alarm with id " + alarmId + ": message for service " + config.getServiceId()
							+ " generated");
					System.out.println("Messaggio allarme creato");
					setChanged();
					notifyObservers();
				}
			} catch (Exception e) {
				System.out.println("Impossible to create alarm mqtt message: " + e.getMessage());
			}
		}
		
	}

}
