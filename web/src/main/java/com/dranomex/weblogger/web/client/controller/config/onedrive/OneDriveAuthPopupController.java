/*
 * Controls the popup where the user pastes an authorization code. The opener supplies a
 * PopupCloseNotifier under POPUP_CLOSE_NOTIFIER. Save returns the trimmed code under AUTH_CODE
 * through onOkPressed, while close or cancel calls onCancelPressed; both paths then detach the
 * popup.
 */
package com.dranomex.weblogger.web.client.controller.config.onedrive;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "oneDriveAuthPopupCtl")
public class OneDriveAuthPopupController extends DLComposer {
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	public static final String AUTH_CODE = "authCode";
	private static final Logger logger = LoggerFactory.getLogger(OneDriveAuthPopupController.class);

	@ZkComponent
	private Textbox codeTextbox;
	private PopupCloseNotifier popupCloseNotifier;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		final Map args = execution.getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
	}
	
	@ZkComponent
	private Button saveButton;
	
	@ZkEvent(id = "saveButton")
	public void onClickSaveButton() {
		// stripToEmpty turns null into "" and drops surrounding whitespace, so " abc " is returned
		// as "abc".
		String authCode = StringUtils.stripToEmpty(codeTextbox.getText());
		Map<String, Object> args = new HashMap<>();
		args.put(AUTH_CODE, authCode);
		popupCloseNotifier.onOkPressed(args);
		self.detach();
	}

	/**
	 * ZK fires Events.ON_CANCEL when the user presses Escape, so that key is handled the same as
	 * the close button.
	 */
	@ZkEvents(events = { @ZkEvent(id = "closeButton"), @ZkEvent(event = Events.ON_CANCEL) })
	public void onClose() {
		popupCloseNotifier.onCancelPressed();
		self.detach();
	}
	
	@ZkEvent(id = "codeTextbox", event = "onChanging")
	public void onCodeTextbox(InputEvent event) {
		// onChanging carries the text as it is being typed, before the textbox value is committed.
		final String newText = event.getValue();
		// the authorization code is a secret and is not logged
		logger.debug("onChanging");
		boolean isEmpty = StringUtils.stripToEmpty(newText).isEmpty();
		// Save is disabled whenever the text is empty or only whitespace, e.g. "  ".
		saveButton.setDisabled(isEmpty);
	}
}
