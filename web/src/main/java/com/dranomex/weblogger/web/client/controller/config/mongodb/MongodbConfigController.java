/*
 * Drives one MongoDB tab of the cloud-service configuration page in ZK. doAfterCompose takes the
 * tab index, button bar, service configuration and remove notifier from the arguments passed under
 * MONGODB-prefixed keys, reads whether Wallix is active and reachable, then calls init() and
 * updateUI(). Each event handler copies one widget value into the shared serviceConfig, marks the
 * button bar dirty, and most then call updateUI() to redraw every widget from that config. The
 * test and copy buttons check the address, then build a MongodbService from the widgets, taking
 * credentials from Wallix when an account is selected and from the user and password textboxes
 * otherwise.
 */
package com.dranomex.weblogger.web.client.controller.config.mongodb;

import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.mongodb.MongodbService;
import com.dranomex.weblogger.wall4iot.Wall4IoTReachabilityMonitorTask;
import com.dranomex.weblogger.wall4iot.Wall4iotRequests;
import com.dranomex.weblogger.wall4iot.beans.CredentialResponseBean;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigController;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

/**
 * Elements of mongodb configuration page.
 */
@Controller
@ZkController(name = "mongodbConfigCtl")
public class MongodbConfigController extends ServiceConfigController {

	/**
	 * Used only by the test and copy buttons to log a failed attempt.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MongodbConfigController.class);

	@ZkComponent
	private Checkbox saveDataCheckbox;

	@ZkComponent
	private Checkbox includeAliasCheckbox;

	@ZkComponent
	private Checkbox completeTelemetryCheckbox;

	@ZkComponent
	private Textbox ipTextbox;

	@ZkComponent
	private Textbox dbNameTextbox;

	/**
	 * User name and password for manual credentials; disabled while Wallix is active and its radio
	 * is chosen.
	 */
	@ZkComponent
	private Textbox uTextbox;

	@ZkComponent
	private Textbox pTextbox;

	@ZkComponent
	private Textbox testResultTextbox;

	@ZkComponent
	private Button testConnectionButton;

	@ZkComponent
	private Button copyConfigButton;
	
	@ZkComponent
	private Spinner periods4FullSendIfSaverModSpinner;

	/**
	 * Hours, minutes and seconds are combined into one log delay in milliseconds by the three
	 * spinner handlers.
	 */
	@ZkComponent
	private Spinner hoursSpinner;

	@ZkComponent
	private Spinner minutesSpinner;

	@ZkComponent
	private Spinner secondsSpinner;

	@ZkComponent
	private Spinner messageQueueSizeSpinner;

	/**
	 * Shown only while saverTelemetryCheckbox is checked.
	 */
	@ZkComponent
	private Row saverRow;
	
	/**
	 * Holds the Wallix account list; visible only when Wallix is active and an account is in use.
	 */
	@ZkComponent
	private Row wallixSelectorRow;
	
	/**
	 * The Wallix/manual radio pair, hidden entirely when Wallix is not active.
	 */
	@ZkComponent
	private Row wallixRadioRow;
	
	@ZkComponent
	private Listbox wallixAccounts;

	@ZkComponent
	private Radiogroup wallixSelectorRadio;

	@ZkComponent
	private Radio wallixRadioSelector;

	@ZkComponent
	private Radio manualRadioSelector;

	@ZkComponent
	private Radio jtsTelemetryRadio;
	
	@ZkComponent
	private Radio telemetryRadio;
	
	/**
	 * Read once in doAfterCompose and never changed afterwards.
	 */
	private boolean wallixEnabled = false;
	
	/**
	 * A snapshot taken at compose time, used only to flag the Wallix radio with a warning icon and
	 * tooltip.
	 */
	private boolean wallixReachable = false;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Inizializzo il mio serviceconfig
		Map<String, Object> args = Executions.getCurrent().getArg();

		// idx, buttonBar, serviceConfig, removeNotifier and isNew are inherited fields, filled
		// from the arguments before anything reads them.
		this.idx = (Integer) args.get("MONGODBTabId");
		this.buttonBar = (ButtonBar) args.get("MONGODBButtonBar");
		this.serviceConfig = (MongodbServiceConfiguration) args.get("MONGODBServiceConfig");
		this.removeNotifier = (RemoveTabNotifier) args.get("MONGODBRemoveNotifier");
		// A missing MONGODBNewPanel argument counts as an existing panel.
		this.isNew = args.get("MONGODBNewPanel") != null ? (boolean) args.get("MONGODBNewPanel") : false;
		
