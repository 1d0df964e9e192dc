/*
 * Backs the ports configuration page. It builds a grid model of PortModel entries from the live
 * configuration, tracks whether anything changed, and lets the user rescan serial ports, undo or
 * save. Saving first checks the edited ports against the license using a fresh configuration.
 * Then, through an echoed event, it stops WebLogger, replaces the serial and Ethernet ports in the
 * live configuration, persists it, restarts and reloads the model. Row edits and model changes
 * raise the dirty flag in modificationState, undo or a successful save resets it, and an observer
 * passes the flag to the button bar.
 */
package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.exception.LicenseException;
import com.dranomex.weblogger.lv.validator.MaxComPortsValidator;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.license.LicenseInfoModelFactory;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.collect.Sets;
import com.license4j.LicenseText;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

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
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

@Controller
@ZkController(name = "configPortsCtl")
public class ConfigPortsController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ConfigPortsController.class);
	/**
	 * Port ids already in use or handed out. getFirstAvailablePortId fills it from the
	 * configuration on its first call.
	 */
	private List<Integer> assignedPortIds = new ArrayList<Integer>();

	static final String MODEL_COMPONENT_ID_PREFIX = "portComponent_";

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	private Grid portGrid;

	@Autowired
	private WebLoggerController ctl;

	@Autowired
	private PortsModelAdapter modelAdapter;

	/** Stato di modifica della pagina */
	private final ModificationState modificationState = new ModificationState();

	/** Model usato nella pagina */
	private ListModelList portsParamModel = null;

	/** Classe di utility per le path di web */
	@Autowired
	private WLWebClientPathUtil pathUtil;

	@Autowired
	private LicenseInfoModelFactory licenseInfoModelFactory;

	@Autowired
	private LicenseValidations licenseValidations;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Creo il model
		try {

			// Leggo le porte sulla base della configurazione
			portsParamModel = new ListModelList(modelAdapter.createModel(WebLoggerRegistry.get(XcfgService.class)), false);
			((Grid) self.getFellow("portGrid")).setModel(portsParamModel);

			// Listener per registrare la grid come modificata
			EventListener portParameterChangeListener = new EventListener() {
				@Override
				public void onEvent(final Event event) throws Exception {
					logger.debug("Parametro porte modificato");

					modificationState.setDirty(true);
				}
			};

			// Imposto il renderer della lista
			((Grid) self.getFellow("portGrid")).setRowRenderer(
					new PortParametersRenderer(new DeletePortListener(portsParamModel, WebLoggerRegistry.get(XcfgService.class)), portParameterChangeListener));

			// Adding, removing or clearing entries, as scanning, deleting and undo do, raises the
			// dirty flag through this listener.
			portsParamModel.addListDataListener(new ListDataListener() {
				@Override
				public void onChange(final ListDataEvent event) {
					logger.debug("Elemento del model modificato");

					modificationState.setDirty(true);
				}
			});

			modificationState.addObserver(new Observer() {
				@Override
				public void update(final Observable o, final Object arg) {
					// The observer relies on modificationState passing a Boolean as the notify
					// argument.
					buttonBar.setDirty((Boolean) arg);
				}
			});

		} catch (final Exception e) {
			// A setup failure only shows a generic error; the page stays open with whatever was
			// built before the exception.
			MessageBoxUtil.showError("errMsg.genericError");
			logger.error("Errore imprevisto", e);
		}

		// The license check runs even if setup failed. A non-blank message disables scanning and
		// saving for the whole page.
		String licenseErrorMsg = licenseValidations.getLicenseValidationMsg();

		if (!StringUtils.isBlank(licenseErrorMsg)) {
			logger.debug("La licenza non è presente o non è valida, impossibile configurare il datalogger");
			((Button) self.getFellow("scanSerial")).setDisabled(true);
			buttonBar.setDisableSave(true);
			MessageBoxUtil.showInfo("config.license.errMsg.goToCloud");
		}
	}

	/**
	 * Quando richiesto si scandiscono le porte seriali
	 */
	@ZkEvent(id = "scanSerial")
	public void onScanSerial() {
		logger.debug("Scansiono le porte seriali");

		// Collects serial port names from every entry in the model, including entries already
		// marked deleted.
		Set<String> existingSerialPortNames = new HashSet<>();
		final Iterator it = portsParamModel.iterator();
		while (it.hasNext()) {
			final PortModel portModel = (PortModel) it.next();
			if (portModel.getPort() instanceof SerialPort) {
				existingSerialPortNames.add(((SerialPort) portModel.getPort()).getPortName());
			}
		}

		final Set<String> scannedSerialPortNames = SerialPortDiscover.getPortNames();
		// With existing {COM1, COM2} and scanned {COM2, COM3}, the new set is {COM3} and the
		// deleted set is {COM1}; COM2 is left as it is.
		final Set<String> newPortNames = Sets.difference(scannedSerialPortNames, existingSerialPortNames);
		final Set<String> deletedPortNames = Sets.difference(existingSerialPortNames, scannedSerialPortNames);
		logger.debug("{} nuove porte seriali trovate, {} eliminate", newPortNames.size(), deletedPortNames.size());

		// Elimino le porte
		for (final Object element : portsParamModel.getInnerList()) {
			final PortModel existingPortModel = (PortModel) element;
			if (existingPortModel.getPort() instanceof SerialPort && deletedPortNames.contains(((SerialPort) existingPortModel.getPort()).getPortName())) {
				// Vanished ports are only marked deleted and stay in the grid; they are left out
				// when saved only if the adapter skips deleted entries.
				existingPortModel.setDeleted(true);
			}
		}

		// Aggiungo le nuove porte al model, se ho trovato un nome
		for (final String newPortName : newPortNames) {

			logger.debug("Aggiungo la porta {}", newPortName);

			// An id is taken for each new name before the empty-name check below.
			Integer portId = getFirstAvailablePortId();

			// A null id means no free id was found, and the port is skipped.
			if (portId != null && !StringUtils.isEmpty(newPortName)) {
				portsParamModel.add(modelAdapter.createNewSerialPortModel(portId, newPortName));
			}
		}

		// Ordino i modelli per tipo di porta
		if (!deletedPortNames.isEmpty() || !newPortNames.isEmpty()) {
			// Sorting is done only when the set of ports changed, grouping entries by port type.
			portsParamModel.sort(new PortTypeComparator(), true);
		}
		// The two counts are passed as arguments for the localized message.
		MessageBoxUtil.showInfo("config.ports.portsFound", new Object[] { newPortNames.size(), deletedPortNames.size() });
	}

	/**
	 * Calcola un nuovo port id, attenzione! non è thread safe
	 * 
	 * @return id disponibile sulla configurazione
	 */
	private Integer getFirstAvailablePortId() {
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		// Example: with configured ids {0, 1, 3}, the first call returns 2 and records it, and the
		// next call returns 4.
		if (assignedPortIds.isEmpty()) {
			assignedPortIds.addAll(xcfgService.getPortsPortIds());
		}

		// Returns the lowest non-negative id not yet taken. After 100 million ids it gives up and
		// returns null.
		for (int idx = 0; idx < 100000000; idx++) { // al limite 100 milioni,
													// altrimenti esco
			if (!assignedPortIds.contains(idx)) {
				assignedPortIds.add(idx);
				return idx;
			}
		}
		return null;
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(final Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		// Clearing and re-adding fire model events that set the dirty flag, so the reset must come
		// after them.
		portsParamModel.clear();

		portsParamModel.addAll(modelAdapter.createModel(WebLoggerRegistry.get(XcfgService.class)));
		modificationState.reset();
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {

		if (validateLicense()) {
			// The busy overlay is shown first, and echoEvent runs onRestartWL in a following
			// request, so the overlay is visible while WebLogger restarts.
			Clients.showBusy(Labels.getLabel("weblogger.stopping"));
			Events.echoEvent("onRestartWL", self, null);
		} else {
			logger.debug("Salvataggio non effettuato causa superamento limiti licenza");
		}

	}

	/**
	 * Verifica se i modelli creati mediante l'interfaccia non superano i limiti
	 * di licenza
	 * 
	 * @return true se OK, false altrimenti
	 * @throws LicenseException
	 *             eccezione imprevisti durante l'analisi della licenza
	 */
	private boolean validateLicense() throws LicenseException {
		logger.debug("Controllo superamento limiti di licenza");
		final LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
		// A new configuration is used so that checking the license leaves the live configuration
		// untouched.
		final XcfgService xcfgService = XMLServiceFactory.newXcfgService();
		modifyConfig(xcfgService);

		final boolean valid = MaxComPortsValidator.validate(license, xcfgService);

		logger.debug("Controllo {}", valid ? "OK" : "KO");

		if (!valid) {
			// The popup is built from the candidate configuration, so it shows the counts the user
			// tried to save.
			licenseValidations.showLicensePopup(licenseInfoModelFactory.createModel(pathUtil.getLicensePath(), xcfgService, null, null, null, null),
					Labels.getLabel("config.errMsg.licenseLimit"));
			logger.debug("Salvataggio non effettuato causa superamento limiti licenza");
		}
		return valid;
	}

	/**
	 * Modifica la configurazione
	 * 
	 * @param xcfgService
	 *            xcfg di riferimento
	 */
	private void modifyConfig(XcfgService xcfgService) {
		logger.debug("Modifica configurazione porte");
		// Builds Port objects from the model entries together with the values read from the page
		// components.
		final List<Port> userConfiguredPorts = modelAdapter.createModelFromComponents(portsParamModel.getInnerList(), self);
		// Only serial and Ethernet ports are removed, and only those types are added back. Ports
		// of other types in the configuration stay as they are.
		for (final Port port : xcfgService.getPorts()) { // Elimino le porte
															// seriali/ethernet
			if (port instanceof SerialPort || port instanceof EthernetPort) {
				xcfgService.removePort(port.getPortId(), true);
			}
		}

		for (final Port port : userConfiguredPorts) { // Aggiungo le porte solo
														// se sono seriali o
														// ethernet
			if (port instanceof SerialPort || port instanceof EthernetPort) {
				xcfgService.addPort(port);
			}
		}
	}

	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(final Event event) {
		logger.debug("Riavvio WebLogger");
		// This is true only between a successful shutdown and a successful start, which tells the
		// catch block whether WebLogger is left stopped.
		boolean restartPending = false;

		try {
			// WebLogger is stopped before the live config is changed and persisted, then started
			// and the model reloaded from it. If any step throws, the later steps are skipped, a
			// stopped WebLogger is started again and the busy overlay is cleared.
			ctl.shutdownWeblogger();
			restartPending = true;

			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			modifyConfig(xcfgService);
			xcfgService.persist();

			ctl.startWeblogger(true);
			restartPending = false;

			// The model is reloaded from the persisted configuration, so the grid shows exactly
			// what was saved.
			portsParamModel.clear();
			portsParamModel.addAll(modelAdapter.createModel(WebLoggerRegistry.get(XcfgService.class)));
			modificationState.reset();

			Clients.clearBusy();
		} catch (Exception e) {
			if (restartPending) {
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
