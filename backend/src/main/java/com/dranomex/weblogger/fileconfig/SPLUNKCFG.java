package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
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

/**
 * Manages the splunk.cfgd file which contains the list of every SPLUNK endpoint.
 * 
 * @see ServiceConfiguration
 */
public class SPLUNKCFG {

	private static final Logger logger = LoggerFactory.getLogger(SPLUNKCFG.class);
	
	private static final String FILENAME = "splunk.cfgd";	
	
	private static String CONFIG_FILE_PATH = 
			System.getProperty("WEBLOGGER_HOME") + File.separator + "conf"+File.separator+ FILENAME;
	
	/**
	 * A file at this path means a save began but did not reach deleteBackupIfExists. init restores
	 * from it.
	 */
	private static String CONFIG_BACKUP_PATH = CONFIG_FILE_PATH + "_backup";
	
	private static List<ServiceConfiguration> cache = new ArrayList<ServiceConfiguration>();
	private static Gson gson;	
	/**
	 * Reads and writes both use the Splunk list type, so the file holds a list of
	 * SplunkServiceConfiguration.
	 */
	private static Type type = new TypeToken<ArrayList<SplunkServiceConfiguration>>(){}.getType();
	private static AESUtils aes;
	
	static {
	       // registers the subtypes which can be deserialized by Gson
	       RuntimeTypeAdapterFactory<ServiceConfiguration> adapter = 
			   RuntimeTypeAdapterFactory.of(ServiceConfiguration.class, "type")
			   							.registerSubtype(SplunkServiceConfiguration.class);
	       // The adapter reads and writes a "type" field naming the subtype, and
	       // SplunkServiceConfiguration is the only subtype registered.
	       gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();
	       aes = new AESUtils();
	}

	/**
	 * Loads from the disk the SPLUNK endpoint configurations associated with the WEBLOGGER.
	 *
	 * If no archive is found, a new one is created and an empty configuration is loaded.
	 * If a backup of a failed save is found, it is restored first.
	 * 
	 * @throws IOException
	 */
	public static void init() throws IOException {
		File backup = new File(CONFIG_BACKUP_PATH);
		File configFile = new File(CONFIG_FILE_PATH);
		
		// The file is created first so that the restore and the read below always have a target,
		// and a fresh install starts from an empty file.
		if (!configFile.exists()){
			configFile.createNewFile();
		}
					
		// The restore runs before the read, so a save that stopped midway is rolled back to the
		// content from before that save.
		if (backup.exists()){
			logger.error("Something wrong with last configuration save: restoring backup");
			FileUtils.copyFile(backup, configFile);		 
			backup.delete();
		}
				
		// read as byte array
		byte[] decrypted = FileUtils.readFileToByteArray(new File(CONFIG_FILE_PATH));
		
		// An empty file leaves the cache unchanged, and only reInit starts from an empty cache in
		// that case. The cache is cleared only after parsing succeeds.
		if (configFile.length() > 0) {				
			List<SplunkServiceConfiguration> deserialized = gson.fromJson(new String(decrypted), type);
			cache.clear();
			cache.addAll(deserialized);			
		}
	}
	
	public static void reInit() throws IOException{
		cache.clear();
		init();
	}
	
	/**
	 * This returns a new list, so adding to or removing from it does not change the cache. The
	 * elements are still the cached objects.
	 */
	public static List<ServiceConfiguration> getAllSplunkServiceConfigurations(){
		List<ServiceConfiguration> toReturn = new ArrayList<ServiceConfiguration>();
		for (ServiceConfiguration conf : cache){
			if (conf instanceof SplunkServiceConfiguration){
				toReturn.add((SplunkServiceConfiguration) conf);
			}
		}
		return toReturn;
	}
	
	public static List<Integer> getAllSplunkServiceConfigurationsServiceId(){
		List<Integer> toReturn = new ArrayList<Integer>();
		for (ServiceConfiguration conf : cache){
			if (conf instanceof SplunkServiceConfiguration){
				toReturn.add(((SplunkServiceConfiguration) conf).getServiceId());
			}
		}
		return toReturn;
	}
	
	/**
	 * Unlike getConfiguration, this matches an entry of any ServiceConfiguration subtype.
	 */
	public static boolean exists(Integer id){
		
		for (ServiceConfiguration conf : cache){
			if (conf.getServiceId() == id){
				return true;
			}
		}
		return false;
	}
	
	public static SplunkServiceConfiguration getConfiguration(Integer id){
		for (ServiceConfiguration conf : cache){
			if (conf.getServiceId() == id && conf instanceof SplunkServiceConfiguration){
				return (SplunkServiceConfiguration) conf;
			}
		}
		return null;		
	}
	
