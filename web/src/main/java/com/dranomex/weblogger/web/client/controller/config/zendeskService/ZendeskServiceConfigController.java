/*
 * Drives the Zendesk service tab. doAfterCompose reads the tab id, button bar, configuration and
 * remove notifier from the creation arguments, and init copies the stored endpoint, credentials
 * and enabled flag into the widgets. Each widget change writes into the
 * ZendeskServiceConfiguration held in serviceConfig and marks the button bar dirty. Both rights
 * buttons open modal popups on a cloned authorization set, and only the popup's OK callback copies
 * the edited set back. A timer switches the status image between online and offline by the
 * configuration's status flag, and removal asks for confirmation before notifying the owner with
 * the tab's UUID.
 */
package com.dranomex.weblogger.web.client.controller.config.zendeskService;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Image;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Button;
import org.zkoss.zul.api.Label;

/**
 * Controller della configurazione del servizio Zendesk.
 */
@Controller
@ZkController(name = "zendeskServiceConfigCtl")
public class ZendeskServiceConfigController extends ServiceConfigControllerMqttIotHub {

	private static final String ZENDESK_SERVICE_MSG = "zendesk.error.service";
	/** ID per serializable. */
	private static final long serialVersionUID = 7647205031196505893L;
	/** per il logging */
	private static final Logger logger = LoggerFactory.getLogger(ZendeskServiceController.class);

	/** Chiave della label del pulsante di selezione degli allarmi personalizzati */
	protected final String CUSTOM_ALARMS = "cloud.service.selectCustomAlarmsRightsButtonLabel";

	/** Componenti UI */
	@ZkComponent
	private Textbox clientendpointTextbox;

	@ZkComponent
	private Textbox usernameTextbox;

	@ZkComponent
	private Textbox passwordTextbox;

	/**
	 * Pulsante per l'apertura della popup per la design della gestione diritti inoltro
	 */
	@ZkComponent
	protected Button selectCustomAlarmsRightsButton;
	
	/**
	 * Pulsante per l'apertura della popup per la selezione delle variabili inoltrabili
	 */
	@ZkComponent
	protected Button selectVarRightsButton;
	
	@ZkComponent
	protected Button exportPDFButton;

	/** Riferimento alla notifica sulla rimozione del tab. */
	protected UUIDRemoveTabNotifier removeNotifier;
	
	/** Riferimento alla notifica per la chiusura della popup per la selezione dei diritti di inoltro. */
	protected PopupCloseNotifier variablesRightsPopupCloseNotifier;
	
	protected PopupCloseNotifier customStudiesPopupCloseNotifier;
	/** Media iniziale dell'immagine. */
	protected InputStream mediais = null;

	protected AMedia amedia = null;

	/** Indice del tab */
	protected UUID idx;

	protected XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	protected boolean isNew;

	protected static final String IMAGE_STATUS_ON = "/images/online.png";
	protected static final String IMAGE_STATUS_OFF = "/images/offline.png";

	/**
	 * Resolved from the current session's web app when the controller is constructed, so
	 * construction needs an active ZK session.
	 */
	protected final String checkImage = Sessions.getCurrent().getWebApp().getRealPath("/images/ok.png");

	@ZkComponent
	protected Timer statusTimer;

	@ZkComponent
	protected Image statusImage;

	@ZkComponent
	protected Label statusLabel;

