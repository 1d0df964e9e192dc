package com.dranomex.weblogger.web.client.controller.config.vars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.config.registry.WebLoggerRegistryException;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.exception.LicenseException;
import com.dranomex.weblogger.lv.validator.MaxVariablesValidator;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.license.LicenseInfoModelFactory;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableDependencies;
import com.dranomex.weblogger.web.client.controller.config.vars.editor.ConfigXvarEditorController;
import com.dranomex.weblogger.web.client.controller.config.vars.editor.UpdateVariableEditorEvent;
import com.dranomex.weblogger.web.client.controller.config.vars.editor.XvarEditorDirtyListener;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.macro.devicetree.DeviceTreeComponent;
import com.dranomex.weblogger.web.client.macro.devicetree.event.DeviceTreeSelectionEvent;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.license4j.LicenseText;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashSet;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.lang3.StringUtils;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Include;
import org.zkoss.zul.Timer;

/**
 * Controller per la configurazione delle variabili
 *
 */
@Controller
@ZkController(name = "configXvarCtl")
public class ConfigXvarController extends DLComposer {

    /** Logger */
    private static final Logger logger = LoggerFactory.getLogger(ConfigXvarController.class);

    // ********** SERVICE ************

    /** Utility per la gestione dei timer */
    @Autowired
    private TimerUtil timerUtil;

    /** Controller del weblogger */
    @Autowired
    private WebLoggerController wlCtl;

    /** Controller per la verifica della licenza */
    @Autowired
    private LicenseValidations licenseValidations;

    /** Utility per ottenere i percorsi dei files di server */
    @Autowired
    private WLWebClientPathUtil pathUtil;

    /** Modello per il popup dati licenza */
    @Autowired
    private LicenseInfoModelFactory licenseInfoModelFactory;

    // ********** GESTIONE PAGINAZIONE ************

    private Workspace workspace;

    // ********** COMPONENTI PAGINA PRINCIPALE ************

    /** Timer per l'aggiornamento dei dati */
    @ZkComponent
    private Timer reloadDataTimer;

    /** Barra con le azioni da compiere */
    @ZkComponent
    private ButtonBar buttonBar;

    /** Area di lavoro dove caricare le pagine per le diverse funzioni */
    @ZkComponent
    private Include workspaceInclude;

    /**
     * Componente ad albero con l'elenco dei device
     */
    @ZkComponent
    private DeviceTreeComponent deviceTree;

    /**
     * Identificativo selezionato
     */
    private int selectedDeviceId = -1;

    /**
     * Nome del blocco selezionato
     */
    private String selectedBlockName;

    // ********** PERSISTENCE ************

    /**
     * Servizio in scrittura per la gestione delle variabili
     */
    private XvarService writableXvarService;

    /** Servizio di gestione dei permessi degli utenti */
    private AuthorizationsService authorizationService;

    /** Gestione dipendenze tra variabili */
    private VariableDependencies variableDependencies;

    // ********** STATE ************

    /** Messaggio di errore sulla validità della licenza */
    String licenseErrorMsg;

    // ********** LISTENERS E CALLBACKS ************

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        // Keep this call first. Everything below reads fields such as workspaceInclude, deviceTree
        // and buttonBar only after it returns.
        super.doAfterCompose(comp);
        logger.debug("doAfterCompose");

        // Inizializzazione dati condivisi
        init();

        // Recupero componenti
        workspace = new Workspace(workspaceInclude);

        // Messaggio iniziale
        Component blankPage = workspace.getBlankPage();
        if (blankPage != null) {
            // getFellow throws if the blank page has no emptyMessageGrid.
            Grid emptyMessageGrid = (Grid) blankPage.getFellow("emptyMessageGrid");
            // The message depends on whether the tree has any device at all or is just waiting for
            // a selection.
            emptyMessageGrid.setEmptyMessage(Labels.getLabel(deviceTree.isEmpty() ? "devices.blank.emptyMessage" : "devices.blank.selectMessage"));
        } else {
            logger.error("La pagina iniziale non è la blank page");
        }

        // Inizializzazione timer
        timerUtil.initTimer(reloadDataTimer);
        reloadDataTimer.addEventListener("onTimer", new EventListener() {

            @Override
            public void onEvent(Event evt) throws Exception {
                // The licence is re-checked on each tick only while a licence error message is
                // set. licenseErrorMsg is first assigned below, after this listener is registered,
                // and a tick arriving before that assignment skips this check.
                if (!StringUtils.isEmpty(licenseErrorMsg)) {
                    boolean inLimits = checkReenterInLimits();
                    // Save is enabled again as soon as the variables fit the licence, even though
                    // licenseErrorMsg keeps its value.
                    buttonBar.setDisableSave((!inLimits));
                }

                deviceTree.update();
                updateVariableEditor(true);
            }
        });

