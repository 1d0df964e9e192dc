/*
 * Runs the change-password popup for an existing REST API user, opened with that user and a close
 * notifier as arguments. On save it checks that both fields match and replaces the stored password
 * with its SHA hash only when one was typed. It then reports the same RestUser back under
 * userModified and closes itself.
 */
package com.dranomex.weblogger.web.client.controller.config.general.restapi;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.groovy.parser.antlr4.util.StringUtils;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "userEditedCtl")
public class RestApiEditController extends DLComposer {

	private static final long serialVersionUID = 1L;

	private RestUser user;

	@ZkComponent
	private Button saveBtn;

	@ZkComponent
	private Textbox passText;

	@ZkComponent
	private Textbox passConfirm;

	private PopupCloseNotifier popupCloseNotifier;

	private ShaPasswordEncoder shaEncoder;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		shaEncoder = new ShaPasswordEncoder();

		Execution execution = Executions.getCurrent();
		user = (RestUser) execution.getArg().get("User");
		popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get("popupCloseNotifier");
	}

	@ZkEvents(events = { @ZkEvent(id = "saveBtn"), @ZkEvent(event = "onOK") })
	public void onSave() {

		// The mismatch exception marks passConfirm with an error and stops the save before the
		// user is touched; leaving both fields empty keeps the existing hash.
		if ( !passText.getValue().equals(passConfirm.getValue())) {
			throw new WrongValueException(passConfirm, Labels.getLabel("password.errMsg.differentPasswords"));
		}

		// Password is changed only when a new one is entered
		if ( !StringUtils.isEmpty(passText.getValue())) {
			// Encoded with a null salt, the same way RestApiNewController hashes passwords and
			// RestApiManager checks them.
			user.setPassword(shaEncoder.encodePassword(passText.getValue(), null));
		}

		Map<String, Object> returnParams = new HashMap<String, Object>();
		returnParams.put("userModified", user);

		// The notifier runs before detach, so the parent handles the result while this window
		// still exists.
		popupCloseNotifier.onOkPressed(returnParams);
		self.detach();
	}

}
