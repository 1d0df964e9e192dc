/*
 * Keeps the xvar items of one device in step with a list of xmod variables, working only through
 * XvarService. Removal drops items whose variable id is absent from the list. Addition builds an
 * item, with database logging and an optional alarm, for each variable id that has no item yet.
 * Update edits the description and alarm of items that already exist. Addition and update each
 * draw alarm ids from a fresh counter that starts one past the service's highest alarm id, and
 * alarm conditions are rewritten so the $VAR placeholder names the item's global id.
 */
package com.dranomex.weblogger.xml.xmod.action.update;

import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.DbLogging;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xmod.action.BaseXmodAction;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XvarUpdater {

	/**
	 * Matches the literal text $VAR; the dollar is escaped because it is an end anchor in regex
	 * syntax.
	 */
	private static final String VAR_PLACEHOLDER_REGEX = "\\$VAR";
	/**
	 * Used for delayOn and delayOff whenever the xmod alarm leaves them null.
	 */
	private final static int DEFAULT_ALARM_DELAY = 0;
	
	private final Logger logger = LoggerFactory.getLogger(XvarUpdater.class);
	
	private final XvarService xvarService;
		
	public XvarUpdater(XvarService xvarService) {
		this.xvarService = xvarService;
	}
	
	public void removeAllItems(int deviceId) {
		logger.debug("Rimozione di tutte le variabili xvar per il device {}", deviceId);
		
		Set<String> globalIds = xvarService.getGlobalIds(deviceId, false);
		for (String globalId : globalIds) {
			xvarService.removeItem(globalId);					
		}
		logger.debug("Eliminate {} variabili: {}", globalIds.size(), StringUtils.join(globalIds, ", "));
	}

	public void removeUnusedItems(int deviceId, Collection<Variable> usedXmodVariables) {
		logger.debug("Rimozione delle variabili xvar obsolete per il device {}", deviceId);
		
		// per la rimozione dei nodi è sufficiente confrontare gli id delle variabili
		Set<Integer> localIds = BaseXmodAction.getVariableMap(usedXmodVariables).keySet();
			
		// Collected only so the debug log can report what was removed.
		Set<String> removedGlobalIds = new HashSet<String>();		
		for (Item item : xvarService.getItems(deviceId, false)) {
			// An item stays only if its variable id is among the used variable ids; descriptions
			// and alarms are not compared here.
			if (!localIds.contains(item.getXvarElement().getVariableId())) {
				String globalId = item.getXvarElement().getGlobalId();
				removedGlobalIds.add(globalId);
				xvarService.removeItem(globalId);
			}
		}
		logger.debug("Rimosse {} variabili: {}", removedGlobalIds.size(), StringUtils.join(removedGlobalIds, ", "));
	}
	
	public void addNewItems(int deviceId, Collection<Variable> allXmodVariables) {
		logger.debug("Aggiunta variabili xvar per il device {}", deviceId);
		
		// One counter per call, so alarms created in this loop get consecutive ids, e.g. with a
		// highest existing id of 7 they get 8, 9 and so on.
		AlarmIdGenerator alarmIdGenerator = createAlarmIdGenerator();

		Set<String> newGlobalIds = new HashSet<String>();		
		for (Variable xmodVariable : allXmodVariables) {
			// Variables that already have an item are skipped here and left to updateItems.
			if (!xvarService.itemExists(deviceId, xmodVariable.getVariableId())) {
				Item newItem = createItem(xmodVariable, deviceId, alarmIdGenerator);
				xvarService.addItem(newItem);
				newGlobalIds.add(newItem.getXvarElement().getGlobalId());		
			} 
		}		
		logger.debug("Aggiunte {} nuove variabili: {}", newGlobalIds.size(), StringUtils.join(newGlobalIds, ", "));
	}
		
	private AlarmIdGenerator createAlarmIdGenerator() {
		// Any negative result maps to a start of 1; otherwise, for example, a maximum of 12 makes
		// 13 the first id.
		int maxAlarm = xvarService.getMaxAlarmId();
		// se non ci sono allarmi nella configurazione, l'id iniziale è 1 
		return new AlarmIdGenerator(maxAlarm < 0 ? 1 : maxAlarm + 1);
	}
		
	public void updateItems(int deviceId) {
		// Uses the device's own xmod variables from the service with no renames, so every
		// description is compared.
		updateItems(deviceId, null, xvarService.getXmodVariables(deviceId));
	}
	
	public void updateItems(int deviceId, Set<String> renamedVariables, Collection<Variable> xmodVariables) {
		logger.debug("Aggiornamento variabili xvar per il device {}", deviceId);
		
		// Null means no renames; an empty set lets the contains check below run without a null
		// test.
		if (renamedVariables == null) {
			renamedVariables = new HashSet<String>();
		}
		AlarmIdGenerator alarmIdGenerator = createAlarmIdGenerator();
		
		Set<String> updatedGlobalIds = new HashSet<String>();
		for (Variable xmodVariable : xmodVariables) {
			// Only existing items are updated; missing ones are left to addNewItems.
			if (!xvarService.itemExists(deviceId, xmodVariable.getVariableId())) {
				continue;
			}

			// The item is changed in place; the modified flag only decides whether its global id
			// ends up in the debug log.
			Item item = xvarService.getItem(deviceId, xmodVariable.getVariableId());
			String globalId = item.getXvarElement().getGlobalId();			
			boolean modified = false;
			
			if (xmodVariable.getAlarm() == null) { // elimino l'allarme se esiste
				// Counts as a change only if there was an alarm to remove.
				modified |= (item.getAlarm() != null);
				item.setAlarm(null);
			} else { // se l'allarme è nullo lo creo
				Alarm alarm = item.getAlarm();
				if (alarm == null) {
					modified = true;
					// A freshly built alarm already holds the target delays and condition, so the
					// comparisons below find no difference, but modified is already true; its id
					// comes from this call's counter.
					alarm = createAlarm(xmodVariable, alarmIdGenerator, item.getXvarElement().getGlobalId());
					item.setAlarm(alarm);
				}
				
				// modifica del delayOn
				Integer delayOn = xmodVariable.getAlarm().getDelayOn();
				Integer newDelayOn = delayOn != null ? delayOn : DEFAULT_ALARM_DELAY;
				// Integer.equals compares values and is false when the stored delay is null, so a
				// missing delay counts as a change.
				if (!newDelayOn.equals(alarm.getDelayOn())) {
					modified = true;
				}
				alarm.setDelayOn(newDelayOn);		
				
				// modifica del delayOff
				Integer delayOff = xmodVariable.getAlarm().getDelayOff();
				Integer newDelayOff = delayOff != null ? delayOff : DEFAULT_ALARM_DELAY;
				if (!newDelayOff.equals(alarm.getDelayOff())) {
					modified = true;
				}
				alarm.setDelayOff(newDelayOff);
								
				// modifica della condizione
				String newCondition = createXcfgAlarmCondition(xmodVariable.getAlarm(), item.getXvarElement().getGlobalId());
				// The condition is rebuilt from the xmod text on every pass and compared as a
				// plain string.
				if (!newCondition.equals(alarm.getCondition())) {
					modified = true;			
				}
				alarm.setCondition(newCondition);
			}

			// modifica della descrizione se la variabile non è stata rinominata
			if (!renamedVariables.contains(globalId)) {
				// Skipped for global ids in renamedVariables, so their stored description is left
				// as it is.
				String oldDescription = item.getXvarElement().getDescription();
				String newDescription = xmodVariable.getDescription();
				if (!newDescription.equals(oldDescription)) {
					item.getXvarElement().setDescription(newDescription);
					modified = true;
				}
			}
			
			if (modified) {
				updatedGlobalIds.add(globalId);
			}
		}
		logger.debug("Aggiornate {} variabili: {}", updatedGlobalIds.size(), StringUtils.join(updatedGlobalIds, ", "));
	}
		
	private Item createItem(Variable xmodVariable, Integer xcfgDeviceId, AlarmIdGenerator alarmIdGenerator) {
		// Built by GlobalIdUtil from the device id and variable id; it is stored on the element
		// and also substituted into the alarm condition.
		String globalId = GlobalIdUtil.createGlobalId(xcfgDeviceId, xmodVariable.getVariableId());
		
		logger.debug("Creazione variabile xvar {}", globalId);
		
		Item item = new Item();
		XvarElement xvarElem = new XvarElement();
		
		xvarElem.setDescription(xmodVariable.getDescription());
		xvarElem.setDeviceId(xcfgDeviceId);
		xvarElem.setVariableId(xmodVariable.getVariableId());
		xvarElem.setGlobalId(globalId);
		xvarElem.setMinimum(xmodVariable.getMinimum());
		xvarElem.setMaximum(xmodVariable.getMaximum());
		// The item is enabled only when the xmod variable has a non-blank category.
		xvarElem.setEnabled(!StringUtils.isBlank(xmodVariable.getCategory()));
		item.setXvarElement(xvarElem);	
		
		// Every new item gets database logging enabled in the default group.
		DbLogging dbLogging = new DbLogging();
		dbLogging.setLoggingGroup("default");
		dbLogging.setEnabled(true);
		item.setDbLogging(dbLogging);
		
		// Sets null when the variable has no alarm; an alarm id is drawn from the counter only
		// when an alarm is actually built.
		item.setAlarm(createAlarm(xmodVariable, alarmIdGenerator, globalId));
		
		return item;
	}

	private static Alarm createAlarm(Variable xmodVariable, AlarmIdGenerator alarmIdGenerator, String globalId) {
		if (xmodVariable.getAlarm() == null) {
			return null;
		}
		
		Alarm alarm = new Alarm();
		
		Integer delayOn = xmodVariable.getAlarm().getDelayOn();
		Integer delayOff = xmodVariable.getAlarm().getDelayOff();
		
		alarm.setDelayOn(delayOn != null ? delayOn : DEFAULT_ALARM_DELAY);
		alarm.setDelayOff(delayOff != null ? delayOff : DEFAULT_ALARM_DELAY);
		alarm.setAlarmId(alarmIdGenerator.getNextId());
		alarm.setCondition(createXcfgAlarmCondition(xmodVariable.getAlarm(), globalId));
		alarm.setValue(xmodVariable.getAlarm().getValue());
		
		return alarm;
	}
	
	/**
	 * Replaces every $VAR, and quoteReplacement keeps the inserted dollar literal instead of
	 * reading it as a group reference; for global id g, "$VAR > 5" becomes "$g > 5".
	 */
	private static String createXcfgAlarmCondition(com.dranomex.weblogger.schema.xmod.Alarm alarm, String globalId) {
		// sostituisci $VAR con $<globalId>
		return alarm.getCondition().replaceAll(VAR_PLACEHOLDER_REGEX, Matcher.quoteReplacement("$" + globalId));
	}
	
	/**
	 * Hands out increasing alarm ids within one add or update pass; each pass creates its own
	 * instance.
	 */
	private static class AlarmIdGenerator {
		
		private int id;
		
		public AlarmIdGenerator(int initialId) {
			// A start of zero or below is rejected.
			if (initialId <= 0) {
				throw new IllegalArgumentException("L'id iniziale deve essere >= 1");
			}
			
			this.id = initialId;
		}
		
		public int getNextId() {
			// Post-increment returns the current id and then advances it, so a start of 8 yields
			// 8, then 9.
			return id++;
		}
	}
}