		// The property must exist first; its value then goes through Boolean.parseBoolean, so
		// anything other than "true" in any letter case gives false.
		wallixEnabled = PropertiesDAO.retrievePropertyByName(Props.WALLIX_ACTIVE.name()) != null ? Boolean.parseBoolean(PropertiesDAO.retrievePropertyValueByName(Props.WALLIX_ACTIVE.name())) : false;
		wallixReachable = Wall4IoTReachabilityMonitorTask.isWallixServerReachable();
		if (!wallixReachable) {
			wallixRadioSelector.setImage("/images/warning.png");
			wallixRadioSelector.setTooltiptext(Labels.getLabel("mongodb.wallix.unreachable"));
		}
		
		// Shows each entry by its target name and strikes it through when its password is not
		// available.
		wallixAccounts.setItemRenderer(new ListitemRenderer() {
			public void render(Listitem item, Object data) throws Exception {
				item.setLabel(((WallixModel)data).getTarget());
				if (!((WallixModel)data).isAvailable()) {
					item.setStyle("text-decoration:line-through");
				}
				item.setValue((CredentialResponseBean)data);
			}
		});

		// init() runs before updateUI() so the widgets are filled from a configuration that is
		// already in place.
		init();
		updateUI();
	}

	/**
	 * Pairs a Wallix target name with whether its password is available; each account Listitem
	 * stores one as its value, and onSelectWallixAccounts reads the target back from it.
	 */
	private class WallixModel {
		public String target;
		public boolean available;
		public WallixModel(String target, boolean available) {
			this.target = target;
			this.available = available;
		}
		public String getTarget() {
			return this.target;
		}
		public boolean isAvailable() {
			return this.available;
		}
	}
	private MongodbServiceConfiguration getServiceConfig() {
		return (MongodbServiceConfiguration) this.serviceConfig;
	}

	@Override
	protected String getStatusString() {
		// One key per service, e.g. service id 3 gives "MONGODB_STATUS_3".
		return "MONGODB_STATUS_" + serviceConfig.getServiceId();
	}

	@Override
	protected void updateUI() {
		super.updateUI();

		ipTextbox.setValue(getServiceConfig().getIpAddress());
		dbNameTextbox.setValue(getServiceConfig().getDbName());
		uTextbox.setValue(getServiceConfig().getUsername());
		pTextbox.setValue(getServiceConfig().getPassword());
		jtsTelemetryRadio.setChecked(serviceConfig.isJtsTelemetry());
		telemetryRadio.setChecked(!serviceConfig.isJtsTelemetry());
		
		includeAliasCheckbox.setChecked(serviceConfig.isIncludeAlias());
		completeTelemetryCheckbox.setChecked(serviceConfig.isCompleteTelemetry());
		
		wallixRadioRow.setVisible(wallixEnabled);
		// The account list is shown only when Wallix is active and an account is already stored;
		// the Wallix radio handler can also show it.
		wallixSelectorRow.setVisible(wallixEnabled && !StringUtils.isEmpty(getServiceConfig().getWallixAccount()));
		// The Wallix radio is checked when an account is stored and the manual radio gets the
		// opposite, so exactly one of them is checked.
		wallixRadioSelector.setChecked(!StringUtils.isEmpty(getServiceConfig().getWallixAccount()));
		manualRadioSelector.setChecked(!wallixRadioSelector.isChecked());
		// The account list is rebuilt on every redraw, so it follows the stored account and the
		// current target list.
		updateWallixListboxModel();
		// The credential boxes are locked only when both conditions hold; with Wallix inactive
		// they stay editable even if an account is stored.
		uTextbox.setDisabled(wallixEnabled && wallixRadioSelector.isChecked());
		pTextbox.setDisabled(wallixEnabled && wallixRadioSelector.isChecked());
		
		// Visibility follows the checkbox state, not the config value.
		saverRow.setVisible(saverTelemetryCheckbox.isChecked());
		saveDataCheckbox.setChecked(serviceConfig.isSaveData());
		messageQueueSizeSpinner.setValue(serviceConfig.getMessageinqueue());
		
	}

	@ZkEvent(id = "manualRadioSelector", event = "onCheck")
	public void onnormalCredentialSelectedChecked() {
		// onCheck arrives for the radio just clicked, so the handler acts only when it became
		// checked.
		if (manualRadioSelector.isChecked()) {
			wallixSelectorRow.setVisible(false);
			
			uTextbox.setDisabled(false);
			pTextbox.setDisabled(false);
			
			// Setting the selection from code raises no onSelect, so the stored wallix account is
			// cleared here as well.
			wallixAccounts.setSelectedItem(null);
			getServiceConfig().setWallixAccount(null);
			buttonBar.setDirty(true);
		}
	}

	@ZkEvent(id = "wallixRadioSelector", event = "onCheck")
	public void onWallixSelectedChecked() {
		if (wallixRadioSelector.isChecked()) {
			wallixSelectorRow.setVisible(true);
			
			// Only the textboxes are blanked here; the stored username and password stay in the
			// config until a textbox change handler overwrites them.
			uTextbox.setDisabled(true);
			uTextbox.setValue("");
			pTextbox.setDisabled(true);
			pTextbox.setValue("");
			// The list is refreshed only when Wallix is active.
			if (wallixEnabled) {
				updateWallixListboxModel();
			}
			buttonBar.setDirty(true);
		}
	}

	@ZkEvent(id = "wallixAccounts", event = "onSelect")
	public void onSelectWallixAccounts() {
		if (wallixAccounts.getSelectedItem() != null) {
			// The selected item's value is the WallixModel built in updateWallixListboxModel, so
			// its target is the account name stored in the config.
			getServiceConfig().setWallixAccount(((WallixModel)wallixAccounts.getSelectedItem().getValue()).getTarget());
		}
		else {
			getServiceConfig().setWallixAccount(null);
		}
		buttonBar.setDirty(true);
	}

	
	@ZkEvent(id = "completeTelemetryCheckbox", event = "onCheck")
	public void onCheckCompleteTelemetry() {
		this.serviceConfig.setCompleteTelemetry(completeTelemetryCheckbox.isChecked());
		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}

	@ZkEvent(id = "includeAliasCheckbox", event = "onCheck")
	public void onIncludeAlias() {
		this.serviceConfig.setIncludeAlias(includeAliasCheckbox.isChecked());
		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}

	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetryReadWriteColumn.zul", ServiceType.MONGODB,
				this.serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, null);
	}

	@ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.MONGODB,
				this.serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, null);
	}

	@ZkEvent(id = "selectEventsRightsButton", event = "onClick")
	public void onSelectEventsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.MONGODB,
				this.serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, null);
	}

	@ZkEvent(id = "hoursSpinner", event = "onChange")
	public void onChangeHoursSpinner() {
		// Total in milliseconds, e.g. 1 h 2 min 3 s gives 1000 × (3600 + 120 + 3) = 3,723,000.
		// This is int arithmetic, which holds totals up to about 596 hours.
		this.serviceConfig.setLogTimeDelay(
				(1000 * (hoursSpinner.getValue() * 3600 + minutesSpinner.getValue() * 60 + secondsSpinner.getValue())));

		// All spinners at zero would give 0, so the delay is raised to one second and the seconds
		// spinner is set to match.
		if (serviceConfig.getLogTimeDelay() == 0) {
			// tempo minimo 1 secondo
			this.serviceConfig.setLogTimeDelay(1000);
			secondsSpinner.setValue(1);
		}

		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}

	@ZkEvent(id = "minutesSpinner", event = "onChange")
	public void onChangeMinutesSpinner() {
		// Same computation as the hours handler; each of the three spinners recomputes the full
		// total.
		this.serviceConfig.setLogTimeDelay(
				(1000 * (hoursSpinner.getValue() * 3600 + minutesSpinner.getValue() * 60 + secondsSpinner.getValue())));

		if (serviceConfig.getLogTimeDelay() == 0) {
			// tempo minimo 1 secondo
			this.serviceConfig.setLogTimeDelay(1000);
			secondsSpinner.setValue(1);
		}

		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}

	@ZkEvent(id = "secondsSpinner", event = "onChange")
	public void onChangeSecondsSpinner() {
		// Same computation as the hours handler, with the same one-second minimum.
		this.serviceConfig.setLogTimeDelay(
				(1000 * (hoursSpinner.getValue() * 3600 + minutesSpinner.getValue() * 60 + secondsSpinner.getValue())));

		if (serviceConfig.getLogTimeDelay() == 0) {
			// tempo minimo 1 secondo
			this.serviceConfig.setLogTimeDelay(1000);
			secondsSpinner.setValue(1);
		}

		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}
	

	@Override
	@ZkEvent(id = "periods4FullSendIfSaverModSpinner", event = "onChange")
	public void onChangePeriods4FullSendIfSaverModSpinner() {
		// Taken from the spinner as it stands, with no range check here.
		this.serviceConfig.setPeriodsForFullSend(periods4FullSendIfSaverModSpinner.getValue());
		buttonBar.setDirty(true);
		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();	
	}
	
	
	
	@ZkEvent(id = "ipTextbox", event = "onChange")
	public void onChangeIpTextbox() {
		getServiceConfig().setIpAddress(ipTextbox.getValue());
		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}
	
	@ZkEvent(id = "dbNameTextbox", event = "onChange")
	public void onChangeDbNameTextbox() {
		getServiceConfig().setDbName(dbNameTextbox.getValue());
		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}
	
	
	@ZkEvent(id = "uTextbox", event = "onChange")
	public void onChangeUserTextbox() {
		getServiceConfig().setUsername(uTextbox.getValue());
		// Typing a user name drops any stored Wallix account, so manual credentials take over on
		// the next redraw.
		getServiceConfig().setWallixAccount(null);
		
		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}

	@ZkEvent(id = "pTextbox", event = "onChange")
	public void onChangePasswordTextbox() {
		getServiceConfig().setPassword(pTextbox.getValue());
		// Like the user name handler, editing the password clears the Wallix account.
		getServiceConfig().setWallixAccount(null);

		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}

	@ZkEvent(id = "enableServiceCheckbox", event = "onCheck")
	@Override
	public void onCheckEnable() {
		getServiceConfig().setServiceEnabled(enableServiceCheckbox.isChecked());
		buttonBar.setDirty(true);

		// modifica la totalità pagina, non solo il mio entityconfig
		updateUI();
	}

	@ZkEvent(id = "saverTelemetryCheckbox", event = "onCheck")
	public void onSaverTelemetryEnabled() {
		this.serviceConfig.setSaverTelemetry(saverTelemetryCheckbox.isChecked());
		// Visibility is set at once, and updateUI() sets it again from the same checkbox.
		saverRow.setVisible(saverTelemetryCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "jtsTelemetryRadio", event = "onCheck")
	public void onChangeJtsRadio() {
		// The two radios share one config flag: checking JTS sets it to true.
		this.serviceConfig.setJtsTelemetry(jtsTelemetryRadio.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "telemetryRadio", event = "onCheck")
	public void onChangeTelemetryRadio() {
		// Checking plain telemetry sets the shared JTS flag to false.
		this.serviceConfig.setJtsTelemetry(!telemetryRadio.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "saveDataCheckbox", event = "onCheck")
	public void onSaverDataEnabled() {
		this.serviceConfig.setSaveData(saveDataCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "messageQueueSizeSpinner", event = "onChange")
	public void onMessageQueueSizeChanged() {
		this.serviceConfig.setMessageinqueue(messageQueueSizeSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton() {
		// Passes this tab's index to the owner, which does the removal.
		removeNotifier.tabIdToRemove(idx);
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "testConnectionButton", event = "onClick")
	public void onTestConnectionButton() {
		try {
			// validateConfig shows its own error box when it fails, so the result textbox is left
			// unchanged.
			if (!validateConfig()) {
				return;
			}
			// The created service is discarded. Success means only that construction returned
			// without throwing.
			createMongodbService(false);
			
			testResultTextbox.setText(Labels.getLabel("mongodb.test.ok"));
		} catch (Throwable t) {
			// Catching Throwable means any failure, including errors, ends up as a message in the
			// result textbox instead of leaving the event.
			logger.error("Eccezione durante il tentativo di connessione", t.getMessage());
			testResultTextbox.setText(Labels.getLabel("mongodb.test.failed") + ": " + t.getLocalizedMessage());
		}
	}

	@ZkEvent(id = "copyConfigButton", event = "onClick")
	public void onCopyConfigButton() {
		try {
			if (!validateConfig()) {
				return;
			}
			// Same path as the connection test, but with copyConfig set to true for the
			// MongodbService constructor.
			createMongodbService(true);
			
			testResultTextbox.setText(Labels.getLabel("mongodb.test.ok"));
		} catch (Throwable t) {
			logger.error("Eccezione durante il tentativo di connessione", t.getMessage());
			testResultTextbox.setText(Labels.getLabel("mongodb.test.failed") + ": " + t.getLocalizedMessage());
		}
	}

	/**
	 * Create a new mongodb service given the information on the GUI.
	 * 
	 * @return the created service
	 * @throws Exception
	 */
	private MongodbService createMongodbService(Boolean copyConfig) throws Exception {
		MongodbService conn = null;
		String address = ipTextbox.getValue();
		String dbName = dbNameTextbox.getValue();
		// The label of a list item is its target name, set in updateWallixListboxModel, so this is
		// the account name.
		String wallixAccount = wallixAccounts.getSelectedItem() != null ? wallixAccounts.getSelectedItem().getLabel() : null; 
		String user = null;
		String password = null;
		
		// Uses the current widget state, not the saved config. A selected account makes both
		// credentials come from the Wallix server; otherwise the textbox values are used as typed.
		if (!StringUtils.isEmpty(wallixAccount)) {
			user = Wall4iotRequests.retrieveUserFromWallixServer(wallixAccount);
			password = Wall4iotRequests.retrievePasswordFromWallixServer(wallixAccount);
		}
		else {
			user = uTextbox.getValue();
			password = pTextbox.getValue();
		}

		conn = new MongodbService(address, dbName, user, password, wallixAccount, copyConfig);
		return conn;
	}

	private void updateWallixListboxModel() {
		
		// The stored account is read before the list is cleared, because it decides which item is
		// preselected.
		String actualSelectedWallixAccount = getServiceConfig().getWallixAccount(); 
		wallixAccounts.getChildren().clear();

		Listitem selectedItem = null;
		// The stored account always comes first and is preselected, even when it is missing from
		// the current target list.
		if (!StringUtils.isEmpty(actualSelectedWallixAccount)) {
			selectedItem = new Listitem(
												actualSelectedWallixAccount,
												new WallixModel(
													actualSelectedWallixAccount, 
													Wall4IoTReachabilityMonitorTask.checkAccountPasswordAvailability(actualSelectedWallixAccount)
												)
											);
			selectedItem.setSelected(true);
			wallixAccounts.appendChild(selectedItem);
		}
		// The list of targets may be null; then only the stored account, if there is one, is
		// shown.
		List<String> availablesTarget = Wall4IoTReachabilityMonitorTask.getAvailableTargets();
		if (availablesTarget != null) {
			for (String target : availablesTarget) {
				// Skips the target already added as the stored account, e.g. stored "db1" with
				// targets [db1, db2] gives db1 (selected) followed by db2.
				if (selectedItem == null || (selectedItem != null && !target.equals(selectedItem.getLabel()))) {
					wallixAccounts.appendChild( new Listitem(
														target,
														new WallixModel(
																target,
																Wall4IoTReachabilityMonitorTask.checkAccountPasswordAvailability(target)
														)
													));
				}
			}			
		}
	}


	/**
	 * Check the fields on the configuration tab.
	 * 
	 * @return true if everything is sane
	 */
	private boolean validateConfig() {
		boolean valid = true;

		// String and length check different based on the service.
		// Let's check the mandatory first.
		String address = ipTextbox.getValue();
		// Only the address is required. Database name and credentials are not checked, and an
		// empty or null address shows an error and stops at once.
		if (StringUtils.isEmpty(address)) {
			MessageBoxUtil.showError("mongodb.service.error.ipaddress");
			return false;
		}

		return valid;
	}

}
