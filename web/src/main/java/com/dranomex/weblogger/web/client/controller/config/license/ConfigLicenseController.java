/*
 * Drives a ZK license configuration page. On composition it shows the machine ID and login
 * warnings, and sets which panels and buttons are visible or enabled from stored properties, the
 * user's role and whether a registry-held MQTT connection is up. Listeners added in doAfterCompose
 * toggle the remote-communication property, submit a welcome registration, ping the coordinator
 * and retrieve an identity over MQTT; when the registry holds no talker, the first two open a
 * short-lived connection with default broker credentials. A license file can arrive by upload,
 * demo request or activation code, and each route ends in openLicenseDetailWindow, whose OK
 * installs the license and calls restartWL. restartWL shows a busy overlay and echoes onRestartWL,
 * so shutdown and restart run in a later request.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.sitemanager.MqttMessagesDispatcher;
import com.dranomex.weblogger.sitemanager.procedures.CoordinatorPingProcedure;
import com.dranomex.weblogger.sitemanager.procedures.RetrieveIdentityProcedure;
import com.dranomex.weblogger.sitemanager.procedures.WelcomeProcedure;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.SecurityUtils;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.google.common.io.Files;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Beyond the bound components and injected services it keeps no fields that change, so every
 * listener reads the current textbox values at the moment it runs.
 */
