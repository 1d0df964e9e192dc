/*
 * Drives the Dropbox configuration page. It loads settings from DropboxPropertiesConfiguration,
 * asks a DropboxService for its state and shows that state in labels, buttons and checkboxes.
 * Folder and checkbox edits stay in the fields and only mark the button bar dirty; Save writes
 * them and restarts WebLogger through an echoed event, and Undo reloads them. Authorization and
 * deauthorization write the token at once and then fetch the state again. A null dbxInfo means a
 * state request is pending: askDropboxState fills it on a background thread or synchronously, and
 * onDropboxInfoEvent redraws the page.
 */
package com.dranomex.weblogger.web.client.controller.config.dropbox;

import com.dranomex.weblogger.dropbox.DropboxFiles;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dropbox.core.DbxException;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.DesktopUnavailableException;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "dropboxCtl")
public class DropboxController extends DLComposer {
    /**
     * Yellow background for the state label in every case except OK, including while the state is
     * still being fetched.
     */
    private static final String STATE_LABEL_WARN_STYLE = "background: yellow";
    private static final String STATE_LABEL_OK_STYLE = "background: #AFA";
    /**
     * Name of the file the test button uploads into the chosen backup folder.
     */
    private static final String TEST_FILENAME = "IoTSCADA_Test.txt";

    private static final Logger logger = LoggerFactory.getLogger(DropboxController.class);
    
    @Autowired private WebLoggerController ctl;

    // Componenti gestiti automaticamente da ZK
    @ZkComponent private Label stateLabel;
    /**
     * Enabled again each time a state arrives in onDropboxInfoEvent.
     */
    @ZkComponent private Button stateUpdateButton;
    @ZkComponent private Button authButton;
    @ZkComponent private Button deauthButton;
    @ZkComponent private Button testButton;
    @ZkComponent private Button browseFolderButton;
    @ZkComponent private Textbox folderTextbox;
    @ZkComponent private Panel mainPanel;
    @ZkComponent private Image stateImage;
    @ZkComponent private Checkbox dbxEnableCheckbox;
    @ZkComponent private Checkbox partProgramSyncEnabledCheckbox;
    @ZkComponent private ButtonBar buttonBar;
    
    /** Stato del servizio Dropbox */
    private DropboxInfo dbxInfo;
    
    /** Token di autenticazione */
    private String token;
    
    /**
     * Both are read once in the constructor and passed, with the current token, to each
     * DropboxService this controller builds.
     */
    private final String APP_KEY;
    private final String APP_SECRET;
    
    /** Dropbox abilitato */
    private boolean isBackupEnabled;
    
    /** Cartella di backup Dropbox */
    private String backupFolder;
    
    /** Sincronizzazione part program abilitata */
    private boolean isPartProgramSyncEnabled;
    
    /**
     * Handles OK from the authorization popup: the value it returns under "token" is kept and
     * written to the configuration at once, without waiting for Save, and the Dropbox state is
     * then fetched again with it.
     */
    private final PopupCloseNotifier authPopupCloseNotifier = new PopupCloseNotifierAdapter() {
        @Override
        public void onOkPressed(Map<String, Object> args) {
            super.onOkPressed();
            token = (String) args.get("token");
            DropboxPropertiesConfiguration.setToken(token);
            updateWithState();
        }
    };
    
    /**
     * Handles OK from the folder browser: the folder returned under "selectedFolder" only replaces
     * the edited value and marks the bar dirty; it reaches the configuration only through Save.
     */
    private final PopupCloseNotifier browseFolderPopupCloseNotifier = new PopupCloseNotifierAdapter() {
        @Override
        public void onOkPressed(Map<String,Object> returnParams) {
            super.onOkPressed(returnParams);
            String folder = (String) returnParams.get("selectedFolder");
            backupFolder = folder;
            folderTextbox.setText(backupFolder);
            buttonBar.setDirty(true);
            updateBackupPanel();
        }
    };
    