        deviceTree.update();

        // Controllo che la licenza ci sia e sia valida
        licenseErrorMsg = licenseValidations.getLicenseValidationMsg();
        // A blank message means the licence is present and valid.
        if ((!StringUtils.isBlank(licenseErrorMsg))) {
            logger.debug("La licenza non è presente o non è valida, impossibile configurare il datalogger");
            buttonBar.setDisableSave(true);
            MessageBoxUtil.showInfo("config.license.errMsg.goToCloud");
        }
    }

    /**
     * Controllo licenza
     *
     * @return true se le variabili sono in limite di licenza
     */
    private boolean checkReenterInLimits() {
        try {
            LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
            // The count is taken from the writable service, so unsaved edits are included.
            boolean valid = MaxVariablesValidator.validate(license, (XcfgService) WebLoggerRegistry.get(XcfgService.class), writableXvarService);
            if (!valid) {
                licenseValidations.showLicensePopup(licenseInfoModelFactory.createModel(pathUtil.getLicensePath(), null, writableXvarService, null, null, null),
                        Labels.getLabel("config.errMsg.licenseLimit"));

                logger.debug("Salvataggio non effettuato causa superamento limiti licenza");
            }
            return valid;
        } catch (LicenseException e) {
            logger.error("Errore licenza", e);
            return false;
        }
    }

    /**
     * Each call replaces writableXvarService and the dependency data, so any edits held by the
     * previous service object are no longer referenced by this controller. reload() relies on this
     * to drop unsaved changes on undo.
     */
    private void init() throws WebLoggerRegistryException, Exception {
        logger.debug("Rigenerazione servizi e dati");

        // Servizio di gestione delle variabili
        // Servizio in scrittura
        writableXvarService = XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class));

        // Servizio di gestione dei permessi
        authorizationService = WebLoggerRegistry.get(AuthorizationsService.class);

        // Analisi dipendenze tra variabili
        logger.debug("Analisi dipendenze tra variabili");
        // The dependencies are built from the writable service just created, so they must be
        // rebuilt whenever that service is replaced.
        variableDependencies = new VariableDependencies(writableXvarService, WebLoggerRegistry.get(XvvarService.class));
        variableDependencies.init();
    }

    /**
     * Gestisce l'evento di selezione device dall'elenco
     *
     * @param event evento ricevuto dal device tree
     */
    @ZkEvent(id = "deviceTree", event = "onDeviceTreeDeviceSelect")
    public void onDeviceTreeSelectEvent(DeviceTreeSelectionEvent event) {
        logger.debug("Ricevuto evento di selezione dall'elenco device, tipo {}, deviceId {}, block {}", event.getSelectionType(), event.getDeviceId(), event
                .getBlockName());

        // Recupero l'identificativo della selezione
        selectedDeviceId = event.getDeviceId();
        selectedBlockName = event.getBlockName();

        deviceTree.update();
        // A selection change asks for a full editor update, while timer ticks ask only for a light
        // one.
        updateVariableEditor(false);
    }

    /**
     * Il listener sul dirty degli edit panel
     */
    private final XvarEditorDirtyListener variableEditorDirtyListener = new XvarEditorDirtyListener() {

        @Override
        public void onSetDirty() {
            // Any change in the editor marks the button bar as dirty, which enables undo and save.
            buttonBar.setDirty(true);
        }
    };

    // ********** PRIVATE METHODS ************

    /**
     * Attiva la pagina dell'editor delle variabili
     */
    private void activateVariableEditorPage() {
        // Attivo il foglio se non è attivo
        if (workspace.isBlankPageActive()) {
            workspace.activateVariableEditorPage();
            // The listener is attached only when switching from the blank page to the editor.
            // Removing it first keeps a single registration if the same controller instance is
            // returned again.
            ConfigXvarEditorController controller = (ConfigXvarEditorController) workspace.getVariableEditorPage().getAttribute("controller");
            controller.removeDirtyListener(variableEditorDirtyListener);
            controller.addDirtyListener(variableEditorDirtyListener);
        }
    }

    /**
     * Aggiorna i dati che si trovano nella pagina inclusa
     *
     * @param localOnly indica se eseguire un aggiornamento leggero (true) oppure completo (false)
     */
    private void updateVariableEditor(boolean localOnly) {
        // -1 means no device is selected yet, so timer ticks and reloads do nothing until the
        // first selection.
        if (selectedDeviceId >= 0) {
            activateVariableEditorPage();
            updateVariableEditor(selectedDeviceId, selectedBlockName, localOnly);
        }
    }

    /**
     * Aggiorna i dati che si trovano nell'editor delle variabili
     *
     * @param deviceId identificativo dell'apparato
     * @param blockName nome del blocco
     * @param lightUpdate indica se eseguire un aggiornamento leggero (true) oppure completo (false)
     */
    private void updateVariableEditor(int deviceId, String blockName, boolean lightUpdate) {
        logger.debug("Aggiornamento editor variabili");

        // Controlla se l'editor è attivo
        if (!workspace.isVariableEditorPageActive()) {
            logger.debug("Pagina editor variabili non attiva");
            return;
        }

        Component workspacePage = workspace.getVariableEditorPage();
        if (workspacePage == null) {
            logger.error("Pagina editor variabili non trovata");
            return;
        }

        UpdateVariableEditorEvent event = new UpdateVariableEditorEvent(workspacePage, variableDependencies, writableXvarService, deviceId, blockName, lightUpdate,
                authorizationService);
        // The event is dispatched immediately, so the editor is up to date when this method
        // returns.
        Events.sendEvent(event);
    }

    /**
     * Al bottone annullamento la dirty diventa falsa. Ricarica e aggiorna tutti i componenti importanti per l'annullamento
     *
     * @param event l'annullamento.
     * @throws Exception
     */
    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo(final Event event) throws Exception {
        logger.debug("Annullamento richiesto");

        try {
            // Ricarica tutti i componenti
            reload();
        } catch (Exception e) {
            // Undo failures are only logged and no message is shown. The dirty flag is then left
            // as it was.
            logger.error("Errore durante l'annullamento", e);
        }
    }

    /**
     * Ricarica dati ed aggiorna varie componenti zk
     *
     * @throws Exception
     */
    private void reload() throws WebLoggerRegistryException, Exception {
        logger.debug("Ricaricamento dati ed aggiornamento interfaccia");

        // Ricarica servizi e dati
        init();

        // Aggiorna l'editor delle variabili
        if (workspace.isVariableEditorPageActive()) {
            // The guard keeps an undo from switching the blank page over to the editor.
            updateVariableEditor(false);
        }

        // Stato iniziale bottoni e dirty
        buttonBar.setDirty(false);

        // Aggiorna albero
        deviceTree.update();
    }

    /**
     * Al click del bottone salva vengono validati i dati e, se corretti, viene avviato il riavvio del weblogger per il salvataggio.
     *
     * @throws Exception
     */
    @ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave() throws Exception {
        logger.debug("Salvataggio richiesto");

        // controlla che tutti i dati siano corretti
        if (!validate()) {
            return;
        }

        // Controllo che siano abilitabili tanti allarmi quanti richiesti
        if (!checkAlarmLimit()) {
            return;
        }

        // Controllo che le variabili modificate rientrino nel limite
        if (!checkReenterInLimits()) {
            return;
        }

        // Mostra semaforo occupato ed esegue flusso riavvio
        Clients.showBusy(Labels.getLabel("weblogger.stopping"));
        // The restart runs in a separate echoed event, so the busy indicator reaches the browser
        // before the blocking shutdown starts.
        Events.echoEvent("onRestartWL", self, null);
    }

    /**
     * Riavvio del datalogger per permettere il salvataggio delle configurazioni. Tutte le operazioni vengono divise in 2 eventi completamente distinti.
     *
     * @param event evento inviato dal listener
     */
    @ZkEvent(event = "onRestartWL")
    public void onRestartWL(final Event event) {
        // This is reached only through the "onRestartWL" event echoed by onSave(), so the method
        // name must keep matching that event name.
        logger.debug("Riavvio WebLogger");

        boolean wlStopped = false;
        try {
            // The weblogger is stopped before the XML files are persisted. An exception from any
            // step skips all later steps; if the weblogger was stopped, it is started again in the catch.
            wlCtl.shutdownWeblogger();
            wlStopped = true;
            // Salvataggio dati nel file XML
            writableXvarService.persist();
            authorizationService.persist();
            // Forzo un reload del browser per tornare alla pagina iniziale
            Executions.sendRedirect(null);

            // Avvia il weblogger
            wlCtl.startWeblogger(true);
            wlStopped = false;

            // Riallineamento dati locali
            reload();
        } catch (Exception e) {
            if (wlStopped) {
                try {
                    wlCtl.startWeblogger(true);
                } catch (Exception startEx) {
                    logger.error("Errore durante l'avvio del WebLogger", startEx);
                }
            }
            // The busy indicator is cleared only here. On success, the page reload triggered above
            // removes it.
            Clients.clearBusy();
            MessageBoxUtil.showError("config.errMsg.configSaveError");

            logger.error("Errore durante il riavvio del WebLogger", e);
        }
    }

    /**
     * Controlla se i dati sono conformi e compatibili per il salvataggio.
     *
     * @return ritorna un valore booleano che indica se si deve procedere con il salvataggio o meno.
     */
    private boolean validate() {
        logger.debug("Validazione dati");

        // Controllo che tutte le variabili abbiano un nome valido
        for (final Item item : writableXvarService.getItems()) {
            String name = item.getXvarElement().getDescription();

            // Validation stops at the first variable with a blank name, so only one error is
            // shown.
            if (StringUtils.isBlank(name)) {
                MessageBoxUtil.showError("config.xvar.noName.errMsg");

                logger.debug("La variabile {} ha nome vuoto, validazione fallita", item.getXvarElement().getGlobalId());
                return false;
            }
        }

        // Paths are upper-cased, so names differing only in case collide. For example "Dev1 - B1 -
        // Temp " and "dev1 - b1 - TEMP" both become "DEV1 - B1 - TEMP".
        Set<String> usedPaths = new HashSet<String>();

        // Controllo con gli stessi nomi (es. "device A" - "blocco B" - "nome variabile C")
        for (final Item item : writableXvarService.getItems()) {
            String path = getVariablePath(item).toUpperCase();

            if (usedPaths.contains(path)) {
                String varDesc = item.getXvarElement().getDescription();
                // The message names the device of the second variable with the duplicate path.
                int deviceId = writableXvarService.getDeviceId(item.getXvarElement().getGlobalId());
                String deviceDesc = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getDescription();
                MessageBoxUtil.showError("config.xvar.sameName.errMsg", new Object[] { deviceDesc, varDesc });

                logger.debug("Trovate variabili con lo stesso nome: \"{}\", validazione fallita", path);
                return false;
            }
            usedPaths.add(path);
        }

        return true;
    }

    /**
     * Controlla che gli allarmi abilitati rientrino nei limiti di licenza
     *
     * @return validità
     * @throws DatatypeConfigurationException
     */
    private boolean checkAlarmLimit() throws DatatypeConfigurationException {
        logger.debug("Controllo limite allarmi abilitabili");
        XcfgService xcfgService = (XcfgService) WebLoggerRegistry.get(XcfgService.class);
        // The alarm limit is checked against the unsaved writable service, not the saved files.
        boolean valid = licenseValidations.checkAlarmsLimits(xcfgService, writableXvarService, (XvvarService) WebLoggerRegistry.get(XvvarService.class));

        logger.debug("Controllo {}", (valid ? "OK" : "KO"));

        if (!valid) {
            licenseValidations.showLicensePopup(licenseInfoModelFactory.createModel(pathUtil.getLicensePath(), null, writableXvarService, null, null, null),
                    Labels.getLabel("config.errMsg.licenseLimit"));

            logger.debug("Salvataggio non effettuato causa superamento limiti licenza");
        }
        return valid;
    }

    /**
     * Il nome della variabile composto da <code>"&lt;nome dispositivo&gt; - &lt;nome blocco&gt; - &lt;nome variabile&gt;"</code>
     *
     * @param item variabile item
     * @return nome completo
     */
    private String getVariablePath(Item item) {
        String globalId = item.getXvarElement().getGlobalId();
        String name = StringUtils.stripToEmpty(item.getXvarElement().getDescription());
        // A null or blank block name becomes empty, giving for example "Dev1 -  - Temp".
        String blockName = StringUtils.stripToEmpty(writableXvarService.getVariableBlockName(globalId));
        int deviceId = writableXvarService.getDeviceId(globalId);

        // Recupero del device che contiene la variabile
        Device device = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
        String deviceName = StringUtils.stripToEmpty(device.getDescription());
        return deviceName + " - " + blockName + " - " + name;
    }
}
