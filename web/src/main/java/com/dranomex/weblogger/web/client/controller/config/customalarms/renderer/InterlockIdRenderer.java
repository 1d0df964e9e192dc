/*
 * Shows each interlock alarm id as a disabled single-cell list item. The cell holds the name of
 * the matching interlock from the list given at construction, or a localized not-found message.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms.renderer;

import com.dranomex.weblogger.web.client.controller.config.customalarms.model.InterlockModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer per gli identificativi di interlock.
 */
public class InterlockIdRenderer implements ListitemRenderer {

    private static final Logger logger = LoggerFactory.getLogger(InterlockIdRenderer.class);
    
    /**
     * Kept as the caller's list, so additions or removals made there show up in items rendered
     * afterwards.
     */
    private final List<InterlockModel> interlocks;
    
    public InterlockIdRenderer(List<InterlockModel> interlocks) {
        this.interlocks = interlocks;
    }
    
    @Override
    public void render(Listitem item, Object data) {
        logger.debug("Rendering dell'allarme {}", data);
        item.setDisabled(true);
        new Listcell(getAlarmName((Integer) data)).setParent(item);
    }
    
    /**
     * Linear scan where the first match wins; with ids [3, 5, 3] and alarmId 3, the name of the
     * first interlock is used.
     */
    private String getAlarmName(int alarmId) {
        for (InterlockModel interlock : interlocks) {
            if (interlock.getAlarmId() == alarmId) {
                return interlock.getAlarmName();
            }
        }
        logger.error("Interlock {} non trovato", alarmId);
        return Labels.getLabel("config.customAlarms.errMsgs.interlockNotFound");
    }

}
