/*
 * Runs a background polling thread that, every ten seconds, finds events with new database rows
 * and alarms whose active state changed, and queues one MQTT message per enabled AWS service for
 * each of them. The enabled AWS configurations, the alarm ids and the event list are read once
 * when the thread starts. Each pass handles events first, then moves the event search start, then
 * handles alarms, then sleeps. Messages are built by handing a synthetic request to the same
 * compilers that answer cloud requests, then passed to AwsSender's queue. stopService ends the
 * loop.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.beans.EventData;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.messageCompilers.ActiveAlarmsCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsAlarmAndEventSender extends Thread implements Runnable{
	private static final Logger logger = LoggerFactory.getLogger(AwsAlarmAndEventSender.class);
	/**
	 * Alarm ids already queued as active and not yet queued again after clearing; static, so every
	 * instance in the JVM shares it.
	 */
	private static List<Integer> alreadySentAlarm=new ArrayList<Integer>();
	private static Integer DEFAULT_DELAY_TIME=10; //delay time in seconds between events check.
	private AwsSender awsSender ;
	/**
	 * Volatile so the polling thread sees a stop request made from another thread.
	 */
	private volatile boolean interrupted=false;
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	Integer authorizationSetId=-1;
	
	public AwsAlarmAndEventSender(AwsSender sender){
		awsSender=sender;
	}
	/**
	 * Sets the flag and interrupts: a thread asleep in Thread.sleep breaks out at once through
	 * InterruptedException, otherwise it leaves at the next loop check.
	 */
	public void stopService(){
		interrupted=true;
		interrupt();
	}
	
	public void run(){
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
		List<Integer> configIds=serviceConfigManager.getServicesIdsList(ServiceType.AWS);
		List<AwsServiceConfiguration> services = new ArrayList<AwsServiceConfiguration>();
		for (Integer i:configIds){
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.AWS);
			if (conf.isServiceEnabled()) services.add((AwsServiceConfiguration) conf); 
		}
		int delayTime=DEFAULT_DELAY_TIME;
		AlarmStatus alarmStatus=WebLoggerRegistry.get(AlarmStatus.class);
		// Checked after the configurations are loaded; with no sender the thread ends without
		// sending anything.
		if(awsSender==null){
			logger.error("Associare il client che spedir\u00e0 i messaggi al broker MQTT");
			return;
		}
		// Starting at thread start means the first pass reports only event rows logged after the
		// thread began.
		Date dateFromStartEventsSearch=new Date();
		List<Integer> allAlarms=new ArrayList<Integer>();
		List<Alarm> list=xvarService.getAllAlarms(true);
		List<Event> eventsList =xvarService.getAllEvents(true);
		for(Alarm a: list){
			allAlarms.add(a.getAlarmId());
		}
		while (!interrupted) {
			try {	
				Date newDate=new Date();		
				Set<Integer> idsHaveNewEvents=new HashSet<Integer>();
				
				// An SQLException is printed and only that event is skipped for this pass.
				for(Event ev: eventsList){
					try {
						List<EventData> logsList;
						logsList = EventDbHelper.getEventsInfoGreaterThanStartTime(ev.getEventId(), dateFromStartEventsSearch);
						if(logsList!=null && logsList.size()!=0){
							idsHaveNewEvents.add(ev.getEventId());
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				// Each event id with new rows goes to each service that has an events topic;
				// per-service exceptions are logged so one failure does not block the others.
				for(Integer ev: idsHaveNewEvents){
					for (AwsServiceConfiguration conf:services){
						try{
							if(!StringUtils.isEmpty(conf.getEventsTopic())){
								IMessageCompiler compiler = new NewEventsCompiler(conf);
								ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS,ReceivableMessage.Operations.ACTIVE,null,Arrays.asList(ev),null,null,dateFromStartEventsSearch.getTime(),null,null);
								ISendableMessage message = compiler.getCompiledMessage(fakeMess);
								if(message !=null){
									MqttMsg mes = new MqttMsg();
									mes.setServiceId(conf.getServiceId());
									mes.setCreationDate(new Date());
									mes.setMessage(message.toJson());
									mes.setTopic(conf.getEventsTopic());
									awsSender.addMessageToQueue(mes);	
								}
							}
						}catch(Exception e){
							logger.error("Unable to queue event {} for service {}", ev, conf.getServiceId(), e);
						}
					}
				}
				idsHaveNewEvents.clear();
				// The next pass searches from the latest event timestamp in the database, not from
				// the time this pass began.
				dateFromStartEventsSearch = EventDbHelper.getLatestEventTimestamp();
				
				List<Integer> alarmsToSend=new LinkedList<Integer>();
				// Iterates over a copy because removing from alreadySentAlarm inside the loop
				// would throw ConcurrentModificationException. Example: alarm 5 active in pass 1
				// is queued and recorded, pass 2 sends nothing, cleared in pass 3 it is queued
				// once more and removed, active in pass 4 it is queued again.
				for(Integer alreadySent: new ArrayList<Integer>(alreadySentAlarm)){
						if(!alarmStatus.isAlarmed(alreadySent)){
							alarmsToSend.add(alreadySent);
							// alreadySent is an Integer, so remove(Object) is chosen, not
							// remove(int index).
							alreadySentAlarm.remove(alreadySent);
						}
					}
				
				for (Integer alarmId: allAlarms){
					if(alarmStatus.isAlarmed(alarmId) && !alreadySentAlarm.contains(alarmId)){
						alarmsToSend.add(new Integer(alarmId));
						alreadySentAlarm.add(new Integer(alarmId));
					}
				}
				
				// This loop has no per-service catch, and the surrounding try catches only
				// InterruptedException.
				for(Integer alarmId: alarmsToSend){
					for (AwsServiceConfiguration conf:services){
						if(!StringUtils.isEmpty(conf.getAlarmsTopic())){
							IMessageCompiler compiler = new ActiveAlarmsCompiler(conf);
							ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS,ReceivableMessage.Operations.ACTIVE,null,Arrays.asList(alarmId),null,null,new Date().getTime(),null,null);
							ISendableMessage message = compiler.getCompiledMessage(fakeMess);
							if(message !=null){
								MqttMsg mes = new MqttMsg();
								mes.setServiceId(conf.getServiceId());
								mes.setCreationDate(new Date());
								mes.setMessage(message.toJson());
								mes.setTopic(conf.getAlarmsTopic());
								awsSender.addMessageToQueue(mes);	
							}
						}
					}	
				}
				
				// 10 seconds times 1000 gives the 10000 ms sleep.
				Thread.sleep(delayTime*1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		
	}

}
