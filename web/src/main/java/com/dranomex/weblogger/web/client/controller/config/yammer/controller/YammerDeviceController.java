/*
 * Adds and removes one virtual device whose protocol is "yammer" in the device configuration.
 * addDevice does nothing if such a device already exists. Otherwise it finds the matching xmod
 * record in the database and picks a new id. It then attaches the device to the Arduino port,
 * building a serial port if none exists, copies the xmod's variables into the variable store and
 * grants read and write on each in authorization set -1. removeDevice reads the device id from the
 * Yammer properties, checks that the device exists and has no dependents, then clears its
 * variables before removing it. Services come from WebLoggerRegistry, except the existing-device
 * lookup, which uses a fresh XcfgService from XMLServiceFactory. Both public methods catch every
 * exception, log it and report failure as null or false.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer.controller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.lv.validator.ValidatorUtils;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.controller.config.devices.DeviceIdGenerator;
import com.dranomex.weblogger.web.client.controller.config.devices.VariableDeleteValidator;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xmod.action.update.XvarUpdater;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che si occupa di aggiungere, configurare e rimuovere automaticamente
 * il device Yammer.
 */
public class YammerDeviceController {

	private static final Logger logger = LoggerFactory.getLogger(YammerDeviceController.class);
	
	/**
	 * Returns null when a Yammer device already exists, when no xmod record has the "yammer"
	 * protocol, or when an exception is thrown before an id is generated. Once generated, the id
	 * is returned whatever the private addDevice reports; that boolean is only traced.
	 */
	public static Integer addDevice() {
		Integer deviceId = null;
		try {
			Device yammerDevice = getYammerDevice();
			if (yammerDevice == null) {
				XmodData yammerXmodData = getXmodData();
				if (yammerXmodData != null) {
					// Requests a block of one id; the private addDevice refuses it if a device
					// with that id is already configured.
					deviceId = DeviceIdGenerator.generateNextDeviceIds(1);
					
					boolean add = addDevice(yammerXmodData, deviceId);
					logger.trace("Dispositivo Yammer aggiunto correttamente: " + add);
				} else {
					logger.error("Impossibile aggiungere un device Yammer, xmod non trovato");
				}
			} else {
				logger.trace("Dispositivo Yammer già configurato");
			}
		} catch (Exception e) {
			logger.error("Errore durante l'inizializzazione del device Yammer: ", e);
		}
		return deviceId;
	}
	
	/**
	 * Returns true only after variables and device are both removed and persisted. It returns
	 * false when the deviceId property is missing, the id is not configured,
	 * VariableDeleteValidator reports dependents, or any step throws.
	 */
	public static boolean removeDevice() {
		boolean removed = true;
		try {
			Integer deviceId = YammerPropertiesConfiguration.getDeviceId();
			if (deviceId != null) {
				XcfgService xcfgService = getXcfgService();
				boolean deviceExists = xcfgService.deviceExists(deviceId);
				if (deviceExists) {
					if (VariableDeleteValidator.canDeleteDevice(deviceId)) {
						// rimuovi le variabili dall'xvar
						XvarService xvarService = getXvarService();
						// Variables are removed and the xvar persisted before the device leaves
						// the xcfg. If removing the device then throws, the variables stay removed
						// and the method returns false.
						XvarUpdater xvarUpdater = new XvarUpdater(xvarService);
						xvarUpdater.removeAllItems(deviceId);
						xvarService.persist();
						
						// rimuovere il device dall'xcfg
						xcfgService.removeDevice(deviceId);
						xcfgService.persist();
						
					} else {
						logger.error("Impossibile rimuovere il device Yammer, esistono configurazioni dipendenti dal device");
						removed = false;
					}
				} else {
					logger.error("Impossibile rimuovere il device Yammer, device ID {} non trovato", deviceId);
					removed = false;
				}
			} else {
				logger.error("Impossibile rimuovere il device Yammer, proprietà deviceId non trovata nel file di properties");
				removed = false;
			}
		} catch (Exception e) {
			logger.error("Errore durante la rimozione del device Yammer: ", e);
			removed = false;
		}
		return removed;
	}
	
