/*
 * Drives one Splunk service tab, building on ServiceConfigController for the shared serviceConfig,
 * buttonBar, time spinners and status widgets. doAfterCompose pulls the tab index, button bar,
 * configuration, remove notifier and new-panel flag from the creation arguments, then calls init.
 * init splits the log delay into hours, minutes and seconds and fills every widget through
 * updateUI. Each change handler writes its widget's value straight into the configuration and
 * marks the button bar dirty. The rights, tab-removal and queue-deletion dialogs call back into
 * updateUI to refresh the tab.
 */
package com.dranomex.weblogger.web.client.controller.config.splunk;

import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
import com.dranomex.weblogger.services.splunk.SplunkSender;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigController;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "splunkServiceConfigCtl")
public class SplunkServiceConfigController extends ServiceConfigController
{

	/**
	 * Splunk-specific widgets bound by id; hoursSpinner, minutesSpinner, secondsSpinner,
	 * statusImage and statusLabel are inherited.
	 */
	@ZkComponent
	private Textbox hostTextbox;
	@ZkComponent
	private Textbox tokenTextbox;
	@ZkComponent
	private Intbox portTextbox;
	@ZkComponent
	private Radio onlyStreamingRadio;
	@ZkComponent
	private Radio loggingOnDbRadio;
	@ZkComponent
	private Spinner maxSpaceOccupationSpinner;
	@ZkComponent
	private Spinner maxDailymessagesSpinner;
	@ZkComponent
	private Checkbox maxDailyMessagesEnabled;
	@ZkComponent
	private Label messagesOnDb;
	
	
	/**
	 * Imposta e inizializza i valori di tutti i componenti della schermata
	 * 
	 */
	@Override
	protected void init() {
		super.init();
				
		// The delay is kept in milliseconds (the spinner handlers multiply by 1000). For example,
		// 5,430,000 ms is 5430 s, which gives 1 h (5430/3600), 30 min (5430%3600=1830, 1830/60=30)
		// and 30 s (1830%60=30).
		hoursSpinner.setValue((serviceConfig.getLogTimeDelay()/1000)/3600);
		minutesSpinner.setValue(((serviceConfig.getLogTimeDelay()/1000)%3600)/60);
		secondsSpinner.setValue(((serviceConfig.getLogTimeDelay()/1000)%3600)%60);

		// Runs after the spinners are set, so the remaining widgets and the status reflect the
		// loaded configuration.
		updateUI();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		Map<String,Object> args = Executions.getCurrent().getArg();		
		// Every argument key carries a splunk prefix, which keeps these values apart from the
		// arguments of other service tabs.
		idx = (Integer) args.get("splunkTabId");
		buttonBar = (ButtonBar) args.get("splunkButtonBar");
		serviceConfig = (SplunkServiceConfiguration) args.get("splunkServiceConfig");
		removeNotifier = (RemoveTabNotifier) args.get("splunkRemoveNotifier");
		// A missing splunkNewPanel flag is treated as an existing panel.
		isNew = (args.get("splunkNewPanel") != null)? (Boolean) args.get("splunkNewPanel"):false;
		
		// init must come after the assignments above because it reads serviceConfig.
		init();
	}
	
	/**
	 * Callback handed to the rights-selector popup; only the map variant of onOkPressed does
	 * anything, and the other three callbacks are empty.
	 */
	private PopupCloseNotifier notifier = new PopupCloseNotifier()
	{

		@Override
		public void onOkPressed(Map<String, Object> returnParams)
		{
			
			// The edited rights set replaces the configuration's set, then the tab is marked dirty
			// and redrawn.
			AuthorizationSet editedSet = changeValueToSelectVarRightsButton(returnParams, false);
			serviceConfig.setAuthorizationSet(editedSet);
			buttonBar.setDirty(true);
			updateUI();

		}

		@Override
		public void onOkPressed()
		{
			
		}

		@Override
		public void onDeletePressed()
		{
			
		}

		@Override
		public void onCancelPressed()
		{
			
		}
		
	};
	
	
	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed()
	{
		
		// Opens the single-column rights selector on the current authorization set; the result
		// arrives through notifier.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetrySingleColumn.zul", ServiceType.SPLUNK, serviceConfig.getAuthorizationSet(), notifier,"");
	}
	
	@ZkEvent(id = "hostTextbox", event = "onChange")
	public void onHostTextboxChanged()
	{
		// getServiceConfig casts to the Splunk type so that Splunk-only setters such as setHost
		// can be reached.
		getServiceConfig().setHost(hostTextbox.getValue());
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "portTextbox", event = "onChange")
	public void onPortTextboxChanged()
	{
		getServiceConfig().setPort(portTextbox.getValue());
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "tokenTextbox", event = "onChange")
	public void onTokenChanged()
	{
		getServiceConfig().setToken(tokenTextbox.getValue());
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "hoursSpinner", event = "onChange")
	public void onHoursSpinnerChanged()
	{
		// The three spinners are recombined into milliseconds, the inverse of init: 1 h 30 min 30
		// s gives (3600+1800+30)*1000 = 5,430,000. Each of the three handlers repeats this
		// calculation, so changing any one spinner rewrites the whole delay.
		serviceConfig.setLogTimeDelay(((hoursSpinner.getValue().intValue()*3600) + (minutesSpinner.getValue().intValue()*60) + secondsSpinner.getValue().intValue())*1000);
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "minutesSpinner", event = "onChange")
	public void onMinutesSpinnerChanged()
	{
		serviceConfig.setLogTimeDelay(((hoursSpinner.getValue().intValue()*3600) + (minutesSpinner.getValue().intValue()*60) + secondsSpinner.getValue().intValue())*1000);
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "secondsSpinner", event = "onChange")
	public void onSecondsSpinnerChanged()
	{
		serviceConfig.setLogTimeDelay(((hoursSpinner.getValue().intValue()*3600) + (minutesSpinner.getValue().intValue()*60) + secondsSpinner.getValue().intValue())*1000);
		buttonBar.setDirty(true);
	}
	
