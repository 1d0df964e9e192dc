/*
 * Backs the AWS service settings page. On compose it loads every stored AWS configuration into its
 * own tab, or creates one new configuration if none exist. It also shows whether a client
 * certificate is already in the key store. Tab additions and removals, and credentials returned by
 * the certificate popup, are held only in this controller's fields and maps until Save. Save first
 * provisions or removes the AWS IoT certificate, then validates the pending configurations, writes
 * deletions followed by saves through AWSCFG, and notifies the scheduler of each one.
 */
package com.dranomex.weblogger.web.client.controller.config.awsService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxAwsServicesValidator;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.varrightsselector.VariableAndVirtualVariablesUtil;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.iot.AWSIot;
import com.amazonaws.services.iot.AWSIotClientBuilder;
import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.amazonaws.services.iot.model.AttachThingPrincipalRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateResult;
import com.amazonaws.services.iot.model.CreatePolicyRequest;
import com.amazonaws.services.iot.model.CreateThingRequest;
import com.license4j.LicenseText;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Image;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Button;
import org.zkoss.zul.api.Checkbox;

/**
 * Controller of the AWS service configuration page. It manages one dynamic tab for each AWS service configuration and the
 * client certificate used to connect to AWS IoT.
 */
@Controller
@ZkController(name = "awsServiceCtl")
public class AwsServiceController extends DLComposer {

	private static final long serialVersionUID = 7647205031196505893L;
	private static final Logger logger = LoggerFactory.getLogger(AwsServiceController.class);

	/**
	 * The permanent "add" tab; addTabPanel keeps it after every service tab so it stays the last
	 * one.
	 */
	@ZkComponent
	private Tab addTab;
	@ZkComponent
	private ButtonBar buttonBar;
	/**
	 * Hidden checkbox handed to every service panel; init makes it invisible.
	 */
	@ZkComponent
	private Checkbox trigger;
	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;
	@ZkComponent
	private Window awsServiceWindow;
	/**
	 * Disabled while a certificate is present, so only one certificate can be loaded at a time.
	 */
	@ZkComponent
	private Button certificateButton;
	@ZkComponent
	private Image keycertificate;
	
	/**
	 * Its visibility doubles as the page's record of whether a certificate should exist:
	 * IsValidSave reads it to choose between provisioning and removing the certificate.
	 */
	@ZkComponent
	private  Image certificateRemove;
	
	/**
	 * These four values stay null until the certificate popup returns with OK. IsValidSave uses
	 * them for the AWS client, and createDocumentPolicy uses them for the policy ARNs.
	 */
	private String secretKeyString;
	
	private  String accessKeyString;
	
	private  String regionString;
	
	private  String accountIdString;
	
	protected PopupCloseNotifier popupCloseNotifier;
	
    @Autowired
    private WebLoggerController wlCtl;
    
    @Autowired		
	private WLWebClientPathUtil pathUtil;

	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	PropertiesConfiguration propConfig;

	/**
	 * Source of the stored AWS service ids and of new configurations, each with its own service
	 * id.
	 */
	ServiceConfigurationManager configurationManager;

	RemoveTabNotifier removeNotifier;

	/**
	 * Map with the configurations of the editable services. These configurations will be saved by the onSave event
	 */
	private Map<Integer, AwsServiceConfiguration> configToSaveMap;

	/**
	 * Map with the configurations associated with the services to be deleted. These configurations will be removed by the
	 * onSave event
	 */
	private Map<Integer, AwsServiceConfiguration> configToRemoveMap;

	EventListener dirtyEventListener;

	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	
	/**
	 * Set in init and used later by IsValidSave to drop the stored certificate.
	 */
	KeyStoreLoader keyStore;

