/*
 * Fills a popup form from the argument map passed when the window was created, lets the user edit
 * connection settings for a main and an optional backup location, and hands the edited values back
 * to the caller. doAfterCompose reads each argument with a default, copies it into the components,
 * and decides which fields are visible. The onSelect and onCheck handlers keep that visibility in
 * step as the protocol, mode or backup checkbox changes. onSave builds a map with the same keys
 * that were read and passes it to the notifier taken from the arguments before detaching the
 * window. The two test handlers try an FTP login or a Samba connection with the values currently
 * typed in the form.
 */
package com.dranomex.weblogger.web.client.controller.config.csv;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbDirectory;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller of the window for the CSV URL connection parameters.
 */
@Controller
@ZkController(name = "configuresnmpurlCtl")
public class ConfigurecsvurlController extends DLComposer {
    private static final Logger logger = LoggerFactory.getLogger(ConfigurecsvurlController.class);

    /** Components */
    @ZkComponent
    private Button cancelButton;

    @ZkComponent
    private Button saveButton;

    @ZkComponent
    private Button testConnection;

    @ZkComponent
    private Button testConnectionBackup;

    @ZkComponent
    private Textbox userTextbox;

    @ZkComponent
    private Textbox passTextbox;

    @ZkComponent
    private Textbox pathTextbox;

    @ZkComponent
    private Textbox backuppathTextbox;

    @ZkComponent
    private Textbox backupuserTextbox;

    @ZkComponent
    private Textbox backuppassTextbox;

    @ZkComponent
    private Textbox extensionTextbox;

    @ZkComponent
    private Textbox namefileTextbox;

    @ZkComponent
    private Textbox portTextbox;

    @ZkComponent
    private Label backuppathLabel;

    @ZkComponent
    private Label backupuserLabel;

    @ZkComponent
    private Label backuppassLabel;

    @ZkComponent
    private Label portLabel;

    @ZkComponent
    private Label usernameLabel;

    @ZkComponent
    private Label passwordLabel;

    @ZkComponent
    private Label namefileLabel;

    @ZkComponent
    private Window configurecsvurlWindow;

    @ZkComponent
    private Combobox protocolCombobox;

    @ZkComponent
    private Combobox modeCombobox;

    @ZkComponent
    private Checkbox backupcheckbox; // select backup path

    /** Variables */
    private PopupCloseNotifier popupCloseNotifier; // caller callback

    /**
     * These strings hold the values read from the arguments and are used to fill the form;
     * testConnection later overwrites path and port with the current textbox contents, while the
     * other handlers read the components directly.
     */
    private String user;

    private String pass;

    private String protocol;

    private String path;

    private String backuppath;

    private String backupenabledString;

    private String backupuser;

    private String backuppass;

    private String ip;

    private String port;

    private String extension;

    private String filename;

    private String mode;

    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

    /**
     * Captured when the controller object is constructed, from the current ZK execution, so it
     * holds the arguments given to the window being created; doAfterCompose reads every parameter
     * and the callback from it.
     */
    private Map args = Executions.getCurrent().getArg();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Get callback from caller
        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");

        // Get parameters
        user = (args.get("username") != null) ? (String) args.get("username") : ""; // Getting
                                                                                    // current
                                                                                    // username
        pass = (args.get("password") != null) ? (String) args.get("password") : ""; // Getting
                                                                                    // current
                                                                                    // password
        protocol = (args.get("protocolVersion") != null) ? (String) args.get("protocolVersion") : ""; // Getting
                                                                                                     // current
                                                                                                     // protocol
        path = (args.get("path") != null) ? (String) args.get("path") : ""; // Getting
                                                                            // current
                                                                            // path
        backuppath = (args.get("backup_path") != null) ? (String) args.get("backup_path") : ""; // Getting
                                                                                                // current
                                                                                                // backup path
        backupenabledString = (args.get("backup_enabled") != null) ? (String) args.get("backup_enabled") : "false";
        // Missing keys default to an empty string, except backup_enabled (default "false") and
        // MODE (default "-1"), so every field is non-null before the form is filled; a value that
        // is present but not a String fails the cast with ClassCastException.
        backupuser = (args.get("backup_user") != null) ? (String) args.get("backup_user") : ""; // Getting
                                                                                                // current
                                                                                                // username
        backuppass = (args.get("backup_pass") != null) ? (String) args.get("backup_pass") : ""; // Getting
                                                                                                // current
                                                                                                // password
        ip = (args.get("ip") != null) ? (String) args.get("ip") : ""; // Getting
                                                                      // current
                                                                      // IP

