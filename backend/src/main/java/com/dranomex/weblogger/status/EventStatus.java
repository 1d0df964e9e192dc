package com.dranomex.weblogger.status;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDetail;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mantiene lo stato di tutti gli eventi gestiti dal sistema
 *
 */
public class EventStatus extends Observable{

	/**
	 * Logger
	 */
	private final static Logger logger = LoggerFactory.getLogger(EventStatus.class);
	
	private final Map<Integer, EventDetail> activeEvents;
	
	/**
	 * Holds the last detail of each event that has turned off. Entries are never removed here, and
	 * a later close overwrites the earlier one.
	 */
	private final Map<Integer, EventDetail> closedEvents;
	
	/**
	 * MultiMap che associa ai GlobalId gli eventi in cui compaiono SINGOLARMENTE.
	 * (cioè i globalId che sono l'unico globalId dell'evento)
	 */
	private final Multimap<String, Integer> singleGlobalIdEventAssociation;

	/**
	 * Only events whose condition references exactly one globalId are indexed for globalId
	 * lookups. Events on several globalIds are found only by id.
	 */
	public EventStatus() {
		singleGlobalIdEventAssociation = HashMultimap.create();
		List<Event> events = WebLoggerRegistry.get(XvarService.class).getAllEvents(true);
		for (Event event : events) {
			Set<String> referencedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(event.getCondition());
			if (referencedGlobalIds.size() == 1) {
				singleGlobalIdEventAssociation.put(referencedGlobalIds.iterator().next(), event.getEventId());
			}
		}
		// Initial capacity is a third of the configured events. For example, 9 events give 3, and
		// fewer than 3 give 0, which the map accepts.
		activeEvents = new ConcurrentHashMap<Integer, EventDetail>(events.size()/3, 0.75f, 2);
		closedEvents = new ConcurrentHashMap<Integer, EventDetail>(events.size()/3, 0.75f, 2);
	}
	
	/**
	 *  Set degli eventi attivi.
	 */
	public Set<Integer> getActiveEvents() {
		// A live view: it changes as events are set or removed, and removing from it removes the
		// event.
		return activeEvents.keySet();
	}

	/**
	 * Ritorna lo stato corrente dell'evento
	 * @param globalId globalId
	 * @return true se acceso
	 */
	public boolean isEventOn(String globalId){
		// Unknown globalIds map to an empty collection, so the answer is false.
		Collection<Integer> events = singleGlobalIdEventAssociation.get(globalId);
		for (Iterator<Integer> i = events.iterator(); i.hasNext();) {
			Integer eventId = i.next();
			if (activeEvents.containsKey(eventId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ritorna lo stato corrente dell'evento
	 * @param eventId eventId
	 * @return true se acceso
	 */
	public boolean isEventOn(int eventId){
		return activeEvents.containsKey(eventId);
	}
	
	/**
	 * Ritorna i DetailsEvent relativi a tutti gli eventi correnti sul globalId
	 * @param globalId globalId
	 * @return lista vuota se non vi è nessun entry, sennò ritorna la lista di tutti gli eventi attivi su quel globalId
	 */
	public List<EventDetail> getActiveEvents(String globalId) {
		List<EventDetail> activeEventsDetails = new LinkedList<EventDetail>();
		Collection<Integer> events = singleGlobalIdEventAssociation.get(globalId);
		for (Iterator<Integer> i = events.iterator(); i.hasNext();) {
			Integer eventId = i.next();
			if (activeEvents.containsKey(eventId)) {
				activeEventsDetails.add(activeEvents.get(eventId));
			}
		}
		return activeEventsDetails;
	}

	/**
	 * Ritorna il DetailsEvent dell'evento richiesto
	 * @param eventId eventId
	 * @return Null se non vi è nessun entry, sennò ritorna l'ultimo DetailEvent relativo all'evento specificato
	 */
	public EventDetail getActiveEvent(int eventId) {
		return activeEvents.get(eventId);
	}

	/**
	 * Inserisce nuovo evento
	 */
	public void setEvent(int eventId, EventDetail eventDetail) {
		logger.debug("Inserimento evento {}", eventDetail.getEventId());
		// A repeated set replaces the detail and still notifies. Observers receive the event id.
		Object oldValue = activeEvents.put(eventId, eventDetail);

		// Log
		if(oldValue != null) {
			logger.warn("Evento {} già esistente", eventId);
		}

		// Sempre notifica
		setChanged();
		notifyObservers(eventId);
	}

	/**
	 * Rimuove un evento esistente
	 */
	public void removeEvent(int eventId)  throws IllegalArgumentException {
		logger.debug("Rimozione evento {}", eventId);
		// Observers are notified even when the event was not active.
		Object oldValue = activeEvents.remove(eventId);

		// Log
		if(oldValue == null) {
			logger.warn("Evento {} non trovato fra gli eventi attivi", eventId);
		}else{
			//salvo fra i chiusi
			closedEvents.put(eventId, (EventDetail)oldValue);
		}

		// Sempre notifica
		setChanged();
		notifyObservers(eventId);
	}

	
	/**
	 * Ritorna i dettagli di un evento recentemente stoppato
	 */
	public EventDetail getClosedAlarmDetails(int eventId)  throws IllegalArgumentException {
		return closedEvents.containsKey(eventId) ? closedEvents.get(eventId) : null;
	}	
}