	/**
	 * Creazione della pagina.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Recupera gli argomenti.
		Map<String, Object> args = Executions.getCurrent().getArg();
		idx = (UUID) args.get("awsTabId");
		buttonBar = (ButtonBar) args.get("awsButtonBar");
		// A non-Zendesk configuration fails this cast with ClassCastException. A missing one
		// leaves serviceConfig null, and init later fails when it reads it.
		serviceConfig = (ZendeskServiceConfiguration) args.get("zendeskServiceConfig");
		removeNotifier = (UUIDRemoveTabNotifier) args.get("zendeskRemoveNotifier");
		// awsNewPanel is optional; when it is absent, isNew is false.
		isNew = args.get("awsNewPanel") != null ? (Boolean) args.get("awsNewPanel") : false;

		init();
		
		// Both rights buttons pass this notifier, so OK from either popup replaces the whole
		// authorization set with the returned authorizationSet, marks the tab dirty and refreshes
		// the button labels. The other callbacks do nothing.
		variablesRightsPopupCloseNotifier = new PopupCloseNotifier() {
			public void onOkPressed(Map<String, Object> returnParams) {
				// Copia l'authorizationset nel modello
				serviceConfig.setAuthorizationSet((AuthorizationSet) returnParams.get("authorizationSet"));
				buttonBar.setDirty(true);
				updateUI();
			}
			public void onOkPressed() {}
			public void onDeletePressed() {}
			public void onCancelPressed() {}
		};
	}

	/**
	 * Inizializzazione dello stato dei componenti della page.
	 */
	protected void init() {
		super.init();
		// Each tick re-reads the status flag, sets the matching image and invalidates it so the
		// client redraws it.
		statusTimer.addEventListener("onTimer", new EventListener() {

			public void onEvent(Event evt) throws Exception {
				if (getServiceConfig().getstatus()) {

					statusImage.setSrc(IMAGE_STATUS_ON);
				} else {
					statusImage.setSrc(IMAGE_STATUS_OFF);
				}
				statusImage.invalidate();
			}

		});

		// Client endpoint textbox
		if (!StringUtils.isBlank(getServiceConfig().getClientEndpoint())) {
			clientendpointTextbox.setValue(getServiceConfig().getClientEndpoint());
		}else{
			clientendpointTextbox.setValue("https://helpdesk.example/api/v2/ticket");
			getServiceConfig().seturl(clientendpointTextbox.getValue());		
		}
		// Password and username use isEmpty, not isBlank, so a value of only spaces is still
		// copied, while an endpoint of only spaces counts as missing.
		if (!StringUtils.isEmpty(getServiceConfig().getpassword())) {
			passwordTextbox.setValue(getServiceConfig().getpassword());
		}
		if (!StringUtils.isEmpty(getServiceConfig().getusername())) {
			usernameTextbox.setValue(getServiceConfig().getusername());
		}
		// Abilitazione servizio
		enableServiceCheckbox.setChecked(serviceConfig.isServiceEnabled());


		// Aggiorna le label dei pulsanti
		updateUI();
	}

	@Override
	protected String getStatusString() {
		// Joins a fixed prefix with the service id; for example, id 3 gives AWS_STATUS3.
		return "AWS_STATUS" + serviceConfig.getServiceId();
	}

	/***
	 * Recupero il modello
	 * @return
	 */
	private ZendeskServiceConfiguration getServiceConfig() {
		return (ZendeskServiceConfiguration) serviceConfig;
	}

	/**
	 * Merges readables, then alarmables, then writables into one list without duplicates, in
	 * first-seen order. For example, readables [a,b], alarmables [b,c] and writables [a,d] give
	 * [a,b,c,d]. The readables list is copied, so editedSet itself is left as it was.
	 */
	protected static List<String> getElementSelected(AuthorizationSet editedSet) {

		List<String> principalList = new ArrayList<String>(editedSet.getReadablesList());

		List<String> alarmablesList = editedSet.getAlarmablesList();
		for (String alarm : alarmablesList) {
			if (!principalList.contains(alarm)) {
				principalList.add(alarm);
			}
		}

		List<String> writablesList = editedSet.getWritablesList();
		for (String write : writablesList) {
			if (!principalList.contains(write)) {
				principalList.add(write);
			}
		}
		return principalList;
	}


	public boolean validateConfig(Map<Integer, ZendeskServiceConfiguration> configMap) {

		for (ZendeskServiceConfiguration configuration : configMap.values()) {
		}
		return true;
	}
	
