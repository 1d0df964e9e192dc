/*
 * Binds the settings form of one Thingworx service to a ThingworxServiceConfiguration object
 * received in the execution arguments, together with the tab id, the button bar, a new-panel flag
 * and a remove notifier. doAfterCompose reads those arguments through getWidget, copies the stored
 * port, host, app key, sub-second delay, queued-message count and daily-limit settings into the
 * widgets, then runs the base class init and updateUI. Each change handler writes its widget value
 * straight into that shared config object and marks the button bar dirty. Writing to disk is left
 * to ThingworxController, which holds the same config objects in its save map.
 */
package com.dranomex.weblogger.web.client.controller.config.thingworx;

import com.dranomex.weblogger.dao.ThingworxDAO;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.services.thingworx.ThingClientHelper;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

/**
 * Controller della finestra di configurazione di Thingworx
 *
 */
@Controller
@ZkController(name = "thingworxConfigCtl")
public class ThingworxConfigController extends ServiceConfigControllerMqttIotHub {

	private static final Logger logger = LoggerFactory.getLogger(ThingworxConfigController.class);

	//Componenti da bindare
	@ZkComponent
	public Textbox hostTextbox;
	@ZkComponent
	public Textbox appKeyTextbox;

	@ZkComponent
	public Textbox testResultTextb;
	@ZkComponent
	public Button testConnectionButton;

	@ZkComponent
	public Spinner periods4FullSendIfSaverModSpinner;

	@ZkComponent
	public Spinner hoursSpinner;
	@ZkComponent
	public Spinner minutesSpinner;
	@ZkComponent
	public Spinner secondsSpinner;
	@ZkComponent
	public Spinner portSpinner;
	@ZkComponent
	public Spinner millisSpinner;


	protected static final String THINGWORX_SERVICE_MSG = "thingworx.error.service";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// idx, buttonBar, isNew, serviceConfig and removeNotifier are assigned only in getWidget,
		// so it must run before any of the reads below.
		getWidget();		
		
		if(getServiceConfig().getPort() != null)
			portSpinner.setValue(getServiceConfig().getPort());
		
		if(!StringUtils.isBlank(getServiceConfig().getHost()))
			hostTextbox.setValue(getServiceConfig().getHost());
		
		if(!StringUtils.isBlank(getServiceConfig().getAppKey()))
			appKeyTextbox.setValue(getServiceConfig().getAppKey());
		
		// Only the sub-second part of the log delay goes into this spinner; a stored delay of 2750
		// ms shows 750.
		millisSpinner.setValue(serviceConfig.getLogTimeDelay() % 1000);

		try {
			// If the count query throws SQLException, the label keeps its previous text and
			// composition carries on.
			messagesOnDb.setValue(String.valueOf(ThingworxDAO.countElementsByServiceId(serviceConfig.getServiceId())));
		} catch (SQLException e) {
		}
		
		maxDailyMessagesEnabled.setChecked(getServiceConfig().isMaxDailyMessagesEnabled());
		maxDailymessagesSpinner.setValue(getServiceConfig().getMaxDailyMessages());
		// The daily-limit spinner can be edited only while its checkbox is checked.
		maxDailymessagesSpinner.setDisabled(!maxDailyMessagesEnabled.isChecked());
		

