/*
 * Shows each alarm condition in a ZK list as its label, and keeps the condition object itself as
 * the item's value.
 */
package com.dranomex.weblogger.web.client.controller.config.events.renderer;

import com.dranomex.weblogger.web.client.controller.config.customalarms.AlarmCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer delle condizioni di Allarmi
 *
 */
public class AlarmConditionRenderer implements ListitemRenderer {

    private static final Logger logger = LoggerFactory.getLogger(AlarmConditionRenderer.class);

    @Override
    public void render(Listitem item, Object data) {
        logger.debug("Rendering della condizione {}", data);
        // The data must be an AlarmCondition, or the cast throws ClassCastException.
        item.setLabel(((AlarmCondition) data).getLabel());
        // Storing the object lets a selection handler get the AlarmCondition back from the
        // Listitem.
        item.setValue(data);
    }
}
