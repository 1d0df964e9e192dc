/*
 * Backs a ZK settings page that loads, tests and saves the connection details for a remote
 * credential server: the active flag, host, port, username and password. doAfterCompose fills the
 * form from stored properties and a stored credential, and installs the grid renderer.
 * checkCredentials fills the grid with targets named in weblogger.properties, merged with targets
 * the server reports. onSave persists the values through PropertiesDAO and CredentialsDAO when the
 * connection test passes; saveAndRestart then echoes onRestartWL, which restarts the services. All
 * handlers share the dirty flag on buttonBar, which marks unsaved edits.
 */
package com.dranomex.weblogger.web.client.controller.config.cloudServices;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.CredentialsDAO;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.bean.Credential;
import com.dranomex.weblogger.dao.bean.WebloggerProperty;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.wall4iot.Wall4iotRequests;
import com.dranomex.weblogger.wall4iot.beans.CredentialResponseBean;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.api.Textbox;

@Controller
@ZkController(name = "wall4IoTControllerCtl")
public class Wall4IoTController extends DLComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(Wall4IoTController.class);

	@Autowired
	private WebLoggerController ctl;
	
	@ZkComponent
	private Textbox hostnameTextbox;
	
	@ZkComponent
	private Textbox usernameTextbox;

	@ZkComponent
	private Textbox passwordTextbox;
	
	@ZkComponent
	private Intbox portIntbox;
	
	@ZkComponent
	private Button testButton;
	
	@ZkComponent
	private Button retrieveCredentialsButton;
	
	@ZkComponent
	private Label testLabel;
		
	@ZkComponent
	private Grid credentialsGrid;
	
	@ZkComponent
	Checkbox activateServiceCheckbox;
	
	@ZkComponent
	private ButtonBar buttonBar;
	
	// Stored Wallix credential; its ID is used to update the existing row on save
	private Credential wallixCredential;
	
	/*
	 *	This method will be executed to setup the UI:
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		// One listener instance serves all five inputs. The text and number boxes set the dirty
		// flag on a mouse click, not on a value change, so clicking into a field marks the form
		// dirty even if nothing is typed.
		DirtyButtonEventListener dirtyButtonEvtListener = new DirtyButtonEventListener();
		activateServiceCheckbox.addEventListener(Events.ON_CHECK, dirtyButtonEvtListener);
		hostnameTextbox.addEventListener(Events.ON_CLICK, dirtyButtonEvtListener);
		portIntbox.addEventListener(Events.ON_CLICK, dirtyButtonEvtListener);
		usernameTextbox.addEventListener(Events.ON_CLICK, dirtyButtonEvtListener);
		passwordTextbox.addEventListener(Events.ON_CLICK, dirtyButtonEvtListener);
		
		// Each field below is set only when its key is in the returned map; otherwise it keeps
		// whatever value the page gave it.
		Map<String, String> wallixProps = PropertiesDAO.retrieveProperties(new String[] {Props.WALLIX_ACTIVE.name(),
				Props.WALLIX_HOSTNAME.name(), Props.WALLIX_PORT.name(), Props.WALLIX_CREDENTIAL_ID.name()});
		
		if (wallixProps.containsKey(Props.WALLIX_ACTIVE.name()))
			this.activateServiceCheckbox.setChecked(Boolean.parseBoolean(wallixProps.get(Props.WALLIX_ACTIVE.name())));
		
		if (wallixProps.containsKey(Props.WALLIX_HOSTNAME.name()))
			this.hostnameTextbox.setValue(wallixProps.get(Props.WALLIX_HOSTNAME.name()));
		
		// Integer.parseInt throws on a stored port that is not a decimal integer, which aborts the
		// rest of this setup, including installing the grid renderer.
		if (wallixProps.containsKey(Props.WALLIX_PORT.name()))
			this.portIntbox.setValue(Integer.parseInt(wallixProps.get(Props.WALLIX_PORT.name())));
			
		if (wallixProps.containsKey(Props.WALLIX_CREDENTIAL_ID.name())) {
			// The loaded credential is kept in a field so onSave can pass its ID and update that
			// row; when it stays null, onSave passes a null ID instead.
			wallixCredential = CredentialsDAO.retrieveCredentialById(Integer.parseInt(wallixProps.get(Props.WALLIX_CREDENTIAL_ID.name())));
			
			if (wallixCredential != null) {
				usernameTextbox.setValue(wallixCredential.getUsername());
				passwordTextbox.setValue(wallixCredential.getPassword());
			}
		}
		
		// Called once per ModelBean in the grid model. Each row gets three children in order: a
		// cell with the target stacked over its description, a status image, and the comma-joined
		// names of the services using the target.
		credentialsGrid.setRowRenderer(new RowRenderer() {
			@Override
			public void render(Row row, Object data) throws Exception {
				
				ModelBean dt = (ModelBean) data;
				
				Label label = new Label(dt.getWallixCredentialBean().getTarget());
				Label description = new Label(dt.getWallixCredentialBean().getApplication_description());
				description.setStyle("font-size: 12px");
				Label services = new Label(dt.getServicesUsing());
				Image img = null;
				 
				// Targets known only from properties are struck through and get the close icon
				// without contacting the server. For server-reported targets, a password lookup is
				// made with the current form values, so rendering N such rows makes N requests. A
				// non-empty password gives the online icon, and a null or empty one gives the
				// offline icon.
				if (dt.isAvailableOnWallix() == false) {
					label.setStyle("text-decoration:line-through");
					img = new Image("/images/close.png");
					img.setTooltiptext(Labels.getLabel("wallix.tooltip.notavailable"));
				}
				else {
					String password = Wall4iotRequests.checkForPasswordsFromWallixServer(hostnameTextbox.getValue(), portIntbox.getValue(), usernameTextbox.getValue(), passwordTextbox.getValue(), dt.getWallixCredentialBean().getTarget());
					if (!StringUtils.isEmpty(password)) {
						img = new Image("/images/online.png");
						img.setTooltiptext(Labels.getLabel("wallix.tooltip.available"));
					} else {
						img = new Image("/images/offline.png");
						img.setTooltiptext(Labels.getLabel("wallix.tooltip.notavailable"));
					}
				}
					
				Cell cell = new Cell();
				Vlayout vlayout = new Vlayout();					
				cell.appendChild(vlayout);
				vlayout.appendChild(label);
				vlayout.appendChild(description);
				
				row.appendChild(cell);			
				row.appendChild(img);
				row.appendChild(services);
			}
		});
	}
	
	/*
	 * Respond to a click on the test button:
	 */
	@ZkEvent(id = "testButton", event = "onClick")
	public void testButton(UploadEvent evt) {
		// Shows an info message key when the test passes, and an error key when it fails or when a
		// field is missing.
		if (testConnection()) 
			MessageBoxUtil.showInfo("wallix.message.1");
		else
			MessageBoxUtil.showError("wallix.message.2");	
	}

	private boolean testConnection() {
		boolean res = false;
		
		// Returns false without any request when a required field is blank.
		if (areAllNeededDataAvailable()) {	
			res = Wall4iotRequests.checkForWall4iotServerAvailable(hostnameTextbox.getValue(), portIntbox.getValue(), usernameTextbox.getValue(), passwordTextbox.getValue());
		}
		
		return res;
	}
	
	@ZkEvent(id = "activateServiceCheckbox", event = "onClick")
	public void onActivateCheckbox(Event event) throws Exception {
		// This click and the ON_CHECK listener both set the dirty flag, so one toggle can set it
		// twice, which is harmless.
		logger.debug("Annullamento richiesto");
		buttonBar.setDirty(true);	
	}
	
	@ZkEvent(id = "retrieveCredentialsButton", event = "onClick")
	public void checkCredentials() {

		// Keyed by target name, so each target appears at most once in the grid.
		Map<String, ModelBean> availableTargets = new HashMap<>();
		
		// retrieve all the targets that are already configured by the user
		List<String> fromConfig = getServiceConfiguredTargetsFromProperties();
		if (fromConfig != null)
			fromConfig.forEach(targetFromConfig -> {
				// A placeholder bean carrying only the target name is marked unavailable, so the
				// renderer strikes it through.
				CredentialResponseBean fakeBean = new CredentialResponseBean();
				fakeBean.setTarget(targetFromConfig);
				availableTargets.put(targetFromConfig, 
						new ModelBean(fakeBean, false, retrieveServiceNameOfUsedTarget(fakeBean.getTarget())));
			});
		
		if (areAllNeededDataAvailable()) {	
			List<CredentialResponseBean> credentials = Wall4iotRequests.checkForAvailableWallixCredentials(hostnameTextbox.getValue(), portIntbox.getValue(), usernameTextbox.getValue(), passwordTextbox.getValue());
			if (credentials != null)
				credentials.forEach((cred) -> {
					// A server result for the same key replaces the placeholder. Example:
					// properties name "a" and "b", and the server returns "b" and "c". The grid
					// then shows "a" struck through, while "b" and "c" appear as available with
					// full beans.
					ModelBean bean = availableTargets.put(cred.getTarget(),
							new ModelBean(cred, true, retrieveServiceNameOfUsedTarget(cred.getTarget())));
				});
		}
		
		// Row order follows HashMap iteration, so it is unspecified.
		credentialsGrid.setModel(new ListModelList(availableTargets.values()));
	}	
	
	private boolean areAllNeededDataAvailable() {
		// True only when hostname, username and password are non-empty and the port is set;
		// StringUtils.isEmpty treats both null and "" as empty.
		return !(StringUtils.isEmpty(hostnameTextbox.getValue()) ||
				portIntbox.getValue() == null ||
				StringUtils.isEmpty(usernameTextbox.getValue()) ||
				StringUtils.isEmpty(passwordTextbox.getValue()));
	}
	
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		buttonBar.setDirty(false);
	}
	
	/**
	 * Gathers the services that refer to the target from two sources and returns their names
	 * joined by ", ", or an empty string when there are none. The Set drops duplicates, and the
	 * join order is unspecified.
	 */
	private String retrieveServiceNameOfUsedTarget(String target) {
		
		Set<String> usedServices = new HashSet<>();
		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		Iterator<String> it = propConfig.getKeys();
		for (; it.hasNext(); ) {
			String key = it.next();
			// Any key whose value equals the target counts, not only keys with the prefix. replace
			// strips "wallix_account_" where present and leaves other keys unchanged.
			if (propConfig.getString(key).equals(target))
				usedServices.add(key.replace("wallix_account_", ""));
		}
		
		// retrieve used target from ports
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		for (Port port: xcfgService.getPorts()) {
			// Ports with no account set are skipped; for a match, the broker name is added as the
			// service name.
			if (port instanceof MqttPort && !StringUtils.isEmpty(((MqttPort) port).getMQTTwallixaccount())) {
				if (((MqttPort) port).getMQTTwallixaccount().equals(target))
					usedServices.add(((MqttPort) port).getBrokerName());
			}
		}

		return String.join(", ", usedServices);
	}
		
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		logger.debug("Salvataggio richiesto");

		// Properties and the credential are written only if the connection test passes. Otherwise
		// a deactivation still stores the flag, while an active service shows the error and keeps
		// the form dirty, with no restart.
		if (testConnection()) {
			// The flag is stored as "true" or "false", which Boolean.parseBoolean reads back on
			// load. The port is stored as a decimal string, which Integer.parseInt reads back.
			PropertiesDAO.insertOrUpdateProperty(new WebloggerProperty(Props.WALLIX_ACTIVE.name(), String.valueOf(activateServiceCheckbox.isChecked()), Props.WALLIX_ACTIVE.name()));
			PropertiesDAO.insertOrUpdateProperty(new WebloggerProperty(Props.WALLIX_HOSTNAME.name(), hostnameTextbox.getValue(), Props.WALLIX_HOSTNAME.name()));
			PropertiesDAO.insertOrUpdateProperty(new WebloggerProperty(Props.WALLIX_PORT.name(), String.valueOf(portIntbox.getValue()), Props.WALLIX_PORT.name()));
			try {
				// The returned ID is stored as WALLIX_CREDENTIAL_ID so the next page load finds
				// this credential.
				int credentialId = CredentialsDAO.insertOrUpdateCredential(wallixCredential != null ? Integer.valueOf(wallixCredential.getId()) : null, usernameTextbox.getValue(), passwordTextbox.getValue());
				PropertiesDAO.insertOrUpdateProperty(new WebloggerProperty(Props.WALLIX_CREDENTIAL_ID.name(), String.valueOf(credentialId), Props.WALLIX_CREDENTIAL_ID.name()));
			} catch (SQLException e) {
				// A failure is only logged; the properties above stay written, and the flow still
				// clears the dirty flag and restarts.
				logger.error(e.getMessage());
			}
		} else if (activateServiceCheckbox.isChecked()) {
			// The early return keeps the form dirty and skips the restart.
			MessageBoxUtil.showError("wallix.message.2");
			return;
		} else {
			// Only the flag is written here; any stored host, port and credential are left as they
			// were.
			PropertiesDAO.insertOrUpdateProperty(new WebloggerProperty(Props.WALLIX_ACTIVE.name(), String.valueOf(false), Props.WALLIX_ACTIVE.name()));
		}
		buttonBar.setDirty(false);
		saveAndRestart();
	}
	
	/*
	 * Attiva il processo asincrono di salvataggio e restart dei servizi WL
	 */
	private void saveAndRestart() {
		logger.debug("Salvataggio configurazione");
		// showBusy and then echoEvent delivers onRestartWL in a later request, so the busy overlay
		// reaches the browser before the restart runs.
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		Events.echoEvent("onRestartWL", self, null);
	}	
	
	/*
	 * Esegui il riavvio dei servizi WL
	 */
	// DLComposer binds no onXxx methods: the echoed event reaches this one through @ZkEvent.
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		// clearBusy runs on both the success and the failure path, so the overlay is not left
		// showing.
		logger.debug("Riavvio WebLogger");
		try {
			ctl.restartWeblogger();
			Clients.clearBusy();
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
		}
	}
	
	/**
	 * An inner class, so it reaches the outer controller's buttonBar.
	 */
	class DirtyButtonEventListener implements EventListener {

		@Override
		public void onEvent(Event event) throws Exception {
			buttonBar.setDirty(true);			
		}
		
	}

	/**
	 * Collects the values of every key whose name contains "wallix" anywhere, treating each value
	 * as a target. The HashSet drops duplicate values, and the list order is unspecified.
	 */
	private List<String> getServiceConfiguredTargetsFromProperties() {
		
		Set<String> usedTarget = new HashSet<>();
		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		Iterator<String> it = propConfig.getKeys();
		for (; it.hasNext(); ) {
			String key = it.next();
			if (key.contains("wallix"))
				usedTarget.add(propConfig.getString(key));
		}
		
		return new ArrayList<>(usedTarget);
	}
	
	/**
	 * Row model for credentialsGrid. It holds a server bean or a placeholder, an availability flag
	 * that chooses how the renderer styles the row, and the text of the services using the target.
	 */
	class ModelBean {

		private CredentialResponseBean wallixCredentialBean;
		private boolean availableOnWallix;
		private String servicesUsing;
		
		public ModelBean(CredentialResponseBean wallixCredentialBean, boolean available, String servicesUsing) {
			this.wallixCredentialBean = wallixCredentialBean;
			this.availableOnWallix = available;
			this.servicesUsing = servicesUsing;
		}

		public CredentialResponseBean getWallixCredentialBean() {
			return wallixCredentialBean;
		}
		public void setWallixCredentialBean(CredentialResponseBean wallixCredentialBean) {
			this.wallixCredentialBean = wallixCredentialBean;
		}
		public boolean isAvailableOnWallix() {
			return availableOnWallix;
		}
		public void setAvailableOnWallix(boolean availableOnWallix) {
			this.availableOnWallix = availableOnWallix;
		}
		public String getServicesUsing() {
			return servicesUsing;
		}
		public void setServicesUsing(String servicesUsing) {
			this.servicesUsing = servicesUsing;
		}
	}
}
