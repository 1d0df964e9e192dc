/*
 * Opens the variable-selection popup as a modal window for one virtual variable row. The popup
 * gets its title, description, a one-item selection limit and the caller's close notifier as
 * creation arguments, and reports the choice back through that notifier. Any exception from
 * doModal is logged and shown as a generic error, and nothing is rethrown.
 */
package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class ModalPopupManager {
	private static final Logger logger = LoggerFactory.getLogger(ModalPopupManager.class);
	
	public static void openVariableSelector(VariableRow model, PopupCloseNotifier popupCloseNotifier) {
		logger.debug("Apertura popup di selezione variabili per la condizione della variabile virtuale {}", model.getXvvarGlobalId());
		Map<String, Object> args = new HashMap<String, Object>();
		boolean noName = StringUtils.isBlank(model.getName());
		// A null, empty or whitespace-only name selects the localized "no name" title and
		// description. Any other name is used as the title and is inserted into the description.
		String title = noName ? Labels.getLabel("config.customAlarms.popup.titleNoName") : model.getName();
		args.put("title", title);
		String desc = noName ? Labels.getLabel("config.customAlarms.popup.descNoName") :  Labels.getLabel("config.customAlarms.popup.desc", new Object[]{ model.getName()});
		args.put("description", desc);
		args.put("maxSelectionCount", 1);
		// The notifier is how the selection reaches the caller. For example, the editor's
		// PopupVarSelectorCloseNotifier reads RESULT_SELECTED_VARS from the map it receives.
		args.put(XvvarPopupConstants.POPUP_CLOSE_NOTIFIER, popupCloseNotifier);
		Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione variabili", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
}
