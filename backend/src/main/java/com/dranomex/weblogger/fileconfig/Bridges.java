/*
 * Stores Ethernet and serial bridge configurations in a static list backed by a JSON file under
 * the WEBLOGGER_HOME conf directory, keyed by getUUID. init loads the list, and lookups read only
 * the list. save and the deletes modify it and rewrite the whole file between creating and
 * deleting a backup copy. A backup still present at init is copied back over the file.
 */
package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SerialBridgeConfiguration;
import com.dranomex.weblogger.util.RuntimeTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bridges {

	private static final Logger logger = LoggerFactory.getLogger(Bridges.class);

	private static final String FILENAME = "bridges.cfgd";
	/**
	 * Set once in the static block below, so WEBLOGGER_HOME must already be a system property when
	 * the class loads.
	 */
	private static String CONFIG_FILE_PATH;
	private static String CONFIG_BACKUP_PATH;

	static {
		CONFIG_FILE_PATH = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + FILENAME;
		CONFIG_BACKUP_PATH = CONFIG_FILE_PATH + "_backup";
	}

	private static List<ABridgeConfiguration> cache = new ArrayList<ABridgeConfiguration>();
	private static Gson gson;
	private static Type type;
	static {
	    // Both subclasses are registered under the "type" field and the token names the base
	    // class, so each list element is written and read by its subclass label.
	    RuntimeTypeAdapterFactory<ABridgeConfiguration> adapter =  
	    		RuntimeTypeAdapterFactory.of(ABridgeConfiguration.class, "type").registerSubtype(EthernetBridgeConfiguration.class).registerSubtype(SerialBridgeConfiguration.class);
	    
	    
	    type = new TypeToken<ArrayList<ABridgeConfiguration>>(){}.getType();
	    gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();
	}

	private static AESUtils aes = new AESUtils();
	/**
	 * init cache and check for broken save
	 */
	public static void init() throws IOException {

		File backup = new File(Bridges.CONFIG_BACKUP_PATH);
		File configFile = new File(Bridges.CONFIG_FILE_PATH);
		
		// A missing file is created empty so the first start reads zero bytes instead of failing.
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
		byte[] decrypted = FileUtils.readFileToByteArray(new File(Bridges.CONFIG_FILE_PATH));
		// Only a non-empty file replaces the cache; an empty one leaves it untouched.
		if(configFile.length() > 0) {
			List<ABridgeConfiguration> deserialized = gson.fromJson(new String(decrypted), type);
			cache.clear();
			cache.addAll(deserialized);
		}
		
	}
	
	public static void reInit() throws IOException {
		// Clearing first makes an emptied file reload as an empty list.
		cache.clear();
		Bridges.init();
	}
	public static Collection<ABridgeConfiguration> getAll(){
		// Returns the cache itself, not a copy, so changes made through it are what the next save
		// writes.
		return cache;
	}
	
	public static Collection<EthernetBridgeConfiguration> getAllEthernetBridges(){
		List<EthernetBridgeConfiguration> toReturn = new ArrayList<EthernetBridgeConfiguration>();
		for(ABridgeConfiguration conf : cache) {
			if(conf instanceof EthernetBridgeConfiguration)
				toReturn.add((EthernetBridgeConfiguration) conf);
		}
		return toReturn;
	}
	
	public static Collection<SerialBridgeConfiguration> getAllSerialBridges(){
		List<SerialBridgeConfiguration> toReturn = new ArrayList<SerialBridgeConfiguration>();
		for(ABridgeConfiguration conf : cache) {
			if(conf instanceof SerialBridgeConfiguration)
				toReturn.add((SerialBridgeConfiguration) conf);
		}
		return toReturn;
	}

	public static boolean exists(Long id) {
		for(ABridgeConfiguration conf : cache) {
			// Objects.equals keeps this null-safe: an entry with a null UUID matches only a null
			// id.
			if(Objects.equals(conf.getUUID(), id))
				return true;
		}
		return false;
	}
	public static ABridgeConfiguration getConfiguration(Long id) {
		for(ABridgeConfiguration conf : cache) {
			if(Objects.equals(conf.getUUID(), id))
				return conf;
		}
		return null;
	}

	/**
	 * Save
	 * @param configuration bridge configuration to save or update
	 * @throws java.io.IOException
	 */
	public static void save(ABridgeConfiguration configuration) throws IOException {
		Iterator<ABridgeConfiguration> it = cache.iterator();
		while(it.hasNext()) {
			ABridgeConfiguration conf = it.next();
			// Matches on UUID alone, whatever the subclass, so a serial bridge saved with an
			// Ethernet bridge's UUID replaces it; an updated entry moves to the end of the list.
			if(Objects.equals(conf.getUUID(), configuration.getUUID())) {
				it.remove();
			}
		}
		cache.add(configuration);
		String jsoned = gson.toJson(cache, type);
		byte[] crypted = jsoned.getBytes();
		// Copying the current file aside before the overwrite leaves init something to restore if
		// the write is interrupted.
		createBackup();
		FileUtils.writeByteArrayToFile(new File(Bridges.CONFIG_FILE_PATH), crypted);
		deleteBackupIfExists();
	}
	
	/**
	 * Delete
	 * @param configurationId bridge configuration ID to remove
	 * @throws java.io.IOException
	 */
	public static void delete(long configurationId) throws IOException {
		Iterator<ABridgeConfiguration> it = cache.iterator();
		while(it.hasNext()) {
			ABridgeConfiguration conf = it.next();
			// Stops at the first matching UUID, so at most one entry is removed and the file
			// written once; with no match nothing is written.
			if(conf.getUUID() == configurationId) {
				it.remove();
				String jsoned = gson.toJson(cache, type);
				byte[] crypted = jsoned.getBytes();
				createBackup();
				FileUtils.writeByteArrayToFile(new File(Bridges.CONFIG_FILE_PATH), crypted);
				deleteBackupIfExists();
				return;
			} 
		}
	}
	
	/**
	 * Delete
	 * @param configuration bridge configuration to remove
	 * @throws java.io.IOException
	 */
	public static void delete(ABridgeConfiguration configuration) throws IOException {
		// The file is rewritten even when the configuration was not in the list.
		cache.remove(configuration);
		String jsoned = gson.toJson(cache, type);
		byte[] crypted = jsoned.getBytes();
		createBackup();
		FileUtils.writeByteArrayToFile(new File(Bridges.CONFIG_FILE_PATH), crypted);
		deleteBackupIfExists();
	}
	
	private static void createBackup() {
		File backup = new File(Bridges.CONFIG_BACKUP_PATH);
		// Errors while making the backup are only logged, and the save still proceeds.
		if(!backup.exists())
			try {
				backup.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		try {
			FileUtils.copyFile(new File(Bridges.CONFIG_FILE_PATH), backup);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	private static void deleteBackupIfExists() {
		File backup = new File(Bridges.CONFIG_BACKUP_PATH);
		if(backup.exists())
			backup.delete();
	}

}