		init();
		updateUI();
	}

	protected void getWidget() {
		
		//Estraggo gli argomenti passati dallo zul
		Map<String, Object> args = Executions.getCurrent().getArg();
		// These keys must match the ones that ThingworxController.createArgs puts; an absent
		// ThingworxNewPanel entry is read as false.
		idx = (Integer)args.get("ThingworxTabId");
		buttonBar = (ButtonBar)args.get("ThingworxButtonBar");
		isNew = (args.get("ThingworxNewPanel") != null) ? (Boolean)args.get("ThingworxNewPanel") : false;
		serviceConfig = (ThingworxServiceConfiguration)args.get("ThingworxServiceConfig");
		removeNotifier = (RemoveTabNotifier)args.get("ThingworxRemoveNotifier");		
	}

	/**
	 * Controlla se la configurazione e' corretta
	 * @return			true se e' corretta false altrimenti
	 */
	protected boolean validateConfig() {
		boolean valid = true;
		Integer port = portSpinner.getValue();
		
		// Within this class the port check runs only before a connection test; a value of 0 or
		// below shows an error and blocks the test.
		if(port <= 0) {
			MessageBoxUtil.showError("thingworx.portRefused");
			valid = false;
		}
		return valid;
	}

	@ZkEvent(id = "testConnectionButton", event = "onClick")
	public void onTestConnectionButton() {
		try {
			
			// An invalid port stops the test before any connection is tried; otherwise the result
			// box gets the helper's message, or the error text if something escapes
			// createThingWorxService.
			if(!validateConfig()) return;
			testResultTextb.setText("");
			testResultTextb.setText(createThingWorxService());

		} catch(Throwable t) {
			logger.error("Eccezione durante il tentativo di connessione",  t.getMessage());
			testResultTextb.setText(getLabelFailed() + ": " + t.getLocalizedMessage());
		}
	}

	protected String getLabelFailed(){
		return Labels.getLabel("thingworx.test.failed");
	}

	private ThingworxServiceConfiguration getServiceConfig(){
		return (ThingworxServiceConfiguration)serviceConfig;
	}

	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetryReadWriteColumn.zul", ServiceType.THINGWORX, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, THINGWORX_SERVICE_MSG);
	}
	
	private void changeValueSpinners() {
		// Combines the four spinners into milliseconds; 1 h, 2 min, 3 s and 250 ms give (3600 +
		// 120 + 3) * 1000 + 250 = 3723250.
		serviceConfig.setLogTimeDelay(
				((hoursSpinner.getValue() * 3600 + 
				minutesSpinner.getValue() * 60 + 
				secondsSpinner.getValue()) * 1000) + 
				millisSpinner.getValue());
		// A total under one second switches the service to streaming-only mode, and a total under
		// 500 ms is raised to 500 in both the config and the spinner; entering only 300 ms
		// therefore stores 500 with streaming-only set.
		if(serviceConfig.getLogTimeDelay() < 1000){
			serviceConfig.setOnlyStreaming(true);
			if(serviceConfig.getLogTimeDelay() < 500){
				millisSpinner.setValue(500);
				serviceConfig.setLogTimeDelay(500);
			}
		}		
		buttonBar.setDirty(true);
	}

	@Override
	@ZkEvent(id = "hoursSpinner", event = "onChange")
	public void onChangeHoursSpinner() {
		changeValueSpinners();
		updateUI();
	}
	
	@Override
	@ZkEvent(id = "minutesSpinner", event = "onChange")
	public void onChangeMinutesSpinner() {
		changeValueSpinners();
		updateUI();
	}
	
	@Override
	@ZkEvent(id = "secondsSpinner", event = "onChange")
	public void onChangeSecondsSpinner() {
		changeValueSpinners();
		updateUI();
	}
	
	@Override
	@ZkEvent(id = "millisSpinner", event = "onChange")
	public void onChangeMillisSpinner() {
		changeValueSpinners();
		updateUI();
	}
	
	@ZkEvent(id = "portSpinner", event = "onChange")
	public void onChangePortSpinner(){
		// The port goes into the config unchecked; the positive-port rule is applied only by
		// validateConfig during a test.
		getServiceConfig().setPort(portSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@Override
	@ZkEvent(id = "periods4FullSendIfSaverModSpinner", event = "onChange")
	public void onChangePeriods4FullSendIfSaverModSpinner(){
		serviceConfig.setPeriodsForFullSend(periods4FullSendIfSaverModSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "appKeyTextbox", event = "onChange")
	public void onChangeAppKeyTextbox(){
		getServiceConfig().setAppKey(appKeyTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}


	@ZkEvent(id = "hostTextbox", event = "onChange")
	public void onChangeHostTextbox(){
		getServiceConfig().setHost(hostTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@Override
	@ZkEvent(id = "enableServiceCheckbox", event = "onCheck")
	public void onCheckEnable(){
		getServiceConfig().setServiceEnabled(enableServiceCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "saverTelemetryCheckbox", event = "onCheck")
	public void onSaverTelemetryEnabled(){
		serviceConfig.setSaverTelemetry(saverTelemetryCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton(){
		// The parent's notifier moves this config from its save map to its remove map and drops
		// the tab, so the config is deleted on the next save.
		removeNotifier.tabIdToRemove(idx);
		buttonBar.setDirty(true);
		updateUI();
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		// Runs after the base refresh so that the millis spinner shows the stored delay, including
		// a value clamped to 500.
		millisSpinner.setValue(serviceConfig.getLogTimeDelay() % 1000);
	}
	
	@ZkEvent(id = "removeQueueOnDb", event = "onClick")
	public void onRemoveQueueButton() {
		// Only the onOK answer deletes the queued rows for this service id and recounts them; any
		// other dialog event leaves the queue alone.
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", new EventListener(){
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")){
					ThingworxDAO.deleteAllElementsByServiceId(serviceConfig.getServiceId());
					try {
						messagesOnDb.setValue(String.valueOf(ThingworxDAO.countElementsByServiceId(serviceConfig.getServiceId())));
					} catch (SQLException e) {
					}
					updateUI();
				}
			}}
		);
	}
	
	@Override
	protected String getStatusString() {
		// The key is the fixed prefix plus the service id, so service 3 gives
		// "THINGWORK_STATUS_3".
		return "THINGWORK_STATUS_" + serviceConfig.getServiceId();
	}
	
	private String createThingWorxService() {
		// An exception from the helper is turned into text here: the reply becomes "Not
		// Connected!" followed by the exception message, so that exception never reaches the catch
		// in onTestConnectionButton.
		String returnMessage = new String("Not Connected!");
		try{
			returnMessage = ThingClientHelper.testConnection(hostTextbox.getValue(), portSpinner.getValue(), appKeyTextbox.getValue());
		} catch(Exception e){
			returnMessage += " " + e.getMessage();
		}
		
		return returnMessage;
	}
	
	@ZkEvent(id = "maxDailymessagesSpinner", event = "onChange")
	public void onChangeMaxDailySpinner() {
		getServiceConfig().setMaxDailyMessages(maxDailymessagesSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "maxDailyMessagesEnabled", event = "onCheck")
	public void onChangeMaxDailyMessagesEnabled() {
		getServiceConfig().setMaxDailyMessagesEnabled(maxDailyMessagesEnabled.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

}