        port = (args.get("port") != null) ? (String) args.get("port") : ""; // Getting
                                                                            // current
                                                                            // port
        extension = (args.get("extension") != null) ? (String) args.get("extension") : ""; // Getting
                                                                                            // current
                                                                                            // extension
        filename = (args.get("FILE_NAME") != null) ? (String) args.get("FILE_NAME") : ""; // Getting
                                                                                           // current
                                                                                           // filename
        mode = (args.get("MODE") != null) ? (String) args.get("MODE") : "-1";

        // Set parameters
        userTextbox.setValue(user);
        passTextbox.setValue(pass);
        // setText only sets the displayed text, and the later checks compare the combobox value
        // text against "Folder" and "FTP" exactly, so a protocol name in another case matches
        // neither.
        protocolCombobox.setText(protocol);
        pathTextbox.setValue(path);
        backuppathTextbox.setValue(backuppath);
        backupuserTextbox.setValue(backupuser);
        backuppassTextbox.setValue(backuppass);
        extensionTextbox.setValue(extension);
        portTextbox.setValue(port);

        // new Boolean(String) is true only for "true" in any letter case; the default "false" or
        // any other text such as "yes" hides all backup fields and disables the backup test
        // button.
        boolean backupenabled = new Boolean(backupenabledString);
        backuppathTextbox.setVisible(backupenabled);
        backuppathLabel.setVisible(backupenabled);
        backupcheckbox.setChecked(backupenabled);
        backupuserLabel.setVisible(backupenabled);
        backupuserTextbox.setVisible(backupenabled);
        backuppassLabel.setVisible(backupenabled);
        backuppassTextbox.setVisible(backupenabled);
        backupcheckbox.setChecked(backupenabled);
        testConnectionBackup.setVisible(backupenabled);
        testConnectionBackup.setDisabled(!backupenabled);
        // The default "-1" is not numeric for StringUtils.isNumeric because of the minus sign, so
        // it ends as -1 and no mode is selected; "2" selects the third item. A digit string too
        // long for an int makes parseInt throw NumberFormatException.
        modeCombobox.setSelectedIndex(StringUtils.isNumeric(mode) ? Integer.parseInt(mode) : -1);
        // Fields are only hidden here, never shown, so for index 2 the file name label and textbox
        // keep whatever visibility the page declares.
        if (modeCombobox.getSelectedIndex() != 2) {
            namefileLabel.setVisible(false);
            namefileTextbox.setVisible(false);
            namefileTextbox.setDisabled(true);
        }

        // protocol cannot be null thanks to its default; only "Folder" hides the credential
        // fields, and any other protocol leaves them as the page declares.
        if (protocol.contentEquals("Folder")) {
            userTextbox.setVisible(false);
            passTextbox.setVisible(false);
            usernameLabel.setVisible(false);
            passwordLabel.setVisible(false);
        }

