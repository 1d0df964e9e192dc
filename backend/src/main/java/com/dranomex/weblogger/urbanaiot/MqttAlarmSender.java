/*
 * Turns alarm notifications into MQTT messages and queues them on a broker sender. The constructor
 * subscribes the instance to the registry's AlarmStatus and registers it with the BrokerSender.
 * Each alarm id passed to update is compiled into a JSON payload by this instance's compiler,
 * wrapped with the service id and the alarms topic, and queued. The instance then notifies its own
 * observers. dispose removes only the AlarmStatus subscription.
 */
package com.dranomex.weblogger.urbanaiot;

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

public class MqttAlarmSender extends Observable implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(MqttAlarmSender.class);
	
	private BrokerSender sender;
	private IMessageCompiler compiler;
	private MqttServiceConfiguration config;
	
	public MqttAlarmSender(BrokerSender sender, MqttServiceConfiguration config){
		this.sender = sender;
		this.config = config;
		//genera un messaggio per ogni allarme
		this.compiler = new NewActiveAlarmsCompiler2(config);
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		this.sender.addObservable(this);
	}
	
	public void dispose()
	{
		System.out.println("Alarm Sender: Mi cancello dall'observable");
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The notification argument must be a boxed int alarm id; any other argument fails here,
		// before the try block, and is not caught.
		int alarmId = (int) arg;
		
		logger.info("Alarm with id "+alarmId+"observed");
		
		// With no alarms topic configured, the notification is ignored: nothing is queued and no
		// observer is notified.
		if (!StringUtils.isEmpty(config.getAlarmsTopic())) {
			
			//Ricaviamo il messaggio da mandare sul topic
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId), null, null,new Date().getTime(),null,null);
			// The synthetic request asks for component ALARMS and operation ACTIVE for this one
			// id, stamped with the current time. A null compiled result means nothing is sent.
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			
			try {
				if (message != null) {
					MqttMsg msg = MqttMessageBuilder.builder().setServiceId(config.getServiceId()).setTopic(config.getAlarmsTopic()).setCreationDate(new Date()).setIsCommand(false).setMessage(message.toJson()).build();
					sender.addMessageToQueue(msg);
					logger.debug("Alarm with id "+alarmId+": message for service " + config.getServiceId() + " generated");
					System.out.println("Messaggio allarme creato");
					
					// java.util.Observable only delivers notifyObservers after setChanged, so
					// observers hear only of messages that were actually queued.
					setChanged();
					notifyObservers();
				}
			} catch (Exception e) {
				System.out.println("Impossible to create alarm mqtt message: " + e.getMessage());
			}
		}
		
	}

}
