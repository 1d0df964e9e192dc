/*
 * Lists the global ids of variables used in an alarm, one disabled row each, showing the
 * variable's fully qualified label or a localized not-found message.
 */
package com.dranomex.weblogger.web.client.controller.config.events.renderer;

import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer delle variabili all'interno dell'allarme
 *
 */
public class GlobalIdRenderer implements ListitemRenderer {
    private static final Logger logger = LoggerFactory.getLogger(GlobalIdRenderer.class);

    @Override
    public void render(Listitem item, Object data) {
        String label;

        try {
            logger.debug("Rendering della variabile {}", data);

            // Disabling the item makes the list display-only, so the user cannot select rows.
            item.setDisabled(true);

            String globalId = (String) data;
            // An unknown id makes this throw IllegalArgumentException, which is handled below.
            // Data that is not a String is not caught there.
            label = VariableLabelUtils.getFullyQualifiedLabel(globalId, false);
        } catch (IllegalArgumentException e) {
            logger.error("Variabile {} non trovata", data);
            label = Labels.getLabel("config.customAlarms.errMsgs.globalIdNotFound");
        }

        // A cell is added in both paths, so every id gets a row even when it cannot be resolved.
        new Listcell(label).setParent(item);
    }
}
