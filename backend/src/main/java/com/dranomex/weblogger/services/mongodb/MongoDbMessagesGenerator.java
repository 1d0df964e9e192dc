/*
 * Periodic producer of MongoDB messages for one service, run on the scheduler that MongoSender
 * creates in onStart. The compiler is chosen once in the constructor from the service
 * configuration and reused on every run. Each run compiles a message without an incoming request,
 * wraps its JSON in a MongodbMsg stamped with the service id and the current time, and appends it
 * to the queue it shares with MongoSender, which drains that queue. After each append it publishes
 * the new queue length as a task attribute. Any failure is only logged, so one bad run does not
 * stop later scheduled runs.
 */
package com.dranomex.weblogger.services.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDbMessagesGenerator implements Runnable
{

    private static final Logger logger = LoggerFactory.getLogger(MongoDbMessagesGenerator.class);
	private MongodbServiceConfiguration config;
	private PersistableQueue<MongodbMsg> queue;
	private IMessageCompiler compiler = null;

	public MongoDbMessagesGenerator(MongodbServiceConfiguration config, PersistableQueue<MongodbMsg> queue)
	{
		this.config = config;
		this.queue = queue;
		setMessageCompilerBasedOnConfig();
	}

	@Override
	public void run()
	{
		
		try {
			// With no incoming request the compiler works from its own state; a null result means
			// nothing to send, so nothing is queued on this run.
			ISendableMessage message = compiler.getCompiledMessage(null);
			if (message != null)
			{
				MongodbMsg msg = MongodbMessageBuilder.builder().setServiceId(config.getServiceId()).setCreationDate(new Date()).setMessage(message.toJson()).build();
				queue.addInQueue(msg);
				
				
				// Reports the size after the append, so the task attribute follows the queue as it
				// grows between drains.
				ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
			}
		} catch (Exception e) {
			// Catching here matters because a scheduled executor stops repeating a task once it
			// throws.
			logger.error(e.getMessage());
		}

		

	}
	
	/**
	 * Chooses the compiler in this precedence: JTS telemetry wins even when saver telemetry is
	 * also set; otherwise saver or full telemetry, each in a studies or no-studies variant
	 * depending on whether the authorization set has studies.
	 */
	private void setMessageCompilerBasedOnConfig()
	{
		if (config.isJtsTelemetry())
		{
			compiler = new JsonTimeSeriesCompiler(config);
		}
		else if (config.isSaverTelemetry())
		{
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
			{
				compiler = new SaverTelemetryCompiler(config);
			}
			else
			{
				compiler = new SaverTelemetryCompilerWithouStudies(config);
			}
		}
		else
		{
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
			{
				compiler = new FullTelemetryCompiler(config);
			}
			else
			{
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
		}
	}
}
