/*
 * Controller for the services chooser popup, which holds a live list model for its listbox. After
 * composition it reads the PopupCloseNotifier that the opener passed as the "popupCloseNotifier"
 * creation argument, so it can report back when the popup closes.
 */
package com.dranomex.weblogger.web.client.controller.config.iothubService;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

/**
 * Controller del popup di scelta dei servizi.
 */
@Controller
@ZkController(name = "ServicesChooserPopupCtl")
public class ServicesChooserPopupController extends DLComposer {

	private static final long serialVersionUID = 338753120224987343L;

	private static final Logger logger = LoggerFactory.getLogger(ServicesChooserPopupController.class);

	@ZkComponent
	private Listbox servicesListbox;

	@ZkComponent
	private Window servicesChooserPopupWindow;

	@ZkModel
	private final ListModelList servicesList = new ListModelList(new LinkedList(), true);

	/**
	 * Notifier per la gestione del callback che avvisa il chiamante della lista
	 * 
	 */
	protected PopupCloseNotifier notifier;

	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// These are the arguments given to Executions.createComponents by the opener. If the key
		// is absent, notifier is left null.
		Map<String, Object> args = Executions.getCurrent().getArg();
		notifier = (PopupCloseNotifier) args.get("popupCloseNotifier");

	}

}
