/*
 * Lets the user edit the MQTT broker ports in the configuration and apply them by restarting
 * WebLogger. On compose, the MQTT ports are read from the configuration with their passwords
 * decrypted, copied into a list model, and drawn by MqttBrokerRenderer. That renderer shares the
 * change listener and the toDelete list with this controller. Undo reloads the model from the
 * configuration. Save validates the rows, removes the key-store entries of the brokers in
 * toDelete, persists both stores, shows a busy message and queues onRestartWL. That handler stops
 * WebLogger, swaps the configuration's MQTT ports for the model's, persists the configuration,
 * reloads the grid and starts WebLogger again.
 */
package com.dranomex.weblogger.web.client.controller.config.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

/**
 * 
 * Controller per la configurazione dei broker MQTT.
 *
 */

@Controller
@ZkController(name = "mqttbrokersCtl")
public class MqttBrokersController extends DLComposer {		

	private static final long serialVersionUID = 274648307621170992L;

	/** logger globale della classe */
	private static final Logger logger = LoggerFactory.getLogger(MqttBrokersController.class);
		
	@ZkComponent
	private ButtonBar buttonBar;
	
	@ZkComponent
	private Button addButton;	
	
	@ZkComponent
	private Grid portGrid;	
	
	@Autowired
	private WebLoggerController ctl;

	/**
	 * The model is created once in doAfterCompose and is never replaced afterwards. resetInterface
	 * empties and refills this same instance, so the grid and the renderer keep a valid reference
	 * to it.
	 */
	private ListModelList portsModel = null;
	
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	/**
	 * doAfterCompose replaces this list before building the renderer, so the renderer,
	 * resetInterface and updateKeyStore all work on that one instance.
	 */
	private List<MqttPort> toDelete = new ArrayList<MqttPort>(); 

	/* (non-Javadoc)
	 * @see cz.datalite.zk.composer.DLComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		// The renderer receives this listener, and any edit of a port parameter sets the button
		// bar dirty through it.
		EventListener portParameterChangeListener = new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};
		
		toDelete = new ArrayList<MqttPort>();
		// With live set to false, ListModelList copies the loaded list, so adding or removing rows
		// never touches the list returned by getMqttPortList.
		portsModel = new ListModelList(getMqttPortList(), false);
		
		portGrid.setModel(portsModel);
		portGrid.setRowRenderer(new MqttBrokerRenderer(portsModel, portParameterChangeListener, toDelete));
	}
	
	@ZkEvent(id="buttonBar", event="onUndo")
	public void onUndo(Event e) throws Exception {
		logger.debug("Annullamento richiesto");
		resetInterface();
	}
	
	@ZkEvent(id="buttonBar", event="onSave")
	public void onSave() throws Exception {
		// A failure in validation or in the save steps clears any busy overlay, then shows and
		// logs the generic configuration-save error.
		try {
			// Validazione immissioni utente
			if (!validateInput()) { return; }
	
			// Salvataggio configurazione
			saveAndRestart();
			
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
		}
	}
	
	/**
	 * Reads the ports through a new XcfgService from XMLServiceFactory rather than the xcfgService
	 * field. A non-empty password is decrypted in place, and a null or empty one becomes "".
	 */
	private List<MqttPort> getMqttPortList(){
		List<MqttPort> mqttList = new ArrayList<>();
		for(Port port:XMLServiceFactory.newXcfgService().getPorts()){
			if(port instanceof MqttPort){
				MqttPort mqttPort = (MqttPort)port;
				mqttPort.setPassword(!StringUtils.isEmpty(mqttPort.getPassword())?crypter.decrypt(mqttPort.getPassword()):"");
				mqttList.add(mqttPort);
			}
		}
		return mqttList;
	}
	
	/**
	 * Checks the rows in model order and stops at the first invalid one, so only one message is
	 * shown. A name equal to the mqtt.newBroker label, ignoring case, is rejected like an empty
	 * name. An empty model passes.
	 */
	private boolean validateInput() {
		for(Object obj: portsModel) {
			MqttPort p = (MqttPort) obj;
			if(StringUtils.isEmpty(p.getBrokerName())) {
				MessageBoxUtil.showError("mqtt.error.insertBrokerName");
				return false;
			}
			if(p.getBrokerName().equalsIgnoreCase(Labels.getLabel("mqtt.newBroker").toString())) {
				MessageBoxUtil.showError("mqtt.error.compileName");
				return false;
			}
			if(StringUtils.isEmpty(p.getTcpAddress())) {
				MessageBoxUtil.showError("mqtt.error.insertTCPAddress");
				return false;
			};
			if(p.getServicePort()==null) {
				MessageBoxUtil.showError("mqtt.error.insertPort");
				return false;
			};
		}
		return true;
	};
	
	/**
	 * Shared by undo and by a successful restart: it drops pending certificate removals, reloads
	 * the saved ports, redraws the grid and clears the dirty flag.
	 */
	private void resetInterface() {
		toDelete.clear();
		portsModel.clear();
		portsModel.addAll(getMqttPortList());
		portGrid.invalidate();
		buttonBar.setDirty(false);
	}
	
