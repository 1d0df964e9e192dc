/*
 * Lists the user-defined virtual variables in a grid and lets the user add, edit and delete them,
 * restarting the WebLogger to apply each change. After composition, updateUI refreshes the
 * DataContext and rebuilds userModel from the registry's XvvarService. Add and edit open the
 * editMeasure.zul modal with a close notifier. On OK the notifier writes the change into a fresh
 * XvvarService from XMLServiceFactory, shows a busy overlay and echoes onRestartWL, which stops
 * the WebLogger, persists through DataContext, starts it again and reloads the grid.
 * editedGlobalId and xvvarRow carry the edited row from the opening call to its notifier.
 */
package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.devices.VariableDeleteValidator;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configXvvarCtl")
public class ConfigXvvarController extends DLComposer {
    /**
     * Event payload for onRestartWL: the modified XvvarService to persist and, for a deletion
     * only, the removed global id whose alarms and notifications DataContext then purges from the
     * database.
     */
    private static class RestartWLData {
        private final XvvarService xvvarService;
        private final String removedGlobalId;

        public RestartWLData(XvvarService xvvarService) {
            // A null removed id makes applyModifications skip the database cleanup, since it
            // checks the id with StringUtils.isBlank.
            this(xvvarService, null);
        }

        public RestartWLData(XvvarService xvvarService, String removedGlobalId) {
            this.removedGlobalId = removedGlobalId;
            this.xvvarService = xvvarService;
        }

        public XvvarService getXvvarService() {
            return xvvarService;
        }

        public String getRemovedGlobalId() {
            return removedGlobalId;
        }
    }

    /**
     * Logger della classe.
     */
    private static final Logger logger = LoggerFactory.getLogger(ConfigXvvarController.class);

    /**
     * Injected by Spring; used only by onRestartWL to stop and start the WebLogger around
     * persisting.
     */
    @Autowired

    private WebLoggerController wlCtl;

    /**
     * Set by onModify and read by modifyPopupCloseNotifier to know which variable the popup result
     * belongs to; it keeps the last edited id after the popup closes.
     */
    private String editedGlobalId;

    /**
     * Griglia dell'utente.
     */
    @ZkComponent
    private Grid userGrid;

    /**
     * Datacontext
     */
    private final DataContext dataContext = new DataContext();

    /**
     * Row being edited or created. The modify notifier takes its condition from it, and the add
     * notifier hands it to DataContext.add, which copies its condition only when at least one
     * variable is referenced.
     */
    private VariableRow xvvarRow;

    /**
     * Metodo chiamato al termine della creazione del controller, usato per
     * aggiornare l'interfaccia utente.
     *
     * @param comp
     * @throws Exception
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        logger.debug("doAfterCompose");
        updateUI();
    }

    /**
     * Popola i model con i dati prodotti dal data context.
     */
    private void updateModels() {
        // Refresh first so the user id list is reread from the registry's XvvarService rather than
        // reusing what the constructor loaded.
        dataContext.update();
        List<String> userGlobalIds = dataContext.getUserGlobalIds();

        /* update grid */
        updateModel(userModel, userGlobalIds);

        /* update grids visibility */
        boolean visibleUserGrid = !userGlobalIds.isEmpty();
        // The grid is hidden when there are no user-defined variables; setVisible is called only
        // when visibility actually changes.
        if (visibleUserGrid != userGrid.isVisible()) {
            userGrid.setVisible(visibleUserGrid);
        }
    }

    /**
     * Aggiorna un singolo modello.
     *
     * @param model model da aggiornare
     * @param globalIds lista di globalId con i quali aggiornare il model
     */
    private void updateModel(ListModelList model, List<String> globalIds) {
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        List<VariableRow> rows = new ArrayList<>();
        for (String globalId : globalIds) {
            // Ids the registry does not know as virtual are logged and left out of the grid
            // instead of failing the whole refresh.
            if (!xvvarService.isVirtualVar(globalId)) {
                logger.error("La variabile {} non è virtuale", globalId);
                continue;
            }

            VariableRow newRow = new VariableRow(globalId);
            newRow.setCondition(xvvarService.getVirtualVar(globalId).getCondition());
            newRow.setLabel(xvvarService.getVirtualVar(globalId).getLabel().getValue());
            newRow.setName(xvvarService.getVirtualVar(globalId).getLabel().getValue());
            rows.add(newRow);
        }

        // Rows are sorted with the shared VariableRowSorter before entering the model, so grid
        // order does not depend on the registry's id order.
        Collections.sort(rows, VARIABLE_ROW_SORTER);

        /* Il clear e l'addAll in serie scatena un refresh della griglia */
        model.clear();
        model.addAll(rows);
    }

