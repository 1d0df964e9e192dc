/*
 * Builds the editable grid row for one MQTT broker port in a ZK settings page, and writes every
 * edit straight into the MqttPort being rendered. render builds a detail panel through
 * createPortDetail: address, port, credentials, an optional Wallix account selector, and buttons
 * to test the connection and add a certificate. It then adds a header cell with the broker name
 * and licence-gated TeamViewer and Hono toggle icons, and finally a delete button. Each editable
 * widget also fires the caller's changeListener. A ComponentsBean filled by createPortDetail lets
 * changeVisibilityHono hide the credentials once Hono is switched on. Certificates and keys go
 * into the stores handled by KeyStoreLoader, under aliases built from the broker name plus a fixed
 * suffix.
 */
package com.dranomex.weblogger.web.client.controller.config.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.services.mqtt.MqttCertificateEnum;
import com.dranomex.weblogger.services.mqtt.MqttSyncBroker;
import com.dranomex.weblogger.wall4iot.Wall4IoTReachabilityMonitorTask;
import com.dranomex.weblogger.wall4iot.beans.CredentialResponseBean;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.io.ByteSource;

import cz.datalite.zk.annotation.ZkModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Detail;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Mqtt Broker Renderer class
 * 
 *
 */
public class MqttBrokerRenderer implements RowRenderer {

	/**
	 * Written to only when a test connection fails.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MqttBrokerRenderer.class);
	
	/**
	 * The same "true" string is used for both hflex and vflex on the components built here.
	 */
	private static final String HFLEX_TRUE = "true";
	/**
	 * Shared with the caller: a port is appended here when the user confirms its deletion and
	 * every check passes.
	 */
	private List<MqttPort> toDelete;
	/**
	 * The model behind the grid. isThereSameBrokerName scans it for duplicates, and a confirmed
	 * delete removes the port from it.
	 */
	private ListModelList portsModel;
	/**
	 * Added to each editable widget ahead of the local handler, so the caller hears of every edit
	 * made through these rows.
	 */
	private final EventListener changeListener;
	
	/**
	 * Read once in the constructor and shared by every row; it decides whether the Wallix radio
	 * and listbox rows are added to the detail grid.
	 */
	private boolean wallixEnabled = false;
	/**
	 * Snapshot taken at construction; when false, the Wallix radio shows a warning icon and
	 * tooltip but stays selectable.
	 */
	private boolean wallixReachable = false;

	/**
	 * Each PEM parse in generatePemPrimaryKey replaces this reader with a new one.
	 */
	private PEMParser reader;

	public MqttBrokerRenderer(ListModelList portsModel,
			EventListener changeListener, List<MqttPort> toDelete) {
		this.portsModel = portsModel;
		this.toDelete = toDelete;
		this.changeListener = changeListener;
		// True only when the property exists and its value parses as true; Boolean.parseBoolean
		// ignores case, so "TRUE" also counts. A missing property gives false.
		this.wallixEnabled =
				PropertiesDAO.retrievePropertyByName(Props.WALLIX_ACTIVE.name()) != null ?
						Boolean.parseBoolean(
								PropertiesDAO.retrievePropertyValueByName(Props.WALLIX_ACTIVE.name())) : false;
		this.wallixReachable = Wall4IoTReachabilityMonitorTask.isWallixServerReachable();
	}

	/**
	 * Check broker name
	 * 
	 * @param brokerName
	 * @return
	 */
	private Boolean isThereSameBrokerName(String brokerName) {		
		// Names are trimmed and compared ignoring case, so "Broker1 " matches "broker1". A null
		// name on either side matches nothing. The row being edited is in the model too, so its
		// current name counts as a match.
		Boolean trovato = false;
		for (Object list : new ListModelList(portsModel)) {
			MqttPort p = (MqttPort) list;
			if (p.getBrokerName()!=null && brokerName!=null && p.getBrokerName().trim().equalsIgnoreCase(brokerName.trim())) {
				trovato = true;
				break;
			}
		}		
		return trovato;
	}
	
