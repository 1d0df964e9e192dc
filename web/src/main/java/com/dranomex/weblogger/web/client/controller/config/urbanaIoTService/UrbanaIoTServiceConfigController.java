/*
 * Edits one UrbanaIoT service configuration inside a tab panel that the parent service controller
 * creates. doAfterCompose reads the tab id, button bar, configuration object, remove notifier and
 * new-panel flag from the creation arguments. init then fills the broker combobox with MQTT ports
 * whose agent flag is unset or false, and selects the configured one. Edits write directly into
 * the configuration object the parent passed, and mark the shared button bar dirty. Removing the
 * tab is reported back through the notifier to the parent controller.
 */
package com.dranomex.weblogger.web.client.controller.config.urbanaIoTService;

import com.dranomex.weblogger.dao.UrbanaDAO;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.controller.config.zendeskService.UUIDRemoveTabNotifier;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "urbanaiotServiceConfigCtl")
public class UrbanaIoTServiceConfigController extends ServiceConfigControllerMqttIotHub {

	private static final String BROKER_COMBOBOX_MSG = "urbanaiot.error.selectBroker";

	@ZkComponent
	Combobox brokerCombobox;

	@ZkComponent
	Spinner customStudiesQOSSpinner;

	/**
	 * UUID of this tab's service; it is handed back through removeNotifier so the parent can find
	 * the matching tab and pending configuration.
	 */
	protected UUID idx;
	protected UUIDRemoveTabNotifier removeNotifier;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// This is the map passed to createComponents by the parent controller, so these keys must
		// match the ones it puts there.
		Map<String, Object> args = (Map<String, Object>) Executions.getCurrent().getArg();
		idx = (UUID) args.get("urbanaiotTabId");
		// Sets the inherited buttonBar and serviceConfig fields before init runs, because init
		// reads serviceConfig.
		buttonBar = (ButtonBar) args.get("urbanaiotButtonBar");
		serviceConfig = (UrbanaIoTServiceConfiguration) args.get("urbanaiotServiceConfig");
		Long countUrbanaIoTConfig = new Long(1);
		removeNotifier = (UUIDRemoveTabNotifier) args.get("urbanaiotRemoveNotifier");
		// A missing urbanaiotNewPanel argument counts as an existing configuration, so init will
		// preselect its broker.
		this.isNew = args.get("urbanaiotNewPanel") != null ? (Boolean) args.get("urbanaiotNewPanel") : false;
		init();
	}

	@Override
	protected void init() {
		super.init();

		// Only MqttPort entries become combobox items, and each item's value is the port id that
		// onSelectBroker later writes back into the configuration.
		List<Port> ports = xcfgService.getPorts();
		for (Port p : ports) {
			if (p instanceof MqttPort) {
				// A null agent flag is treated the same as false, so ports that never set the flag
				// are still listed.
				if (((MqttPort) p).isTeamvieweragent() == null
						|| ((MqttPort) p).isTeamvieweragent() == false) {
					MqttPort mqttPort = (MqttPort) p;
					Comboitem item = new Comboitem(mqttPort.getBrokerName());
					item.setValue(p.getPortId());
					brokerCombobox.appendChild(item);
					// Preselection happens only for an existing configuration. For example, a
					// stored port id of 3 selects the item built from the port whose id is 3.
					if (!isNew && getServiceConfig().getMqttPortId() != null && getServiceConfig().getMqttPortId().intValue() == mqttPort.getPortId()) {
						brokerCombobox.setSelectedItem(item);
					}
				}
			}
		}
		updateUI();
	}

	@Override
	protected String getStatusString() {
		// The fixed prefix is joined to the service UUID, which gives each broker tab its own
		// status key.
		return "URBANA_IOT_STATUS" + serviceConfig.getServiceUUID();
	}

	/**
	 * The cast holds because doAfterCompose stores an UrbanaIoTServiceConfiguration in
	 * serviceConfig.
	 */
	private UrbanaIoTServiceConfiguration getServiceConfig() {
		return (UrbanaIoTServiceConfiguration) serviceConfig;
	}

	@Override
	protected void updateUI() {
		super.updateUI();

		// With no broker stored, the combobox selection is left as it is.
		if (getServiceConfig().getMqttPortId() != null) {
			for (Object it : brokerCombobox.getItems()) {
				Comboitem item = (Comboitem) it;
				if (getServiceConfig().getMqttPortId().equals(item.getValue())) {
					brokerCombobox.setSelectedItem(item);
					break;
				}
			}
		}
	}

	@ZkEvent(id = "brokerCombobox", event = "onSelect")
	public void onSelectBroker() {
		// The item value is the port id set in init. It is converted through its string form, and
		// a null value clears the broker in the configuration.
		Object value = brokerCombobox.getSelectedItem().getValue();
		getServiceConfig().setMqttPortId(value != null ? Integer.parseInt(value.toString()) : null);

		// Marks the page as having unsaved changes, so the parent's save can apply the new broker.
		buttonBar.setDirty(true);

		updateUI();
	}

	@ZkEvent(id = "customStudiesQOSSpinner", event = "onChange")
	public void oncustomStudiesQOSSpinner() {

		// Only the unsaved-changes flag is set here; the spinner's value is not read in this
		// handler.
		buttonBar.setDirty(true);

	}

	@Override
	protected Boolean checkCondition() {
		// A configuration counts as complete only once a broker item is selected.
		return brokerCombobox.getSelectedItem() != null;
	}

	// Questa funzione crea una copia profonda di AuthorizationSet. L'authSet viene client di azure, mandato spesso come
	// parametro e
	// modificato direttamente nel caso in cui ci fossero modifiche. Quindi è necessario creare una copia di backup di
	// elementi in cui
	// è necessario fare il rollback in caso di annullamento operazione, o nel caso in cui si torna avanti con la
	// navigazione finestre.
	@Override
	protected AuthorizationSet cloneAuthorizationSet(AuthorizationSet set) {
		if (set != null) {
			// The elements themselves are not copied: addAll puts the same references into the
			// clone's lists.
			AuthorizationSet clone = new AuthorizationSet();

			clone.setAuthorizationSetId(set.getAuthorizationSetId());
			// The id and service type are copied so the clone identifies the same authorization
			// set.
			clone.setServiceType(set.getServiceType());

			// Lists
			clone.getReadablesList().addAll(set.getReadablesList());
			clone.getWritablesList().addAll(set.getWritablesList());
			clone.getAlarmablesList().addAll(set.getAlarmablesList());
			clone.getCustomAlarmsList().addAll(set.getCustomAlarmsList());
			clone.getEventsList().addAll(set.getEventsList());
			clone.getCustomStudiesActualValueEnabledList().addAll(set.getCustomStudiesActualValueEnabledList());
			clone.getCustomStudiesMinValueEnabledList().addAll(set.getCustomStudiesMinValueEnabledList());
			clone.getCustomStudiesMaxValueEnabledList().addAll(set.getCustomStudiesMaxValueEnabledList());
			clone.getCustomStudiesAverageValueEnabledList().addAll(set.getCustomStudiesAverageValueEnabledList());
			clone.getCustomStudiesStdDevValueEnabledList().addAll(set.getCustomStudiesStdDevValueEnabledList());

			return clone;
		}
		// A null set gives a null clone, which is then passed to the popup unchanged.
		return null;

	}

	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {
		// All three rights buttons open their popup on the current authorization set and share the
		// inherited variablesRightsPopupCloseNotifier. Only the page that opens differs between
		// them.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetry.zul", ServiceType.URBANA_IOT,
				serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier);
	}

	@ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.URBANA_IOT,
				serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier);
	}

	@ZkEvent(id = "selectEventsRightsButton", event = "onClick")
	public void onSelectEventsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.URBANA_IOT,
				serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier);
	}

	// Apre l'effettiva finestra di dialogo modale passata per argomento dopo aver inizializzato variabili che verranno
	// utilizzate
	// come filtro dei dati nella finestra di popup appena creata
	protected void openModalWindow(String zulSource, ServiceType serviceType, AuthorizationSet authorizationSet, PopupCloseNotifier variablesRightsPopupCloseNotifier) {
		logger.debug("Open Window");
		Map<String, Object> args = new HashMap<String, Object>();

		// ad ogni apertura della finestra di dialogo, viene inviato un clone del configAuthorizationSet
		// in modo tale da gestire il caso in cui l'utente cliccando sul pulsante di chiusura della finestra
		// di dialogo non segua l'operazione di salva.
		args.put("authorizationSet", cloneAuthorizationSet(authorizationSet));
		args.put("serviceType", serviceType);
		args.put("popupCloseNotifier", variablesRightsPopupCloseNotifier);
		// The window is created with no parent, and doModal then shows it as a modal dialog.
		Window window = (Window) Executions.createComponents(zulSource, null, args);

		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		// The button bar is marked dirty after the popup call, whether or not the dialog opened or
		// anything changed.
		buttonBar.setDirty(true);

		updateUI();
	}

	// Chiede conferma e rimuove il tab di questo servizio.
	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton() {
		// The listener runs after the user answers the warning, and only the onOK answer removes
		// the tab.
		EventListener l = new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {

					// rimuove il tab tramite removeNotifier
					removeNotifier.tabIdToRemove(idx);
					// Removal is a pending change that the parent applies only when saving, so the
					// page is flagged dirty.
					buttonBar.setDirty(true);

					updateUI();
				}
			}
		};

		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", l);
	}

	@ZkEvent(id = "removeQueueOnDb", event = "onClick")
	public void onRemoveQueueButton() {
		EventListener l = new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {

				if (event.getName().equals("onOK")) {
					// Deletes every queued element stored for this service UUID, then shows the
					// recounted total in the inherited messagesOnDb label.
					UrbanaDAO.deleteAllElementsByServiceUUID(serviceConfig.getServiceUUID());
					// If the count fails, the label keeps its previous value.
					try {
						messagesOnDb.setValue(String
								.valueOf(UrbanaDAO.countElementsByServiceUUID(serviceConfig.getServiceUUID())));
					} catch (SQLException e) {
					}
					// This UI refresh runs only after an onOK answer.
					updateUI();
				}
			}
		};
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", l);

	}
}
