/*
 * Fills a popup copy of the license detail view from the arguments passed when the popup is
 * created. Its closing buttons are forwarded to an optional PopupCloseNotifier. The "model"
 * argument is required, and without it composition ends with a RuntimeException. Widgets are
 * reached through the fellow spaces details, then licenseDetailWindow, then the widget id, so the
 * page must define those ids.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Panel;

@Controller
public class LicenseDetailPopupController extends DLComposer {
	
	private static final Logger logger = LoggerFactory.getLogger(LicenseDetailPopupController.class);

	/**
	 * These are the keys the caller puts in the argument map. SHOW_OK_CANCEL must hold the string
	 * "true", not a Boolean, because its value is cast to String.
	 */
	public static final String LICENSE_MODEL = "model";
	public static final String ERROR_MESSAGE = "errorMsg";
	public static final String TITLE = "title";
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	public static final String SHOW_OK_CANCEL = "showOkCancel";
	
	/**
	 * Null when the caller passed no notifier, in which case both close handlers only detach the
	 * popup.
	 */
	private PopupCloseNotifier popupCloseNotifier;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		String errorMsg = null;
		
		if (execution.getArg().containsKey(LICENSE_MODEL)) {
			ListModel model = (ListModel) execution.getArg().get(LICENSE_MODEL);
			Listbox licenseInfoBox = (Listbox) self.getFellow("details").getFellow("licenseDetailWindow")
					.getFellow("licenseInfoBox");
			licenseInfoBox.setModel(model);
			licenseInfoBox.setVisible(model.getSize() != 0);

			if (execution.getArg().containsKey(ERROR_MESSAGE)) {
				errorMsg = (String) execution.getArg().get(ERROR_MESSAGE);
				Label label = (Label) self.getFellow("details").getFellow("licenseDetailWindow")
						.getFellow("errorMsg");
				label.setValue(errorMsg);
			}
			
			// errorMsg stays null when no message argument is given, so the cloud hint and link
			// are hidden in that case as well.
			if (StringUtils.isEmpty(errorMsg)) {
				self.getFellow("details").getFellow("licenseDetailWindow").getFellow("goToCloudMsg")
						.setVisible(false);
				self.getFellow("details").getFellow("licenseDetailWindow").getFellow("cloudLink")
						.setVisible(false);
			}

			if (execution.getArg().containsKey(TITLE)) {
				Panel panel = (Panel) self.getFellow("details").getFellow("licenseDetailWindow")
						.getFellow("licenseDetailPanel");
				panel.setTitle((String) execution.getArg().get(TITLE));
			}

			if (execution.getArg().containsKey(POPUP_CLOSE_NOTIFIER)) {
				popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get(POPUP_CLOSE_NOTIFIER);
			}
			

			// With a blank error message the popup offers OK and Cancel. With an error it offers
			// only Cancel, so the user cannot confirm. Close is hidden in both cases.
			if (execution.getArg().containsKey(SHOW_OK_CANCEL) 
					&& Boolean.parseBoolean((String) execution.getArg().get(SHOW_OK_CANCEL))) {
				if (StringUtils.isBlank(errorMsg)) {
					self.getFellow("ok").setVisible(true);
				}
				
				self.getFellow("cancel").setVisible(true);
				self.getFellow("close").setVisible(false);
			}
		} else {
			throw new RuntimeException("Il parametro model \u00e8 obbligatorio");
		}
	}

	/**
	 * The Close button, the Cancel button and the Escape key (onCancel) all end here.
	 */
	@ZkEvents(events = { @ZkEvent(id = "close"), @ZkEvent(id = "cancel"), @ZkEvent(event = "onCancel") })
	public void onCancel() {
		if (popupCloseNotifier != null) {
			popupCloseNotifier.onCancelPressed();
		}

		self.detach();
	}

	/**
	 * Reached through the OK button or the Enter key (onOK). The notifier is called before the
	 * popup is detached.
	 */
	@ZkEvents(events = { @ZkEvent(id = "ok"), @ZkEvent(event = "onOK") })
	public void onOk() {
		if (popupCloseNotifier != null) {
			popupCloseNotifier.onOkPressed();
		}
		
		self.detach();
	}
}
