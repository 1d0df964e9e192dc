/*
 * Produces one telemetry message per run and appends it to a persistable queue of HonoMsg. The
 * constructor picks a message compiler once from the service configuration. Each run asks that
 * compiler for a compiled message and wraps its JSON in a non-command HonoMsg for the configured
 * service and telemetry topic. It then queues the message and publishes the new queue length.
 */
package com.dranomex.weblogger.services.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HonoMessagesGenerator implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(HonoMessagesGenerator.class);

	private HonoServiceConfiguration config;
    private PersistableQueue<HonoMsg> queue;
    private IMessageCompiler compiler = null;
	
	public HonoMessagesGenerator(HonoServiceConfiguration config, PersistableQueue<HonoMsg> queue) {
    	this.config = config;
        this.queue = queue;
        setMessageCompilerBasedOnConfig();
    }
	
	@Override
	public void run() {
		try {
			// Telemetry compilers are called without a request message; a null result means there
			// is nothing to send this run, and the queue is left untouched.
			ISendableMessage message = compiler.getCompiledMessage(null);
			if (message != null){
				HonoMsg msg = HonoMessageBuilder.builder()
						.setServiceId(config.getServiceId())
						.setTopic(config.getTelemetryTopic())
						.setCreationDate(new Date())
						.setIsCommand(false)
						.setMessage(message.toJson())
						.build();
		  		queue.addInQueue(msg);
		  		// The queue size read after insertion is reported under the service id, so it
		  		// includes the message just added.
		  		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
			}
		} catch (Exception e) {
			// Any failure, including a build error, is logged by its message only and does not
			// leave run.
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * JSON time-series telemetry takes priority, then saver telemetry, then full telemetry; the
	 * saver and full choices each use the variant with studies only when the registry's
	 * AuthorizationsService reports studies for the configured authorization set.
	 */
	private void setMessageCompilerBasedOnConfig(){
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
				// Altrimenti, utilizzare il messaggio completo ma senza studi (l'utente non ce l'ha)
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
		}
	}
}
