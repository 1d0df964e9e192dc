/*
 * Backs the OPC UA gateway settings page. It loads or creates the OPC UA service configuration,
 * fills the form and the variable grid from it, and marks the button bar dirty on each edit. The
 * grid rows in modello are rebuilt from every device's items and the configuration's authorization
 * set; the PDF export reads the same rows. Saving copies the form into serviceConfig, shows a busy
 * overlay and echoes onRestartWL, which stops the logger, persists the configuration, restarts it
 * and reloads the page. Two timers poll the service status and the local endpoint URLs.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Radio;
import org.zkoss.zul.api.Spinner;
import org.zkoss.zul.api.Vbox;

@Controller
@ZkController(name = "opcuaGWCtl")
public class OpcuaGWController extends DLComposer {
	
	/**
	 * Page of the popup where the variables exposed by the gateway and their rights are chosen;
	 * opened by onSelectVarRightsButtonPressed.
	 */
	private String OPCUA_VARIABLES="/config/cloud/variablesRightsSelectorPopupOpcua.zul";
	protected final String CUSTOM_TELEMERY="cloud.service.selectVarRightsButtonLabel";
	/**
	 * Configuration being edited, shared by every handler; it is replaced while doAfterCompose
	 * runs, and later edits change it in memory until onRestartWL saves it.
	 */
	protected OpcuaServiceConfiguration serviceConfig;
	private static final Logger logger=LoggerFactory.getLogger(OpcuaGWController.class);
	/**
	 * Receives the popup result; only the OK-with-parameters path acts, storing the returned
	 * authorization set.
	 */
	protected PopupCloseNotifier variablesRightsPopupCloseNotifier;
	protected int idx;
	protected boolean isNew;
	protected static final String IMAGE_STATUS_ON="/images/online.png";
	protected static final String IMAGE_STATUS_OFF="/images/offline.png";
	protected final String checkImage=Sessions.getCurrent().getWebApp().getRealPath("/images/ok.png");
	private static final long serialVersionUID = 7647205031196505893L;
	private ServiceConfigurationManager configurationManager;
	private RemoveTabNotifier removeNotifier;
	EventListener dirtyEventListener;
	@Autowired
	private WebLoggerController wlCtl;
	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration propConfig;
	@ZkComponent
	protected Button selectVarRightsButton;
	@ZkComponent
	private Image endpointurl;
	@ZkComponent
	private Image imageLoader;
	@ZkComponent
	private Image imageLoader2;
	@ZkComponent
	private Label labelusername;
	@ZkComponent
	private Label labelpassword;
	@ZkComponent
	private Label endpointurlLabel;
	@ZkComponent
	private Spinner sampledSpinner;
	@ZkComponent
	private Spinner timerSpinner;
	@ZkComponent
	private ButtonBar buttonBar;
	@ZkComponent
	private Radio Anonymous;
	@ZkComponent
	private Radio Authentication;
	@ZkComponent
	private Vbox infolayout;
	@ZkComponent
	private Button exportOpcua;
	@ZkComponent
	private Checkbox cbxEnableOpcuaGW;
	@ZkComponent
	private Checkbox cbxEnableDeviceAlias;
	@ZkComponent
	private Grid griglia;
	@ZkComponent
	private Textbox usernameTextBox;
	@ZkComponent
	private Textbox passwordTextBox;
	@ZkComponent
	private Spinner portSpinner; 
	@ZkComponent
	protected Timer statusTimer;
	@ZkComponent
	protected Timer endpointTimer;
	@ZkComponent
	protected Image statusImage;
	@ZkComponent
	protected Label  statusLabel;
	@ZkComponent
	private Textbox publicipTextbox;
	/**
	 * Renders rows of the grid model built from modello in doAfterCompose.
	 */
	private OpcuaRenderer renderer = new OpcuaRenderer();
	private OpcuaGroupsModel model; 
	private Boolean enabledModbusGateway; 
	/**
	 * Grid rows, one per exposed variable plus one per enabled derived statistic; aggiornamodello
	 * refills this list in place, grouped by device in the order the device list returns.
	 */
	private List<OpcuaGridRowModel> modello;
	private Boolean enabledOpcuaGateway; 
	/**
	 * Default listening port, replaced by the stored port when a valid configuration is loaded; it
	 * is also used to build the endpoint URLs.
	 */
	private Integer PORT=4840;
	private String PROTOCOL="opc.tcp://";
	private String DOMAIN="/dranomex";
	/**
	 * Set once the endpoint URLs have been listed, so the timer and the mouse-over do not scan the
	 * interfaces again.
	 */
	private Boolean LOADED=false;

	
