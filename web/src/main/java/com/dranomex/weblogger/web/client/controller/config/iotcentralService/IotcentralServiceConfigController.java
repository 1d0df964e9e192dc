/*
 * Controls the IoT Central service tab: it loads the tab's arguments, shows app scope, SAS key and
 * log delay, and keeps a device-mapping listbox in step with the authorization set. Every edit
 * writes into the shared serviceConfig and marks the button bar dirty. doAfterCompose must read
 * the arguments before init and setListboxModel, because both use serviceConfig and buttonBar.
 * When the variable-rights popup closes with OK, the new authorization set is stored and the
 * listbox is rebuilt, so the textboxes are enabled according to the new set of involved devices.
 */
package com.dranomex.weblogger.web.client.controller.config.iotcentralService;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigController;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;

/**
 * IOTCentral services configuration controller,
 *
 */
@Controller
@ZkController (name = "iotcentralServiceConfigCtl")
public class IotcentralServiceConfigController extends ServiceConfigController{

	@ZkComponent
	private Textbox appScope;
	@ZkComponent
	private Textbox sasKey;
	@ZkComponent
	private Listbox deviceMapping;

	// Row model for the device-mapping listbox. The renderer reads devId, description and the
	// current mapped id, plus involved, which decides whether the mapped-id box is editable.
	class DeviceMappingListboxModel{

		private int devId;
		private String description;
		private String iotCentralDevId;
		private boolean involved;

		public DeviceMappingListboxModel( int devId, String description, String iotCentralDevId, boolean involved ) {
			this.devId = devId;
			this.description = description;
			this.iotCentralDevId = iotCentralDevId;
			this.involved = involved;
		}

		public int getDevId() {
			return devId;
		}

		public void setDevId(int devId) {
			this.devId = devId;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription( String description ) {
			this.description = description;
		}

		public String getIotCentralDevId() {
			return iotCentralDevId;
		}

		public void setIotCentralDevId( String iotCentralDevId ) {
			this.iotCentralDevId = iotCentralDevId;
		}

		public boolean isInvolved() {
			return involved;
		}

		public void setInvolved(boolean involved) {
			this.involved = involved;
		}
	}

	// Builds one row for every device known to the XcfgService registry. Devices with no mapping
	// still appear, with an empty mapped id.
	private void setListboxModel(){
		List<DeviceMappingListboxModel> model = new ArrayList<>();

		// prepare map
		Map<Integer, String> mappedDevices = getServiceConfig().getMappedDevices();

		// Get devices involved in authorization set (save demanded devices)
		Set<Integer> involvedDevices = getInvolvedDevices( serviceConfig.getAuthorizationSet().getReadablesList() );

		// For example, if the readables contain a non-virtual variable of device 5, device 5 is
		// involved; every device absent from that set renders a disabled box.
		for( Device d : WebLoggerRegistry.get( (XcfgService.class)).getDevices() ){
			model.add( new DeviceMappingListboxModel( d.getDeviceId(), d.getDescription(),
					mappedDevices.containsKey(d.getDeviceId()) ? mappedDevices.get(d.getDeviceId()) : "",
					involvedDevices.contains(d.getDeviceId())) );
		}

		deviceMapping.setModel( new ListModelList( model ) );
		// The renderer gets the same configuration object and button bar, so its edits land in
		// this tab's config and mark this tab dirty.
		deviceMapping.setItemRenderer( new IotCentralDeviceMappingListboxRenderer(getServiceConfig(), buttonBar) );
	}

	/** Callback interface for subwindow */
	private PopupCloseNotifier notifier= new PopupCloseNotifier() {

		/** Structure received on Ok button press */
		@SuppressWarnings ("unchecked")
		@Override
		public void onOkPressed( Map<String, Object> returnParams) {
			// The order matters: the set is stored before setListboxModel so the involved devices
			// are recomputed from it, and updateUI then refreshes the text fields.
			AuthorizationSet editedSet = changeValueToSelectVarRightsButton( returnParams, false );
			serviceConfig.setAuthorizationSet( editedSet );
			buttonBar.setDirty(true);
			setListboxModel();
			updateUI();
		}

		@Override
		public void onOkPressed() {

		}

		@Override
		public void onDeletePressed() {

		}

		@Override
		public void onCancelPressed() {

		}
	};

	@Override
	protected void init(){
		super.init();

		// logTimeDelay is in milliseconds and is split by integer division. For example, 3,723,000
		// ms is 3723 s, which gives 1 hour with 123 s left over, so 2 minutes and 3 seconds.
		hoursSpinner.setValue(serviceConfig.getLogTimeDelay()/1000/3600);
		minutesSpinner.setValue(serviceConfig.getLogTimeDelay()/1000%3600/60);
		secondsSpinner.setValue(serviceConfig.getLogTimeDelay()/1000%3600%60);

		updateUI();
	}

