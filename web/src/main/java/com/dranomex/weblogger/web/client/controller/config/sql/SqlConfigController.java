/*
 * Binds a ZK configuration panel for one SQL logging service to its SqlServiceConfiguration, which
 * doAfterCompose receives through the execution arguments together with the tab id, button bar and
 * remove notifier. Each widget event writes the new value into that configuration, marks the
 * button bar dirty and usually calls updateUI, which pushes the whole configuration back into the
 * widgets, so the configuration object is the single state the handlers share. Credentials come
 * either from manual username and password boxes or from a Wallix account list that is shown only
 * when the Wallix property is active. Three buttons reuse validateConfig before testing a JDBC
 * connection, downloading a table creation script for the chosen database, or copying device and
 * variable metadata into the database.
 */
package com.dranomex.weblogger.web.client.controller.config.sql;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.xmod.Decode;
import com.dranomex.weblogger.schema.xmod.Value;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.services.sql.Functions;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.wall4iot.Wall4IoTReachabilityMonitorTask;
import com.dranomex.weblogger.wall4iot.beans.CredentialResponseBean;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigController;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "sqlConfigCtl")
public class SqlConfigController extends ServiceConfigController {

	private static final Logger logger = LoggerFactory.getLogger(SqlConfigController.class);

	/**
	 * Connector codes compared with the combobox item values; ORACLEDB alone enables the SID or
	 * service name fields, and all four choose the script generator and file name in
	 * onCreateScriptButton.
	 */
	private final String MYSQL = "MYSQL";
	private final String SQL = "SQL";
	private final String ORACLEDB = "ORACLEDB";
	private final String POSTGRESQL = "POSTGRESQL";

	@ZkComponent
	Combobox connectorCombobox;
	
	@ZkComponent
	Checkbox saveDataCheckbox;

	@ZkComponent
	Textbox ipTextbox;
	@ZkComponent
	Textbox dbNameTextbox;
	@ZkComponent
	Textbox suffixTextbox;
	@ZkComponent
	Textbox uTextbox;
	@ZkComponent
	Textbox pTextbox;
	@ZkComponent
	Textbox testResultTextbox;
	@ZkComponent
	Textbox sidTextbox;

	@ZkComponent
	Intbox portTextbox;

	@ZkComponent
	Button testConnectionButton;
	@ZkComponent
	Button copyConfigButton;
	@ZkComponent
	Button downloadScriptButton;

	@ZkComponent
	Spinner periods4FullSendIfSaverModSpinner;

	@ZkComponent
	Spinner hoursSpinner;

	@ZkComponent
	Spinner minutesSpinner;

	@ZkComponent
	Spinner secondsSpinner;

	@ZkComponent
	Row saverRow;
	
	@ZkComponent
	Row sidRow;

	@ZkComponent
	Listbox wallixAccounts;
	@ZkComponent
	Radiogroup wallixSelectorRadio;
	
	@ZkComponent
	Radiogroup oracleSidServiceRadio;
	
	@ZkComponent
	Radio wallixRadioSelector;
	@ZkComponent
	Radio manualRadioSelector;
	
	@ZkComponent
	Radio sidSelector;
	@ZkComponent
	Radio serviceSelector;
	
	@ZkComponent
	Label sidLabel;

	@ZkComponent
	Row wallixSelectorRow;
	@ZkComponent
	Row wallixRadioRow;

	@ZkComponent
	Spinner maxSizeOnDiskSpinner;

	/**
	 * Both flags are read once in doAfterCompose; wallixEnabled then gates the Wallix rows and
	 * disables the manual credential boxes in updateUI, while wallixReachable only adds a warning
	 * to the Wallix radio.
	 */
	private boolean wallixEnabled = false;
	private boolean wallixReachable = false; 

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The arguments are cast without checks, so the opener must pass SQLTabId, SQLButtonBar,
		// SQLServiceConfig and SQLRemoveNotifier under these keys; SQLNewPanel is optional and
		// counts as false when missing.
		Map<String, Object> args = Executions.getCurrent().getArg();
		idx = (Integer) args.get("SQLTabId");
		buttonBar = (ButtonBar) args.get("SQLButtonBar");
		serviceConfig = (SqlServiceConfiguration) args.get("SQLServiceConfig");
		removeNotifier = (RemoveTabNotifier) args.get("SQLRemoveNotifier");

