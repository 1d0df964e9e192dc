/*
 * Builds telemetry messages on each call to run and queues them on an IothubSender for delivery to
 * IoT Hub. The constructor starts that sender on its own thread and creates alarm and event
 * senders that share it. It also picks one message compiler from the service configuration and
 * whether its authorization set has studies. stopService shuts down the sender, the alarm sender
 * and the event sender.
 */
package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.iothub.IothubMessage;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IothubTimedSender extends Thread {

	
	private static final Logger logger = LoggerFactory.getLogger(IothubTimedSender.class);
	private IothubServiceConfiguration config;
	private IothubSender sender;
	private IothubAlarmSender alarmSender;
	private IothubEventSender eventSender;
	private AuthorizationsService authService;
	private IMessageCompiler compiler=null;
	
	public IothubTimedSender(IothubServiceConfiguration config) {
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		this.config = config;
		sender = new IothubSender(config);
		// The sender runs on its own thread, so messages queued here and by the alarm and event
		// senders are sent from there.
		new Thread(sender).start();
		alarmSender = new IothubAlarmSender(sender, config);
		eventSender = new IothubEventSender(sender, config);
		// JSON time series is checked first, so it wins if the saver flag is also set; each other
		// branch picks the variant with or without studies.
		if(config.isJtsTelemetry()) {
			compiler = new JsonTimeSeriesCompiler(config);
		} else if(config.isSaverTelemetry()){
			if(authService.hasStudies(config.getAuthorizationSet()))
				compiler = new SaverTelemetryCompiler(config);
			else
				compiler = new SaverTelemetryCompilerWithouStudies(config);
		} else {
			if(authService.hasStudies(config.getAuthorizationSet()))
				compiler = new FullTelemetryCompiler(config);
			else
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
		}
	}
	
	public void stopService() {
		logger.info("Received request to dispose service. Closing all...");
		// Disposing the shared sender first closes the client and queue that the alarm and event
		// senders also use.
		sender.dispose();
		alarmSender.dispose();
		this.eventSender.stopService();
	}
	
	@Override
	public void run() {
		// A null result means there is nothing to send this cycle, so no message is queued. An
		// exception is caught, as one escaping run would cancel the periodic schedule.
		try {
			ISendableMessage message = compiler.getCompiledMessage(null);
			if(message != null) {
				// The compiled JSON is wrapped with the service id, a fresh random UUID as message
				// id and the creation time.
				IothubMessage msg = new IothubMessage();
				msg.setServiceId(config.getServiceId());
				msg.setMessageId(UUID.randomUUID().toString());
				msg.setCreationDate(new Date());
				msg.setMessage(message.toJson());
				sender.addMessageToQueue(msg);
			}
		} catch (Exception e) {
			logger.error("Impossible to create iothub message: " + e.getMessage());
		}
	}
	
	public int getDelayTime() {
		return config.getLogTimeDelay();
	}
	
	public int getServiceId() {
		return config.getServiceId();
	}
	
	public int getMaxSizeInMB() {
		return config.getMaxSpaceOnDisk();
	}
	
	public int getMessageQueueSize() {
		// Returns 0 when no sender is set.
		if(sender!=null) {
			return sender.queueSize();
		} else
			return 0;
	}
}
