package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to read/write generic properties from files (stored as key-value pairs)
 */
public class Properties {

	private static final Logger logger = LoggerFactory.getLogger(Properties.class);
	
	/**
	 * The path is fixed when the class loads, so WEBLOGGER_HOME must be set before first use. If
	 * it is unset, string concatenation puts "null" at the start of the path.
	 */
	private static String CONFIG_FILENAME = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf"+File.separator+"properties.cfgd";

	/**
	 * This static cache is shared by every caller. All values are kept as strings and parsed again
	 * on each typed read.
	 */
	private static Map<String, String> cache = new HashMap<String, String>();
	private static Gson gson = new Gson();;	
	private static AESUtils aes = new AESUtils();
	
	/**
	 * Loads from disk all the properties found into the config file. If no config file is found,
	 * a new one is created. 
	 * 
	 * @throws IOException
	 */
	public static void init() throws IOException {
		File f = new File(Properties.CONFIG_FILENAME);
		// A missing file is created empty, and the cache is left as it was. An empty file also
		// leaves the cache as it was. Only a non-empty file replaces the cache contents.
		if (!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		} else if (f.exists() && f.length() == 0) {
			// empty configuration
		} else {
			// read as byte array
			byte[] decrypted = FileUtils.readFileToByteArray(new File(Properties.CONFIG_FILENAME));
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			Map<String, String> deserialized = gson.fromJson(new String(decrypted), type);
			// The cache is cleared only after parsing succeeds, so a parse exception keeps the
			// previous entries.
			cache.clear();
			cache.putAll(deserialized);
		}
	}

	public static void reInit() throws IOException {
		// Clearing first is needed because init leaves the cache untouched when the file is
		// missing or empty, and stale entries would otherwise survive.
		cache.clear();
		init();
	}
	

	/**
	 * Returns all the values stored into the property config file
	 * @return Collection with all the property values
	 */
	public static Collection<String> getAll() {
		// This is the map's live values view, not a copy. Later saves and deletes show through it,
		// and removing from it removes from the cache.
		return cache.values();
	}
	
	/**
	 * Checks is a property exists inside the property file
	 * @param prop String The name of the property
	 * @return true if the property exists, false otherwise
	 */
	public static boolean exists(String prop) {
		return cache.containsKey(prop);
	}

	public static Object getRawProperty(String prop){		
		// Like getStringProperty, this returns null when the key is absent.
		return cache.get(prop);
	}
	
	public static String getStringProperty(String prop){
		if (cache.containsKey(prop)) {
			return cache.get(prop);
		}
		return null;		
	}
	
	/**
	 * An absent key gives null. Present text that is non-numeric or out of range throws; for
	 * example "200" fails because a byte holds -128 to 127.
	 */
	public static Byte getByteProperty(String prop) throws NumberFormatException{
		if (cache.containsKey(prop)) {
			return Byte.parseByte(cache.get(prop));
		}
		return null;		
	}
	
	public static Short getShortProperty(String prop) throws NumberFormatException{
		if (cache.containsKey(prop)) {
			return Short.parseShort(cache.get(prop));
		}
		return null;		
	}
	
	public static Integer getIntegerProperty(String prop) throws NumberFormatException {
		if (cache.containsKey(prop)) {
			return Integer.parseInt(cache.get(prop));
		}
		return null;		
	}
	
	public static Long getLongProperty(String prop) throws NumberFormatException{
		if (cache.containsKey(prop)) {
			return Long.parseLong(cache.get(prop));
		}
		return null;		
	}	
	
	public static Float getFloatProperty(String prop) throws NumberFormatException{
		if (cache.containsKey(prop)) {
			return Float.parseFloat(cache.get(prop));
		}
		return null;		
	}
	
	public static Double getDoubleProperty(String prop) throws NumberFormatException{
		if (cache.containsKey(prop)) {
			return Double.parseDouble(cache.get(prop));
		}
		return null;		
	}
	
	/**
	 * This never throws. Any text other than "true", in any letter case, gives false, so "yes"
	 * reads as false.
	 */
	public static Boolean getBooleanProperty(String prop){
		if (cache.containsKey(prop)) {
			return Boolean.parseBoolean(cache.get(prop));
		}
		return null;		
	}
	
	/**
	 * Saves a property to the configuration file
	 * @param prop
	 * @param value
	 * @throws IOException
	 */
	public static void save(String prop, Object value) throws IOException {
		//1. add the configuration to the cache
		cache.put(prop, value.toString());
		
		//2. create json string
		String jsoned = gson.toJson(cache);
		
		// convert to byte array
		byte[] crypted = jsoned.getBytes();
		
		// create a backup of the file before the write, then, on success delete it.
		createBackup();
		
		// write the json to the file
		FileUtils.writeByteArrayToFile(new File(Properties.CONFIG_FILENAME), crypted);
		
		// This is reached only if the write returned normally. If the write throws, the backup of
		// the previous file stays on disk.
		deleteBackupIfExists();
	}
	
	/**
	 * Deletes a property and its value from the property file
	 * @param prop String Name of the property to delete
	 * @throws IOException if I/O error occurs
	 */
	public static void delete(String prop) throws IOException {
		//1. remove the configuration from the cache		
		cache.remove(prop);
		
		//2. create json string
		String jsoned = gson.toJson(cache);
		
		// convert to byte array
		byte[] crypted = jsoned.getBytes();

		// create a backup of the file before the write, then, on success delete it.
		createBackup();
		
		// write the json to the file
		FileUtils.writeByteArrayToFile(new File(Properties.CONFIG_FILENAME), crypted);
		
		deleteBackupIfExists();
	}

	/**
	 * Failures here are only logged, so the save goes on without a backup. copyFile replaces any
	 * older backup content.
	 */
	private static void createBackup(){
		File backup = new File(CONFIG_FILENAME + "_backup");
		if (!backup.exists()){
			try {
				backup.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		try {
			FileUtils.copyFile(new File(CONFIG_FILENAME), backup);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	private static void deleteBackupIfExists(){
		File backup = new File(CONFIG_FILENAME + "_backup");
		if (backup.exists()){
			backup.delete();
		}
	}
}