	/**
	 * Cerca il device yammer dentro l'xcfg.
	 */
	private static Device getYammerDevice() {
		Device yammerDevice = null;
		// Unlike the other methods, this uses a new service from XMLServiceFactory rather than the
		// registry instance.
		XcfgService xcfgService = XMLServiceFactory.newXcfgService();
		Iterator<Device> iterator = xcfgService.getDevices().iterator();
		// Stops at the first device whose protocol equals "yammer" ignoring case, so any later
		// match is never examined.
		while (yammerDevice == null && iterator.hasNext()) {
			Device tmpDevice = iterator.next();
			if ("yammer".equalsIgnoreCase(tmpDevice.getProtocol())) {
				yammerDevice = tmpDevice;
			}
		}
		return yammerDevice;
	}
	
	/**
	 * Aggiunge un device virtuale nell'xcfg con all'interno tutte le variabili
	 * presenti nell'xmod Yammer (censito nel db interno).
	 * Inoltre il device viene impostato che faccia uso della porta Arduino, che
	 * viene creata se non presente.
	 */
	private static boolean addDevice(XmodData deviceType, int deviceId) {
		// Nothing is persisted until xcfg, xvar and authorizations are all updated in memory. An
		// exception, including the duplicate-id check, skips every persist call and yields false.
		boolean add = true;
		try {
			XcfgService xcfgService = getXcfgService();
			// controllare che non esiste un device con lo stesso id
			if (xcfgService.deviceExists(deviceId)) {
				throw new IllegalStateException("Tentativo di sovrascrittura di un device esistente");
			}
			
			// An existing Arduino port found by ValidatorUtils is reused; otherwise a serial port
			// is built, added to the xcfg, and its id is taken.
			Integer arduinoPortId = ValidatorUtils.getArduinoPortId(xcfgService);
			if (arduinoPortId == null) {
				Port arduinoPort = createArduinoPort(xcfgService);
				xcfgService.addPort(arduinoPort);
				arduinoPortId = arduinoPort.getPortId();
			}
			Device device = new Device();
			device.setDeviceId(deviceId);
			device.setDescription("Yammer social network");
			device.setSupplier(deviceType.getSupplier());
			device.setModel(deviceType.getModel());
			device.setVersion(deviceType.getDeviceVersion());
			device.setProtocol(deviceType.getProtocol());
			device.setConfig(new Config());
			// The nested Config gets device id 1, independent of the global deviceId set on the
			// device itself.
			device.getConfig().setDeviceId(1);
			
			// il device virtuale è collegato alla porta Arduino
			device.setPortId(arduinoPortId);
			// The device is marked undeletable, and its name, port and id are locked to the values
			// just set.
			device.setUndeletable(true);
			device.setLockedName(true);
			device.setLockedPortId(arduinoPortId);
			device.setLockedId(true);
			
			xcfgService.addDevice(device);
			
			// The device must already be added at this point, because getXmodKey reads the xmod
			// key for deviceId from the same XcfgService.
			XmodKey xmodKey = getXmodKey(deviceId);
			Collection<Variable> deviceVariables = getXmodService().getDeviceVariables(xmodKey);
			XvarService xvarService = getXvarService();
			XvarUpdater xvarUpdater = new XvarUpdater(xvarService);
			xvarUpdater.addNewItems(deviceId, deviceVariables);
			
			AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
			// When set -1 is absent, a new set with that id and service type IOTHUB is created
			// here; the grants below are applied to whichever set is used.
			AuthorizationSet set = authService.getAuthorizationSet(-1);
			if (set == null) {
				set = new AuthorizationSet();
				set.setAuthorizationSetId(-1);
				set.setServiceType(ServiceType.IOTHUB.name());
			}
			// aggiunge le variabili del device alle permissions standard
			for (Variable var : deviceVariables) {
				// Each variable's global id combines deviceId with the variable id through
				// GlobalIdUtil, and it receives both read and write rights.
				authService.setReadableVariable(set, 
						GlobalIdUtil.createGlobalId(deviceId, var.getVariableId()), true);
				authService.setWritableVariable(set, 
						GlobalIdUtil.createGlobalId(deviceId, var.getVariableId()), true);
			}
			
			// persist
			xcfgService.persist();
			xvarService.persist();
			authService.persist();
			
		} catch (Exception e) {
			logger.error("Errore durante la creazione di un nuovo device", e);
			add = false;
		}
		return add;
	}
	