@Controller
@ZkController(name = "configLicenseCtl")
public class ConfigLicenseController extends DLComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(ConfigLicenseController.class);
	/**
	 * Read from a JVM system property when the controller is created; only getLicensePath uses it.
	 */
	private final String homeDir = System.getProperty("WEBLOGGER_HOME");
	
	/**
	 * Shown by linkedImg and registeredImg once linking or registration is confirmed.
	 */
	protected static final String IMAGE_STATUS_ON = "/images/online.png";


	/**
	 * Builds the model passed to the license popup from a license file path.
	 */
	@Autowired
	private LicenseInfoModelFactory licenseInfoModelFactory;
	/**
	 * Shuts down and restarts the application in onRestartWL.
	 */
	@Autowired
	private WebLoggerController wlCtl;

	/**
	 * Supplies the error messages that decide whether the popup's OK installs the license.
	 */
	@Autowired
	private LicenseValidations licenseValidations;
	

	//licence and floating Licence
	@ZkComponent
	private Textbox code;
	@ZkComponent
	private Textbox hostTextbox;
	@ZkComponent
	private Textbox activationCodeTextbox;
	@ZkComponent
	private Checkbox remoteCommEnablerCheckbox;

	@ZkComponent
	private Button checkConnButton;
	@ZkComponent
	private Button uploadLicenseButton;
	@ZkComponent
	private Button retrieveDemoLicenseButton;
	@ZkComponent
	private Button redeemCodeButton;

	@ZkComponent
	private Button submitRemoteRegistrationButton;
	@ZkComponent
	private Button linkButton;

	@ZkComponent
	private Div floatingLicenseParamsPanel;
	@ZkComponent
	private Div demoLicenseDiv;
	@ZkComponent
	private Div redeemDiv;
	@ZkComponent
	private Div siteDiv;

	@ZkComponent
	private Window configLicenseWindow;
	
	@ZkComponent
	private Label codeLabel;
	@ZkComponent
	private Label warningLabel;
	@ZkComponent
	private A login;
	
	@ZkComponent
	private Image warningIco;
	@ZkComponent
	private Image linkedImg;
	@ZkComponent
	private Image registeredImg;

	/*
	 * (non-Javadoc)
	 * 
	 * @see cz.datalite.zk.composer.DLComposer#doAfterCompose(org.zkoss.zk.ui.
	 * Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base composer runs first; every @ZkComponent field below is read only after it.
		super.doAfterCompose(comp);
		
		// set di properties nelle textbox
		codeLabel.setValue("Machine ID");
		code.setValue(LicenseManager.getHardwareID());
		// Only a caller passing popupMode=true gets a title and a close button; the containsKey
		// check keeps a missing argument from reaching the cast.
		if (execution.getArg().containsKey("popupMode") && (Boolean)execution.getArg().get("popupMode")) {
			configLicenseWindow.setTitle(Labels.getLabel("config.button.license"));
			configLicenseWindow.setClosable(true);
		}
		if(SecurityUtils.isAnonymous()) {
			warningLabel.setValue(Labels.getLabel("config.license.warningLoggedAnonymous"));
			warningIco.setVisible(true);
			warningLabel.setVisible(true);
			login.setHref("/config/informations/license/license.zul");
			login.setVisible(true);
		}
		// Not an else branch: if both checks hold, this block runs second, so the local-account
		// message and the login.zul link are the ones left.
		if(SecurityUtils.isLocalAccount()) {
			warningLabel.setValue(Labels.getLabel("config.license.warningLoggedLocal"));
			warningIco.setVisible(true);
			warningLabel.setVisible(true);
			login.setHref("login.zul");
			login.setVisible(true);
		}
		
		// Each setting falls back to a default when its key is absent: remote communication off,
		// registration not sent, and a built-in broker address.
		final boolean remoteCommEnabled = Properties.exists(Props.REMOTE_COMM_ENABLED.name()) ? Properties.getBooleanProperty(Props.REMOTE_COMM_ENABLED.name()) : false;
		final boolean registrationAlreadySubmitted =  Properties.exists(Props.REGISTRATION_TO_CLOUD_SENT.name()) ? Properties.getBooleanProperty(Props.REGISTRATION_TO_CLOUD_SENT.name()) :  false;
		final String BROKER_HOST = Properties.exists(Props.COORDINATOR_BROKER_HOST.name()) ? Properties.getStringProperty(Props.COORDINATOR_BROKER_HOST.name()) : "ssl://hub.broker.example:56121";
		// True only when the registry holds an MqttTalker and that talker reports it is connected.
		final boolean alreadyConnectedToHub = WebLoggerRegistry.contains(MqttTalker.class) && ((MqttTalker)WebLoggerRegistry.get(MqttTalker.class)).isConnected();
		
		// Enabled only when registration was sent and no hub connection exists. For example,
		// sent=true and connected=false gives disabled = false || false, so it is enabled; with
		// connected=true it is disabled.
		linkButton.setDisabled(!registrationAlreadySubmitted||alreadyConnectedToHub);
		
		if (registrationAlreadySubmitted && alreadyConnectedToHub) {
			linkedImg.setVisible(true);
			linkedImg.setSrc(IMAGE_STATUS_ON);
			linkedImg.setTooltiptext( Labels.getLabel("config.license.floatinglicense.linkedToHub"));
		} 
		
		remoteCommEnablerCheckbox.setChecked(remoteCommEnabled);
		 
		//tenantAdmin && not valid license
		demoLicenseDiv.setVisible(SecurityUtils.isTenantAdmin() && !LicenseManager.isValidLicensed());

		// Reads the checkbox set just above, so this must stay after setChecked. Free-tenant-only
		// users always see the redeem panel; tenant admins see it only while remote communication
		// is off.
		redeemDiv.setVisible(SecurityUtils.isFreeTenantOnly() || (SecurityUtils.isTenantAdmin() && !remoteCommEnablerCheckbox.isChecked()));
		siteDiv.setVisible(SecurityUtils.isTenantAdmin());
		
		// The MQTT listeners read this host when they connect, and the disable path saves it.
		hostTextbox.setValue(BROKER_HOST);
		
		// After a registration is recorded, the submit button stays disabled on this page.
		if (registrationAlreadySubmitted) {
			 registeredImg.setVisible(true);
			 registeredImg.setSrc(IMAGE_STATUS_ON);
			 registeredImg.setTooltiptext( Labels.getLabel("config.license.floatinglicense.registrationAlreadySutubmitted"));
			 submitRemoteRegistrationButton.setDisabled(true);
			 submitRemoteRegistrationButton.setTooltiptext( Labels.getLabel("config.license.floatinglicense.registrationAlreadySubmitted") );
		}
 
		remoteCommEnablerCheckbox.addEventListener("onCheck", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				// The redeem panel follows the inverse of the checkbox on every toggle.
				redeemDiv.setVisible(!remoteCommEnablerCheckbox.isChecked());

				if (!remoteCommEnablerCheckbox.isChecked()) {
					// Turning off remote communication under a valid floating license needs
					// confirmation, because confirming deletes that license.
					if(LicenseManager.isValidLicensed() && LicenseManager.isFloatingLicense()) {
						//spegnimento remote comm con warning
						MessageBoxUtil.showWarningQuestion("config.license.floatinglicense.warning.deletelicense", new EventListener() {

							@Override
							public void onEvent(Event event) throws Exception {
								// On OK the host and the disabled flag are saved first, and the
								// restart happens only if deleteLicense returns true.
								if(event.getName().equals("onOK")) {
									Properties.save(Props.COORDINATOR_BROKER_HOST.toString(), hostTextbox.getValue());
									Properties.save(Props.REMOTE_COMM_ENABLED.toString(), false);
									 if(LicenseManager.deleteLicense()) {
										 restartWL();
									 }
									
								} else {
									// On cancel the box is checked again and the floating
									// parameters panel is shown.
									remoteCommEnablerCheckbox.setChecked(true);
									floatingLicenseParamsPanel.setVisible(remoteCommEnablerCheckbox.isChecked());
								}
							}
						});

					} else { //allow shutdown
						
						// With no valid floating license, the property is switched off without a
						// prompt.
						Properties.save(Props.REMOTE_COMM_ENABLED.toString(), false);
					}

				} else {
					// Checking the box only saves the flag; it does not connect.
					Properties.save(Props.REMOTE_COMM_ENABLED.toString(), true);
				}
			}
		});


		submitRemoteRegistrationButton.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {

				MqttTalker talker = null;
				// With no talker in the registry, this click builds its own connection from the
				// textbox host and default credentials.
				boolean defaultCredentialConnection = !WebLoggerRegistry.contains(MqttTalker.class);
				try {
					talker = defaultCredentialConnection ? new MqttTalker(hostTextbox.getValue(), MqttTalker.BROKER_DEFAULT_USERNAME, MqttTalker.BROKER_DEFAULT_PASSWORD, MqttTalker.BROKER_DEFAULT_CLIENTID) : (MqttTalker)WebLoggerRegistry.get(MqttTalker.class);
					if (defaultCredentialConnection) {
						// The callback is set before connect, so the broker's replies go through
						// the dispatcher the procedure waits on.
						talker.setMqttCallback(new MqttMessagesDispatcher(talker));
						talker.connect();
					}
					// Sends the current username and waits up to 20000 ms for the answer.
					WelcomeProcedure welcomeAction = new WelcomeProcedure(talker, SecurityUtils.getUsername(), 20000L);
					Boolean successResponse = welcomeAction.call();

					if (successResponse) {
						MessageBoxUtil.showInfo("config.license.floatinglicense.registrationSubmitted");
						// On success the link button is enabled at once, without a page reload.
						linkButton.setDisabled(false);
					} else {
						MessageBoxUtil.showInfo("config.license.errorCode.99");
					}
				} catch (TimeoutException e) {
					logger.error(e.getMessage());
					MessageBoxUtil.showErrorString(e.getMessage());
				} catch (Exception e) {
					logger.error(e.getMessage());
					MessageBoxUtil.showErrorString(e.getMessage());
				}finally {
					// Only a connection this click created is closed; the registry's talker stays
					// connected.
					if (talker != null && defaultCredentialConnection) {
						talker.disconnect();
					}
				}

			}
		});

		// Same choice between a new connection and the registry's talker as the registration
		// button, then a coordinator ping.
		checkConnButton.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {

				MqttTalker talker = null;
				boolean defaultCredentialConnection = !WebLoggerRegistry.contains(MqttTalker.class);
				try {
					talker = defaultCredentialConnection ? new MqttTalker(hostTextbox.getValue(), MqttTalker.BROKER_DEFAULT_USERNAME, MqttTalker.BROKER_DEFAULT_PASSWORD, MqttTalker.BROKER_DEFAULT_CLIENTID) : (MqttTalker)WebLoggerRegistry.get(MqttTalker.class);
					if (defaultCredentialConnection) {
						talker.setMqttCallback(new MqttMessagesDispatcher(talker));
						talker.connect();
					}

					// Waits up to 15000 ms; both a null response and any exception count as
					// unreachable.
					CoordinatorPingProcedure coordinatorProcedure = new CoordinatorPingProcedure(15000L, talker);
					Object response = coordinatorProcedure.call();
					if (response == null) {
						MessageBoxUtil.showError("config.license.floatinglicense.unreachable");
					} else {
						MessageBoxUtil.showInfo("config.license.floatinglicense.reachable");
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
					MessageBoxUtil.showError("config.license.floatinglicense.unreachable");
				} finally {
					// The isConnected check skips disconnect when the connect itself failed.
					if (talker != null && talker.isConnected() && defaultCredentialConnection) {
						talker.disconnect();
					}
				}
			}
		});
		
		
		// Always opens its own default-credential connection, even when the registry holds a
		// talker.
		linkButton.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				MqttTalker talker = null;
				try {
					talker = new MqttTalker(hostTextbox.getValue(), MqttTalker.BROKER_DEFAULT_USERNAME, MqttTalker.BROKER_DEFAULT_PASSWORD, MqttTalker.BROKER_DEFAULT_CLIENTID);
					talker.setMqttCallback(new MqttMessagesDispatcher(talker));
					talker.connect();
					
					// Sends the logged-in username and password and waits up to 30000 ms for an
					// identity.
					RetrieveIdentityProcedure retrieveIdentityProcedure = new RetrieveIdentityProcedure(talker, SecurityUtils.getUsername(), SecurityUtils.getPassword(), 30000L);
					Object response = retrieveIdentityProcedure.call();
					if (response == null) {
						MessageBoxUtil.showError("config.license.floatinglicense.unreachable");
					} else {
						MessageBoxUtil.showInfo("config.license.floatinglicense.linked");
						// restartWL only queues the restart event, so the finally block below
						// still closes the connection first.
						restartWL();
					}
				} catch (Exception e) {
					MessageBoxUtil.showError("config.license.floatinglicense.unreachable");
					logger.error(e.getMessage());
				} finally {
					if (talker != null && talker.isConnected()) {
						talker.disconnect();
					}
				}

			}
		});
		
				

	}

	/**
	 * The upload name is matched case-insensitively. A .zip is scanned entry by entry, and a .lic
	 * is stored straight away through UploadUtils; any other name gets an error box.
	 */
	@ZkEvent(id = "uploadLicenseButton", event = "onUpload")
	public void loadNewLicense(UploadEvent evt) {
		File licTemp = null;
		ZipInputStream zipIn = null;
		FileOutputStream os = null;
		ZipEntry entry = null;
		boolean find = false;
		try {
			if (evt.getMedia().getName().toLowerCase().endsWith(".zip")) {
	            zipIn = new ZipInputStream(evt.getMedia().getStreamData());
	            licTemp = File.createTempFile("lic", "upload");
	            while((entry = zipIn.getNextEntry())!= null) {
	                // Entry names are matched case-sensitively. Every .lic entry is written to the
	                // same temp file and each new stream truncates it, so with two matches the
	                // later entry is what stays.
	                if (entry.getName().endsWith(".lic")) {
	                	find = true;
	                    os = new FileOutputStream(licTemp);
	                    // Copies one byte at a time until read returns -1, the end of the current
	                    // entry.
	                    for (int c = zipIn.read(); c != -1; c = zipIn.read()) {
	                        os.write(c);
	                    }
	                    zipIn.closeEntry();
	                     os.close();
	                }
	                zipIn.closeEntry();
	            }
	            // If no entry matched, the popup is never opened.
	            if(!find) MessageBoxUtil.showError("errMsg.nonExistingError");
	            else openLicenseDetailWindow(licTemp);
	        } else if (evt.getMedia().getName().toLowerCase().endsWith(".lic")) {
	        	find = true;
	        	licTemp = UploadUtils.upload(evt.getMedia(), "lic");
	        	openLicenseDetailWindow(licTemp);
	        }  else {
	        	MessageBoxUtil.showError("errMsg.nonLicFileError");
	        } 

		} catch (IOException e) {
			logger.error("Errore durante il caricamento della licenza", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		
		
	}
	
	public static File getTempDir(){
	    final String tmpDir = System.getProperty("java.io.tmpdir");
	    return new File(tmpDir);
	}

	/**
	 * Each call creates a fresh temporary directory through Guava and returns a File for fileName
	 * inside it; the file itself is not created.
	 */
	public static File createNewFile(String fileName)throws IOException{
	    return new File(Files.createTempDir(), fileName);
	}
	
	@ZkEvent(id = "retrieveDemoLicenseButton", event = "onClick")
	public void onRetrieveDemoLicenseButton() {
		// retrieveDemoLicense returns null after showing its own error, so a null here needs no
		// further message.
		File license = retrieveDemoLicense();
		if(license!=null) {
			try {
				openLicenseDetailWindow(license);
			} catch (Exception e) {
				logger.error("Errore durante il caricamento della licenza", e);
				MessageBoxUtil.showError("errMsg.genericError");
			}
		}
	}
	
	@ZkEvent(id = "redeemCodeButton", event = "onClick")
	public void onRedeemCodeButton() {
		// Same contract as the demo button: null means an error box was already shown.
		File license = retrieveLicenseFromActCode();
		if(license!=null) {
			try {
				openLicenseDetailWindow(license);
			} catch (Exception e) {
				logger.error("Errore durante il caricamento della licenza", e);
				MessageBoxUtil.showError("errMsg.genericError");
			}
		}
	}

	/**
	 * Apre la popup con i dettagli della licenza
	 * @param licTemp
	 */
	private void openLicenseDetailWindow(final File licTemp) {
		logger.debug("Visualizzazione popup licenza caricata");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", Labels.getLabel("config.license.info.import"));
		args.put("showOkCancel", "true");

		// The floating-license check runs only when the general check returns an empty message, so
		// the first non-empty message is the one shown.
		String errorMsg = licenseValidations.getLicenseValidationMsg(licTemp.getPath());
		if (StringUtils.isEmpty(errorMsg)) {
			errorMsg = licenseValidations.getFloatingLicenseValidationMsg(licTemp.getPath());
		}
		
		final boolean validLicense = StringUtils.isBlank(errorMsg);
		args.put("errorMsg", errorMsg);
		// Only the path is passed; the other model parameters are null.
		args.put("model", licenseInfoModelFactory.createModel(licTemp.getPath(), null, null, null, null, null));
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {

			@Override
			public void onOkPressed() {
				// Aggiornamento della licenza
				try {
					// validLicense is fixed when the popup opens, so with an invalid license OK
					// does nothing beyond closing.
					if (validLicense) {
						LicenseManager.installNewLicense(licTemp);
	
						// Riavvio di WebLogger
						restartWL();
					}
				} catch (Exception e) {
					logger.error("Errore durante il caricamento della licenza", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}
		});
		// Apertura della popup
		Window window = (Window) Executions.createComponents("/config/informations/license/licensePopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di informazioni licenza", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	protected void restartWL() {
		logger.debug("Riavvio WL per rendere effettiva la nuova licenza");
		
		// Blocco tutta l'applicazione
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		// The echo makes onRestartWL run in a separate request, after the busy overlay has reached
		// the browser.
		Events.echoEvent("onRestartWL", self, null);
	}
	
	/**
	 * Ri-Avvio del WebLogger
	 * @param event
	 */
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			// Shutdown always comes before the start, and sendRedirect(null) reloads the current
			// page once both succeed. On failure the overlay is cleared so the page is usable
			// again.
			wlCtl.shutdownWeblogger();
			wlCtl.startWeblogger(true);
			Executions.sendRedirect(null);
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger",e);
		}
	}
	
	/**
	 * Ricava l'absolute path del file di licenza
	 * 
	 * @return
	 */
	private String getLicensePath() {
		return homeDir + File.separator + "license.lic";
	}
	
	/**
	 * Retrieve license from activation code
	 *
	 * @return
	 */
	private File retrieveLicenseFromActCode() {
		// The first redeem call passes false. If Cloudportal says the code was already used, one
		// retry passes true. Any failure shows an error box and leaves license null, or whatever
		// the last call returned.
		File license = null;
		try {
			
			license = CloudportalApiCalls.redeemCode(SecurityUtils.getUsername(), SecurityUtils.getPassword(),
					activationCodeTextbox.getValue().trim(), false);
			license = unZipLicense(license);
			logger.info("Redeemed license for gateway " + LicenseManager.getHardwareID() + " from cloudportal");
		}  catch (Exception e) {
			if (e instanceof CloudportalException) {
				if(e.getMessage().contains("activation code seem to be already used")) {
					try {
						//retry
						license = CloudportalApiCalls.redeemCode(SecurityUtils.getUsername(), SecurityUtils.getPassword(),
								activationCodeTextbox.getValue().trim(), true);
						
						license = unZipLicense(license);
						// The already-redeemed notice appears only when the retry produced an
						// unzipped license.
						if(license != null) {
							MessageBoxUtil.showInfo("config.license.redeem.alreadyRedeemedInfo");
						}
						logger.info("Redeemed license for gateway " + LicenseManager.getHardwareID() + " from cloudportal");
					} catch (Exception e1) {
						// Cloudportal errors show the server's message; other errors show a
						// generic text naming the hardware ID.
						if (e1 instanceof CloudportalException) {
							MessageBoxUtil.showErrorString(e1.getMessage());
							logger.error("Impossible to retrieve license for gateway " + LicenseManager.getHardwareID()
									+ " from cloudportal");
						}else {
							MessageBoxUtil.showErrorString("Impossible to retrieve license for gateway " + LicenseManager.getHardwareID()
							+ " from cloudportal");
						}
					}
					
				}else {
					MessageBoxUtil.showErrorString(e.getMessage());
				}
				logger.error("Impossible to retrieve license for gateway " + LicenseManager.getHardwareID()
				+ " from cloudportal");
			}else {
				MessageBoxUtil.showErrorString("Impossible to retrieve license for gateway " + LicenseManager.getHardwareID()
				+ " from cloudportal");
			}
		}  
		return license;
	}
	
	/**
	 * Same two-step flow as the activation code: request with false, retry once with true when an
	 * active license already exists for this machine ID.
	 */
	private File retrieveDemoLicense() {
		File license = null;
		try {
			
			license = CloudportalApiCalls.retrieveDemoLicense(SecurityUtils.getUsername(), SecurityUtils.getPassword(), false);
			license = unZipLicense(license);
			logger.info("Retrieved demo license for gateway " + LicenseManager.getHardwareID() + " from cloudportal");
		}  catch (Exception e) {
			if (e instanceof CloudportalException) {
				if(e.getMessage().contains("An active license already exists for the entered Machine ID.")) {
					try {
						//retry
						license = CloudportalApiCalls.retrieveDemoLicense(SecurityUtils.getUsername(), SecurityUtils.getPassword(), true);
						license = unZipLicense(license);
						if(license != null) {
							MessageBoxUtil.showInfo("config.license.redeem.alreadyDemoInfo");
						}
						logger.info("Requested license for gateway " + LicenseManager.getHardwareID() + " from cloudportal");
					} catch (Exception e1) {
						if (e1 instanceof CloudportalException) {
							MessageBoxUtil.showErrorString(e1.getMessage());
							logger.error("Impossible to retrieve demo license for gateway " + LicenseManager.getHardwareID()
									+ " from cloudportal");
						}else {
							MessageBoxUtil.showErrorString("Impossible to retrieve demo license for gateway " + LicenseManager.getHardwareID()
							+ " from cloudportal");
						}
					}
					
				}else {
					MessageBoxUtil.showErrorString(e.getMessage());
				}
				logger.error("Impossible to retrieve demo license for gateway " + LicenseManager.getHardwareID()
				+ " from cloudportal");
			}else {
				MessageBoxUtil.showErrorString("Impossible to retrieve demo license for gateway " + LicenseManager.getHardwareID()
				+ " from cloudportal");
			}
		}  
		return license;
	}
	
	/**
	 * Returns the first root entry named exactly "license.lic", copied in 1024-byte chunks. If
	 * there is none, or anything throws, it returns null and the exception message is logged.
	 */
	private File unZipLicense(File zipFile) {
		byte[] buffer = new byte[1024];
		ZipInputStream zis;
     
      try {
          zis = new ZipInputStream(new FileInputStream(zipFile));
          //get the zipped file list entry
          ZipEntry ze = zis.getNextEntry();

          while(ze!=null){

             String fileName = ze.getName();
             if (fileName.equals("license.lic")) {
	             // A relative path, so the file is written to the process working directory and
	             // each call overwrites it.
	             File newFile = new File("license.lic");
	      		
	             FileOutputStream fos = new FileOutputStream(newFile);
	             int len;
	             // Stops when read returns 0 or less, at the end of the current entry.
	             while ((len = zis.read(buffer)) > 0) {
	         		fos.write(buffer, 0, len);
	             }
	        	
	     		fos.close();   	
	     		// Returns at the first match without reading the remaining entries.
	     		return newFile;
             }
     		zis.closeEntry();
     		ze = zis.getNextEntry();
     }

     zis.closeEntry();
     zis.close();

    } catch(Exception e){
        logger.error(e.getMessage());
    }
	return null;
	}
}
