/*
 * A ZK popup controller edits one connection setup made of three sections: reading, backup and
 * writing. Each section has a protocol ("Folder", "FTP" or "Samba"), a path, credentials, a domain
 * and a port. doAfterCompose copies the caller's argument map into fields, fills the widgets from
 * them, and enables or disables the widgets according to the section checkboxes and protocols. The
 * check and select handlers keep that enabled state consistent and clear values that no longer
 * apply. Save returns a map with the same keys through the PopupCloseNotifier and then detaches
 * the window; the three test handlers try a connection and report the result in a message box.
 */
package com.dranomex.weblogger.web.client.controller.config.cr640;

import ch.swaechter.smbjwrapper.SmbConnection;

import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.h2.store.fs.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configurecr640urlCtl")
public class Configurecr640urlController extends DLComposer {

	private static final long serialVersionUID = -7381244134515356135L;

	private static final Logger logger = LoggerFactory.getLogger(Configurecr640urlController.class);

	/**
	 * Each test button is enabled or disabled together with the checkbox of its section.
	 */
	@ZkComponent
	private Button cancelButton, saveButton, testConnection, testConnectionBackup, testConnectionWrite;

	/**
	 * Unprefixed boxes belong to the reading section, backup* boxes to the backup section and
	 * write* boxes to the writing section.
	 */
	@ZkComponent
	private Textbox userTextbox, passTextbox, domainTextbox, pathTextbox, filenameTextbox, backuppathTextbox,
			backupuserTextbox, backuppassTextbox, backupdomainTextbox, writeDomainTextbox, writePathTextbox,
			writeUserTextbox, writePassTextbox;

	@ZkComponent
	private Window configurecr640urlWindow;

	/**
	 * Protocol values are compared as exact strings with "Folder", "FTP" and "Samba"; in
	 * modeCombobox only index 2 enables the file name box.
	 */
	@ZkComponent
	private Combobox protocolCombobox, extensionCombobox, modeCombobox, writeProtocolCombobox, backupProtocolCombobox,
			writeExtensionCombobox;

	/**
	 * writtenCheckbox gates the writing section, backupCheckbox the backup section and
	 * readingCheckbox the reading section; removeCheckbox makes save ask for confirmation first.
	 */
	@ZkComponent
	private Checkbox writtenCheckbox, backupCheckbox, removeCheckbox, readingCheckbox, onlineCheckbox;

	@ZkComponent
	private Label filenameLabel, backuppathLabel, writePathLabel, backupuserLabel, backuppassLabel, usernameLabel,
			passwordLabel, writeUserLabel, writePassLabel, domainLabel, backupdomainLabel, portLabel, backupportLabel;

	@ZkComponent
	private Spinner portSpinner, backupportSpinner, writePortSpinner;

	/**
	 * Taken from the "popupCloseNotifier" argument; close calls it without a null check, so the
	 * caller must supply it.
	 */
	private PopupCloseNotifier popupCloseNotifier;

	/**
	 * Hold the values received at open time. The test handlers also overwrite path with whichever
	 * section's path they test.
	 */
	private String user, pass, domain, protocol, path, filename, extension, backuppath, backupuser, backuppass,
			backupdomain, writePath, writeUser, writePass, writeDomain, writeProtocol, backupProtocol, writeExtension;

	/**
	 * mode defaults to -1, which leaves the combobox with no selection. port is overwritten by
	 * each test handler.
	 */
	private Integer mode, port, backupport, writePort;

	private Boolean writtendriver, backupenabled, removeEnabled, readEnabled, onlineEnabled;