		isNew = (args.get("SQLNewPanel") != null) ? ((Boolean) args.get("SQLNewPanel")).booleanValue() : false;

		// The two radios mirror one boolean: true checks the SID radio, false the service name
		// radio.
		sidSelector.setChecked(getServiceConfig().isSidOrSN());
		serviceSelector.setChecked(!getServiceConfig().isSidOrSN());
		// Covers text typed into the combobox, which stores the raw typed value as connector;
		// picking an item goes through onSelectConnector instead.
		connectorCombobox.addEventListener("onChange", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				getServiceConfig().setConnector(connectorCombobox.getValue());
				buttonBar.setDirty(true);
			}
		});

		// Storage configuration
		wallixEnabled = (PropertiesDAO.retrievePropertyByName(Props.WALLIX_ACTIVE.name()) != null) ? Boolean.parseBoolean(PropertiesDAO.retrievePropertyValueByName(Props.WALLIX_ACTIVE.name())) : false;
		wallixReachable = Wall4IoTReachabilityMonitorTask.isWallixServerReachable();

		if (!wallixReachable) {
			wallixRadioSelector.setImage("/images/warning.png");
			wallixRadioSelector.setTooltiptext(Labels.getLabel("sql.wallix.unreachable"));
		}

		/*
		 * Creates an entry per each account
		 */
		wallixAccounts.setItemRenderer(new ListitemRenderer() {

			@Override
			public void render(Listitem item, Object data) throws Exception {

				item.setLabel(((WallixModel) data).getTarget());
				if (!((WallixModel) data).isAvailable()) {
					item.setStyle("text-decoration:line-through");
				}

				item.setValue((CredentialResponseBean) data);
			}
		});

		// init runs before updateUI so the widgets are filled from a configuration already
		// prepared by the base class.
		init();
		updateUI();
	}

	private SqlServiceConfiguration getServiceConfig() {
		return (SqlServiceConfiguration) serviceConfig;
	}

	@Override
	protected String getStatusString() {
		return "SQL_STATUS_" + serviceConfig.getServiceId();
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		if (getServiceConfig().getConnector() != null) {
			// The stored connector is matched case-insensitively, so a stored "mysql" still
			// selects the MYSQL item; with no match the current selection is left as it is.
			for (Object o : connectorCombobox.getItems()) {
				Comboitem connector = (Comboitem) o;
				if (getServiceConfig().getConnector().equalsIgnoreCase(connector.getValue().toString())) {
					connectorCombobox.setSelectedItem(connector);
					break;
				}
			}
		}
		boolean isOracle = (connectorCombobox.getSelectedItem() != null && connectorCombobox.getSelectedItem().getValue().toString().equalsIgnoreCase(ORACLEDB));
		// Leaving Oracle discards the SID in the configuration, so switching back to Oracle shows
		// an empty SID box.
		if(!isOracle) {
			getServiceConfig().setSid("");
		}
		
		sidLabel.setVisible(isOracle);
		sidTextbox.setVisible(isOracle);
		sidRow.setVisible(isOracle);
		sidTextbox.setValue(getServiceConfig().getSid());
		
		sidSelector.setVisible(isOracle);
		serviceSelector.setVisible(isOracle);
		
		ipTextbox.setValue(getServiceConfig().getIpAddress());
		portTextbox.setValue(getServiceConfig().getPort());
		dbNameTextbox.setValue(getServiceConfig().getDbName());
		
		suffixTextbox.setValue(getServiceConfig().getDbSuffix());
		uTextbox.setValue(getServiceConfig().getUsername());
		pTextbox.setValue(getServiceConfig().getPassword());

		// Storage configuration
		wallixRadioRow.setVisible(wallixEnabled);
		// The account list row only appears when Wallix is active and an account is already
		// stored; onWallixSelectedChecked shows it when the user picks Wallix.
		wallixSelectorRow.setVisible(wallixEnabled && !StringUtils.isEmpty(getServiceConfig().getWallixAccount()));
		wallixRadioSelector.setChecked(!StringUtils.isEmpty(getServiceConfig().getWallixAccount()));
		manualRadioSelector.setChecked(!wallixRadioSelector.isChecked());
		updateWallixListboxModel();
		// With Wallix active and chosen, the manual boxes stay disabled so the stored account
		// supplies the credentials.
		uTextbox.setDisabled(wallixEnabled && wallixRadioSelector.isChecked());
		pTextbox.setDisabled(wallixEnabled && wallixRadioSelector.isChecked());

		saverRow.setVisible(saverTelemetryCheckbox.isChecked());

		saveDataCheckbox.setChecked(serviceConfig.isSaveData());

		maxSizeOnDiskSpinner.setValue(serviceConfig.getMaxSpaceOnDisk());
	}

	@ZkEvent(id = "manualRadioSelector", event = "onCheck")
	public void onnormalCredentialSelectedChecked() {
		if (manualRadioSelector.isChecked()) {
			wallixSelectorRow.setVisible(false);
			uTextbox.setDisabled(false);
			pTextbox.setDisabled(false);
			wallixAccounts.setSelectedItem(null);
			getServiceConfig().setWallixAccount(null);
			buttonBar.setDirty(true);

		}
	}
	
	@ZkEvent(id = "sidSelector", event = "onCheck")
	public void onsidSelectorSelectedChecked() {
		// Both radio handlers read sidSelector, so whichever radio fires, the stored flag is true
		// only when SID is checked.
		getServiceConfig().setSidOrSN(sidSelector.isChecked());
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "serviceSelector", event = "onCheck")
	public void onserviceSelectorSelectedChecked() {
		getServiceConfig().setSidOrSN(sidSelector.isChecked());
		buttonBar.setDirty(true);
	}

	@ZkEvent(id = "wallixRadioSelector", event = "onCheck")
	public void onWallixSelectedChecked() {
		// Only the textboxes are emptied here; the username and password held in the configuration
		// are left as they were.
		if (wallixRadioSelector.isChecked()) {
			wallixSelectorRow.setVisible(true);
			uTextbox.setDisabled(true);
			uTextbox.setValue("");
			pTextbox.setDisabled(true);
			pTextbox.setValue("");
			if (wallixEnabled) {
				updateWallixListboxModel();
			}
			buttonBar.setDirty(true);
		}
	}

	@ZkEvent(id = "wallixAccounts", event = "onSelect")
	public void onSelectWallixAccounts() {
		if (wallixAccounts.getSelectedItem() != null) {
			// Each list item's value is a WallixModel built in updateWallixListboxModel, and only
			// its target name is stored as the account.
			getServiceConfig().setWallixAccount(((WallixModel) wallixAccounts.getSelectedItem().getValue()).getTarget());
		} else {
			getServiceConfig().setWallixAccount(null);
		}
		buttonBar.setDirty(true);
	}


	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {
		// All three rights buttons open a modal editor on the same authorization set and share one
		// close notifier; only the page differs.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetryReadWriteColumn.zul",
				ServiceType.SQL, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, null);
	}

	@ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul",
				ServiceType.SQL, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, null);
	}
	
	@ZkEvent(id = "selectEventsRightsButton", event = "onClick")
	public void onSelectEventsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul",
				ServiceType.SQL, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, null);
	}

	@ZkEvent(id = "hoursSpinner", event = "onChange")
	public void onChangeHoursSpinner() {
		// The delay is stored in milliseconds: 1 h, 2 min and 3 s give (3600 + 120 + 3) * 1000 =
		// 3723000.
		serviceConfig
				.setLogTimeDelay((hoursSpinner.getValue().intValue() * 3600 + minutesSpinner.getValue().intValue() * 60 + secondsSpinner.getValue().intValue()) * 1000);
		// A total of zero is replaced by one second, both in the configuration and in the seconds
		// spinner, so the delay never reaches 0.
		if (serviceConfig.getLogTimeDelay() == 0) {
			serviceConfig.setLogTimeDelay(1000);
			secondsSpinner.setValue(1);

		}
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "minutesSpinner", event = "onChange")
	public void onChangeMinutesSpinner() {
		// Same millisecond formula and zero guard as the hours handler, so any of the three
		// spinners yields one consistent total.
		serviceConfig
				.setLogTimeDelay((hoursSpinner.getValue().intValue() * 3600 + minutesSpinner.getValue().intValue() * 60 + secondsSpinner.getValue().intValue()) * 1000);
		if (serviceConfig.getLogTimeDelay() == 0) {
			serviceConfig.setLogTimeDelay(1000);
			secondsSpinner.setValue(1);

		}
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "secondsSpinner", event = "onChange")
	public void onChangeSecondsSpinner() {
		// Same millisecond formula and zero guard as the other two spinners, which keeps the
		// stored total in step with all three.
		serviceConfig
				.setLogTimeDelay((hoursSpinner.getValue().intValue() * 3600 + minutesSpinner.getValue().intValue() * 60 + secondsSpinner.getValue().intValue()) * 1000);
		if (serviceConfig.getLogTimeDelay() == 0) {
			serviceConfig.setLogTimeDelay(1000);
			secondsSpinner.setValue(1);

		}
		buttonBar.setDirty(true);
		updateUI();
	}

	@Override
	@ZkEvent(id = "periods4FullSendIfSaverModSpinner", event = "onChange")
	public void onChangePeriods4FullSendIfSaverModSpinner() {
		serviceConfig.setPeriodsForFullSend(periods4FullSendIfSaverModSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "connectorCombobox", event = "onSelect")
	public void onSelectConnector() {
		// With no selected item the connector is left unchanged and the button bar is not marked
		// dirty, but the panel is still refreshed.
		if (connectorCombobox.getSelectedItem() != null) {
			getServiceConfig().setConnector(connectorCombobox.getSelectedItem().getValue().toString());
			boolean isOracle = (connectorCombobox.getSelectedItem().getValue().toString().equalsIgnoreCase(ORACLEDB));
			if(!isOracle) {
				getServiceConfig().setSid("");
			}
			sidLabel.setVisible(isOracle);
			sidTextbox.setVisible(isOracle);
			sidRow.setVisible(isOracle);
			buttonBar.setDirty(true);
		}
		updateUI();
	}

	@ZkEvent(id = "ipTextbox", event = "onChange")
	public void onChangeIpTextbox() {
		getServiceConfig().setIpAddress(ipTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "portTextbox", event = "onChange")
	public void onChangePortTextbox() {
		// The Intbox returns null when empty, and that null is stored as the port.
		getServiceConfig().setPort(portTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "dbNameTextbox", event = "onChange")
	public void onChangeDbNameTextbox() {
		getServiceConfig().setDbName(dbNameTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "sidTextbox", event = "onChange")
	public void onChangeSidTextbox() {
		getServiceConfig().setSid(sidTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}


	@ZkEvent(id = "suffixTextbox", event = "onChange")
	public void onChangeSuffixTextbox() {
		getServiceConfig().setDbSuffix(suffixTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "uTextbox", event = "onChange")
	public void onChangeUserTextbox() {
		getServiceConfig().setUsername(uTextbox.getValue());
		// Typing a username switches to manual credentials by clearing the stored Wallix account.
		getServiceConfig().setWallixAccount(null);
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "pTextbox", event = "onChange")
	public void onChangePasswordTextbox() {
		getServiceConfig().setPassword(pTextbox.getValue());
		// As with the username, entering a password drops any stored Wallix account.
		getServiceConfig().setWallixAccount(null);
		buttonBar.setDirty(true);
		updateUI();
	}

	@Override
	@ZkEvent(id = "enableServiceCheckbox", event = "onCheck")
	public void onCheckEnable() {
		getServiceConfig().setServiceEnabled(enableServiceCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "saverTelemetryCheckbox", event = "onCheck")
	public void onSaverTelemetryEnabled() {
		serviceConfig.setSaverTelemetry(saverTelemetryCheckbox.isChecked());
		// The row with the periods spinner follows the checkbox at once and again in updateUI.
		saverRow.setVisible(saverTelemetryCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "saveDataCheckbox", event = "onCheck")
	public void onSaverDataEnabled() {
		serviceConfig.setSaveData(saveDataCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "maxSizeOnDiskSpinner", event = "onChange")
	public void onMaxSizeOnDiskSpinnerChanged() {
		// The spinner is read and stored as megabytes, the unit the sender's queue expects.
		serviceConfig.setMaxSpaceOnDisk(maxSizeOnDiskSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton() {
		// The notifier receives the tab id passed in at creation.
		removeNotifier.tabIdToRemove(idx);
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "testConnectionButton", event = "onClick")
	public void onTestConnectionButton() {
		try {
			if (!validateConfig()) {
				return;
			}
			// An empty port becomes "" in the URL; the SID radio state and SID text go to the URL
			// builder for Oracle's SID or service name form.
			Functions.testConnection(uTextbox.getValue(), pTextbox.getValue(), 
					Functions.getConnectionUrl(connectorCombobox.getSelectedItem().getValue().toString(),
							ipTextbox.getValue(), 
							portTextbox.getValue() != null ? portTextbox.getValue().toString() : "", 
							dbNameTextbox.getValue(), 
							sidSelector.isChecked(), 
							sidTextbox.getValue()));
			testResultTextbox.setText(Labels.getLabel("sqlserver.test.ok"));
		} catch (Throwable t) {
			logger.error("Eccezione durante il tentativo di connessione", t);
			testResultTextbox.setText(Labels.getLabel("sqlserver.test.failed") + ": " + t.getLocalizedMessage());
		}
	}

	@ZkEvent(id = "downloadScriptButton")
	public void onCreateScriptButton() {
		if (!validateConfig()) {
			return;
		}
		try {
			// A blank or whitespace suffix becomes "", so the generators always get a non-null
			// suffix.
			String tableSuffix = StringUtils.stripToEmpty(suffixTextbox.getText());
			String script = null;
			// The switch matches the exact code, so an item value in another case reaches default
			// and nothing is downloaded.
			switch (connectorCombobox.getSelectedItem().getValue().toString()) {
				case MYSQL:
					script = Functions.createMySQLTablesScript(tableSuffix);
					break;
				case SQL:
					script = Functions.createSqlServerTablesScript(tableSuffix);
					break;
				case ORACLEDB:
					script = Functions.createOracleDbTablesScript(tableSuffix);
					break;
				case POSTGRESQL:
					script = Functions.createPostGreSQLTablesScript(tableSuffix);
					break;
				default: return;
			}
			StringReader reader = new StringReader(script);
			String fileName = "sqlScript";
			if (connectorCombobox.getSelectedItem().getValue().toString().equalsIgnoreCase(MYSQL)) {
				fileName = "MySQLTablesCreationScript.sql";
			} else if (connectorCombobox.getSelectedItem().getValue().toString().equalsIgnoreCase(SQL)) {
				fileName = "SQLServerTablesCreationScript.sql";
			} else if (connectorCombobox.getSelectedItem().getValue().toString().equalsIgnoreCase(ORACLEDB)) {
				fileName = "OracleDbTablesCreationScript.sql";
			} else if (connectorCombobox.getSelectedItem().getValue().toString().equalsIgnoreCase(POSTGRESQL)) {
				fileName = "PostGreSqlTablesCreationScript.sql";
			}
			// The script is sent to the browser as a download under a file name chosen per
			// connector.
			Filedownload.save(reader, "application/octet-stream", fileName);
		} catch (Throwable t) {
			// Errors here are only logged; the user gets no message.
			logger.error("Eccezione", t);
		}
	}

	@ZkEvent(id = "copyConfigButton")
	public void onCopyConfigButton() {

		if (!validateConfig()) {
			return;
		}
		try {
			// Collects per-variable metadata into maps keyed by global id, then opens a connection
			// from the stored configuration and hands everything to copyConfig.
			String sn = SystemUtils.getSystemName();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			Map<String, String> engUnits = new HashMap<String, String>();
			Map<String, String> blockNames = new HashMap<String, String>();
			Map<String, String> decodes = new HashMap<String, String>();
			Map<String, String> categories = new HashMap<String, String>();
			for (String globalId : xvarService.getGlobalIds(
				false)) {
				Set<String> category = xvarService.getVariableCategories(globalId);
				// Categories are joined with commas and the trailing comma cut off, e.g. {"A","B"}
				// gives "A,B"; a null or empty set stays "".
				String concatCategoria = "";
				if (category != null && !category.isEmpty()) {
					for (String s : category)
						concatCategoria += s + ",";
					concatCategoria = concatCategoria.substring(0, concatCategoria.length() - 1);
				}
				try {
					categories.put(globalId, concatCategoria);

					engUnits.put(globalId, xvarService.getVariableEngUnit(globalId));
					blockNames.put(globalId, xvarService.getVariableBlockName(globalId));
					Decode decode = xvarService.getXmodVariable(xvarService.getItem(globalId)).getDecode();
					if (decode != null) {
						StringBuilder sb = new StringBuilder();
						for (Value value : decode.getValue()) {
							// Decode pairs are written as in=out joined by commas, e.g. 0 to OFF
							// and 1 to ON gives "0=OFF,1=ON"; a variable without a decode maps to
							// null.
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(value.getIn()).append("=").append(value.getOut());
						}
						decodes.put(globalId, sb.toString());
					} else {
						decodes.put(globalId, null);
					}
				} catch (Throwable t) {
					logger.error("Errore durante la richiesta info variabile", t);
				}
			}
			SqlServiceConfiguration config = (SqlServiceConfiguration) serviceConfig;
			Functions sqlService = new Functions((SqlServiceConfiguration) serviceConfig);
			// Unlike the test button this uses the saved configuration, so edits must already be
			// in serviceConfig, which the change handlers ensure.
			Connection connection = DriverManager.getConnection(Functions.getConnectionUrl(config.getConnector(),
					config.getIpAddress(),
					config.getPort() != null ? config.getPort().toString() : "",
					config.getDbName(), 
					config.isSidOrSN(), 
					config.getSid()), 
					config.getUsername(),
					config.getPassword());
			if (sqlService != null) {
				sqlService.copyConfig(connection, sn, xcfgService.getDevices(), xvarService.getItems(), engUnits,
						blockNames, categories, decodes, xvarService.getAllEvents(false));
				// The connection is closed only once copyConfig has returned.
				JdbcUtils.closeSilently(connection);
			}
			MessageBoxUtil.showInfo("sql.successfullyCopy");
		} catch (Throwable t) {
			logger.error("Eccezione", t);
			MessageBoxUtil.showErrorString(Labels.getLabel("sql.errorCopy") + t.getMessage());
		}
	}

	/**
	 * Rebuilds the list items directly instead of through a model, each with a WallixModel as
	 * value and its password availability checked per target.
	 */
	private void updateWallixListboxModel() {
		// We retrieves list of available accounts checking password availability
		String actualSelectedWallixAccount = getServiceConfig().getWallixAccount();

		wallixAccounts.getChildren().clear();
		Listitem selectedItem = null;
		// The stored account is listed first and selected even when it is not among the available
		// targets, so a saved choice never vanishes from the list.
		if (!StringUtils.isEmpty(actualSelectedWallixAccount)) {
			selectedItem = new Listitem(actualSelectedWallixAccount,
					new WallixModel(actualSelectedWallixAccount, Wall4IoTReachabilityMonitorTask.checkAccountPasswordAvailability(actualSelectedWallixAccount)));
			selectedItem.setSelected(true);
			wallixAccounts.appendChild(selectedItem);
		}
		List<String> availablesTarget = Wall4IoTReachabilityMonitorTask.getAvailableTargets();
		if (availablesTarget != null) {
			for (String target : availablesTarget) {
				// Targets equal to the stored account are skipped, so it appears only once; a null
				// target list leaves just the stored account.
				if (selectedItem == null || !target.equals(selectedItem.getLabel())) {
					wallixAccounts.appendChild(new Listitem(target, new WallixModel(target, Wall4IoTReachabilityMonitorTask.checkAccountPasswordAvailability(target))));
				}
			}
		}
	}

	/**
	 * Checks the widget values in order (connector, SID for Oracle only, address, database name),
	 * shows the error for the first one missing and returns false; the port and credentials are
	 * not checked.
	 */
	boolean validateConfig() {
		boolean valid = true;
		String connector = (connectorCombobox.getSelectedItem() != null) ? connectorCombobox.getSelectedItem().getValue().toString() : null;
		String address = ipTextbox.getValue();
		String dbName = dbNameTextbox.getValue();
		String sid = sidTextbox.getValue();
		if (StringUtils.isEmpty(connector)) {
			MessageBoxUtil.showError("sql.noConnector");
			return false;
		} else if(!StringUtils.isEmpty(connector) && connector.equalsIgnoreCase(ORACLEDB) && StringUtils.isEmpty(sid)) {
			MessageBoxUtil.showError("sql.noSid");
			return false;
		}else if (StringUtils.isEmpty(address)) {
			MessageBoxUtil.showError("sql.noAddress");
			return false;
		} else if (StringUtils.isEmpty(dbName)) {
			MessageBoxUtil.showError("sql.noDbName");
			return false;
		}
		return valid;
	}

	/**
	 * A Wallix account target with the availability of its password.
	 */
	private class WallixModel {

		/**
		 * Holds one target and whether checkAccountPasswordAvailability found its password when
		 * the list was built.
		 */
		public String target;
		public boolean available;

		public WallixModel(String target, boolean available) {
			this.target = target;
			this.available = available;
		}

		public String getTarget() {
			return target;
		}

		public boolean isAvailable() {
			return available;
		}
	}

}
