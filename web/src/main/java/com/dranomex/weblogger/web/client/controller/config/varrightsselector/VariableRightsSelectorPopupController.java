/*
 * ZK popup controller for editing one service's rights in an AuthorizationSet. doAfterCompose
 * reads the notifier, service type and set from the execution arguments, sets the title and gives
 * the grid a renderer holding the set and a dirty listener. Save hands the same set object back to
 * the notifier under the key it came in with, and cancel only notifies; both then detach the
 * popup. getZul and createListModel return null here, so without an override the grid gets no
 * model.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;

@Controller
@ZkController(name="varRightsSelectorPopupCtl")
public class VariableRightsSelectorPopupController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(VariableRightsSelectorPopupController.class);

	

	@ZkComponent
	protected Grid varRightsSelectorGrid;
	
	@ZkComponent
	private Label lblTitle;
	
	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Button cancelButton;

	private EventListener dirtyListener;
	
	private PopupCloseNotifier popupCloseNotifier;
	private AuthorizationSet set;

	private ServiceType serviceType;

	private VariableRightsSelectorPopupRenderer renderer;

	/**
	 * The method is called when this composer is created.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Any change the renderer reports only enables the save button.
		dirtyListener = new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				saveButton.setDisabled(false);
			}
		};
		
		// get parameters
		Map args = Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		serviceType = (ServiceType) args.get("serviceType");
		set = (AuthorizationSet) args.get("authorizationSet");
		// The serviceType argument must be present, since its toString is put into the localized
		// title.
		String messaggio = Labels.getLabel("cloud.service.rights",new Object[] { serviceType.toString() });
		lblTitle.setValue(messaggio );
		
		ListModel model = createListModel();
		renderer = new VariableRightsSelectorPopupRenderer(getZul(), set, dirtyListener);
		varRightsSelectorGrid.setRowRenderer(renderer);
		// A null model leaves the grid's model untouched.
		if(model!=null) {
			varRightsSelectorGrid.setModel(model);
		}
	}

	/**
	 * Restituisce il nome del file ZUL, parametro da passare al Renderer
	 * 
	 * @return
	 */
	protected String getZul() {
		return null;
	}

	/**
	 * Crea il ListModel
	 * 
	 * @return
	 */
	protected ListModel createListModel() {
		return null;
	}

	
	@ZkEvents(events = { @ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK") })
	public void onSave() {
		logger.debug("onSave");
		Map<String,Object> returnParams = new HashMap<String,Object>();
		// The set goes back to the caller as the same object it passed in.
		returnParams.put("authorizationSet", set);
		popupCloseNotifier.onOkPressed(returnParams);
		// Detaching after the notifier returns closes the popup.
		self.detach();
	}
	
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel") })
	public void onCancel() {
		logger.debug("onCancel");
		// Cancel sends no parameters back.
		popupCloseNotifier.onCancelPressed();
		self.detach();
	}

}
