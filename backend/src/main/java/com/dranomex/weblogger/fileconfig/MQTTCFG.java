package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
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

/**
 * MQTTLogger service configurations file manager
 */
public class MQTTCFG {

	/**
	 * File config logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(MQTTCFG.class);

	/**
	 * File name for MQTT config storage
	 */
	private static final String FILENAME = "mqtt.cfgd";

	/**
	 * Path of MQTT config file
	 */
	private static String CONFIG_FILE_PATH = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf"
			+ File.separator + FILENAME;

	/**
	 * Path of MQTT config file backup
	 */
	private static String CONFIG_BACKUP_PATH = CONFIG_FILE_PATH + "_backup";

	/**
	 * List of all contained confguration in file
	 */
	private static List<ServiceConfiguration> cache = new ArrayList<>();

	/*
	 * Variables used for serialize / deserialize the list of confgurations using Gson
	 */
	private static Gson gson;
	/**
	 * The same type token parses the file and serializes the cache, so the file holds one JSON
	 * array of MQTT configurations.
	 */
	private static Type type = new TypeToken<ArrayList<MqttServiceConfiguration>>() {
	}.getType();
	private static AESUtils aes;

	static {
		// Creates a RuntimeTypeAdapterFactory that distinguishes the subtypes by the
		// "type" JSON field.
		RuntimeTypeAdapterFactory<ServiceConfiguration> adapter = RuntimeTypeAdapterFactory
				.of(ServiceConfiguration.class, "type").registerSubtype(MqttServiceConfiguration.class);

		gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();
		aes = new AESUtils();
	}

	/**
	 * Readed file and initialize cache with all readed configurations.
	 * 
	 * @throws IOException
	 */
	public static void init() throws IOException {
		// Substitute the file with backup if it exists. We don't check ci is empty
		// because
		// if there is a backup file is because the previous write operation thrown an
		// error.
		File backup = new File(CONFIG_BACKUP_PATH);
		File configFile = new File(CONFIG_FILE_PATH);
		// Creating an empty file here lets the read below succeed on a first start.
		if (!configFile.exists()) {
			configFile.createNewFile();
		}
		
		// A leftover backup means an earlier save or delete never reached deleteBackupIfExists.
		// The backup holds the file as it was before that write, so it replaces the main file
		// before reading.
		if (backup.exists()) {
			logger.error("Something wrong with last configuration save: restoring backup");
			FileUtils.copyFile(backup, configFile);
			backup.delete();
		}

		// The cache is cleared before reading, so an empty file always ends with an empty cache.
		cache.clear();
		byte[] decrypted = FileUtils.readFileToByteArray(new File(CONFIG_FILE_PATH));
		if (configFile.length() > 0) {
			List<MqttServiceConfiguration> deserialized = gson.fromJson(new String(decrypted), type);
			cache.addAll(deserialized);
		}
	}

	/**
	 * Clear cache and re-init it.
	 * 
	 * @throws IOException
	 */
	public static void reInit() throws IOException {
		// No separate clear is needed because init always clears the cache.
		init();
	}

	/**
	 * Return the set of all stored MqttServiceConfiguration
	 * 
	 * @return
	 */
	public static List<ServiceConfiguration> getAllMqttServiceConfigurations() {
		// Each call builds a new list, but its elements are the objects held in the cache.
		List<ServiceConfiguration> toReturn = new ArrayList<>();
		for (ServiceConfiguration conf : cache) {
			if (conf instanceof MqttServiceConfiguration) {
				toReturn.add(((MqttServiceConfiguration) conf));
			}
		}
		return toReturn;
	}

	/**
	 * Return the ids of MqttServiceConfiguration stored in file configuration
	 * 
	 * @return the set of ids, and empty set if no configurations is stored
	 */
	public static List<Integer> getAllMqttServiceConfigurationsServiceId() {
		List<Integer> toReturn = new ArrayList<>();
		for (ServiceConfiguration conf : cache) {
			if (conf instanceof MqttServiceConfiguration) {
				toReturn.add(((MqttServiceConfiguration) conf).getServiceId());
			}
		}
		return toReturn;
	}

