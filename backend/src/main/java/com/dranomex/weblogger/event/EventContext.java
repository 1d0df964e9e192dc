package com.dranomex.weblogger.event;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Date;

/**
 * Contiene lo stato relativo ad un evento condizionato che e' stato definito nel file xvar.
 * 
 *
 */
public abstract class EventContext {
	protected Date eventDate;
	protected final Event event;

	/**
	 * Subclasses compute the state here and may read eventDate, which calculate sets first.
	 */
	protected abstract void calculateValue();

	/**
	 * Costruttore
	 * 
	 * @param eventId
	 *            l'id dell'evento
	 */
	public EventContext(int eventId) {
		// The event is looked up once, when the context is built.
		this(WebLoggerRegistry.get(XvarService.class).getEvent(eventId));
	}

	/**
	 * Costruttore
	 * 
	 * @param event
	 *            l'evento
	 */
	public EventContext(Event event) {
		this.event = event;
	}

	/**
	 * Ricalcola lo stato del condition con il timestamp fornito in input.
	 * 
	 * @param eventDate
	 *            Data in cui l'evento è stato scatenato
	 */
	public void calculate(Date eventDate) {
		// Must be assigned before calculateValue, which reads it.
		this.eventDate = eventDate;
		calculateValue();
	}

	public int getEventId() {
		return event.getEventId();
	}

	public Event getEvent() {
		return event;
	}

	public Date getEventDate() {
		return eventDate;
	}
}
