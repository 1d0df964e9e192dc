package com.dranomex.weblogger.web.client.controller.config.devices;

import com.dranomex.weblogger.bridge.BridgeManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.DevAlarmsDAO;
import com.dranomex.weblogger.dao.DevAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.dao.VarAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.lv.validator.MaxAlarmsValidator;
import com.dranomex.weblogger.lv.validator.MaxVariablesValidator;
import com.dranomex.weblogger.lv.validator.ValidatorUtils;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DeviceData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xmod.action.update.XvarUpdater;
import com.dranomex.weblogger.xml.xvar.CustomVariablesInjector;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Holds no state besides the logger.
 */
@Component
@SuppressWarnings("unused")
public class SaveOperations {

	private static final Logger logger = LoggerFactory.getLogger(SaveOperations.class);

	/**
	 * Elimina i dati e le strutture dati per i device eliminati dal db
	 */
	public void dropDeletedDevicesTablesAndData(Multimap<Integer, String> deletedDevicesGlobalIds) {
		for (Integer deviceId : deletedDevicesGlobalIds.keySet()) {
			logger.debug("Eliminazione dati device {}", deviceId);

			// cancellazione allarmi per variabile collegati al device
			try {
				logger.debug("Eliminazione allarmi e relative notifiche");
				// The PKs are read before any delete. Once the alarm rows are gone they can no
				// longer be looked up. Notifications are removed before the alarms they refer to.
				Set<Long> deviceVariablesAlarmPKs = VarAlarmsDAO.getAlarmPKsByGlobalIds(deletedDevicesGlobalIds.get(deviceId));
				VarAlarmsNotificationsDAO.deleteWhereAlarmPKIn(deviceVariablesAlarmPKs);
				VarAlarmsDAO.deleteWhereAlarmPKIn(deviceVariablesAlarmPKs);
			} catch (SQLException e) {
				logger.error("Errore durante l'eliminazione degli allarmi del dispositivo eliminato");
			}

			// cancellazione allarmi per device collegati al device
			try {
				logger.debug("Eliminazione allarmi dispositivi e relative notifiche");
				// Device alarms are found by device id, while variable alarms are found by the
				// device's global ids.
				Set<Long> deviceAlarmPKs = DevAlarmsDAO.getAlarmPKsByDeviceId(deviceId);
				DevAlarmsNotificationsDAO.deleteWhereDeviceAlarmPKIn(deviceAlarmPKs);
				DevAlarmsDAO.deleteWhereAlarmPKIn(deviceAlarmPKs);
			} catch (SQLException e) {
				logger.error("Errore durante l'eliminazione degli allarmi del dispositivo eliminato");
			}

			// cancellazione dati di logging
			logger.debug("Eliminazione dati di logging");
			try {
				LogDataDAO.deleteDeviceData(deviceId);
			} catch (SQLException e) {
				logger.error("Errore durante l'eliminazione dei dati del dispositivo eliminato");
			}
		}
	}

	/**
	 * Prepara il file xvar prima che la configurazione sia stata completamente e definitivamente salvata.
	 */
	public void preUpdateXvarConfig(final XcfgService xcfgService, final XvarService xvarService, final List<DeviceData> deviceDatas,
			final Integer numVarToEnable, final Integer numAlarmToEnable) {
		logger.debug("Aggiornamento xvar");
		XvarUpdater xvarUpdater = new XvarUpdater(xvarService);

		// anzitutto gestisco le rimozioni dei device e relative variabili
		for (DeviceData deviceData : deviceDatas) {
			// Removals run in a separate pass before any addition. The limits below then count
			// only the devices that survive this save.
			if (deviceData.getStatus().equals(DeviceData.Status.DELETED)) {
				xvarUpdater.removeAllItems(deviceData.getDevice().getDeviceId());
			}
		}

		for (DeviceData deviceData : deviceDatas) {
			if (deviceData.getStatus().equals(DeviceData.Status.NEW)) {
				int deviceId = deviceData.getDevice().getDeviceId();
				XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
				Collection<Variable> newDeviceVariables = WebLoggerRegistry.get(XmodService.class).getDeviceVariables(xmodKey);
				xvarUpdater.addNewItems(deviceId, newDeviceVariables);
			}
		}

		// Runs only after both passes, so the count excludes deleted devices and includes the
		// added ones. The alarm limit is applied after the variable limit.
		limitReadVars(xcfgService, xvarService, deviceDatas, numVarToEnable);

		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		limitReadAlarms(xcfgService, xvarService, xvvarService, deviceDatas, numAlarmToEnable);
	}