    /**
     * Gestisce l'evento per la modifica della variabile.
     *
     * @param row riga editata
     */
    public void onModify(VariableRow row) {
        String globalId = row.getXvvarGlobalId();
        // Stored before the popup opens because the close notifier is shared and has no other way
        // to learn which variable was edited.
        this.editedGlobalId = globalId;
        logger.debug("Apro la pagina di selezione variabili per {}", globalId);
        dataContext.getModifyPopupArgs(row, modifyPopupCloseNotifier);
        this.xvvarRow = row;
        openEditPopup(userModel, xvvarRow, false, modifyPopupCloseNotifier);
    }

    @ZkEvent(id = "addUserXvvar")
    public void onAddUserVariable() {
        logger.debug("Apro la pagina di creazione variabile virtuale");
        // A blank row is handed to the popup as the edited model and later passed to
        // DataContext.add by the add notifier.
        xvvarRow = new VariableRow();
        dataContext.getAddPopupArgs(addPopupCloseNotifier);
        openEditPopup(userModel, xvvarRow, true, addPopupCloseNotifier);
    }

    /**
     * Apre la modale di modifica della variabile.
     */
    public void openEditPopup(List<VariableRow> eventModel, VariableRow modelToEdit, boolean newXvvar,
                              PopupCloseNotifier popupCloseNotifier) {
        Map<String, Object> args = new HashMap<String, Object>();
        // The popup receives the new/edit flag, the row and the notifier whose onOkPressed this
        // controller implements.
        args.put("isnewXvvar", newXvvar);
        args.put("editedEventModel", modelToEdit);
        args.put("popupCloseNotifier", popupCloseNotifier);
        Window window = (Window) Executions.createComponents("/config/customization/editMeasure.zul", null, args);
        window.setTitle(Labels.getLabel("measurePanel.title"));
        try {
            // Errors from opening the modal are logged and shown as a generic error instead of
            // propagating.
            window.doModal();
        } catch (Exception e) {
            logger.error("Errore durante l'apertura della finestra modale di modifica evento", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }

    /**
     * Gestisce l'eliminazione di una variabile.
     *
     * @param row la riga da eliminare
     */
    public void onDelete(final VariableRow row) {
        MessageBoxUtil.showWarningQuestion("config.xvvar.delete.confirm", new Object[]{row.getLabel()}, new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Only the OK button acts; any other event from the confirmation box leaves the
                // variable untouched.
                if (event.getName().equals("onOK")) {
                    logger.debug("Richiesta eliminazione della variabile virtuale {} \"{}\" definita dall'utente", row.getXvvarGlobalId(), row.getLabel());

                    XvvarService modifiableXvvarService = XMLServiceFactory.newXvvarService();

                    // When the validator refuses, nothing is removed, no restart is requested and
                    // no message is shown here.
                    if (VariableDeleteValidator.canDeleteVariable(row.getXvvarGlobalId())) {
                        modifiableXvvarService.remove(row.getXvvarGlobalId());
                        Clients.showBusy(Labels.getLabel("weblogger.stopping"));
                        // echoEvent returns at once and the event is handled in a later request,
                        // so the busy overlay reaches the browser before the long restart starts.
                        Events.echoEvent("onRestartWL", self, new RestartWLData(modifiableXvvarService, row.getXvvarGlobalId()));
                    }
                }
            }
        });
    }

    /**
     * Aggiorna l'interfaccia utente
     */
    private void updateUI() {
        updateModels();
    }