	/**
	 * Ids from all entries are joined in cache order, and an id listed by two configurations
	 * appears twice.
	 */
	public static List<String> getEventsIds(){
		List<String> l = new ArrayList<String>();
		for (ServiceConfiguration conf : cache){
			l.addAll(conf.getAuthorizationSet().getEventsList());
		}
		return l;
		
	}
	public static List<String> getCustomAlarmsIds(){
		List<String> l = new ArrayList<String>();
		for (ServiceConfiguration conf : cache){
			l.addAll(conf.getAuthorizationSet().getCustomAlarmsList());
		}
		return l;
		
	}

	
	/**
	 * Saves a single ServiceConfiguration to the configuration file, replacing any
	 * existing one with the same Service ID
	 * @param configuration
	 * @throws IOException
	 */
	public static void save(ServiceConfiguration configuration) throws IOException{
		
		//1. delete configuration if exists with the same Sevice ID		
		Iterator<ServiceConfiguration> it = cache.iterator(); 
		// Every Splunk entry with this service id is removed, not only the first, so duplicates
		// collapse to one. The new entry then goes to the end of the list.
		while (it.hasNext()){
			ServiceConfiguration conf = it.next();
			if (conf.getServiceId() == configuration.getServiceId() && conf instanceof SplunkServiceConfiguration){				
				it.remove();				
			}
		}
		
		//2. add the configuration to the cache
		cache.add(configuration);
		
		//3. create json string
		String jsoned = gson.toJson(cache, type);
		
		// convert to byte array
		byte[] crypted = jsoned.getBytes();
		
		
		// create a backup of the file before the write, then, on success delete it.
		createBackup();
		
		// write the json to the file
		FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);
		
		// This is reached only after a successful write. Otherwise the backup stays, and the next
		// init restores it.
		deleteBackupIfExists();
		
	}
	
	/**
	 * Deletes a Splunk service configuration, given its Service ID
	 * @param serviceId
	 * @return true if a configuration is deleted, false otherwise
	 * @throws IOException 
	 */
	public static boolean delete(int serviceId) throws IOException{
		boolean removed = false;		
		//1. remove the configuration from the cache
		Iterator<ServiceConfiguration> it = cache.iterator();
		// The loop keeps going after a match, so all entries with this id are removed. The file is
		// rewritten once per removed entry.
		while (it.hasNext()){
			ServiceConfiguration conf = it.next();
			if (conf.getServiceId() == serviceId && conf instanceof SplunkServiceConfiguration){
				it.remove();
				
				//2. create json string
				String jsoned = gson.toJson(cache, type);
				
				// convert to byte array
				byte[] crypted = jsoned.getBytes();
				
				// create a backup of the file before the write, then, on success delete it.
				createBackup();
				
				// write the json to the file
				FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);
				
				deleteBackupIfExists();
			
				removed = true;
			}							
		}	
		// This is false, with no write, when no entry matched.
		return removed;
	}
	
	/**
	 * Deletes the Splunk service configuration from configuration file
	 * @param configuration the configuration to delete
	 * @return true if configuration is deleted, false otherwise
	 * @throws IOException 
	 */
	public static boolean delete(ServiceConfiguration configuration) throws IOException{
		boolean removed = false;
		
		// A null or non-Splunk configuration returns false without touching the cache or the file.
		if (configuration != null && configuration instanceof SplunkServiceConfiguration){			
			//1. remove the configuration from the cache
			boolean findedInCache = cache.remove(configuration); 
			
			// cache.remove uses equals and drops only the first equal entry. Nothing is written
			// when none matched.
			if (findedInCache == true){
				//2. create json string
				String jsoned = gson.toJson(cache, type);
				
				// convert to byte array
				byte[] crypted = jsoned.getBytes();
				
				// create a backup of the file before the write, then, on success delete it.
				createBackup();
				
				// write the json to the file
				FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);
				
				deleteBackupIfExists();
			
				removed = true;
			}			
		}	
		return removed;
	}
	
	/**
	 * Failures here are only logged, so the write still happens without a backup. copyFile
	 * overwrites any older backup.
	 */
	private static void createBackup(){
		File backup = new File(CONFIG_BACKUP_PATH);
		if (!backup.exists()){
			try {
				backup.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		try {
			FileUtils.copyFile(new File(CONFIG_FILE_PATH), backup);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	private static void deleteBackupIfExists(){
		File backup = new File(CONFIG_BACKUP_PATH);
		if (backup.exists()){
			backup.delete();
		}
	}

}