	/**
	 * Loading of weblogger.properties and creation of the pending maps happen here, before any ZK
	 * component is wired.
	 */
	public AwsServiceController() {
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		configToSaveMap = new HashMap<>();
		configToRemoveMap = new HashMap<>();
		configurationManager = new ServiceConfigurationManager();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Wires the annotated components; everything below relies on them being set.
		super.doAfterCompose(comp);
		dirtyEventListener = new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}

		};

		// Must exist before init, because addTabPanel passes it to every panel. It acts only if
		// the id is still pending save, so a second call for the same id does nothing. The
		// configuration moves to the remove map so onSave deletes it. The loops match the ids set
		// in addTabPanel: for idx 4, the panel "tab_4" and the tab "Aws_4".
		removeNotifier = new RemoveTabNotifier() {

			@Override
			public void tabIdToRemove(int idx) {
				AwsServiceConfiguration conf = configToSaveMap.remove(idx);
				if (conf != null) {
					configToRemoveMap.put(idx, conf);
					for (Object c : tabPanels.getChildren()) {
						if (((Component) c).getId().equals("tab_" + idx)) {
							tabPanels.removeChild((Component) c);
							buttonBar.setDirty(true);
							break;
						}
					}
					for (Object c : tabs.getChildren()) {
						if (((Component) c).getId().equals("Aws_" + idx)) {
							tabs.removeChild((Component) c);
							break;
						}
					}

				}
			}

		};

		init();

		// Runs when the certificate popup confirms: it puts the page into the certificate-present
		// state and keeps the credentials for IsValidSave. The page is marked dirty because
		// nothing reaches AWS until Save.
		popupCloseNotifier = new PopupCloseNotifier() {
			
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
			
				certificateRemove.setVisible(true);
				keycertificate.setVisible(true);
				certificateButton.setDisabled(true);
				buttonBar.setDirty(true);
				secretKeyString = (String) returnParams.get("SecretKeyString");
				accessKeyString = (String) returnParams.get("AccessKeyString");
				accountIdString = (String) returnParams.get("awsAccountId");
				regionString = (String) returnParams.get("RegionString");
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
	}

	private void init() {
	
		// Only configurations of the AWS subtype become tabs; any other result for an id is
		// skipped. For example, ids [3, 5] produce the tabs Aws_3 and Aws_5.
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.AWS);
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.AWS);
			if (configuration instanceof AwsServiceConfiguration) {
				configToSaveMap.put(serviceId, (AwsServiceConfiguration) configuration);
				addTabPanel(serviceId, (AwsServiceConfiguration) configuration, false);
				
			}
		}

		// An empty stored list still yields one new, editable tab, so the page never opens without
		// a service.
		if (servicesIdsList == null || servicesIdsList.size() == 0) {
			// Lascio sempre un tab aperto: se non ho potuto leggere nessuna
			// configurazione AWS, provvedo a crearne una nuova
			AwsServiceConfiguration serviceConfig = (AwsServiceConfiguration) configurationManager.createConfig(ServiceType.AWS);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	   try {
		keyStore = KeyStoreLoader.getInstance();
		// Both the certificate and the private key must be present under "alias" for the page to
		// count as having a certificate. With either one missing, the upload button is enabled and
		// the icons are hidden.
		if (keyStore.getCertificateFromAWSStoreisLoaded("alias") && keyStore.getPrivateKeyFromAWSStoreisLoaded("alias")) {
			
			certificateRemove.setVisible(true);		
			certificateButton.setDisabled(true);
			keycertificate.setVisible(true);
		}
		else {
			certificateRemove.setVisible(false);
			certificateButton.setDisabled(false);	
			keycertificate.setVisible(false);
		}
		} catch (WebloggerKeyStoreException e) {
			e.printStackTrace();
		}
	   trigger.setVisible(false);

	}

	/**
	 * Builds one service tab from the included awsServiceConfig.zul and passes it the
	 * configuration and the shared controls. For serviceId 7, the label, the tab id and the
	 * service instance name are all "Aws_7", and the panel id is "tab_7". removeNotifier relies on
	 * these ids.
	 */
	private void addTabPanel(int serviceId, AwsServiceConfiguration config, boolean isNew) {
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();

		String name = "Aws_" + serviceId;
		newTab.setLabel(name);
		config.setServiceInstanceName(name);
		// A configuration without an authorization set gets a fresh AWS one, so the panel and
		// validateConfig always have a set to work on.
		if (config.getAuthorizationSet() == null)
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.AWS.toString()));

		newTab.setId("Aws_" + serviceId);
		tabPanel.setId("tab_" + serviceId);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("awsServiceConfig", config);
		args.put("awsButtonBar", buttonBar);
		args.put("awsRemoveNotifier", removeNotifier);
		args.put("awsTabId", serviceId);
		args.put("awsNewPanel", isNew);
		args.put("trigger", trigger);

		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/awsServiceConfig.zul", tabPanel, args);
		Component addTab = awsServiceWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);

		// Keep the "add" tab as the last one
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);

		tabPanels.appendChild(tabPanel);
	}
    
    /**
     * Opens the certificate popup modally and passes it the credentials currently held, which are
     * null the first time. The popup answers through popupCloseNotifier.
     */
    @ZkEvent(id = "certificateButton", event = "onClick")
	public void certificateloaded(org.zkoss.zul.api.Button bt)  {
    	Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("popupCloseNotifier", popupCloseNotifier);
		args.put("SecretKeyString", secretKeyString);
		args.put("AccessKeyString", accessKeyString);
		args.put("awsAccountId", accountIdString);
		args.put("RegionString", regionString);		
	
		Window window = (Window) Executions.createComponents("/config/cloud/awsAddCertificate.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
    /**
     * Only changes the UI state. The key store entry is removed later, in IsValidSave, when Save
     * finds the remove icon hidden.
     */
    @ZkEvent(id = "certificateRemove", event = "onClick")
   	public void certificateremoved(UploadEvent evt) {
   	 certificateRemove.setVisible(false);
   	 keycertificate.setVisible(false);
   	 certificateButton.setDisabled(false);
     buttonBar.setDirty(true);
   	}

	/**
	 * Event launched by clicking the Save button in the buttonbar. The settings will be saved in AWSCFG.json and the IoT policy
	 * and thing will be created in the AWS account.
	 */
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
	
		// The dirty flag is cleared before any check, so a Save rejected by a validation step
		// leaves the bar clean.
		buttonBar.setDirty(false);
		
		if (IsValidSave()) {
			 
			if (!validateConfig(configToSaveMap)) {
				return;
			}

			boolean saveFailed = false;
			// Serialize "removals" to the AWSCFG.JSON file
			for (Integer serviceId : configToRemoveMap.keySet()) {

				try {
					AWSCFG.delete(configToRemoveMap.get(serviceId));
					ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
				} catch (IOException e) {
					logger.error(e.getMessage());
					saveFailed = true;
				}
			}
			// Serialize "new / changed" to the AWSCFG.JSON file
			for (Integer serviceId : configToSaveMap.keySet()) {
				try {
					AWSCFG.save(configToSaveMap.get(serviceId));
					ISCServiceSchedulator.get().notifyConfigSaved(configToSaveMap.get(serviceId));
				} catch (IOException e) {
					logger.error(e.getMessage());
					saveFailed = true;
				}
			}

			// The success message is shown only if every delete and save succeeded.
			if (saveFailed) {
				MessageBoxUtil.showError("config.errMsg.configSaveError");
				return;
			}
			MessageBoxUtil.showInfoString(Labels.getLabel("config.saveOk"));
			buttonBar.setDirty(false);
		}
	}

	/**
	 * Check if the certificate was button was pressed and set the user in the AWS own policies.
	 * 
	 * @return boolean value
	 */
	
	public boolean IsValidSave() {
		if (certificateRemove.isVisible() && secretKeyString!=null  && accessKeyString!=null) {
			
			
			try {
					
				BasicAWSCredentials credential =new BasicAWSCredentials
						(accessKeyString,secretKeyString);
					
						AWSIotClientBuilder builder= AWSIotClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credential));
						builder.setRegion(regionString);
						
						// The client targets the region entered in the popup. Any AWS or parsing
						// error below drops to the catch block, which reports bad credentials and
						// blocks the save.
						AWSIot client=builder.build();
						CreateKeysAndCertificateRequest keysandcertreq=new CreateKeysAndCertificateRequest();
						keysandcertreq.setSetAsActive(true);
						// Asks AWS to create a new key pair and certificate that is active right
						// away. The PEM text of both comes back in the result.
						CreateKeysAndCertificateResult keysandcertres= client.createKeysAndCertificate(keysandcertreq);
						
					
						// generateCertificates reads every certificate in the PEM stream, so
						// certChain holds the whole chain that AWS returned.
						CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
						
						InputStream stream= new ByteArrayInputStream(keysandcertres.getCertificatePem().getBytes(StandardCharsets.UTF_8));
						
						@SuppressWarnings("unchecked")
						List <Certificate> certChain =(List<Certificate>) certFactory.generateCertificates(stream);
						
						 stream= new ByteArrayInputStream(keysandcertres.getKeyPair().getPrivateKey().getBytes(StandardCharsets.UTF_8));
						 
					    PrivateKey privateKey = PrivateKeyReader.getPrivateKey(stream, null);
					    
					
						// The new key pair replaces the store entry under "alias", the same alias
						// that init checks.
						if (certChain!=null && privateKey!=null)
							saveAWSStore(certChain,privateKey,"alias");
						
						// The policy may already exist
						try {
							CreatePolicyRequest attach=new CreatePolicyRequest();
							// Policy and thing names are the system name plus a fixed suffix:
							// system "plant1" gives "plant1iotscadapolicy" and
							// "plant1iotscadathing".
							attach.setPolicyName(SystemUtils.getSystemName()+"iotscadapolicy");
							attach.setPolicyDocument(createDocumentPolicy());
							client.createPolicy(attach);
						}
						catch(Exception e){}
						// The attach step runs whether or not the create call above succeeded, so
						// an existing policy with this name is reused for the new certificate.
						AttachPolicyRequest richiesta=new AttachPolicyRequest();
						richiesta.setPolicyName(SystemUtils.getSystemName()+"iotscadapolicy");
						richiesta.setTarget(keysandcertres.getCertificateArn());
						client.attachPolicy(richiesta);
					
						// The thing may already exist
						try {
							CreateThingRequest req=new CreateThingRequest();
							req.setThingName(SystemUtils.getSystemName()+"iotscadathing");
							client.createThing(req);
						}
						catch (Exception e){}
						
						// Attaching the certificate ARN as the thing's principal ties the new
						// certificate to the thing named above, whether that thing is new or
						// already existed.
						AttachThingPrincipalRequest reqthin=new AttachThingPrincipalRequest();
						reqthin.setThingName(SystemUtils.getSystemName()+"iotscadathing");
						reqthin.setPrincipal(keysandcertres.getCertificateArn()); 
						client.attachThingPrincipal(reqthin);
						
						return true;
						
				}
				catch(Exception e) {
					System.out.println(e.getMessage());
					MessageBoxUtil.showError("aws.error.credentials");
					return false;
				}
					
			}else {

				if (!certificateRemove.isVisible()) {
					
					Set<Integer> set = configToSaveMap.keySet();
					
					// A hidden remove icon means the certificate should be dropped. Because
					// enabled services would be left without a certificate, a single enabled
					// service blocks the save.
					for (Integer aux: set) {
							
						if (configToSaveMap.get(aux).isServiceEnabled()) {
							MessageBoxUtil.showError("aws.error.disableservices");
							return false;

						}
							
					}
					
					try {
						keyStore.removeCertificateFromAwsStore("alias");
					} catch (KeyStoreException e) {
						e.printStackTrace();
					}
					
					return true;	
				}
				
				// The third case: a certificate kept from before, with no new credentials, needs
				// no AWS calls.
				return true;
			}
				
		}
	
	/**
	 * Update and persist the java keystore that contains the client user certificate and key file.
	 * 
	 * @param certificate List<Certificate>
	 * @param privateKey PrivateKey
	 * @param alias String
	 */
	public void saveAWSStore (List<Certificate> certificate,PrivateKey privateKey, String alias) {
  	 	 // The store is updated in memory first and then persisted. Exceptions are caught here, so
  	 	 // IsValidSave goes on to the policy and thing steps either way.
  	 	 try {
			KeyStoreLoader keyStore= KeyStoreLoader.getInstance();
  	 	 	keyStore.updateAWSStore(certificate,privateKey,alias);
			keyStore.persistAWSStore();	
  	 	 } catch (Exception e) {
  	 	 	
  	 		 e.printStackTrace();
  	 	}

	 }

	/**
	 * Check that each configuration of the configMap has a telemetry topic and, if enabled, at least one selected variable.
	 * 
	 * @param configMap Map<Integer, AwsServiceConfiguration> 
	 * @return boolean value
	 */
	public boolean validateConfig(Map<Integer, AwsServiceConfiguration> configMap) {

		// Stops at the first invalid configuration and shows one message. An empty map passes.
		for (AwsServiceConfiguration conf : configMap.values()) {
			// A telemetry topic is required even for disabled services. The variable selection
			// below is checked only for enabled ones.
			if (StringUtils.isEmpty(conf.getTelemetryTopic())) {
				MessageBoxUtil.showError("aws.service.error.compileTelemetryTopic");
				return false;
			}
			if (VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet()) == false && conf.isServiceEnabled()) {
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Create the json document that assigned user aws own policy.
	 * 
	 * @return String 
	 */
	private String createDocumentPolicy(){
		// The policy has three statements. The first allows publish and receive on the SDK test
		// topics and on the "<system>/telemetry*", "/alarms*", "/events*" and "/commands*" topics.
		// The second allows subscribe on the matching topic filters. The third allows connect for
		// the listed client ids. Region and account come from the popup, so they must be set
		// before IsValidSave calls this.
		String policy="{\r\n" + 
				"  \"Version\": \"2012-10-17\",\r\n" + 
				"  \"Statement\": [\r\n" + 
				"    {\r\n" + 
				"      \"Effect\": \"Allow\",\r\n" +
				"      \"Action\": [\r\n" +
				"        \"iot:Publish\",\r\n" +
				"        \"iot:Receive\"\r\n" + 
				"      ],\r\n" + 
				"      \"Resource\": [\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topic/sdk/test/java\",\r\n" + 
				"       \"arn:aws:iot:"+regionString+
				":"+accountIdString+":topic/sdk/test/Python\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topic/"+SystemUtils.getSystemName()+"/telemetry*\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topic/"+SystemUtils.getSystemName()+"/alarms*\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topic/"+SystemUtils.getSystemName()+"/events*\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topic/"+SystemUtils.getSystemName()+"/commands*\"\r\n" + 
				"      ]\r\n" + 
				"    },\r\n" + 
				"    {\r\n" + 
				"      \"Effect\": \"Allow\",\r\n" + 
				"      \"Action\": [\r\n" + 
				"        \"iot:Subscribe\"\r\n" + 
				"      ],\r\n" + 
				"      \"Resource\": [\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topicfilter/sdk/test/java\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topicfilter/sdk/test/Python\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topicfilter/"+SystemUtils.getSystemName()+"/telemetry*\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topicfilter/"+SystemUtils.getSystemName()+"/alarms*\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topicfilter/"+SystemUtils.getSystemName()+"/events*\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":topicfilter/"+SystemUtils.getSystemName()+"/commands*\"\r\n" + 
				"      ]\r\n" + 
				"    },\r\n" + 
				"    {\r\n" + 
				"      \"Effect\": \"Allow\",\r\n" + 
				"      \"Action\": [\r\n" + 
				"        \"iot:Connect\"\r\n" + 
				"      ],\r\n" + 
				"      \"Resource\": [\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":client/sdk-java*\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":client/basicPubSub\",\r\n" + 
				"        \"arn:aws:iot:"+regionString+":"+accountIdString+":client/sdk-nodejs-*\"\r\n" + 
				"      ]\r\n" + 
				"    }\r\n" + 
				"  ]\r\n" + 
				"}";
		
		return policy;
	}

	/**
	 * Return the boolean which indicate whether the aws license is valid or invalid.
	 * 
	 * @return boolean condition
	 */
	private boolean validateLicense() {
		try {
			final LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			// The count passed is the number of services already pending, before the new one is
			// added. Any exception while loading or checking the license counts as invalid.
			return MaxAwsServicesValidator.validate(license, configToSaveMap.size());
		} catch (Exception e) {
			logger.error("Licenza non valida per AWS o numero massimo di servizi configurabili raggiunto");
			return false;
		}
	}


	/**
	 * Restarts WebLogger by reloading the page, so that everything mapped from the xcfg, the menu, the pages with the graphical
	 * representation of the devices, etc. is refreshed.
	 * 
	 * @param event
	 */
	public void onRestartWL(Event event) {

		logger.debug("Riavvio WebLogger");
		try {
			// Reload di tutto il web-logger. Trucchetto per ripulire e refreshare tutto (rif. di WLCTL)
			Executions.sendRedirect(null);
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}

	}

	/**
	 * Event fired from the buttonbar to undo any unsaved changes
	 */
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		/*
		 * Tecnica per l'undo semplice: basta rilanciare la pagina poiché i servizi non salvati sono salvati in memoria
		 */
		 buttonBar.setDirty(false);

		// Reloading discards the pending maps and popup credentials because they live only in this
		// controller. Stored configurations are read again on the next init.
		Executions.sendRedirect(null);
	}

	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		
		// New services are allowed only within the license limit. Otherwise a configuration is
		// created, put in the save map, shown as a selected tab, and the page is marked unsaved.
		if (!validateLicense()) {
			MessageBoxUtil.showError("aws.service.error.maxServicesReached");
		} else {

			AwsServiceConfiguration serviceConfig = (AwsServiceConfiguration) configurationManager.createConfig(ServiceType.AWS);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
			buttonBar.setDirty(true);
			
		}
		
	}
	
}
