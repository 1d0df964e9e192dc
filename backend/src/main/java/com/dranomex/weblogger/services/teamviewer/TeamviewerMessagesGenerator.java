/*
 * Builds telemetry on a schedule and splits it into one message per device topic, which it adds to
 * a queue shared with the sender that drains it. run asks the configured compiler for a message
 * with no request. fillMessages then regroups the message's metrics by device description. A
 * device gets a message only if it appears in the configuration's topic map with a matching global
 * id. The compiler and the topic map are fixed when the object is constructed.
 */
package com.dranomex.weblogger.services.teamviewer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerMessagesGenerator implements Runnable 
{
private static final Logger logger = 
			 LoggerFactory.getLogger(TeamviewerMessagesGenerator.class);
	private TeamviewerServiceConfiguration config;
	private volatile PersistableQueue<TeamviewerMsgBean> queue;	
	/**
	 * Chosen once from the configuration by getMessageCompilerBasedOnConfig.
	 */
	private IMessageCompiler compiler = null; 
	/**
	 * Maps a device description, with spaces replaced by hyphens, to the global ids allowed to
	 * publish under it. Its keys become the sensor segment of each topic.
	 */
	private HashMap<String, List<String>> fillListTopic;
	private Gson gson = new Gson();
	
	public TeamviewerMessagesGenerator(TeamviewerServiceConfiguration config, PersistableQueue<TeamviewerMsgBean> queue) 
	{
		this.config = config;
		this.queue = queue;
		compiler = getMessageCompilerBasedOnConfig(config);
		fillListTopic = config.fillListTopic();
	}

		
	@Override
	public void run() 
	{
		ISendableMessage message = null;
		
		try
		{
			// A null request asks the compiler for current telemetry instead of a reply to a
			// command.
			message = compiler.getCompiledMessage(null);
			if (message != null)
			{
				String telemetryTopic = "";
				HashMap<String, TeamviewerTelemetryMessage> fillMessages = fillMessages(message.toJson());
				
				Set<String> keySetTopic = fillListTopic.keySet();
				for (String topic: keySetTopic) {
					// For example, the key Fill-Line-1 gives
					// /version/clientId/sensor/Fill-Line-1/metric/pushValues, filled in with the
					// configured version and client id.
					telemetryTopic = "/"+config.getVersion()+"/"+config.getClientId()+"/sensor/"+topic+"/metric/pushValues";
					// A device with no metric in this message has nothing to send.
					if (fillMessages.get(topic) == null)
						continue;
					
					TeamviewerMsgBean msg = TeamviewerMessageBuilder.builder()
							.setServiceId(config.getServiceId())
							.setTopic(telemetryTopic)
							.setCreationDate(new Date())
							.setIsCommand(false)
							.setMessage(fillMessages.get(topic).toJson())
							.build();
					
						queue.addInQueue(msg); 
				}
				
			}
		}
		catch (Exception e) 
		{
			// Every exception is caught here so none escapes run. Under scheduleWithFixedDelay, an
			// exception that escaped would cancel all later runs.
			System.out.println("Impossible to create teamviewer message: "+e.getMessage());
		}			
	}

	/**
	 * Parses the compiled JSON and groups its metrics by device description. Each metric id should
	 * read as global id, hyphen, name. For example, "12 - Temp A" splits at the first hyphen into
	 * global id 12 and metric id TempA, with spaces and any further hyphens removed. Ids without a
	 * hyphen are skipped.
	 */
	public HashMap<String, TeamviewerTelemetryMessage> fillMessages(String message) 
	{
		HashMap<String, TeamviewerTelemetryMessage> fillListTopicMessage = new HashMap<String, TeamviewerTelemetryMessage>();
		TeamviewerTelemetryMessage t =  gson.fromJson(message, TeamviewerTelemetryMessage.class);
		
		for (Metric m: t.getMetrics()) {
			String[] idParts = m.getMetricId().split("-", 2);
			if (idParts.length < 2)
				continue;
			String globalId = idParts[0].trim();
			m.setMetricId(idParts[1].trim().replaceAll(" ", "").replaceAll("-", ""));
			String fillDescription = VariableUtil.getDeviceDescription(globalId).trim().replaceAll(" ", "-");
			// A metric is kept only if its device description is a configured key and that key
			// lists its global id. Each kept description gets one message, created the first time
			// it is needed.
			List<String> topicIds = fillListTopic.get(fillDescription);
			if (topicIds != null && topicIds.contains(globalId)) {
				if (!fillListTopicMessage.containsKey(fillDescription)) {
					fillListTopicMessage.put(fillDescription, new TeamviewerTelemetryMessage());
				}
				// Uses Metric equality to keep the same metric from being added twice.
				if (!fillListTopicMessage.get(fillDescription).getMetrics().contains(m))
					fillListTopicMessage.get(fillDescription).getMetrics().add(m);
			}
		}
		return fillListTopicMessage;
	}

	/**
	 * JTS telemetry takes precedence over saver telemetry, and saver telemetry over the default.
	 * Within saver and default, the variant depends on whether the configured authorization set
	 * has studies.
	 */
	private IMessageCompiler getMessageCompilerBasedOnConfig(TeamviewerServiceConfiguration config)
	{
		IMessageCompiler messageCompiler = null; 
		if (config.isJtsTelemetry())
			messageCompiler = new JsonTimeSeriesCompiler(config);
		else
			if (config.isSaverTelemetry())
			{
				if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
					messageCompiler = new SaverTelemetryCompiler(config);
				else
					messageCompiler = new SaverTelemetryCompilerWithouStudies(config);
			}
			else
			{
				if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
					messageCompiler = new TeamviewerTelemetryCompiler(config);
				else
					messageCompiler = new TeamviewerTelemetryWithoutStudiesCompiler(config);

			}
		
		return messageCompiler;
	}
}