	/**
	 * The popup receives a clone, so closing it without OK leaves the model's set untouched.
	 * Whatever happens, the tab is marked dirty once doModal returns or throws.
	 */
	protected void openModalWindow(String zulSource, ServiceType serviceType, AuthorizationSet authorizationSet, PopupCloseNotifier variablesRightsPopupCloseNotifier) {
		// Seleziona le variabili da inoltrare
		logger.debug("Open Window");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("authorizationSet", cloneAuthorizationSet(authorizationSet));
		args.put("serviceType", serviceType);
		args.put("popupCloseNotifier", variablesRightsPopupCloseNotifier);
		Window window = (Window) Executions.createComponents(zulSource, null, args);
		try {
			// A failure to open the popup is logged and shown as a generic error, and execution
			// still goes on to mark the tab dirty.
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		// Il servizio ha modifiche da salvare
		buttonBar.setDirty(true);
		updateUI();
	}

	/**
	 * Aggiorna l'interfaccia grafica della scheda
	 */
	protected void updateUI() {
		super.updateUI();
		String label = Labels.getLabel("cloud.service.selectVarRightsButtonLabel");
		// The variable-rights button counts alarmables, not readables; for example, three
		// alarmables give the label followed by " (3)", and none gives the bare label.
		int selectedVars = getServiceConfig().getAuthorizationSet().getAlarmablesList().size();
		if (selectedVars > 0) {
			selectVarRightsButton.setLabel(label + " (" + selectedVars + ")");
		} else {
			selectVarRightsButton.setLabel(label);
		}
		
		label = Labels.getLabel(CUSTOM_ALARMS);
		// The custom-alarms button shows its count in the same way, using the custom alarms list.
		int AlarmsVars = getServiceConfig().getAuthorizationSet().getCustomAlarmsList().size();
		
		
		if (AlarmsVars > 0) {
			selectCustomAlarmsRightsButton.setLabel(label + " (" + AlarmsVars + ")");
		} else {
			selectCustomAlarmsRightsButton.setLabel(label);
		}
	}

	@ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {
		// Both buttons pass ServiceType.ZENDESK and the shared close notifier; they differ only in
		// the popup page.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.ZENDESK, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier);
		
	}
	
	/**
	 * Listener al click sul bottone di selezione degli allarmi inoltrabili.
	 * Apre la popup di selezione.
	 */
	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {
		openModalWindow("/config/cloud/availablealarmsSelectorPopup.zul", ServiceType.ZENDESK, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier);
	}
	
	@ZkEvent(id = "usernameTextbox", event = "onChange")
	public void usernameTextbox() {
		// Credential and endpoint edits only change the in-memory model and set the dirty flag;
		// nothing is saved here.
		getServiceConfig().setusername(usernameTextbox.getValue());
		buttonBar.setDirty(true);
	}

	@ZkEvent(id = "passwordTextbox", event = "onChange")
	public void passwordTextbox() {
		getServiceConfig().setpassword(passwordTextbox.getValue());
		buttonBar.setDirty(true);
	}

	@ZkEvent(id = "clientendpointTextbox", event = "onChange")
	public void clientendpointTextbox() {
		getServiceConfig().setClientEndpoint(clientendpointTextbox.getValue());
		buttonBar.setDirty(true);
	}

	@ZkEvent(id = "enableServiceCheckbox", event = "onCheck")
	public void enableService() {
		buttonBar.setDirty(true);
		serviceConfig.setServiceEnabled(enableServiceCheckbox.isChecked());		
	}

	/**
	 * Listener al click sul bottone di rimozione del tab.
	 * Rimuove il tab relativo al servizio utilizzando l'indice del tab.
	 */
	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton() {
		// Chiede conferma e notifica la rimozione del tab
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener() {
			// Only the onOK answer removes the tab, passing the UUID received as awsTabId to the
			// owner's notifier.
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					removeNotifier.tabIdToRemove(idx);
					buttonBar.setDirty(true);
					updateUI();
				}
			}
		});
	}

}
