/*
 * Runs a ZK popup that edits where files are read from, written to and backed up, and returns the
 * edited settings to the component that opened it. doAfterCompose reads the opening arguments into
 * fields and fills three groups of inputs: reading, backup and writing. Each group is enabled by
 * its own checkbox, and its protocol decides which credential and port inputs are usable. The
 * checkbox and protocol handlers keep those enabled states in step while the window is open. The
 * three test buttons try the connection one group describes, by FTP, Samba, SFTP or local
 * directory. Saving collects every input into a map under the same keys it was opened with and
 * passes it to the notifier before closing.
 */
package com.dranomex.weblogger.web.client.controller.config.file;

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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.schmizz.sshj.SSHClient;


import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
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

/**
 * Controller della pagina di configurazione dei percorsi di lettura, scrittura e backup dei file.
 */
@Controller
@ZkController(name = "configurefileurlCtl")
public class ConfigurefileurlController extends DLComposer {
    
    private static final long serialVersionUID = -7381244134515356135L;
    private static final Logger logger = LoggerFactory.getLogger(ConfigurefileurlController.class);
    @ZkComponent
    private Button cancelButton;

    @ZkComponent
    private Button saveButton;
    
    @ZkComponent
    private Button testConnection;
    
    @ZkComponent
    private Button testConnectionBackup;
    
    @ZkComponent
    private Button testConnectionWrite;
    
    @ZkComponent
    private Textbox userTextbox;
    
    @ZkComponent
    private Textbox passTextbox;
    
    @ZkComponent
    private Textbox domainTextbox;
    
    @ZkComponent
    private Textbox pathTextbox;
    
    @ZkComponent
    private Textbox filenameTextbox;
    
    @ZkComponent
    private Textbox backuppathTextbox;   
    
    @ZkComponent
    private Textbox backupuserTextbox;
    
    @ZkComponent
    private Textbox backuppassTextbox;
    
    @ZkComponent
    private Textbox backupdomainTextbox;
    
    @ZkComponent
    private Textbox writeDomainTextbox;
    
    @ZkComponent
    private Textbox writePathTextbox;
    
    @ZkComponent
    private Textbox writeUserTextbox;
    
    @ZkComponent
    private Textbox writePassTextbox;
    
    @ZkComponent
    private Textbox writeTemplateTextbox;
    
    @ZkComponent
    private Window configurefileurlWindow;

    /**
     * Its text is compared against Folder, FTP, SFTP and Samba, both when the window opens and in
     * changeprotocol and testConnection.
     */
    @ZkComponent
    private Combobox protocolCombobox;
    
    @ZkComponent
    private Combobox extensionCombobox;
    
    /**
     * Holds the mode by position. doAfterCompose selects the MODE argument as an index, and close
     * returns getSelectedIndex rather than the text.
     */
    @ZkComponent
    private Combobox modeCombobox;
    
    @ZkComponent
    private Combobox writeProtocolCombobox;
    
    @ZkComponent
    private Combobox backupProtocolCombobox;
    
    @ZkComponent
    private Combobox writeExtensionCombobox;
    
    @ZkComponent
    private Checkbox writtenCheckbox;
    
    @ZkComponent
    private Checkbox backupCheckbox;
    
    /**
     * When checked, onSave asks for confirmation before closing. Both writtencheckbox and
     * readcheckbox clear it when their group is switched off.
     */
    @ZkComponent
    private Checkbox removeCheckbox;
    
    /**
     * Master switch for the reading group. It is set from READ_ENABLED, and readcheckbox enables
     * or disables the reading inputs from it.
     */
    @ZkComponent
    private Checkbox readingCheckbox;

    @ZkComponent
    private Label filenameLabel;
    
    @ZkComponent
    private Label backuppathLabel;
    
    @ZkComponent
    private Label writePathLabel;
    
    @ZkComponent
    private Label backupuserLabel;
    
    @ZkComponent
    private Label backuppassLabel;
    
    @ZkComponent
    private Label usernameLabel;
    
    @ZkComponent
    private Label passwordLabel;
    
    @ZkComponent
    private Label writeUserLabel;
    
    @ZkComponent
    private Label writePassLabel;

    @ZkComponent
    private Label domainLabel;
    
