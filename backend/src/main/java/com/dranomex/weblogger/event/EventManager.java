package com.dranomex.weblogger.event;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.bool.BooleanEventContext;
import com.dranomex.weblogger.event.onChange.OnChangeEventContext;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oggetto che mantiene i dati relativi ad eventi registrati, esegue il ricalcolo degli eventi a seguito di una
 * variazione del databuffer.
 * 
 * Il metodo "calculateEvents()" va chiamato per ricalcolare gli eventi.
 * 
 */
public class EventManager {
	private static final Logger logger = LoggerFactory.getLogger(EventManager.class);

	private final Multimap<String, Integer> globalIdEventAssociation; // Map globalId -> EventId
	private final Map<Integer, EventContext> eventContexts; // Map eventId -> EventContext

	/**
	 * All events and contexts are built once here. Events changed in the configuration later are
	 * not seen by this instance.
	 */
	public EventManager() {
		logger.debug("Popolamento associazione globalId -> eventId");
		globalIdEventAssociation = HashMultimap.create();
		List<Event> events = WebLoggerRegistry.get(XvarService.class).getAllEvents(true);
		for (Event event:events) {
			// Only variables referenced in the condition trigger the event. Ids listed only for
			// the snapshot do not.
			Set<String> referencedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(event.getCondition());
			for (String globalId:referencedGlobalIds) {
				globalIdEventAssociation.put(globalId, event.getEventId());
			}
		}

		logger.debug("Creazione EventContext per gli eventi");
		eventContexts = new HashMap<Integer, EventContext>();
		for (Event event:events) {
			// Events of any other type stay in the association map without a context. For them get
			// returns null, and the resulting exception is caught and logged in calculateEvents.
			if ("boolean".equals(event.getType()))
				eventContexts.put(event.getEventId(), new BooleanEventContext(event));
			else if("onChange".equals(event.getType()))
				eventContexts.put(event.getEventId(), new OnChangeEventContext(event));
			else
				logger.error("Tipo di evento (id={}) sconosciuto: {}",event.getEventId(), event.getType());
		}
	}

	/**
	 * Calcola e scatena tutti gli eventi che coinvolgono il valore del dato con globalId.
	 * 
	 * @param changedGlobalId
	 *            Il globalId del dato di cui sono stati modificati il valore e timestamp
	 * @param date
	 *            Il timestamp del dato di cui sono stati modificati il valore e timestamp
	 */
	public void calculateEvents(final String changedGlobalId, Date date) {
		// singolo globalId passato
		final Set<String> tmp = new HashSet<>();
		tmp.add(changedGlobalId);
		calculateEvents(tmp, date);
	}

	/**
	 * Calcola e scatena tutti gli eventi che coinvolgono uno dei dati indicati.
	 * 
	 * @param changedGlobalIds
	 *            Insieme dei global id dei dati di cui sono stati modificati il valore e timestamp
	 * @param date
	 *            Istante temporale utilizzato come timestamp dell'evento (se null, l'istante corrente)
	 */
	public void calculateEvents(Set<String> changedGlobalIds, Date date) {
		logger.debug("Calcolo eventi per i globalId: {}", changedGlobalIds);

		// Insieme degli eventId da ricalcolare
		Set<Integer> eventIdsToCalculate = new HashSet<>();

		// One timestamp is shared by every event computed in this call.
		if (date == null)
			date = new Date();

		// Ricostruzione dell'insieme degli eventId da ricalcolare sulla base del mapping globaId-eventoId costruito a
		// priori.
		// Si vanno ad analizzare i globalInfo che nell'associazione globalId-evento compaiono tra le variabili
		// dell'evento.
		for (String globalId:changedGlobalIds) {
			try {
				// A global id with no events maps to an empty collection and adds nothing.
				eventIdsToCalculate.addAll(globalIdEventAssociation.get(globalId));
			}catch(Exception e) {
				// Only the message is logged, not the stack trace.
				logger.error(e.getMessage());
			}
		}

		logger.debug("Id eventi da ricalcolare: {}", eventIdsToCalculate);

		// Each event is computed on its own, so one failing does not stop the rest. The order
		// among events is not defined.
		for (Integer eventId:eventIdsToCalculate) {
			try {
				eventContexts.get(eventId).calculate(date);
			}catch(Exception e) {
				logger.error(e.getMessage());
			}
		}

	}
}
