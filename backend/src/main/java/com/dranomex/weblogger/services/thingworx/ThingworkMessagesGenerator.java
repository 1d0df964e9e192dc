/*
 * Produces telemetry messages for a ThingWorx service on each run and stores them in a persistable
 * queue. The message compiler is chosen once in the constructor from the configuration. Each run
 * asks it for a message, wraps a non-null result with the service id, a random id, the creation
 * time and its JSON, enqueues it and records the new queue length.
 */
package com.dranomex.weblogger.services.thingworx;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingworkMessagesGenerator implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(ThingworkMessagesGenerator.class);
	private ThingworxServiceConfiguration config;
	private PersistableQueue<ThingMessage> queue;
	private IMessageCompiler compiler = null;

	public ThingworkMessagesGenerator(ThingworxServiceConfiguration config, PersistableQueue<ThingMessage> queue) {
		this.config = config;
		this.queue = queue;
		setMessageCompilerBasedOnConfig();
	}

	@Override
	public void run() {
		try {
			ISendableMessage message = compiler.getCompiledMessage(null);
			
			// A null message means there is nothing to send, so the queue is left unchanged.
			if(message != null){
				ThingMessage msg = new ThingMessage();

				msg.setServiceId(config.getServiceId());
				msg.setMessageId(UUID.randomUUID().toString());
				msg.setCreationDate(new Date());
				msg.setMessage(message.toJson());
				queue.addInQueue(msg);
				ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
			}
		} catch (Exception e) {
			// Only the exception's message is logged and nothing is rethrown, so run ends normally
			// after a failure.
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * JSON time series takes precedence over saver telemetry, and full telemetry is the fallback;
	 * for the last two, whether the authorization set has studies picks the compiler variant.
	 */
	private void setMessageCompilerBasedOnConfig() {
		if(config.isJtsTelemetry()){
			compiler = new JsonTimeSeriesCompiler(config);
		}
		else if(config.isSaverTelemetry()) {
			if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
				compiler = new SaverTelemetryCompiler(config);
			}
			else{
				compiler = new SaverTelemetryCompilerWithouStudies(config);
			}
			
		}
		else{
			if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
				compiler = new FullTelemetryCompiler(config);
			}
			else{
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
			
		}
		
	}

}
