/*
 * Keeps the items, custom alarms and events of an xvar document, whose root ItemList is reached
 * through getRoot() from BaseXfileDAO, and answers lookups on them. Items are indexed in two
 * in-memory caches, one by global id and one by device/variable pair, and events in a third keyed
 * by event id, all built once at construction. Custom alarms are read straight from the root. Each
 * add or remove edits the root's list first and then the matching caches, so items and events
 * should change only through these methods to keep caches and document in step.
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

public class XvarDAO extends BaseXfileDAO<ItemList>
{
    private final transient Logger logger = LoggerFactory.getLogger(XvarDAO.class);

    /** Cache variabili per GlobaId */
    private final Map<String, Item> byGlobalIdMap = new HashMap<String, Item>();

    /**
     * Cache of events by eventId, filled from getEvents() at construction and kept in step by
     * addEvent and removeEvent; its containsKey is the only duplicate and existence check for
     * events.
     */
    private final Map<Integer, Event> byEventIdMap = new HashMap<Integer, Event>();

    /** Cache variabili per DeviceId e VariableId */
    private final Table<Integer, Integer, Item> byDeviceIdTable = HashBasedTable.create();

    public XvarDAO(String xvarFilePath) throws InvalidXmlConfigException
    {
        super(xvarFilePath);
        // populateCache must follow super(xvarFilePath) because it reads getRoot() to build the
        // caches.
        populateCache();
    }

    private void populateCache()
    {
        logger.debug("Popolamento cache");
        // Both item caches are filled in one pass; on a repeated globalId or a repeated
        // device/variable pair, put overwrites, so the later item in the list wins that key.
        for (Item xvarItem : getRoot().getItem())
        {
            XvarElement xvarElem = xvarItem.getXvarElement();
            byGlobalIdMap.put(xvarElem.getGlobalId(), xvarItem);
            int deviceId = xvarElem.getDeviceId();
            // Row key is deviceId and column key is variableId, so device 3, variable 12 is stored
            // at cell (3, 12).
            byDeviceIdTable.put(deviceId, xvarElem.getVariableId(), xvarItem);
        }
        // getEvents returns an empty list when the root has no events element, so such a file
        // leaves byEventIdMap empty.
        for (Event ev : getEvents())
        {
        	byEventIdMap.put(ev.getEventId(), ev);
        }
    }

    /**
     * @return la lista di tutti gli Item presenti nel file xvar.
     */
    public List<Item> getItems()
    {
        logger.debug("Recupero tutti gli Item");
        // Values come from the globalId cache, so they follow HashMap order rather than file
        // order; copyOf gives a snapshot that callers cannot modify and that later adds or removes
        // do not change.
        return ImmutableList.copyOf(byGlobalIdMap.values());
    }

    /**
     * @return la lista di tutti gli Item presenti nel file xvar del device specificato.
     */
    public List<Item> getItems(int deviceId)
    {
        logger.debug("Recupero tutti gli Item del device {}", deviceId);
        // row(deviceId) maps variableId to Item for that device; an unknown device gives an empty
        // row, so the result is an empty list rather than an exception.
        return ImmutableList.copyOf(byDeviceIdTable.row(deviceId).values());
    }

    /**
     * @return l'Item specificato.
     * @throws IllegalArgumentException se non esiste alcun item associato al globaId specificato
     */
    public Item getItem(String globalId) throws IllegalArgumentException
    {
        // Checked before get so an unknown id throws instead of returning null.
        if (!byGlobalIdMap.containsKey(globalId))
        {
            throw new IllegalArgumentException("Il globalId " + globalId + " non è stato trovato");
        }

        return byGlobalIdMap.get(globalId);
    }

    /**
     * @return l'Item specificato.
     * @throws IllegalArgumentException se non esiste alcun item associato al deviceId e al variableId specificato
     */
    public Item getItem(int deviceId, int variableId) throws IllegalArgumentException
    {
        // Linear scan over the globalId cache comparing both ids and returning the first match in
        // hash order; itemExists(int, int) answers the same question from byDeviceIdTable.
        for (Item item : byGlobalIdMap.values())
        {
            XvarElement xvarElem = item.getXvarElement();
            if (xvarElem.getDeviceId() == deviceId && xvarElem.getVariableId() == variableId)
            {
        	return item;
            }
        }
        throw new IllegalArgumentException("Variabile con deviceId " + deviceId + " e variableId " + variableId + " non trovata");
    }

    /**
     * @return la lista degli allarmi predefiniti presenti nel file xvar.
     */
    public List<Alarm> getPredefinedAlarms()
    {
        logger.debug("Recupero tutti gli allarmi predefiniti");
        List<Alarm> alarms = new ArrayList<Alarm>();
        // Collects each item's predefined alarm, skipping items that have none; a file with no
        // alarms gives an empty immutable list.
        for (Item item : byGlobalIdMap.values())
        {
            if (item.getAlarm() != null)
            {
                alarms.add(item.getAlarm());
            }
        }

        return ImmutableList.copyOf(alarms);
    }

    /**
     * @return true se l'Item esiste, false altrimenti.
     */
    public boolean itemExists(String globalId)
    {
        logger.debug("Controllo l'esistenza del globalId {}", globalId);
        return byGlobalIdMap.containsKey(globalId);
    }

    /**
     * @return true se l'Item esiste, false altrimenti.
     */
    public boolean itemExists(int deviceId, int variableId)
    {
        logger.debug("Controllo l'esistenza della variabile {} del device {}", variableId, deviceId);
        // Table.contains is true only when the cell for both deviceId and variableId holds an
        // item.
        return byDeviceIdTable.contains(deviceId, variableId);
    }


    public void addItem(Item item) throws IllegalArgumentException
    {
        String globalId = item.getXvarElement().getGlobalId();
        logger.debug("Inserisco l'item con globalId {}", globalId);
        // The check runs before the root list is touched, so a rejected item leaves document and
        // caches unchanged. Only globalId is checked: an item with an existing device/variable
        // pair replaces that cell in byDeviceIdTable.
        if (byGlobalIdMap.containsKey(globalId))
        {
            throw new IllegalArgumentException("E' già presente una variabile con lo stesso globalId");
        }
        getRoot().getItem().add(item);

        // Aggiunge l'item alle cache
        byGlobalIdMap.put(globalId, item);
        int deviceId = item.getXvarElement().getDeviceId();
        byDeviceIdTable.put(deviceId, item.getXvarElement().getVariableId(), item);
    }

    void removeItem(String globalId) throws IllegalArgumentException
    {
        logger.debug("Rimuovo l'item con globalId {}", globalId);
        // Package-private. Existence is decided by the cache, so an unknown id throws before the
        // root list is changed.
        if (!byGlobalIdMap.containsKey(globalId))
        {
            throw new IllegalArgumentException("Il globalId " + globalId + " non è stato trovato");
        }

        // Rimuove l'item dal file xml
        for (Iterator<Item> iterator = getRoot().getItem().iterator(); iterator.hasNext(); )
        {
            Item item = iterator.next();
            if (item.getXvarElement().getGlobalId().equals(globalId))
            {
                iterator.remove();
                // Stops at the first item with this globalId, matching the single entry the cache
                // holds for it.
                break;
            }
        }

        // Rimuove l'item dalle cache di variabili
        Item item =  byGlobalIdMap.remove(globalId);
        // The ids come from the item just removed from the cache, so the table cell for its
        // device/variable pair is dropped; remove returns non-null here because containsKey was
        // checked above.
        int deviceId = item.getXvarElement().getDeviceId();
        int localId = item.getXvarElement().getVariableId();
        byDeviceIdTable.remove(deviceId, localId);
    }

    /**
     * @return la lista degli allarmi custom presenti nel file xvar.
     */
    public List<CustomAlarm> getCustomAlarms()
    {
        logger.debug("Recupero tutti gli allarmi custom");
        // A missing customAlarms element yields an empty list rather than null; the caller gets a
        // snapshot that later adds or removes do not change.
        return ImmutableList.copyOf(getRoot().getCustomAlarms() == null ? new ArrayList<CustomAlarm>() : getRoot().getCustomAlarms().getCustomAlarm());
    }

    /**
     * @return la lista degli eventi custom presenti nel file xvar.
     */
    public List<Event> getEvents()
    {
        logger.debug("Recupero tutti gli eventi custom");
        return ImmutableList.copyOf(getRoot().getEvents() == null ? new ArrayList<Event>() : getRoot().getEvents().getEvent());
    }


    /**
     * @return l'allarme custom specificato.
     * @throws IllegalArgumentException se l'allarme non esiste
     */
    public CustomAlarm getCustomAlarm(int alarmId) throws IllegalArgumentException
    {
        logger.debug("Recupero l'allarme custom con id {}", alarmId);
        // With no customAlarms element no alarm can match, so the same not-found exception is
        // thrown.
        if (getRoot().getCustomAlarms() == null)
        {
            throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
        }
        List<CustomAlarm> alarms = getRoot().getCustomAlarms().getCustomAlarm();
        for (CustomAlarm alarm : alarms)
        {
            // Returns the first alarm in list order with this id.
            if (alarm.getAlarmId() == alarmId)
            {
                return alarm;
            }
        }
        throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
    }

    public void addCustomAlarm(CustomAlarm customAlarm) throws IllegalArgumentException
    {
        logger.debug("Inserisco l'allarme custom con id {}", customAlarm.getAlarmId());
        // The customAlarms container is created on the first add. The alarm is appended without a
        // check on alarmId, so when ids repeat, getCustomAlarm and removeCustomAlarm act on the
        // first one in the list.
        if (getRoot().getCustomAlarms() == null)
        {
            getRoot().setCustomAlarms(new CustomAlarms());
        }
        getRoot().getCustomAlarms().getCustomAlarm().add(customAlarm);
    }

    public void removeCustomAlarm(int alarmId) throws IllegalArgumentException
    {
        logger.debug("Rimuovo l'allarme custom con id {}", alarmId);
        if (getRoot().getCustomAlarms() == null)
        {
            throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
        }

        List<CustomAlarm> alarms = getRoot().getCustomAlarms().getCustomAlarm();
        for (Iterator<CustomAlarm> iterator = alarms.iterator(); iterator.hasNext(); )
        {
            // Each element is read through its Alarm type for getAlarmId; returning after the
            // first removal leaves any later alarm with the same id in place.
            Alarm alarm = iterator.next();
            if (alarm.getAlarmId() == alarmId)
            {
                iterator.remove();
                return;
            }
        }
        throw new IllegalArgumentException("Allarme con alarmId " + alarmId + " non trovato");
    }

	public void addEvent(Event event) throws IllegalArgumentException
	{
		
		int eventId = event.getEventId();
        logger.debug("Inserisco l'evento eventId {}", eventId);
        // A repeated eventId is rejected before the events container is created or the list
        // changed.
        if (byEventIdMap.containsKey(event.getEventId()))
        {
            throw new IllegalArgumentException("E' già presente una variabile con lo stesso globalId");
        }
        if (getRoot().getEvents() == null)
        {
            // The events container is created on the first add when the file had none.
            getRoot().setEvents(new Events());
        }
        getRoot().getEvents().getEvent().add(event);
        
        //Update Cache
        byEventIdMap.put(event.getEventId(), event);
	}

    void removeEvent(int eventId) throws IllegalArgumentException
    {
        logger.debug("Rimuovo l'event con eventId {}", eventId);
        // Package-private. The cache alone decides whether the id exists, so an unknown id throws
        // before the document is touched.
        if (!byEventIdMap.containsKey(eventId))
        {
            throw new IllegalArgumentException("Il globalId " + eventId + " non è stato trovato");
        }
        if (getRoot().getEvents() == null)
        {
            // When the root has no events element an empty one is set, so the loop below has a
            // list to walk; no element then matches and only the cache entry is removed.
            getRoot().setEvents(new Events());
        }
        
        // Rimuove l'evento dal file xml
        for (Iterator<Event> iterator = getRoot().getEvents().getEvent().iterator(); iterator.hasNext(); )
        {
        	Event ev = iterator.next();
            if (ev.getEventId() == eventId)
            {
                iterator.remove();
                // Stops at the first event with this id, matching the single entry byEventIdMap
                // holds for it.
                break;
            }
        }

        // Rimuove l'evento dalla cache degli eventi
        byEventIdMap.remove(eventId);
    }
}
