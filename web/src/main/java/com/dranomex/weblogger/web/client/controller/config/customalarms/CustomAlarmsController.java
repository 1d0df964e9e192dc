/*
 * Drives the custom alarms page. Alarms load into a bound list model through modelAdapter, and the
 * row renderer and popups let the user add, duplicate, edit and delete them, with buttonBar's
 * dirty flag marking unsaved work. Saving validates names and checks license limits against an
 * XvarService rebuilt from the grid. It then echoes onRestartWL, which stops WebLogger, writes the
 * custom alarms, deletes history of removed alarms and starts it again. newAlarmIds and
 * deletedAlarmIds are shared by these steps and are cleared on undo and after a successful save.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.CustomAlarmModel;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.ModelAdapter;
import com.dranomex.weblogger.web.client.controller.config.customalarms.renderer.CustomAlarmRenderer;
import com.dranomex.weblogger.web.client.controller.config.license.LicenseInfoModelFactory;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

@Controller
@ZkController(name = "customAlarmsCtl")
public class CustomAlarmsController extends DLComposer {
    private static final Logger logger = LoggerFactory.getLogger(CustomAlarmsController.class);

    @ZkComponent
    private ButtonBar buttonBar;

    @Autowired
    private ModelAdapter modelAdapter;

    @Autowired
    private WebLoggerController wlCtl;

    @Autowired
    private LicenseValidations licenseValidations;

    @Autowired
    private LicenseInfoModelFactory licenseInfoModelFactory;

    @Autowired
    private WLWebClientPathUtil pathUtil;

    /**
     * Ids removed from the grid since the last undo or successful save. onRestartWL deletes their
     * alarm history rows.
     */
    private final Set<Integer> deletedAlarmIds = new HashSet<Integer>();

    /**
     * Ids created by add or duplicate since the last undo or save. An id is recorded when the
     * popup opens, before OK is pressed.
     */
    private final Set<Integer> newAlarmIds = new HashSet<Integer>();

    /**
     * Backs the grid rows. Once the listener in doAfterCompose is attached, every add, remove, set
     * or clear here marks the page dirty.
     */
    @ZkModel
    private final ListModelList customAlarmsModel = new BindingListModelList(new LinkedList<CustomAlarmModel>(), true);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first so that self and the annotated fields are ready before getFellow and
        // buttonBar are used.
        super.doAfterCompose(comp);

        ((Grid) self.getFellow("customAlarmsGrid")).setRowRenderer(new CustomAlarmRenderer() {

            @Override
            public void setDirty() {
                buttonBar.setDirty(true);
            }

            @Override
            public void modifyAlarm(final CustomAlarmModel editedAlarmModel) {
                // The popup edits the alarm already in the list, so no list event fires: on OK
                // the alarm is set again in the list, which redraws its row, and the dirty flag
                // is set by hand.
                ModalPopupManager.openEditPopup(customAlarmsModel, editedAlarmModel, false,
                        new PopupCloseNotifierAdapter() {
                            @Override
                            public void onOkPressed() {
                                customAlarmsModel.set(customAlarmsModel.indexOf(editedAlarmModel), editedAlarmModel);
                                setDirty();
                            }
                        });
            }

            @Override
            public void deleteAlarm(final CustomAlarmModel deletedAlarmModel) {
                // The service configurations hold alarm ids as strings, so the numeric id is
                // converted before the lookups.
                String alarmid = String.valueOf(deletedAlarmModel.getAlarmId());
                // An alarm referenced by any of the twelve service configurations cannot be
                // deleted. The error is shown and no confirmation is asked.
                if (AWSCFG.getCustomAlarmsIds().contains(alarmid) || CUMULOCITYCFG.getCustomAlarmsIds().contains(alarmid)
                        || HONOCFG.getCustomAlarmsIds().contains(alarmid)
                        || IOTCENTRALCFG.getCustomAlarmsIds().contains(alarmid)
                        || IOTHUBCFG.getCustomAlarmsIds().contains(alarmid)
                        || MONGODBCFG.getCustomAlarmsIds().contains(alarmid)
                        || MQTTCFG.getCustomAlarmsIds().contains(alarmid)
                        || OPCUACFG.getCustomAlarmsIds().contains(alarmid)
                        || SQLCFG.getCustomAlarmsIds().contains(alarmid)
                        || TEAMVIEWERCFG.getCustomAlarmsIds().contains(alarmid)
                        || THINGWORXCFG.getCustomAlarmsIds().contains(alarmid)
                        || VODAFONECFG.getCustomAlarmsIds().contains(alarmid)) {
                    MessageBoxUtil.showError("config.events.eventsinservices");
                    return;
                }
                String msg;
                // An id in newAlarmIds was created in this session, so the plain confirmation key
                // is used. Otherwise the WithHistory key is chosen, since onRestartWL deletes the
                // history rows of deleted ids.
                if (newAlarmIds.contains(deletedAlarmModel.getAlarmId())) {
                    msg = "config.customAlarms.confirmDelete";
                } else {
                    msg = "config.customAlarms.confirmDeleteWithHistory";
                }

                MessageBoxUtil.showWarningQuestion(msg, new Object[] { deletedAlarmModel.getName() },
                        new EventListener() {

                    @Override
                    public void onEvent(Event event) throws Exception {
                        // Only OK proceeds. Even then deleteAlarmFromModel may still refuse if
                        // other alarms use this one as an interlock.
                        if (event.getName().equals(Messagebox.ON_OK)) {
                            deleteAlarmFromModel(deletedAlarmModel);
                        }
                    }
                });
            }

            @Override
            public void duplicateAlarm(CustomAlarmModel alarmModel) {
                logger.debug("Duplicazione bean allarme custom");
                int newAlarmId = getNextAlarmId();
                newAlarmIds.add(newAlarmId);
                // The copy keeps all settings. Its name is cleared so validate forces the user to
                // give it a new one before saving. The popup opens as for an existing alarm, so it
                // shows the copied condition and variables.
                final CustomAlarmModel newAlarm = new CustomAlarmModel(alarmModel);
                newAlarm.setAlarmId(newAlarmId);
                newAlarm.setName("");
                // The copy is always enabled, even if the source alarm was disabled.
                newAlarm.setEnabled(true);
                logger.debug("Modifica allarme nel popup");
                ModalPopupManager.openEditPopup(customAlarmsModel, newAlarm, false,
                        new PopupCloseNotifierAdapter() {
                    @Override
                    public void onOkPressed() {
                        logger.debug("Allarme modificato e inserito");
                        // The copy joins the grid only on OK. On cancel nothing is added, but its
                        // id remains in newAlarmIds.
                        customAlarmsModel.add(newAlarm);
                        buttonBar.setDirty(true);
                    }
                });
            }
        });

        logger.debug("Caricamento allarmi esistenti");
        // Existing alarms are loaded before the list listener below is attached, so this initial
        // fill does not mark the page dirty.
        List<CustomAlarmModel> list = modelAdapter.createGridModel();
        customAlarmsModel.addAll(list);

        customAlarmsModel.addListDataListener(new ListDataListener() {

            @Override
            public void onChange(ListDataEvent event) {
                buttonBar.setDirty(true);
            }
        });

    }

    @ZkEvent(id = "addDevicesButton")
    public void addCustomAlarm() {
        logger.debug("Creazione bean nuovo allarme custom");
        int newAlarmId = getNextAlarmId();
        newAlarmIds.add(newAlarmId);
        // Apart from its id and enabled flag, the new model starts empty; the popup fills it in
        // before it is added on OK.
        final CustomAlarmModel newAlarm = new CustomAlarmModel(newAlarmId);
        newAlarm.setEnabled(true);
        logger.debug("Modifica allarme nel popup");
        ModalPopupManager.openEditPopup(customAlarmsModel, newAlarm, true, new PopupCloseNotifierAdapter() {
            @Override
            public void onOkPressed() {
                logger.debug("Allarme modificato e inserito");
                customAlarmsModel.add(newAlarm);
                buttonBar.setDirty(true);
            }
        });
    }

    /**
     * Returns one more than the largest id found among the registry XvarService's alarms and the
     * grid rows. For stored ids {3, 7} and grid ids {3, 9} it returns 10. An alarm deleted from
     * the grid but still returned by the service keeps its id reserved.
     */
    private int getNextAlarmId() {
        logger.debug("Generazione nuovo alarmId");
        TreeSet<Integer> usedIds = new TreeSet<Integer>();

        List<Alarm> xvarAlarms = WebLoggerRegistry.get(XvarService.class).getAllAlarms(false);
        for (Alarm alarm : xvarAlarms) {
            usedIds.add(alarm.getAlarmId());
        }

        Iterator it = customAlarmsModel.iterator();
        while (it.hasNext()) {
            CustomAlarmModel model = (CustomAlarmModel) it.next();
            usedIds.add(model.getAlarmId());
        }

        // With no ids at all the result is 1. When ids exist, max starts at 1 before the
        // increment, so a lone id 0, or only negative ids, gives 2.
        int max = 1;
        if (!usedIds.isEmpty()) {
            for (int id : usedIds) {
                if (id > max) {
                    max = id;
                }
            }
            max++;
        }
        logger.debug("Id generato: {}", max);
        return max;
    }

    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        // clear and addAll fire list events that set the dirty flag, so setDirty(false) has to
        // come after them.
        customAlarmsModel.clear();
        customAlarmsModel.addAll(modelAdapter.createGridModel());
        deletedAlarmIds.clear();
        newAlarmIds.clear();
        buttonBar.setDirty(false);
    }

    @ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave() throws Exception {
        logger.debug("Salvataggio richiesto");
        // The checks run in order: names first, then license limits. The restart is only queued if
        // both pass.
        if (!validate()) {
            return;
        }

        if (!checkAlarmLimit()) {
            return;
        }

        logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
        // The busy message is shown and the restart is deferred with echoEvent, so the message
        // reaches the browser before onRestartWL runs in a later request.
        Clients.showBusy(Labels.getLabel("weblogger.stopping"));
        Events.echoEvent("onRestartWL", self, null);
    }

    private boolean validate() {
        Iterator it = customAlarmsModel.iterator();
        while (it.hasNext()) {
            CustomAlarmModel model = (CustomAlarmModel) it.next();
            logger.debug("Controllo che tutti gli allarmi abbiano un nome");
            // Whitespace-only names count as blank. The first unnamed alarm ends the check with a
            // single error message.
            if (StringUtils.isBlank(model.getName())) {
                logger.debug("L'allarme {} non ha un nome", model.getAlarmId());
                MessageBoxUtil.showError("config.customAlarms.errMsgs.insertAllNames");
                return false;
            }
        }
        return true;
    }

    private boolean checkAlarmLimit() throws DatatypeConfigurationException {
        logger.debug("Controllo limite allarmi abilitabili");
        // A new service is filled with the grid's alarms by updateXvarConfig, so limits are
        // checked against the proposed configuration; nothing is persisted here.
        XvarService xvarService = XMLServiceFactory.newXvarService();
        xvarService = updateXvarConfig(xvarService);

        // The other two services come from the registry as they are, so only the alarm part of the
        // checked configuration differs from the current one.
        XcfgService xcfgService = (XcfgService) WebLoggerRegistry.get(XcfgService.class);
        XvvarService xvvarService = (XvvarService) WebLoggerRegistry.get(XvvarService.class);
        boolean valid = licenseValidations.checkAlarmsLimits(xcfgService, xvarService, xvvarService);
        logger.debug("Controllo {}", valid ? "OK" : "KO");
        if (!valid) {
            // The license popup model is built from the proposed alarm configuration, not the
            // stored one.
            licenseValidations.showLicensePopup(
                    licenseInfoModelFactory.createModel(pathUtil.getLicensePath(), null, xvarService, null, null, null),
                    Labels.getLabel("config.errMsg.licenseLimit"));
            logger.debug("Salvataggio non effettuato causa superamento limiti licenza");
        }
        return valid;
    }

    private void deleteAlarmFromModel(CustomAlarmModel deletedAlarmModel) {
        logger.debug("Controllo riferimenti di questo allarme come interlock di altri");
        // Controllo che ci sia qualche altro allarme che usi questo come
        // interlock
        CustomAlarmModel alarmModel;
        // A set of names, so an alarm name appears only once in the warning even if several alarms
        // share it.
        Set<String> references = new HashSet<String>();
        for (int i = 0; i < customAlarmsModel.getSize(); i++) {
            alarmModel = (CustomAlarmModel) customAlarmsModel.getElementAt(i);
            // Every remaining grid row is scanned for the deleted id in its interlock list. The
            // int id is boxed for the contains check.
            if (alarmModel.getInterlockIds().contains(deletedAlarmModel.getAlarmId())) {
                references.add(alarmModel.getName());
            }
        }
        if (references.isEmpty()) {
            logger.debug("Nessun riferimento trovato, eliminazione allarme con id {}", deletedAlarmModel.getAlarmId());
            // The id goes into deletedAlarmIds only when no other alarm references it. A refused
            // delete leaves the grid and both id sets unchanged.
            customAlarmsModel.remove(deletedAlarmModel);
            deletedAlarmIds.add(deletedAlarmModel.getAlarmId());
            buttonBar.setDirty(true);
        } else {
            logger.debug("L'allarme che stiamo tentando di eliminare è referenziato dagli allarmi {}", references);
            // Referencing names are joined one per line, with a trailing newline, and passed as
            // the second message argument.
            StringBuilder builder = new StringBuilder();
            for (String alarmName : references) {
                builder.append(alarmName);
                builder.append("\n");
            }
            MessageBoxUtil.showWarning("config.customAlarms.errMsgs.interlockReferenced",
                    new Object[] { deletedAlarmModel.getName(), builder.toString() });
        }
    }

    /**
     * Order matters: WebLogger is stopped before the config is written and history is deleted,
     * then started again. If any step throws, the id sets and dirty flag are kept, and a stopped
     * WebLogger is started again.
     */
    @ZkEvent(event = "onRestartWL")
    public void onRestartWL(Event event) {
        logger.debug("Riavvio WebLogger");
        // Becomes true only once shutdown has returned. If shutdownWeblogger itself throws, the
        // catch block does not try to start WebLogger.
        boolean restartPending = false;
        try {
            wlCtl.shutdownWeblogger();
            restartPending = true;

            // The service is built fresh and filled from the grid, not taken from the registry.
            XvarService xvarService = XMLServiceFactory.newXvarService();

            xvarService = updateXvarConfig(xvarService);

            xvarService.persist();

            // deletedAlarmIds contiene gli id degli allarmi custom che sono stati eliminati.
            logger.debug("Eliminazione storico allarmi eliminati");
            // Runs after persist, so history rows go only once the new configuration has been
            // written. An empty deletedAlarmIds is passed through as is.
            VarAlarmsDAO.deleteWhereAlarmPKIn(VarAlarmsDAO.getAlarmPKsByAlarmIds(deletedAlarmIds));

            wlCtl.startWeblogger(true);
            // Reset right after a successful start, so a failure in the steps below it would not
            // start WebLogger a second time.
            restartPending = false;
            Clients.clearBusy();

            // The dirty flag and both id sets are reset only after WebLogger has started again.
            // After a failure they still describe the unsaved changes.
            buttonBar.setDirty(false);
            deletedAlarmIds.clear();
            newAlarmIds.clear();
        } catch (Exception e) {
            if (restartPending) {
                try {
                    // A failed restart is only logged; the user still sees the save error for the
                    // original exception.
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

    private XvarService updateXvarConfig(XvarService xvarService) throws DatatypeConfigurationException {
        logger.debug("Rimozione allarmi custom esistenti");
        // Every custom alarm the service holds is removed, then one alarm per grid row is added in
        // grid order, so the service's custom alarms end up matching the grid. The same instance
        // is returned.
        List<? extends Alarm> existingAlarms = xvarService.getCustomAlarms();
        for (Alarm existingAlarm : existingAlarms) {
            xvarService.removeCustomAlarm(existingAlarm.getAlarmId());
        }

        logger.debug("Inserimento nuovi allarmi custom");
        for (int i = 0; i < customAlarmsModel.getSize(); i++) {
            xvarService.addCustomAlarm(
                    modelAdapter.createXvarAlarm((CustomAlarmModel) customAlarmsModel.getElementAt(i)));
        }
        return xvarService;
    }

}