        // The file name is set even when its textbox is hidden and disabled, so onSave returns the
        // stored name unchanged unless mode 2 is chosen and it is edited.
        namefileTextbox.setValue(filename);

    }

    /**
     * Index 2 is the only mode that shows and enables the file name field; any other choice,
     * including no selection, hides and disables it without clearing its value.
     */
    @ZkEvent(id = "modeCombobox", event = "onSelect")
    public void onselectcombobox(Combobox ch) throws Exception {
        if (ch.getSelectedIndex() != 2) {
            namefileLabel.setVisible(false);
            namefileTextbox.setVisible(false);
            namefileTextbox.setDisabled(true);
        } else {
            namefileLabel.setVisible(true);
            namefileTextbox.setVisible(true);
            namefileTextbox.setDisabled(false);
        }

    }

    /**
     * Only visibility and the backup test button change; the backup textboxes keep their text, so
     * onSave still returns backup_path, backup_user and backup_pass with backup_enabled "false"
     * when unchecked.
     */
    @ZkEvent(id = "backupcheckbox", event = "onCheck")
    public void onBackupCheckbox(Checkbox ch) throws Exception {
        backuppathTextbox.setVisible(ch.isChecked());
        backuppathLabel.setVisible(ch.isChecked());
        backupuserLabel.setVisible(ch.isChecked());
        backupuserTextbox.setVisible(ch.isChecked());
        backuppassLabel.setVisible(ch.isChecked());
        backuppassTextbox.setVisible(ch.isChecked());
        testConnectionBackup.setVisible(ch.isChecked());
        testConnectionBackup.setDisabled(!ch.isChecked());
    }

    /**
     * Reads the combobox value rather than the event; the comparison with "Folder" is
     * case-sensitive, and every other value shows the username and password fields again.
     */
    @ZkEvent(id = "protocolCombobox", event = "onSelect")
    public void changeprotocol(Event event) throws Exception {
        if (protocolCombobox.getValue().contentEquals("Folder")) {
            userTextbox.setVisible(false);
            passTextbox.setVisible(false);
            usernameLabel.setVisible(false);
            passwordLabel.setVisible(false);

        } else {
            userTextbox.setVisible(true);
            passTextbox.setVisible(true);
            usernameLabel.setVisible(true);
            passwordLabel.setVisible(true);
        }
    }

    /**
     * The notifier is not called, so the caller gets no callback and keeps its previous settings.
     */
    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        configurecsvurlWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        // Return map
        Map<String, Object> returnMap = new HashMap<String, Object>();

        returnMap.put("username", userTextbox.getValue());
        returnMap.put("password", passTextbox.getValue());
        returnMap.put("protocolVersion", protocolCombobox.getValue());
        returnMap.put("path", pathTextbox.getValue());
        returnMap.put("backup_path", backuppathTextbox.getValue());
        // Concatenation turns the boolean into "true" or "false", the same text doAfterCompose
        // parses back with new Boolean.
        returnMap.put("backup_enabled", backupcheckbox.isChecked() + "");
        returnMap.put("backup_user", backupuserTextbox.getValue());
        returnMap.put("backup_pass", backuppassTextbox.getValue());
        returnMap.put("extension", extensionTextbox.getValue());
        returnMap.put("FILE_NAME", namefileTextbox.getValue());
        returnMap.put("port", portTextbox.getValue());
        // The selected index is returned as text, "-1" when nothing is selected, which
        // doAfterCompose turns back into -1 because it is not numeric.
        returnMap.put("MODE", "" + modeCombobox.getSelectedIndex());

        // If the caller passed no popupCloseNotifier this throws NullPointerException before
        // detach, so the window stays open.
        popupCloseNotifier.onOkPressed(returnMap);

        // Close window
        configurecsvurlWindow.detach();
    }

    /**
     * Only the exact value "FTP" takes the FTP branch; every other protocol value, "Folder"
     * included, goes to the Samba branch.
     */
    @ZkEvent(id = "testConnection", event = "onClick")
    public void testConnection(Event event) throws Exception {

        if (protocolCombobox.getValue().contentEquals("FTP")) {

            FTPClient ftpClient = new FTPClient();

            try {
                // Overwrites the path and port fields with what is typed now, so these fields no
                // longer hold the values passed in.
                path = pathTextbox.getValue();
                port = portTextbox.getValue();
                // An empty path is reported as a connection error without opening any connection.
                if (StringUtils.isEmpty(path)) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    return;
                }
                // An empty or non-numeric port makes parseInt throw NumberFormatException, which
                // the catch below reports as a connection error.
                ftpClient.connect(UrlUtils.getHost(path), Integer.parseInt(port));
                // With either credential empty, only the connect is tried and the error is shown.
                if (StringUtils.isNotEmpty(userTextbox.getValue()) && StringUtils.isNotEmpty(passTextbox.getValue())) {
                    boolean success = ftpClient.login(userTextbox.getValue(), passTextbox.getValue());
                    if (success) {
                        MessageBoxUtil.showInfo("aws.service.connectionOk");
                    } else {
                        MessageBoxUtil.showError("aws.service.connectionerror");
                    }
                } else {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                }
                // Reached only when nothing threw; on an exception the catch does the cleanup
                // instead.
                ftpClient.disconnect();
            } catch (Exception ex) {
                logger.error("FTP Connection Error");
                MessageBoxUtil.showError("aws.service.connectionerror");
                logger.error(ex.getMessage());
                // Cleanup runs only while the client is still connected; a failure during logout
                // or disconnect is just logged, so the user sees one error box.
                try {
                    if (ftpClient.isConnected()) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                    }
                } catch (Exception et) {
                    logger.error(ex.getMessage());
                }
            }
        } else { // SAMBA
            // Starts as null so that the catch can still hand it to disconnectToSambaFolder when
            // connectToSambaFolder itself threw.
            SmbConnection sharedConnection = null;
            try {
                path = pathTextbox.getValue();
                sharedConnection = SambaUtils.connectToSambaFolder(userTextbox.getValue(), passTextbox.getValue(),
                        null, UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
                // The directory is built for the share root when the path has no sub-folder part,
                // otherwise for that sub-folder; an exception from connecting or from these
                // constructors ends in the catch and is reported as a connection error.
                String subDir = UrlUtils.getSubShareFolder(path);
                SmbDirectory browsableDir = null;
                if (StringUtils.isEmpty(subDir)) {
                    browsableDir = new SmbDirectory(sharedConnection);
                } else {
                    browsableDir = new SmbDirectory(sharedConnection, subDir);
                }
                // The success message is shown only after the disconnect returns without throwing.
                SambaUtils.disconnectToSambaFolder(sharedConnection);
                MessageBoxUtil.showInfo("aws.service.connectionOk");

            } catch (Exception e) {
                System.out.println("Samba Connection Error");
                MessageBoxUtil.showError("aws.service.connectionerror");
                logger.error(e.getMessage());
                try {
                    SambaUtils.disconnectToSambaFolder(sharedConnection);
                } catch (Exception e1) {
                    logger.error(e1.getMessage());
                }
            }
        }
    }

    /**
     * Tests the backup path with the backup credentials but with the same protocol combobox and
     * the main port textbox, so the backup location is assumed to use the same protocol and port.
     */
    @ZkEvent(id = "testConnectionBackup", event = "onClick")
    public void testConnectionBackup(Event event) throws Exception {
        if (protocolCombobox.getValue().contentEquals("FTP")) {

            FTPClient ftpClient = new FTPClient();
            try {
                // There is no empty-path check here; an empty backup path or a bad port reaches
                // connect or parseInt, and the exception is reported through the catch.
                ftpClient.connect(UrlUtils.getHost(backuppathTextbox.getValue()), Integer.parseInt(portTextbox.getValue()));
                ftpClient.getReplyCode();
                // Unlike the main test, when either backup credential is empty the login is
                // skipped and a successful connect alone is reported as OK.
                if (StringUtils.isNotEmpty(backupuserTextbox.getValue())
                        && StringUtils.isNotEmpty(backuppassTextbox.getValue())) {
                    boolean success = ftpClient.login(backupuserTextbox.getValue(), backuppassTextbox.getValue());
                    // A refused login disconnects first and returns, so the success message below
                    // is not shown.
                    if (!success) {
                        MessageBoxUtil.showError("aws.service.connectionerror");
                        ftpClient.disconnect();
                        return;
                    }
                }
                ftpClient.disconnect();
                MessageBoxUtil.showInfo("aws.service.connectionOk");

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
        } else { // SAMBA

            SmbConnection sharedConnection = null;
            try {
                // This local variable shadows the field, so testing the backup leaves the
                // backuppath field unchanged, while testConnection does overwrite path.
                String backuppath = backuppathTextbox.getValue();
                sharedConnection = SambaUtils.connectToSambaFolder(backupuserTextbox.getValue(),
                        backuppassTextbox.getValue(), null, UrlUtils.getHost(backuppath),
                        UrlUtils.getShareFolder(backuppath));
                // As in the main test, an empty sub-folder part opens the share root and anything
                // else opens that sub-folder below the share.
                String subDir = UrlUtils.getSubShareFolder(backuppath);
                SmbDirectory browsableDir = null;
                if (StringUtils.isEmpty(subDir)) {
                    browsableDir = new SmbDirectory(sharedConnection);
                } else {
                    browsableDir = new SmbDirectory(sharedConnection, subDir);
                }
                // Disconnects before reporting success; an exception from the disconnect is caught
                // below and shown as a connection error.
                SambaUtils.disconnectToSambaFolder(sharedConnection);
                MessageBoxUtil.showInfo("aws.service.connectionOk");

            } catch (Exception e) {
                logger.error("Samba Connection Error");
                MessageBoxUtil.showError("aws.service.connectionerror");
                logger.error(e.getMessage());
                try {
                    // Called even when sharedConnection is still null because connecting failed;
                    // any exception it throws is only logged.
                    SambaUtils.disconnectToSambaFolder(sharedConnection);
                } catch (Exception e1) {
                    logger.error(e1.getMessage());
                }
            }
        }

    }

}
