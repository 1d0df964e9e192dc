/*
 * Turns alarm activations into TeamViewer messages. It observes the registry's AlarmStatus,
 * compiles each reported alarm id into JSON with NewActiveAlarmsCompiler2, queues the result on
 * the TeamviewerBrokerSender and then notifies its own observers. The constructor sets up both
 * links, while dispose removes only the AlarmStatus one.
 */
package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerAlarmSender extends Observable implements Observer{
	
	private static final Logger logger = LoggerFactory.getLogger(TeamviewerAlarmSender.class);
	
	private TeamviewerBrokerSender sender;
	private IMessageCompiler compiler;
	private TeamviewerServiceConfiguration config;
	
	public TeamviewerAlarmSender(TeamviewerBrokerSender sender, TeamviewerServiceConfiguration config) {
		this.sender = sender;
		this.config = config;
		this.compiler = new NewActiveAlarmsCompiler2(config);
		// Registration happens in the constructor, so update can run as soon as an alarm is
		// reported. dispose must be called to stop receiving alarms.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		this.sender.addObservable(this);
	}
	
	public void dispose(){
		System.out.println("Alarm Sender: Mi cancello dall'observable");
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument must be an Integer alarm id; anything else fails this cast before any
		// message is built.
		int alarmId = (int)arg;
		logger.info("Alarm with id " + alarmId + "observed" );
		// With no alarms topic configured, the alarm is ignored. The input is a synthetic
		// ALARMS/ACTIVE message holding just this id and the current time, which the compiler
		// turns into the outgoing payload.
		if(!StringUtils.isEmpty(config.getAlarmsTopic())){
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId), null, null, new Date().getTime(), null, null);
			ISendableMessage message = this.compiler.getCompiledMessage(fakeMess);
			try{
				System.out.println(message.toJson());
				if(message != null){
					TeamviewerMsgBean msg = TeamviewerMessageBuilder.builder()
							.setServiceId(config.getServiceId())
							.setTopic(config.getAlarmsTopic())
							.setCreationDate(new Date())
							.setIsCommand(false)
							.setMessage(message.toJson()).build();
					this.sender.addMessageToQueue(msg);
					logger.debug("Alarm with id " + alarmId + ": message for service " + this.config.getServiceId() + " generated");
					System.out.println("Messaggio allarme creato");
					// java.util.Observable sends nothing unless setChanged comes first. Observers
					// are told only after the message has been queued.
					this.setChanged();
					this.notifyObservers();
				}
			}catch(Exception e){
				System.out.println("Impossible to create alarm teamviewer message: " + e.getMessage());
			}
			
		}
	}

}
