/*
 * Tracks device edits during a configuration session. Additions and removals go to a working XCFG
 * service loaded from XMLServiceFactory, while the registry's XcfgService is consulted to tell
 * pre-existing devices from ones created in this session. Each device is mirrored in a map keyed
 * by device id with a status (EXISTANT, NEW or DELETED), and the list getters filter that map by
 * status. The constructor seeds the map from the working service, so the two stay aligned only
 * while edits go through addDevice and deleteDevice.
 */
package com.dranomex.weblogger.web.client.controller.config.devices.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataContext {
	
	private static final Integer DEFAULT_MODBUS_PORT = 502;
	
	private static final Integer DEFAULT_S7_PORT = 102;
	private static final Integer DEFAULT_S7_RACK = 0;
	private static final Integer DEFAULT_S7_SLOT = 2;
	
	private static final Integer DEFAULT_ETHERNETIP_SLOT = 0;
	
	private static final Integer DEFAULT_ID = 1;
	
	private static final Logger logger = LoggerFactory.getLogger(DataContext.class);
	
	private final XcfgService xcfgService;
	
	private final XcfgService modifiableXcfgService;
	
	/**
	 * Pre-existing devices stay here after deletion, marked DELETED, while devices created this
	 * session are dropped outright.
	 */
	private final Map<Integer, DeviceData> deviceDatas; 
	
	/**
	 * Every device already in the working service starts as EXISTANT.
	 */
	public DataContext() throws Exception {
		this.xcfgService = WebLoggerRegistry.get(XcfgService.class);
		this.modifiableXcfgService = XMLServiceFactory.newXcfgService();
		this.deviceDatas = new HashMap<>();
		for (Device device: modifiableXcfgService.getDevices()) {
			deviceDatas.put(device.getDeviceId(), 
					new DeviceData(device, DeviceData.Status.EXISTANT));
		}
	}
	
	public XcfgService getModifiedXcfgService() {
		return modifiableXcfgService;
	}
	
	/**
	 * Returns false instead of throwing on any failure, including an id already present in the
	 * working service or a null protocol reaching toLowerCase. On failure the map is left
	 * unchanged.
	 */
	public boolean addDevice(XmodData deviceType, int deviceId) {
		logger.debug("Creazione device {}", DeviceUtils.getDeviceLabel(deviceType));
		try {
			if(modifiableXcfgService.deviceExists(deviceId))
				throw new IllegalStateException("Tentativo di sovrascrittura di un device esistente");
			Device device = new Device();
			device.setDeviceId(deviceId);
			device.setSupplier(deviceType.getSupplier());
			device.setModel(deviceType.getModel());
			device.setVersion(deviceType.getDeviceVersion()); //Versione mantenuta.
			device.setProtocol(deviceType.getProtocol());
			
			device.setConfig(new Config());
			// The config's own device id is always 1, independent of deviceId. For example,
			// deviceId 7 still gets config id 1.
			device.getConfig().setDeviceId(DEFAULT_ID); //L'id della risorsa qui viene forzato a 1
			
			// Only modbus (502) and s7 (102) receive a port; other protocols leave it unset.
			if("modbus".equals(deviceType.getProtocol()))
				device.getConfig().setPort(DEFAULT_MODBUS_PORT);
			
			if("s7".equals(deviceType.getProtocol()))
				device.getConfig().setPort(DEFAULT_S7_PORT);
			
			// Rack 0 is set for every protocol. The slot is 2 for s7, 0 for ethernetip (matched
			// case-insensitively), and left unset otherwise.
			device.getConfig().setS7Rack(DEFAULT_S7_RACK);
			
			if("s7".equals(deviceType.getProtocol()))
				device.getConfig().setS7Slot(DEFAULT_S7_SLOT);
			else if("ethernetip".toLowerCase().equals(deviceType.getProtocol().toLowerCase()))
				device.getConfig().setS7Slot(DEFAULT_ETHERNETIP_SLOT);
			else if("euromap63".equals(deviceType.getProtocol())) {
				//Nothing
			}
			
			//Aggiungo il nuovo device alla configurazione XCFG
			modifiableXcfgService.addDevice(device);
			
			//Aggiungo il device alla lista dei device gestiti
			deviceDatas.put(deviceId, new DeviceData(device, DeviceData.Status.NEW));
			return true;
		} catch(Exception e) {
			logger.error("Errore duranta la creazione di un nuovo device", e);
			return false;
		}
	}
	
	/**
	 * The working service always loses the device. The registry service decides whether the map
	 * entry is removed or kept as DELETED.
	 */
	public void deleteDevice(int deviceId) {
		logger.debug("Eliminazione device {}", deviceId);
		//Cancella sempre dalla configurazione XCFG
		modifiableXcfgService.removeDevice(deviceId);
		if(!xcfgService.deviceExists(deviceId)) //Se il device è stato inserito durante questa sessione
			deviceDatas.remove(deviceId); //cancellalo e basta
		else { 
			//Se il device è pre-esistente, marcalo come cancellato
			DeviceData deviceData = deviceDatas.get(deviceId);
			deviceData.setStatus(DeviceData.Status.DELETED);
			ServiceConfigurationManager serviceConfigurationManager =
					WebLoggerRegistry.get(ServiceConfigurationManager.class);
			// Variable authorizations for this id are cleared from service configurations only for
			// pre-existing devices.
			serviceConfigurationManager.removeDevIdVariablesAuthFromConfigs(deviceId);
		}
	}
	
	public List<DeviceData> getDeviceDatas() {
		// Snapshot of all entries, DELETED ones included, in the map's unspecified order.
		return ImmutableList.copyOf(deviceDatas.values());
	}
	
	/**
	 * Each getter builds a new mutable list. The non-deleted list holds both EXISTANT and NEW
	 * entries.
	 */
	public List<DeviceData> getDeletedDeviceDatas() {
		List<DeviceData> deletedDeviceDatas = new ArrayList<DeviceData>();
		for (DeviceData deviceData: deviceDatas.values()) {
			if(deviceData.getStatus().equals(DeviceData.Status.DELETED))
				deletedDeviceDatas.add(deviceData);
		}
		return deletedDeviceDatas;
	}
	
	public List<DeviceData> getNonDeletedDeviceDatas() {
		List<DeviceData> deletedDeviceDatas = new ArrayList<DeviceData>();
		for (DeviceData deviceData: deviceDatas.values()) {
			if(!deviceData.getStatus().equals(DeviceData.Status.DELETED))
				deletedDeviceDatas.add(deviceData);
		}
		return deletedDeviceDatas;
	}
	
	/**
	 * Only devices added this session and not since deleted, because deleting them removes their
	 * entry.
	 */
	public List<DeviceData> getNewDeviceDatas() {
		List<DeviceData> deletedDeviceDatas = new ArrayList<DeviceData>();
		for (DeviceData deviceData: deviceDatas.values()) {
			if(deviceData.getStatus().equals(DeviceData.Status.NEW)) 
				deletedDeviceDatas.add(deviceData);
		}
		return deletedDeviceDatas;
	}
}