	/**
	 * Builds a visible serial port with 115200 baud, 8 data bits and 1 stop bit on a fixed device
	 * path, with an id one above the highest existing port id.
	 */
	private static Port createArduinoPort(XcfgService xcfgService) {
		SerialPort port = new SerialPort();
		port.setHidden(false);
		port.setPollDelayTime(200);
		port.setPortId(getPortId(xcfgService));
		port.setRetries((byte)1);
		port.setTimeout((short)3000);
		port.setBaudRate(115200);
		port.setDataBits((byte)8);
		port.setFlowControlIn((byte)0);
		port.setFlowControlOut((byte)0);
		port.setParity((byte)0);
		port.setPortName("/dev/ttymxc3");
		port.setStopBits((byte)1);
		return port;
	}
	
	/**
	 * Returns one more than the highest port id, or 0 when there are no ports; for example, ids 0,
	 * 3 and 1 give 4.
	 */
	private static int getPortId(XcfgService xcfgService) {
		int portId = -1;
		for (Port port : xcfgService.getPorts()) {
			if (port.getPortId() > portId) {
				portId = port.getPortId();
			}
		}
		return ++portId;
	}
	
	/**
	 * Genera tutti i globalId delle variabili generate all'interno
	 * del device Yammer. Il deviceId viene richiesto perchè necessario alla
	 * generazione stessa.
	 */
	private static List<String> getGlobalIds(Integer deviceId) {
		List<String> globalIds = new ArrayList<String>();
		// The xmod key is read from the xcfg, so a device with this id must already be configured.
		XmodKey xmodKey = getXmodKey(deviceId);
		Collection<Variable> deviceVariables = getXmodService().getDeviceVariables(xmodKey);
		for (Variable variable : deviceVariables) {
			globalIds.add(GlobalIdUtil.createGlobalId(deviceId.intValue(), variable.getVariableId()));
		}
		return globalIds;
	}
	
	/**
	 * Ritorna il modello xmod relativo all'xmod Yammer.
	 */
	private static XmodData getXmodData() throws SQLException {
		// Keeps the first DAO record whose protocol equals "yammer" ignoring case, or null. An
		// SQLException propagates, and addDevice catches it.
		XmodData xmod = null;
		Iterator<XmodData> iterator = XmodDataDAO.getAll().iterator();
		while (xmod == null && iterator.hasNext()) {
			XmodData xmodData = iterator.next();
			if ("yammer".equalsIgnoreCase(xmodData.getProtocol())) {
				xmod = xmodData;
			}
		}
		return xmod;
	}
	
	private static XmodKey getXmodKey(int deviceId) {
		XcfgService xcfgService = getXcfgService();
		return xcfgService.getDeviceXmodKey(deviceId);
	}
	
	private static XvarService getXvarService() {
		return WebLoggerRegistry.get(XvarService.class);
	}
	
	private static XmodService getXmodService() {
		return WebLoggerRegistry.get(XmodService.class);
	}
	
	private static AuthorizationsService getPermissionsService() {
		return WebLoggerRegistry.get(AuthorizationsService.class);
	}
	
	private static XcfgService getXcfgService() {
		return WebLoggerRegistry.get(XcfgService.class);
	}
	
	
}