	/**
	 * <p>
	 * Aggiorna la parte del file xvar relativa alla configurazione dei device, così come definito nella configurazione (xcfg).
	 * </p>
	 * 
	 * <p>
	 * Lavora per differenza: elimina le variabili dei device eliminati, aggiunge quelle dei device aggiunti, lascia quelli che erano preesistenti.
	 * </p>
	 * 
	 * @param xcfgService
	 *          parsing del file di configurazione
	 * @param xvarService
	 *          parsing del file delle variabili
	 * @param deviceDatas
	 *          lista dei device gestiti dalla configurazione
	 * @param numVarToEnable
	 *          opzionale: numero di variabili da abilitare. Se non indicato non viene applicato alcun limite.
	 * @param numAlarmToEnable
	 *          opzionale: numero di allarmi da abilitare. Se non indicato non viene applicato alcun limite.
	 */
	public void updateXvarConfig(final XcfgService xcfgService, final XvarService xvarService, final List<DeviceData> deviceDatas,
			final Integer numVarToEnable, final Integer numAlarmToEnable) {
		logger.debug("Aggiornamento xvar");
		XvarUpdater xvarUpdater = new XvarUpdater(xvarService);

		// anzitutto gestisco le rimozioni dei device e relative variabili
		for (DeviceData deviceData : deviceDatas) {
			if (deviceData.getStatus().equals(DeviceData.Status.DELETED)) {
				xvarUpdater.removeAllItems(deviceData.getDevice().getDeviceId());

				// eliminazione eventuale bridge
				try {
					ABridgeConfiguration config = WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(
							deviceData.getDevice().getDeviceId());
					// Only a bridge bound to a device is removed. It is unlinked first, then
					// deleted.
					if (config != null && config.getDeviceId() != null) {
						logger.info("Removing bridge associated with device " + deviceData.getDevice().getDeviceId());
						WebLoggerRegistry.get(BridgeManager.class).unlinkBridge(config.getUUID());
						WebLoggerRegistry.get(BridgeManager.class).removeBridge(config);
						logger.info("Bridge associated with device " + deviceData.getDevice().getDeviceId() + " deleted");
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		}

		for (DeviceData deviceData : deviceDatas) {
			if (deviceData.getStatus().equals(DeviceData.Status.NEW)) {
				int deviceId = deviceData.getDevice().getDeviceId();
				XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
				Collection<Variable> newDeviceVariables = WebLoggerRegistry.get(XmodService.class).getDeviceVariables(xmodKey);
				xvarUpdater.addNewItems(deviceId, newDeviceVariables);

				// Inserimento nuovo bridge device se previsto
				try {
					XmodData xmodData = XmodDataDAO.get(xmodKey.getSupplier(), xmodKey.getModel(), xmodKey.getVersion());
					ABridgeConfiguration bridgeTemplate = null;
					// A bridge is created only when the device's xmod has a row in the database.
					// Otherwise nothing is saved for it.
					if (xmodData != null) {
						ABridgeConfiguration templateToClone = WebLoggerRegistry.get(BridgeManager.class).getTemplateBridgeByXmodIdIfExists(
								xmodData.getXmodId());

						if (templateToClone != null) {
							// A cloned template counts as a standard bridge. A fresh Ethernet
							// bridge is marked custom.
							bridgeTemplate = templateToClone.clone();
							bridgeTemplate.setCustomBridge(false);
						} else {
							bridgeTemplate = new EthernetBridgeConfiguration();
							bridgeTemplate.setCustomBridge(true);
						}

						// Every new bridge starts inactive and enabled, and is never a template.
						// Its description is the device description plus " - Bridge", for example
						// "Pump 1 - Bridge".
						bridgeTemplate.setActive(false);
						bridgeTemplate.setTemplateBridge(false);
						bridgeTemplate.setDeviceId(deviceData.getDevice().getDeviceId());
						bridgeTemplate.setDescription(deviceData.getDevice().getDescription() + " - Bridge");
						bridgeTemplate.setEnabled(true);
						((EthernetBridgeConfiguration) bridgeTemplate).setInternalAddress(deviceData.getDevice().getConfig().getIpAddress() != null ? deviceData
								.getDevice().getConfig().getIpAddress() : "0.0.0.0");

						WebLoggerRegistry.get(BridgeManager.class).saveBridge(bridgeTemplate);
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		}

		limitReadVars(xcfgService, xvarService, deviceDatas, numVarToEnable);

		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		limitReadAlarms(xcfgService, xvarService, xvvarService, deviceDatas, numAlarmToEnable);
	}

	private void limitReadAlarms(final XcfgService xcfgService, final XvarService xvarService, final XvvarService xvvarService,
			final List<DeviceData> deviceDatas, final Integer numAlarmToEnable) {
		// dobbiamo poterlo fare dopo aver eliminato tutti i device perché altrimenti sommerebbe anche gli allarmi dei device eliminati
		int currentAlarmCount = MaxAlarmsValidator.getTotalEnabledAlarms(xcfgService, xvarService, xvvarService);
		// abilita solo il numero di allarmi consentiti
		if (numAlarmToEnable != null && currentAlarmCount > numAlarmToEnable) {
			logger.debug("Abilitazione di soli {} allarmi", numAlarmToEnable);

			// Worked example: 120 enabled alarms with a limit of 100 gives 20 to disable. New
			// devices are drawn on first; if they yield 15, the remaining 5 come from existing
			// devices.
			int numAlarmToDisable = currentAlarmCount - numAlarmToEnable;

			numAlarmToDisable = disableAlarms(xvarService, xcfgService, deviceDatas, DeviceData.Status.NEW, numAlarmToDisable);
			// The count still left after existing devices is not used further. If the eligible
			// devices hold too few alarms, the total can stay above the limit.
			disableAlarms(xvarService, xcfgService, deviceDatas, DeviceData.Status.EXISTANT, numAlarmToDisable);
		}
	}

	/**
	 * Returns how many alarms are still to disable after this status. The caller passes that
	 * number on to the next status.
	 */
	private int disableAlarms(final XvarService xvarService, final XcfgService xcfgService, final List<DeviceData> deviceDatas,
			DeviceData.Status deviceStatus, int numAlarmToDisable) {
		// prima lavoro sui nuovi device in quanto le loro variabili non sono presenti nemmeno nel xvar precedente e quindi sarebbero da
		// tenerle da parte o abilitarle in qualche modo. Se avanza qualcosa vado sui preesistenti
		List<Alarm> alarmsToProcess = Lists.newArrayList();

		// A null port id means there is no Arduino port, so every device with a port is eligible.
		Integer arduinoPortId = ValidatorUtils.getArduinoPortId(xcfgService);

		// Only devices in the requested status are scanned. They must also have a port that is not
		// the Arduino port. Devices without a port are skipped.
		for (DeviceData deviceData : deviceDatas) {
			// ricerca gli allarmi da gestire, esclusi quelli dei device sulla porta arduino
			if (deviceData.getStatus().equals(deviceStatus)
					&& deviceData.getPort() != null
					&& (arduinoPortId == null || (arduinoPortId != null && deviceData.getPort().getPortId() != arduinoPortId.intValue())))
				alarmsToProcess.addAll(xvarService.getDeviceAlarms(deviceData.getDevice().getDeviceId(), true));
		}
		// li disabilito
		for (Alarm alarm : alarmsToProcess) {
			// Checked before disabling, so the count never drops below zero. Alarms are disabled
			// in device list order, then in the device's own alarm order.
			if (numAlarmToDisable <= 0)
				break;
			alarm.setEnabled(false);
			numAlarmToDisable--;
		}

		return numAlarmToDisable;
	}

	private void limitReadVars(final XcfgService xcfgService, final XvarService xvarService, final List<DeviceData> deviceDatas,
			final Integer numVarToEnable) {
		// dobbiamo poterlo fare dopo aver eliminato tutti i device perché altrimenti sommerebbe anche le var dei device eliminati
		int currentVarCount = MaxVariablesValidator.getTotalReadVariables(xcfgService, xvarService);
		// abilita solo il numero di variabili consentite
		if (numVarToEnable != null && currentVarCount > numVarToEnable) {
			logger.debug("Abilitazione di sole {} variabili", numVarToEnable);

			int numVarsToDisable = currentVarCount - numVarToEnable;

			numVarsToDisable = disableVars(xvarService, xcfgService, deviceDatas, DeviceData.Status.NEW, numVarsToDisable);
			disableVars(xvarService, xcfgService, deviceDatas, DeviceData.Status.EXISTANT, numVarsToDisable);
		}
	}

	/**
	 * Same rules as disableAlarms, applied to xvar items. Returns how many variables are still to
	 * disable.
	 */
	private int disableVars(final XvarService xvarService, final XcfgService xcfgService, final List<DeviceData> deviceDatas,
			DeviceData.Status deviceStatus, int numVarsToDisable) {
		// prima lavoro sui nuovi device in quanto le loro variabili non sono presenti nemmeno nel xvar precedente e quindi sarebbero da
		// tenerle da parte o abilitarle in qualche modo. Se avanza qualcosa vado sui preesistenti
		List<Item> varsToProcess = Lists.newArrayList();

		Integer arduinoPortId = ValidatorUtils.getArduinoPortId(xcfgService);

		for (DeviceData deviceData : deviceDatas) {
			// ricerca le variabili da gestire, escluse quelle dei device sulla porta arduino
			if (deviceData.getStatus().equals(deviceStatus)
					&& deviceData.getPort() != null
					&& (arduinoPortId == null || (arduinoPortId != null && deviceData.getPort().getPortId() != arduinoPortId.intValue())))
				varsToProcess.addAll(xvarService.getItems(deviceData.getDevice().getDeviceId(), true));
		}
		// le disabilito, tranne le variabili di assistenza remota
		for (Item item : varsToProcess) {
			if (numVarsToDisable <= 0)
				break;
			// Remote assistance variables are never disabled and do not reduce the count. A device
			// holding only those contributes nothing.
			if (!CustomVariablesInjector.getRemoteAssistanceVariableIds().contains(item.getXvarElement().getVariableId())) {
				item.getXvarElement().setEnabled(false);
				numVarsToDisable--;
			}
		}

		return numVarsToDisable;
	}

}
