/*
 * Pushes a message for an alarm as soon as AlarmStatus notifies it, instead of polling. The
 * constructor registers the instance as an observer, and stopService removes it. Each notification
 * carries an alarm id, which is compiled through a single NewActiveAlarmsCompiler2 into a message
 * for the configured alarms topic. The message is sent at once, falling back to AwsSender's queue
 * on any failure.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsAlarmSender implements Observer{
	private static final Logger logger = LoggerFactory.getLogger(AwsAlarmSender.class);
	private AwsSender awsSender ;
	/**
	 * Built once in the constructor and reused for every notification.
	 */
	private IMessageCompiler compiler;
	private AwsServiceConfiguration config;

	
	public AwsAlarmSender(AwsSender sender, AwsServiceConfiguration config){
		awsSender=sender;
		this.config=config;
		compiler = new NewActiveAlarmsCompiler2(config);
		// Registration starts here, so notifications arrive as soon as the object exists; until
		// stopService runs, the registry's AlarmStatus keeps calling update.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
	}
	public void stopService(){
		System.out.println("Alarm Sender: Mi cancello dall'observable");
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}
	@Override
	public void update(Observable o, Object arg) {
		// The argument must be an Integer alarm id; anything else fails with ClassCastException,
		// and null fails on unboxing.
		int alarmId = ((Integer) arg).intValue();
		if(!StringUtils.isEmpty(config.getAlarmsTopic())){
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS,ReceivableMessage.Operations.ACTIVE,null,Arrays.asList(alarmId),null,null,new Date().getTime(),null,null);
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			if(message !=null){
				MqttMsg mes = new MqttMsg();
				mes.setServiceId(config.getServiceId());
				mes.setCreationDate(new Date());
				mes.setMessage(message.toJson());
				mes.setTopic(config.getAlarmsTopic());
				try{
					awsSender.sendMessageNow(mes);
				}catch(Exception e){
					awsSender.addMessageToQueue(mes);	
				}
			}
		}
	
	}

}
