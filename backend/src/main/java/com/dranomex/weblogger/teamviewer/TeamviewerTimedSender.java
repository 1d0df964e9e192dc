/*
 * Runs a polling loop on its own thread that compiles telemetry, splits it into per-device
 * messages and queues them on a broker sender. The constructor builds the broker sender and picks
 * a compiler from the configuration. On each pass, run calls the compiler, regroups the metrics by
 * device with fillMessages, queues one message per device topic and then notifies observers. The
 * event and alarm senders share the same broker sender, and dispose stops them, the broker and the
 * loop.
 */
package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.Metric;
import com.dranomex.weblogger.services.teamviewer.TeamviewerTelemetryMessage;
import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerTimedSender extends Observable implements Runnable {

	private transient static final Logger logger = LoggerFactory.getLogger(TeamviewerTimedSender.class);

	private TeamviewerEventSender eventNotificationsSender;
	private TeamviewerAlarmSender alarmNotificationsSender;
	private TeamviewerServiceConfiguration config; 

	private TeamviewerBrokerSender sender;
	private boolean interrupted = false;
	private volatile Thread runner;
	private IMessageCompiler messageCompiler = null;

	/**
	 * Pause between loop passes. The constructor overwrites it with the configured log time delay,
	 * so the 1000 default never applies to a constructed instance.
	 */
	private int sleepTimeMillis = 1000;

	/**
	 * Maps a device description, with its spaces turned into hyphens, to the global IDs whose
	 * metrics go to that device's topic. Its keys also drive the per-topic send loop in run.
	 */
	private HashMap<String, List<String>> fillListTopic;

	private Gson gson = new Gson();
	
	public TeamviewerTimedSender(TeamviewerServiceConfiguration config) throws Exception {
		this.config = config;
		sleepTimeMillis = config.getLogTimeDelay();
		try{
			logger.debug("Creating broker sender for config "+config.getServiceId());
			sender=new TeamviewerBrokerSender(config);
			// Registers this object with the broker sender. A failure while creating the broker is
			// printed and rethrown, so no instance is returned without a broker.
			sender.addObservable(this);
			logger.debug("Broker sender for config "+config.getServiceId()+" created");

		}catch(Exception e){	
			System.out.println("Problems creating broker for config "+config.getServiceId()+": "+e.getMessage());
			throw e;
		}

		messageCompiler = getMessageCompilerBasedOnConfig(config);

		eventNotificationsSender = new TeamviewerEventSender(sender, config);
		alarmNotificationsSender = new TeamviewerAlarmSender(sender, config);
		
		fillListTopic = config.fillListTopic();
	}

	@Override
	public void run() {
		// Records the loop thread so dispose can interrupt it.
		runner = Thread.currentThread();

		sender.connect();

		while(!interrupted){

					try {
						// The compiler is polled with a null request. The no-studies compiler, for
						// example, returns null between samples.
						ISendableMessage message = messageCompiler.getCompiledMessage(null);
						//send the message only if there are variables ready to be sent 
						if(message!=null){
							// The compiled message is turned into JSON so that fillMessages can
							// rebuild its metrics and regroup them by device.
							HashMap<String, TeamviewerTelemetryMessage> fillMessages = fillMessages(message.toJson());
							Set<String> keySetTopic = fillListTopic.keySet();
							String telemetryTopic = "";
							for (String topic : keySetTopic) {
								// Example: version v1, client c and device key Pump-A give
								// /v1/c/sensor/Pump-A/metric/pushValues. Keys with no matching
								// metrics are skipped.
								telemetryTopic = "/"+config.getVersion()+"/"+config.getClientId()+"/sensor/"+topic+"/metric/pushValues";
								if(fillMessages.get(topic)==null){
									continue;
								}
								TeamviewerMsgBean msg =  TeamviewerMessageBuilder.builder().setServiceId(config.getServiceId())
										.setTopic(telemetryTopic).setCreationDate(new Date()).setIsCommand(false).setMessage(fillMessages.get(topic).toJson()).build();
								sender.addMessageToQueue(msg);
							}
							

							// Observers are notified once per pass, after all device messages are
							// queued, and only when the compiler produced a message.
							setChanged();
							notifyObservers();
						}
					}catch(Exception e){
						// Any failure in compiling or queuing is printed, and the loop carries on
						// to the next pass.
						System.out.println("Impossible to create teamviewer message: "+e.getMessage());
					}

			
			try {
				Thread.sleep(sleepTimeMillis);
			} catch (InterruptedException e) {
				// An interrupt, such as the one sent by dispose, ends the loop after this pass.
				interrupted=true;
				System.out.println("Thread TEAMVIEWER interrotto:"+e.getMessage());
			}
		}
		// The broker sender is disposed once the loop exits.
		sender.dispose();
	}

	
	/**
	 * Regroups the metrics of a compiled message into one message per device key. Each metric id,
	 * built as global ID, hyphen, description, is split at its first hyphen. The description part,
	 * with spaces and hyphens removed, replaces the metric id in place. The metric is kept only if
	 * the configuration lists its global ID under its device description. Example: an id of A -
	 * Oil Temp becomes OilTemp and is filed under A's device key, provided A is listed there.
	 */
	public HashMap<String, TeamviewerTelemetryMessage> fillMessages(String message) {
		
		HashMap<String, TeamviewerTelemetryMessage> fillListTopicMessage = new HashMap<>();
		
		TeamviewerTelemetryMessage t = gson.fromJson(message, TeamviewerTelemetryMessage.class);
		
		for (Metric metric : t.getMetrics()) {
			

			String[] idParts = metric.getMetricId().split("-", 2);
			// Ids with no hyphen cannot be split and are dropped.
			if (idParts.length < 2)
				continue;
			String globalId = idParts[0].trim();
			metric.setMetricId(idParts[1].trim().replaceAll(" ", "").replaceAll("-", ""));
			
			String deviceDescription = VariableUtil.getDeviceDescription(globalId).trim().replaceAll(" ", "-");
			

			List<String> topicIds = fillListTopic.get(deviceDescription);
			if(topicIds != null && topicIds.contains(globalId)){
				if(!fillListTopicMessage.containsKey(deviceDescription)){
					fillListTopicMessage.put(deviceDescription, new TeamviewerTelemetryMessage());
				}
				
				// Skips a metric that the device's list already contains, as judged by the list's
				// contains.
				if(!fillListTopicMessage.get(deviceDescription).getMetrics().contains(metric)){
					fillListTopicMessage.get(deviceDescription).getMetrics().add(metric);
				}
				
			}

		}
		
		return fillListTopicMessage;
	}

	/**
	 * Picks the compiler: the JSON time-series flag is checked first, then the saver flag. In the
	 * saver and default branches, the version with studies is used when the authorization set has
	 * studies, and the one without studies otherwise.
	 */
	private IMessageCompiler getMessageCompilerBasedOnConfig(TeamviewerServiceConfiguration config) {

		IMessageCompiler messageCompiler=null;

		if(config.isJtsTelemetry()){
			messageCompiler = new JsonTimeSeriesCompiler(config);
		}else if(config.isSaverTelemetry()){
			if(	WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
				messageCompiler = new SaverTelemetryCompiler(config);
			else{
				messageCompiler = new SaverTelemetryCompilerWithouStudies(config);
			}
		}else{
			if(	WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
				messageCompiler = new TeamviewerTelemetryCompiler(config);
			else{
				messageCompiler = new TeamviewerTelemetryWithoutStudiesCompiler(config);
			}
		}
		return messageCompiler;
	}


	
	/**
	 * Termina l'attività del sender  
	 */
	public void dispose(){
		
		if(eventNotificationsSender != null )
			eventNotificationsSender.dispose();
			
		if(alarmNotificationsSender != null )	
			alarmNotificationsSender.dispose();

		// The flag is set before the interrupt, so the loop also stops when the thread is between
		// passes rather than sleeping.
		sender.dispose();
		interrupted=true;
		
		// This interrupts the thread in run(), so the loop ends without waiting out its sleep.
		Thread worker = runner;
		if (worker != null)
			worker.interrupt();
	}

	
	public int getServiceId() {
		return config.getServiceId();
	}

	public int getMaxSizeInMB() {
		return config.getMaxSpaceOnDisk();
	}

}
