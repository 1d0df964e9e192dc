/*
 * Runs a popup that edits an MQTT QoS value and a list of placeholder entries, both supplied by
 * the caller in the execution arguments together with a PopupCloseNotifier. The grid edits copies
 * of the entries. Save writes the copies back into the caller's list and passes a map with
 * mqttQos, and sobstitutionParams when a list was given, to the notifier. Cancel closes the window
 * without calling the notifier.
 */
package com.dranomex.weblogger.web.client.controller.config.mqtt;

import com.dranomex.weblogger.schema.xcfg.PlaceholderEntry;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Window;

/**
 * 
 * Controller per la finestra dei parametri MQTT.
 *
 */

@Controller
@ZkController(name = "mqttbrokersCtl")
public class MqttXmodParamsController extends DLComposer {		

	/** logger globale della classe */
	private static final Logger logger = LoggerFactory.getLogger(MqttXmodParamsController.class);

	@ZkComponent
	private Button cancelButton;
	
	@ZkComponent
	private Button  saveButton;
	
	@ZkComponent
	private Grid grid;
	
	@ZkComponent
	private Window mqttXmodParamsWindow;
	
	@ZkComponent
	private Spinner qosspinner;
	
	
	private ListModelList model = null;

	private PopupCloseNotifier popupCloseNotifier;

	private List<PlaceholderEntry> placeholders;
	
	/**
	 * Read when the controller is constructed, these are the arguments the caller passed when
	 * creating the popup window.
	 */
	private Map<?,?> args = Executions.getCurrent().getArg();
	

	/* (non-Javadoc)
	 * @see cz.datalite.zk.composer.DLComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		popupCloseNotifier = (PopupCloseNotifier)args.get("popupCloseNotifier");	
		Integer qosValue=(Integer)args.get("mqttQos");
		// A missing QoS argument shows 0.
		qosspinner.setValue(qosValue!=null?qosValue:0);
		// When the key is absent or the list is null, model stays null, the grid gets no model,
		// and onSave returns only the QoS.
		if(args.containsKey("sobstitutionParams")){
			placeholders=(List<PlaceholderEntry>)args.get("sobstitutionParams");
			if(placeholders != null) {			
				// The grid edits copies, so Cancel leaves the caller's entries untouched.
				List<PlaceholderEntry> copies = new ArrayList<PlaceholderEntry>();
				for (PlaceholderEntry entry : placeholders) {
					PlaceholderEntry copy = new PlaceholderEntry();
					copy.setPlaceholder(entry.getPlaceholder());
					copy.setConvertedValue(entry.getConvertedValue());
					copy.setDescription(entry.getDescription());
					copies.add(copy);
				}
				model = new ListModelList(copies, false);
				grid.setModel(model);
				grid.setRowRenderer(new MqttXmodParamsRenderer());
		    }
		}
	}
	
	
	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event e) throws Exception {
		logger.debug("Annullamento richiesto");
		// Detaching without calling the notifier leaves the caller's entries and QoS unchanged.
		mqttXmodParamsWindow.detach();
	}
	
	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event e) throws Exception {
		
		Map<String,Object> returnMap=new HashMap<String,Object>();
		returnMap.put("mqttQos", qosspinner.getValue());		
		if(model!=null){
			// The caller's list is refilled in place with the edited copies, so any holder of that
			// list sees the new entries. The map carries that same list instance.
			placeholders.clear();
			placeholders.addAll(model);			
			returnMap.put("sobstitutionParams", placeholders);
		}
		popupCloseNotifier.onOkPressed(returnMap);
		
		//eliminazione della modale
		mqttXmodParamsWindow.detach();
	}
	
}