    @ZkComponent
    private Label backupdomainLabel;

    @ZkComponent
    private Label portLabel;

    @ZkComponent
    private Label backupportLabel;

    @ZkComponent
    private Spinner portSpinner;
    
    @ZkComponent
    private Spinner backupportSpinner;
    
    @ZkComponent
    private Spinner writePortSpinner;
    /** Callback chiamata alla chiusura della finestra*/
    private PopupCloseNotifier popupCloseNotifier;
    
    /** Dati configurazione tab read*/
    private String user;
    private String pass;
    private String domain;
    private String protocol;
    /**
     * Set from the path argument on open, but each of the three test handlers overwrites it with
     * the path of the group it tests. After a test it no longer holds the reading path.
     */
    private String path ;
    private String filename;
    private String extension;
    
	
    /** Dati configurazione tab backup*/
    private String backuppath ;
    private String backupuser;
    private String backuppass;
    private String backupdomain;
    
    /** Dati configurazione tab writing*/
    private String writePath;
    private String writeUser;
    private String writePass;
    private String writeDomain;
    private String writeProtocol;
    private String backupProtocol;
    private String writeExtension;
    private String writeTemplate;
    
    /** Modalita' e porte*/
    private Integer mode;
    /**
     * Shared the same way as path: each test handler stores here the spinner value of the group it
     * tests. The FTP branches then unbox it in the port <= 0 check.
     */
    private Integer port;
    private Integer backupport;
    private Integer writePort;
    
    /** Dati configurazione*/
    private Boolean writtendriver;
    private Boolean backupenabled;
    private Boolean removeEnabled;
    private Boolean readEnabled;
	


    /**
     * Called once the window's components exist; it seeds every input from the argument map the
     * window was opened with. READ_ENABLED, remove_enabled, backup_enabled, WRITTEN_DRIVER and
     * MODE are unboxed into primitives. The three protocol strings have contentEquals called on
     * them. So all of these must be present in the map, or opening throws a NullPointerException.
     * Each group is filled, then disabled from its flag, and last adjusted by its protocol rule.
     * That last step must come after, because it overrides the port spinner state set just before.
     */
    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Executions.getCurrent().getArg() gives the map passed when this window was created. Its
        // keys must match those the caller used, and close() writes results back under the same
        // keys.
        final Map<?, ?> args = Executions.getCurrent().getArg();
        // Kept so close() can hand the result back. If the opener passed no notifier, close()
        // fails when it calls it.
        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        readEnabled = (Boolean)args.get("READ_ENABLED");
        protocol = (String) args.get("protocolVersion");
        port = (Integer) args.get("port");
        path = (String) args.get("path");
        user = (String) args.get("username");
        pass = (String) args.get("password");
        domain = (String) args.get("domain");
        mode = (Integer) args.get("MODE");
		extension = (String) args.get("extension");
		filename = (String) args.get("FILE_NAME");
		removeEnabled = (Boolean) args.get("remove_enabled");
        writeTemplate =  (String) args.get("WRITETEMPLATE");
        
        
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
        // Provisional: the protocol rule below decides the final state of the port spinner.
        portSpinner.setDisabled(!readEnabled);
        
        // MODE is used as a position in the combobox list, not as a value to match.
        modeCombobox.setSelectedIndex(mode);
        modeCombobox.setDisabled(!readEnabled);
        
        portSpinner.setValue(port);
        
        filenameTextbox.setValue(filename);
        filenameTextbox.setDisabled(!readEnabled);

        extensionCombobox.setValue(extension);
        extensionCombobox.setDisabled(!readEnabled);
        

        removeCheckbox.setChecked(removeEnabled);
        removeCheckbox.setDisabled(!readEnabled);
        
