/*
 * Runs a periodic loop for one AWS service that compiles a telemetry message at each interval and
 * queues it on an AwsSender thread for publishing. The constructor starts that sender, builds
 * event and alarm senders that share it, and picks a message compiler from the configuration. run
 * keeps going until stopService, replacing the sender if it has died, and stops the senders on
 * exit.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsTimedSender extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(AwsTimedSender.class);

	private AwsServiceConfiguration config = null;
	private AwsSender sender = null;
	private AwsEventSender eventNotificationsSender = null;
	private AwsAlarmSender alarmNotificationsSender = null;
	private int sleepTime;
	/**
	 * Set by stopService, and checked by run before each sleep.
	 */
	private volatile boolean interrupted = false;
	
	private IMessageCompiler compiler = null;
	
	private AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	
	/**
	 * The sender thread starts here rather than in run, so it is already running before this
	 * thread starts.
	 */
	public AwsTimedSender(AwsServiceConfiguration config) {
		this.config = config;
		this.sender = new AwsSender(config);
		sender.setName("AWS Sender for service " + config.getServiceId());
		sender.start();
		
		this.eventNotificationsSender = new AwsEventSender(sender, config);
		this.alarmNotificationsSender = new AwsAlarmSender(sender, config);
		this.sleepTime = config.getLogTimeDelay();
		
		
		// JSON time series takes precedence over saver telemetry, and full telemetry is the
		// fallback. For saver and full telemetry, the variant with studies is chosen only when the
		// service's authorization set has studies.
		if (config.isJtsTelemetry()) {
			compiler = new JsonTimeSeriesCompiler(config);
		}
		else if (config.isSaverTelemetry()) {
			if (authService.hasStudies(config.getAuthorizationSet())) {
				compiler = new SaverTelemetryCompiler(config);
			}
			else {
				compiler = new SaverTelemetryCompilerWithouStudies(config);
			}
		}
		else {
			if (authService.hasStudies(config.getAuthorizationSet())) {
				compiler = new FullTelemetryCompiler(config);
		    }
			else {
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
		}
		
	}
	
	@Override
	public void run() {	
		while (!interrupted) {
			try {
				// sleepTime is the configured log delay in milliseconds, so at most one message is
				// compiled per delay.
				Thread.sleep(sleepTime);
				try {
					// A dead sender is replaced by a fresh one, and the status under "AWS_STATUS"
					// plus the service id is set to not active.
					if (!sender.isAlive()) {
						String statusString = "AWS_STATUS" + config.getServiceId();
						StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Thread di invio non attivo. Riavvio..."));
						this.sender = new AwsSender(this.config);
						sender.start();
					}
						
					// A null result means there is nothing to send this round. Any other error is
					// logged and the loop continues.
					ISendableMessage message = compiler.getCompiledMessage(null);
					if (message!=null) {
						MqttMsg msg = new MqttMsg();
						msg.setServiceId(config.getServiceId());
						msg.setCreationDate(new Date());
						msg.setMessage(message.toJson());
						msg.setTopic(config.getTelemetryTopic());
						sender.addMessageToQueue(msg);
					}
				}
				catch (Exception e) {
					logger.error(e.getMessage());
				}
			} catch (InterruptedException e) {
				break;
			}
		}
		// Shutdown stops the current sender, including one created by a restart, and then the
		// event and alarm senders.
		sender.stopService();
		sender.interrupt();
		eventNotificationsSender.stopService();
		alarmNotificationsSender.stopService();
	}

	public int getDelayTime() {
		return sleepTime;
	}
	
	public void stopService() {
		// The flag is volatile so run sees it. The interrupt wakes this thread from sleep, so
		// stopping does not wait out sleepTime.
		interrupted = true;
		this.interrupt();
	}
	
	public int getServiceId() {
		return config.getServiceId();
	}
	
	public int getMaxSizeInMB() {
		return config.getMaxSpaceOnDisk();
	}
}
