/*
 * Keeps a static in-memory list of service configurations of one registered subtype and mirrors it
 * to a JSON file in the conf folder under the WEBLOGGER_HOME system property. init or reInit loads
 * the file into the cache. The getters read only the cache, while save and both delete methods
 * change the cache and then rewrite the whole file from it. All callers share this one static
 * state.
 */
package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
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

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VODAFONECFG {

	private static final Logger logger = LoggerFactory.getLogger(VODAFONECFG.class);
	private static final String FILENAME = "vodafone.cfgd";
	private static String CONFIG_FILE_PATH = System.getProperty("WEBLOGGER_HOME")+File.separator+"conf"+File.separator+FILENAME;
	private static String CONFIG_BACKUP_PATH = CONFIG_FILE_PATH +"_backup";

	private static List<ServiceConfiguration> cache = new ArrayList<ServiceConfiguration>();
	private static Gson gson;
    private static Type type = new TypeToken<ArrayList<VodafoneServiceConfiguration>>(){}.getType();

	private static AESUtils aes;
	
	static{
		/*
		 * Si prepara alla conversione (poliformica) delle configurazioni dei servizi
		 */
		RuntimeTypeAdapterFactory<ServiceConfiguration> adapter = RuntimeTypeAdapterFactory.of(ServiceConfiguration.class, "type")
				.registerSubtype(VodafoneServiceConfiguration.class)
				;
		
		// Links the base configuration type to the one registered subtype through the "type"
		// field, so values declared as the base type can be converted.
		gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();
		aes = new AESUtils();
	}
	
	/**
	 * Popola la cache con i dati letti nel file di configurazione
	 * @throws IOException 
	 */
	public static void init() throws IOException{
		// The file is created if missing so the read below finds it. Any backup is restored before
		// reading, so the cache reflects the last complete write.
		File backup = new File(CONFIG_BACKUP_PATH);
		
		File configFile = new File(CONFIG_FILE_PATH);
		if(!configFile.exists()){
			configFile.createNewFile();
		}
		
		// A backup remains only when a write stopped between createBackup and
		// deleteBackupIfExists. Copying it back undoes that write, and deleting it keeps the
		// restore from repeating.
		if(backup.exists()){
			logger.error("Something wrong with last configuration save: restoring backup");
			FileUtils.copyFile(backup, configFile);
			backup.delete();
		}
		
		
		byte[] decrypted = FileUtils.readFileToByteArray( new File(CONFIG_FILE_PATH));
		
		// An empty file, such as one just created, leaves the cache as it was.
		if(configFile.length()>0){
			
			List<VodafoneServiceConfiguration> deserialized = gson.fromJson(new String(decrypted), type);
			cache.clear();
			cache.addAll(deserialized);	
		}
		
			
	}
	
	/**
	 * Reinizializza la cache
	 * @throws IOException
	 */
	public static void reInit() throws IOException{
		// Needed because init keeps the old entries when the file is empty, so only reInit turns
		// an empty file into an empty cache.
		cache.clear();
		init();
	}
	
	/**
	 * Returns a new list typed as the subtype itself, so adding to or removing from it leaves the
	 * cache unchanged.
	 */
	public static Collection<VodafoneServiceConfiguration> getAllVodafoneServiceConfigurations(){
		List<VodafoneServiceConfiguration> toReturn = new ArrayList<VodafoneServiceConfiguration>();

		for(ServiceConfiguration conf : cache){
			if(conf instanceof VodafoneServiceConfiguration)
				toReturn.add((VodafoneServiceConfiguration)conf);
		}
		return toReturn;
	}
	
	public static List<Integer> getAllVodafoneServiceConfigurationsServiceId(){
		List<Integer> toReturn = new ArrayList<Integer>();
		
		for(ServiceConfiguration conf : cache){
			if(conf instanceof VodafoneServiceConfiguration)
				toReturn.add(((VodafoneServiceConfiguration)conf).getServiceId());
		}
		return toReturn;
	}
	
	/**
	 * Unlike getConfiguration, any cache entry with the id counts, whatever its subtype.
	 */
	public static boolean exists(Integer id){
		for(ServiceConfiguration conf : cache){
			if(conf.getServiceId()==(id))
				return true;
		}
		return false;
	}
	
	public static VodafoneServiceConfiguration getConfiguration(Integer id){
		for(ServiceConfiguration conf : cache){
			if(conf.getServiceId()==(id) && conf instanceof VodafoneServiceConfiguration)
				return (VodafoneServiceConfiguration)conf;
		}
		return null;
	}
	
	/**
	 * Concatenates every entry's event id list in cache order and keeps duplicates; each entry
	 * needs a non-null authorization set.
	 */
	public static List<String> getEventsIds(){
		List<String> l = new ArrayList<>();
		
		for(ServiceConfiguration conf : cache){
			l.addAll(conf.getAuthorizationSet().getEventsList());
		}
		
		return l;
	}
	
	public static List<String> getCustomAlarmsIds(){
		List<String> l = new ArrayList<>();
		
		for(ServiceConfiguration conf : cache){
			l.addAll(conf.getAuthorizationSet().getCustomAlarmsList());
		}
		
		return l;
	}
	
	/**
	 * Replaces by service id: every subtype entry with the same id is removed and the new one is
	 * appended. Example: with ids 3 and 5 cached, saving 5 leaves 3 then the new 5, and the file
	 * is rewritten in that order.
	 */
	public static void save(ServiceConfiguration configuration) throws IOException{
		
		/*
		 * Provvedo a cancellare se c'è una configurazione con lo stesso id
		 */
		Iterator<ServiceConfiguration> it = cache.iterator();
		
		while(it.hasNext()){
			ServiceConfiguration conf = it.next();
			if(conf.getServiceId()==(configuration.getServiceId()) && conf instanceof VodafoneServiceConfiguration)
				it.remove();
		}
		
		cache.add(configuration);
		
		
		
        
        String jsoned = gson.toJson(cache, type);
        
        byte[] crypted = jsoned.getBytes();
        
        // The previous content is copied aside before the write. If writeByteArrayToFile throws,
        // deleteBackupIfExists is skipped and init restores the copy.
        createBackup();
    		FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);
        deleteBackupIfExists();
	}
	
	/**
	 * Removes every subtype entry with the id, rewriting the file after each removal, and returns
	 * true if any was removed. With no match, neither the cache nor the file changes.
	 */
	public static boolean delete(int serviceId) throws IOException {
		
		boolean removed = false;
		/*
		 * Provvedo a cancellare se c'è una configurazione con lo stesso id
		 */
		Iterator<ServiceConfiguration> it = cache.iterator();
		
		while(it.hasNext()){
			ServiceConfiguration conf = it.next();
			if(conf.getServiceId()==(serviceId) && conf instanceof VodafoneServiceConfiguration){
				it.remove();
				
				/*
				 * Quando serviceId non è presente non aggiorno la configurazione
				 */
				
				String jsoned = gson.toJson(cache, type);
		        
		        byte[] crypted = jsoned.getBytes();
		        
		        createBackup();
		        FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);
		        deleteBackupIfExists();
		        removed = true;
			}
		}
		return removed;
	}
	
	/**
	 * Removes the first entry equal to the argument by its equals method. Null or another type
	 * returns false at once, and the file is rewritten only after a removal.
	 */
	public static boolean delete(ServiceConfiguration configuration) throws IOException {
		boolean removed = false;
		/*
		 * Provvedo a cancellare la configurazione se presente in cache
		 */
		if(configuration!=null && configuration instanceof VodafoneServiceConfiguration){
			boolean findedInCache = cache.remove(configuration);
			
			/*
			 * Quando la configurazione non è presente non aggiorno il file
			 */
			if(findedInCache){
				String jsoned = gson.toJson(cache, type);
		        
		        byte[] crypted = jsoned.getBytes();
		        
		        createBackup();
		        FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);
		        deleteBackupIfExists();
		        removed = true;
			}
		}
		return removed;
	}
	
	/**
	 * Failures are only logged, so the write that follows still runs, possibly with no backup.
	 */
	private static void createBackup(){
		File backup = new File(CONFIG_BACKUP_PATH);
		
		if(!backup.exists()){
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
		if(backup.exists())
			backup.delete();
		
	}
	
	
	
	
}
