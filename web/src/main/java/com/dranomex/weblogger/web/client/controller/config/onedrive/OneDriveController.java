/*
 * Runs the OneDrive settings page: it shows whether the MsGraphServiceV2 instance holds valid
 * tokens, starts authorization and turns the returned code into tokens. Authorization opens the
 * login URL with a fresh state and a modal code popup. The code reaches the static
 * MsGraphAuthorizationCodeHolder from the code page or from the popup's OK notifier, and the
 * reloadCode timer polls that holder, exchanges the code, clears it and refreshes the view.
 * Checkbox and authorization changes mark the button bar dirty. Save writes the settings and
 * restarts WebLogger through an echoed event; undo reloads the service state.
 */
package com.dranomex.weblogger.web.client.controller.config.onedrive;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.msgraph.MsGraphPropertiesConfiguration;
import com.dranomex.weblogger.msgraph.MsGraphServiceV2;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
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
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

@Controller
@ZkController(name = "onedriveCtl")
public class OneDriveController extends DLComposer{

	/**
	 * Used here only to restart WebLogger in onRestartWL.
	 */
	@Autowired
	private WebLoggerController ctl;
	/**
	 * Applied to stateLabel by update: warning style without a token, OK style with one.
	 */
	private static final String STATE_LABEL_WARN_STYLE = "background: yellow";
	private static final String STATE_LABEL_OK_STYLE = "background: #AFA";
	
	/**
	 * Base name of the uploaded test file, also passed as the first argument of the test result
	 * messages.
	 */
	private static final String TEST_FILENAME = "IoT_SCADA_Test_File";

	/**
	 * Keys into the popup argument map: this one carries authPopupCloseNotifier to the code
	 * window, and AUTH_CODE is where the notifier reads the code.
	 */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	public static final String AUTH_CODE = "authCode";

	private static final Logger logger = LoggerFactory.getLogger(OneDriveController.class);
	
	@ZkComponent
	private Timer reloadCode;
	
	@ZkComponent
	private Label stateLabel;
	
	@ZkComponent
	private Button authButton;
	
	@ZkComponent
	private Button deauthButton;
	
	@ZkComponent
	private Button testButton;
	
	@ZkComponent
	private Panel mainPanel;
	
	@ZkComponent
	private Image stateImage;
	@ZkComponent
	private Checkbox enableCheckbox;
	@ZkComponent
	private Checkbox partProgramSyncEnabledCheckbox;
	
	@ZkComponent
	private ButtonBar buttonBar;

	@Autowired
	private TimerUtil timerUtil;
	/**
	 * Set by update only when the state is OK; it is null until then, so onTestButton strips it to
	 * empty.
	 */
	private String username;

	
	/**
	 * One instance per controller; every read and change on this page goes through it, and
	 * saveAndRestart is the only place here that calls persist.
	 */
	private final MsGraphServiceV2 msGraphService;
	
	public OneDriveController(){
		msGraphService = new MsGraphServiceV2();
	}

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// These values are overwritten at once by updateBackupPanel inside update, which forces
		// both checkboxes off without a token.
		enableCheckbox.setChecked(msGraphService.isOneDriveBackupEnabled());
		partProgramSyncEnabledCheckbox.setChecked(MsGraphPropertiesConfiguration.isPartProgramSyncEnabled());
	