	private void saveAndRestart() throws Exception {
		logger.debug("Salvataggio configurazione");
		updateKeyStore();
		// Segnala l'inizio del riavvio ed inserisce l'evento di riavvio in coda stack eventi
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		// echoEvent runs onRestartWL in a later request, so the browser can show the busy message
		// before the slow shutdown and restart begin.
		Events.echoEvent("onRestartWL", self, null);
	}
	
	private void updateKeyStore() throws KeyStoreException, WebloggerKeyStoreException {
		// The entries are removed before both stores are persisted, so the removals are included
		// in what is saved.
		removeCertificates(toDelete);
		KeyStoreLoader.getInstance().persistTrustStore();
		KeyStoreLoader.getInstance().persistMQTTStore();
	}
	
	public static void removeCertificates(List<MqttPort> toDelete) {
		// A null or empty list does nothing. Each broker is handled on its own: a key-store error
		// is printed and the loop moves on to the next broker. The list is cleared at the end even
		// if some removals failed.
		if(toDelete != null && !toDelete.isEmpty()) {
			for(MqttPort mqttPort : toDelete) {
				String brokerName = mqttPort.getBrokerName();
				try {
					KeyStoreLoader keyStoreLoader = KeyStoreLoader.getInstance();
					
					// Aliases are the broker name plus a fixed suffix; for a broker named
					// "plant1", this alias is "plant1CA_CERTIFICATE_FILE".
					keyStoreLoader.removeCertificateFromMQTTStore(brokerName+"CA_CERTIFICATE_FILE");
					keyStoreLoader.removeCertificateFromMQTTStore(brokerName+"SELF_SIGNED_CERTIFICATES_CA_FILE");
					keyStoreLoader.removeCertificateFromMQTTStore(brokerName+"SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE");
					
					keyStoreLoader.getMqttStore().deleteEntry(brokerName+"keyPrivate");
					
					keyStoreLoader.deleteKeystore(KeyStoreLoader.getSTORE_MQTT_KEYSTORE(), brokerName);
					keyStoreLoader.deleteKeystore(KeyStoreLoader.getSTORE_MQTT_TRUSTSTORE(), brokerName);
				} catch (KeyStoreException | WebloggerKeyStoreException e) {
					e.printStackTrace();
				}
			}
			toDelete.clear();
		}
	}
	
	@ZkEvent(id = "addButton", event = "onClick")
	public void onAdd() throws Exception {
		// The new id is one above the largest of the configuration's maximum id and every id in
		// the model. For example, a configuration maximum of 7 with model ids 5 and 9 gives 10. No
		// row is added while any row still carries the new-broker label as its name.
		Integer maxId = xcfgService.getMaxPortId();
		for(Object obj: portsModel) {
			MqttPort p = (MqttPort) obj;
			if(p.getBrokerName().equalsIgnoreCase(Labels.getLabel("mqtt.newBroker").toString())) {
				MessageBoxUtil.showError("mqtt.error.compileName");
				return;
			}
			maxId = p.getPortId()>=maxId? p.getPortId() : maxId;
		}
		
		MqttPort port = new MqttPort();
		// The assignment inside the call raises maxId by one and passes the raised value.
		port.setPortId(maxId=maxId+1);
		port.setTimeout((short)5000);
		port.setRetries((byte)3);
		port.setPollDelayTime(100);
		port.setUndeletable(false);
		port.setHidden(false);
		port.setBrokerName("");
		port.setTcpAddress("");
		port.setUserName("");
		port.setPassword("");
		port.setServicePort(1883);
		portsModel.add(port);
	}
	
	/**
	 * Every MQTT port currently saved is removed by id before the model's ports are added. Ports
	 * deleted from the model therefore disappear from the configuration, and kept ids are not
	 * added twice.
	 */
	private void modifyConfig(XcfgService service) {
		// Rimuove tutte le porte MQTT
		for(MqttPort p : getMqttPortList()){
			service.removePort(p.getPortId(), false);
		}
		// Aggiunge le porte presenti nella lista di modelli
		for(Object obj : portsModel){
			MqttPort p = (MqttPort) obj;
			PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
			// Each model object's password is encrypted in place, so the model holds ciphertext
			// until resetInterface reloads decrypted ports.
			if(StringUtils.isEmpty(p.getPassword()))
				p.setPassword("");
			else
				p.setPassword(crypter.encrypt(p.getPassword()));
			service.addPort(p);
		}
	}
	
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		// Set true once shutdown has succeeded and false just before the normal start. A failure
		// between those points triggers one restart attempt, and a failed start is not retried.
		boolean restartNeeded = false;
		try {
			// Ferma WebLogger
			ctl.shutdownWeblogger();	
			restartNeeded = true;

			// Sostituisce le porte MQTT della configurazione con quelle della lista
			modifyConfig(xcfgService);
			
			// Persiste la configurazione
			xcfgService.persist();

			// Ricarica interfaccia
			resetInterface();
			
			// Riavvia WebLogger
			restartNeeded = false;
			ctl.startWeblogger(true);
			
			Clients.clearBusy();
		} catch (Exception e) {
			if (restartNeeded) {
				try {
					ctl.startWeblogger(true);
				} catch (Exception ex) {
					logger.error(Labels.getLabel("config.errMsg.configSaveError"), ex);
				}
			}
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
		}
	}
	
}
