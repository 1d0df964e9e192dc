/*
 * Shows interlock alarm ids by name. It looks each id up in the InterlockModel list given to the
 * constructor, and falls back to a localized message when there is no match.
 */
package com.dranomex.weblogger.web.client.controller.config.events.renderer;

import com.dranomex.weblogger.web.client.controller.config.customalarms.model.InterlockModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer degli interlock all'interno dell'allarme
 *
 */
public class InterlockIdRenderer implements ListitemRenderer {
    private static final Logger logger = LoggerFactory.getLogger(InterlockIdRenderer.class);

    private final List<InterlockModel> interlocks;

    /**
     * Keeps the list reference it is given, so later changes to that list show up in later
     * renders.
     */
    public InterlockIdRenderer(List<InterlockModel> interlocks) {
        this.interlocks = interlocks;
    }

    @Override
    public void render(Listitem item, Object data) {
        logger.debug("Rendering dell'allarme {}", data);

        item.setDisabled(true);
        // Each data item must be an Integer alarm id.
        new Listcell(getAlarmName(((Integer) data).intValue())).setParent(item);
    }

    /**
     * Linear scan that returns the name of the first interlock with a matching id. For example,
     * ids [3, 7] and a lookup of 7 return the second entry's name.
     */
    private String getAlarmName(int alarmId) {
        for (InterlockModel interlock : interlocks) {
            if (interlock.getAlarmId() == alarmId) {
                return interlock.getAlarmName();
            }
        }

        // No match is logged as an error, and the not-found label is shown in place of the name.
        logger.error("Interlock {} non trovato", alarmId);
        return Labels.getLabel("config.customAlarms.errMsgs.interlockNotFound");
    }
}
