package com.dranomex.weblogger.status;

import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mantiene lo stato di tutti i device gestiti dal sistema
 *
 */
public class DeviceStatus extends Observable{

	public enum DeviceStatusChangeEnum{ALARM_CHANGE, ONLINE_CHANGE, GLOBAL_QUALITY_CHANGE};

	/**
	 * Argument passed to observers when a device's online or global quality flag actually changes.
	 */
	public class DeviceStatusChange{

		private final int deviceId;

		private final DeviceStatusChangeEnum change;

		public DeviceStatusChange(int deviceId, DeviceStatusChangeEnum change) {
			super();
			this.deviceId = deviceId;
			this.change = change;
		}

		public int getDeviceId() {
			return deviceId;
		}

		public DeviceStatusChangeEnum getChange() {
			return change;
		}

	}
	
	/**
	 * Logger
	 */
	private final static Logger logger = LoggerFactory.getLogger(DeviceStatus.class);
	
	/**
	 * Onlinemap
	 */
	private final Map<Integer, Boolean> onlineMap;
	
	/**
	 * GlobalId in allarme per ciascun deviceId
	 */
	private final Multimap<Integer, String> alarmMap;
			
	/**
	 * Global Quality mask
	 */
	private final Map<Integer, Boolean> globalQualityMap;
	
	/**
	 * Costruttore
	 */
	public DeviceStatus() {

		logger.debug("Inizializzazione DeviceStatus");
		
		// A HashSet, so a device id listed under several ports is counted once.
		Set<Integer> allDevicedIds = new HashSet<Integer>();

		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		// Tutti i deviceId presenti nel sistema
		for(Integer portId : xcfgService.getPortsPortIds()) {
			allDevicedIds.addAll(xcfgService.getPortDeviceIds(portId));
		}

		// Inizializzo le future mappe
		onlineMap        = new ConcurrentHashMap<Integer, Boolean>(allDevicedIds.size(), 0.9f, 2);
		alarmMap         = HashMultimap.create();
		globalQualityMap = new ConcurrentHashMap<Integer, Boolean>(allDevicedIds.size(), 0.9f, 2);
		
		// Tutti i deviceId a non online
		for (Integer deviceId : allDevicedIds) {
			// Every configured device starts offline and without global quality. These keys fix
			// which ids the setters accept.
			onlineMap.put(deviceId, false);
			globalQualityMap.put(deviceId, false);
		}
		
		
	}

	/**
	 * Ritorna lo stato corrente del device
	 * @param deviceId deviceId
	 * @return true se online
	 */
	public boolean isOnline(int deviceId){
		// Unknown devices read as offline here, whereas isGlobalQuality throws for them.
		if (onlineMap.containsKey(deviceId))
			return onlineMap.get(deviceId);
		else
			return false;
	}

	/**
	 * Ritorna true se il device ha almeno un allarme attivo
	 */
	public synchronized boolean isAlarmed(int deviceId) {
		return !alarmMap.get(deviceId).isEmpty();
	}

	/**
	 * Ritorna lo stato corrente della global quality flag
	 * @param deviceId deviceId
	 * @return true se è in global quality
	 */
	public boolean isGlobalQuality(int deviceId){
		return getBooleanMapValue(globalQualityMap, deviceId);
	}

