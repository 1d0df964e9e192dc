/*
 * Builds telemetry messages on each run and buffers them for sending. The constructor picks one
 * message compiler from the configuration and keeps it for the object's lifetime. Each run asks
 * that compiler for a message. A non-null result is wrapped in a VodafoneMessage with the service
 * id, a fresh random id, the creation time and the JSON body. The wrapped message is appended to
 * the shared persistable queue, and the new queue length is published.
 */
package com.dranomex.weblogger.services.vodafone;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a message that has just to be sent in the queue.
 */
public class VodafoneMessagesGenerator implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(VodafoneMessagesGenerator.class.getName());
	
	private VodafoneServiceConfiguration config;
	private PersistableQueue<VodafoneMessage> queue;
	
	/**
	 * Fixed once at construction, so configuration changes made later do not switch the compiler.
	 */
	private IMessageCompiler compiler = null;
	
	public VodafoneMessagesGenerator(VodafoneServiceConfiguration config, PersistableQueue<VodafoneMessage> queue) {
		this.config = config;
		this.queue = queue;
		// Must follow the config assignment, because the selection reads config.
		setMessageCompilerBasedOnConfig();
	}

	@Override
	public void run() {
		try{	
			// A null result means there is nothing to send, and the run ends without queuing
			// anything.
			ISendableMessage message = compiler.getCompiledMessage(null);
			if (message != null){
				VodafoneMessage msg = new VodafoneMessage();
				msg.setServiceId(config.getServiceId());
				msg.setMessageId(UUID.randomUUID().toString());
				msg.setCreationDate(new Date());
				msg.setMessage(message.toJson());
				
				queue.addInQueue(msg);
				
				ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
			}
		}
		catch (Exception e){
			// Swallowing the exception keeps the periodic task alive, since a scheduled executor
			// cancels later runs once a run throws.
			logger.error(e.getMessage());
		}
	}
	
	
	/**
	 * Sets the compiler checking the configuration
	 */
	private void setMessageCompilerBasedOnConfig(){
		// The JSON time-series flag is checked first and wins over saver telemetry. Full telemetry
		// is the fallback; the studies check then picks each compiler's variant.
		if (config.isJtsTelemetry()){
			compiler = new JsonTimeSeriesCompiler(config);
		} else if (config.isSaverTelemetry()){
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
				compiler = new SaverTelemetryCompiler(config);
			} else {
				compiler = new SaverTelemetryCompilerWithouStudies(config);
			}
		} else {
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
				compiler = new FullTelemetryCompiler(config);
			} else {
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
		}
	}
	
}
