/*
 * Asks for a password and compares it with the one passed in the execution arguments under
 * "PASSWORD", reporting the result to the PopupCloseNotifierAdapter passed under
 * POPUP_CLOSE_NOTIFIER. A match, from the OK button or from the Enter key, calls onOkPressed and
 * detaches the popup; a mismatch or empty input shows authLabel. An empty expected password skips
 * the prompt entirely.
 */
package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * Popup per richiedere l'inserimento di una password.
 * 
 * 
 *
 */
@Controller
@ZkController(name = "passwordPopupCtl")
public class PasswordPopupController extends DLComposer {

	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	private static final Logger logger = LoggerFactory.getLogger(PasswordPopupController.class);

	private String rightPassword = null;

	@ZkComponent
	Textbox pasz;

	@ZkComponent
	Button okButton;

	@ZkComponent
	Button cancelButton;
	
	@ZkComponent
	Label authLabel;

	private PopupCloseNotifierAdapter popupCloseNotifier;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The arguments map is the one given when the popup is created; both keys are read here,
		// before any handler runs.
		Map<String, Object> args = (Map<String, Object>)Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifierAdapter)args.get(POPUP_CLOSE_NOTIFIER);
		rightPassword = (String) args.get("PASSWORD");
		
		// A null or empty expected password counts as no protection: the caller is told OK at once
		// and the popup removes itself.
		if (StringUtils.isEmpty(rightPassword)) {
			popupCloseNotifier.onOkPressed();
			self.detach();
		}
	}
	
	@ZkEvent(id = "okButton", event = "onClick")
	public void onOk() {
		logger.debug("onOk");
		
		String inputPassword = pasz.getValue();
		
		// Empty input is rejected before comparison, and the comparison is exact and
		// case-sensitive.
		if (!StringUtils.isEmpty(inputPassword) && rightPassword.equals(inputPassword)) {
			popupCloseNotifier.onOkPressed();
			self.detach();
		} else {
			authLabel.setVisible(true);
		}
	}
	
	/**
	 * onOK is the ZK event sent when Enter is pressed, and it runs the same check as the OK
	 * button.
	 */
	@ZkEvent(event = "onOK")
	public void onOkKey() {
		logger.debug("onOk");
		
		String inputPassword = pasz.getValue();
		
		if (!StringUtils.isEmpty(inputPassword) && rightPassword.equals(inputPassword)) {
			popupCloseNotifier.onOkPressed();
			self.detach();
		} else {
			authLabel.setVisible(true);
		}
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel() {
		logger.debug("onCancel");
		// Unlike the OK path, this handler does not detach the popup itself.
		popupCloseNotifier.onCancelPressed();
	}
}
