/*
 * Drives the device configuration page. Devices that are not deleted are listed from a DataContext
 * in a grouped listbox. The user can add devices through the popup and delete them through
 * renderer callbacks. Edits stay in the DataContext and mark the button bar dirty, and undo
 * reloads the page, which discards them. Saving goes through these steps in order: validation, a
 * blocking license check, an optional delete confirmation, preUpdateXvarConfig, and variable and
 * alarm limit warnings that do not block. It then echoes onRestartWL, which stops the logger,
 * persists the configuration and authorizations, drops the deleted devices' data, restarts the
 * logger and reloads the page. A timer refreshes the status images and cycle times of the devices
 * shown.
 */
package com.dranomex.weblogger.web.client.controller.config.devices;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DataContext;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DataContextValidator;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DeviceData;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DeviceListboxGroupsModel;
import com.dranomex.weblogger.web.client.controller.config.license.LicenseInfoModelFactory;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import cz.datalite.helpers.ZKHelper;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configDevicesCtl")
public class ConfigDevicesController extends DLComposer {

	static final Logger logger = LoggerFactory.getLogger(ConfigDevicesController.class);

	private static final String ADD_DEVICES_PAGE = "/config/installation/devices/addDevicesPopup.zul";

	@Autowired
	private WLWebClientPathUtil pathUtil;
	@Autowired
	private LicenseInfoModelFactory licenseInfoModelFactory;
	@Autowired
	private WebLoggerController wlCtl;
	@Autowired
	private TimerUtil timerUtil;
	@Autowired
	private LicenseValidations licenseValidations;
	@Autowired
	private SaveOperations saveOperations;

	@ZkComponent
	private Listbox deviceListbox;
	@ZkComponent
	private Button addDevicesButton;
	@ZkComponent
	private Button scanMtConnectButton;
	
	@ZkComponent
	private Button scanOpcuaButton;

	@ZkComponent
	ButtonBar buttonBar;
	@ZkComponent
	private Timer reloadDataTimer;

	private DeviceListboxRenderer renderer;
	private DeviceListboxGroupsModel model;

	/**
	 * Holds all pending edits of this page until they are saved. The renderer, the model builder
	 * and the save chain all read it.
	 */
	DataContext dataContext;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		scanMtConnectButton.addEventListener(Events.ON_CLICK, new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<>();

				// Only doModal is guarded. A failure there is logged and shown as a generic error,
				// while a failure in createComponents propagates.
				Window window = (Window) Executions.createComponents("/config/communication/mtconnecturl.zul", null, args);
				try {
					window.doModal();
				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per mtconnect", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}
		});
		
		
		scanOpcuaButton.addEventListener(Events.ON_CLICK, new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<>();
				Window window = (Window) Executions.createComponents("/config/communication/opcuaurl.zul", null, args);
				try {
					window.doModal();
				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per opcua", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}
		});

		// Must be created before the renderer and the model below, since both read from it.
		this.dataContext = new DataContext();

		this.renderer = new DeviceListboxRenderer() {
			@Override
			public void setDirty() {
				ConfigDevicesController.this.buttonBar.setDirty(true);
			}

			@Override
			public void deleteDevice(final DeviceData deviceData) {
				String msg;
				// A device whose status is not EXISTANT, such as one added in this session, gets
				// the plain confirmation. An existing device gets the message that mentions
				// history. A blank description is passed as an empty string.
				if (!deviceData.getStatus().equals(DeviceData.Status.EXISTANT)) {
					msg = "config.devices.deleteDevice.confirmMsg";
				} else {
					msg = "config.devices.deleteDevice.confirmMsgWithHistory";
				}
				MessageBoxUtil.showWarningQuestion(msg, new Object[] {
						(StringUtils.isBlank(deviceData.getDevice().getDescription()) ? "" : deviceData.getDevice().getDescription()) }, new EventListener() {

							@Override
							public void onEvent(Event event) throws Exception {
								if (event.getName().equals("onOK")) {
									logger.debug("L'utente conferma di voler eliminare il device {}", deviceData.getDevice().getDeviceId());
									// The device is removed only when VariableDeleteValidator
									// allows it. Otherwise the confirmation has no effect.
									if (VariableDeleteValidator.canDeleteDevice(deviceData.getDevice().getDeviceId())) {
										goDelete(deviceData);
									}
								}
							}
						});

			}

			final void goDelete(final DeviceData deviceData) {
				logger.debug("Eliminazione device {}", deviceData.getDevice().getDeviceId());
				// Marks the device deleted in the context and then rebuilds the model so its row
				// disappears. The removal is only persisted on save.
				dataContext.deleteDevice(deviceData.getDevice().getDeviceId());
				buttonBar.setDirty(true);
				updateUI();
			}
		};

