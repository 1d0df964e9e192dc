/*
 * Reacts to EventStatus notifications by sending one message per event id to the configured events
 * topic. The constructor registers the instance as an observer, and stopService removes it.
 * On-change events that are currently off are skipped. Other events are compiled with
 * NewEventsCompiler2, sent at once, and queued on AwsSender if the send fails.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class AwsEventSender implements Observer{
	private AwsSender awsSender ;
	private AwsServiceConfiguration config;
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	Integer authorizationSetId=-1;

	public AwsEventSender(AwsSender sender, AwsServiceConfiguration config){
		awsSender=sender;
		this.config=config;
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
	}
	public void stopService(){
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Unboxing a null argument throws NullPointerException, and a non-Integer argument throws
		// ClassCastException.
		int eventId=(Integer) arg;
		EventStatus eventStatus=WebLoggerRegistry.get(EventStatus.class);

		if(!StringUtils.isEmpty(config.getEventsTopic())){
				// Example: an on-change event that has just turned off sends nothing, the same
				// event turning on is sent, and an event that is not on-change is sent on every
				// notification.
				if(xvarService.isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId))
				{
					return;
				}
			IMessageCompiler compiler = new NewEventsCompiler2(config);
			// Unlike the alarm senders, no timestamp is passed in the synthetic request.
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS,ReceivableMessage.Operations.ACTIVE,null,Arrays.asList(eventId),null,null,null,null,null);
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			if(message !=null){
				MqttMsg mes = new MqttMsg();
				mes.setServiceId(config.getServiceId());
				mes.setCreationDate(new Date());
				mes.setMessage(message.toJson());
				mes.setTopic(config.getEventsTopic());
				try{
					awsSender.sendMessageNow(mes);
				}catch(Exception e){
					awsSender.addMessageToQueue(mes);	
				}
			}
		}
	}
}
