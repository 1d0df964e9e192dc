/*
 * Runs a popup where the user chooses between FTP mode and shared-folder mode and edits one text
 * value, starting from arguments passed by the caller that opened the window. The radio handlers
 * keep the mode flag and the field caption in step with the chosen radio. Save hands the text and
 * the mode back through the caller's PopupCloseNotifier and closes the window, while Cancel only
 * closes it.
 */
package com.dranomex.weblogger.web.client.controller.config.euromap63;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configureEuromapFtpConfigCtl")
public class ConfigureEuromapFtpConfigController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ConfigureEuromapFtpConfigController.class);

	@ZkComponent
	private Button cancelButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Textbox sharedFolderTextbox;

	@ZkComponent
	private Window configureEuromapFtpConfigWindow;

	@ZkComponent
	private Radio sharedFolderRadio;

	@ZkComponent
	private Radio ftpRadio;

	@ZkComponent
	private Label machine_sessionpath;

	private PopupCloseNotifier popupCloseNotifier;
	
	/**
	 * Defaults for when the caller passes no value: empty text and FTP mode.
	 */
	private String sharedFolder = "";
	private Boolean isFtp = true;

	/**
	 * Read once, when the controller instance is created, from the current ZK execution, so it
	 * holds the arguments given when the window was created; doAfterCompose reads its values from
	 * here.
	 */
	Map args = Executions.getCurrent().getArg();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		// A missing "euromapConfig" becomes an empty string; a present value must be a String or
		// the cast throws.
		sharedFolder = (args.get("euromapConfig")!=null)? (String)args.get("euromapConfig"):"";
		// A missing "isFtp" means FTP mode; the two radios are then set to opposite states so
		// exactly one starts checked.
		isFtp = (args.get("isFtp")!=null)? (Boolean)args.get("isFtp"):true;
		ftpRadio.setChecked(isFtp);
		sharedFolderRadio.setChecked(!isFtp);
		String username = (args.get("username")!=null)?(String)args.get("username"):"";
		
		sharedFolderTextbox.setValue(sharedFolder);
		// The caption uses the same two texts that the radio handlers set, so it matches the mode
		// whether the mode came from the arguments or from a later click.
		if (isFtp){
			machine_sessionpath.setValue("Machine Name:");
		}
		else {
			machine_sessionpath.setValue("Session directory:");			
		}
		
		
	}

	@ZkEvent(id = "ftpRadio", event = "onCheck")
	public void onFtpSelect(Event event) throws Exception {
		logger.debug("Selezionato ftp");
		// The flag is read back from ftpRadio rather than forced to true, so it follows the
		// radio's real checked state.
		isFtp = ftpRadio.isChecked();
		machine_sessionpath.setValue("Machine Name:");
	}
	@ZkEvent(id = "sharedFolderRadio", event = "onCheck")
	public void onSharedFolderSelect(Event event) throws Exception {
		logger.debug("Selezionato ftp");
		isFtp = ftpRadio.isChecked();
		machine_sessionpath.setValue("Session directory:");
		
	}
	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		// Cancel closes the window without calling the notifier, so the caller gets no result.
		configureEuromapFtpConfigWindow.detach();
	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// The textbox is read at save time, so the result does not depend on the onChange handler
		// below having run.
		returnMap.put("euromapConfig", sharedFolderTextbox.getValue());
		returnMap.put("isFtp",isFtp);
		// The caller is notified first and the window is detached afterwards.
		popupCloseNotifier.onOkPressed(returnMap);
		
		configureEuromapFtpConfigWindow.detach();
		}

	@ZkEvent(id = "sharedFolderTextbox", event = "onChange")
	public void onChangeSharedFolder(Event event) throws Exception {
		// Keeps the field in step with the textbox; onSave reads the textbox itself.
		sharedFolder = sharedFolderTextbox.getValue();
		
	}
}
