/*
 * Runnable task that builds at most one telemetry message per run and queues it for sending. The
 * constructor chooses a message compiler once from the configuration. Each run asks that compiler
 * for a message and wraps it with the service id, the current time, its JSON text and the
 * telemetry topic. It then adds the message to the persistable queue and publishes the new queue
 * length for the service. Because the compiler is fixed at construction, a later change to the
 * telemetry mode or authorizations needs a new generator.
 */
package com.dranomex.weblogger.services.aws;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsMessagesGenerator implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(AwsMessagesGenerator.class);
	
	private AwsServiceConfiguration config;
	private PersistableQueue<AwsMsg> queue;
	private IMessageCompiler compiler = null;
	
	public AwsMessagesGenerator(AwsServiceConfiguration config, PersistableQueue<AwsMsg> queue) 
	{
		this.config = config;
		this.queue = queue;
		// Must run after config is assigned, because the selection reads it.
		setMessageCompilerBasedOnConfig();
	}
	
	@Override
	public void run() {
		try
		{
			// Passing null means no incoming request, and a null result skips queuing for this
			// run.
			ISendableMessage message = compiler.getCompiledMessage(null);
			if(message!=null)
			{
				AwsMsg msg = new AwsMsg();
				msg.setServiceId(config.getServiceId());
				msg.setCreationDate(new Date());
				msg.setMessage(message.toJson());
				msg.setTopic(config.getTelemetryTopic());
				queue.addInQueue(msg);
				// Reported after adding, so the attribute includes this message.
				ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
			}
		}
		catch(Exception e)
		{
			// Any failure is logged by its message only and swallowed, so run never throws and
			// nothing is queued for that run.
			logger.error(e.getMessage());
		}
	}

	/**
	 * JSON time-series takes precedence over saver telemetry, which takes precedence over full
	 * telemetry. For example, a config with both the time-series and saver flags true gets the
	 * time-series compiler. In saver and full modes, the studies check on the authorization set
	 * picks the variant with or without studies.
	 */
	private void setMessageCompilerBasedOnConfig() 
	{
		if(config.isJtsTelemetry()) 
		{
			compiler = new JsonTimeSeriesCompiler(config);
		}
		else if(config.isSaverTelemetry()) 
		{
			if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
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
			if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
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
