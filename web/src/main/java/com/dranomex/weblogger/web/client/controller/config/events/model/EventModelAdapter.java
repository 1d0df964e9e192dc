/*
 * Converts between schema Events and the EventModels shown in the events grid. createGridModel
 * loads every event through the registry's XvarService, calling getAllEvents with false, and wraps
 * each one in a model. createXvarEvent goes the other way: it builds a new Event from an edited
 * model and joins the snapshot id set back into a comma-separated string.
 */
package com.dranomex.weblogger.web.client.controller.config.events.model;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;

import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EventModelAdapter {
    private static final Logger logger = LoggerFactory.getLogger(EventModelAdapter.class);

    /**
     * Exceptions from the registry lookup or the service pass to the caller. An empty event
     * collection gives an empty list.
     */
    public List<EventModel> createGridModel() throws Exception {
        logger.debug("Creazione model della grid di editing eventi");
        List<EventModel> gridModel = new ArrayList<EventModel>();
        
        Collection<Event> events = WebLoggerRegistry.get(XvarService.class).getAllEvents(false);
        for (Event ev : events) {
            gridModel.add(createSingleModel(ev));
        }

        return gridModel;
    }

    /**
     * Starts from the Event-based constructor and then sets the fields from the same Event.
     */
    private EventModel createSingleModel(final Event event) throws Exception {
        logger.debug("Creazione model per evento con id {}", event.getEventId());

        EventModel model = new EventModel(event);
        model.setName(event.getName());
        model.setEnabled(event.isEnabled());
        model.setEventId(event.getEventId());
        model.setName(event.getName());
        model.setCondition(event.getCondition());
        model.setDelayOn(event.getDelayOn());
        model.setDelayOff(event.getDelayOff());
        model.setType(event.getType());
        model.setEnabled(event.isEnabled());
        model.setBooleanCompareValue(event.isBooleanCompareValue());
        model.setNumericCompareValue(event.getNumericCompareValue());
        model.setComparisonOperator(event.getComparisonOperator());



        // A null or empty id string leaves the set the constructor already built. Otherwise the
        // set is replaced with a new HashSet parsed from the same comma-separated string.
        if (event.getSnapshotGlobalIds() != null && !event.getSnapshotGlobalIds().isEmpty()) {
            String[] array = StringUtils.split(event.getSnapshotGlobalIds(), ',');
            model.setSnapshotGlobalIds(new HashSet<String>(Arrays.asList(array)));
        }

        // Takes the Event's write-action strings as they are, nulls included.
        model.setActionsOnEventTriggerON(event.getEventONWriteActions());
        model.setActionsOnEventTriggerOFF(event.getEventOFFWriteActions());

        return model;
    }

    /**
     * Builds a new Event from the model's field values.
     */
    public Event createXvarEvent(EventModel model)  throws DatatypeConfigurationException {
        logger.debug("Creazione allarme custom con id {}", model.getEventId());

        Event event = new Event();
        event.setEventId(model.getEventId());
        event.setName(model.getName());
        event.setCondition(model.getCondition());
        event.setDelayOn(model.getDelayOn());
        event.setDelayOff(model.getDelayOff());
        event.setType(model.getType());
        event.setEnabled(model.isEnabled());
        event.setBooleanCompareValue(model.getBooleanCompareValue());
        event.setNumericCompareValue(model.getNumericCompareValue());
        event.setComparisonOperator(model.getComparisonOperator());

        // Joins the ids with commas; for example {x, y} becomes "x,y" or "y,x", depending on
        // HashSet order. A null or empty set gives "".
        String globalIds = "";
        if (model.getSnapshotGlobalIds() != null && !model.getSnapshotGlobalIds().isEmpty()) {
            for (String s :model.getSnapshotGlobalIds()) {
                if (!globalIds.equals("")) {
                    globalIds += ",";
                }
                globalIds += s;
            }
        }
        event.setSnapshotGlobalIds(globalIds);
        // The Event's value is filled with the model's name.
        event.setValue(model.getName());
        event.setEventONWriteActions(model.getActionsOnEventTriggerON());
        event.setEventOFFWriteActions(model.getActionsOnEventTriggerOFF());

        return event;
    }
}
