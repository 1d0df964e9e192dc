/*
 * Produces telemetry for one MongoDB service on a fixed timer. The constructor builds a
 * MongodbSender, hands this object to it, picks a message compiler from the configuration, and
 * creates event and alarm senders that share the same MongodbSender. run() connects, then loops:
 * it compiles a message, wraps it with the service id and current date, queues it on the sender,
 * notifies observers and sleeps for the configured delay. The loop stops when dispose() sets the
 * flag or the thread is interrupted while sleeping, and the sender is disposed on the way out.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.model.entity.MongodbMsgDAO;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongodbTimedSender extends Observable implements Runnable {
	private final static Logger logger = LoggerFactory.getLogger(MongodbTimedSender.class);

	private MongodbEventSender eventNotificationsSender;
	private MongodbAlarmSender alarmNotificationsSender;
	private MongodbServiceConfiguration config;
	private MongodbSender sender;
	/**
	 * Checked once per loop pass, so after it is set the current pass still finishes before run()
	 * exits.
	 */
	private boolean interrupted = false;
	/**
	 * Volatile so dispose() on another thread sees the thread that run() recorded; while it is
	 * null, dispose() can only set the flag.
	 */
	private volatile Thread runner;

	private IMessageCompiler messageCompiler = null;

	/**
	 * The constructor always replaces this with config.getLogTimeDelay(); with 5000 a message is
	 * queued about every five seconds, plus the time spent compiling.
	 */
	private int sleepTimeMillis = 1000;

	public MongodbTimedSender(MongodbServiceConfiguration config) throws Exception {
		this.config = config;
		this.sleepTimeMillis = config.getLogTimeDelay();
		try {
			logger.debug("Creating service sender for config " + config.getServiceId());
			sender = new MongodbSender(config);
			sender.addObservable(this);
			logger.debug("service sender for config " + config.getServiceId() + " created");
		}catch (Exception e) {
			// On failure the exception is rethrown, so the compiler and the notification senders
			// are never created.
			System.out.println("Problems creating service for config " + config.getServiceId() + ": " + e.getMessage());
			throw e;
		}

		messageCompiler = getMessageCompilerBasedOnConfig(config);
		eventNotificationsSender=  new MongodbEventSender(sender, config);
		alarmNotificationsSender = new MongodbAlarmSender(sender, config);
	}


	@Override
	public void run() {
		runner = Thread.currentThread();
		sender.connect();
		while(!interrupted) {
			try {
				// A null argument makes the compiler work from current state; a null result means
				// nothing is queued and observers are not notified this cycle.
				ISendableMessage message = messageCompiler.getCompiledMessage(null);
				if (message != null) {
					MongodbMsgDAO msg = MongodbMessageBuilder.builder()
							.setServiceId(config.getServiceId())
							.setCreationDate(new Date()).setMessage(message.toJson())
							.build();
					sender.addMessageToQueue(msg);

					setChanged();
					notifyObservers();
				}
			} catch (Exception e) {
				// A failed compile or queue is only logged, so one bad cycle does not stop the
				// loop.
				logger.error("Impossible to create Mongodb message: " + e.getMessage());
				System.out.println("Impossible to create Mongodb message: " + e.getMessage());
			}
			try {
				Thread.sleep(sleepTimeMillis);
			} catch (InterruptedException e){
				// An interrupt during sleep ends the loop after this pass, and the sender is then
				// disposed below.
				interrupted = true;
				logger.error("hread Mongodb interrotto: " + e.getMessage());
				System.out.println("Thread Mongodb interrotto:" + e.getMessage());
			}
		}
		sender.dispose();
	}

	/**
	 * The JTS flag wins over the saver flag, and full telemetry is the fallback; for saver and
	 * full, whether the authorization set has studies picks the variant. Example: JTS false, saver
	 * true, no studies gives SaverTelemetryCompilerWithouStudies.
	 */
	private IMessageCompiler getMessageCompilerBasedOnConfig(MongodbServiceConfiguration config) {
		IMessageCompiler messageCompiler = null;
		if (config.isJtsTelemetry()) {
			messageCompiler = new JsonTimeSeriesCompiler(config);
		}else if (config.isSaverTelemetry()) {
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
				messageCompiler = new SaverTelemetryCompiler(config);
			}else {
				messageCompiler = new SaverTelemetryCompilerWithouStudies(config);
			}
		}else {
			if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())){
				messageCompiler = new FullTelemetryCompiler(config);
			}else {
				messageCompiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
		}
		return messageCompiler;
	}


	/**
	 * This interrupts the thread in run(), so the loop ends without waiting out its current
	 * sleep. Since run() also disposes the sender on exit, sender.dispose() can run twice.
	 */
	public void dispose() {
		if (eventNotificationsSender != null){
			eventNotificationsSender.dispose();
		}
		if (alarmNotificationsSender != null) {
			alarmNotificationsSender.dispose();
		}
		// Sender disposal comes before the thread is stopped, so the loop may still try to queue
		// one message on a disposed sender.
		sender.dispose();
		interrupted = true;
		Thread worker = runner;
		if (worker != null) {
			worker.interrupt();
		}
	}

	public int getServiceId() {
		return config.getServiceId();
	}

	public int getMaxSizeInMB() {
		return config.getMaxSpaceOnDisk();
	}
}
