package com.dranomex.weblogger.web.client.controller.config.modbusGW;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.mgateway.mapper.XMLMappingBuilder;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.io.ByteArrayOutputStream;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;

/**
 * Controller ZK del pannello di configurazione del gateway Modbus.
 */
@Controller
@ZkController(name = "modbusGWCtl")
public class ModbusGWController extends DLComposer {
	
	private static final Logger logger = LoggerFactory.getLogger(ModbusGWController.class);
	
	private static final String EXCEL_FILE_NAME = "mapping.xlsx";

	@Autowired
	private WLWebClientPathUtil pathUtil;
	
	@ZkComponent
	private ButtonBar buttonBar;
	@ZkComponent
	private Button exportTCPConfigButton;
	@ZkComponent
	private Checkbox  cbxEnableTCP;
	@ZkComponent
	private Textbox offsetValueTextBox;
	
	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration propConfig;
	@Autowired
	private WebLoggerController ctl;
	
	private Boolean enabledModbusGateway;
	
	/**
	 * Post initializzazione interfaccia.	 
	 */	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.resetInterface();
	}
	
	/**
	 * Evento sulla modifica del valore della checkbox di abilitazione/disabilitazione del gateway Modbus.
	 * 
	 * @param cbx Checkbox di abilitazione/disabilitazione del gateway Modbus.
	 */
	@ZkEvent( event = "onCheck", id = "cbxEnableTCP")
	public void onCheckGatewayTCP( Checkbox cbx ) {
		buttonBar.setDirty( true );
		// Export is available only while the gateway checkbox is ticked. resetInterface applies
		// the same rule from the saved flag.
		exportTCPConfigButton.setDisabled( !cbx.isChecked() );
	}
	
	/** Evento sull'annullamento
	 * 
	 * @param event Evento 'onUndo' dal componente buttonBar.
	 * @throws Exception In caso di eccezione.
	 */
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		resetInterface();
	}
	
	/**
	 * Evento sul salvataggio della configurazione richiesto.
	 * 
	 * @throws Exception In caso di eccezione
	 */
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		try {
			saveAndRestart();
		} catch (Exception e) {
			// Removes the busy mask in case the failure came after it was shown.
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
		}
	}
	
	/**
	 * Runs from the export button and also on an onOK event.
	 */
	@ZkEvents(events = { @ZkEvent(id = "exportTCPConfigButton"), @ZkEvent(event = "onOK") } )
	public void exportToExcel() {
		ByteArrayOutputStream output = null;
		try {
			// Regenerates the gateway mapping before the workbook is built.
			XMLMappingBuilder.writeGatewayMapping();
			
			// Inizializzazione del client di creazione
			ExcelExporter exporter = new ExcelExporter( PlantNameUtil.getPlantName() );
			
			// Creazione del file Excel
			Workbook wb = exporter.generateWorkbook();
			
			// Streaming verso il browser
			logger.debug("Streaming del file verso il browser");
			output = new ByteArrayOutputStream();
			wb.write(output);
			
			// This is the standard MIME type for .xlsx, matching EXCEL_FILE_NAME.
			Filedownload.save(output.toByteArray(), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", EXCEL_FILE_NAME);
		}
		catch (Exception e) {
			logger.error("Errore durante la generazione del file Excel di mappatura del gateway Modbus", e);
			MessageBoxUtil.showError(Labels.getLabel("modbusGW.errorMsg.createExcel"));
		}
		finally {
			// closeQuietly accepts null, which covers a failure before the stream is created.
			IOUtils.closeQuietly(output);
		}
	}
	
	/**
	 * Metodo di reset dell'interfaccia utente.
	 */
	private void resetInterface() {
		// If the property is absent, the gateway counts as disabled.
		boolean gwEnabled = WebLoggerRegistry.get(WebLoggerConfig.class)
				.getConfig("weblogger.properties").getBoolean("modbusGW.enabled", false);

		cbxEnableTCP.setChecked(gwEnabled);
		exportTCPConfigButton.setDisabled( !gwEnabled );
		
		offsetValueTextBox.setValue(Integer.toString(getOffset()));
		
		// Values now match the stored configuration, so there is nothing to save or undo.
		buttonBar.setDirty(false);
	}
	
	/**
	 * Salvataggio delle modifiche e riavvio del WebLogger.
	 * 
	 * @throws Exception In caso di errore.
	 */
	private void saveAndRestart() throws Exception {
		logger.debug("Salvataggio configurazione");
		String offsetValue = offsetValueTextBox.getValue();
		if (StringUtils.isNotBlank(offsetValue)) {
			try {
				// The offset is parsed before anything is written, so a non-numeric value leaves
				// the mapping, the enabled flag and the offset all unchanged.
				int offset = Integer.parseInt(offsetValue);
				
				// Salvataggio della mappatura della libreria Modbus
				XMLMappingBuilder.writeGatewayMapping();
				// The flag is written from the checkbox on every save, even when it did not
				// change.
				WebLoggerRegistry.get(WebLoggerConfig.class).
				getConfig("weblogger.properties").setProperty("modbusGW.enabled", cbxEnableTCP.isChecked());
				saveOffset(offset);
				
				// Reloads the fields from the values just saved and clears the dirty flag before
				// the restart starts.
				resetInterface();
				
				Clients.showBusy( Labels.getLabel( "weblogger.stopping" ) );
				// The restart runs in a later request through onRestartWL, so the client can show
				// the busy mask before the restart blocks.
				Events.echoEvent( "onRestartWL", self, null );
			} catch( NumberFormatException e) {
				MessageBoxUtil.showError("config.modbusGW.offsetEmpty");
			}
		} else {
			MessageBoxUtil.showError("config.modbusGW.offsetEmpty");
		}
	}
	
	/**
	 * Evento sulla modifica del valore di offset.
	 */
	@ZkEvent(id = "offsetValueTextBox", event = "onChange")
	public void onChangeValue() {
		buttonBar.setDirty( true );
	}
	

	/** 
	 * Evento di riavvio del WL.
	 * 
	 * @param event Evento di riavvio
	 */
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL( Event event ) {
		logger.debug("Riavvio WebLogger");
		try {
			ctl.restartWeblogger();
			// The busy mask set in saveAndRestart is cleared on both the success and the error
			// path.
			Clients.clearBusy();			
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error(Labels.getLabel("config.errMsg.configSaveError"), e);
		}
	}
	
	/**
	 * Determina se il client di configurazione del gateway Modbus è o meno abilitato dalla licenza.
	 * 
	 * @return True se abilitato, false altrimenti.
	 */
	public boolean modbusGatewayIsLicenseEnabled() {
		// The license answer is computed once per controller and then cached. A failed lookup is
		// cached as false and never retried.
		if (enabledModbusGateway == null) {
			try {
				enabledModbusGateway = WebLoggerRegistry.get(LicenseInfo.class).isModbusGW();
			} catch (Exception e) {
				enabledModbusGateway = Boolean.FALSE;
			}
		}
		
		return enabledModbusGateway;
	}
	
	/**
	 * Salva il valore di offset per gli indirizzi Modbus
	 * @param offset offset per gli indirizzi Modbus
	 */
	private void saveOffset( int offset ) {
		getWebloggerProperties().setProperty("modbus.gateway.offset", offset);
	}
	
	/**
	 * Restituisce il valore di offset
	 *  
	 * @return l'offset per gli indirizzi Modbus
	 */
	private int getOffset() {
		// If no offset has been saved, it is 0.
		return getWebloggerProperties().getInt("modbus.gateway.offset", 0);
	}
	
	/**
	 * @return PropertyConfiguration per weblogger.properties
	 */
	private PropertiesConfiguration getWebloggerProperties() {
		WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
		return config.getConfig("weblogger.properties");
	}
}
