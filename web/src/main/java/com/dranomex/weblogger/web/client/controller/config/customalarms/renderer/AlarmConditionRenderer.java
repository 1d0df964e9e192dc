/*
 * Fills each list item with an alarm condition's label and stores the condition object itself as
 * the item value, so a selected item gives back the AlarmCondition.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms.renderer;

import com.dranomex.weblogger.web.client.controller.config.customalarms.AlarmCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer per le condizioni degli allarmi.
 */
public class AlarmConditionRenderer implements ListitemRenderer {

    private static final Logger logger = LoggerFactory.getLogger(AlarmConditionRenderer.class);
    
    @Override
    public void render(Listitem item, Object data) {
        logger.debug("Rendering della condizione {}", data);
        // The cast throws ClassCastException if the list model holds anything other than an
        // AlarmCondition.
        item.setLabel(((AlarmCondition) data).getLabel());
        item.setValue(data);
    }
    
}
