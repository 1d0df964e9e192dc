/*
 * Periodically collects topic-keyed messages from a compiler chosen by the configuration, wraps
 * each one in an UrbanaMsg and queues it on a UrbanaBrokerSender, then notifies observers once per
 * non-null batch. The constructor builds the broker sender and passes this object to it through
 * addObservable, so the sender can follow these notifications. run connects the sender, loops
 * until dispose sets the flag or the sleep is interrupted, and disposes the sender when the loop
 * ends. dispose is meant to be called from another thread, so the stop flag and the runner thread
 * are volatile.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.UrbanaFullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.UrbanaFullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.UrbanaSaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.UrbanaSaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.dranomex.weblogger.urbanaiot.beans.UrbanaMsg;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that loops sending data to a Urbana brokers
 */
public class UrbanaIoTTimedSender extends Observable implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(UrbanaIoTTimedSender.class);

	private UrbanaIoTServiceConfiguration config;
	private UrbanaBrokerSender sender;
	private volatile boolean interrupted = false;
	private volatile Thread runnerThread = null;
	private IMessageCompiler messageCompiler = null;
	/**
	 * Pause between polls in milliseconds; the constructor overwrites it with the configured log
	 * delay.
	 */
	private int sleepTimeMillis = 1000;

	public UrbanaIoTTimedSender(UrbanaIoTServiceConfiguration config) throws Exception {
		this.config = config;
		this.sleepTimeMillis = config.getLogTimeDelay();
		try {
			logger.debug("Creating broker sender for config " + config.getServiceUUID());
			sender = new UrbanaBrokerSender(config);
			this.sender.addObservable(this);
			logger.debug("Broker sender for config " + config.getServiceUUID() + " created");
		} catch (Exception e) {
			logger.error("Problems creating broker for config " + config.getServiceUUID() + ": " + e.getMessage());
			// Rethrown after logging, so no instance is returned without a broker sender.
			throw e;
		}
		messageCompiler = getMessageCompilerBasedOnConfig(config);
	}

	/**
	 * Sender run method
	 */
	@Override
	public void run() {
		// Recorded so that dispose can interrupt this thread out of its sleep.
		this.runnerThread = Thread.currentThread();
		this.sender.connect();
		while (!interrupted) {
			// Polled once per cycle; a null map means nothing to send, and the cycle skips the
			// notification.
			HashMap<String, ISendableMessage> map = messageCompiler.getUrbanaMessages();
			try {
				if (map != null) {
					for (String topic : map.keySet()) {
						// Each topic becomes its own non-command message, stamped with the current
						// time and the service UUID.
						final UrbanaMsg msg = UrbanaIoTMessageBuilder.builder().setServiceUUID(config.getServiceUUID()).
								setTopic(topic).setCreationDate(new Date()).setIsCommand(false).
								setMessage(map.get(topic).toJson()).build();
						this.sender.addMessageToQueue(msg);
					}
					// Notification comes once, after every topic is queued; if building any
					// message throws, that cycle sends no notification.
					setChanged();
					notifyObservers();
				}
			} catch (Exception e) {
				logger.error("Impossible to create mqtt message: " + e.getMessage());
			}
			try {
				Thread.sleep(this.sleepTimeMillis);
			} catch (InterruptedException e) {
				// An interrupt from dispose usually lands here; if it arrives outside the sleep,
				// the flag set by dispose still ends the loop at the next check.
				interrupted = true;
				logger.error("Mqtt thread interrupted:" + e.getMessage());
			}
		}
		this.sender.dispose();
	}

	/**
	 * JTS telemetry takes priority, then saver telemetry, otherwise full telemetry; saver and full
	 * each use the studies variant only when the authorization set has studies, e.g. saver without
	 * studies gives UrbanaSaverTelemetryCompilerWithouStudies.
	 */
	private IMessageCompiler getMessageCompilerBasedOnConfig(final UrbanaIoTServiceConfiguration config) {
		IMessageCompiler messageCompiler = null;
		if (config.isJtsTelemetry()) {
			messageCompiler = new JsonTimeSeriesCompiler(config);
		} else if (config.isSaverTelemetry()) {
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())) {
				messageCompiler = new UrbanaSaverTelemetryCompiler(config);
			} else {
				messageCompiler = new UrbanaSaverTelemetryCompilerWithouStudies(config);
			}
		} else {
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())) {
				messageCompiler = new UrbanaFullTelemetryCompiler(config);
			} else {
				messageCompiler = new UrbanaFullTelemetryWithoutStudiesCompiler(config);
			}
		}
		return messageCompiler;
	}

	/**
	 * Requests the sending loop to stop
	 */
	public void dispose() {
		// The flag is set before the interrupt so the loop stops even if the thread is not
		// sleeping; the local copy keeps the null check and the interrupt on the same thread
		// value.
		interrupted = true;
		Thread runner = this.runnerThread;
		if (runner != null) {
			runner.interrupt();
		}
	}

    public UUID getServiceUUID(){
      return config.getServiceUUID();
    }

    public int getMaxSizeInMB(){
      // Returned exactly as the configuration holds it, with no unit conversion.
      return config.getMaxSpaceOnDisk();
    }
}