	/**
	 * Aggiorna a valore passato lo stato ONLINE/OFFLINE
	 * @param deviceId deviceId del device da controllare
	 * @param online Valore da passare
	 */
	public void setOnline(int deviceId, boolean online) {
		// Throws IllegalArgumentException for an unconfigured device before the chronometer is
		// touched.
		setBooleanMapValue(onlineMap, deviceId, online, DeviceStatusChangeEnum.ONLINE_CHANGE);
		// The timer guards make repeated calls with the same value harmless: the timer is started
		// only if not running and stopped only if running.
		if(online) { // Reconnect
			if(!WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).isTimerStarted(deviceId)){
				WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).startTimer(deviceId);
			}
		}else { // If offline
			if(WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).isTimerStarted(deviceId)) {
				WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).stopTimer(deviceId);
			}
		}
	}

	/**
	 * Aggiorna a valore passato lo stato della global quality mask
	 * @param deviceId deviceId del device da controllare
	 * @param quality Valore globalQuality da passare
	 */
	public void setGlobalQuality(int deviceId, boolean quality){
		setBooleanMapValue(globalQualityMap, deviceId, quality, DeviceStatusChangeEnum.GLOBAL_QUALITY_CHANGE);
	}

	/**
	 * Inserisce nuovo allarme
	 */
	public synchronized void addAlarm(int deviceId, String globalId) throws IllegalArgumentException {
		logger.debug("Inserimento allarme per il globalId {}", globalId);
		// A deviceId/globalId pair is stored once. A repeated add returns false and only logs.
		boolean inserted = alarmMap.put(deviceId, globalId);

		// Log
		if(!inserted) {
			logger.warn("Allarme sul globalId {} già esistente", globalId);
		}
	}

	/**
	 * Rimuove un allarme esistente
	 */
	public synchronized void removeAlarm(int deviceId, String globalId)  throws IllegalArgumentException {
		logger.debug("Rimozione allarme per il globalId {}", globalId);
		boolean deleted = alarmMap.remove(deviceId, globalId);

		// Log
		if(!deleted) {
			logger.warn("Allarme sul globalId {} inesistente", globalId);
		}
	}

	/**
	 * Id dei device online
	 */
	public Set<Integer> getOnlineDeviceIds() {

		Set<Integer> onlineDevicedIds = new HashSet<Integer>();

		// Builds a new set, so later status changes do not alter the returned one.
		for (int deviceId : onlineMap.keySet()) {
			if (onlineMap.get(deviceId)) {
				onlineDevicedIds.add(deviceId);
			}
		}

		return onlineDevicedIds;

	}

	/**
	 * Id dei device offline
	 */
	public Set<Integer> getOfflineDeviceIds() {

		Set<Integer> offlineDevicedIds = new HashSet<Integer>();

		for (int deviceId : onlineMap.keySet()) {
			if (onlineMap.get(deviceId) == false) {
				offlineDevicedIds.add(deviceId);
			}
		}

		return offlineDevicedIds;

	}
	
	/**
	 * Id dei device allarmati
	 */
	public synchronized Set<Integer> getAlarmedDeviceIds() {

		Set<Integer> alarmedDevicedIds = new HashSet<Integer>();

		for (int deviceId : alarmMap.keySet()) {
			if (!alarmMap.get(deviceId).isEmpty()) {
				alarmedDevicedIds.add(deviceId);
			}
		}

		return alarmedDevicedIds;

	}

	/**
	 * Ritorna il valore booleano di deviceIdMap/deviceId (IllegalArgumentException se device inesistente)
	 */
	private boolean getBooleanMapValue(Map<Integer, Boolean> map, int deviceId){
		if(!map.containsKey(deviceId)){
			throw new IllegalArgumentException("Device non trovato");
		}
		
		return map.get(deviceId);
	}

	/**
	 * Setta il valore booleano di deviceIdMap/deviceId a value
	 */
	private void setBooleanMapValue(Map<Integer, Boolean> map, int deviceId, boolean value, DeviceStatusChangeEnum change){

		if(!map.containsKey(deviceId)){
			throw new IllegalArgumentException("Device non trovato");
		}
		
		// The key is known to exist and the map rejects null values, so unboxing the previous
		// value cannot fail.
		final boolean oldValue = map.put(deviceId, value);
		
		// Observers are notified only on an actual change; for example, setOnline(5, true) twice
		// notifies once.
		if(oldValue != value){
			setChanged();
			notifyObservers( new DeviceStatusChange(deviceId, change) );
		}

	}

}