        // Protocol rule for reading. Folder disables user, password, domain and port whatever the
        // reading flag says. FTP or SFTP enables the port only while reading is on. Anything else
        // leaves the port disabled. Example: protocol SFTP with READ_ENABLED false skips the
        // second branch and falls to the else, so the port stays disabled.
        if (protocol.contentEquals("Folder") ){
			userTextbox.setDisabled(true);
			passTextbox.setDisabled(true);
			domainTextbox.setDisabled(true);
			portSpinner.setDisabled(true);
        }
        else if( (protocol.contentEquals("FTP") || protocol.contentEquals("SFTP") ) && readEnabled) {
			portSpinner.setDisabled(false);
        }
        else{
			portSpinner.setDisabled(true);
        }
        
        
        // Backup settings arrive under lower-case keys, except BACKUPPROTOCOLVERSION. close()
        // returns them under the same spellings.
        backupenabled  = (Boolean)args.get("backup_enabled");
        backupProtocol = (String) args.get("BACKUPPROTOCOLVERSION");
        backuppath = (String) args.get("backup_path");
        backupport = (Integer) args.get("backup_port");
        backupuser = (String) args.get("backup_user");
        backuppass = (String) args.get("backup_pass");
        backupdomain = (String) args.get("backup_domain");
        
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
        // The backup test button follows the backup flag, so a disabled group cannot be tested.
        testConnectionBackup.setDisabled(!backupenabled);
        
        
        backupportSpinner.setValue(backupport);
        backupportSpinner.setDisabled(!backupenabled);
        
        // Same protocol rule as for reading, driven by the backup flag. Example: protocol Samba
        // with backup on leaves user, password and domain enabled but the port disabled.
        if (backupProtocol.contentEquals("Folder") ){
			backupuserTextbox.setDisabled(true);
			backuppassTextbox.setDisabled(true);
			backupdomainTextbox.setDisabled(true);
			backupportSpinner.setDisabled(true);
        }
        
        else if( (backupProtocol.contentEquals("FTP") || backupProtocol.contentEquals("SFTP") ) && backupenabled) {
			backupportSpinner.setDisabled(false);
        }
        else{
			backupportSpinner.setDisabled(true);
        }
        
        
        // Provisional: the write port is later set from the writing flag and then overridden by
        // the write protocol rule at the end.
        writePortSpinner.setDisabled(true);
        
        // WRITTEN_DRIVER is the flag for the writing group; it drives every setDisabled call in
        // this block.
        writtendriver = (Boolean)args.get("WRITTEN_DRIVER");
        writeProtocol = (String)args.get("WRITEPROTOCOLVERSION");
        writePath = (String)args.get("WRITEPATH");
        writePort = (Integer)args.get("WRITEPORT");
        writeUser = (String)args.get("WRITEUSER");
        writePass = (String)args.get("WRITEPASS");
        writeDomain = (String)args.get("WRITEDOMAIN");
        writeExtension = (String)args.get("WRITEEXTENSION"); 

        
        writtenCheckbox.setChecked(writtendriver);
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

