/*
 * Loads, edits, tests and saves the remote FTP backup settings held in the "weblogger.properties"
 * configuration through a ZK form. On compose, the values are read into the inputs, the stored
 * password is decrypted, and the button bar is marked clean. User edits and the enable checkbox
 * mark the bar dirty, and the enable checkbox also switches the inputs and the test button on or
 * off. Save validates the form and then writes every field back with the password encrypted; undo
 * reloads from the configuration. The test button connects to the server, uploads a temporary file
 * and reports the result in a message box.
 */
package com.dranomex.weblogger.web.client.controller.config.remotebackup;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.constants.Constants;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.transfer.FTPCommandFailedException;
import com.dranomex.weblogger.transfer.FTPUploader;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.util.Date;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "remoteBackupCtl")
public class RemoteBackupController extends DLComposer {

	private static final Logger logger = LoggerFactory
			.getLogger(RemoteBackupController.class);

	@ZkComponent
	private Textbox serverName;

	@ZkComponent
	private Textbox username;

	@ZkComponent
	private Textbox password;
	
	@ZkComponent
	private Checkbox logDataEnable;

	@ZkComponent
	private Intbox port;

	@ZkComponent
	private Button testFtpButton;

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	private Checkbox cbxEnableBackup;

	/**
	 * The stored password is kept in encrypted form: it is decrypted when loaded into the form and
	 * encrypted again on save.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The initial values are loaded, and the dirty flag is cleared, before the change
		// listeners below are attached.
		initUIBinding();
		EventListener dirtyListener = new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};
		// Any user edit of port, server, username, password or the log-data checkbox marks the
		// button bar dirty; the enable checkbox is handled separately by onCheckEnableBackup.
		port.addEventListener("onChange", dirtyListener);
		serverName.addEventListener("onChange", dirtyListener);
		username.addEventListener("onChange", dirtyListener);
		password.addEventListener("onChange", dirtyListener);
		logDataEnable.addEventListener("onCheck", dirtyListener);
	}

	private void initUIBinding() {
		logger.debug("Imposto i valori dei campi di input in base al file di properties");
		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		boolean enableBackup = propConfig.getBoolean("remoteBackup.ftp.enable", false);
		logger.debug("Backup remoto {}", enableBackup?"abilitato":"disabilitato");
		cbxEnableBackup.setChecked(enableBackup);
		// A disabled backup leaves the inputs present but not editable, so their stored values are
		// still shown.
		disableInputs(!enableBackup);
		updateUIInputValues();
		// Clearing the flag here makes freshly loaded values count as unchanged, both on first
		// compose and after onUndo.
		buttonBar.setDirty(false);
	}
	
	private void updateUIInputValues() {
		logger.debug("Imposto i valori dei campi di input con i valori del file di properties");
		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		serverName.setValue(propConfig.getString("remoteBackup.ftp.serverName"));
		// A missing port key falls back to 21.
		port.setValue(propConfig.getInt("remoteBackup.ftp.port", 21));
		username.setValue(propConfig.getString("remoteBackup.ftp.username"));
		String pwd = propConfig.getString("remoteBackup.ftp.password");
		// A missing or empty stored password gives an empty field instead of being passed to
		// decrypt.
		password.setValue(!StringUtils.isEmpty(pwd) ? crypter.decrypt(pwd) : "");
		boolean enableLogData = propConfig.getBoolean("remoteBackup.ftp.enableLogData", Constants.REMOTE_BACKUP_FTP_ENABLE_LOG_DATA_DEFAULT);
		logDataEnable.setChecked(enableLogData);
	}
	
	private void disableInputs(boolean disable) {
		logger.debug("{} i campi di input", disable?"Disabilito":"Abilito");
		serverName.setDisabled(disable);
		port.setDisabled(disable);
		username.setDisabled(disable);
		password.setDisabled(disable);
		logDataEnable.setDisabled(disable);
		// The test button follows the same state, since a test reads these same inputs.
		testFtpButton.setDisabled(disable);
	}

	@ZkEvent(id = "cbxEnableBackup", event = "onCheck")
	public void onCheckEnableBackup(Checkbox cbx) {
		boolean disable = !cbx.isChecked();
		disableInputs(disable);
		buttonBar.setDirty(true);
	}

	private void validateInput() throws WrongValueException {
		logger.debug("Validazione campi di input");
		// Earlier error marks are cleared first; the port box is neither cleared nor checked here.
		Clients.clearWrongValue(new Component[] { serverName, username, password });
		// When backup is disabled nothing is checked, so empty values can be saved. Otherwise the
		// server, username and password are checked in that order, and the first empty one throws
		// and is marked in the form.
		if (cbxEnableBackup.isChecked()) {
			if (serverName.getValue() == null || serverName.getValue().isEmpty()) {
				throw new WrongValueException(serverName, Labels.getLabel("noEmpty"));
			}				
			if ( username.getValue() == null || username.getValue().isEmpty() ) {
				throw new WrongValueException(username, Labels.getLabel("noEmpty") );
			}
			if ( password.getValue() == null || password.getValue().isEmpty() ) {
				throw new WrongValueException( password, Labels.getLabel("noEmpty") );
			}
		}
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		// A validation failure throws before saveValues, so the configuration is left as it was
		// and the dirty flag stays set.
		validateInput();
		saveValues();
		buttonBar.setDirty(false);
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		logger.debug("Annullamento operazione, ricaricamento dati");
		initUIBinding();
	}

	@ZkEvent(id = "testFtpButton")
	public void testFtpUpload() {
		validateInput();

		FTPUploader uploader = new FTPUploader();
		logger.info("Test backup remoto su FTP");

		try {
			logger.debug("Test connessione");
			// With a username, the connection is made with the credentials; otherwise it is made
			// with only the host and port.
			if (!username.getValue().isEmpty()) {
				uploader.connect(serverName.getValue(), port.getValue().intValue(),
						username.getValue(), password.getValue());
			} else {
				uploader.connect(serverName.getValue(), port.getValue().intValue());
			}
			logger.debug("Test invio");
			// The temporary file name, such as ftpTest_123.txt, is shown in the success message;
			// deleteOnExit removes the local copy only when the JVM exits.
			File testFile = File.createTempFile("ftpTest_", ".txt");
			FileUtils.write(testFile, "FTP test file");
			testFile.deleteOnExit();
			uploader.upload(testFile, false);
			logger.info("Test backup remoto su FTP completato con successo");
			MessageBoxUtil.showInfo("config.remoteBackup.testFtp.ok", new Object[] { testFile.getName() });
		} catch (Exception e) {
			logger.error("Test backup remoto su FTP fallito", e);
			String msg = null;
			// An FTP command failure shows just its message, while any other exception shows
			// toString, which includes the class name.
			if (e instanceof FTPCommandFailedException) {
				msg = e.getMessage();
			} else {
				msg = e.toString();
			}
			MessageBoxUtil.showError("config.remoteBackup.testFtp.ko", new Object[] { msg });
		} finally {
			// Disconnect runs on success and on failure alike, including when connect itself
			// threw.
			uploader.disconnect();
		}
	}

	private void saveValues() {
		logger.debug("Salvataggio modifiche su file di properties");
		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		propConfig.setProperty("remoteBackup.ftp.enable", cbxEnableBackup.isChecked());
		propConfig.setProperty("remoteBackup.ftp.serverName", serverName.getValue());
		propConfig.setProperty("remoteBackup.ftp.username", username.getValue());
		// The password goes to the configuration only in encrypted form, which matches the decrypt
		// step in updateUIInputValues.
		propConfig.setProperty("remoteBackup.ftp.password", crypter.encrypt(password.getValue()));
		propConfig.setProperty("remoteBackup.ftp.port", port.getValue());
		propConfig.setProperty("remoteBackup.ftp.enableLogData", logDataEnable.isChecked());
		// Every save stamps starttime with the current time in epoch milliseconds, whether or not
		// the backup is enabled.
		propConfig.setProperty("remoteBackup.ftp.starttime",	new Date().getTime());
	}

}