	/**
	 * True when the registered licence allows at least one TeamViewer service. Any exception from
	 * the lookup, such as no LicenseInfo or a null count, gives false, which hides the TeamViewer
	 * icons.
	 */
	@ZkModel
	public boolean hasTeamViewerLicensed() {
		try {
			return (((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class))
					.getTeamviewerCount().intValue() > 0);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Same pattern as the TeamViewer check, using the Hono services count; any lookup exception
	 * gives false.
	 */
	@ZkModel
	public boolean hasHonoLicensed() {
		try {
			return (((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class))
					.getHonoServicesCount().intValue() > 0);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Gates the Hono toggle icons in render; any lookup exception gives false and the icons are
	 * left out of the row.
	 */
	@ZkModel
	public boolean hasHonoleoLicensed() {
		try {
			return (((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class))
					.getHonoleoServicesCount().intValue() > 0);
		} catch (Exception e) {
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.zkoss.zul.RowRenderer#render(org.zkoss.zul.Row, java.lang.Object)
	 */
	@Override
	public void render(Row row, Object data) throws Exception {
		// The detail is built before anything else, so the ComponentsBean is filled by the time
		// changeVisibilityHono runs at the end of render.
		final MqttPort port = (MqttPort) data;

		// Marks the field as mandatory by rewriting the colon: a label "Broker name:" becomes
		// "Broker name *: ".
		final Label brokerName = new Label(Labels.getLabel("mqtt.label.brokerName").replace(":", " *: "));
		final Textbox textBoxName = new Textbox(port.getBrokerName());
		final Image certImage = new Image("/images/key.png");
		final String iconStyle = "padding-left: 5px; cursor:pointer; vertical-align: middle;";
		// Filled by createPortDetail and read by changeVisibilityHono, both at render time and
		// from the Hono icon handlers.
		ComponentsBean components = new ComponentsBean();
		
		// The certificate button inside the detail receives certImage and textBoxName so it can
		// show the icon and lock the name after the popup closes.
		Detail portDetail = createPortDetail(port, changeListener, certImage, textBoxName,components);
		
		// The two TeamViewer images work as one toggle: when licensed, exactly one of them is
		// visible, matching the port's flag.
		final Image teamviewerImageOK = new Image("/images/teamviewercheck.png");
		final Image teamviewerImage = new Image("/images/teamviewernocheck.png");
		// A null flag counts as off, so a port that has never been set shows the unchecked image.
		teamviewerImage.setVisible(hasTeamViewerLicensed() && (port.isTeamvieweragent() == null || port.isTeamvieweragent() == false));
		teamviewerImage.setStyle(iconStyle);
		teamviewerImage.setTooltiptext(Labels.getLabel("mqtt.service.addteamviewer"));
		teamviewerImage.addEventListener("onClick", changeListener);
		// Enabling TeamViewer needs no MQTT service and no Hono service bound to this port id. &&
		// stops at the first failing check, so the user sees a single error box.
		teamviewerImage.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				//controllo sui servizi
				if(validateMqttServices(port.getPortId()) && validateHonoServices(port.getPortId())) {
					port.setTeamvieweragent(true);
					teamviewerImage.setVisible(false);
					teamviewerImageOK.setVisible(true);
				}
			}
		});
		
		// Shown only when the flag is explicitly true; a null flag falls to the unchecked image.
		teamviewerImageOK.setVisible(hasTeamViewerLicensed()  && (port.isTeamvieweragent() != null && port.isTeamvieweragent() == true));
		teamviewerImageOK.setStyle(iconStyle);
		teamviewerImageOK.setTooltiptext(Labels.getLabel("mqtt.service.addteamviewer"));
		teamviewerImageOK.addEventListener("onClick", changeListener);
		// Turning TeamViewer off is refused while a TeamViewer service still uses this port id;
		// the validator shows the error itself.
		teamviewerImageOK.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				//controllo sui servizi
				if(validateTeamviewerServices(port.getPortId())){
					port.setTeamvieweragent(false);
					teamviewerImageOK.setVisible(false);
					teamviewerImage.setVisible(true);
				}
			}
		});
		
		// Computed once for the initial visibility; the click handlers read and write the port's
		// flag directly.
		final Boolean isHonoAgent = port.isHonoagent() != null && port.isHonoagent() == true;
		final Image leonardoImageChecked = new Image("/images/leonardoiconcheck.png");
		final Image leonardoImage = new Image("/images/leonardoicon.png");
		leonardoImage.setVisible(hasHonoleoLicensed() && !isHonoAgent);
		leonardoImage.setStyle(iconStyle);
		leonardoImage.setTooltiptext(Labels.getLabel("mqtt.service.addhono"));
		leonardoImage.addEventListener("onClick", changeListener);
		// Enabling Hono needs no MQTT and no TeamViewer service on this port. On success,
		// changeVisibilityHono clears and hides the username and password.
		leonardoImage.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				//controllo sui servizi
				if(validateMqttServices(port.getPortId()) && validateTeamviewerServices(port.getPortId())) {
					port.setHonoagent(true);
					leonardoImage.setVisible(false);
					leonardoImageChecked.setVisible(true);
					changeVisibilityHono(port,components);		
				}
			}
		});
		leonardoImageChecked.setVisible(hasHonoleoLicensed() && isHonoAgent);
		leonardoImageChecked.setStyle(iconStyle);
		leonardoImageChecked.setTooltiptext(Labels.getLabel("mqtt.service.addhono"));
		leonardoImageChecked.addEventListener("onClick", changeListener);
		// Turning Hono off is refused while a Hono service references this port id. On success the
		// credentials row comes back empty, because it was cleared when Hono was turned on.
		leonardoImageChecked.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				//controllo sui servizi
				if(validateHonoServices(port.getPortId())){
					port.setHonoagent(false);
					leonardoImageChecked.setVisible(false);
					leonardoImage.setVisible(true);
					changeVisibilityHono(port,components);	
				}
			}
		});
		
		
		// A certificate counts as present when the selected method string is not blank.
		Boolean visible = !StringUtils.isBlank(port.getCertificateselected());
		certImage.setVisible(visible);
		certImage.setTooltiptext(Labels.getLabel("mqtt.service.addCertificatePresent"));
		certImage.setStyle("padding-left: 5px; vertical-align: middle;");
		
		// The name is locked while a certificate is set, because every keystore alias for this
		// port is the broker name plus a suffix; a new name would look up different entries.
		textBoxName.setReadonly(visible);
		
		textBoxName.addEventListener("onChange", changeListener);
		// A duplicate name shows an error and clears both the text box and the port's name to
		// null, leaving the port without a name.
		textBoxName.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (!isThereSameBrokerName(textBoxName.getValue())){
					port.setBrokerName(textBoxName.getValue());
				} else {
					MessageBoxUtil.showError("mqtt.service.addBrokerNameError");
					textBoxName.setValue(null);
					port.setBrokerName(null);
				}
			}
		});

		textBoxName.setStyle("font-weight: bold; width: 200px;");

		// The detail goes in first, so it is the row's first child and provides its expandable
		// panel.
		row.appendChild(portDetail);

		Cell cell = new Cell();
		cell.setStyle("background-color:transparent; border-right: none;");
		cell.appendChild(brokerName);
		cell.appendChild(textBoxName);
		cell.appendChild(certImage);
		
		// Without a licence the icons are not even added to the cell, so their visibility flags
		// have no effect.
		if (hasTeamViewerLicensed()) {
			cell.appendChild(teamviewerImage);
			cell.appendChild(teamviewerImageOK);
		}
		if (hasHonoleoLicensed()) {
			cell.appendChild(leonardoImage);
			cell.appendChild(leonardoImageChecked);
		}
		
		
		row.appendChild(cell);

		Button deleteButton = new Button();
		deleteButton.setLabel(Labels.getLabel("mqtt.button.delete"));
		deleteButton.setImage("/images/trash_16.png");

		deleteButton.addEventListener("onClick", changeListener);
		// Only an onOK answer starts the checks. A port passing all four checks is moved to
		// toDelete and removed from the model, which makes the grid drop the row.
		deleteButton.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				MessageBoxUtil.showQuestion("mqtt.confirmDeletePort",
						new EventListener() {
							@Override
							public void onEvent(Event event) throws Exception {
								if (event.getName().equals("onOK") &&
										validateAllDeviceConnected(port.getPortId())
										) { //Solo se c'è conferma dall'utente per il delete 
									toDelete.add(port);
									portsModel.remove(port);
								}
							}
						});
			}
		});
		row.appendChild(deleteButton);
		// Applied once after building, so a port that already has Hono on opens with its
		// credentials row hidden and the test button disabled.
		changeVisibilityHono(port,components);	
	}
	

	/**
	 * The test-button null check guards against a bean that has not been filled yet, since
	 * createPortDetail sets that button last. Hono on clears the username and password in both the
	 * port and the boxes, hides the row and disables testing. Hono off only shows the row again;
	 * the old values stay empty.
	 */
	private void changeVisibilityHono(MqttPort port, ComponentsBean components) {
		if (components.getTestConnectionButton() !=null && port != null ) {
			if (port.isHonoagent() != null && port.isHonoagent().booleanValue() == true) {
				port.setUserName(null);
				port.setPassword(null);
				components.getUsernameBox().setValue("");
				components.getPasswordBox().setValue("");
				components.getSecondRow().setVisible(false);
				components.getTestConnectionButton().setDisabled(true);
			} else {
				components.getSecondRow().setVisible(true);
				components.getTestConnectionButton().setDisabled(false);
			}
		}
		
	}

	/**
	 * Checks run in the order TeamViewer, Hono, MQTT, devices. Short-circuiting stops at the first
	 * conflict, so only one error box appears.
	 */
	private boolean validateAllDeviceConnected(Integer portId) {
		return validateTeamviewerServices(portId) && validateHonoServices(portId) && validateMqttServices(portId) && validateServices(portId);
	}
	
	/**
	 * Builds a fresh manager on each call and scans every MQTT service configuration. The first
	 * one whose port id equals portId shows "MQTT Broker_<serviceId>" in the error and returns
	 * false. A null portId matches nothing and passes.
	 */
	private Boolean validateMqttServices(Integer portId) {
		ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
		List<Integer> servicesIdsList = configurationManager
				.getServicesIdsList(ServiceType.MQTT);
		
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.MQTT);
			if (configuration instanceof MqttServiceConfiguration) {
				MqttServiceConfiguration c = (MqttServiceConfiguration) configuration;
				if (c.getMqttPortId() != null && c.getMqttPortId().equals(portId)) {
					MessageBoxUtil.showError("mqtt.errMsg.impossibleDeleteMQTTService", 
							new Object[]{("MQTT Broker_" + c.getServiceId())});
					return false;// Impossibile cancellare porta mqtt perchè c'è un servizio attaccato ad essa
				}
			}
		}
		return true;
	}
	
	/**
	 * Same scan over TeamViewer configurations, matched on their TeamViewer port id; the error
	 * names "Teamviewer Broker_<serviceId>".
	 */
	private Boolean validateTeamviewerServices(Integer portId) {
		ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
		List<Integer> servicesIdsList = configurationManager
				.getServicesIdsList(ServiceType.TEAMVIEWER);
		
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.TEAMVIEWER);
			if (configuration instanceof TeamviewerServiceConfiguration) {
				TeamviewerServiceConfiguration c = (TeamviewerServiceConfiguration) configuration;
				if (c.getTeamviewerPortId() != null && c.getTeamviewerPortId().equals(portId)) {
					MessageBoxUtil.showError("mqtt.errMsg.impossibleDeleteMQTTService", 
							new Object[]{("Teamviewer Broker_" + c.getServiceId())});
					return false;// Impossibile cancellare porta mqtt perchè c'è un servizio attaccato ad essa
				}
			}
		}
		return true;
	}
	
	/**
	 * Hono configurations are matched on their MQTT port id; the error names "Hono
	 * Broker_<serviceId>".
	 */
	private Boolean validateHonoServices(Integer portId) {
		ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
		List<Integer> servicesIdsList = configurationManager
				.getServicesIdsList(ServiceType.HONO);
		
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.HONO);
			if (configuration instanceof HonoServiceConfiguration) {
				HonoServiceConfiguration c = (HonoServiceConfiguration) configuration;
				if (c.getMqttPortId() != null && c.getMqttPortId().equals(portId)) {
					MessageBoxUtil.showError("mqtt.errMsg.impossibleDeleteMQTTService", 
							new Object[]{("Hono Broker_" + c.getServiceId())});
					return false;// Impossibile cancellare porta mqtt perchè c'è un servizio attaccato ad essa
				}
			}
		}
		return true;
	}
	
	/**
	 * Devices from the registered XcfgService are matched on port id, and the error text carries
	 * the first matching device's description.
	 */
	private Boolean validateServices(Integer portId) {
		XcfgService service = WebLoggerRegistry.get(XcfgService.class); 
		List<Device> devicesList = service.getDevices();
				
		for (Device d :devicesList) {
			if (d.getPortId() != null && d.getPortId().equals(portId)) {
				MessageBoxUtil.showError("mqtt.errMsg.impossibleDelete", 
						new Object[]{d.getDescription()});
				return false;// Impossibile cancellare porta mqtt perchè c'è un servizio attaccato ad essa
			}
		}
		return true;
	}
	

	/**
	 * Add certificate
	 * 
	 * @param port
	 * @param certImage
	 * @param changeListener
	 * @param textBoxName
	 * @return
	 */
	private Button createMqttAddCertificateButton(final MqttPort port,
			final Image certImage, final EventListener changeListener, final Textbox textBoxName) {
		// One map per button, reused on every click; each click overwrites every key before the
		// popup opens.
		final Map<String, Object> args = new HashMap<>();
		
		// Receives the popup's results; only the variant taking a parameter map does any work.
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {
			
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				Boolean certificateLoaded = true;
				String brokerName = port.getBrokerName();
				// The broker name is captured before anything else, and every keystore alias
				// written below is built from it.
				port.setProtocol( (String) returnParams.get("PROTOCOL"));
				port.setCertificateselected((String) returnParams.get("CERTIFICATE_SELECTED_VALUE_IN_COMBO"));
				port.setClientId((String) returnParams.get("CLIENT_ID"));
				
				String certificateselected = port.getCertificateselected();
				// A blank method sends control to the else branch, which wipes the stored key and
				// keystore secrets and shows an error.
				certificateLoaded = !StringUtils.isBlank(certificateselected);
				/*
				 *detect which auth method is currently selected and update the MQTT port with the proper credentials 
				 */
				if (certificateLoaded) {
					try {
						// Registers the BouncyCastle provider that the "BC" key converter in
						// generatePemPrimaryKey needs. The JCA ignores a second registration of an
						// already installed provider.
						Security.addProvider(new BouncyCastleProvider());
						Certificate certificateAuthority = null;
						Boolean inError = false;
						// The selected string is mapped to an enum constant; constants with no
						// case here change nothing in the stores.
						switch (MqttCertificateEnum.getValue(certificateselected)) {
							case CA_CERTIFICATE_FILE:
								// A CA certificate is stored only when the popup returned one;
								// otherwise the existing entry under that alias is kept.
								if (returnParams.get("CA_CERTIFICATE_FILE")!=null) {
									Certificate certificate = (Certificate) returnParams.get("CA_CERTIFICATE_FILE");
									KeyStoreLoader.getInstance().setCertificateInMQTTStore(brokerName + "CA_CERTIFICATE_FILE", certificate);
								}
								break;
								
							case SELF_SIGNED_CERTIFICATES:
								port.setSelfSignedCertificatesClientKeyPassword((String) returnParams.get("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD"));
								port.setSelfSignedCertificatesPemFormatted((Boolean) returnParams.get("SELF_SIGNED_CERTIFICATES_PEM_FORMATTED"));
								
								if (returnParams.get("SELF_SIGNED_CERTIFICATES_CA_FILE")!=null) {
									certificateAuthority = (Certificate) returnParams.get("SELF_SIGNED_CERTIFICATES_CA_FILE");
									KeyStoreLoader.getInstance().setCertificateInMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CA_FILE", certificateAuthority);
								}
								if (returnParams.get("SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE")!=null) {
									Certificate certificate = (Certificate) returnParams.get("SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE");
									KeyStoreLoader.getInstance().setCertificateInMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE", certificate);
								}
								
								/*
								 * The SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE may be a file that is readable by the user or not. If not readable, than in the MqttPort we have been
								 * stored the password used to encrypt the key file (the one entered by the user in the password field in the MQTT Add Certificate popup window) 
								 * that can be used to decrypt the key (from the keystore after we inserted it into it). 
								 */
								byte[] key = returnParams.get("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE")!=null ? (byte[]) returnParams.get("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE") : null;
								
								PrivateKey keyPrivate=null;
								// No new key file but a stored password: the current private key
								// is reloaded from the MQTT store under brokerName + "keyPrivate",
								// unlocked with the decrypted password.
								if (key ==null && !StringUtils.isBlank(port.getSelfSignedCertificatesClientKeyPassword())) {
									try {
										String passwordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesClientKeyPassword());
										keyPrivate = (PrivateKey) KeyStoreLoader.getInstance().getMqttStore().getKey(brokerName+"keyPrivate", passwordDecrypted.toCharArray());
									} catch (UnrecoverableKeyException | NoSuchAlgorithmException e) {
										MessageBoxUtil.showErrorString(e.getMessage());
									}
								}
									
								// The key, whether parsed from new bytes or reloaded, is written
								// back under the same alias. Its chain holds certificateAuthority,
								// which is set only when this popup returned a CA file.
								if (key!=null || keyPrivate!=null) {
									try {
										PrivateKey privateKey = generatePemPrimaryKey(port, key, keyPrivate);
										if (privateKey!=null) {
											String passwordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesClientKeyPassword());
											passwordDecrypted = StringUtils.isBlank(passwordDecrypted) ? "" : passwordDecrypted;
											KeyStoreLoader.getInstance().getMqttStore().setKeyEntry(brokerName+"keyPrivate", privateKey, passwordDecrypted.toCharArray(), new Certificate[] {certificateAuthority});
										} else {
											// No key could be produced, so the certificate icon is
											// hidden and the name box is unlocked at the end of
											// the callback.
											certificateLoaded = false;
										}
									} catch (Exception e) {
										MessageBoxUtil.showErrorString(e.getMessage());
										certificateLoaded = false;
									}
								}
								break;
								
							case SELF_SIGNED_CERTIFICATES_IN_KEYSTORES:
								// These values are stored on the port as the popup returned them;
								// the click handler decrypts the same fields before the popup
								// opens.
								port.setSelfSignedCertificatesInKeystoresPemFormatted((Boolean) returnParams.get("TRUSTED_PEM_FORMATTED"));
								port.setSelfSignedCertificatesInKeystoresTrustedKeystoreAlias((String) returnParams.get("TRUSTED_KEYSTORE_ALIAS"));
								port.setSelfSignedCertificatesInKeystoresTrustedKeystorePassword((String) returnParams.get("TRUSTED_KEYSTORE_PASSWORD"));
								port.setSelfSignedCertificatesInKeystoresClientPassword((String) returnParams.get("TRUSTED_CLIENT_KEYSTORE_PASSWORD"));
								port.setSelfSignedCertificatesInKeystoresClientKeyPairAlias((String) returnParams.get("TRUSTED_CLIENT_KEYPAIR_ALIAS"));
								port.setSelfSignedCertificatesInKeystoresClientKeyPairPassword((String) returnParams.get("TRUSTED_CLIENT_KEYPAIR_PASSWORD"));
								
								byte[] trustedKeystore = returnParams.get("TRUSTED_KEYSTORE_FILE") != null ? (byte[]) returnParams.get("TRUSTED_KEYSTORE_FILE") : null;
								byte[] clientKeystore = returnParams.get("TRUSTED_CLIENT_KEYSTORE_FILE") != null ? (byte[]) returnParams.get("TRUSTED_CLIENT_KEYSTORE_FILE") : null;

								// Both stores are replaced even if the first call fails; inError
								// is set when either call returns false.
								Boolean createOrReplaceMqttTruststore = KeyStoreLoader.getInstance().createOrReplaceMqttTruststore(trustedKeystore, brokerName);
								Boolean createOrReplaceMqttKeystore = KeyStoreLoader.getInstance().createOrReplaceMqttKeystore(clientKeystore, brokerName);
								inError = !createOrReplaceMqttTruststore || !createOrReplaceMqttKeystore;
								if (inError) {
									MessageBoxUtil.showError("mqtt.service.addCertificateError");
								}
								
								break;

							default:
						}					
						// Shown for the CA and self-signed cases, and for the keystore case only
						// when both store replacements succeeded.
						if (!inError) {
							MessageBoxUtil.showInfo("mqtt.service.addCertificateOk", new Object[] {brokerName});
						}
					} catch (KeyStoreException e) {
						MessageBoxUtil.showError("mqtt.service.addCertificateError");
						e.printStackTrace();	
					} catch (WebloggerKeyStoreException e) {
						MessageBoxUtil.showError("mqtt.service.addCertificateError");
						e.printStackTrace();
				}
				
			} else {
				// Clears the client key password and every keystore field so that no stale secret
				// stays with a port that has no certificate method.
				port.setSelfSignedCertificatesClientKeyPassword(null);
				port.setSelfSignedCertificatesInKeystoresPemFormatted(null);
				port.setSelfSignedCertificatesInKeystoresTrustedKeystoreAlias(null);
				port.setSelfSignedCertificatesInKeystoresTrustedKeystorePassword(null);
				port.setSelfSignedCertificatesInKeystoresClientPassword(null);
				port.setSelfSignedCertificatesInKeystoresClientKeyPairAlias(null);
				port.setSelfSignedCertificatesInKeystoresClientKeyPairPassword(null);
				MessageBoxUtil.showError("mqtt.service.addCertificateError");
			}
				// The key icon and the name lock follow certificateLoaded, in the same way render
				// sets them at first display.
				certImage.setVisible(certificateLoaded);
				textBoxName.setReadonly(certificateLoaded);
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
		Button addCertificate = new Button();
		addCertificate.setLabel(Labels.getLabel("mqtt.button.addCertificate"));
		addCertificate.setHflex(HFLEX_TRUE);
		addCertificate.addEventListener("onClick", changeListener);
		addCertificate.addEventListener("onClick", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				// A blank broker name is refused, because every keystore alias read below is built
				// from it.
				String brokerName = port.getBrokerName();
				if (StringUtils.isBlank(brokerName)) {
					MessageBoxUtil.showError("mqtt.error.insertBrokerName");
				} else {
					args.put("popupCloseNotifier", popupCloseNotifier);
					/*
					 *Pass to the credentials insertion popup the stored value for the auth method (from the MqttPort)
					 */
					args.put("CERTIFICATE_SELECTED_VALUE_IN_COMBO", port.getCertificateselected());
					args.put("PROTOCOL", port.getProtocol());
					args.put("CLIENT_ID", port.getClientId());
					args.put("CA_CERTIFICATE_FILE", KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "CA_CERTIFICATE_FILE"));
					args.put("SELF_SIGNED_CERTIFICATES_CA_FILE", KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CA_FILE"));
					args.put("SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE", KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE"));
					// With no method chosen, no key is fetched. Otherwise the key is read under
					// brokerName + "keyPrivate", and a null stored password is tried as "".
					if (port.getCertificateselected()==null) {
						args.put("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE", null);
					} else {
						try {
							String passwordDecrypted = port.getSelfSignedCertificatesClientKeyPassword()!=null ? 
									PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesClientKeyPassword()) : "";
							args.put("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE", KeyStoreLoader.getInstance().getMqttStore().getKey(brokerName + "keyPrivate", passwordDecrypted.toCharArray()));
						} catch (UnrecoverableKeyException e) {
							MessageBoxUtil.showErrorString("Hai inserito la password errata. Inserisci quella corretta");
						}
					}
					args.put("SELF_SIGNED_CERTIFICATES_PEM_FORMATTED", port.isSelfSignedCertificatesPemFormatted());
					args.put("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD", port.getSelfSignedCertificatesClientKeyPassword());
	
					args.put("TRUSTED_PEM_FORMATTED", port.isSelfSignedCertificatesInKeystoresPemFormatted());
					
					// Each stored secret is decrypted before it is handed to the popup, and a null
					// becomes "" so the popup fields start empty.
					args.put("TRUSTED_KEYSTORE_ALIAS", port.getSelfSignedCertificatesInKeystoresTrustedKeystoreAlias()!=null ? PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresTrustedKeystoreAlias()) : "");
					args.put("TRUSTED_KEYSTORE_PASSWORD", port.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword()!=null ? PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword()) : "");
					args.put("TRUSTED_CLIENT_KEYSTORE_PASSWORD", port.getSelfSignedCertificatesInKeystoresClientPassword()!=null ? PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresClientPassword()) : "");
					args.put("TRUSTED_CLIENT_KEYPAIR_ALIAS", port.getSelfSignedCertificatesInKeystoresClientKeyPairAlias()!=null ? PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresClientKeyPairAlias()) : "");
					args.put("TRUSTED_CLIENT_KEYPAIR_PASSWORD", port.getSelfSignedCertificatesInKeystoresClientKeyPairPassword()!=null ? PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresClientKeyPairPassword()) : "");
					
					// Existing trust store and client keystore contents for this broker are passed
					// in so the popup can show what is already set.
					args.put("TRUSTED_KEYSTORE_FILE", KeyStoreLoader.getInstance().getKeystore(KeyStoreLoader.getSTORE_MQTT_TRUSTSTORE(), brokerName));
					args.put("TRUSTED_CLIENT_KEYSTORE_FILE", KeyStoreLoader.getInstance().getKeystore(KeyStoreLoader.getSTORE_MQTT_KEYSTORE(), brokerName));
					
					// The port itself is passed along too, so the popup has the whole port, not
					// just the copied fields.
					args.put("MQTT_PORT", port);
					
					// Creates the popup from its ZUL page with the prepared args; a failure while
					// showing it modally gives a generic error box.
					final Window window = (Window) Executions.createComponents(
							"/config/communication/mqttAddCertificate.zul", null,
							args);
					
					try {
						window.doModal();
					} catch(Exception e) {
						MessageBoxUtil.showError("errMsg.genericError");
					}
				}
			}
		});
		return addCertificate;
	}

	/**
	 * Generate a private key. If no key from the keystore is given, the PEM
	 * key file is parsed: encrypted key pairs, private key infos and plain
	 * key pairs are supported.
	 * 
	 * @param port
	 *            holds the encrypted password of the key
	 * @param key
	 *            file bytes
	 * @param keyPrivate
	 *            key already read from the keystore, or null
	 * @return PrivateKey
	 * @throws IOException
	 */
	private PrivateKey generatePemPrimaryKey(MqttPort port, byte[] key, PrivateKey keyPrivate)
			throws IOException {
		// The password is decrypted even when a ready key is passed in, and a blank result becomes
		// "" for the PEM decryptor.
		String passwordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesClientKeyPassword());
		passwordDecrypted = StringUtils.isBlank(passwordDecrypted) ? "" : passwordDecrypted;
		PrivateKey privateKey = null;

		if (keyPrivate==null) {
			// Only the first PEM object is read. An encrypted key pair is decrypted with the
			// password, a PrivateKeyInfo is converted directly, and anything else is cast to
			// PEMKeyPair; an exception there reaches the caller, which shows it and marks the
			// certificate as not loaded.
			reader = new PEMParser(new InputStreamReader(ByteSource.wrap(key).openStream()));
			Object object = reader.readObject();
			PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(passwordDecrypted.toCharArray());
			// "BC" resolves only after the BouncyCastle provider is registered in the certificate
			// callback.
			JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
	
			KeyPair keyPair;
			if (object instanceof PEMEncryptedKeyPair) {
				keyPair = converter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decProv));
				privateKey = keyPair.getPrivate();
			} else if (object instanceof PrivateKeyInfo) {
				privateKey = converter.getPrivateKey((PrivateKeyInfo) object);
			} else {
				keyPair = converter.getKeyPair((PEMKeyPair) object);
				privateKey = keyPair.getPrivate();
			}

		} else {
			privateKey = keyPrivate;
		}
		
		return privateKey;
	}

	/**
	 * Create test connection button
	 * @param port
	 * @param usernameBox
	 * @param passwordBox
	 * @param addressBox
	 * @param PortBox
	 * @return
	 */
	private Button createMqttAddTestButton(final MqttPort port,
			final Textbox usernameBox, final Textbox passwordBox,
			final Textbox addressBox, final Intbox PortBox) {
		Button testConnectionButton = new Button();
		testConnectionButton
				.setLabel(Labels.getLabel("mqtt.button.testConnection"));
		testConnectionButton.setHflex(HFLEX_TRUE);
		testConnectionButton.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				try {
					// The current box values are copied into the port before connecting, so a test
					// also updates the port, without firing changeListener.
					port.setTcpAddress(addressBox.getValue());
					port.setServicePort(PortBox.getValue());
					// Math.round(Math.random()) is 0 or 1, so the second argument is 100 or 101.
					MqttSyncBroker broker = new MqttSyncBroker(port,
							(int) Math.round(Math.random()) + 100);

					// Credentials are set only when either box has text; a blank password becomes
					// an empty char array, so a username alone still connects with "".
					if (!StringUtils.isEmpty(usernameBox.getValue())
							|| !StringUtils.isEmpty(passwordBox.getValue())) {
						broker.getConnectionOptions().setUserName(
								usernameBox.getValue());
						String value = StringUtils.isBlank(passwordBox.getValue()) ? "" : passwordBox.getValue();
						broker.getConnectionOptions().setPassword(
								value.toCharArray());
					}
					broker.setBrokerConnectionOptions(broker
							.getConnectionOptions());
					// Connect then disconnect; any exception on the way is logged and shown with
					// its message.
					broker.connect();
					broker.disconnect();
					MessageBoxUtil.showInfo("mqtt.connection.success");
				} catch (Exception e) {
					logger.error("[MqttBrokerRenderer]", e);
					MessageBoxUtil
							.showError("mqtt.connection.failed",
									new Object[] { e.getMessage() });
				}
			}
		});
		return testConnectionButton;
	}

	/**
	 * Create port detail
	 * 
	 * @param port
	 * @param changeListener
	 * @param certImage
	 * @param textBoxName
	 * @param components
	 * @return
	 */
	public Detail createPortDetail(final MqttPort port,
			final EventListener changeListener, final Image certImage,
			final Textbox textBoxName, ComponentsBean components) {


		// Four columns. Rows run address and port, then the Wallix radio and listbox rows when
		// Wallix is enabled, then username and password, then the two buttons in cells spanning
		// two columns each.
		Grid portParam = new Grid();
		Columns cols = new Columns();
		portParam.appendChild(cols);
		cols.appendChild(new Column());
		cols.appendChild(new Column());
		cols.appendChild(new Column());
		cols.appendChild(new Column());
		Rows rows = new Rows();
		portParam.appendChild(rows);
		Row firstRow = new Row();
		Row wallixRadioRow = new Row();
		Row wallixListboxRow = new Row();
		Row secondRow = new Row();
		Row thirdRow = new Row();

		firstRow.setVflex(HFLEX_TRUE);
		wallixRadioRow.setVflex(HFLEX_TRUE);
		wallixListboxRow.setVflex(HFLEX_TRUE);
		secondRow.setVflex(HFLEX_TRUE);
		thirdRow.setVflex(HFLEX_TRUE);

		final Label addressLabel = new Label(
				Labels.getLabel("mqtt.ports.brokerTcpAddress"));
		final Label portLabel = new Label(
				Labels.getLabel("mqtt.ports.brokerPort"));
		final Label usernameLabel = new Label(
				Labels.getLabel("mqtt.ports.username"));
		final Label passwordLabel = new Label(
				Labels.getLabel("mqtt.ports.password"));
		final Textbox addressBox = new Textbox(port.getTcpAddress());
		addressBox.addEventListener("onChange", changeListener);
		addressBox.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				port.setTcpAddress(addressBox.getValue());
			}
		});
		final Intbox portBox = new Intbox(port.getServicePort());
		portBox.addEventListener("onChange", changeListener);
		portBox.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				port.setServicePort(portBox.getValue());
			}
		});
		final Textbox usernameBox = new Textbox(port.getUserName());
		usernameBox.addEventListener("onChange", changeListener);
		usernameBox.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				port.setUserName(usernameBox.getValue());
			}
		});
		// Masked input; its value is copied into the port on each change.
		final Textbox passwordBox = new Textbox(port.getPassword());
		passwordBox.setType("password");
		passwordBox.addEventListener("onChange", changeListener);
		passwordBox.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				port.setPassword(passwordBox.getValue());
			}
		});
		final Cell wallixRadioCell = new Cell();
		final Cell listboxCell = new Cell();
		final Listbox wallixAccounts = new Listbox();
		final Radiogroup wallixSelectorRadio = new Radiogroup(); 

		final Radio manualRadioSelector = new Radio(Labels.getLabel("sql.wallix.manualradio"));
		final Radio wallixRadioSelector = new Radio(Labels.getLabel("sql.wallix.wallixserviceradio"));

		// The Wallix radio and listbox each fill the three columns after their label.
		listboxCell.setColspan(3);
		listboxCell.appendChild(wallixAccounts);
		wallixRadioCell.setColspan(3);
		wallixRadioCell.appendChild(wallixSelectorRadio);
		wallixAccounts.setMold("select");
		wallixAccounts.setItemRenderer(new ListitemRenderer() {
			public void render(Listitem item, Object data) throws java.lang.Exception {
				item.setLabel(((WallixModel)data).getTarget());
				if (!((WallixModel)data).isAvailable()) item.setStyle("text-decoration:line-through");
				item.setValue((CredentialResponseBean)data);
			}
		});

		// The selected item's label, which is the target name, is stored as the port's Wallix
		// account before the caller is notified.
		wallixAccounts.addEventListener("onSelect", new EventListener(){
			public void onEvent(Event event) throws Exception {
				port.setMQTTwallixaccount(wallixAccounts.getSelectedItem().getLabel());
				changeListener.onEvent(event);
			}
		});

		// When Wallix is enabled and the port already has an account, the listbox is filled and
		// the manual credential boxes are disabled.
		wallixRadioSelector.setChecked(wallixEnabled && !StringUtils.isEmpty(port.getMQTTwallixaccount()));
		if (wallixRadioSelector.isChecked()) {
			updateWallixListboxModel(port, wallixAccounts);
			usernameBox.setDisabled(true);
			passwordBox.setDisabled(true);
		}
		if (!wallixReachable) {
			wallixRadioSelector.setImage("/images/warning.png");
			wallixRadioSelector.setTooltiptext(Labels.getLabel("sql.wallix.unreachable"));
		}
		// The checked state is set again from the account alone; the listbox row visibility and
		// the manual radio below follow this second value.
		wallixRadioSelector.setChecked(!StringUtils.isEmpty(port.getMQTTwallixaccount()));
		// Choosing Wallix shows and reloads the account list, and clears and disables the username
		// and password in both widgets and the port.
		wallixRadioSelector.addEventListener("onCheck", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				wallixListboxRow.setVisible(wallixRadioSelector.isChecked());
				updateWallixListboxModel(port, wallixAccounts);
				usernameBox.setValue("");
				port.setUserName(null);
				usernameBox.setDisabled(true);
				passwordBox.setValue("");
				port.setPassword(null);
				passwordBox.setDisabled(true);
				changeListener.onEvent(event);
			}
		});

		manualRadioSelector.setChecked(!wallixRadioSelector.isChecked());
		// Choosing manual hides the list, re-enables the credential boxes and removes the stored
		// Wallix account.
		manualRadioSelector.addEventListener("onCheck", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				wallixListboxRow.setVisible(false);
				usernameBox.setDisabled(false);
				passwordBox.setDisabled(false);
				wallixAccounts.setSelectedItem(null);
				port.setMQTTwallixaccount(null);
				changeListener.onEvent(event);
			}
		});

		wallixListboxRow.appendChild(new Label(Labels.getLabel("sql.wallix.credentials")));
		wallixListboxRow.appendChild(listboxCell);
		wallixListboxRow.setVisible(wallixRadioSelector.isChecked());
		wallixSelectorRadio.appendChild(wallixRadioSelector);
		wallixSelectorRadio.appendChild(manualRadioSelector);

		wallixRadioRow.appendChild(new Label(Labels.getLabel("wallix.title")));
		wallixRadioRow.appendChild(wallixRadioCell);

		addressBox.setHflex(HFLEX_TRUE);
		portBox.setHflex(HFLEX_TRUE);
		usernameBox.setHflex(HFLEX_TRUE);
		passwordBox.setHflex(HFLEX_TRUE);

		firstRow.appendChild(addressLabel);
		firstRow.appendChild(addressBox);
		firstRow.appendChild(portLabel);
		firstRow.appendChild(portBox);

		secondRow.appendChild(usernameLabel);
		secondRow.appendChild(usernameBox);
		secondRow.appendChild(passwordLabel);
		secondRow.appendChild(passwordBox);

		Cell cell1 = new Cell();
		Cell cell2 = new Cell();
		cell1.setStyle("background-color:transparent");
		cell2.setStyle("background-color:transparent");
		cell1.setColspan(2);
		cell2.setColspan(2);

		Button testConnectionButton = createMqttAddTestButton(port,
				usernameBox, passwordBox, addressBox, portBox);
		
		cell1.appendChild(testConnectionButton);
		cell2.appendChild(createMqttAddCertificateButton(port, certImage,
				changeListener, textBoxName));

		thirdRow.appendChild(cell1);
		thirdRow.appendChild(cell2);

		rows.appendChild(firstRow);
		// Without Wallix the two rows are built but never attached, so the grid shows only
		// address, credentials and buttons.
		if (wallixEnabled) {
			rows.appendChild(wallixRadioRow);
			rows.appendChild(wallixListboxRow);
		}
		rows.appendChild(secondRow);
		rows.appendChild(thirdRow);

		// Opened by default, so the port's settings are visible as soon as the row is rendered.
		Detail detail = new Detail();
		detail.setOpen(true);
		detail.appendChild(portParam);
		
		// The bean is filled only here, after every widget exists; changeVisibilityHono treats a
		// missing test button as not ready.
		components.setUsernameBox(usernameBox);
		components.setPasswordBox(passwordBox);
		components.setSecondRow(secondRow);
		
		components.setTestConnectionButton(testConnectionButton);
		
		return detail;
	}

	/**
	 * Rebuilds the items each time. The port's stored account goes first and is selected even if
	 * it is no longer offered. Each offered target is then added once, skipping the one whose
	 * label matches. Example: stored "A", targets [A, B] gives items A (selected), B. A null
	 * target list leaves only the stored account.
	 */
	private void updateWallixListboxModel(MqttPort port, Listbox wallixAccounts) {
		String actualSelectedWallixAccount = port.getMQTTwallixaccount();
		wallixAccounts.getChildren().clear();
		Listitem selectedItem = null;
		if (!StringUtils.isEmpty(actualSelectedWallixAccount)){
			selectedItem = (
					new Listitem(actualSelectedWallixAccount, 
					new WallixModel(actualSelectedWallixAccount, 
					Wall4IoTReachabilityMonitorTask.checkAccountPasswordAvailability(actualSelectedWallixAccount)))
			);
			selectedItem.setSelected(true);
			wallixAccounts.appendChild(selectedItem);
		}	

		List<String> availablesTarget = Wall4IoTReachabilityMonitorTask.getAvailableTargets();
		if (availablesTarget!=null) {
			for (String target : availablesTarget) {
				// the already selected account has been added above
				if (selectedItem == null || !(target.equals(selectedItem.getLabel()))) {
					wallixAccounts.appendChild(new Listitem(target, new WallixModel(target, Wall4IoTReachabilityMonitorTask.checkAccountPasswordAvailability(target))));
				}
			}
		}
	}

	/**
	 * Wallix inner model class
	 */
	private class WallixModel {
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