        writePortSpinner.setValue(writePort);
        writePortSpinner.setDisabled(!writtendriver);
        writeTemplateTextbox.setValue(writeTemplate);
        writeTemplateTextbox.setDisabled(!writtendriver);
        // The write test button follows the writing flag, like the backup test button does for
        // backup.
        testConnectionWrite.setDisabled(!writtendriver);
        
        
        // Protocol rule for writing, the same as for reading and backup. Because it runs last, it
        // overrides the port state set from the writing flag just above.
        if (writeProtocol.contentEquals("Folder") ){
			writeUserTextbox.setDisabled(true);
			writePassTextbox.setDisabled(true);
			writeDomainTextbox.setDisabled(true);
			writePortSpinner.setDisabled(true);
        }
        else if( (writeProtocol.contentEquals("FTP") || writeProtocol.contentEquals("SFTP") ) && writtendriver) {
			writePortSpinner.setDisabled(false);
        }
        else{
			writePortSpinner.setDisabled(true);
        }
        
        
        

    }

    /**
     * Se il utente preme annulla chiude la finestra senza fare operazioni sul
     * database.
     *
     * @param event evento .
     *
     * @throws Exception in caso di errori.
     */
    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(final Event event) throws Exception {
        // Closes without calling popupCloseNotifier, so the opener receives no values from this
        // path.
        logger.debug("Annullamento richiesto");
        configurefileurlWindow.detach();
    }

    /**
     * Se il utente preme salva chiude la finestra restituendo i dati inseriti.
     *
     * @param event evento.
     *
     * @throws Exception in caso di errori.
     */
    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(final Event event) throws Exception {
		// With removal checked, a confirmation box is shown and close() runs only if its answer
		// event is onOK. Any other answer leaves the window open with its inputs unchanged.
		if(removeCheckbox.isChecked()){
				MessageBoxUtil.showWarningQuestion("file.removeQuestion", new EventListener() {
							@Override
							public void onEvent(Event event) throws Exception {
								if (event.getName().equals("onOK")) {
									close();
								} 

								}
							});
		}
		else{
			close();
		}
    }
    
    /** Restituisce al chiamante i valori inseriti e chiude la finestra */
    private void close(){
        // Reads every value from the components, not from the fields loaded on open, so edits made
        // in the window are what the opener receives.
        Map<String, Object> returnMap = new HashMap<>();

        returnMap.put("username", userTextbox.getValue());
        returnMap.put("password", passTextbox.getValue());
        returnMap.put("protocolVersion", protocolCombobox.getValue());
        returnMap.put("path", pathTextbox.getValue());
        returnMap.put("FILE_NAME", filenameTextbox.getValue());
		returnMap.put("extension", extensionCombobox.getValue());
		returnMap.put("port", portSpinner.getValue());
		// getSelectedIndex returns -1 when nothing is selected, for example after readcheckbox has
		// cleared the mode.
		returnMap.put("MODE", modeCombobox.getSelectedIndex());
		returnMap.put("remove_enabled", removeCheckbox.isChecked());
        returnMap.put("domain", domainTextbox.getValue());
        
        returnMap.put("WRITTEN_DRIVER", writtenCheckbox.isChecked());
        returnMap.put("WRITEPROTOCOLVERSION",writeProtocolCombobox.getValue());
        returnMap.put("WRITEPATH", writePathTextbox.getValue());
        returnMap.put("WRITEEXTENSION",writeExtensionCombobox.getValue());
        returnMap.put("WRITEUSER", writeUserTextbox.getValue());
        returnMap.put("WRITEPASS", writePassTextbox.getValue());
        returnMap.put("WRITEPORT", writePortSpinner.getValue());
        returnMap.put("WRITEDOMAIN", writeDomainTextbox.getValue());
        returnMap.put("WRITETEMPLATE", writeTemplateTextbox.getValue());
        
        returnMap.put("BACKUPPROTOCOLVERSION", backupProtocolCombobox.getValue());
        returnMap.put("backup_path", backuppathTextbox.getValue());
        returnMap.put("backup_enabled", backupCheckbox.isChecked());
        returnMap.put("backup_user", backupuserTextbox.getValue());
        returnMap.put("backup_pass", backuppassTextbox.getValue());
        returnMap.put("backup_port", backupportSpinner.getValue());
        returnMap.put("backup_domain", backupdomainTextbox.getValue());
        returnMap.put("READ_ENABLED", readingCheckbox.isChecked());
        // The notifier is called before detach, so the opener gets the map while the window still
        // exists.
        popupCloseNotifier.onOkPressed(returnMap);
        configurefileurlWindow.detach();
    } 
    
	/** quando si seleziona la raffigurazione del protocollo di scrittura si mette disabilitato anche 
	 * tutto il resto quando non si vuole selezionare altrimenti il contrario
	 * @param event
	 * @throws Exception
	 */
    @ZkEvent(id = "writtenCheckbox", event = "onCheck")
    public void writtencheckbox(final Event event) throws Exception {
	
		// Unchecking clears the write inputs and the removal checkbox before disabling them.
		// Checking again only re-enables the inputs and leaves them empty.
		final boolean checked = writtenCheckbox.isChecked();
		
		if(!checked){
			writePathTextbox.setValue("");
			writeDomainTextbox.setValue("");
			writeUserTextbox.setValue("");
			writePassTextbox.setValue("");
			writeProtocolCombobox.setValue("");
			writeExtensionCombobox.setValue("");
			removeCheckbox.setChecked(false);
		}
		
		// Applies the checkbox state to the write inputs, the write test button and the removal
		// checkbox, whether it was just checked or unchecked.
		writePathTextbox.setDisabled(!checked);
		writeDomainTextbox.setDisabled(!checked);
		writeUserTextbox.setDisabled(!checked);
		writePassTextbox.setDisabled(!checked);
		writeProtocolCombobox.setDisabled(!checked);
		writeTemplateTextbox.setDisabled(!checked);
		testConnectionWrite.setDisabled(!checked);
		writeExtensionCombobox.setDisabled(!checked);
	    removeCheckbox.setDisabled(!checked);
	}
	
	/** quando si seleziona la lettura si abilita anche 
	 * tutto il resto, quando la si deseleziona si svuota e disabilita
	 * @param event
	 * @throws Exception
	 */
    @ZkEvent(id = "readingCheckbox", event = "onCheck")
    public void readcheckbox(final Event event) throws Exception {
	
		// Same pattern as writtencheckbox for the reading group. Unchecking also empties the file
		// name and mode, which close() would then return as empty text and index -1.
		final boolean checked = readingCheckbox.isChecked();
		
		if(!checked){
			pathTextbox.setValue("");
			domainTextbox.setValue("");
			userTextbox.setValue("");
			passTextbox.setValue("");
			protocolCombobox.setValue("");
			extensionCombobox.setValue("");
			filenameTextbox.setValue("");
			modeCombobox.setValue("");
			removeCheckbox.setChecked(false);
		}
		
		// Enables or disables the reading inputs together with the reading test button and the
		// removal checkbox.
		pathTextbox.setDisabled(!checked);
		domainTextbox.setDisabled(!checked);
		userTextbox.setDisabled(!checked);
		passTextbox.setDisabled(!checked);
		protocolCombobox.setDisabled(!checked);
		testConnection.setDisabled(!checked);
		extensionCombobox.setDisabled(!checked);
		modeCombobox.setDisabled(!checked);
	    removeCheckbox.setDisabled(!checked);
	}
	
	 /** selezione della modalita'
     * @param ch
     * 
     * @throws Exception
     */
    @ZkEvent(id = "modeCombobox", event = "onSelect")
    public void onselectcombobox(final Combobox ch) throws Exception {
		final boolean check = ch.getSelectedIndex()!=2;

    }

    /** Se la checkbox del backup e' disabilitato o no
     * @param ch
     * 
     * @throws Exception
     */
    @ZkEvent(id = "backupCheckbox", event = "onCheck")
    public void onBackupCheckbox(final Checkbox ch) throws Exception {
	
		// Recomputes the backup group from two inputs: whether it is enabled, and which protocol
		// is chosen. Example: checked with protocol FTP enables path, user, password, domain and
		// port. Checked with Folder disables user, password, domain and port.
		final boolean checked = ch.isChecked();
		final boolean contentNotEqualsFolder = !backupProtocolCombobox.getValue().contentEquals("Folder");
		final boolean contentEqualsFTP = backupProtocolCombobox.getValue().contentEquals("FTP") || backupProtocolCombobox.getValue().contentEquals("SFTP");
		backuppathTextbox.setDisabled(!checked);
		backupuserTextbox.setDisabled(!checked || !contentNotEqualsFolder);
		backuppassTextbox.setDisabled(!checked || !contentNotEqualsFolder);
		backupdomainTextbox.setDisabled(!checked || !contentNotEqualsFolder);
		backupportSpinner.setDisabled(!checked || !contentEqualsFTP);
		backupProtocolCombobox.setDisabled(!checked);
		if(!checked || !contentNotEqualsFolder){
			backuppathTextbox.setValue("");
			backuppassTextbox.setValue("");
			backupdomainTextbox.setValue("");
		}
		// The backup test button follows only the checkbox, not the protocol.
		testConnectionBackup.setDisabled(!checked);
		
    }

    /** Se il protocollo di lettura e' cambiato si aggiornano i campi
     * @param event
     * 
     * @throws Exception
     */
    @ZkEvent(id = "protocolCombobox", event = "onSelect")
    public void changeprotocol(final Event event) throws Exception {
			// Example: choosing Samba gives contentNotEqualsFolder true and contentEqualsFTP
			// false, so credentials and domain are enabled and the port is disabled. Choosing
			// Folder disables all four and empties the credentials. Unlike the backup and write
			// handlers, this one does not consult readingCheckbox.
			final boolean contentNotEqualsFolder = !protocolCombobox.getValue().contentEquals("Folder");
			final boolean contentEqualsFTP = protocolCombobox.getValue().contentEquals("FTP") || protocolCombobox.getValue().contentEquals("SFTP");
	
			//se e' equals a folder non fa il login e non ha dominio e porta
			userTextbox.setDisabled(!contentNotEqualsFolder);
			passTextbox.setDisabled(!contentNotEqualsFolder);
			domainTextbox.setDisabled(!contentNotEqualsFolder);
			portSpinner.setDisabled(!contentEqualsFTP);
			// Folder needs no login, so leftover credentials are removed and not sent back by
			// close().
			if(!contentNotEqualsFolder){
				userTextbox.setValue("");
				passTextbox.setValue("");
				domainTextbox.setValue("");
			}
    }

     /** Se la protocollo e' cambiato quello di backup si deve fare una logica
     * @param event
     * 
     * @throws Exception
     */
    @ZkEvent(id = "backupProtocolCombobox", event = "onSelect")
    public void changeBackupProtocol(final Event event) throws Exception {
			// Same rule as changeprotocol, and an input is enabled only while the backup checkbox
			// is also checked. Example: FTP with the checkbox unchecked disables the port as well
			// as the credentials.
			final boolean contentNotEqualsFolder = !backupProtocolCombobox.getValue().contentEquals("Folder");
			final boolean contentEqualsFTP = backupProtocolCombobox.getValue().contentEquals("FTP") || backupProtocolCombobox.getValue().contentEquals("SFTP");
	
			//se e' equals a folder non fa il login e non ha dominio e porta
			backupuserTextbox.setDisabled(!contentNotEqualsFolder || !backupCheckbox.isChecked());
			backuppassTextbox.setDisabled(!contentNotEqualsFolder || !backupCheckbox.isChecked());
			backupdomainTextbox.setDisabled(!contentNotEqualsFolder || !backupCheckbox.isChecked());
			backupportSpinner.setDisabled(!contentEqualsFTP || !backupCheckbox.isChecked());
			// Clears user, password and domain whenever they have just been disabled, whether by
			// Folder or by the unchecked backup checkbox.
			if(!contentNotEqualsFolder || !backupCheckbox.isChecked()){
				backupuserTextbox.setValue("");
				backuppassTextbox.setValue("");
				backupdomainTextbox.setValue("");
			}
    }


     /** Se il protocollo di scrittura e' cambiato si aggiornano i campi
     * @param event
     * 
     * @throws Exception
     */
    @ZkEvent(id = "writeProtocolCombobox", event = "onSelect")
    public void writeBackupProtocol(final Event event) throws Exception {
			// Same rule for the write group, gated by writtenCheckbox. Example: SFTP with writing
			// checked enables credentials, domain and port.
			final boolean contentNotEqualsFolder = !writeProtocolCombobox.getValue().contentEquals("Folder");
			final boolean contentEqualsFTP = writeProtocolCombobox.getValue().contentEquals("FTP") || writeProtocolCombobox.getValue().contentEquals("SFTP");
	
			//se e' equals a folder non fa il login e non ha dominio e porta
			writeUserTextbox.setDisabled(!contentNotEqualsFolder || !writtenCheckbox.isChecked());
			writePassTextbox.setDisabled(!contentNotEqualsFolder || !writtenCheckbox.isChecked());
			writeDomainTextbox.setDisabled(!contentNotEqualsFolder || !writtenCheckbox.isChecked());
			writePortSpinner.setDisabled(!contentEqualsFTP || !writtenCheckbox.isChecked());
			
			if(!writtenCheckbox.isChecked() || !contentNotEqualsFolder){
				writePathTextbox.setValue("");
				writePassTextbox.setValue("");
				writeDomainTextbox.setValue("");
			}
    }

    /**
     * Tests the reading settings as currently typed, choosing the method from the protocol text.
     * The outcome is shown as an info or error message box, and failures are also logged. The
     * method stores the tested path and port into the shared fields first.
     */
    @ZkEvent(id = "testConnection", event = "onClick")
    public void testConnection(final Event event) throws Exception {
		path = pathTextbox.getValue();
        port = portSpinner.getValue();
        if (protocolCombobox.getValue().contentEquals("FTP")) {
            FTPClient ftpClient = new FTPClient();
            try {
                // An empty path or non-positive port is reported at once, without opening a
                // socket.
                if (StringUtils.isEmpty(path) || port <= 0) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    return;
                }

                // Connects to the host part of the path on the spinner port; a refused or
                // unreachable host throws into the catch below.
                ftpClient.connect(UrlUtils.getHost(path), port);
                // Login is tried only when both user and password are filled.
                if (StringUtils.isNotEmpty(userTextbox.getValue()) && StringUtils.isNotEmpty(passTextbox.getValue())) {
                    boolean success = ftpClient.login(userTextbox.getValue(), passTextbox.getValue());
                    // Only a successful login counts as a working connection. The client then logs
                    // out and disconnects, and errors from that cleanup are only logged.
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
                    // A connection without both credentials is reported as a failure even though
                    // the socket opened.
                    MessageBoxUtil.showError("aws.service.connectionerror");
                }
                // Closes the socket still open after a refused login or missing credentials.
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
        }
         else if (protocolCombobox.getValue().contentEquals("Samba")) {
				SmbConnection sharedConnection = null;
                // This local variable shadows the domain field, so testing does not change the
                // field. An empty domain is passed as null.
                String domain = domainTextbox.getValue();
                try {
                    sharedConnection = SambaUtils.connectToSambaFolder(userTextbox.getValue(), passTextbox.getValue(),
                            StringUtils.isEmpty(domain) ? null : domain, UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
                    // The connection is closed again at once. The test succeeds only if both
                    // opening and closing raise no exception.
                    SambaUtils.disconnectToSambaFolder(sharedConnection);
                    MessageBoxUtil.showInfo("aws.service.connectionOk");
                } catch (Exception e) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    logger.error(e.getMessage());
                    try {
                        // sharedConnection is still null when the connect itself failed. Any
                        // exception from this disconnect is logged and swallowed.
                        SambaUtils.disconnectToSambaFolder(sharedConnection);
                    } catch (Exception e1) {
                        logger.error(e1.getMessage());
                    }
                }
        }
		else if (protocolCombobox.getValue().contentEquals("SFTP")) {
				SSHClient client = new SSHClient();
				try {
					// Loads the known-hosts entries, so connect succeeds only for a host whose key
					// is already known there.
					client.loadKnownHosts();
					// connect(host) with no port uses the default SSH port, not the spinner value.
					client.connect(UrlUtils.getHost(path));
					// A password login is attempted only when both user and password are filled.
					// The success message follows whenever no exception was thrown.
					if (StringUtils.isNotEmpty(userTextbox.getValue()) && StringUtils.isNotEmpty(passTextbox.getValue())) {
						client.authPassword(userTextbox.getValue(), passTextbox.getValue());
					}
					MessageBoxUtil.showInfo("aws.service.connectionOk");
					client.close();
				} catch (Exception e) {
					MessageBoxUtil.showError("aws.service.connectionerror");
					logger.error(e.getMessage());
				}
        }
        else {
			 try {
                if (StringUtils.isEmpty(path) ){
					throw new Exception("path \u00e8 vuoto");
                }
                File file = new File(path);
                // isDirectory is false both for a missing path and for a plain file, and both are
                // reported as errors.
                if (!file.isDirectory()) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    throw new Exception("the path " + path + "doesn't exists");
                }
                else {
                    MessageBoxUtil.showInfo("aws.service.connectionOk");
                }
            } catch (Exception e) {
                MessageBoxUtil.showError("aws.service.connectionerror");
                logger.error(e.getMessage());
            }
		}
    }
    
    
    /**
     * Same procedure as testConnection, applied to the backup inputs. The Samba branch here
     * rejects an empty path before connecting, and the SFTP branch always tries a password login.
     */
    @ZkEvent(id = "testConnectionBackup", event = "onClick")
    public void testConnectionBackup(final Event event) throws Exception {
		// Overwrites the shared path and port fields with the backup values.
		path = backuppathTextbox.getValue();
        port = backupportSpinner.getValue();
        if (backupProtocolCombobox.getValue().contentEquals("FTP")) {
            FTPClient ftpClient = new FTPClient();
            try {
                if (StringUtils.isEmpty(path) || port <= 0) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    return;
                }

                ftpClient.connect(UrlUtils.getHost(path), port);
                if (StringUtils.isNotEmpty(backupuserTextbox.getValue()) && StringUtils.isNotEmpty(backuppassTextbox.getValue())) {
                    boolean success = ftpClient.login(backupuserTextbox.getValue(), backuppassTextbox.getValue());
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
        }
         else if (backupProtocolCombobox.getValue().contentEquals("Samba")) {
				SmbConnection sharedConnection = null;
                try {
					if (StringUtils.isEmpty(path) ){
						throw new Exception("path \u00e8 vuoto");
					}
                    // The domain is passed as null when empty; host and share are both derived
                    // from the backup path.
                    sharedConnection = SambaUtils.connectToSambaFolder(backupuserTextbox.getValue(), backuppassTextbox.getValue(),
							StringUtils.isEmpty(backupdomainTextbox.getValue()) ? null : backupdomainTextbox.getValue(), UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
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
        }
		else if (backupProtocolCombobox.getValue().contentEquals("SFTP")) {
				SSHClient client = new SSHClient();
				String localFilePath = null;
				try {
					client.loadKnownHosts();
					client.connect(UrlUtils.getHost(path));
					// Unlike the reading test, this login runs even with empty credentials, and an
					// authentication failure lands in the catch.
					client.authPassword(backupuserTextbox.getValue(), backuppassTextbox.getValue());
					MessageBoxUtil.showInfo("aws.service.connectionOk");
				} catch (Exception e) {
					MessageBoxUtil.showError("aws.service.connectionerror");
					logger.error(e.getMessage());
				}
        }
        else {
			 try {
                if (StringUtils.isEmpty(path) ){
					throw new Exception("path \u00e8 vuoto");
                }
                File file = new File(path);
                if (!file.isDirectory()) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    throw new Exception("the path " + path + "doesn't exists");
                }
                else {
                    MessageBoxUtil.showInfo("aws.service.connectionOk");
                }
            } catch (Exception e) {
                MessageBoxUtil.showError("aws.service.connectionerror");
                logger.error(e.getMessage());
            }
		}
    }
    
         
    /**
     * Same procedure for the write inputs. It has branches for FTP and Samba, and every other
     * protocol text is tested as a local directory.
     */
    @ZkEvent(id = "testConnectionWrite", event = "onClick")
    public void testConnectionWrite(final Event event) throws Exception {
		// Overwrites the shared path and port fields with the write values.
		path = writePathTextbox.getValue();
        port = writePortSpinner.getValue();
        if (writeProtocolCombobox.getValue().contentEquals("FTP")) {
            FTPClient ftpClient = new FTPClient();
            try {
                if (StringUtils.isEmpty(path) || port <= 0) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    return;
                }

                ftpClient.connect(UrlUtils.getHost(path), port);
                if (StringUtils.isNotEmpty(writeUserTextbox.getValue()) && StringUtils.isNotEmpty(writePassTextbox.getValue())) {
                    boolean success = ftpClient.login(writeUserTextbox.getValue(), writePassTextbox.getValue());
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
        }
         else if (writeProtocolCombobox.getValue().contentEquals("Samba")) {
				SmbConnection sharedConnection = null;
                try {
					if (StringUtils.isEmpty(path) ){
						throw new Exception("path \u00e8 vuoto");
					}
                    // The domain is passed as null when empty; host and share are both derived
                    // from the write path.
                    sharedConnection = SambaUtils.connectToSambaFolder(writeUserTextbox.getValue(), writePassTextbox.getValue(),
							StringUtils.isEmpty(writeDomainTextbox.getValue()) ? null : writeDomainTextbox.getValue(), UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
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
        }
        else {
			 try {
                if (StringUtils.isEmpty(path) ){
					throw new Exception("path \u00e8 vuoto");
                }
                // The write path is tested on this server's file system with the same directory
                // check as the other groups.
                File file = new File(path);
                if (!file.isDirectory()) {
                    MessageBoxUtil.showError("aws.service.connectionerror");
                    throw new Exception("the path " + path + "doesn't exists");
                }
                else {
                    MessageBoxUtil.showInfo("aws.service.connectionOk");
                }
            } catch (Exception e) {
                MessageBoxUtil.showError("aws.service.connectionerror");
                logger.error(e.getMessage());
            }
		}
    }

    

}
