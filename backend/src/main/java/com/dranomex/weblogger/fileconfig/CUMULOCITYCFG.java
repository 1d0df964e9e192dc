/*
 * Holds the Cumulocity MQTT service configurations in a static list persisted as JSON in
 * cumulocity.cfgd under the WEBLOGGER_HOME conf directory. Callers run init (or reInit) to load
 * the list, then query it. save and delete change it and rewrite the entire file. Each rewrite is
 * bracketed by a backup copy that is removed on success; if init finds that copy, it restores it
 * over the main file before reading.
 */
package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.util.RuntimeTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUMULOCITYCFG {

	private static final Logger logger = LoggerFactory.getLogger(CUMULOCITYCFG.class);
	
	private static final String FILENAME = "cumulocity.cfgd";
	/**
	 * Resolved once when the class loads, so WEBLOGGER_HOME has to be set before any method here
	 * is first called.
	 */
	private static String CONFIG_FILE_PATH;
	private static String CONFIG_BACKUP_PATH;
	
	static {
		CONFIG_FILE_PATH = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + FILENAME;
		CONFIG_BACKUP_PATH = CONFIG_FILE_PATH + "_backup";
	}
	
	private static List<ServiceConfiguration> cache = new ArrayList<ServiceConfiguration>();
	private static Gson gson;
	private static Type type;
	static {
	    // Only CumulocityMqttServiceConfiguration is registered against the "type" discriminator
	    // field.
	    RuntimeTypeAdapterFactory<ServiceConfiguration> adapter =  
	    		RuntimeTypeAdapterFactory.of(ServiceConfiguration.class, "type").registerSubtype(CumulocityMqttServiceConfiguration.class);
	    
	    
	    // The element type here is the Cumulocity subclass, so a loaded list holds only that
	    // class.
	    type = new TypeToken<ArrayList<CumulocityMqttServiceConfiguration>>(){}.getType();
	    gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();
	}

	private static AESUtils aes = new AESUtils();
	/**
	 * init cache and check for broken save
	 */
	public static void init() throws IOException {

		File backup = new File(CUMULOCITYCFG.CONFIG_BACKUP_PATH);
		File configFile = new File(CUMULOCITYCFG.CONFIG_FILE_PATH);
		
		// Creating the file when absent means a first run reads an empty file rather than failing.
		if(!configFile.exists())
			configFile.createNewFile();
		
		/**
		 * Something wrong with last configuration save:
		 * restoring backup
		 */
		if(backup.exists()) {
			logger.error("Something wrong with last configuration save: restoring backup");
			FileUtils.copyFile(backup, configFile);
			backup.delete();
		}
		byte[] decrypted = FileUtils.readFileToByteArray(new File(CUMULOCITYCFG.CONFIG_FILE_PATH));
		// Parsing is skipped for an empty file, and the existing cache stays as it was; reInit
		// relies on its own clear for a true reload.
		if(configFile.length() > 0) {
			List<CumulocityMqttServiceConfiguration> deserialized = gson.fromJson(new String(decrypted), type);
			cache.clear();
			cache.addAll(deserialized);
		}
		
	}
	
	/**
	 * Emptying the list first means a reload of an empty file gives no entries rather than stale
	 * ones.
	 */
	public static void reInit() throws IOException {
		cache.clear();
		CUMULOCITYCFG.init();
	}
	public static List<ServiceConfiguration> getAllCumulocityMqttServiceConfigurations(){
		// A new list is built, so adding or removing through the result leaves the cache as is.
		List<ServiceConfiguration> toReturn = new ArrayList<ServiceConfiguration>();
		for(ServiceConfiguration conf : cache) {
			if(conf instanceof CumulocityMqttServiceConfiguration)
				toReturn.add((CumulocityMqttServiceConfiguration) conf);
		}
		return toReturn;
	}
	
	public static List<Integer> getAllCumulocityMqttServiceConfigurationsServiceId(){
		List<Integer> toReturn = new ArrayList<Integer>();
		for(ServiceConfiguration conf : cache) {
			if(conf instanceof CumulocityMqttServiceConfiguration)
				toReturn.add(((CumulocityMqttServiceConfiguration)conf).getServiceId());
		}
		return toReturn;
	}

	
	public static boolean exists(Integer id) {
		for(ServiceConfiguration conf : cache) {
			// Checks every entry's service id regardless of subclass; getConfiguration
			// additionally requires the Cumulocity subclass and returns null when that fails.
			if(conf.getServiceId() == id)
				return true;
		}
		return false;
	}
	
	
	public static CumulocityMqttServiceConfiguration getConfiguration(Integer id) {
		for(ServiceConfiguration conf : cache) {
			if(conf.getServiceId() == id && conf instanceof CumulocityMqttServiceConfiguration)
				return (CumulocityMqttServiceConfiguration) conf;
		}
		return null;
	}

	
	public static List<String> getEventsIds() {
		List<String> l = new ArrayList<String>();
		// Ids from all configurations are appended in cache order, duplicates included.
		for(ServiceConfiguration conf : cache){
			l.addAll(conf.getAuthorizationSet().getEventsList());
		}
		return l;
	}
	
	public static List<String> getCustomAlarmsIds() {
		List<String> l = new ArrayList<String>();
		for(ServiceConfiguration conf : cache){
			l.addAll(conf.getAuthorizationSet().getCustomAlarmsList());
		}
		return l;
	}
	
	/**
	 * Save
	 * @param configuration service configuration to save or update
	 * @throws java.io.IOException
	 */
	public static void save(ServiceConfiguration configuration) throws IOException {
		// Drops every Cumulocity entry sharing the incoming service id, then appends, so an update
		// lands at the end: ids [1, 4, 9] saving id 1 become [4, 9, 1].
		Iterator<ServiceConfiguration> it = cache.iterator();
		while(it.hasNext()) {
			ServiceConfiguration conf = it.next();
			if(conf.getServiceId() == configuration.getServiceId() && conf instanceof CumulocityMqttServiceConfiguration) {
				it.remove();
			}
		}
		cache.add(configuration);
		String jsoned = gson.toJson(cache, type);
		byte[] crypted = jsoned.getBytes();
		// Write order matters: backup first, overwrite second, backup removal last, so only a
		// completed write clears the marker that init checks.
		createBackup();
		FileUtils.writeByteArrayToFile(new File(CUMULOCITYCFG.CONFIG_FILE_PATH), crypted);
		deleteBackupIfExists();
	}
	
	/**
	 * Delete
	 * @param serviceId service configuration ID to delete
	 * @return true if service configuration deleted, false otherwise
	 * @throws IOException
	 */
	public static boolean delete(int serviceId) throws IOException {
		boolean removed = false;
		Iterator<ServiceConfiguration> it = cache.iterator();
		while(it.hasNext()) {
			ServiceConfiguration conf = it.next();
			// Iteration continues after a hit, so each entry with the id is dropped and the file
			// is rewritten after each drop; the return is true if any entry matched.
			if(conf.getServiceId() == serviceId &&
					conf instanceof CumulocityMqttServiceConfiguration) {
				it.remove();
				String jsoned = gson.toJson(cache, type);
				byte[] crypted = jsoned.getBytes();
				createBackup();
				FileUtils.writeByteArrayToFile(new File(CUMULOCITYCFG.CONFIG_FILE_PATH), crypted);
				deleteBackupIfExists();
				removed = true;
			} 
		}
		return removed;
	}
	
	/**
	 * Delete
	 * @param configuration service configuration to remove
	 * @return true if service configuration deleted, false otherwise
	 * @throws java.io.IOException
	 */
	public static boolean delete(ServiceConfiguration configuration) throws IOException {
		boolean removed = false;
		if(configuration != null && configuration instanceof CumulocityMqttServiceConfiguration) {
			
			// List.remove uses equals and removes only the first match; when nothing is found, no
			// file write happens and the result stays false.
			boolean findedInCache = cache.remove(configuration);
			if(findedInCache) {
				String jsoned = gson.toJson(cache, type);
				byte[] crypted = jsoned.getBytes();
				createBackup();
				FileUtils.writeByteArrayToFile(new File(CUMULOCITYCFG.CONFIG_FILE_PATH), crypted);
				deleteBackupIfExists();
				removed = true;
			}
		}
		return removed;
	}
	
	
	private static void createBackup() {
		File backup = new File(CUMULOCITYCFG.CONFIG_BACKUP_PATH);
		// A failed create or copy is just logged, so the caller still goes on to overwrite the
		// config file.
		if(!backup.exists())
			try {
				backup.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		try {
			FileUtils.copyFile(new File(CUMULOCITYCFG.CONFIG_FILE_PATH), backup);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	private static void deleteBackupIfExists() {
		File backup = new File(CUMULOCITYCFG.CONFIG_BACKUP_PATH);
		if(backup.exists())
			backup.delete();
	}
	
}
