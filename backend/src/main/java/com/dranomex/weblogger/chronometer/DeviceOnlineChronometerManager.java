/*
 * Keeps one Chronometer per device id so that online time keeps adding up across restarts, storing
 * the milliseconds in cron.properties under "device_chronometer_" plus the id. The constructor
 * first moves old keys out of weblogger.properties, then creates a chronometer for each configured
 * device, resuming from the stored value when there is one. It then schedules a task that saves
 * every chronometer's time. The public methods are keyed by device id, and an unknown id gives
 * false, 0 or "0".
 */
package com.dranomex.weblogger.chronometer;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;

/**
 * Manages the chronometers during online session of each device
 *
 */
public class DeviceOnlineChronometerManager {
		
		/**
		 * Assigned by the constructor; the static setProperty and deleteProperty write through it,
		 * so they depend on a constructor having run.
		 */
		private static PropertiesConfiguration propConfig;

		/**
		 * The scheduled task iterates this map on an executor thread while other methods add and
		 * remove entries; a ConcurrentHashMap allows that iteration without
		 * ConcurrentModificationException.
		 */
		private Map <Integer, Chronometer> chronsMap;
		
		/**
		 * The property key is this prefix followed by the device id, e.g. "device_chronometer_7".
		 */
		private String devChronPrefix="device_chronometer_";

		public DeviceOnlineChronometerManager() {
		    propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("cron.properties");
			// Runs before the loop so that keys moved from the old file are found by containsKey
			// and resumed.
			migrateFromOldFile();
			
			chronsMap = new ConcurrentHashMap <Integer, Chronometer> ();
			for ( Device dev : WebLoggerRegistry.get(XcfgService.class).getDevices()){
			
				if (propConfig.containsKey(devChronPrefix+dev.getDeviceId()))
				{
					// The stored value becomes the starting total; the chronometer is created
					// stopped.
					chronsMap.put(dev.getDeviceId(), new Chronometer( propConfig.getLong( devChronPrefix+dev.getDeviceId()  ) ));
				}else
				{
					chronsMap.put(dev.getDeviceId(), new Chronometer () );
					// Devices with no stored value get an explicit "0", so the key exists on the
					// next start.
					setProperty(devChronPrefix+dev.getDeviceId(), String.valueOf(0));
				}
			}
			
			// Periodically persist the current time of every chronometer
			WebLoggerRegistry.get(ScheduledExecutorService.class).scheduleWithFixedDelay(new Runnable() {
				
				@Override
				public void run() {
					
					for (Map.Entry<Integer, Chronometer> entry : chronsMap.entrySet())
					{
						// getTime adds the running interval of a started chronometer without
						// stopping it; the first run is after 300000 ms (5 minutes), then every 5
						// minutes after each run ends.
						setProperty(devChronPrefix+entry.getKey(), String.valueOf( entry.getValue().getTime() ));
					}
				}
			}, 300000, 300000, TimeUnit.MILLISECONDS);

		}
		
		/**
		 * Move the displays online status from the old file configuration file to the current one
		 */
		private void migrateFromOldFile() {
			PropertiesConfiguration oldPropConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
			if(oldPropConfig != null){
				// Any key that contains the prefix anywhere is copied as a string into
				// cron.properties and cleared from the old file.
				for (Iterator<String> it = oldPropConfig.getKeys(); it.hasNext();) {
					String key = it.next();
					if(key.contains(devChronPrefix)){
						String value = oldPropConfig.getString(key);
						oldPropConfig.clearProperty(key);
						propConfig.setProperty(key, value);
					}
				}
			}
		}
		/**
		 * Save a property. if the value is null or empty the property will be removed
		 * @param propertyName
		 * @param value
		 */
		private static void setProperty(String propertyName, String value){
			// Values passed from this class come from String.valueOf of a long, so they are never
			// empty and are always written, trimmed by stripToEmpty.
			if(StringUtils.isEmpty(value))
				propConfig.clearProperty(propertyName);
			else
				propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
		
		/**
		 * Remove the given property
		 * @param propertyName
		 */
		private static void deleteProperty(String propertyName){
			propConfig.clearProperty(propertyName);
		}
		
		public void startTimer(int deviceId) {
			// An unknown device gets a fresh zero chronometer and a saved "0"; start() does
			// nothing if that device is already running.
			if( ! chronsMap.containsKey(deviceId)) {
				chronsMap.put(deviceId, new Chronometer () );
				setProperty(devChronPrefix+deviceId, String.valueOf(0));
			}
			chronsMap.get(deviceId).start();
		
		}

		public boolean isTimerStarted (int deviceId) {
			
			if (chronsMap.containsKey(deviceId)) {
				return chronsMap.get(deviceId).isStarted();
			}else
				return false;
		}

		/**
		 * Drops both the in-memory chronometer and its stored key.
		 */
		public void removeTimer(int deviceId) {
			if (chronsMap.containsKey(deviceId)) {
				chronsMap.remove(deviceId);
				deleteProperty(devChronPrefix+deviceId);
			}
		}
		
		/**
		 * Does not persist; the stored value changes only on the next scheduled save or in
		 * stopAndSaveAllTimers.
		 */
		public void stopTimer(int deviceId) {
			if (chronsMap.containsKey(deviceId)) {
				chronsMap.get(deviceId).stop();
			}
		}
		
		public long getTime(int deviceId) {
			if (chronsMap.containsKey(deviceId)) {
				return chronsMap.get(deviceId).getTime();
			}else
				return 0;
		}
		
		
		public String getStringTime(int deviceId) {
			if (chronsMap.containsKey(deviceId)) {
				return chronsMap.get(deviceId).getTimerString();
			}else
				return "0";
		}
		
		/**
		 * Stop and save all device timers
		 */
		public void stopAndSaveAllTimers(){
			// Stopping first folds the running interval into the total, so the saved value matches
			// the final time.
			for (Integer dev : chronsMap.keySet())
			{
				chronsMap.get(dev).stop();
				setProperty(devChronPrefix+dev, String.valueOf( chronsMap.get(dev).getTime() ));
			}
		}
}
