/*
 * Turns event notifications from the registry's EventStatus into queued MongoDB messages,
 * filtering some out first. update takes an event id and skips on-change events that are currently
 * off. Otherwise it compiles a synthetic ACTIVE events request with a fresh NewEventsCompiler2,
 * builds a MongodbMsgDAO for the configured service, queues it on the MongodbSender and notifies
 * its own observers. The constructor looks up XvarService, subscribes to EventStatus and registers
 * with the sender; dispose ends the EventStatus subscription.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.model.entity.MongodbMsgDAO;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Arrays;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongodbEventSender extends Observable implements Observer 
{
	private final static Logger logger = LoggerFactory.getLogger(MongodbEventSender.class);
	private MongodbSender sender;	
	private MongodbServiceConfiguration config;
	private XvarService xvarService;
	
	public MongodbEventSender(MongodbSender sender, MongodbServiceConfiguration config) {
		this.sender = sender;
		this.config = config; 
		this.xvarService = WebLoggerRegistry.get(XvarService.class);
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
		this.sender.addObservable(this);	
	}
	
	public void dispose() {
		System.out.println("Event sender: Mi cancello dall'observable");
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);			
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument must be an Integer event id; the cast sits outside the try, so a wrong type
		// throws back to EventStatus.
		int eventId = (int)arg;
		logger.info("Event with id "+eventId+"observed");
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		// An on-change event produces a message only while it is on; for example, a notification
		// as it turns off is skipped. Events that are not on-change are sent on every
		// notification.
		if (xvarService.isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId))
			return;
		// A new compiler is made for each notification, so no compiler state carries over between
		// events.
		IMessageCompiler compiler = new NewEventsCompiler2(config);
		// Unlike the alarm request, this synthetic request carries no timestamp.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(new Integer[] {eventId}), null, null, null, null, null);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
		try {
			if (message != null) {
				MongodbMsgDAO msg = MongodbMessageBuilder.builder()
						.setServiceId(config.getServiceId())
						.setCreationDate(new Date())
						.setMessage(message.toJson())
						.build();
				sender.addMessageToQueue(msg);
				logger.debug("Event with id "+eventId+": message for service "+config.getServiceId()+" generated");
				System.out.println("Messaggio evento creato");
				// setChanged is required for notifyObservers to deliver anything; observers
				// receive a null argument.
				this.setChanged();
				notifyObservers();
			}
		} catch (Exception e) {
			// Building or serialization errors are printed and swallowed; a null compiled message
			// simply sends nothing.
			System.out.println("Impossible to create event Mongodb message: "+e.getMessage());
		}
		
	}

}