	/**
	 * Check if the configuration identified by id is stored
	 * 
	 * @param id
	 * @return
	 */
	public static boolean exists(Integer id) {
		for (ServiceConfiguration conf : cache) {
			// Matches a cached configuration of any subtype, unlike getConfiguration.
			if (conf.getServiceId() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieve the MqttServiceConfiguration stored in file and identified by id
	 * 
	 * @param id identifier of configuration
	 * @return the configuration, or null if it is not present
	 */
	public static MqttServiceConfiguration getConfiguration(Integer id) {
		for (ServiceConfiguration conf : cache) {
			if (conf.getServiceId() == id && conf instanceof MqttServiceConfiguration)
				return ((MqttServiceConfiguration) conf);
		}
		return null;
	}

	/**
	 * Retrieve the list of events identifier of all the configurations.
	 * 
	 * @return
	 */
	public static List<String> getEventsIds() {
		List<String> l = new ArrayList<>();
		// Concatenates every configuration's list in cache order and keeps duplicates.
		cache.forEach(conf -> l.addAll(conf.getAuthorizationSet().getEventsList()));
		return l;
	}

	/**
	 * Retrieve the list of custom alarms identifier of all the configurations.
	 * 
	 * @return
	 */
	public static List<String> getCustomAlarmsIds() {
		List<String> l = new ArrayList<>();
		cache.forEach(conf -> l.addAll(conf.getAuthorizationSet().getCustomAlarmsList()));
		return l;
	}

	/**
	 * Write the configuration to file.<br>
	 * The configuration is cached and stored to file.
	 * 
	 * @param configuration
	 * @throws IOException
	 */
	public static void save(ServiceConfiguration configuration) throws IOException {
		// Removing every entry of this subtype with the same service id keeps at most one entry
		// per id. The new entry is appended, so a replaced configuration moves to the end.
		Iterator<ServiceConfiguration> it = cache.iterator();
		while (it.hasNext()) {
			ServiceConfiguration conf = it.next();
			if (conf.getServiceId() == configuration.getServiceId() && conf instanceof MqttServiceConfiguration)
				it.remove();
		}

		cache.add(configuration);
		String jsoned = gson.toJson(cache, type);
		// The JSON text is written in the platform default charset, the same default init uses to
		// read it back.
		byte[] crypted = jsoned.getBytes();
		// The order matters. The current file is copied to the backup, the new content is written,
		// and then the backup is dropped. If the write throws, the backup stays and init restores
		// it on the next start.
		createBackup();
		FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);
		deleteBackupIfExists();
	}

	/**
	 * Remove configuration from cache and file
	 * 
	 * @param serviceId
	 * @return true if removal was successful.
	 * @throws IOException
	 */
	public static boolean delete(int serviceId) throws IOException {
		boolean removed = false;
		// The file is rewritten once per matching entry, which is normally once because save keeps
		// ids unique. With no match, the file is untouched and false is returned.
		Iterator<ServiceConfiguration> it = cache.iterator();
		while (it.hasNext()) {
			ServiceConfiguration conf = it.next();
			if (conf.getServiceId() == serviceId && conf instanceof MqttServiceConfiguration) {
				it.remove();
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
	 * Remove configuration from cache and file
	 * 
	 * @param configuration
	 * @return
	 * @throws IOException
	 */
	public static boolean delete(ServiceConfiguration configuration) throws IOException {
		boolean removed = false;
		if (configuration != null && configuration instanceof MqttServiceConfiguration) {
			// Matching uses equals(). A null argument or another subtype returns false without
			// touching the file.
			boolean findedInCache = cache.remove(configuration);
			if (findedInCache) {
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
	 * Create backup file from main file
	 */
	private static void createBackup() {
		// This path must stay equal to CONFIG_BACKUP_PATH, which is where init looks for a backup
		// to restore. Failures below are only logged, and the caller still writes the main file.
		File backup = new File(CONFIG_FILE_PATH + "_backup");
		if (!backup.exists()) {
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

	/**
	 * Try to delete backup file if exists
	 */
	private static void deleteBackupIfExists() {
		File backup = new File(CONFIG_FILE_PATH + "_backup");
		if (backup.exists()) {
			backup.delete();
		}
	}
}
