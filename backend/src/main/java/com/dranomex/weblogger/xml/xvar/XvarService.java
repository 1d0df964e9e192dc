/*
 * Answers queries about configured variable items, their alarms and their events, and passes edits
 * through to the XvarDAO. Most lookups by globalId or deviceId take the item from the DAO, ask
 * XcfgService for the device's XmodKey, then ask XmodService for the catalog Variable. A
 * variable's type, unit, writability and categories therefore come from the xmod catalog, not from
 * the item itself. Alarms come from two places: custom alarms and the alarm attached to each item.
 * Several methods merge the two, and each checks its own mix of enabled flags.
 */
package com.dranomex.weblogger.xml.xvar;

import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.DbLogging;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.util.CategoryUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XvarService {

	private final Logger logger = LoggerFactory.getLogger(XvarService.class);
	/**
	 * Collaborators given to the constructor. XcfgService turns a device id into the catalog key
	 * and lists devices, XmodService holds the catalog variables, and the DAO holds items, custom
	 * alarms and events.
	 */
	private final XmodService xmodService;
	private final XcfgService xcfgService;
	private final XvarDAO xvarDAO;


	public XvarService(XmodService xmodService, XcfgService xcfgService, XvarDAO xvarDAO) {
		this.xmodService = xmodService;
		this.xcfgService = xcfgService;
		this.xvarDAO = xvarDAO;
	}


	/**
	 * Looks up the catalog key once and uses it for every item, since getItems(deviceId, true)
	 * returns only this device's enabled items. The order follows those items, and the list that
	 * comes back is immutable.
	 */
	public List<Variable> getEnabledXmodVariables(int deviceId) throws IllegalArgumentException {
		logger.debug("Recupero le variabili da scansionare sul device {}", deviceId);
		List<Variable> deviceVariables = new LinkedList<>();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		for (Item item : getItems(deviceId, true))
			deviceVariables.add(xmodService.getVariable(xmodKey, item.getXvarElement().getVariableId()));

		return ImmutableList.copyOf(deviceVariables);
	}


	public Variable getXmodVariable(Item item) {
		// The device id is read back from the xcfg Device reached through the item's globalId. The
		// item must therefore be stored in the DAO under that globalId; merely passing it in is
		// not enough.
		Device device = getXcfgDevice(item.getXvarElement().getGlobalId());
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(device.getDeviceId());
		return xmodService.getVariable(xmodKey, item.getXvarElement().getVariableId());
	}


	/**
	 * Resolves the device the same way as getXmodVariable, but asks the catalog whether the
	 * variable exists instead of fetching it.
	 */
	public boolean xmodVariableExists(Item item) {
		Device device = getXcfgDevice(item.getXvarElement().getGlobalId());
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(device.getDeviceId());
		return xmodService.variableExists(xmodKey, item.getXvarElement().getVariableId());
	}


	public List<Variable> getXmodVariables(int deviceId) throws IllegalArgumentException {
		logger.debug("Recupero le variabili xmod del deviceId {}", deviceId);
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		return xmodService.getDeviceVariables(xmodKey);
	}


	/**
	 * Ritorna l'insieme dei globalId delle variabili da scansionare sul device
	 * @param deviceId id del device
	 * @param enabledOnly se true vengono ritornate solo le variabili abilitate
	 * @return insieme di globalIds
	 * @throws IllegalArgumentException
	 */
	public Set<String> getGlobalIds(int deviceId, boolean enabledOnly) throws IllegalArgumentException {
		logger.debug("Recupero globalIds delle variabili da scansionare sul device {}", deviceId);
		// The LinkedHashSet keeps the DAO order and drops duplicate globalIds.
		Set<String> globalIds = new LinkedHashSet<>();
		for (Item item : xvarDAO.getItems(deviceId)) {
			XvarElement xvarElem = item.getXvarElement();
			if (enabledOnly && !xvarElem.isEnabled()) continue;
			globalIds.add(xvarElem.getGlobalId());
		}
		return globalIds;
	}


	public Device getXcfgDevice(String globalId) {
		return xcfgService.getDevice(getDeviceId(globalId));
	}


	public Set<String> getGlobalIds(boolean enabledOnly) {
		// The suffix " abilitati" is added to the message only when filtering.
		logger.debug("Recupero i globalId di tutti gli elementi xvar{}", enabledOnly ? " abilitati" : "");
		Set<String> globalIds = new LinkedHashSet<>();
		for (Item item : xvarDAO.getItems()) {
			XvarElement xvarElem = item.getXvarElement();
			if (enabledOnly && !xvarElem.isEnabled()) continue;
			globalIds.add(xvarElem.getGlobalId());
		}
		return globalIds;
	}
	

	public Set<String> getLoggedGlobalIds(String loggingGroupName, boolean enabledOnly) {
		logger.debug("Recupero i globalId delle variabili con il logging configurato per il gruppo {}", loggingGroupName);
		Set<String> globalIds = new LinkedHashSet<>();
		for (Item xvarItem : xvarDAO.getItems()) {
			
			// Il logging è sensato solo per variabili abilitate
			if (!xvarItem.getXvarElement().isEnabled()) continue;
			
			DbLogging dblogging = xvarItem.getDbLogging();
			// Items with no logging or another group are skipped. For an enabled item in group A
			// whose logging flag is off, the globalId is returned when enabledOnly is false and
			// left out when it is true.
			if (dblogging != null && dblogging.getLoggingGroup().equals(loggingGroupName)) { // Riferimento al gruppo di logging
				// Controllo che l'eventuale flag enabled del logging sia correttamente configurato se richiesto
				if (!enabledOnly || dblogging.isEnabled()) { // in pratica: enabledOnly(true) ? flag == true : true
					globalIds.add(xvarItem.getXvarElement().getGlobalId());
				}
			} 
		}
		return globalIds;
	}
	


	/**
	 * Ritorna la lista completa di tutti gli allarmi, sia quelli associato a variabili interne che quelli custom
	 * @param enabledOnly filtra solo gli allarmi abilitati
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Alarm> getAllAlarms(boolean enabledOnly) {
		logger.debug("Recupero tutti gli allarmi, custom e non. Filtro solo abilitati: {}", enabledOnly);
		List<Alarm> allAlarms = new ArrayList<>();

		logger.debug("Recupero gli allarmi custom");
		// The raw cast lets custom alarms be read through Alarm's methods. Custom alarms come
		// first in the result, followed by item alarms in DAO order.
		for (Alarm alarm : (List<Alarm>) (List) xvarDAO.getCustomAlarms()) {
			if (enabledOnly && !alarm.isEnabled()) continue;
			allAlarms.add(alarm);
		}

		logger.debug("Recupero gli allarmi associati ad un item");
		for (Item xvarItem : xvarDAO.getItems()) {
			Alarm alarm = xvarItem.getAlarm();
			if (xvarItem.getAlarm() != null) {
				XvarElement xvarElem = xvarItem.getXvarElement();
				// An item alarm passes the filter only when both the alarm and its item are
				// enabled, whereas a custom alarm checks only its own flag.
				if (enabledOnly && !(alarm.isEnabled() && xvarElem.isEnabled())) continue;
				allAlarms.add(alarm);
			}
		}

		return ImmutableList.copyOf(allAlarms);
	}
	
	public List<Event> getAllEvents(boolean enabledOnly) {
		logger.debug("Recupero tutti gli eventi. Filtro solo abilitati: {}", enabledOnly);
		final List<Event> allEvents = xvarDAO.getEvents();
		// Presized to the full event count, which is the largest size the filtered list can reach.
		final List<Event> events = new ArrayList<>(allEvents.size());
		if (enabledOnly) {
			for (Event event : allEvents)
				if (event.isEnabled())
					events.add(event);
		} else {
			events.addAll(allEvents);
		}
		return ImmutableList.copyOf(events);
	}

	/**
	 * Ritorna la lista completa di tutti gli allarmi di un determinato device
	 * @param enabledOnly filtra solo gli allarmi abilitati
	 */
	public List<Alarm> getDeviceAlarms(int deviceId, boolean enabledOnly) {
		logger.debug("Recupero tutti gli allarmi del device {}. Filtro solo abilitati: {}", deviceId, enabledOnly);
		List<Alarm> deviceAlarms = new ArrayList<>();

		logger.debug("Recupero gli allarmi associati ad un item del device {}", deviceId);
		for (Item xvarDeviceItem : xvarDAO.getItems(deviceId)) {
			Alarm alarm = xvarDeviceItem.getAlarm();
			if (xvarDeviceItem.getAlarm() != null) {
				XvarElement xvarElem = xvarDeviceItem.getXvarElement();
				if (enabledOnly && !(alarm.isEnabled() && xvarElem.isEnabled())) continue;
				deviceAlarms.add(alarm);
			}
		}

		return ImmutableList.copyOf(deviceAlarms);
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Alarm getAlarm(int alarmId) throws IllegalArgumentException {
		logger.debug("Recupero l'allarme con id {}", alarmId);
		logger.debug("Ricerco fra gli allarmi associati ad un Item");
		// Predefined alarms are searched before custom ones, so if both share an id the predefined
		// one wins. An id found in neither list throws.
		for (Alarm alarm : xvarDAO.getPredefinedAlarms())
			if (alarm.getAlarmId() == alarmId)
				return alarm;

		logger.debug("Ricerco fra gli allarmi custom");
		for (Alarm alarm : (List<Alarm>) (List) xvarDAO.getCustomAlarms())
			if (alarm.getAlarmId() == alarmId)
				return alarm;

		throw new IllegalArgumentException("Allarme con id " + alarmId + " non trovato");
	}
	
	public Event getEvent(int eventId) throws IllegalArgumentException {
		logger.debug("Recupero l'evento con id {}", eventId);
		for (Event event : xvarDAO.getEvents())
			if (event.getEventId() == eventId)
				return event;

		throw new IllegalArgumentException("Evento con id " + eventId + " non trovato");
	}
	
	public boolean isOnChangeEvent(int eventId) throws IllegalArgumentException{
		for(Event event : xvarDAO.getEvents())
			if(event.getEventId() == eventId){
				// Only the first event with the id is checked, and the match ignores case, so
				// "onChange" and "ONCHANGE" both return true.
				if(event.getType().equalsIgnoreCase("onchange")){
					return true;
				}else{
					return false;
				}
			}
		
		throw new IllegalArgumentException("Evento con id " + eventId + " non trovato");
		
	}


	public List<Alarm> getPredefinedAlarms() {
		return xvarDAO.getPredefinedAlarms();
	}


	/**
	 * @return l'insieme delle tipologie
	 * @throws IllegalArgumentException
	 */
	public Set<String> getVariableCategories(String globalId) throws IllegalArgumentException {
		logger.debug("Recupero delle categoria xmod per il globalId {}", globalId);
		// Unlike getXmodVariable, the device id is taken straight from the stored item, not
		// through the xcfg Device. CategoryUtils then splits the catalog's category attribute into
		// a set.
		XvarElement xvarElement = xvarDAO.getItem(globalId).getXvarElement();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(xvarElement.getDeviceId());
		Variable xmodVar = xmodService.getVariable(xmodKey, xvarElement.getVariableId());
		String categoryAttr = xmodVar.getCategory();
		return CategoryUtils.splitCategories(categoryAttr);
	}


	/**
	 * @param globalId
	 * @return il returnDataType per il globalId dato
	 */
	public ReturnDataType getReturnDataType(String globalId) {
		logger.debug("Recupero il returnDataType per il globalId {}", globalId);
		// The same item, catalog key and catalog variable chain is repeated by the getters that
		// follow; they differ only in which catalog attribute they return.
		XvarElement xvarElem = xvarDAO.getItem(globalId).getXvarElement();
		int deviceId = xvarElem.getDeviceId();
		int variableId = xvarElem.getVariableId();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		return xmodService.getVariable(xmodKey, variableId).getReturnDataType();
	}


	/**
	 * @param globalId
	 * @return true se la variabile è in scrittura, false altrimenti
	 */
	public Boolean getIsWritable(String globalId) {
		logger.debug("Recupero il returnDataType per il globalId {}", globalId);
		XvarElement xvarElem = xvarDAO.getItem(globalId).getXvarElement();
		int deviceId = xvarElem.getDeviceId();
		int variableId = xvarElem.getVariableId();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		return xmodService.getVariable(xmodKey, variableId).isWrite();
	}


	/**
	 * @param globalId
	 * @return l'unità di misura per il globalId dato
	 */
	public String getVariableEngUnit(String globalId) {
		logger.debug("Recupero l'unità di misura per il globalId {}", globalId);
		XvarElement xvarElem = xvarDAO.getItem(globalId).getXvarElement();
		int deviceId = xvarElem.getDeviceId();
		int variableId = xvarElem.getVariableId();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		return xmodService.getVariable(xmodKey, variableId).getEngUnit();
	}
	

	/**
	 * @param globalId
	 * @return true se la variabile è un totalizzatore
	 */
	public boolean isTotalizer(String globalId) {
		logger.debug("Controllo se la variabile con globalId {} è un totalizzatore", globalId);
		XvarElement xvarElem = xvarDAO.getItem(globalId).getXvarElement();
		int deviceId = xvarElem.getDeviceId();
		int variableId = xvarElem.getVariableId();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		return xmodService.getVariable(xmodKey, variableId).isTotalizer();
	}


	/**
	 * @param globalId
	 * @return il nome del blocco al quale la variabile appartiene
	 */
	public String getVariableBlockName(String globalId) {
		logger.debug("Recupero il nome del blocco per il globalId {}", globalId);
		XvarElement xvarElem = xvarDAO.getItem(globalId).getXvarElement();
		int variableId = xvarElem.getVariableId();
		int deviceId = xvarElem.getDeviceId();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		// The block name is asked of XmodService by variable id rather than read from the Variable
		// object.
		return xmodService.getVariableBlockName(xmodKey, variableId);
	}


	public List<Item> getItems() {
		return xvarDAO.getItems();
	}


	public Item getItem(String globalId) {
		return xvarDAO.getItem(globalId);
	}


	public Item getItem(int deviceId, int variableId) {
		return xvarDAO.getItem(deviceId, variableId);
	}


	public List<Item> getItems(int deviceId, boolean enabledOnly) throws IllegalArgumentException {
		logger.debug("Recupero le variabili del device {}", deviceId);
		List<Item> deviceVariables = xvarDAO.getItems(deviceId);
		// With enabledOnly false the DAO's list is returned as it is. Only the filtered result is
		// wrapped in an immutable copy.
		if (!enabledOnly) return deviceVariables; // Return all
		List<Item> result = new LinkedList<>();
		// Return only enabled
		for (Item item : deviceVariables) {
			if (!item.getXvarElement().isEnabled()) continue;
			result.add(item);
		}
		return ImmutableList.copyOf(result);
	}


	public boolean itemExists(int deviceId, int variableId) {
		return xvarDAO.itemExists(deviceId, variableId);
	}


	public boolean itemExists(String globalId) {
		return xvarDAO.itemExists(globalId);
	}


	public int getDeviceId(String globalId) throws IllegalArgumentException {
		// getXcfgDevice depends on this to go from a globalId to the xcfg device.
		XvarElement xvarElement = xvarDAO.getItem(globalId).getXvarElement();
		return xvarElement.getDeviceId();
	}


	public List<Device> getXcfgDevices() {
		return xcfgService.getDevices();
	}


	public void persist() throws InvalidXmlConfigException {
		xvarDAO.persist();
	}


	public void addItem(Item item) throws IllegalArgumentException {
		xvarDAO.addItem(item);
	}


	public void removeItem(String globalId) throws IllegalArgumentException {
		xvarDAO.removeItem(globalId);
	}

	/**
	 * @return il massimo valore fra tutti gli id allarmi predefiniti e custom
	 */
	public int getMaxAlarmId() {
		// Covers predefined and custom alarms whatever their enabled flags. The start of -1 means
		// no alarms gives -1; ids 3, 7 and 5 give 7, so adding one yields an id above every
		// existing alarm.
		int max = -1;
		List<Alarm> allAlarms = getAllAlarms(false);
		for (Alarm alarm : allAlarms)
			if (alarm.getAlarmId() > max)
				max = alarm.getAlarmId();

		return max;
	}


	/**
	 * Ritorna true se per la variabile con globalId dato è presente un decode per la decodifica del valore
	 * @param globalId
	 * @return true se la variabile ha un decode
	 */
	public boolean variableHasDecode(String globalId) {
		Item item = xvarDAO.getItem(globalId);
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(item.getXvarElement().getDeviceId());
		return xmodService.variableHasDecode(xmodKey, item.getXvarElement().getVariableId());
	}


	public boolean isLoggingEnabled(String globalId) {
		Item item = xvarDAO.getItem(globalId);
		// The item must have logging configured and that logging must be enabled; an item without
		// logging gives false.
		return (		item.getDbLogging() != null
				&&	item.getDbLogging().isEnabled());
	}


	public boolean isPredefinedAlarmEnabled(String globalId) {
		Item item = xvarDAO.getItem(globalId);
		// False when the item has no attached alarm; otherwise the alarm's own flag decides,
		// whether or not the item is enabled.
		return (		item.getAlarm() != null
				&&	item.getAlarm().isEnabled());
	}
	


	/**
	 * @return un set di alarmId configurati per il globalId dato
	 */
	public Set<Integer> getConfiguredAlarms(String globalId) {
		logger.debug("Recupero gli alarmId degli allarmi configurati per il globalId {}", globalId);

		Set<Integer> alarmIds = new HashSet<>();
		for (Alarm alarm : getAllAlarms(false)) {
			// An alarm counts only when its condition references exactly this one globalId. A
			// condition using both A and B is left out for A and for B alike. Disabled alarms are
			// included, and the HashSet gives no order.
			Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
			if (alarmedGlobalIds.size() == 1 && alarmedGlobalIds.contains(globalId)) {
				alarmIds.add(alarm.getAlarmId());
			}
		}
		
		return alarmIds;
	}


	public boolean isReadEnabled(String globalId) {
		XvarElement xvarElement = xvarDAO.getItem(globalId).getXvarElement();
		// Reports the item's own enabled flag, the same flag the enabledOnly filters above test.
		return xvarElement.isEnabled();
	}


	public List<CustomAlarm> getCustomAlarms() {
		return xvarDAO.getCustomAlarms();
	}


	public CustomAlarm getCustomAlarm(int alarmId) throws IllegalArgumentException {
		return xvarDAO.getCustomAlarm(alarmId);
	}


	public void addCustomAlarm(CustomAlarm customAlarm) throws IllegalArgumentException {
		xvarDAO.addCustomAlarm(customAlarm);
	}


	public void removeCustomAlarm(int alarmId) throws IllegalArgumentException {
		xvarDAO.removeCustomAlarm(alarmId);
	}


	public void removeAllCustomAlarms() throws IllegalArgumentException {
		// The list is copied first so that removing alarms through the DAO does not change the
		// list being iterated.
		List<CustomAlarm> alarms = new ArrayList<>(xvarDAO.getCustomAlarms());
		for (CustomAlarm alm : alarms)
			xvarDAO.removeCustomAlarm(alm.getAlarmId());

	}


	public void removeAllItems() throws IllegalArgumentException {
		// Copied before removing, for the same reason as in removeAllCustomAlarms.
		List<Item> items = new ArrayList<>(xvarDAO.getItems());
		for (Item item : items)
			xvarDAO.removeItem(item.getXvarElement().getGlobalId());

	}

	public boolean eventIdExist(int eventId) {
		List<Event> eventList = xvarDAO.getEvents();
		
		// A null or empty event list gives false.
		if ( eventList !=null && !eventList.isEmpty() )
			for (Event ev : eventList) {
				if ( ev.getEventId() == eventId )
					return true;
			}
		return false;
	}
	
	/**
	 * 
	 * @param event
	 * @return true se l' aggiunta e' andata a buon fine
	 */
	public boolean addEvent(Event event) {
		// Returns false for a null event, for an id that is already present, or when the DAO
		// rejects the event with IllegalArgumentException, which is logged rather than thrown.
		if(event != null) {
			final int eventId = event.getEventId();
			if(!eventIdExist(eventId)) {
				try {
					xvarDAO.addEvent(event);
					return true;
				} catch (IllegalArgumentException e) {
					logger.error(e.getMessage());
					return false;
				}
			}
		}
		return false;
		
	}


	public boolean removeEvent(Event event) {
		if(event != null) {
			// Only the event's id is used, so the argument need not be the stored instance. An id
			// not present gives false without calling the DAO.
			final int eventId = event.getEventId();
			if(eventIdExist(eventId)) {
				try {
					xvarDAO.removeEvent(eventId);
					return true;
				} catch (IllegalArgumentException e) {
					logger.error(e.getMessage());
					return false;
				}
			}
		}
		return false;
	}

	public void removeAllEvents() throws IllegalArgumentException {
		// Copied before removing, so iteration does not run over the list being changed.
		List<Event> events = new ArrayList<>(xvarDAO.getEvents());
		for (Event evt : events)
			xvarDAO.removeEvent(evt.getEventId());

	}
	
}
