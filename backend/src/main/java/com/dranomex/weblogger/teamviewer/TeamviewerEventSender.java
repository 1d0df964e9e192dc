package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class used for collecting events that need to be sent to broker
 */
public class TeamviewerEventSender extends Observable implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(TeamviewerEventSender.class);
	
	/**
	 * Sender able to send obtained events to broker
	 */
	private TeamviewerBrokerSender sender;
	
	/**
	 * The configuration for the teamviewer service that owns this event sender
	 */
	private TeamviewerServiceConfiguration config;
	
	/**
	 * Service used for checking the event configuration
	 */
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

	/**
	 * Create a new event listener instance
	 * @param sender
	 * @param config
	 */
	public TeamviewerEventSender(TeamviewerBrokerSender sender, final TeamviewerServiceConfiguration config) {
		this.sender = sender;
		this.config = config;
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
		// Registers with the sender so notifyObservers below reaches it.
		this.sender.addObservable(this);
	}
	
	/**
	 * Delete this event listener from observers list
	 */
	public void dispose() {
		System.out.println("Event sender: Mi cancello dall'observable");
		// Only stops listening to EventStatus; the sender still observes this object.
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
	}
	
	/**
	 * Called in case of event changing.
	 * Parse the message and its data:
	 * 	- if the event is onChange type, then enqueue only if it is now ON
	 *  - if the event is simple, then enqueue always
	 * After checking messages, then parse message to string and enqueue it
	 */
	@Override
	public void update(Observable o, Object arg) {
		// arg must be the Integer event id; null fails unboxing.
		int eventId = (int) arg;
		logger.info("Event with id " + eventId + "observed");

		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		// Without an events topic, events are ignored.
		if (!StringUtils.isEmpty(config.getEventsTopic())) {
			// If event is on change, send it only when it is on
			if (xvarService.isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId))
				return;
			
			IMessageCompiler compiler = new NewEventsCompiler2(config);
			// A synthetic EVENTS/ACTIVE request for this one event id, compiled through the same
			// message path as incoming commands.
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS,ReceivableMessage.Operations.ACTIVE,null,
					Arrays.asList(eventId),null,null,null,null, null);
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);
			try {
				// A null compiled message means nothing is queued and no one is notified.
				if (message != null) {
					System.out.println(message.toJson());
					TeamviewerMsgBean msg = TeamviewerMessageBuilder.builder()
											.setServiceId(config.getServiceId())
											.setTopic(config.getEventsTopic())
											.setCreationDate(new Date())
											.setIsCommand(false)
											.setMessage(message.toJson())
											.build();
					sender.addMessageToQueue(msg);
					logger.debug("Event with id " + eventId + ": message for service " + config.getServiceId() + " generated");
					System.out.println("Messaggio evento creato");
					// Observable ignores notifyObservers unless setChanged was called first.
					setChanged();
					notifyObservers();
				}
			}catch (Exception e) {
				System.out.println("Impossible to create event teamviewer message: " + e.getMessage());
			}
		}
	}
}
