/*
 * Turns each alarm id reported by the shared AlarmStatus observable into a queued message for one
 * service. The constructor subscribes to AlarmStatus and registers itself with the broker sender.
 * As a result, every message it queues is followed by notifyObservers, which makes the broker
 * sender's update try to drain the queue. update builds a request for the active alarms of that
 * single id, compiles it, and wraps the JSON in a HonoMsg for the configured alarms topic. Nothing
 * happens when that topic is empty. dispose unsubscribes only from AlarmStatus and leaves the
 * registration with the broker sender in place.
 */
package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.services.hono.HonoMsg;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HonoAlarmSender listens to AlarmStatus and queues, for each alarm id, the active
 * alarm notification on the alarms topic of one Hono service.
 */
public class HonoAlarmSender extends Observable implements Observer {

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(HonoAlarmSender.class);

	/** The Hono broker sender */
	private HonoBrokerSender sender;

	/** The compiler of the active alarm messages */
	private IMessageCompiler compiler;

	/** The Hono service configuration */
	private HonoServiceConfiguration config;

	/**
	 * Instantiates a new hono alarm sender.
	 *
	 * @param sender the hono broker sender
	 * @param config the hono service configuration
	 */
	public HonoAlarmSender(HonoBrokerSender sender, HonoServiceConfiguration config) {
		this.sender = sender;
		this.config = config;
		// One compiler for each alarm sender, built from the same service configuration.
		this.compiler = new NewActiveAlarmsCompiler2(config);
		// Both registrations happen in the constructor, so creating the object is enough to start
		// the flow, and sender must not be null.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		this.sender.addObservable(this);
	}

	public void dispose() {
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable o, Object arg) {
		// The observable must pass an Integer alarm id. Any other argument throws here, before the
		// try block, as a ClassCastException, or as a NullPointerException for null.
		int alarmId = (Integer) arg;
		logger.info("Alarm with id " + alarmId + " observed");

		if (!StringUtils.isEmpty(config.getAlarmsTopic())) {
			// A synthetic request: component ALARMS, operation ACTIVE, the single id in a
			// one-element list, and the current time in milliseconds, with the remaining arguments
			// null.
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE,
					null, Arrays.asList(alarmId), null, null, new Date().getTime(), null, null);
			ISendableMessage message = this.compiler.getCompiledMessage(fakeMess);
			try {
				// When the compiler yields nothing for this id, nothing is queued and no observer
				// is notified.
				if (message != null) {
					HonoMsg msg = HonoMessageBuilder.builder().setServiceId(config.getServiceId()).
							setTopic(config.getAlarmsTopic()).
							setCreationDate(new Date()).
							setIsCommand(false).
							setMessage(message.toJson()).
							build();
					sender.addMessageToQueue(msg);
					logger.debug("Alarm with id " + alarmId + ": message for service " + config.getServiceId() + " generated");
					// java.util.Observable skips notifyObservers unless setChanged was called
					// first.
					this.setChanged();
					this.notifyObservers();
				}
			} catch (Exception e) {
				// Failures while building the message are logged by their message only, and the
				// alarm is dropped.
				logger.error("Impossible to create alarm Hono message: " + e.getMessage());
			}
		}
	}
}
