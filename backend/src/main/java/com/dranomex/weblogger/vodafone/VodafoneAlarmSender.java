/*
 * Turns each newly active alarm into an outgoing message for one configured service. The
 * constructor subscribes to the registry's AlarmStatus observable, so update runs with an alarm id
 * whenever it notifies, and stopService removes that subscription. update wraps the id in a
 * synthetic request, lets the alarms compiler build the payload, and hands it to the sender. When
 * the immediate send throws, the message goes to the sender's queue instead.
 */
package com.dranomex.weblogger.vodafone;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class VodafoneAlarmSender implements Observer {
	private VodafoneSender vodafoneSender;
	private IMessageCompiler compiler ;
	private VodafoneServiceConfiguration config;
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	Integer authorizationSetId = -1;
	
	public VodafoneAlarmSender(VodafoneSender sender, VodafoneServiceConfiguration config) {
		this.vodafoneSender = sender;
		this.config = config;
		compiler = new NewActiveAlarmsCompiler2(config);
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
	}
	
	public void stopService() {
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {

			// arg must be an Integer alarm id; any other type throws ClassCastException here, and
			// null throws NullPointerException on unboxing.
			int alarmId = (Integer) arg;
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, 
					Arrays.asList(alarmId),
					null,
					null,
					new Date().getTime(),	
					null, 
					null);

			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			if (message != null) {
				ThingMessage mes = new ThingMessage();
				mes.setServiceId(config.getServiceId());
				mes.setMessageId(UUID.randomUUID().toString());
				mes.setCreationDate(new Date());
				mes.setMessage(message.toJson());
				// Any failure of the immediate send keeps the message by queueing it, so it keeps
				// its id and creation date for a later attempt.
				try {
					vodafoneSender.sendMessageNow(mes);		
				} catch (Exception e) {
					vodafoneSender.addMessageToQueue(mes);
				}				
			}		
	}
}