	@Override
	public void doAfterCompose( Component comp ) throws Exception {
		super.doAfterCompose(comp);

		//load arguments
		@SuppressWarnings ("unchecked")
		Map<String, Object> args=(Map<String, Object>) Executions.getCurrent().getArg();
		// A missing tab id fails on unboxing, and a value of the wrong type fails on the cast.
		idx=(int)args.get("iotcentralTabId");
		buttonBar = (ButtonBar)args.get("iotcentralButtonBar");
		serviceConfig = (IotCentralServiceConfiguration)args.get("iotcentralServiceConfig");
		removeNotifier = (RemoveTabNotifier)args.get("iotcentralRemoveNotifier");
		// A missing new-panel flag counts as an existing panel.
		isNew = args.get("iotcentralNewPanel")!=null ? (boolean)args.get("iotcentralNewPanel") : false;

		// init and setListboxModel both use serviceConfig and buttonBar, so they run only after
		// the arguments above are read.
		init();
		setListboxModel();
	}

	/**
	 * Every time the press button is triggered it opens SubWindow
	 */
	@ZkEvent (id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed(){
		// Opens the popup with the current authorization set. Only the notifier's onOkPressed
		// variant that takes a parameter map acts on the result.
		openModalWindow( "/config/cloud/variablesRightsSelectorPopupTelemetrySingleColumn.zul",
				ServiceType.IOTCENTRAL, serviceConfig.getAuthorizationSet(), notifier, "" );
	}

	/**
	 * On AppScope changed callback
	 */
	@ZkEvent (id = "appScope", event = "onChange")
	public void onAppScopeChanged(){
		( (IotCentralServiceConfiguration)serviceConfig ).setAppScope( appScope.getValue() );

		buttonBar.setDirty(true);
	}

	/**
	 * On SAS key changed callback
	 */
	@ZkEvent (id = "sasKey", event = "onChange")
	public void onSasKeyChanged(){
		( (IotCentralServiceConfiguration)serviceConfig ).setSASKey( sasKey.getValue() );

		buttonBar.setDirty(true);
	}

	/**
	 * On hours spinner changed callback
	 */
	@ZkEvent (id = "hoursSpinner", event = "onChange")
	public void onHoursSpinnerChanged(){
		// Each spinner handler recombines all three spinners, so the whole display rebuilds the
		// delay; 1 h, 2 min and 3 s give (3600+120+3)*1000 = 3,723,000 ms.
		serviceConfig.setLogTimeDelay( ( hoursSpinner.getValue()*3600 + minutesSpinner.getValue()*60 + secondsSpinner.getValue() )*1000 );

		buttonBar.setDirty(true);
	}

	/**
	 * On minutes spinner changed callback
	 */
	@ZkEvent (id = "minutesSpinner", event = "onChange")
	public void onMinutesSpinnerChanged(){
		serviceConfig.setLogTimeDelay( ( hoursSpinner.getValue()*3600 + minutesSpinner.getValue()*60 + secondsSpinner.getValue() )*1000 );

		buttonBar.setDirty(true);
	}

	/**
	 * On seconds spinner changed callback
	 */
	@ZkEvent (id = "secondsSpinner", event = "onChange")
	public void onSecondsSpinnerChanged(){
		serviceConfig.setLogTimeDelay( ( hoursSpinner.getValue()*3600 + minutesSpinner.getValue()*60 + secondsSpinner.getValue() )*1000 );

		buttonBar.setDirty(true);
	}

	/**
	 * Every time the remove button is triggered it asks for confirmation and removes the tab
	 */
	@ZkEvent (id="removeTabButton", event="onClick")
	public void onRemoveButton(){
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				// Only the onOK answer removes the tab; any other answer leaves the configuration
				// as it was.
				if (event.getName().equals("onOK")){
					// The tab index read from the arguments tells the notifier which tab to drop.
					removeNotifier.tabIdToRemove(idx);
					buttonBar.setDirty(true);
					updateUI();
				}
			}
		});
	}

	@Override
	protected String getStatusString() {
		// The status key is the fixed prefix plus the service id, so id 7 gives
		// IOTCENTRAL_STATUS_7.
		return "IOTCENTRAL_STATUS_" + serviceConfig.getServiceId();
	}

	private Set<Integer> getInvolvedDevices( List<String> variables ){
		Set<Integer> devices = new HashSet<Integer>();

		for( String glbId : variables ){
			// Virtual-variable IDs are skipped when collecting devices. A device with several
			// variables counts once, because the result is a set.
			if( !GlobalIdUtil.isVirtualVariableGlobalId( glbId ) ){
				devices.add( GlobalIdUtil.getDeviceId( glbId ) );
			}
		}

		return devices;
	}

	/** Get casted serviceConfig */
	private IotCentralServiceConfiguration getServiceConfig(){
		return (IotCentralServiceConfiguration) serviceConfig;
	}

	@Override
	protected void updateUI() {
		super.updateUI();

		// These fields are refreshed from the config after super.updateUI, both at init and after
		// the popup changes the authorization set.
		appScope.setValue( getServiceConfig().getAppScope() );
		sasKey.setValue( getServiceConfig().getSASKey() );
	}
}