		@ZkEvent(id = "removeTabButton", event = "onClick")
		public void onRemoveButton()
		{
			// Only an onOK answer removes the tab; any other answer leaves everything unchanged.
			MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener()
			{
				public void onEvent(Event event) throws Exception
				{
					if (event.getName().equals("onOK")) {
					
					// Removal is delegated through the notifier, using this tab's index.
					removeNotifier.tabIdToRemove(idx);				
					buttonBar.setDirty(true);
					updateUI();
					}
				}			
			});
		}
	
	@Override
	protected String getStatusString(){
		// The status key is built from the service id; for example, id 3 gives SPLUNK_STATUS_3.
		return "SPLUNK_STATUS_" + serviceConfig.getServiceId();
	}
	
	private SplunkServiceConfiguration getServiceConfig()
	{
		return (SplunkServiceConfiguration) serviceConfig;
	}
	
	@Override
	public void setStatusLabel()
	{
		// A missing or disabled configuration looks up the empty key instead of this service's
		// status key.
		String statusString = (serviceConfig != null && serviceConfig.isServiceEnabled()) ? getStatusString() : "";
		// A null status counts as offline and a null message as empty text.
		boolean status = StatusAppender.getInstance().getStatus(statusString) != null ? StatusAppender.getInstance().getStatus(statusString) : false;
		String statusMess = StatusAppender.getInstance().getMessage(statusString) != null ? StatusAppender.getInstance().getMessage(statusString) : "";

		if (status)
			statusImage.setSrc("/images/online.png");
		else
			statusImage.setSrc("/images/offline.png");

		statusLabel.setValue(statusMess);
		// Forces the image to be redrawn after its source changes.
		statusImage.invalidate();
	}
	
	@Override
	protected void updateUI()
	{
		super.updateUI();

		// A null host, port or token is skipped, leaving whatever the widget already shows.
		if (getServiceConfig().getHost() != null)
			hostTextbox.setValue(getServiceConfig().getHost());
		if (getServiceConfig().getPort() != null)
			portTextbox.setValue(getServiceConfig().getPort());
		if (getServiceConfig().getToken() != null)
			tokenTextbox.setValue(getServiceConfig().getToken());
		// The two radios always show opposite states of the single onlyStreaming flag.
		onlyStreamingRadio.setChecked(getServiceConfig().isOnlyStreaming());
		loggingOnDbRadio.setChecked(!getServiceConfig().isOnlyStreaming());
		maxSpaceOccupationSpinner.setValue(getServiceConfig().getMaxSpaceOnDisk());
		maxDailymessagesSpinner.setValue(getServiceConfig().getMaxDailyMessages());
		maxDailyMessagesEnabled.setChecked(getServiceConfig().isMaxDailyMessagesEnabled());
		// The queue length is looked up afresh on every refresh, using this service's id.
		messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));

				
		setStatusLabel();
	}
	
	@ZkEvent(id = "removeQueueOnDb", event = "onClick")
	public void onRemoveQueueButton()
	{
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", new EventListener()
		{
			public void onEvent(Event event) throws Exception
			{
				if (event.getName().equals("onOK")) {
					// If no scheduled task exists for this service, nothing is deleted, but the
					// counter is still refreshed.
					if(ISCServiceSchedulator.get().existsTask(serviceConfig.getServiceId())){
						// The task for this service id is cast to SplunkSender so that deleteQueue
						// can be called on it.
						ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceConfig.getServiceId());
						((SplunkSender)tsk).deleteQueue();
					}
					messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));
					updateUI();
				}
			}			
		});
	}
	
	@ZkEvent(id = "onlyStreamingRadio", event = "onCheck")
	public void onCheckOnlyStreaming()
	{
		// Both radio handlers write the same flag: checking streaming sets it to true, and
		// checking database logging sets it to false.
		serviceConfig.setOnlyStreaming(onlyStreamingRadio.isChecked());
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "loggingOnDbRadio", event = "onCheck")
	public void onCheckLoggingOnDb()
	{
		serviceConfig.setOnlyStreaming(!loggingOnDbRadio.isChecked());
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "maxSpaceOccupationSpinner", event = "onChange")
	public void onChangeMaxOccupation()
	{
		serviceConfig.setMaxSpaceOnDisk(maxSpaceOccupationSpinner.getValue());		
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "maxDailymessagesSpinner", event = "onChange")
	public void onChangeMaxDailyMessages()
	{
		getServiceConfig().setMaxDailyMessages(maxDailymessagesSpinner.getValue());
		buttonBar.setDirty(true);
	}
	
	@ZkEvent(id = "maxDailyMessagesEnabled", event = "onCheck")
	public void onCheckMaxDailyMessages()
	{
		// The enable flag is stored separately from the limit, so unchecking it leaves the
		// configured number in place.
		getServiceConfig().setMaxDailyMessagesEnabled(maxDailyMessagesEnabled.isChecked());
		buttonBar.setDirty(true);
	}
}