@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The parent call injects the annotated components, so every widget access below has to
		// come after it.
		super.doAfterCompose(comp);
		modello=new ArrayList<OpcuaGridRowModel>();
		statusImage.setVisible(false);
		// Starts dirty; resetInterface at the end clears the flag once the form matches the
		// configuration.
		buttonBar.setDirty(true);
		configurationManager = new ServiceConfigurationManager();
		dirtyEventListener=new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};

		variablesRightsPopupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed() {
				//Not needed here
			}

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				final AuthorizationSet editedSet=changeValueToSelectVarRightsButton(returnParams, false);
				serviceConfig.setAuthorizationSet(editedSet);
				buttonBar.setDirty(true);
				updateUI();
			}

			@Override
			public void onDeletePressed() {
				//Not needed here

			}

			@Override
			public void onCancelPressed() {
				//Not needed here
			}
		};
		statusTimer.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(Event evt) throws Exception {
				// The key is OPCUA_STATUS plus the service id (service 3 gives OPCUA_STATUS3);
				// when the service is disabled an empty key is looked up, and a null status or
				// message falls back to offline and an empty text.
				String statusString =  serviceConfig.isServiceEnabled()?getStatusString():"";
				boolean status = StatusAppender.getInstance().getStatus(statusString)!=null ?StatusAppender.getInstance().getStatus(statusString):false;
				String statusMess = StatusAppender.getInstance().getMessage(statusString)!=null ?StatusAppender.getInstance().getMessage(statusString):"";
				statusImage.setSrc(status ? IMAGE_STATUS_ON : IMAGE_STATUS_OFF);
				statusLabel.setValue(statusMess);
				statusImage.invalidate();
				statusImage.setVisible(true);
			}
		});
		endpointTimer.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(Event evt) throws Exception {
				// Delegates to setendpointurl, which does nothing after the first successful scan.
				setendpointurl();

			}
		});
		//recupero il config
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);
		// With several stored OPC UA services, the last one read stays in serviceConfig; an id
		// whose configuration cannot be read is removed and replaced by a fresh one with sampling
		// 1, timer 100 and the current port.
		for (Integer serviceId : servicesIdsList) {
			serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(serviceId, ServiceType.OPC_UA);
			propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
			if(serviceConfig!=null){
			PORT=serviceConfig.getPort();
			
			final String label = Labels.getLabel(CUSTOM_TELEMERY);
			// The button label counts the union of readable, alarmable and writable ids, for
			// example "label (4)", and shows the bare label when none are selected.
			final int selectedVars=getElementSelected(serviceConfig.getAuthorizationSet()).size();
			if(selectedVars>0){
				selectVarRightsButton.setLabel(label+" ("+selectedVars+")");
			} else{
				selectVarRightsButton.setLabel(label);
			}
			}
			else{
				
			configurationManager.removeConfiguration(serviceId, ServiceType.OPC_UA);
			logger.error("There are some errors in this configuration i create a new configuration");
			serviceConfig =(OpcuaServiceConfiguration) configurationManager.createConfig(ServiceType.OPC_UA);
			sampledSpinner.setValue(1);
			timerSpinner.setValue(100);
			portSpinner.setValue(PORT);
			}
		}
		// No stored service: a new configuration is created and the spinners get the same defaults
		// as the failure branch above.
		if(servicesIdsList==null || servicesIdsList.size()==0){
			serviceConfig = (OpcuaServiceConfiguration) configurationManager.createConfig(ServiceType.OPC_UA);
			sampledSpinner.setValue(1);
			timerSpinner.setValue(100);
			portSpinner.setValue(PORT);
		}
		
		// An empty authorization set is attached when none exists so later code can read its
		// lists.
		if(serviceConfig.getAuthorizationSet()==null)
			serviceConfig.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.OPC_UA.toString()));
		{
			final Map<String, Object> args = new HashMap<String, Object>();
			args.put("opcuaServiceConfig", serviceConfig);
			args.put("opcuaButtonBar", buttonBar);
			args.put("opcuaRemoveNotifier", removeNotifier);
			// Refreshes the button label from serviceConfig's set; the label changes only when the
			// execution carries an argument map.
			changeValueToSelectVarRightsButton(Executions.getCurrent().getArg(),true);
		}
		cbxEnableDeviceAlias.setChecked(serviceConfig.isUseDeviceAlias());
		// The two radios mirror one boolean, and the credentials boxes are editable only when
		// authentication is on.
		Anonymous.setChecked(!serviceConfig.getAuthentication());
		Authentication.setChecked(serviceConfig.getAuthentication());
		usernameTextBox.setDisabled(!serviceConfig.getAuthentication());
		passwordTextBox.setDisabled(!serviceConfig.getAuthentication());
		usernameTextBox.setValue(StringUtils.isBlank(serviceConfig.getUsername())?"":serviceConfig.getUsername());
		passwordTextBox.setValue(StringUtils.isBlank(serviceConfig.getPassword())?"":serviceConfig.getPassword());
		
		griglia.setRowRenderer(renderer);
		// A second manager re-reads the stored services so the spinners and the public address
		// show the persisted values; the port spinner shows PORT, already taken from the
		// configuration.
		ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
		servicesIdsList = configurationManager.getServicesIdsList(ServiceType.OPC_UA);
		for (Integer serviceId : servicesIdsList) {
			serviceConfig = (OpcuaServiceConfiguration) configurationManager.getConfiguration(serviceId, ServiceType.OPC_UA);
			sampledSpinner.setValue(serviceConfig.getSamplingNumber());
			timerSpinner.setValue(serviceConfig.getTimerUpdate());
			portSpinner.setValue(PORT);
			publicipTextbox.setValue(serviceConfig.getPublicIpAddress()!=null?serviceConfig.getPublicIpAddress():"");
		}
		// The row list must be filled before the model is built on it; resetInterface then syncs
		// the enable checkbox and clears the dirty flag.
		aggiornamodello();
		model = OpcuaModelBuilder.create(modello, null);
		griglia.setModel(model);
		resetInterface();
	}
	private String getStatusString() {
		// Key under which the status appender reports this service, e.g. OPCUA_STATUS3 for service
		// id 3.
		return "OPCUA_STATUS"+serviceConfig.getServiceId();
	}
	/**
	 * Rebuilds modello from scratch: it empties the list, then walks each device's items in order.
	 * With an authorization set, an item gets a row only when it is readable or writable, and its
	 * rights come from the set; without one, every item is added, with rights from the module
	 * variable's write flag. After each item, one READ_ONLY row is appended for each enabled
	 * statistic (max, min, average, standard deviation), with the global id plus a suffix as
	 * identifier. Rows therefore stay grouped by device, which the PDF export depends on.
	 */
	public void aggiornamodello(){
		// Removes from the end backwards; with 3 rows it removes indexes 2, 1, 0, so no index
		// shifts under the loop.
		int indexmodel=modello.size();
		for(int i=1;i<=indexmodel;i++)
			modello.remove(indexmodel-i);
		for(Device dev:WebLoggerRegistry.get(XcfgService.class).getDevices()){
 			List<Item> variablelist =WebLoggerRegistry.get(XvarService.class).getItems(dev.getDeviceId(), false);
		String descriptiondevice = dev.getDescription();
			for (final Item variable : variablelist) {
				String type=null;
				OpcuaGridRowModel aux = null;
                try {
            		DataBuffer databuf = WebLoggerRegistry.get(DataBuffer.class);
            		// The OPC UA type name comes from the buffered value's return type; another
            		// type leaves it null, and a failed lookup goes to the catch branch with an
            		// empty type.
            		switch((databuf.getData((variable.getXvarElement().getGlobalId()))).getReturnDataType()){
            		case NUMERIC:
            			type="Double";
            			break;
            		case STRING:
            			type="String";
            			break;
            		case BOOLEAN:
            			type="Boolean";
            			break;
            		}
        			// Any item whose type lookup succeeds enables the export button, even if
        			// resetInterface disabled it earlier.
        			exportOpcua.setDisabled(false);
                    // Namespace index 2 is used for every row; the identifier is the item's global
                    // id.
                    aux  = new OpcuaGridRowModel( 
                    "" + dev.getDeviceId(), 
                    variable.getXvarElement().getDescription(),
                    variable.getXvarElement().getGlobalId(),
                    2,
                    type,
                    variable.getXvarElement().getGlobalId(),
                    descriptiondevice);
                 } catch (Exception e) {
        			aux  = new OpcuaGridRowModel( 
                    "" + dev.getDeviceId(), 
                    variable.getXvarElement().getDescription(),
                    variable.getXvarElement().getGlobalId(),
                    2,
                    "",
                    variable.getXvarElement().getGlobalId(),
                    descriptiondevice);
                 }
              if(serviceConfig!=null&&serviceConfig.getAuthorizationSet() != null){
				if(serviceConfig.getAuthorizationSet().getReadablesList().contains(variable.getXvarElement().getGlobalId())|| 
				   serviceConfig.getAuthorizationSet().getWritablesList().contains(variable.getXvarElement().getGlobalId())){
			   
					// In both lists gives READ_WRITE, readables only gives READ_ONLY, otherwise
					// the id is writable only.
					if(serviceConfig.getAuthorizationSet().getReadablesList().contains(variable.getXvarElement().getGlobalId())&&
					   serviceConfig.getAuthorizationSet().getWritablesList().contains(variable.getXvarElement().getGlobalId())){
						   aux.setRights("READ_WRITE");
					}
		            else if(serviceConfig.getAuthorizationSet().getReadablesList().contains(variable.getXvarElement().getGlobalId())){
                          aux.setRights("READ_ONLY");
		             }
					else{
					   aux.setRights("WRITE_ONLY");
					}
					modello.add(aux);
				}
		       
			    } else{
					// With no authorization set the rights come from the device's module
					// definition: writable variables become READ_WRITE, all others READ_ONLY.
					Variable var = WebLoggerRegistry.get(XmodService.class).getVariable(WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
			
					if(var.isWrite())aux.setRights("READ_WRITE");
					else aux.setRights("READ_ONLY");
					modello.add(aux);
			    }
	
	    /* aggiungiamo gli elementi calcolati tra i readable */
              if(serviceConfig!=null&&serviceConfig.getAuthorizationSet() != null){
                // Derived statistic rows are checked on their own, so they can be added even when
                // the base item was not selected; they reuse the base item's type.
                if(serviceConfig.getAuthorizationSet().getCustomStudiesMaxValueEnabledList().contains(variable.getXvarElement().getGlobalId())) {
					aux  = new OpcuaGridRowModel( 
				    "" + dev.getDeviceId(), 
					variable.getXvarElement().getDescription(),
					variable.getXvarElement().getGlobalId()+"_MaxValue",
					2,
					type,
					variable.getXvarElement().getGlobalId()+"_MaxValue",
					descriptiondevice);
					aux.setRights("READ_ONLY");
					modello.add(aux);
				}
				
				if(serviceConfig.getAuthorizationSet().getCustomStudiesMinValueEnabledList().contains(variable.getXvarElement().getGlobalId())) {
					aux  = new OpcuaGridRowModel( 
				    "" + dev.getDeviceId(), 
				    variable.getXvarElement().getDescription(),
				    variable.getXvarElement().getGlobalId()+"_MinValue",
				    2,
				    type,
				    variable.getXvarElement().getGlobalId()+"_MinValue",
				    descriptiondevice);
					aux.setRights("READ_ONLY");
					modello.add(aux);
				}
				
				if(serviceConfig.getAuthorizationSet().getCustomStudiesAverageValueEnabledList().contains(variable.getXvarElement().getGlobalId())) {
					aux  = new OpcuaGridRowModel( 
				    "" + dev.getDeviceId(), 
				    variable.getXvarElement().getDescription(),
				    variable.getXvarElement().getGlobalId()+"_AverageValue",
				    2,
				    type,
				    variable.getXvarElement().getGlobalId()+"_AverageValue",
				    descriptiondevice);
					aux.setRights("READ_ONLY");
					modello.add(aux);
				}
				
				if(serviceConfig.getAuthorizationSet().getCustomStudiesStdDevValueEnabledList().contains(variable.getXvarElement().getGlobalId())) {
					aux  = new OpcuaGridRowModel( 
				    "" + dev.getDeviceId(), 
				    variable.getXvarElement().getDescription(),
				    variable.getXvarElement().getGlobalId()+"_StdDevValue",
				    2,
				    type,
				    variable.getXvarElement().getGlobalId()+"_StdDevValue",
				    descriptiondevice);
					aux.setRights("READ_ONLY");
					modello.add(aux);
				}
              }
			}
		}        
	}
	/**
	 * Merges readables, alarmables and writables without duplicates, keeping first-seen order;
	 * readables [A,B], alarmables [B,C] and writables [C,D] give [A,B,C,D]. The input set must not
	 * be null.
	 */
	protected  static List<String> getElementSelected(AuthorizationSet editedSet) {
		final List<String> principalList=new ArrayList<String>(editedSet.getReadablesList());
		final List<String> alarmablesList = editedSet.getAlarmablesList();
		for(String alarm : alarmablesList){
			if(!principalList.contains(alarm)){
				principalList.add(alarm);
			}
		}
		final List<String> writablesList = editedSet.getWritablesList();
		for(String write : writablesList){
			if(!principalList.contains(write)){
				principalList.add(write);
			}
		}
		return principalList;
	}
	private String[] getAddressString(NetworkInterface networkInterface) {
		        InterfaceAddress ia = getAddress(networkInterface);
		        String[] ipHost = new String[2] ;
		        
		        if(ia != null && ia.getAddress() != null && ia.getAddress() instanceof Inet4Address) {
		        	ipHost[0]=PROTOCOL +((Inet4Address) ia.getAddress()).getHostName()+":"+PORT+DOMAIN;
		        	ipHost[1]=PROTOCOL +((Inet4Address) ia.getAddress()).getHostAddress()+":"+PORT+DOMAIN;
		        }
		        
		        return ipHost;     
		    }
	
	/**
	 * Prefers the first IPv4 address; otherwise falls back to the first address of any family, or
	 * null for an interface without addresses.
	 */
	private static InterfaceAddress getAddress(NetworkInterface networkInterface){
		        List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();
		        for(InterfaceAddress ia : addresses) {
		            if(ia.getAddress() instanceof Inet4Address)
		                return ia;
		        }
		        
		        return addresses.size() > 0 ? addresses.get(0) : null;
			}	
	public void setendpointurl(){
		// Runs its scan once per controller; LOADED is set only after a scan without exceptions,
		// so a failed scan is retried on the next timer tick or mouse-over.
		if(!LOADED) {
			try {
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			    if(networkInterfaces != null) {
			       
			    	List<String> urlInserted =new ArrayList<String>();
			        while(networkInterfaces.hasMoreElements()) {
			            NetworkInterface ni = networkInterfaces.nextElement();
			            // Only interfaces that are up take part, and one named "sss" is skipped.
			            if(ni.isUp() && !"sss".equals(ni.getName())) {
			                String[] addressString = getAddressString(ni);
			                // The address URL is listed before the host-name URL, and a URL
			                // already shown for an earlier interface is not added again.
			                if(addressString[1] != null && ! urlInserted.contains(addressString[1])){
			                	urlInserted.add(addressString[1]);
			                	infolayout.appendChild(new Label(addressString[1]));
			                }
			                if(addressString[0] != null && ! urlInserted.contains(addressString[0])){
			                	urlInserted.add(addressString[0]);
			                	infolayout.appendChild(new Label(addressString[0]));
			                }
			              
			            }
			        }
			        
			        // The main label gets the first URL collected, and the loading images are
			        // hidden only when at least one URL was found.
			        if(! urlInserted.isEmpty()){	
			        endpointurlLabel.setValue(urlInserted.get(0));
			        imageLoader.setVisible(false);
			        imageLoader2.setVisible(false);
			        }
			    }
				LOADED=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@ZkEvent(id = "endpointurl", event = "onMouseOver")
	public void onSelectEndpointurl(){
		 setendpointurl();
	}
	/**
	 * Picks the authorization set to show: on init the one in serviceConfig, after the popup the
	 * "authorizationSet" entry of its result map. It updates the button label with the selection
	 * count and returns the set, or null when args is null or holds no set.
	 */
	private AuthorizationSet changeValueToSelectVarRightsButton(final Map<String, Object> args,Boolean fromInit) {
		AuthorizationSet editedSet=null;
		if(args!=null){
			if(fromInit){
				editedSet = serviceConfig.getAuthorizationSet();
			}
			else {
				editedSet = (AuthorizationSet) args.get("authorizationSet");	
			}
			if(editedSet!=null){
				final int selectedVars=getElementSelected(editedSet).size();
				final String label = Labels.getLabel("cloud.service.selectVarRightsButtonLabel");
				if(selectedVars>0){
					selectVarRightsButton.setLabel(label+" ("+selectedVars+")");
				} else{
					selectVarRightsButton.setLabel(label);
				}
			}
		}
		return editedSet;
	}
	
	@ZkEvent(event = "onChange", id = "usernameTextBox")
	public void onChangeUsername(Textbox usernameTextBox) {
		buttonBar.setDirty(true);
	}
	@ZkEvent(event = "onChange", id = "publicipTextbox")
	public void onPublicIpAddressTextbox(Textbox txt) {
		buttonBar.setDirty(true);
	}
	@ZkEvent(event = "onChange", id = "sampledSpinner")
	public void onChangeSampledSpinner(Spinner sampledSpinner) {
		buttonBar.setDirty(true);
	}
	@ZkEvent(event = "onChange", id = "timerSpinner")
	public void onChangeTimerSpinner(Spinner timerSpinner) {
		buttonBar.setDirty(true);
	}
	@ZkEvent(event = "onChange", id = "portSpinner")
	public void onChangePortSpinner(Spinner portSpinner) {
		buttonBar.setDirty(true);
	}
	@ZkEvent(event = "onChange", id = "passwordTextBox")
	public void onChangePassword(Textbox passwordTextBox) {
		buttonBar.setDirty(true);
	}
	@ZkEvent(event = "onCheck", id = "Anonymous")
	public void onCheckAnonymous(Radio Anonymous) {
		buttonBar.setDirty(true);
		usernameTextBox.setDisabled(true);
		passwordTextBox.setDisabled(true);
		Authentication.setChecked(!Anonymous.isChecked());
		serviceConfig.setAuthentication(false);
	}
	@ZkEvent(event = "onCheck", id = "Authentication")
	public void onCheckAuthentication(Radio Authentication) {
		buttonBar.setDirty(true);
		usernameTextBox.setDisabled(false);
		passwordTextBox.setDisabled(false);
		Anonymous.setChecked(!Authentication.isChecked());
		serviceConfig.setAuthentication(true);
	}
	
	@ZkEvent(event = "onCheck", id = "cbxEnableDeviceAlias")
	public void onCheckDeviceAlias(Checkbox cbxEnableDeviceAlias) {
		buttonBar.setDirty(true);
		// The flag is written to the configuration at once; onSave checks device aliases before
		// keeping it enabled.
		serviceConfig.setUseAliasDevice(cbxEnableDeviceAlias.isChecked());
	}
	@ZkEvent(event = "onClick", id = "exportOpcua")
	public void onCheckExport(Button btn) {
		aggiornamodello();
		final String REPORT_NAME="ExampleVendorReport";
		final String REPORT_AUTHOR="Example Vendor";
		final String REPORT_CREATOR="Example Vendor";
        Font font16Bold = FontFactory.getFont(FontFactory.TIMES_BOLD, 16, BaseColor.BLACK);
        Font font14BoldItalic = FontFactory.getFont(FontFactory.TIMES_BOLDITALIC, 14, BaseColor.BLACK);
        Font font14Bold = FontFactory.getFont(FontFactory.TIMES_BOLD, 14, BaseColor.BLACK);
        SimpleDateFormat timeformat = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
        Document document = new Document(PageSize.A4.rotate());
        String timestamp = timeformat.format(new Date());
        try {
        	final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	PdfWriter writer = PdfWriter.getInstance(document, byteArrayOutputStream);
	    	document.open();
	    	
	    	document.addTitle(REPORT_NAME);
	    	document.addAuthor(REPORT_AUTHOR);
	    	document.addCreator(REPORT_CREATOR);
	    	document.addCreationDate();

	    	Paragraph p=new Paragraph("Example Vendor OPC-UA Gateway", font16Bold);
			p.setAlignment(Element.ALIGN_CENTER);
			p.getFont().setSize(18);
			p.getFont().setStyle(com.itextpdf.text.Font.ITALIC);
			p.getFont().setColor(229, 43, 80);
			document.add(p);
			String dranomexPath = Sessions.getCurrent().getWebApp().getRealPath("/images/dranomex-official.jpg");
			com.itextpdf.text.Image dranomexLogoImage=null;
			dranomexLogoImage = com.itextpdf.text.Image.getInstance(dranomexPath);
			// Absolute position and size in PDF points, so the logo sits at a fixed place on the
			// page whatever text flows around it.
			dranomexLogoImage.setAbsolutePosition(440, 770);
			dranomexLogoImage.scaleAbsolute(120,50);
			document.add(dranomexLogoImage);
			String title = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("app.title");
		    p=new Paragraph(title+"");
			p.setAlignment(Element.ALIGN_CENTER);
			p.getFont().setSize(15);
			p.getFont().setStyle(com.itextpdf.text.Font.ITALIC);
			p.getFont().setColor(229, 43, 80);
			document.add(p);
			p=new Paragraph("Data "+timestamp, font14Bold);
			p.setAlignment(Element.ALIGN_RIGHT);
			p.getFont().setStyle(com.itextpdf.text.Font.ITALIC);
			document.add(p);
			XcfgService xc = WebLoggerRegistry.get(XcfgService.class);
			// A single cursor into modello shared across devices; it only works because modello
			// lists rows grouped in the same device order that this loop walks.
			int indexvariables=0;
			for(Device dev:xc.getDevices()){
				boolean devwritten=false;
				boolean samedevice=true;
				XvarService xvar = WebLoggerRegistry.get(XvarService.class);
	 			List<Item> variablelist =xvar.getItems(dev.getDeviceId(), false);
	 			PdfPTable table = null;
	 			
				for (final Item variable : variablelist) {
					// With no configuration every item counts; otherwise the device qualifies at
					// its first readable or writable item. The heading and table header are added
					// once and the break ends the search.
					if(serviceConfig==null||(serviceConfig!=null&&serviceConfig.getAuthorizationSet()!=null&&(serviceConfig.getAuthorizationSet().getReadablesList().contains(variable.getXvarElement().getGlobalId())|| 
							serviceConfig.getAuthorizationSet().getWritablesList().contains(variable.getXvarElement().getGlobalId())))){
						devwritten=true;
					   p=new Paragraph(""+dev.getDescription(), font14BoldItalic);
					   p.setAlignment(Element.ALIGN_CENTER);
					   document.add(p);
					   table = new PdfPTable(6);
					   table.setHeaderRows(1);
			           table.setWidthPercentage(102);
			           table.setSpacingBefore(25);  
			           float[] colWidth = {35f, 35f, 35f,35f,35f,25f};
			           table.setWidths(colWidth);
						PdfPCell[] arc = new PdfPCell[6];
						arc[0] = new PdfPCell(new Paragraph(Labels.getLabel("config.opcuaGW.variablename"), font14Bold));
						arc[1] = new PdfPCell(new Paragraph("GlobalId", font14Bold));
						arc[2] = new PdfPCell(new Paragraph("NamespaceIndex", font14Bold));
						arc[3] = new PdfPCell(new Paragraph("Identifier",font14Bold));
						arc[4] = new PdfPCell(new Paragraph("IdentifierType",font14Bold));
						arc[5] = new PdfPCell(new Paragraph(Labels.getLabel("config.opcuaGW.rights"),font14Bold));
						for (int i = 0; i < 6; i++) {
							table.addCell(arc[i]);
						}
						break;
					}
				}
				// Consumes rows while their device id matches the current device; the first row of
				// another device stops the loop and leaves the cursor there for the next device.
				while(indexvariables<modello.size()&&samedevice) {
					
					if((modello.get(indexvariables).getDeviceId().equals(""+dev.getDeviceId()))){
					PdfPCell[] arc = new PdfPCell[6];
					arc[0] = new PdfPCell(new Paragraph(modello.get(indexvariables).getVariableName()));
					arc[1] = new PdfPCell(new Paragraph(modello.get(indexvariables).getGlobaId()));
					arc[2] = new PdfPCell(new Paragraph(""+modello.get(indexvariables).getNamespaceIndex()));
					arc[3] = new PdfPCell(new Paragraph(modello.get(indexvariables).getIdentifier()));
					arc[4] = new PdfPCell(new Paragraph(modello.get(indexvariables).getIdentifierType()));
					arc[5] = new PdfPCell(new Paragraph(modello.get(indexvariables).getRights()));
					for (int i = 0; i < 6; i++) {
						arc[i].setFixedHeight(30);
						table.addCell(arc[i]);
					}
						indexvariables++;
					  }else samedevice=false;
					}
					// Devices without a qualifying item get no heading and no table.
					if(devwritten) document.add(table);
			}
			// The document must be closed before the stream bytes are complete enough to download.
			document.close();
			writer.close();
			// The download name is the application title, a slash and the timestamp, with a .pdf
			// suffix.
			Filedownload.save(byteArrayOutputStream.toByteArray(), "pdf",title+"/"+timestamp+".pdf");
	    } catch(Exception e) {
	    	logger.error("Error while exporting the OPC-UA PDF", e);
	    	MessageBoxUtil.showError("errMsg.genericError");
	    }  
	}
	
	@ZkEvent(event = "onCheck", id = "cbxEnableOpcuaGW")
	public void onCheckEnableOpcuaGW(Checkbox cbx) {
		buttonBar.setDirty(true);
		// Enabling is refused when there is no configuration, no authorization set or an empty
		// configuration: the box is unchecked again and an info message is shown.
		if((serviceConfig==null||(serviceConfig!=null&&serviceConfig.getAuthorizationSet()==null)||serviceConfig.isEmpty())){
			MessageBoxUtil.showInfo("errMsg.noOpcuaGw");
			cbx.setChecked(false);
		}
		// Export follows the final state of the checkbox.
		exportOpcua.setDisabled(!cbx.isChecked());
	}
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(final Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		resetInterface();
	}
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		try {
			if(serviceConfig!=null&&serviceConfig.getAuthorizationSet()!=null&&serviceConfig.isEmpty()){
					cbxEnableOpcuaGW.setChecked(false);
				}
			serviceConfig.setServiceEnabled(cbxEnableOpcuaGW.isChecked());
			serviceConfig.setSamplingNumber(sampledSpinner.getValue());
			serviceConfig.setTimerUpdate(timerSpinner.getValue());
			serviceConfig.setPort(portSpinner.getValue());
			serviceConfig.setPublicIpAddress(publicipTextbox.getValue());
			serviceConfig.setUsername(usernameTextBox.getValue());
			serviceConfig.setPassword(passwordTextBox.getValue());
			if(cbxEnableOpcuaGW.isChecked()&&cbxEnableDeviceAlias.isChecked()){
				List<String> notAliased=new ArrayList<>();
				for(Device dev:WebLoggerRegistry.get(XcfgService.class).getDevices()){
					   // Each device without an alias is listed as "id - description".
					   if(StringUtils.isBlank(dev.getAlias())) notAliased.add(dev.getDeviceId()+" - "+dev.getDescription());
				}
				if(!notAliased.isEmpty()) {
					throw new Exception(Labels.getLabel("config.opcuaGW.noalias")+"\n\n"+StringUtils.join(notAliased, ", ")+"\n\n"+Labels.getLabel("config.opcuaGW.noalias2"));
				}
				serviceConfig.setUseAliasDevice(cbxEnableDeviceAlias.isChecked());
			}
			logger.debug("Salvataggio configurazione");
			resetInterface();
			// The busy overlay is shown first and the restart goes through an echoed event, so the
			// browser shows it before the long restart in onRestartWL.
			Clients.showBusy(Labels.getLabel("weblogger.stopping"));
			Events.echoEvent("onRestartWL", self, null);
		} catch (final Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showErrorString(Labels.getLabel("config.errMsg.configSaveError")+" "+e.getMessage());
			logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
		}
	}
	private void resetInterface() {
		// Syncs the checkbox and export button with the configuration's enabled flag and marks the
		// form clean.
		boolean gwEnabled = serviceConfig.isServiceEnabled();
		cbxEnableOpcuaGW.setChecked(gwEnabled);
		exportOpcua.setDisabled(!gwEnabled);
		buttonBar.setDirty(false);
		}
	
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(final Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			wlCtl.shutdownWeblogger();
			configurationManager.saveConfiguration(serviceConfig);
			wlCtl.startWeblogger(true);
			Clients.clearBusy();
			Executions.sendRedirect(null);//NULL e' come fare REDIRECT a se stesso.
		} catch (final Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}
	
	/**
	 * Reads the license flag once and caches it; a failing license lookup is cached as false.
	 */
	public boolean modbusGatewayIsLicenseEnabled(){
		if(enabledModbusGateway==null){
			try {
				enabledModbusGateway=((LicenseInfo)WebLoggerRegistry.get(LicenseInfo.class)).isModbusGW();
			} catch (final Exception e) {
				enabledModbusGateway=Boolean.FALSE;
			}
		}
		return enabledModbusGateway;
	}
	public List<OpcuaGridRowModel> getModello() {
		return modello;
	}
	public void setModello(List<OpcuaGridRowModel> modello) {
		this.modello = modello;
	}
	/**
	 * Adds a device heading to the document and returns a five-column table with orange header
	 * cells; rows are left to the caller.
	 */
	public PdfPTable createTable(final Device dev,Document document) throws DocumentException {
		Paragraph p=new Paragraph("dev sn :"+dev.getDescription());
		p.setAlignment(Element.ALIGN_CENTER);
		p.getFont().setSize(15);
		p.getFont().setStyle(com.itextpdf.text.Font.ITALIC);
		p.getFont().setColor(229, 43, 80);
		document.add(p);
		PdfPTable table = new PdfPTable(5);
		table.setHeaderRows(1);
        table.setWidthPercentage(102);
        table.setSpacingBefore(11);
        table.setSpacingAfter(11);
        float[] colWidth = {40F, 40F, 40F,40F,40F};
        table.setWidths(colWidth);
		PdfPCell[] arc = new PdfPCell[5];
		arc[0] = new PdfPCell(new Paragraph("VariableName"));
		arc[0].setBackgroundColor(BaseColor.ORANGE);
		arc[1] = new PdfPCell(new Paragraph("GlobalId"));
		arc[1].setBackgroundColor(BaseColor.ORANGE);
		arc[2] = new PdfPCell(new Paragraph("NamespaceIndex"));
		arc[2].setBackgroundColor(BaseColor.ORANGE);
		arc[3] = new PdfPCell(new Paragraph("Identifier"));
		arc[3].setBackgroundColor(BaseColor.ORANGE);
		arc[4] = new PdfPCell(new Paragraph("IdentifierType"));
		arc[4].setBackgroundColor(BaseColor.ORANGE);
		for (int i = 0; i < 5; i++) {
			table.addCell(arc[i]);
		}
		return table; 
	} 

/**
 * Opens the rights popup as a modal window with the current set, service type and close notifier.
 * After the window is shown, the page is marked dirty and updateUI runs; checkCondition can veto
 * the whole call.
 */
protected void openModalWindow(final String zulSource,final ServiceType serviceType,final AuthorizationSet authorizationSet, final PopupCloseNotifier variablesRightsPopupCloseNotifier) {
		logger.debug("Open Window");
		if(checkCondition()) {		
			final Map<String, Object> args = new HashMap<String, Object>();
			args.put("authorizationSet",authorizationSet);
			args.put("serviceType", serviceType);
			args.put("popupCloseNotifier", variablesRightsPopupCloseNotifier);
			final Window window = (Window) Executions.createComponents(zulSource, null, args);	
			try {
				window.doModal();
			} catch (final Exception e) {
				logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro",e);
				MessageBoxUtil.showError("errMsg.genericError");
			}
			buttonBar.setDirty(true);
			updateUI();
		}
	}

	/**
	 * Check if put condition for the selected service
	 */
	protected Boolean checkCondition() {
		return true;
	}

	/**
	 * Update view level for the selected service
	 */
	protected void updateUI() {
		// Keeps the log time delay at 1 or more, so a stored 0 becomes 1.
		if(serviceConfig.getLogTimeDelay()<1){
			serviceConfig.setLogTimeDelay(1);
		}
	}
	@ZkEvent(id="selectVarRightsButton",event="onClick")
	public void onSelectVarRightsButtonPressed(){
		// The popup receives serviceConfig's current set; the notifier stores whatever set comes
		// back on OK.
		openModalWindow(OPCUA_VARIABLES,ServiceType.OPC_UA, serviceConfig.getAuthorizationSet(),variablesRightsPopupCloseNotifier);
	}
	/**
	 * Same lazy, cached license check as for the Modbus gateway, using the OPC UA gateway flag.
	 */
	public boolean opcuaGatewayIsLicenseEnabled(){
		if(enabledOpcuaGateway==null){
			try {
				enabledOpcuaGateway=((LicenseInfo)WebLoggerRegistry.get(LicenseInfo.class)).isOpcuaGW();
			} catch (final Exception e) {
				enabledOpcuaGateway=Boolean.FALSE;
			}
		}
		return enabledOpcuaGateway;
	}

}