    /**
     * The values stay fixed for the life of this controller instance.
     */
    public DropboxController() {
        APP_KEY = DropboxPropertiesConfiguration.getAppKey();
        APP_SECRET = DropboxPropertiesConfiguration.getAppSecret();
    }
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Order matters: reload fills the fields that update reads, update runs while dbxInfo is
        // still null and so shows the "updating" view, and askDropboxState then supplies the real
        // state.
        reload();
        update();
        askDropboxState();
    }
    
    private void reload() {
        token = DropboxPropertiesConfiguration.getToken();
        // stripToEmpty turns a missing folder into "", so the later isEmpty checks on backupFolder
        // never meet null.
        backupFolder = StringUtils.stripToEmpty(DropboxPropertiesConfiguration.getBackupFolder());
        isBackupEnabled = DropboxPropertiesConfiguration.isBackupEnabled();
        isPartProgramSyncEnabled = DropboxPropertiesConfiguration.isPartProgramsSyncEnabled();
    }
    
    private void update() {
        // dbxInfo is null from page load until the first state arrives, and again whenever
        // updateWithState starts a new request.
        final boolean isUpdating = dbxInfo == null;
        
        logger.debug("Aggiornamento interfaccia con stato: {}", 
                (isUpdating ? "in aggiornamento" : (Object) dbxInfo.getState()));
        
        // Loading|Error panel
        String labelKey = null;
        Object[] labelArgs = null;
        boolean authButtonEnabled = false;
        boolean deauthButtonEnabled = false;
        boolean isOk = false;
                
        if( isUpdating ) {
            labelKey = "dropbox.stateLabel.updating";
        } else {
            // Each state picks the label key and which of the auth and deauth buttons show; for
            // example INVALID_TOKEN shows only auth, while ERROR shows auth and also deauth if the
            // service still reports an authorization.
            switch(dbxInfo.getState()) {
            case OK:
                labelKey = "dropbox.stateLabel.ok";
                // OK is the only state whose label takes an argument, the account owner name.
                labelArgs = new Object[] { dbxInfo.getAccountOwner() };
                deauthButtonEnabled = true;
                isOk = true;
                // Enabling leaves the sync checkbox as it is; every other state disables and
                // unchecks it.
                enableSyncCheckboxs(true);
                break;
                
            case DROPBOX_UNREACHABLE:
                labelKey = "dropbox.stateLabel.unreachable";
                deauthButtonEnabled = dbxInfo.isAuthorized();
                enableSyncCheckboxs(false);
                break;
                
            case INVALID_TOKEN:
                labelKey = "dropbox.stateLabel.invalidToken";
                authButtonEnabled = true;
                enableSyncCheckboxs(false);
                break;
                
            case NO_AUTH:
                labelKey = "dropbox.stateLabel.noAuth";
                authButtonEnabled = true;
                enableSyncCheckboxs(false);
                break;
                
            case ERROR:
                labelKey = "dropbox.stateLabel.error";
                authButtonEnabled = true;
                deauthButtonEnabled = dbxInfo.isAuthorized();
                enableSyncCheckboxs(false);
                break;
                
            default:
                logger.error("Stato del servizio Dropbox sconosciuto: {}", dbxInfo.getState());
                break;    
            }
        }
        
        // Only the OK branch sets arguments, so every other state uses the label without
        // parameters.
        if( labelArgs != null ) {
            stateLabel.setValue(Labels.getLabel(labelKey, labelArgs));
        } else {
            stateLabel.setValue(Labels.getLabel(labelKey));
        }
        
        stateLabel.setStyle(isOk ? STATE_LABEL_OK_STYLE : STATE_LABEL_WARN_STYLE);
        // No icon while fetching, a check icon for OK and a warning icon for every other state.
        if( isUpdating ) {
            stateImage.setSrc(null);
        } else {
            stateImage.setSrc(isOk ? "/images/check.png" : "/images/warning.png");
        }
        
        deauthButton.setVisible(deauthButtonEnabled);
        authButton.setVisible(authButtonEnabled);
        
        // Backup panel
        updateBackupPanel();
        
        // Makes ZK redraw the whole panel with the new label, icon and button visibility.
        mainPanel.invalidate();
    }
    
    /**
     * Sets the backup controls from the edited fields and the current state. Because update calls
     * it after its switch, the checked and disabled values it gives the part program checkbox are
     * the ones left on the page.
     */
    private void updateBackupPanel() {
        final boolean isUpdating = dbxInfo == null;
        
        partProgramSyncEnabledCheckbox.setChecked(isPartProgramSyncEnabled);
        dbxEnableCheckbox.setChecked(isBackupEnabled);
        
        // isUpdating is tested first so dbxInfo.getState() is never reached while dbxInfo is null;
        // both checkboxes are locked while fetching or when no authorization exists.
        partProgramSyncEnabledCheckbox.setDisabled( isUpdating || DropboxService.State.NO_AUTH.equals(dbxInfo.getState()) );
        dbxEnableCheckbox.setDisabled( isUpdating || DropboxService.State.NO_AUTH.equals(dbxInfo.getState()) );
        
        folderTextbox.setText(backupFolder);
        folderTextbox.setDisabled(!isBackupEnabled);
        
        // Browsing needs backup enabled, a known state and that state being OK.
        browseFolderButton.setDisabled(!isBackupEnabled 
                || isUpdating || !DropboxService.State.OK.equals(dbxInfo.getState()));
        
        // The test needs a folder too: with backup enabled and backupFolder "" the button stays
        // disabled.
        testButton.setDisabled(!isBackupEnabled || isUpdating || backupFolder.isEmpty());
    }
    
    /**
     * Opens the authorization popup modally and hands it the notifier that receives the token; if
     * the window cannot go modal the error is logged and a generic message shown.
     */
    @ZkEvent(id = "authButton")
    public void onAuthDropbox() {
        logger.debug("Richiesta autorizzazione per Dropbox");
        Map<String,Object> args = new HashMap<>();
        args.put("popupCloseNotifier", authPopupCloseNotifier);
        Window window = (Window) Executions.createComponents("/config/cloud/dropboxAuthPopup.zul", null, args);
        
        try {
            window.doModal();
        } catch(Exception e) {
            logger.error("Errore durante l'apertura della finestra modale di autorizzazione Dropbox", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }
    
    @ZkEvent(id = "deauthButton")
    public void onDeauthDropbox() {
        logger.debug("Richiesta deautorizzazione per Dropbox");
        // Nothing changes unless the user confirms; any answer other than onOK is ignored.
        MessageBoxUtil.showQuestion("dropbox.deauthorize.confirm", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                if( event.getName().equals("onOK") ) {
                    // Token, folder and both flags are cleared and each written to the
                    // configuration at once, not at Save, then the state is fetched again.
                    token = null;
                    DropboxPropertiesConfiguration.setToken(token);
                    backupFolder = "";
                    DropboxPropertiesConfiguration.setBackupFolder(backupFolder);
                    isBackupEnabled = false;
                    DropboxPropertiesConfiguration.setBackupEnabled(isBackupEnabled);
                    isPartProgramSyncEnabled = false;
                    partProgramSyncEnabledCheckbox.setChecked(false);
                    DropboxPropertiesConfiguration.setPartProgramsSyncEnabled(false);
                    updateWithState();
                }
            }
        });
    }
    
    /**
     * Opens the folder popup modally, passing the current token along with the notifier that
     * receives the chosen folder.
     */
    @ZkEvent(id = "browseFolderButton")
    public void onBrowseFolder() { 
        logger.debug("Browsing cartelle Dropbox");
        Map<String,Object> args = new HashMap<>();
        args.put("popupCloseNotifier", browseFolderPopupCloseNotifier);
        args.put("token", token);
        Window window = (Window) Executions.createComponents("/config/cloud/dropboxBrowseFolderPopup.zul", null, args);
        
        try {
            window.doModal();
        } catch(Exception e) {
            logger.error("Errore durante l'apertura della finestra modale di selezione cartella Dropbox", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }
    
    /**
     * Only the edited value changes; the bar turns dirty and the backup controls follow, e.g.
     * unchecking disables the folder box, browse and test buttons.
     */
    @ZkEvent(id = "dbxEnableCheckbox", event = "onCheck")
    public void onEnableDropboxBackup() {
        final boolean enable = dbxEnableCheckbox.isChecked();
        logger.debug("Abilitazione Dropbox: {}", enable);

        isBackupEnabled = enable;
        buttonBar.setDirty(true);
        updateBackupPanel();
    }
    
    @ZkEvent(id = "partProgramSyncEnabledCheckbox", event = "onCheck")
    public void onpartProgramSyncEnabledCheckbox(Event event) throws Exception {
        isPartProgramSyncEnabled = partProgramSyncEnabledCheckbox.isChecked();
        buttonBar.setDirty(true);
        updateBackupPanel();
    }
    
    /**
     * Fetches the state again, unless a request is already pending.
     */
    @ZkEvent(id = "stateUpdateButton")
    public void onUpdateState() {
        updateWithState();
    }
    
    /**
     * Uploads a small text file into the edited folder, which may not be saved yet, using the
     * current token, and tells the user whether it worked.
     */
    @ZkEvent(id = "testButton")
    public void onTestButton() {
        InputStream is = null;
        // DropboxFiles.getPath joins the folder and TEST_FILENAME into the destination path.
        final String destFile = DropboxFiles.getPath(backupFolder, TEST_FILENAME);
        logger.debug("Invio file di test in {}", destFile);
        
        try {
            // Crea il file contenente le informazioni di backup
            final File tempFile = UploadTestFile.createTempFile( dbxInfo.getAccountOwner() );
            is = new FileInputStream(tempFile);
            
            // Effetta l'upload del file su Dropbox
            final DropboxService service = createDropboxService();
            // The returned path is what the success message shows, through its name part and the
            // folder.
            String uploadedFile = service.uploadFile(destFile, is, tempFile.length());
            logger.debug("Upload eseguito in {}", backupFolder);
            
            MessageBoxUtil.showInfo("dropbox.backup.test.ok", 
                    new Object[] { DropboxFiles.getName(uploadedFile), backupFolder });
        } catch(Exception e) {
            logger.error("Errore durante l'upload del file di test {} su Dropbox nella cartella {}", 
                    TEST_FILENAME, backupFolder);
            MessageBoxUtil.showError("dropbox.backup.test.errMsg", 
                    new Object[] { TEST_FILENAME, backupFolder });
        } finally {
            // closeQuietly also accepts the null stream left when the temp file is never opened.
            IOUtils.closeQuietly(is);
        }
    }
    
    /**
     * Aggiorna lo stato del servizio Dropbox
     */
    private void updateWithState() {
        // A request is started only when a state is present; a null dbxInfo means one is already
        // running, so update just redraws the "updating" view.
        if( dbxInfo != null ) {
            logger.debug("Aggiorna lo stato del servizio Dropbox");
            dbxInfo = null;
            askDropboxState();
        }
        update();
    }
    
    /**
     * Richiede la lettura asincrona dello stato del servizio Dropbox al server.
     * Una volta otteenuto lo stato il server spedisce un evento al client.
     * L'evento viene gestito dalla funzione {@link #onDropboxInfoEvent(Event)} 
     */
    private void askDropboxState() {
        // The desktop is taken here, in the event thread, because Executions.getCurrent() has no
        // execution inside the background thread.
        final Desktop desktop = Executions.getCurrent().getDesktop();
        final boolean serverPushEnabled = desktop.isServerPushEnabled();
        
        logger.debug("Server push {}", serverPushEnabled ? "abilitato" : "disabilitato");
        // With server push the slow Dropbox calls run on a new thread and the result is queued
        // back to the desktop with Executions.schedule; without it they block the current request.
        if( serverPushEnabled ) {
            Thread dbxInfoThread = new Thread() {
                @Override
                public void run() {
                    logger.debug("Async getting Dropbox state");
                    try {
                        DropboxInfo info = getDropboxState();
                        logger.debug("Invio evento con DropboxInfo");
                        EventListener onDone = new EventListener() {
                            @Override
                            public void onEvent(Event event) throws Exception {
                                onDropboxInfoEvent(event);
                            }
                        };
                        Executions.schedule(desktop, onDone, new Event("onDropboxInfoEvent", null, info));
                    } catch(DesktopUnavailableException e) {
                        logger.warn("Il desktop non è più attivo", e);
                    } catch(Exception e) {
                        logger.error("Errore durante la restituzione dello stato", e);
                    }
                }
            };
            dbxInfoThread.start();
        } else {
            logger.debug("Sync getting Dropbox state");
            // Without server push the handler is called directly with the same event shape, so
            // both paths end in onDropboxInfoEvent.
            DropboxInfo info = getDropboxState();
            Event event = new Event("onDropboxInfoEvent", null, info);
            onDropboxInfoEvent(event);
        }
    }

    /**
     * Gestore dell'evento che contiene il nuovo stato del servizio Dropbox
     */
    private void onDropboxInfoEvent(Event event) {
        logger.debug("onDropboxInfoEvent");
        // The state is always stored, but the page is redrawn only if it is still alive and this
        // component visible.
        dbxInfo = (DropboxInfo) event.getData();
        
        if( self.getPage().isAlive() && self.isVisible() ) {
            stateUpdateButton.setDisabled(false);
            update();
        }
    }
    
    private DropboxService createDropboxService() {
        logger.debug("Creazione Dropbox service");
        return new DropboxService(APP_KEY, APP_SECRET, token);
    }
    
    /**
     * <b>ATTENZIONE</b> questa funzione effettua più richieste HTTP al servizio Dropbox ed 
     * impiega un tempo indefinito prima di rispondere.
     * @return Lo stato del servizio Dropbox
     */
    private DropboxInfo getDropboxState() {
        logger.debug("Getting Dropbox state");
        // Each call builds a new service with the current token, so a token changed by auth or
        // deauth is used next time.
        final DropboxService service = createDropboxService();
        final DropboxService.State state = service.getState();
        
        String accountOwner = "";
        // The owner is only looked up in the OK state; otherwise, or if the lookup throws
        // DbxException, it stays "".
        if( DropboxService.State.OK.equals(state) ) {
            try {
                accountOwner = service.getAccountOwner();
            } catch(DbxException e) {
                // Ignorato
            }
        }
        
        final boolean authorized = service.isAuthorized();
        
        final DropboxInfo info = new DropboxInfo(service.getState(), accountOwner, authorized);
        logger.debug("Stato Dropbox determinato: utente={}, stato={}, auth={}", 
                info.getAccountOwner(), info.getState(), info.isAuthorized());
        
        return info;
    }
    
    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo(Event event) throws Exception {
        // Discards unsaved edits by reloading the fields from the configuration, fetches the state
        // again and clears the dirty flag.
        logger.debug("Annullamento richiesto");
        reload();
        updateWithState();
        buttonBar.setDirty(false);
    }

    @ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave() throws Exception {
        logger.debug("Salvataggio richiesto");
        
        // With backup enabled and no folder, e.g. backupFolder "", an error is shown, nothing is
        // written and the bar stays dirty.
        if( isBackupEnabled && backupFolder.isEmpty() ) {
            MessageBoxUtil.showError("dropbox.backup.errMsg.noFolder");
            return;
        }
        
        buttonBar.setDirty(false);
        saveAndRestart();
        buttonBar.setDirty(false);
    }
    
    /**
     * Writes the edited values; the part program flag is read from the checkbox, whose state
     * update may have changed, not from isPartProgramSyncEnabled.
     */
    private void saveAndRestart() {
        DropboxPropertiesConfiguration.setBackupFolder(backupFolder);
        DropboxPropertiesConfiguration.setBackupEnabled(isBackupEnabled);
        boolean partProgramSyncEnabled = partProgramSyncEnabledCheckbox.isChecked();
        DropboxPropertiesConfiguration.setPartProgramsSyncEnabled(partProgramSyncEnabled);
        DropboxPropertiesConfiguration.setStartTime();
        
        logger.debug("Salvataggio configurazione");
        Clients.showBusy(Labels.getLabel("weblogger.stopping"));
        // echoEvent sends onRestartWL back in a separate request, so the busy message reaches the
        // browser before the restart runs.
        Events.echoEvent("onRestartWL", self, null);
    }
    
    @ZkEvent(event = "onRestartWL")
    public void onRestartWL(Event event) {
        logger.debug("Riavvio WebLogger");
        
        // The busy overlay is cleared on success and on failure; a failure also shows and logs the
        // save error.
        try {
            ctl.restartWeblogger();
            Clients.clearBusy();
        } catch(Exception e) {
            Clients.clearBusy();
            MessageBoxUtil.showError("config.errMsg.configSaveError");
            logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
        }
    }
    
    /**
     * Always returns true.
     */
    public boolean showPartProgramsSyncPanel() {
    	return true;
    }
    
    /**
     * Disabling also unchecks the box; enabling leaves its checked state unchanged.
     */
    private void enableSyncCheckboxs(boolean enable) {
        partProgramSyncEnabledCheckbox.setDisabled(!enable);
        if( !enable ) {
            partProgramSyncEnabledCheckbox.setChecked(false);
        }
    }
}
