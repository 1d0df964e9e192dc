/*
 * Keeps the AWS service configurations in a static list and mirrors it to a JSON file under the
 * WEBLOGGER_HOME conf directory. init must run first, because every lookup reads only the list.
 * save and both deletes change the list, then rewrite the whole file. Each write copies the file
 * to a backup, writes, then deletes the backup, so a leftover backup tells init a write was cut
 * short.
 */
package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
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

public class AWSCFG {

	private static final Logger logger = LoggerFactory.getLogger(AWSCFG.class);
	
	private static final String FILENAME = "aws.cfgd";
	/**
	 * Both paths are built once at class load, so WEBLOGGER_HOME must be set as a system property
	 * before first use; if unset, the path starts with the text "null".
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
	    // The factory ties the "type" JSON field to ServiceConfiguration subclasses, here only
	    // AwsServiceConfiguration.
	    RuntimeTypeAdapterFactory<ServiceConfiguration> adapter =  
	    		RuntimeTypeAdapterFactory.of(ServiceConfiguration.class, "type").registerSubtype(AwsServiceConfiguration.class);
	    
	    
	    // Reads through this token yield a list of AwsServiceConfiguration, and save and delete
	    // write the cache with it.
	    type = new TypeToken<ArrayList<AwsServiceConfiguration>>(){}.getType();
	    gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();
	}

	private static AESUtils aes = new AESUtils();
	/**
	 * init cache and check for broken save
	 */
	public static void init() throws IOException {

		File backup = new File(AWSCFG.CONFIG_BACKUP_PATH);
		File configFile = new File(AWSCFG.CONFIG_FILE_PATH);
		
		// Creating an empty file on first start lets the read below succeed with zero bytes.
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
		byte[] decrypted = FileUtils.readFileToByteArray(new File(AWSCFG.CONFIG_FILE_PATH));
		// An empty file is not parsed and the cache is left as it was, which is why reInit clears
		// it first.
		if(configFile.length() > 0) {
			List<AwsServiceConfiguration> deserialized = gson.fromJson(new String(decrypted), type);
			cache.clear();
			cache.addAll(deserialized);
		}
		
	}
	
	public static void reInit() throws IOException {
		// Without this clear, reloading an emptied file would keep the old entries.
		cache.clear();
		AWSCFG.init();
	}
	public static List<ServiceConfiguration> getAllAwsServiceConfigurations(){
		// Returns a fresh list, so callers can change it without touching the cache.
		List<ServiceConfiguration> toReturn = new ArrayList<ServiceConfiguration>();
		for(ServiceConfiguration conf : cache) {
			if(conf instanceof AwsServiceConfiguration)
				toReturn.add((AwsServiceConfiguration) conf);
		}
		return toReturn;
	}
	
	public static List<Integer> getAllAwsServiceConfigurationsServiceId(){
		List<Integer> toReturn = new ArrayList<Integer>();
		for(ServiceConfiguration conf : cache) {
			if(conf instanceof AwsServiceConfiguration)
				toReturn.add(((AwsServiceConfiguration)conf).getServiceId());
		}
		return toReturn;
	}

	
	public static boolean exists(Integer id) {
		for(ServiceConfiguration conf : cache) {
			// Matches any entry by service id whatever its subclass, while getConfiguration also
			// requires AwsServiceConfiguration and otherwise returns null.
			if(conf.getServiceId() == id)
				return true;
		}
		return false;
	}
	
	
	public static AwsServiceConfiguration getConfiguration(Integer id) {
		for(ServiceConfiguration conf : cache) {
			if(conf.getServiceId() == id && conf instanceof AwsServiceConfiguration)
				return (AwsServiceConfiguration) conf;
		}
		return null;
	}

	
	public static List<String> getEventsIds() {
		List<String> l = new ArrayList<String>();
		// Concatenates each entry's event ids in cache order with no de-duplication, so an id
		// shared by two configurations appears twice.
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
		// Every AWS entry with the same service id is removed before the append, so an update
		// moves it to the end: cache ids [3, 5, 7] saving id 5 become [3, 7, 5].
		Iterator<ServiceConfiguration> it = cache.iterator();
		while(it.hasNext()) {
			ServiceConfiguration conf = it.next();
			if(conf.getServiceId() == configuration.getServiceId() && conf instanceof AwsServiceConfiguration) {
				it.remove();
			}
		}
		cache.add(configuration);
		String jsoned = gson.toJson(cache, type);
		byte[] crypted = jsoned.getBytes();
		// The backup exists while the file is overwritten, so an interrupted write leaves it for
		// init to restore; deleting it afterwards marks the write complete.
		createBackup();
		FileUtils.writeByteArrayToFile(new File(AWSCFG.CONFIG_FILE_PATH), crypted);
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
			// The loop keeps going after a match, so every entry with this id is removed, the file
			// is rewritten once per removal, and true means at least one went.
			if(conf.getServiceId() == serviceId &&
					conf instanceof AwsServiceConfiguration) {
				it.remove();
				String jsoned = gson.toJson(cache, type);
				byte[] crypted = jsoned.getBytes();
				createBackup();
				FileUtils.writeByteArrayToFile(new File(AWSCFG.CONFIG_FILE_PATH), crypted);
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
		if(configuration != null && configuration instanceof AwsServiceConfiguration) {
			
			// Removal uses the configuration's equals and takes only the first equal element; with
			// no match the file is untouched and false is returned.
			boolean findedInCache = cache.remove(configuration);
			if(findedInCache) {
				String jsoned = gson.toJson(cache, type);
				byte[] crypted = jsoned.getBytes();
				createBackup();
				FileUtils.writeByteArrayToFile(new File(AWSCFG.CONFIG_FILE_PATH), crypted);
				deleteBackupIfExists();
				removed = true;
			}
		}
		return removed;
	}
	
	
	private static void createBackup() {
		File backup = new File(AWSCFG.CONFIG_BACKUP_PATH);
		// Failures here are only logged, so the caller overwrites the config file even when no
		// copy was made.
		if(!backup.exists())
			try {
				backup.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		try {
			FileUtils.copyFile(new File(AWSCFG.CONFIG_FILE_PATH), backup);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	private static void deleteBackupIfExists() {
		File backup = new File(AWSCFG.CONFIG_BACKUP_PATH);
		if(backup.exists())
			backup.delete();
	}
	
}
