/*
 * Opens modal ZK windows for the events page. One builds the event edit window from editEvent.zul,
 * passing the event to edit, whether it is new, and the notifier to call when it closes. The other
 * opens the variable selector, limited to a single selection. Both catch errors from doModal, log
 * them and show a generic error box instead of throwing.
 */
package com.dranomex.weblogger.web.client.controller.config.events;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModel;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class ModalPopupManager {
    
    private static final Logger logger = LoggerFactory.getLogger(ModalPopupManager.class);
    
    public static void openEditPopup(List<EventModel> eventModel, EventModel modelToEdit, boolean newEvent, PopupCloseNotifier popupCloseNotifier) {
        // These entries reach the created page as its argument map, so the keys must match what
        // that page reads.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("isNewEvent", newEvent);
        args.put("editedEventModel", modelToEdit);
        args.put("popupCloseNotifier", popupCloseNotifier);

        final Window window = (Window) Executions.createComponents("/config/customization/editEvent.zul", null, args);
        window.setTitle(Labels.getLabel("config.events.newEventTitle"));
        
        try {
            // A failure here is caught, so callers never see an exception from this method.
            window.doModal();
        }
        catch (Exception e) {
            logger.error("Errore durante l'apertura della finestra modale di modifica evento", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }
    
    public static void openVariableSelector(final EventModel model, PopupCloseNotifier popupCloseNotifier) {
        logger.debug("Apertura popup di selezione variabili di cui effettuare lo snapshot {}", model.getEventId());
        
        Map<String, Object> args = new HashMap<String, Object>();
        // A blank or null event name gives a localized placeholder title instead of the name.
        final boolean noName = StringUtils.isBlank(model.getName());
        final String title = noName ? Labels.getLabel("config.events.popup.titleNoName") : model.getName();
        args.put("title", title);
        // The selector allows only one variable to be chosen.
        args.put("maxSelectionCount", 1);
        args.put("popupCloseNotifier", popupCloseNotifier);
        
        final Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args);
        try {
            window.doModal();
        }
        catch (Exception e) {
            logger.error("Errore durante l'apertura della finestra modale di selezione variabili", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }
}