		// The model is built from the current list of devices that are not deleted. Any later
		// change to the context needs updateUI to rebuild it.
		this.model = new DeviceListboxGroupsModel(this.dataContext.getNonDeletedDeviceDatas());
		this.deviceListbox.setModel(this.model);
		this.deviceListbox.setItemRenderer(this.renderer);
		this.timerUtil.initTimer(this.reloadDataTimer);
		this.reloadDataTimer.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(Event evt) throws Exception {
				// Each tick updates the status image and cycle time of every row in place, without
				// rebuilding the model. It reads this.model, so it follows whatever model updateUI
				// installs.
				if (ConfigDevicesController.this.model != null) {
					for (DeviceData deviceData : ConfigDevicesController.this.model.getDeviceDatas()) {
						ConfigDevicesController.this.renderer.updateStatusImage(deviceListbox, deviceData);
						ConfigDevicesController.this.renderer.updateCycleTime(deviceListbox, deviceData);
					}
				}
			}
		});

		// A blank message means the license is valid. Otherwise only adding is disabled, and the
		// existing devices stay listed and editable.
		String licenseErrorMsg = this.licenseValidations.getLicenseValidationMsg();
		if (!StringUtils.isBlank(licenseErrorMsg)) {
			logger.debug("La licenza non è presente o non è valida, impossibile configurare il datalogger");
			this.addDevicesButton.setDisabled(true);
			MessageBoxUtil.showInfo("config.license.errMsg.goToCloud");
		}
	}

	final void updateUI() {
		// Replaces the model rather than mutating it, which is how additions and deletions become
		// visible.
		this.model = new DeviceListboxGroupsModel(this.dataContext.getNonDeletedDeviceDatas());
		this.deviceListbox.setModel(this.model);
	}

	@ZkEvent(id = "addDevicesButton")
	public void onAddDevicesButton(Event event) {
		// The close listener receives the map built by AddDevicesPopupController. Any payload
		// other than "onOK" means the popup was cancelled and nothing is added.
		ZKHelper.openDetailWindow(this.self, ADD_DEVICES_PAGE, (Map<String, Object>) null, null, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) event.getData();
				String payload = (String) data.get(AddDevicesPopupController.PAYLOAD);
				logger.debug("Popup di inserimento devices chiuso ({})", payload);
				if (!"onOK".equals(payload)) {
					return;
				}
				XmodData deviceType = (XmodData) data.get(AddDevicesPopupController.DEVICE_TYPE);
				int numberOfInstances = (Integer) data.get(AddDevicesPopupController.NUMBER_OF_INSTANCES);
				// Reserves numberOfInstances consecutive ids and returns the first one. For
				// example, if the stored next id is 5 and 3 instances are requested, the ids are
				// 5, 6 and 7, and 8 is stored. If addDevice fails, the loop stops, devices added
				// so far remain, and the ids not used stay reserved.
				int deviceId = DeviceIdGenerator.generateNextDeviceIds(numberOfInstances);
				for (int i = 0; i < numberOfInstances; i++) {
					if (!dataContext.addDevice(deviceType, deviceId++)) {
						logger.error("Errore durante la creazione del device");
						MessageBoxUtil.showError("config.devices.addDevice.errMsg", new Object[] { DeviceUtils.getDeviceLabel(deviceType) });
						break;
					}
				}
				// Runs even after a partial failure, since some devices may already have been
				// added.
				buttonBar.setDirty(true);
				updateUI();
			}
		});
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		reload();
	}

	private void reload() {
		// Redirects to the current page, which drops this controller and its DataContext along
		// with any unsaved edits.
		Executions.sendRedirect(null);
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		logger.debug("Salvataggio richiesto");

		// Controlli dati
		if (!DataContextValidator.validateAndCorrect(this.dataContext)) {
			logger.debug("Salvataggio non effettuato causa fallimento validazione dati");
			return;
		}

		// Controllo license
		if (!this.licenseValidations.checkBlockingLicenseLimits(this.dataContext.getModifiedXcfgService())) {
			this.licenseValidations.showLicensePopup(this.licenseInfoModelFactory.createModel(this.pathUtil.getLicensePath(), this.dataContext
					.getModifiedXcfgService(), null, null, null, null), Labels.getLabel("config.errMsg.licenseLimit"));
			logger.debug("Salvataggio non effettuato causa superamento limiti licenza");
			return;
		}

		// Copies the deleted devices and sorts the copy by description, ignoring case, to build
		// the newline-separated list in the confirmation message.
		final List<DeviceData> deletedDeviceDatas = new ArrayList<DeviceData>(this.dataContext.getDeletedDeviceDatas());
		Collections.sort(deletedDeviceDatas, new Comparator<DeviceData>() {
			@Override
			public int compare(DeviceData o1, DeviceData o2) {
				return o1.getDevice().getDescription().compareToIgnoreCase(o2.getDevice().getDescription());
			}
		});

		if (!deletedDeviceDatas.isEmpty()) {
			final StringBuilder deviceList = new StringBuilder();
			for (DeviceData deviceData : deletedDeviceDatas) {
				deviceList.append(deviceList.length() > 0 ? "\n" : "").append(deviceData.getDevice().getDescription());
			}
			MessageBoxUtil.showWarningQuestion("config.devices.deleteDevices.confirmMsg", new Object[] { deviceList.toString() }, new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					if (event.getName().equals("onOK")) {
						logger.debug("L'utente conferma di voler eliminare i seguenti devices: {}", deviceList.toString().replace('\n', ';'));
						// The modification date is stamped and the save begins only on
						// confirmation. Any other answer leaves everything unsaved in memory.
						WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
								.setProperty("devices.lastDeviceModificationDate", new Date());
						saveAndRestartWL();
					}
				}
			});
		} else {
			// Salvataggio
			boolean hasDeletedDevices = (this.dataContext.getDeletedDeviceDatas() != null) && !this.dataContext.getDeletedDeviceDatas().isEmpty();
			// This branch is reached only when the deleted list is empty, so here the date is
			// stamped only when new devices exist.
			boolean hasAddedDevices = (this.dataContext.getNewDeviceDatas() != null) && !this.dataContext.getNewDeviceDatas().isEmpty();
			if (hasAddedDevices || hasDeletedDevices) {
				WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
						.setProperty("devices.lastDeviceModificationDate", new Date());
			}

			saveAndRestartWL();
		}
	}

	private void saveAndRestartWL() {
		XvarService xvarService = (XvarService) WebLoggerRegistry.get(XvarService.class);
		// Runs the pre-update with null limits before the limit checks. The chain then continues
		// through the variable check and the alarm check to the restart.
		this.saveOperations.preUpdateXvarConfig(this.dataContext.getModifiedXcfgService(), xvarService, this.dataContext.getDeviceDatas(), null, null);
		checkNotBlockingLicenseLimitsAndRestart(xvarService);
	}

	private void checkNotBlockingLicenseLimitsAndRestart(final XvarService xvarService) {
		logger.debug("Controllo limite variabili leggibili");
		// Exceeding the variable limit does not block the save. The warning is shown, and the
		// alarm check runs only after it is dismissed.
		if (!this.licenseValidations.checkVariableLimits(this.dataContext.getModifiedXcfgService(), xvarService)) {
			MessageBoxUtil.showWarning("config.devices.warnMsg.maxVariables", new Object[] {
					((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).getVariableCount() }, new EventListener() {

						@Override
						public void onEvent(Event event) throws Exception {
							checkAlarmLimitAndRestart(xvarService);
						}
					});
		} else {
			checkAlarmLimitAndRestart(xvarService);
		}
	}

	private void checkAlarmLimitAndRestart(final XvarService xvarService) {
		logger.debug("Controllo limite allarmi abilitabili");
		if (!this.licenseValidations.checkAlarmsLimits(this.dataContext.getModifiedXcfgService(), xvarService,
				(XvvarService) WebLoggerRegistry.get(XvvarService.class))) {
			MessageBoxUtil.showWarning("config.devices.warnMsg.maxAlarms", new Object[] {
					((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).getAlarmCount() }, new EventListener() {
						@Override
						public void onEvent(Event event) throws Exception {
							logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
							Clients.showBusy(Labels.getLabel("weblogger.stopping"));
							// echoEvent defers onRestartWL to a later request, so the busy overlay
							// reaches the browser before the long restart begins.
							Events.echoEvent("onRestartWL", ConfigDevicesController.this.self, null);
						}
					});
		} else {
			logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
			Clients.showBusy(Labels.getLabel("weblogger.stopping"));
			Events.echoEvent("onRestartWL", this.self, null);
		}
	}

	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			// The logger is stopped first, so every step below runs with it down. Each exit path
			// below either restarts it or reports the error.
			this.wlCtl.shutdownWeblogger();

			XvarService xvarService = XMLServiceFactory.newXvarService();
			AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

			// Collects the global ids of each deleted device before the xvar configuration is
			// updated. They are later used to remove authorizations and drop tables.
			Multimap<Integer, String> deletedDevicesGlobalIds = HashMultimap.create();

			for (DeviceData deviceData : this.dataContext.getDeletedDeviceDatas()) {
				final int deviceId = deviceData.getDevice().getDeviceId();
				deletedDevicesGlobalIds.putAll(deviceId, xvarService.getGlobalIds(deviceId, false));
			}

			try {
				// Update xvar
				this.saveOperations.updateXvarConfig(this.dataContext.getModifiedXcfgService(), xvarService, this.dataContext.getDeviceDatas(),
						((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).getVariableCount(),
						((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).getAlarmCount());

				// Persists in this order: device configuration, xvar, and authorizations, followed
				// by dropping the deleted devices' data. On any failure the logger is restarted,
				// the busy overlay is cleared and an error is shown. There is no reload, so the
				// edits stay in memory.
				this.dataContext.getModifiedXcfgService().persist();
				xvarService.persist();
				// Update authorizations
				authService.deleteDevicesAuthorizations(deletedDevicesGlobalIds.keySet());
				authService.persist();
				logger.debug("Rimozione dati dei dispositivi eliminati");
				this.saveOperations.dropDeletedDevicesTablesAndData(deletedDevicesGlobalIds);
			} catch (Exception e) {
				ConfigDevicesController.logger.error("Errore durante il salvataggio della configurazione", e);
				this.wlCtl.startWeblogger(true);
				Clients.clearBusy();
				MessageBoxUtil.showError("config.errMsg.configSaveError");
				return;
			}

			// On success the logger is restarted and the page is reloaded, which builds a fresh
			// DataContext from the saved configuration.
			this.wlCtl.startWeblogger(true);
			reload();
		} catch (Exception e) {
			// Catches failures outside the persistence block, such as in shutdown, service lookup
			// or restart. It clears the busy overlay, shows an error and does not reload.
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

}
