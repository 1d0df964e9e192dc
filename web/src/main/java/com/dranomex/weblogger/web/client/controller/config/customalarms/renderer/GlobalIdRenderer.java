/*
 * Shows each variable id in a list as one disabled cell holding its fully qualified label. When
 * the label lookup rejects the id, it falls back to a localized not-found message.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms.renderer;

import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer per gli identificativi di variabile.
 */
public class GlobalIdRenderer implements ListitemRenderer {

    private static final Logger logger = LoggerFactory.getLogger(GlobalIdRenderer.class);
    
    @Override
    public void render(Listitem item, Object data) {
        try {
            logger.debug("Rendering della variabile {}", data);
            // Disabled so the items are display-only and cannot be selected.
            item.setDisabled(true);
            String globalId = (String) data;
            String label = VariableLabelUtils.getFullyQualifiedLabel(globalId, false);
            new Listcell(label).setParent(item);
        } catch (IllegalArgumentException e) {
            logger.error("Variabile {} non trovata", data);
            new Listcell(Labels.getLabel("config.customAlarms.errMsgs.globalIdNotFound")).setParent(item);
        }
        
    }

}
