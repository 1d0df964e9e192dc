/*
 * Produces periodic Hono telemetry: a loop run on its own thread asks a message compiler, chosen
 * from the service configuration, for a snapshot, wraps it in a HonoMsg for the telemetry topic,
 * queues it on a HonoBrokerSender and notifies Observable listeners. The same HonoBrokerSender is
 * shared with the event and alarm senders built in the constructor. dispose() stops the
 * notification senders and the broker sender, and ends the loop by setting the flag and
 * interrupting the sleeping thread.
 */
package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.hono.HonoMsg;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HonoTimedSender extends Observable implements Runnable {

	private static final Logger logger = LoggerFactory
			.getLogger(HonoTimedSender.class);

	// Notifications senders
	private HonoEventSender eventNotificationsSender;
	private HonoAlarmSender alarmNotificationsSender;

	private HonoServiceConfiguration config;
	/** connection to Hono MQTT broker **/
	private HonoBrokerSender sender;

	private boolean interrupted = false;

	/** thread che esegue run(), svegliato da dispose() **/
	private volatile Thread runner;

	private IMessageCompiler messageCompiler = null;

	private int sleepTimeMillis = 1000;


	public HonoTimedSender(HonoServiceConfiguration config) throws Exception {

		this.config = config;

		// Used directly as the Thread.sleep delay in milliseconds, e.g. 1000 gives about one
		// message per second plus compile time.
		this.sleepTimeMillis = config.getLogTimeDelay();

		try {
			logger.debug("Creating broker sender for config "
					+ config.getServiceId());
			sender = new HonoBrokerSender(config);
			sender.addObservable(this);
			logger.debug("Broker sender for config "
					+ config.getServiceId() + " created");
		} catch (Exception e) {
			logger.error("Problems creating broker for config "
					+ config.getServiceId() + ": "
					+ e.getMessage());
			// Rethrown so that no instance exists without a broker sender; the compiler and
			// notification senders are only built after this succeeds.
			throw e;
		}

		messageCompiler = getMessageCompilerBasedOnConfig(config);

		eventNotificationsSender = new HonoEventSender(sender, config);
		alarmNotificationsSender = new HonoAlarmSender(sender, config);
	}

	@Override
	public void run() {
		// Stored first so that dispose() can wake this thread.
		runner = Thread.currentThread();

		sender.connect();

		while (!interrupted) {

			try {
				ISendableMessage message = messageCompiler
						.getCompiledMessage(null);

				// A null result means nothing to send in this cycle, so nothing is queued or
				// notified.
				if (message != null) {

					HonoMsg msg = HonoMessageBuilder.builder()
							.setServiceId(config.getServiceId())
							.setTopic(config.getTelemetryTopic())
							.setCreationDate(new Date())
							.setIsCommand(false)
							.setMessage(message.toJson())
							.build();

					sender.addMessageToQueue(msg);
					// Observable ignores notifyObservers() unless setChanged() was called first.
					setChanged();
					notifyObservers();
				}

			} catch (Exception e) {
				logger.error("Impossible to create Hono message: "
						+ e.getMessage());
			}

			try {
				Thread.sleep(sleepTimeMillis);
			} catch (InterruptedException e) {
				// An interrupt, including the one sent from dispose(), ends the loop, after which
				// the broker sender is disposed.
				interrupted = true;
				logger.error("Hono thread interrupted:" + e.getMessage());
			}
		}

		sender.dispose();
	}

	/**
	 * Get Message Compiler relying on telemetry type and authorizations provided in the Hono service configuration
	 * 
	 * @param config
	 *            Hono service configuration
	 * 
	 * @return Message Compiler
	 */
	private IMessageCompiler getMessageCompilerBasedOnConfig(
			HonoServiceConfiguration config) {

		IMessageCompiler messageCompiler = null;

		// JTS takes precedence over saver telemetry, and full telemetry is the fallback; in the
		// saver and full cases, hasStudies picks between the with-studies and without-studies
		// compilers, so every branch assigns one.
		if (config.isJtsTelemetry()) {
			// JTS
			messageCompiler = new JsonTimeSeriesCompiler(config);
		} else if (config.isSaverTelemetry()) {
			// Saver telemetry
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())) {
				// With studies
				messageCompiler = new SaverTelemetryCompiler(config);
			} else {
				// Without studies
				messageCompiler = new SaverTelemetryCompilerWithouStudies(config);
			}
		} else {
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())) {
				// Full telemetry with studies
				messageCompiler = new FullTelemetryCompiler(config);
			} else {
				// Full telemetry without studies
				messageCompiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
		}

		return messageCompiler;
	}

	public void dispose() {

		if (eventNotificationsSender != null) {
			eventNotificationsSender.dispose();
		}

		if (alarmNotificationsSender != null) {
			alarmNotificationsSender.dispose();
		}

		// If run() has not started yet, runner is null and only the flag stops a later loop.
		sender.dispose();
		interrupted = true;
		// Interrupts the run() thread, so its sleep ends at once.
		if (runner != null) {
			runner.interrupt();
		}

	}

	public int getServiceId() {
		return config.getServiceId();
	}

	/**
	 * Returns the configured maximum space on disk, which this method reports as megabytes.
	 */
	public int getMaxSizeInMB() {
		return config.getMaxSpaceOnDisk();
	}

}
