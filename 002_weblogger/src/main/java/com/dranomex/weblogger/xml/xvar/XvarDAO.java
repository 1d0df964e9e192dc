/*
 * Holds the items, custom alarms and events of an xvar file, with three in-memory indexes beside
 * the file's lists: items by globalId, items by deviceId and variableId, and events by eventId.
 * The indexes are filled once after loading. After that, addItem, removeItem, addEvent and
 * removeEvent keep them in step by changing the root list and the indexes together. Item reads use
 * the indexes. Custom alarms have no index and are searched in the root list on each call.
 */
package com.dranomex.weblogger.xml.xvar;

import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarms;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Events;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.ItemList;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XvarDAO extends BaseXfileDAO<ItemList> {

	private final transient Logger logger = LoggerFactory.getLogger(XvarDAO.class);

	public XvarDAO(String xvarFilePath) throws InvalidXmlConfigException {
		super(xvarFilePath);
		// Java runs the field initializers below after super returns and before this line, so the
		// maps already exist when the cache is filled, even though they are declared after the
		// constructor.
		populateCache();
	}
	
	/** Mappa globalId -> Item per accesso alle variabili in tempo costante */
	private final Map<String, Item> byGlobalIdMap = new HashMap<String, Item>(); 
	
	/** Mappa eventId -> Event per accesso agli eventi in tempo costante */
	private final Map<Integer, Event> byEventIdMap = new HashMap<Integer, Event>();

	/** Table deviceId, variableId -> Item per accesso alle variabili in tempo costante */
	private final Table<Integer, Integer, Item> byDeviceIdTable = HashBasedTable.create();

	private void populateCache() {
		logger.debug("Popolamento cache");
		for (Item xvarItem : getRoot().getItem()) {
			XvarElement xvarElem = xvarItem.getXvarElement();
			// A later item with the same globalId, or the same deviceId and variableId pair,
			// overwrites the earlier one, so each index keeps one item per key.
			byGlobalIdMap.put(xvarElem.getGlobalId(), xvarItem);
			int deviceId = xvarElem.getDeviceId();
			byDeviceIdTable.put(deviceId, xvarElem.getVariableId(), xvarItem);
		}
		// getEvents turns an absent Events element into an empty list, so a file with no events
		// leaves this map empty.
		for(Event ev: getEvents()){
			byEventIdMap.put(ev.getEventId(), ev);
		}
	}

	/** Recupera tutti i riferimenti alle variabili */
	public List<Item> getItems() {
		logger.debug("Recupero tutti gli Item");
		// The list is built from the map, so its order is the HashMap's rather than the file's.
		return ImmutableList.copyOf(byGlobalIdMap.values());
	}

	/** Recupera tutti gli item del device dato */
	public List<Item> getItems(int deviceId) {
		logger.debug("Recupero tutti gli Item del device {}", deviceId);
		// A device with no items gives an empty row and so an empty list, not an exception.
		return ImmutableList.copyOf(byDeviceIdTable.row(deviceId).values());
	}

	/** Recupera la variabile per globalId */
	public Item getItem(String globalId) throws IllegalArgumentException {
		if (!byGlobalIdMap.containsKey(globalId))
			throw new IllegalArgumentException("Il globalId " + globalId + " non è stato trovato");
		return byGlobalIdMap.get(globalId);
	}

	/** Ottieni la variabile dal deviceId e variableId */
	public Item getItem(int deviceId, int variableId) throws IllegalArgumentException {
		// All indexed items are scanned and the first whose deviceId and variableId both match is
		// returned; no match throws.
		for (Item item : byGlobalIdMap.values()) {
			XvarElement xvarElem = item.getXvarElement();
			if (xvarElem.getDeviceId() == deviceId && xvarElem.getVariableId() == variableId)
				return item;
		}
		throw new IllegalArgumentException("Variabile con deviceId " + deviceId + " e variableId " + variableId + " non trovata");
	}

	/** Recupera tutti gli allarmi configurati con tag &lt;Alarm&gt; nel file xvar */
	public List<Alarm> getPredefinedAlarms() {
		logger.debug("Recupero tutti gli allarmi predefiniti");
		List<Alarm> alarms = new ArrayList<Alarm>();
		for (Item item : byGlobalIdMap.values())
			if (item.getAlarm() != null)
				alarms.add(item.getAlarm());
		return ImmutableList.copyOf(alarms);
	}

	/** Controlla se la variabile con globalId è configurata */
	public boolean itemExists(String globalId) {
		logger.debug("Controllo l'esistenza del globalId {}", globalId);
		return byGlobalIdMap.containsKey(globalId);
	}

	/** Controlla se esiste la variabile dal deviceId e variableId */
	public boolean itemExists(int deviceId, int variableId) {
		logger.debug("Controllo l'esistenza della variabile {} del device {}", variableId, deviceId);
		return byDeviceIdTable.contains(deviceId, variableId);
	}

	public void addItem(Item item) throws IllegalArgumentException {
		String globalId = item.getXvarElement().getGlobalId();
		logger.debug("Inserisco l'item con globalId {}", globalId);
		// Only globalId uniqueness is checked. An item reusing an existing deviceId and variableId
		// pair replaces the earlier one in the table, while both stay in the map and the file.
		// Example: adding A at (3, 7) and then B at (3, 7) makes getItems(3) return only B.
		if (byGlobalIdMap.containsKey(globalId))
			throw new IllegalArgumentException("E' già presente una variabile con lo stesso globalId");
		// The root list and both indexes change only after the duplicate check, so a rejected item
		// leaves all three untouched.
		getRoot().getItem().add(item);
		byGlobalIdMap.put(globalId, item);
		int deviceId = item.getXvarElement().getDeviceId();
		byDeviceIdTable.put(deviceId, item.getXvarElement().getVariableId(), item);
	}

	void removeItem(String globalId) throws IllegalArgumentException {

		logger.debug("Rimuovo l'item con globalId {}", globalId);

		// This check comes first so that the map removal below always returns an item whose keys
		// can clear the table entry.
		if (!byGlobalIdMap.containsKey(globalId))
			throw new IllegalArgumentException("Il globalId " + globalId + " non è stato trovato");

		Iterator<Item> iterator = getRoot().getItem().iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (item.getXvarElement().getGlobalId().equals(globalId)) {
				iterator.remove();
				break;
			}
		}
		Item item = byGlobalIdMap.remove(globalId);
		int deviceId = item.getXvarElement().getDeviceId();
		int localId = item.getXvarElement().getVariableId();
		byDeviceIdTable.remove(deviceId, localId);
	}

	/** Recupera l'elenco degli allarmi custom definiti nel file xvar */
	public List<CustomAlarm> getCustomAlarms() {
		logger.debug("Recupero tutti gli allarmi custom");
		// An absent CustomAlarms element reads as an empty list, and the copy is immutable either
		// way.
		return ImmutableList.copyOf(getRoot().getCustomAlarms() == null ? new ArrayList<CustomAlarm>() : getRoot().getCustomAlarms().getCustomAlarm());
	}
	
	/** Recupera l'elenco degli eventi custom definiti nel file xvar */
	public List<Event> getEvents() {
		logger.debug("Recupero tutti gli eventi custom");
		return ImmutableList.copyOf(getRoot().getEvents() == null ? new ArrayList<Event>() : getRoot().getEvents().getEvent());
	}
	

	public CustomAlarm getCustomAlarm(int alarmId) throws IllegalArgumentException {
		logger.debug("Recupero l'allarme custom con id {}", alarmId);
		if (getRoot().getCustomAlarms() == null)
			throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
		List<CustomAlarm> alarms = getRoot().getCustomAlarms().getCustomAlarm();
		// The first alarm with this id is returned; an absent wrapper or no match both throw
		// IllegalArgumentException.
		for (CustomAlarm alarm : alarms)
			if (alarm.getAlarmId() == alarmId)
				return alarm;
		throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
	}

	public void addCustomAlarm(CustomAlarm customAlarm) throws IllegalArgumentException {
		logger.debug("Inserisco l'allarme custom con id {}", customAlarm.getAlarmId());
		// The wrapper is created on the first insert. The alarmId is not checked, so a repeated id
		// is stored, and getCustomAlarm then returns the earlier alarm.
		if (getRoot().getCustomAlarms() == null)
			getRoot().setCustomAlarms(new CustomAlarms());
		getRoot().getCustomAlarms().getCustomAlarm().add(customAlarm);
	}

	public void removeCustomAlarm(int alarmId) throws IllegalArgumentException {
		logger.debug("Rimuovo l'allarme custom con id {}", alarmId);
		if (getRoot().getCustomAlarms() == null)
			throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
		List<CustomAlarm> alarms = getRoot().getCustomAlarms().getCustomAlarm();
		for (Iterator<CustomAlarm> iterator = alarms.iterator(); iterator.hasNext();) {
			Alarm alarm = iterator.next();
			if (alarm.getAlarmId() == alarmId) {
				iterator.remove();
				// Only the first matching alarm is removed, and returning here skips the not-found
				// exception below.
				return;
			}
		}
		throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
	}

	public void addEvent(Event event) throws IllegalArgumentException {
		int eventId = event.getEventId();
		logger.debug("Inserisco l'evento eventId {}", eventId);
		// Duplicates are found through the index, so each eventId must be unique among indexed
		// events.
		if (byEventIdMap.containsKey(event.getEventId()))
			throw new IllegalArgumentException("E' già presente una variabile con lo stesso globalId");
		if(getRoot().getEvents()==null)
			getRoot().setEvents(new Events());
		getRoot().getEvents().getEvent().add(event);
		byEventIdMap.put(event.getEventId(), event);
	}

	void removeEvent(int eventId) throws IllegalArgumentException {

		logger.debug("Rimuovo l'event con eventId {}", eventId);
		if (!byEventIdMap.containsKey(eventId))
			throw new IllegalArgumentException("Il globalId " + eventId + " non è stato trovato");
		
		// With the wrapper in place, the search below runs on an empty list instead of a null one;
		// the map check above has already required the id to be indexed.
		if (getRoot().getEvents() == null)
			getRoot().setEvents(new Events());

		Iterator<Event> iterator = getRoot().getEvents().getEvent().iterator();
		while (iterator.hasNext()) {
			Event ev = iterator.next();
			if (ev.getEventId() == eventId) {
				iterator.remove();
				break;
			}
		}
		// The map entry is dropped after the list entry, so neither still holds the event.
		byEventIdMap.remove(eventId);
	}

}