		update();
		timerUtil.initTimer(reloadCode, 1000);
		// Each tick calls checkForNewCode, which returns immediately while the holder is empty.
		reloadCode.addEventListener("onTimer", new EventListener() {
			
			@Override
			public void onEvent(Event evt) throws Exception {
				checkForNewCode();
			}
		});
	}
	
	private void checkForNewCode() {
		// Null or whitespace-only codes count as no code.
		if(MsGraphAuthorizationCodeHolder.isCodeCleared()) return;
		String code = MsGraphAuthorizationCodeHolder.getCode();
		try {
			msGraphService.requestTokens(code);
			try {
				// A folder creation failure is ignored, so tokens already obtained still count as
				// a successful authorization.
				msGraphService.createAppFolder();
			} catch (Exception e) {
				/* Non l'ho creata ma vado avanti lo stesso*/
			}
		} catch (Exception e) {
			logger.error("Errore durante la richiesta del token per OneDrive", e);
		} finally {
			// Clearing in finally stops a failed code from being retried on every timer tick.
			MsGraphAuthorizationCodeHolder.clearCode();
		}
		// Runs after a failure too, so the view shows the real state; the dirty flag requires a
		// save to keep new tokens.
		update();
		buttonBar.setDirty(true);
	}
	
	
	private void saveAndRestart(){
		// Both options are stored as enabled only with a token: a checked box while the state is
		// not OK saves false.
		boolean hasToken = msGraphService.getState().equals(MsGraphServiceV2.State.OK);
		boolean enableBackup = hasToken && enableCheckbox.isChecked();
		msGraphService.setOneDriveBackupEnabled(enableBackup);
		
		PropertiesConfiguration propConfig =  WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		// Current time in epoch milliseconds.
		propConfig.setProperty("remoteBackup.onedrive.starttime", new Date().getTime());

		MsGraphPropertiesConfiguration.setPartProgramSyncEnabled(hasToken && partProgramSyncEnabledCheckbox.isChecked());

		msGraphService.persist();
		// The echo delivers onRestartWL in a later request, so the busy overlay reaches the
		// browser before the blocking restart begins.
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		Events.echoEvent("onRestartWL", self, null);
	}
	
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		try {	
			ctl.restartWeblogger();
			Clients.clearBusy();
		} catch (Exception e) {
			// Cleared on both paths so the overlay never stays after a failure.
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
		}
	}	
	
	/* Imposta il tutto nella GUI */
	private void update(){
		logger.debug("Aggiornamento interfaccia");
		
		String labelKey = null;
		Object[] labelArgs = null;
		boolean isOk = false;
		boolean authButtonEnabled = false;
		boolean deauthButtonEnabled = false;

		// A failed username lookup still gives the OK label, with an empty string as its argument.
		if(msGraphService.getState().equals(MsGraphServiceV2.State.OK)){
			labelKey = "onedrive.stateLabel.ok";
			labelArgs = null;
			try{ 
				username = msGraphService.getUsername();
				labelArgs = new Object[]{username};
			} catch(Exception e){ 
				labelArgs = new Object[]{""};
			}
			deauthButtonEnabled = true;
			isOk = true;
		} else {
			labelKey = "onedrive.stateLabel.noAuth";
			authButtonEnabled = true;
		}
		
		// The noAuth label is built without arguments.
		if (labelArgs != null) {
			stateLabel.setValue(Labels.getLabel(labelKey, labelArgs));	
		} else {
			stateLabel.setValue(Labels.getLabel(labelKey));
		}
		stateLabel.setStyle(isOk ? STATE_LABEL_OK_STYLE : STATE_LABEL_WARN_STYLE);
		stateImage.setSrc(isOk ? "/images/check.png" : "/images/warning.png");
		// Exactly one of the two buttons is visible, depending on the token state.
		deauthButton.setVisible(deauthButtonEnabled);
		authButton.setVisible(authButtonEnabled);
		updateBackupPanel();
		mainPanel.invalidate();
	}
	
	private void updateBackupPanel(){
		
		boolean hasToken = msGraphService.getState().equals(MsGraphServiceV2.State.OK);

		// Without a token both options are disabled and unchecked, and the test button is enabled
		// only when backup is enabled and a token exists.
		enableCheckbox.setDisabled(!hasToken);
		partProgramSyncEnabledCheckbox.setDisabled(!hasToken);

		boolean enableBackup = hasToken && msGraphService.isOneDriveBackupEnabled();
		enableCheckbox.setChecked(enableBackup);
		partProgramSyncEnabledCheckbox.setChecked( hasToken && MsGraphPropertiesConfiguration.isPartProgramSyncEnabled());

		
		testButton.setDisabled(!enableBackup);		
	}
	
	@ZkEvent(id = "authButton")
	public void onAuthOneDrive(){
		logger.debug("Richiesta autorizzazione per OneDrive");		
		// An app key must be configured before a login URL can be built.
		if(!StringUtils.isEmpty(MsGraphPropertiesConfiguration.getAppKey())) {
			// newState replaces the previous state, so the code page accepts a code only from this
			// latest login URL.
			String loginPath = msGraphService.getLoginUrl() + "&state=" + MsGraphAuthorizationCodeHolder.newState();
			Clients.evalJavaScript("openAuthUrl('"+loginPath+"');");
			// While the user signs in, the popup offers a second way to submit the code, through
			// authPopupCloseNotifier.
			openModalPopup();
		} else {
			MessageBoxUtil.showError("Error");
		}
	}
	
	@ZkEvent(id = "deauthButton")
	public void onDeauthOneDrive(){
		logger.debug("Richiesta deautorizzazione per OneDrive");	
		MessageBoxUtil.showQuestion("onedrive.deauthorize.confirm", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				// Clearing the pending code first keeps the timer from re-authorizing right after
				// the service tokens are cleared.
				MsGraphAuthorizationCodeHolder.clearCode();
				msGraphService.clear();
				update();
				buttonBar.setDirty(true);
			}
		});
		
	}

	private void openModalPopup() {
		final Map<String, Object> args = new HashMap<>();
		args.put(POPUP_CLOSE_NOTIFIER, authPopupCloseNotifier);
		
		// The window has no parent; the args map is passed as its creation arguments.
		Window window = (Window) Executions.createComponents("/config/cloud/onedrive_code.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di autorizzazione OneDrive", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		
	}
	
	@ZkEvent(id = "enableCheckbox", event = "onCheck")
	public void onEnableOneDriveBackup(){
		boolean enableBackup = enableCheckbox.isChecked();
		logger.debug("Abilitazione OneDrive: {}", enableBackup);
		// The service changes at once, but the option is stored only when save calls persist.
		msGraphService.setOneDriveBackupEnabled(enableBackup);
		buttonBar.setDirty(true);
		updateBackupPanel();
	}
	@ZkEvent(id = "partProgramSyncEnabledCheckbox", event = "onCheck")
	public void onEnablepartProgramSyncEnabledCheckbox(){
		
		
		// The value itself is read from the checkbox in saveAndRestart.
		buttonBar.setDirty(true);
		
	}
	
	@ZkEvent(id = "testButton")
	public void onTestButton(){
		String folder = "";
		try{
			// Fetched first so every message can name the folder; if this call throws, the
			// messages show an empty folder.
			folder = msGraphService.getOneDriveFolder();
			logger.debug("Invio file di test per verifica connessione a OneDrive");
			PropertiesConfiguration propConfig =  WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("info.properties");
			String sn = propConfig.getString("sn");
			// The temporary file contains the device serial number from info.properties and the
			// signed-in username.
			File file = UploadTestFile.createTempFile(TEST_FILENAME, sn, StringUtils.stripToEmpty(username));
			boolean result = msGraphService.uploadFile(file, "/drive/root:/" + folder);
			if(result){
				MessageBoxUtil.showInfo("onedrive.backup.test.ok", new Object[]{TEST_FILENAME,folder});
			} else {
				MessageBoxUtil.showError("onedrive.backup.test.errMsg", new Object[]{TEST_FILENAME,folder});
			}
		} catch (UnknownHostException e) {
			MessageBoxUtil.showError("onedrive.backup.test.errMsgHost", new Object[]{TEST_FILENAME,folder});
			logger.error("Eccezione",e);		
		} catch (Exception e) {
			MessageBoxUtil.showError("onedrive.backup.test.errMsg", new Object[]{TEST_FILENAME,folder});
			logger.error("Eccezione",e);
		}
	}
	
	
	
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		// Reloads the service state, discarding unsaved checkbox and authorization changes, before
		// the view is refreshed.
		msGraphService.init();
	    update();
	    buttonBar.setDirty(false);
	}
	
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		logger.debug("Salvataggio richiesto");
		saveAndRestart();
	    // Cleared right after the restart is queued, so a later restart failure leaves the bar
	    // clean.
	    buttonBar.setDirty(false);
	}
	
	/**
	 * The field initializer runs at construction, so the notifier exists before openModalPopup can
	 * run.
	 */
	private final PopupCloseNotifier authPopupCloseNotifier = new PopupCloseNotifierAdapter() {
		@Override
		public void onOkPressed(final Map<String, Object> args) {
			super.onOkPressed();
			// The code is put where the timer's checkForNewCode picks it up on its next tick.
			String authCode = (String)args.get(AUTH_CODE);
			MsGraphAuthorizationCodeHolder.setCode(authCode);
		};
	};
	
	

}
