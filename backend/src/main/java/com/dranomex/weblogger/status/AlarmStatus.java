package com.dranomex.weblogger.status;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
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
 * Mantiene lo stato di tutti gli allarmi gestiti dal sistema
 *
 */
public class AlarmStatus extends Observable{

	/**
	 * Logger
	 */
	private final static Logger logger = LoggerFactory.getLogger(AlarmStatus.class);
	
	private final Map<Integer, AlarmDetail> activeAlarms;
	
	/**
	 * Holds the last detail of each alarm that has gone off. Nothing in this class removes
	 * entries, and a later close overwrites the earlier one.
	 */
	private final Map<Integer, AlarmDetail> closedAlarms;
	
	/**
	 * Multimappa che associa ai globalId singoli gli allarmi nei quali compaiono
	 */
	private final Multimap<String, Integer> singleGlobalIdAlarmAssociation;

	/**
	 * Only alarms whose condition references exactly one globalId are indexed. Alarms over several
	 * globalIds are never found by the globalId lookups.
	 */
	public AlarmStatus() {
		singleGlobalIdAlarmAssociation = HashMultimap.create();
		List<Alarm> alarms = WebLoggerRegistry.get(XvarService.class).getAllAlarms(true);
		for (Alarm alarm : alarms) {
			Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
			if (alarmedGlobalIds.size() == 1) {
				singleGlobalIdAlarmAssociation.put(alarmedGlobalIds.iterator().next(), alarm.getAlarmId());
			}
		}
		// Initial capacity is a third of the configured alarms, with concurrency level 2. For
		// example, 30 alarms give 10, and fewer than 3 give 0, which the map accepts.
		activeAlarms = new ConcurrentHashMap<Integer, AlarmDetail>(alarms.size()/3, 0.75f, 2);
		closedAlarms = new ConcurrentHashMap<Integer, AlarmDetail>(alarms.size()/3, 0.75f, 2);
	}

	/**
	 * Ritorna lo stato corrente dell'allarme
	 * @param globalId globalId
	 * @return true se allarmato
	 */
	public boolean isAlarmed(String globalId){
		// An unknown globalId yields an empty collection, so the result is false rather than an
		// exception.
		Collection<Integer> alarms = singleGlobalIdAlarmAssociation.get(globalId);
		for (Iterator<Integer> i = alarms.iterator(); i.hasNext();) {
			Integer alarmId = i.next();
			if (activeAlarms.containsKey(alarmId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ritorna lo stato corrente dell'allarme
	 * @param alarmId Id dell'allarme da controllare
	 * @return true se allarmato
	 */
	public boolean isAlarmed(int alarmId){
		return activeAlarms.containsKey(alarmId);
	}
	
	/**
	 * Ritorna gli AlarmDetail relativi a tutti gli allarmi correnti sul globalId
	 * @param globalId globalId
	 * @return lista vuota se non vi è nessun entry, sennò ritorna la lista di tutti gli allarmi attivi su quel globalId
	 */
	public List<AlarmDetail> getActiveAlarms(String globalId) {
		List<AlarmDetail> activeAlarmDetails = new LinkedList<AlarmDetail>();
		Collection<Integer> alarms = singleGlobalIdAlarmAssociation.get(globalId);
		for (Iterator<Integer> i = alarms.iterator(); i.hasNext();) {
			Integer alarmId = i.next();
			if (activeAlarms.containsKey(alarmId)) {
				activeAlarmDetails.add(activeAlarms.get(alarmId));
			}
		}
		return activeAlarmDetails;
	}

	/**
	 * Ritorna i DetailsAlarm relativi alla specifica istanza di allarme 
	 * @param alarmId Id dell'allarme da controllare
	 * @return Null se non vi è nessun entry, sennò ritorna l'ultimo DetailsAlarm relativo all'allarme specificato
	 */
	public AlarmDetail getActiveAlarm(int alarmId) {
		return activeAlarms.get(alarmId);
	}

	/**
	 * Inserisce nuovo allarme
	 */
	public void setAlarm(int alarmId, AlarmDetail alarmDetail) {
		logger.debug("Inserimento allarme {}", alarmDetail.getAlarmId());
		// Setting an active alarm again replaces its detail. closedAlarms is left as is, so an old
		// closed detail can coexist with an active one.
		Object oldValue = activeAlarms.put(alarmId, alarmDetail);

		// Log
		if(oldValue != null) {
			logger.warn("Allarme {} già esistente", alarmId);
		}

		// Sempre notifica
		setChanged();
		notifyObservers(alarmId);
	}

	/**
	 * Rimuove un allarme esistente
	 */
	public void removeAlarm(int alarmId)  throws IllegalArgumentException {
		logger.debug("Rimozione allarme {}", alarmId);
		Object oldValue = activeAlarms.remove(alarmId);

		// Log
		if(oldValue == null) {
			logger.warn("Allarme {} non trovato fra gli allarmi attivi", alarmId);
		}else{
			//salvo fra i chiusi
			closedAlarms.put(alarmId, (AlarmDetail)oldValue);
		}

		// Sempre notifica
		setChanged();
		notifyObservers(alarmId);
	}

	/**
	 * Ritorna i dettagli di un allarme recentemente stoppato
	 */
	public AlarmDetail getClosedAlarmDetails(int alarmId)  throws IllegalArgumentException {
		
		return closedAlarms.containsKey(alarmId) ? closedAlarms.get(alarmId) : null;
	}	
	
}
