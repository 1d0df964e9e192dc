package com.dranomex.weblogger.web.client.controller.config.nidaqmx;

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

// Gestione maschera configurazione aggiunta NIDAQMx

@Controller
@ZkController(name="configurenidaqmxCtl")
public class ConfigurenidaqmxController extends DLComposer {
	
	// log
	private static final Logger logger = LoggerFactory.getLogger(ConfigurenidaqmxController.class);
	
	// componenti ZUL
	// pulsanti
	@ZkComponent
	private Button cancelButton;
	@ZkComponent
	private Button saveButton;
	
	// textbox
	@ZkComponent
	private Textbox machineNameTextbox;
	@ZkComponent
	private Textbox ioPathTextbox;
	
	// window
	@ZkComponent
	private Window configurenidaqmxWindow;
	
	// parametri passati
	// componente di notifica
	private PopupCloseNotifier popupCloseNotifier;
	// macchina
	private String machineName;
	// path
	private String ioPath;
	
	// parametri in input
	// arguments form composer chiamante
	private Map args = Executions.getCurrent().getArg();
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		// The superclass composition runs first, so the annotated components are in place before
		// the textboxes are filled.
		super.doAfterCompose(comp);
		
		// prelievo componente di notifica
		popupCloseNotifier = (PopupCloseNotifier)(args.get("popupCloseNotifier"));
		
		// estraggo i dati di utilizzo
		machineName = (args.get("machineName") != null ? (String)args.get("machineName") : "");
		// The path arrives under the key "path". A missing key leaves the field as an empty
		// string, never null.
		ioPath = (args.get("path") != null ? (String)args.get("path") : "");
		
		// valorizzo le textbox
		machineNameTextbox.setValue(machineName);
		ioPathTextbox.setValue(ioPath);
	}
	
	// clic su pulsanti
	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {
		
		// Cancel closes the window without calling the notifier, so the caller gets no result.
		logger.debug("Annullamento richiesto");
		
		// chiudo la window
		configurenidaqmxWindow.detach();
	}
	
	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		
		// costruisco la map da restiruire
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// These keys match the ones read in doAfterCompose, so the caller reads "machineName" and
		// "path" back in the same way.
		returnMap.put("machineName", machineNameTextbox.getValue());
		returnMap.put("path", ioPathTextbox.getValue());
		
		// invio la notifica di close
		popupCloseNotifier.onOkPressed(returnMap);
		
		// chiudo la window
		configurenidaqmxWindow.detach();
	}
}
