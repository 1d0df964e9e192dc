/*
 * ZK controller for the modal popup where the user pastes a Yammer authorization code.
 * doAfterCompose takes the PopupCloseNotifier passed in the creation arguments. Save sends the
 * trimmed code to the notifier's onOkPressed, and the close button or the cancel event calls
 * onCancelPressed; both then detach the popup. The onChanging handler keeps Save disabled while
 * the typed text is blank.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer.controller;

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
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "yammerAuthPopupCtl")
public class YammerAuthPopupController extends DLComposer {
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	/**
	 * YammerController's notifier reads the code back with the same literal key "authCode".
	 */
	public static final String AUTH_CODE = "authCode";
	private static final Logger logger = LoggerFactory.getLogger(YammerAuthPopupController.class);

	@ZkComponent
	private Textbox codeTextbox;

	private PopupCloseNotifier popupCloseNotifier;

	@ZkComponent
	private Button saveButton;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		final Map<String, Object> args = execution.getArg();
		// The creator must pass a notifier under this key, because both the save handler and the
		// close handler call it without a null check.
		popupCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
	}

	@ZkEvent(id = "saveButton")
	public void onClickSaveButton() {
		// stripToEmpty maps a null text to "" and trims both ends, so "  abc " is sent as "abc".
		final String authCode = StringUtils.stripToEmpty(codeTextbox.getText());
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put(AUTH_CODE, authCode);
		popupCloseNotifier.onOkPressed(args);
		self.detach();
	}

	@ZkEvents(events = { @ZkEvent(id = "closeButton"), @ZkEvent(event = "onCancel") })
	public void onClose() {
		popupCloseNotifier.onCancelPressed();
		self.detach();
	}

	@ZkEvent(id = "codeTextbox", event = "onChanging")
	public void onCodeTextbox(final InputEvent event) {
		final String newText = event.getValue();
		logger.debug("onChanging: {}", newText);
		// The check runs on each keystroke, so text made only of spaces keeps Save disabled.
		final boolean isEmpty = StringUtils.stripToEmpty(newText).isEmpty();
		saveButton.setDisabled(isEmpty);
	}
}
