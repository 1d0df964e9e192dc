/*
 * Finds which configured alarms must be re-evaluated when global values change. The constructor
 * loads the alarms from XvarService and parses each condition to record every global id it
 * references. It then creates one AlarmContext per alarm id. After construction, calculateAlarms
 * only reads these two maps, so alarms added to the configuration later are not tracked.
 */
package com.dranomex.weblogger.alarm.xvar;

import com.dranomex.weblogger.alarm.xvar.state.AlarmContext;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestore degli allarmi:
 * - quando un globalId cambia, scateno l'elaborazione degli allarmi
 */
public class AlarmManager
{
	
	private static final Logger logger = LoggerFactory.getLogger(AlarmManager.class);
	
	/* globalId <-> alarmId */
	private final Multimap<String, Integer> globalIdAlarmAssociation = HashMultimap.create();
	
	// AlarmContext per ogni alarmId
	private final Map<Integer, AlarmContext> alarmContexts = new HashMap<Integer, AlarmContext>();

	public AlarmManager()
	{
		//Popolo associazione  globalId <-> alarmId
		logger.debug("Popolamento associazione globalId -> alarmId");
		// The meaning of the true flag is defined by XvarService.
		List<Alarm> alarms = WebLoggerRegistry.get(XvarService.class).getAllAlarms(true);
		
		for(Alarm alarm : alarms)
		{
			Set<String> referencedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
			for(String globalId : referencedGlobalIds)
			{
				// The multimap is a HashMultimap, so an alarm that references the same global id
				// twice is stored once under it.
				globalIdAlarmAssociation.put(globalId, alarm.getAlarmId());
			}
		}
		
		//Aggancio gli alarmContext agli allarmi
		logger.debug("Creazione AlarmContext per gli allarmi");
		for(Alarm alarm : alarms)
		{
			// The map is keyed by alarm id, so if two alarms share an id, the later context
			// replaces the earlier one.
			alarmContexts.put(alarm.getAlarmId(), new AlarmContext(alarm));
		}
	}
	

	public void calculateAlarms(String changedGlobalId)
	{
		// Wraps the single id in a set so both overloads share one path.
		Set<String> tmp = new HashSet<String>();
		tmp.add(changedGlobalId);
		calculateAlarms(tmp);
	}
	
	public void calculateAlarms(Set<String> changedGlobalIds)
	{
		logger.debug("Calcolo allarmi per i globalId: {}", changedGlobalIds);
		//Prendo l'insieme degli id degli allarmi da ricalcolare
		Set<Integer> alarmsIdsToCalculate = new HashSet<Integer>();
		for(String globalId : changedGlobalIds)
		{
			try {
				// HashMultimap.get returns an empty collection for an unknown id, so global ids
				// used by no alarm add nothing. The set removes duplicates: if alarm 7 references
				// both "A" and "B", a change to {"A","B"} recalculates it once.
				alarmsIdsToCalculate.addAll(globalIdAlarmAssociation.get(globalId));
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			
		}
		
		logger.debug("Id allarmi da ricalcolare: {}", alarmsIdsToCalculate);
		
		//Ricalcolo gli allarmi coinvolti
		for(Integer alarmId : alarmsIdsToCalculate)
		{
			try {
				// Each alarm is recalculated in HashSet order, with no defined sequence. A failure
				// is logged with its message only, and the loop moves on to the next alarm.
				alarmContexts.get(alarmId).calculate();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}

}