    /**
     * Gestisce l'evento di riavvio del weblogger.
     *
     * @param event evento contenente come data il servizio xvvar da salvare
     */
    @ZkEvent(event = "onRestartWL")
    public void onRestartWL(Event event) {
        logger.debug("Riavvio WebLogger");
        // True only between a successful shutdown and a successful start. If persisting throws
        // after shutdown, it is true and one restart is attempted; if shutdownWeblogger itself
        // throws, it stays false and no start is tried.
        boolean restartPending = false;
        try {
            wlCtl.shutdownWeblogger();
            restartPending = true;

            RestartWLData data = (RestartWLData) event.getData();
            // Persist while the WebLogger is stopped; for a deletion this also removes the
            // variable's alarms and their notifications from the database.
            dataContext.applyModifications(data.getXvvarService(), data.getRemovedGlobalId());

            wlCtl.startWeblogger(true);
            // Cleared right after a successful start, so a failure in the later UI refresh does
            // not trigger a second start.
            restartPending = false;
            Clients.clearBusy();
            updateUI();
            logger.debug("Salvataggio effettuato correttamente");
        } catch (Exception e) {
            if (restartPending) {
                try {
                    // A failed start during recovery is only logged, so the user still sees the
                    // save error below.
                    wlCtl.startWeblogger(true);
                } catch (Exception ex) {
                    logger.error("Errore durante il riavvio del WebLogger", ex);
                }
            }
            Clients.clearBusy();
            MessageBoxUtil.showError("config.errMsg.configSaveError");
            logger.error("Errore durante il riavvio del WebLogger", e);
        }
    }

    /**
     * Handler della chiusura della popup di modifica.
     */
    private final PopupCloseNotifier modifyPopupCloseNotifier = new PopupCloseNotifierAdapter() {

        @Override
        @SuppressWarnings({"unchecked"})
        public void onOkPressed(Map<String, Object> parameters) {
            logger.debug("Ricevuto evento di selezione variabili");

            /* ricreo il set per evitare problemi di mutazione quando poi controllo se sono state apportate modifiche alla selezione */
            Set<String> selectedVariables = new HashSet((List<String>) parameters.get("resultSelectedVariables"));
            String name = (String) parameters.get("resultVarName");
            try {
                XvvarService modifiableXvvarService = XMLServiceFactory.newXvvarService();

                // modify returns whether anything changed, but the result is not used, so a
                // restart is requested even when nothing differs.
                dataContext.modify(modifiableXvvarService, editedGlobalId, selectedVariables, name, xvvarRow.getCondition());

                Clients.showBusy(Labels.getLabel("weblogger.stopping"));
                Events.echoEvent("onRestartWL", self, new RestartWLData(modifiableXvvarService));
            } catch (Exception e) {
                logger.error("Errore durante il salvataggio della configurazione xvvar", e);
                MessageBoxUtil.showError("config.errMsg.configSaveError");
            }
        }
    };

    /**
     * Handler della chiusura della popup di creazione della variabile virtuale.
     */
    private final PopupCloseNotifier addPopupCloseNotifier = new PopupCloseNotifierAdapter() {

        @Override
        @SuppressWarnings({"unchecked"})
        public void onOkPressed(Map<String, Object> parameters) {
            logger.debug("Ricevuto evento di selezione variabili");

            Set<String> selectedVariables = new HashSet((List<String>) parameters.get("resultSelectedVariables"));
            String name = (String) parameters.get("resultVarName");
            try {
                XvvarService modifiableXvvarService = XMLServiceFactory.newXvvarService();
                // DataContext.add generates the new global id and numeric id itself; the returned
                // id is not used here.
                dataContext.add(modifiableXvvarService, selectedVariables, name, xvvarRow);

                Clients.showBusy(Labels.getLabel("weblogger.stopping"));
                Events.echoEvent("onRestartWL", self, new RestartWLData(modifiableXvvarService));
            } catch (Exception e) {
                logger.error("Errore durante il salvataggio della configurazione xvvar", e);
                MessageBoxUtil.showError("config.errMsg.configSaveError");
            }
        }
    };

    /**
     * Model bound to the grid; updateModel replaces its whole contents on each refresh.
     */
    @ZkModel
    private final ListModelList userModel = new BindingListModelList(new LinkedList(), true);

    private static final VariableRowSorter VARIABLE_ROW_SORTER = new VariableRowSorter();
}
