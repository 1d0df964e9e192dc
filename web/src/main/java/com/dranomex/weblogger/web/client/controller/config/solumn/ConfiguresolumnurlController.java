/*
 * Backs a modal popup that edits a URL and a station code. doAfterCompose copies the caller's
 * genericUrl and servername1 arguments into two textboxes. onSave sends the values back under the
 * same keys through the caller's PopupCloseNotifier and closes the window, and onCancel closes it
 * without notifying.
 */
package com.dranomex.weblogger.web.client.controller.config.solumn;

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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configuresolumnurlCtl")
public class ConfiguresolumnurlController extends DLComposer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ConfiguresolumnurlController.class);

	@ZkComponent
	private Button cancelButton;
	@ZkComponent
	private Button saveButton;
	@ZkComponent
	private Textbox urlTextbox;
	/**
	 * Shows and returns the value carried under the servername1 key.
	 */
	@ZkComponent
	private Textbox stationcodeTextbox;
	
	@ZkComponent
	private Window configureurlWindow;

	private PopupCloseNotifier popupCloseNotifier;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		Map<?, ?> args = Executions.getCurrent().getArg();
		// The notifier is required: onSave calls it without a null check.
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		String url = (String) args.get("genericUrl");
		String serverName = (String) args.get("servername1");
		urlTextbox.setValue(url);
		stationcodeTextbox.setValue(serverName);
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {

		logger.debug("Annullamento richiesto");
		// Cancelling only detaches, so the caller receives nothing.
		configureurlWindow.detach();

	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// The keys mirror those read in doAfterCompose, so the caller reads the results the same
		// way it supplied them.
		returnMap.put("genericUrl", urlTextbox.getValue());
		returnMap.put("servername1", stationcodeTextbox.getValue());
		popupCloseNotifier.onOkPressed(returnMap);
		configureurlWindow.detach();

	}

}
