/*
 * Collects e-mail recipients in a modal popup and reports the outcome to its opener through a
 * PopupCloseNotifier passed in the creation arguments under POPUP_CLOSE_NOTIFIER. doAfterCompose
 * must store that notifier before either handler runs. OK rejects a blank textbox; otherwise it
 * returns the text under RECIPIENTS and closes. Cancel notifies onCancelPressed and closes.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.google.common.collect.Maps;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "selectReportRecipientCtl")
public class SelectReportRecipientController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(SelectReportRecipientController.class);
    /**
     * Parametro da passare alla popup per notificare la chiusura
     */
    public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
    /**
     * Return parameter "recipients"
     */
    public static final String RECIPIENTS = "recipients";
    @ZkComponent
    private Textbox recipients;
    /**
     * Oggetto da notificare alla chiusura della popup con/senza successo.
     */
    private PopupCloseNotifier popupCloseNotifier;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        /* Inizializzazione campi */
        Map args = execution.getArg();
        // This is null if the opener supplied no notifier, and both handlers call it without a
        // check, so the opener has to pass one.
        popupCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
    }

    /**
     * Evento onOK della popup.
     */
    @ZkEvents(events = {
        @ZkEvent(id = "sendButton"),
        @ZkEvent(event = "onOK")
    })
    public void onSend() {
        logger.debug("Validazione");
        // Clears any earlier error marker, so a corrected resubmission does not keep showing it.
        Clients.clearWrongValue(recipients);
        // Null, empty or whitespace-only input shows the localized noEmpty error and keeps the
        // popup open; the text is not otherwise checked as an address.
        if (StringUtils.isBlank(recipients.getValue())) //Convalida destinatari
        {
            Clients.wrongValue(recipients, Labels.getLabel("noEmpty"));
            return;
        }

        /* Torna ok */
        Map<String, Object> returnParams = Maps.newHashMap();
        returnParams.put(RECIPIENTS, recipients.getValue());
        // The notifier runs before the popup detaches; for ReportPopupController this sends the
        // report right away.
        popupCloseNotifier.onOkPressed(returnParams);

        /* Chiusura */
        self.detach();
    }

    /**
     * Evento onCancel della popup.
     */
    @ZkEvents(events = {
        @ZkEvent(id = "cancelButton"),
        @ZkEvent(event = "onCancel")
    })
    public void onCancel() {
        logger.debug("Annullamento richiesto");

        /* Torna KO */
        popupCloseNotifier.onCancelPressed();

        /* Chiusura */
        self.detach();
    }
}
