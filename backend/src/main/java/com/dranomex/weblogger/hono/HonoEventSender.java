/*
 * Turns event notifications from EventStatus into outgoing Hono messages. For each notified event
 * id it checks that an events topic is configured and, for an on-change event, that the event is
 * currently on. It then compiles a synthetic EVENTS/ACTIVE request for that single id with
 * NewEventsCompiler2, wraps the JSON as a non-command HonoMsg stamped with the current time,
 * queues it on the broker sender and notifies its own observers. The constructor registers with
 * EventStatus and hands itself to the sender; dispose undoes only the EventStatus registration.
 */
package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.hono.HonoMsg;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HonoEventSender on variable is able to send events notification to cloud on
 * proper topic.
 */
public class HonoEventSender extends Observable implements Observer {

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(HonoEventSender.class);

	/** The Hono broker sender */
	private HonoBrokerSender sender;

	/** The Hono service configuration */
	private HonoServiceConfiguration config;

	/** The authorization service for Hono */
	AuthorizationsService authService;

	/** The xvar service for Hono */
	XvarService xvarService;

	/** The authorization set id  for Hono*/
	Integer authorizationSetId;

	/**
	 * Instantiates a new hono event sender.
	 *
	 * @param sender the hono broker sender
	 * @param config the hono service configuration
	 */
	@SuppressWarnings("deprecation")
	public HonoEventSender(HonoBrokerSender sender,HonoServiceConfiguration config) {
		super();

		authService = WebLoggerRegistry.get(AuthorizationsService.class);

		xvarService = WebLoggerRegistry.get(XvarService.class);

		authorizationSetId = -1;

		this.sender = sender;
		this.config = config;
		// From here until dispose, update runs for every event that EventStatus announces.
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
		this.sender.addObservable(this);

	}

	public void dispose(){
		System.out.println("Event sender: Mi cancello dall'observable");
    	WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
	}


	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable o, Object arg) {
		// The argument must be an Integer event id: any other type throws ClassCastException, and
		// null throws NullPointerException on unboxing.
		int eventId = (Integer) arg;
		logger.info("Event with id " + eventId + "observed");

		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);

		if(!StringUtils.isEmpty(config.getEventsTopic())){
			// An on-change event is forwarded only while it is on, so a switch to off produces no
			// message; other events are forwarded on every notification.
			if(xvarService.isOnChangeEvent(eventId) ) {
				if(!eventStatus.isEventOn(eventId) ){
					return;								
				}					
			}

			IMessageCompiler compiler =  new NewEventsCompiler2(config);
			// Only the component, the operation and the single-id list are filled; the remaining
			// fields stay null.
			ReceivableMessage fakeMess = new ReceivableMessageNumerical(
					ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE,null, Arrays.asList(new Integer[] {eventId}),null,null,null,null,null);
			ISendableMessage message = compiler.getCompiledMessage(fakeMess);

			try {
				System.out.println(message.toJson());
				if(message != null){
					// build throws only when the service id or the topic is null. The topic was
					// already checked non-empty, and any exception is caught below, which drops
					// this event without queuing it.
					HonoMsg msg = HonoMessageBuilder.builder().setServiceId(config.getServiceId()).
							setTopic( config.getEventsTopic()).			
							setCreationDate(new Date()).
							setIsCommand(false).
							setMessage(message.toJson()).					
							build();

					sender.addMessageToQueue(msg);
					logger.debug("Event with id " + eventId + ": message for service " + config.getServiceId() + " generated");

					System.out.println("Messaggio evento creato");
					// Observable ignores notifyObservers unless setChanged was called first, so
					// this order is required.
					this.setChanged();
					this.notifyObservers();
				}
			} catch (Exception e) {
				System.out.println("Impossible to create event Hono message: " + e.getMessage());
			}

		}	
	}


}
