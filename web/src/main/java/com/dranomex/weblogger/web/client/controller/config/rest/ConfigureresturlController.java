/*
 * Backs a modal popup that edits a REST endpoint URL and its exchange format. doAfterCompose
 * copies the caller's arguments into a textbox and a combobox. Save hands the edited values back
 * through the caller's PopupCloseNotifier and closes the window, while cancel only closes it. The
 * notifier passed in as an argument is the only way back to the opener, so the keys read on open
 * must match the keys written on save.
 */
package com.dranomex.weblogger.web.client.controller.config.rest;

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
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configureresturlCtl")
public class ConfigureresturlController extends DLComposer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ConfigureresturlController.class);

	@ZkComponent
	private Button cancelButton;
	@ZkComponent
	private Button saveButton;
	@ZkComponent
	private Textbox urlTextbox;
	@ZkComponent
	private Combobox exchangeCombobox;
	@ZkComponent
	private Window configureurlWindow;

	private PopupCloseNotifier popupCloseNotifier;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The arguments come from the call that opened this popup; popupCloseNotifier must be
		// among them because onSave calls it unconditionally.
		Map<?, ?> args = Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		String url = (String) args.get("genericUrl");
		String exchange = (String) args.get("exchangeFormatRestApi");
		urlTextbox.setValue(url);
		exchangeCombobox.setValue(exchange);
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {

		logger.debug("Annullamento richiesto");
		// Detaching without calling the notifier leaves the caller's values untouched.
		configureurlWindow.detach();

	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		// Uses the same keys that doAfterCompose reads, so the caller gets the results back under
		// the names it sent.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put("genericUrl", urlTextbox.getValue());
		returnMap.put("exchangeFormatRestApi", exchangeCombobox.getValue());
		popupCloseNotifier.onOkPressed(returnMap);
		configureurlWindow.detach();

	}

}