	/**
	 * The casts assume each argument has the expected type (String, Boolean, Integer); an argument
	 * of another type throws ClassCastException here and the popup is not initialised.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// The map handed to Executions when this window was created. Keys mix cases ("username",
		// "WRITEPATH", "backup_path") and must match those written in close.
		final Map<?, ?> args = Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		// Missing string arguments become "" so that the contentEquals calls further down never
		// run on null.
		user = args.get("username") != null ? (String) args.get("username") : "";
		pass = args.get("password") != null ? (String) args.get("password") : "";
		domain = args.get("domain") != null ? (String) args.get("domain") : "";
		protocol = args.get("protocolVersion") != null ? (String) args.get("protocolVersion") : "";
		path = args.get("path") != null ? (String) args.get("path") : "";
		// Reading and online default to enabled when absent, while writing, backup and remove
		// default to disabled.
		readEnabled = args.get("READ_ENABLED") != null ? (Boolean) args.get("READ_ENABLED") : true ;
		onlineEnabled = args.get("online_enabled") != null ? (Boolean) args.get("online_enabled") : true ;
		writtendriver = args.get("WRITTEN_DRIVER") != null ? (Boolean) args.get("WRITTEN_DRIVER") : false;
		writePath = args.get("WRITEPATH") != null ? (String) args.get("WRITEPATH") : "";
		writeUser = args.get("WRITEUSER") != null ? (String) args.get("WRITEUSER") : "";
		writePass = args.get("WRITEPASS") != null ? (String) args.get("WRITEPASS") : "";
		writeDomain = args.get("WRITEDOMAIN") != null ? (String) args.get("WRITEDOMAIN") : "";
		// Missing ports default to 22 for all three sections.
		writePort = args.get("WRITEPORT") != null ? (Integer) args.get("WRITEPORT") : 22;
		writeProtocol = args.get("WRITEPROTOCOLVERSION") != null ? (String) args.get("WRITEPROTOCOLVERSION") : "";
		writeExtension = args.get("WRITEEXTENSION") != null ? (String) args.get("WRITEEXTENSION") : "";
		backupProtocol = args.get("BACKUPPROTOCOLVERSION") != null ? (String) args.get("BACKUPPROTOCOLVERSION") : "";
		backuppath = args.get("backup_path") != null ? (String) args.get("backup_path") : "";
		backupenabled = args.get("backup_enabled") != null ? (Boolean) args.get("backup_enabled") : false;
		backupuser = args.get("backup_user") != null ? (String) args.get("backup_user") : "";
		backuppass = args.get("backup_pass") != null ? (String) args.get("backup_pass") : "";
		backupdomain = args.get("backup_domain") != null ? (String) args.get("backup_domain") : "";
		backupport = args.get("backup_port") != null ? (Integer) args.get("backup_port") : 22;
		removeEnabled = args.get("remove_enabled") != null ? (Boolean) args.get("remove_enabled") : false;
		port = args.get("port") != null ? (Integer) args.get("port") : 22;
		extension = args.get("extension") != null ? (String) args.get("extension") : "";
		filename = args.get("FILE_NAME") != null ? (String) args.get("FILE_NAME") : "";
		mode = args.get("MODE") != null ? (Integer) args.get("MODE") : -1;

		userTextbox.setValue(user);
		userTextbox.setDisabled(!readEnabled);
		passTextbox.setValue(pass);
		passTextbox.setDisabled(!readEnabled);
		domainTextbox.setValue(domain);
		domainTextbox.setDisabled(!readEnabled);
		protocolCombobox.setText(protocol);
		protocolCombobox.setDisabled(!readEnabled);
		pathTextbox.setValue(path);
		pathTextbox.setDisabled(!readEnabled);
		readingCheckbox.setChecked(readEnabled);
		onlineCheckbox.setChecked(onlineEnabled);
		// The backup and write spinners start disabled and the read spinner follows readEnabled;
		// the protocol checks below run later and re-enable a spinner when its protocol is "FTP".
		portSpinner.setDisabled(!readEnabled);
		backupportSpinner.setDisabled(true);
		writePortSpinner.setDisabled(true);
		
		modeCombobox.setSelectedIndex(mode);
		modeCombobox.setDisabled(!readEnabled);
		
		// A port of 0 or less leaves the spinner at whatever value the page gives it, so an
		// explicit 0 never reaches the widget.
		if (port > 0) {
			portSpinner.setValue(port);
		}
		// For "Folder" the credentials are not used, so they are disabled whatever readEnabled
		// says. For "FTP" the port spinner is enabled even when reading is off.
		if (protocol.contentEquals("Folder")) {
			userTextbox.setDisabled(true);
			passTextbox.setDisabled(true);
			domainTextbox.setDisabled(true);
		} else if (protocol.contentEquals("FTP")) {
			portSpinner.setDisabled(false);
		}
		filenameTextbox.setValue(filename);
		filenameTextbox.setDisabled(!readEnabled);
		extensionCombobox.setValue(extension);
		extensionCombobox.setDisabled(!readEnabled);
		writtenCheckbox.setChecked(writtendriver);
		removeCheckbox.setChecked(removeEnabled);
		// This overrides the readEnabled-based setting on the file name box. For example, the
		// default mode -1 gives index -1, which is not 2, so the box stays disabled.
		if (modeCombobox.getSelectedIndex() != 2) {
			filenameTextbox.setDisabled(true);
		} else {
			filenameTextbox.setDisabled(false);
		}
		if (backupport > 0) {
			backupportSpinner.setValue(backupport);
		}
		backuppathTextbox.setValue(backuppath);
		backuppathTextbox.setDisabled(!backupenabled);
		backupProtocolCombobox.setValue(backupProtocol);
		backupProtocolCombobox.setDisabled(!backupenabled);
		backupdomainTextbox.setValue(backupdomain);
		backupdomainTextbox.setDisabled(!backupenabled);
		backupuserTextbox.setValue(backupuser);
		backupuserTextbox.setDisabled(!backupenabled);
		backuppassTextbox.setValue(backuppass);
		backuppassTextbox.setDisabled(!backupenabled);
		backupCheckbox.setChecked(backupenabled);
		testConnectionBackup.setDisabled(!backupenabled);
		
		// Same protocol rule as the reading section, applied after the backupenabled lines so it
		// overrides them.
		if (backupProtocol.contentEquals("Folder")) {
			backupuserTextbox.setDisabled(true);
			backuppassTextbox.setDisabled(true);
			backupdomainTextbox.setDisabled(true);
		} else if (backupProtocol.contentEquals("FTP")) {
			backupportSpinner.setDisabled(false);
		}
		
		// per la scrittura
		if (writePort > 0) {
			writePortSpinner.setValue(writePort);
		}
		
		// Every writing widget follows writtendriver. The spinner was already set above and is
		// only enabled by the "FTP" rule below.
		writeProtocolCombobox.setValue(writeProtocol);
		writeProtocolCombobox.setDisabled(!writtendriver);
		writePathTextbox.setValue(writePath);
		writePathTextbox.setDisabled(!writtendriver);
		writeDomainTextbox.setValue(writeDomain);
		writeDomainTextbox.setDisabled(!writtendriver);
		writeUserTextbox.setValue(writeUser);
		writeUserTextbox.setDisabled(!writtendriver);
		writePassTextbox.setValue(writePass);
		writePassTextbox.setDisabled(!writtendriver);
		writeDomainTextbox.setValue(writeDomain);
		writeDomainTextbox.setDisabled(!writtendriver);
		writeExtensionCombobox.setValue(writeExtension);
		writeExtensionCombobox.setDisabled(!writtendriver);
		testConnectionWrite.setDisabled(!writtendriver);

		// Same protocol rule as the other sections; "FTP" enables the write port even when writing
		// is off.
		if (writeProtocol.contentEquals("Folder")) {
			writeUserTextbox.setDisabled(true);
			writePassTextbox.setDisabled(true);
			writeDomainTextbox.setDisabled(true);
		} else if (writeProtocol.contentEquals("FTP")) {
			writePortSpinner.setDisabled(false);
		}

	}

	/**
	 * Detaches without calling the notifier, so the caller gets no result and keeps its previous
	 * settings.
	 */
	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		configurecr640urlWindow.detach();
	}

	/**
	 * With removal checked, close runs only if the warning box answers "onOK"; any other answer
	 * leaves the popup open and saves nothing.
	 */
	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		if(removeCheckbox.isChecked()) {
			MessageBoxUtil.showWarningQuestion("file.removeQuestion", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					if(event.getName().equals("onOK")) {
						close();
					}
					
				}
			});
		}else {
			close();
		}
	}
	/**
	 * Reads the current widget values rather than the fields, so values changed by the test
	 * handlers do not leak in. Disabled widgets are still read, which is why the handlers clear
	 * them to "" when a section is switched off. The keys mirror those read in doAfterCompose, so
	 * the caller can pass this map back in on the next open.
	 */
	private void close() {
		Map<String, Object> returnMap = new HashMap<>();
		returnMap.put("username", userTextbox.getValue());
		returnMap.put("password", passTextbox.getValue());
		returnMap.put("protocolVersion", protocolCombobox.getValue());
		returnMap.put("path", pathTextbox.getValue());
		returnMap.put("FILE_NAME", filenameTextbox.getValue());
		returnMap.put("extension", extensionCombobox.getValue());
		returnMap.put("port", portSpinner.getValue());
		// The selected index, or -1 when nothing is selected, which doAfterCompose accepts back as
		// MODE.
		returnMap.put("MODE", modeCombobox.getSelectedIndex());
		returnMap.put("remove_enabled", removeCheckbox.isChecked());
		
		returnMap.put("domain", domainTextbox.getValue());
		returnMap.put("WRITTEN_DRIVER", writtenCheckbox.isChecked());
		returnMap.put("WRITEPROTOCOLVERSION", writeProtocolCombobox.getValue());
		returnMap.put("WRITEPATH", writePathTextbox.getValue());
		returnMap.put("WRITEEXTENSION", writeExtensionCombobox.getValue());
		returnMap.put("WRITEUSER", writeUserTextbox.getValue());
		returnMap.put("WRITEPASS", writePassTextbox.getValue());
		returnMap.put("WRITEPORT", writePortSpinner.getValue());
		returnMap.put("WRITEDOMAIN", writeDomainTextbox.getValue());
		
		returnMap.put("BACKUPPROTOCOLVERSION", backupProtocolCombobox.getValue());
		returnMap.put("backup_path", backuppathTextbox.getValue());
		returnMap.put("backup_enabled", backupCheckbox.isChecked());
		returnMap.put("backup_user", backupuserTextbox.getValue());
		returnMap.put("backup_pass", backuppassTextbox.getValue());
		returnMap.put("backup_port", backupportSpinner.getValue());
		returnMap.put("backup_domain", backupdomainTextbox.getValue());
		returnMap.put("READ_ENABLED", readingCheckbox.isChecked());
		returnMap.put("online_enabled", onlineCheckbox.isChecked());

		// The notifier is called before the window is detached, while the widgets still exist.
		popupCloseNotifier.onOkPressed(returnMap);
		configurecr640urlWindow.detach();
	}

	// attivazione del pulsante per la scrittura
	@ZkEvent(id = "writtenCheckbox", event = "onCheck")
	public void writtencheckbox(Event event) throws Exception {
		boolean checked = writtenCheckbox.isChecked();
		if (!checked) {
			writePathTextbox.setValue("");
			writeDomainTextbox.setValue("");
			writeUserTextbox.setValue("");
			writePassTextbox.setValue("");
			writeProtocolCombobox.setValue("");
			writeExtensionCombobox.setValue("");
			removeCheckbox.setChecked(false);
		}
		writePathTextbox.setDisabled(!checked);
		writeDomainTextbox.setDisabled(!checked);
		writeUserTextbox.setDisabled(!checked);
		writePassTextbox.setDisabled(!checked);
		writeProtocolCombobox.setDisabled(!checked);
		testConnectionWrite.setDisabled(!checked);
		writeExtensionCombobox.setDisabled(!checked);
		removeCheckbox.setDisabled(!checked);
	}

	// disattivazione dei campi per la lettura 
	@ZkEvent(id = "readingCheckbox", event = "onCheck")
	public void readcheckbox(Event event) throws Exception {
		boolean checked = readingCheckbox.isChecked();
		if (!checked) {
			pathTextbox.setValue("");
			domainTextbox.setValue("");
			userTextbox.setValue("");
			passTextbox.setValue("");
			protocolCombobox.setValue("");
			extensionCombobox.setValue("");
			filenameTextbox.setValue("");
			modeCombobox.setValue("");
			removeCheckbox.setChecked(false);
			onlineCheckbox.setChecked(false);
		}
		pathTextbox.setDisabled(!checked);
		domainTextbox.setDisabled(!checked);
		userTextbox.setDisabled(!checked);
		passTextbox.setDisabled(!checked);
		protocolCombobox.setDisabled(!checked);
		testConnection.setDisabled(!checked);
		extensionCombobox.setDisabled(!checked);
		filenameTextbox.setDisabled(!checked);
		modeCombobox.setDisabled(!checked);
		removeCheckbox.setDisabled(!checked);
	}
	
	@ZkEvent(id = "modeCombobox", event = "onSelect")
	public void onselectcombobox(Combobox ch) throws Exception {
		boolean check = ch.getSelectedIndex() != 2;
		if (check) {
			filenameTextbox.setValue("");
		}
		filenameTextbox.setDisabled(check);
	}

	// abilitazione o disabilitazione delle componenti del backup
	@ZkEvent(id = "backupCheckbox", event = "onCheck")
	public void onBackupCheckbox(Checkbox ch) throws Exception {
		boolean checked = ch.isChecked();
		// getValue is assumed non-null here; doAfterCompose filled the combobox with at least "".
		boolean contentNotEqualsFolder = !backupProtocolCombobox.getValue().contentEquals("Folder");
		boolean contentEqualsFTP = backupProtocolCombobox.getValue().contentEquals("FTP");
		backuppathTextbox.setDisabled(!checked);
		backupuserTextbox.setDisabled(!checked || !contentNotEqualsFolder);
		backuppassTextbox.setDisabled(!checked || !contentNotEqualsFolder);
		backupdomainTextbox.setDisabled(!checked || !contentNotEqualsFolder);
		backupportSpinner.setDisabled(!checked || !contentEqualsFTP);
		backupProtocolCombobox.setDisabled(!checked);
		if (!checked || !contentNotEqualsFolder) {
			backuppathTextbox.setValue("");
			backuppassTextbox.setValue("");
			backupdomainTextbox.setValue("");
		}
		testConnectionBackup.setDisabled(!checked);
	}

	// modifica dei campi di lettura 
	@ZkEvent(id = "protocolCombobox", event = "onSelect")
	public void changeprotocol(Event event) throws Exception {
		boolean contentNotEqualsFolder = !protocolCombobox.getValue().contentEquals("Folder");
		boolean contentEqualsFTP = protocolCombobox.getValue().contentEquals("FTP");
		userTextbox.setDisabled(!contentNotEqualsFolder);
		passTextbox.setDisabled(!contentNotEqualsFolder);
		domainTextbox.setDisabled(!contentNotEqualsFolder);
		portSpinner.setDisabled(!contentEqualsFTP);
		// Switching to "Folder" drops credentials that the local path check never uses.
		if (!contentNotEqualsFolder) {
			userTextbox.setValue("");
			passTextbox.setValue("");
			domainTextbox.setValue("");
		}
	}

	// modifica dei campi di backup
	@ZkEvent(id = "backupProtocolCombobox", event = "onSelect")
	public void changeBackupProtocol(Event event) throws Exception {
		boolean contentNotEqualsFolder = !backupProtocolCombobox.getValue().contentEquals("Folder");
		boolean contentEqualsFTP = backupProtocolCombobox.getValue().contentEquals("FTP");
		backupuserTextbox.setDisabled(!contentNotEqualsFolder || !backupCheckbox.isChecked());
		backuppassTextbox.setDisabled(!contentNotEqualsFolder || !backupCheckbox.isChecked());
		backupdomainTextbox.setDisabled(!contentNotEqualsFolder || !backupCheckbox.isChecked());
		backupportSpinner.setDisabled(!contentEqualsFTP || !backupCheckbox.isChecked());
		if (!contentNotEqualsFolder || !backupCheckbox.isChecked()) {
			backupuserTextbox.setValue("");
			backuppassTextbox.setValue("");
			backupdomainTextbox.setValue("");
		}
	}
	
	// modifica dei campi per la scrittura
	@ZkEvent(id = "writeProtocolCombobox", event = "onSelect")
	public void writeBackupProtocol(Event event) throws Exception {
		boolean contentNotEqualsFolder = !writeProtocolCombobox.getValue().contentEquals("Folder");
		boolean contentEqualsFTP = writeProtocolCombobox.getValue().contentEquals("FTP");
		writeUserTextbox.setDisabled(!contentNotEqualsFolder || !writtenCheckbox.isChecked());
		writePassTextbox.setDisabled(!contentNotEqualsFolder || !writtenCheckbox.isChecked());
		writeDomainTextbox.setDisabled(!contentNotEqualsFolder || !writtenCheckbox.isChecked());
		writePortSpinner.setDisabled(!contentEqualsFTP || !writtenCheckbox.isChecked());
		if (!writtenCheckbox.isChecked() || !contentNotEqualsFolder) {
			writePathTextbox.setValue("");
			writePassTextbox.setValue("");
			writeDomainTextbox.setValue("");
		}
	}

	@ZkEvent(id = "testConnection", event = "onClick")
	public void testConnection(Event event) throws Exception {
		// These assignments replace the path and port fields loaded at open time; close does not
		// read those fields.
		path = pathTextbox.getValue();
		port = portSpinner.getValue();
		if (protocolCombobox.getValue().contentEquals("FTP")) {
			boolean success;
			FTPClient ftpClient = new FTPClient();
			try {
				// Returning here is still inside try, and the client was never connected, so there
				// is nothing to release.
				if (StringUtils.isEmpty(path) || port <= 0) {
					MessageBoxUtil.showError("aws.service.connectionerror");
					return;
				}
				// Only the host part of the path is used; the folder part is not checked over FTP.
				ftpClient.connect(UrlUtils.getHost(path), port);
				// Login is tried only when both user and password are filled; otherwise an error
				// is shown without trying an anonymous login.
				if (StringUtils.isNotEmpty(userTextbox.getValue()) && StringUtils.isNotEmpty(passTextbox.getValue())) {
					success = ftpClient.login(userTextbox.getValue(), passTextbox.getValue());
					if (success) {
						MessageBoxUtil.showInfo("aws.service.connectionOk");
						// Logout and disconnect run only after a successful login, and a failure
						// here is only logged because the success message has already been shown.
						try {
							if (ftpClient.isConnected()) {
								ftpClient.logout();
								ftpClient.disconnect();
							}
						} catch (Exception et) {
							logger.error(et.getMessage());
						}
					} else {
						MessageBoxUtil.showError("aws.service.connectionerror");
					}
				} else {
					MessageBoxUtil.showError("aws.service.connectionerror");
				}
				// After the success path this connection is already closed; it closes the
				// connection left open after a refused or skipped login.
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ex) {
				logger.error("FTP Connection Error");
				MessageBoxUtil.showError("aws.service.connectionerror");
				logger.error(ex.getMessage());
				// Cleanup after a failed connect or login; any exception it throws is only logged
				// so that the original error message stands.
				try {
					if (ftpClient.isConnected()) {
						ftpClient.logout();
						ftpClient.disconnect();
					}
				} catch (Exception et) {
					logger.error(ex.getMessage());
				}
			}
		} else if (protocolCombobox.getValue().contentEquals("Samba")) {
			// Success means a connection to the share could be opened and closed again. An empty
			// domain is passed as null.
			SmbConnection sharedConnection = null;
			// This local variable shadows the domain field, so the field keeps its open-time
			// value.
			String domain = domainTextbox.getValue();
			try {
				sharedConnection = SambaUtils.connectToSambaFolder(userTextbox.getValue(), passTextbox.getValue(),
						StringUtils.isEmpty(domain) ? null : domain, UrlUtils.getHost(path),
						UrlUtils.getShareFolder(path));
				SambaUtils.disconnectToSambaFolder(sharedConnection);
				MessageBoxUtil.showInfo("aws.service.connectionOk");
			} catch (Exception e) {
				MessageBoxUtil.showError("aws.service.connectionerror");
				logger.error(e.getMessage());
				try {
					// Releases whatever connection exists after a failure; exceptions here are
					// only logged.
					SambaUtils.disconnectToSambaFolder(sharedConnection);
				} catch (Exception e1) {
					logger.error(e1.getMessage());
				}
			}
		} else {
				if (StringUtils.isEmpty(path)) {
					MessageBoxUtil.showError("aws.service.connectionerror");
				}
				// Any protocol other than "FTP" or "Samba" is tested as a path on the server's
				// file system through the H2 FileUtils.exists call.
				if (FileUtils.exists(path)) {
					MessageBoxUtil.showInfo("aws.service.connectionOk");
				} else {
					MessageBoxUtil.showError("aws.service.connectionerror");
				}
			}
	}

	@ZkEvent(id = "testConnectionBackup", event = "onClick")
	public void testConnectionBackup(Event event) throws Exception {
		path = backuppathTextbox.getValue();
		port = backupportSpinner.getValue();
		if (backupProtocolCombobox.getValue().contentEquals("FTP")) {
			boolean success;
			FTPClient ftpClient = new FTPClient();
			try {
				// An empty path or a port of 0 or less fails before any network call.
				if (StringUtils.isEmpty(path) || port <= 0) {
					MessageBoxUtil.showError("aws.service.connectionerror");
					return;
				}
				ftpClient.connect(UrlUtils.getHost(path), port);
				if (StringUtils.isNotEmpty(backupuserTextbox.getValue())
						&& StringUtils.isNotEmpty(backuppassTextbox.getValue())) {
					
					success = ftpClient.login(backupuserTextbox.getValue(), backuppassTextbox.getValue());
					if (success) {
						MessageBoxUtil.showInfo("aws.service.connectionOk");
						try {
							if (ftpClient.isConnected()) {
								ftpClient.logout();
								ftpClient.disconnect();
							}
						} catch (Exception et) {
							logger.error(et.getMessage());
						}
					} else {
						MessageBoxUtil.showError("aws.service.connectionerror");
					}
				} else {
					MessageBoxUtil.showError("aws.service.connectionerror");
				}
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ex) {
				logger.error("FTP Connection Error");
				MessageBoxUtil.showError("aws.service.connectionerror");
				logger.error(ex.getMessage());
				try {
					if (ftpClient.isConnected()) {
						ftpClient.logout();
						ftpClient.disconnect();
					}
				} catch (Exception et) {
					logger.error(ex.getMessage());
				}
			}
		} else if (backupProtocolCombobox.getValue().contentEquals("Samba")) {
			SmbConnection sharedConnection = null;
			try {
				// Throwing routes an empty path to the single error message in the catch below,
				// before any Samba call.
				if (StringUtils.isEmpty(path))
					throw new Exception("path è vuoto");
				sharedConnection = SambaUtils.connectToSambaFolder(backupuserTextbox.getValue(),
						backuppassTextbox.getValue(),
						StringUtils.isEmpty(backupdomainTextbox.getValue()) ? null : backupdomainTextbox.getValue(),
						UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
				SambaUtils.disconnectToSambaFolder(sharedConnection);
				MessageBoxUtil.showInfo("aws.service.connectionOk");
			} catch (Exception e) {
				MessageBoxUtil.showError("aws.service.connectionerror");
				logger.error(e.getMessage());
				try {
					// Cleanup after any failure in the block above, including the empty-path
					// exception, when no connection was ever opened.
					SambaUtils.disconnectToSambaFolder(sharedConnection);
				} catch (Exception e1) {
					logger.error(e1.getMessage());
				}
			}
		} else {
			try {
				// Both the empty-path and missing-path cases end in the same error message through
				// the catch.
				if(StringUtils.isEmpty(path)) throw new Exception("path è vuoto");
				if (!FileUtils.exists(path)) {
					throw new Exception("the folder doesn't exist");
				}
				MessageBoxUtil.showInfo("aws.service.connectionOk");
			} catch (Exception e) {
				MessageBoxUtil.showError("aws.service.connectionerror");
			}
		}
		
	}

	// test connessione per la scrittura
	@ZkEvent(id = "testConnectionWrite", event = "onClick")
	public void testConnectionWrite(Event event) throws Exception {
		path = writePathTextbox.getValue();
		port = writePortSpinner.getValue();
		if (writeProtocolCombobox.getValue().contentEquals("FTP")) {
			boolean success;
			FTPClient ftpClient = new FTPClient();
			try {
				// An empty path or a port of 0 or less fails before any network call.
				if (StringUtils.isEmpty(path) || port <= 0) {
					MessageBoxUtil.showError("aws.service.connectionerror");
					return;
				}
				ftpClient.connect(UrlUtils.getHost(path), port);
				if (StringUtils.isNotEmpty(writeUserTextbox.getValue())
						&& StringUtils.isNotEmpty(writePassTextbox.getValue())) {
					
					// Login uses the write credentials; both must be filled, or the error is shown
					// without trying to log in.
					success = ftpClient.login(writeUserTextbox.getValue(), writePassTextbox.getValue());
					if (success) {
						MessageBoxUtil.showInfo("aws.service.connectionOk");
						try {
							if (ftpClient.isConnected()) {
								ftpClient.logout();
								ftpClient.disconnect();
							}
						} catch (Exception et) {
							logger.error(et.getMessage());
						}
					} else {
						MessageBoxUtil.showError("aws.service.connectionerror");
					}
				} else {
					MessageBoxUtil.showError("aws.service.connectionerror");
				}
				// Closes the connection left open after a refused or skipped login; after a
				// successful login it has already been closed.
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ex) {
				logger.error("FTP Connection Error");
				MessageBoxUtil.showError("aws.service.connectionerror");
				logger.error(ex.getMessage());
				try {
					if (ftpClient.isConnected()) {
						ftpClient.logout();
						ftpClient.disconnect();
					}
				} catch (Exception et) {
					logger.error(ex.getMessage());
				}
			}
		} else if (writeProtocolCombobox.getValue().contentEquals("Samba")) {
			SmbConnection sharedConnection = null;
			try {
				// An empty path is turned into an exception so that the catch shows the single
				// error message.
				if (StringUtils.isEmpty(path))
					throw new Exception("path è vuoto");
				sharedConnection = SambaUtils.connectToSambaFolder(writeUserTextbox.getValue(),
						writePassTextbox.getValue(),
						StringUtils.isEmpty(writeDomainTextbox.getValue()) ? null : writeDomainTextbox.getValue(),
						UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
				SambaUtils.disconnectToSambaFolder(sharedConnection);
				MessageBoxUtil.showInfo("aws.service.connectionOk");
			} catch (Exception e) {
				MessageBoxUtil.showError("aws.service.connectionerror");
				logger.error(e.getMessage());
				try {
					SambaUtils.disconnectToSambaFolder(sharedConnection);
				} catch (Exception e1) {
					logger.error(e1.getMessage());
				}
			}
		} else {
			try {
				// A missing or empty local path is reported as a connection error through the
				// catch.
				if(StringUtils.isEmpty(path)) throw new Exception("path è vuoto");
				if (!FileUtils.exists(path)) {
					throw new Exception("the folder doesn't exist");
				}
				MessageBoxUtil.showInfo("aws.service.connectionOk");
			} catch (Exception e) {
				MessageBoxUtil.showError("aws.service.connectionerror");
			}
		}
	}

}
