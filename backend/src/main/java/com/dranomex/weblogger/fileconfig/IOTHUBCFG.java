/*
 * Manages the IoT Hub service configurations as a static list kept in memory and stored as JSON in
 * WEBLOGGER_HOME/conf. Callers run init first; it restores a backup left by an interrupted write,
 * then parses the file into the list. The lookup methods read only that list, while save and both
 * delete methods change it and rewrite the entire file. Each rewrite copies the old file to a
 * _backup path first and removes the copy after the write returns, and all methods share this one
 * list and path pair.
 */
package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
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

public class IOTHUBCFG {

	private static final Logger logger = LoggerFactory.getLogger(IOTHUBCFG.class);

	private static final String FILENAME = "iothub.cfgd";
	/**
	 * An unset WEBLOGGER_HOME property makes the path start with the text null, from string
	 * concatenation.
	 */
	private static String CONFIG_FILE_PATH = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + FILENAME;
	private static String CONFIG_BACKUP_PATH	= CONFIG_FILE_PATH + "_backup";

	/**
	 * The only copy of the configurations in memory; changes to it reach disk only through save or
	 * delete.
	 */
	private static List<ServiceConfiguration> cache = new ArrayList<ServiceConfiguration>();

	private static Gson gson;
	/**
	 * Both fromJson and toJson use this list type, so the stored JSON is read back as IoT Hub
	 * configurations.
	 */
	private static Type type = new TypeToken<ArrayList<IothubServiceConfiguration>>(){}.getType();

	private static AESUtils aes;

	static {


		// Registers the subtype under the JSON field named type for the shared Gson instance.
		RuntimeTypeAdapterFactory<ServiceConfiguration> adapter = RuntimeTypeAdapterFactory.of(ServiceConfiguration.class, "type")
				.registerSubtype(IothubServiceConfiguration.class);

		gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();

		aes = new AESUtils();

	}

	public static void init() throws IOException {

		File backup = new File(CONFIG_BACKUP_PATH);
		File configFile = new File(CONFIG_FILE_PATH);

		// Creating an empty file here lets the first read succeed; the empty content is then
		// skipped by the length check.
		if(!configFile.exists())
			configFile.createNewFile();

		// if backup exists, something wrong happened during last save: restore the backup.
		if(backup.exists()) {

			// A backup at startup means the last write did not reach deleteBackupIfExists, so it
			// is copied over the file.
			logger.error("Something wrong with last configuration save: restoring backup");

			FileUtils.copyFile(backup, configFile);

			backup.delete();
		}

		// Read after any restore; new String uses the platform default charset, as getBytes does
		// when saving.
		byte[] decrypted = FileUtils.readFileToByteArray(new File(CONFIG_FILE_PATH));

		// For an empty file the list is left as it was, so a plain init does not drop entries
		// already in memory.
		if(configFile.length() > 0) {

			List<IothubServiceConfiguration> deserialized = gson.fromJson(new String(decrypted),type);

			cache.clear();

			cache.addAll(deserialized);
		}
	}

	/**
	 * Empties the list before init so the reload reflects only the file.
	 */
	public static void reInit() throws IOException {

		cache.clear();

		init();
	}

	/**
	 * Returns a fresh list each time, so the cache cannot be changed through it.
	 */
	public static List<ServiceConfiguration> getAllIothubServiceConfigurations() {

		List<ServiceConfiguration> toReturn = new ArrayList<ServiceConfiguration>();

		for(ServiceConfiguration conf : cache) {

			if(conf instanceof IothubServiceConfiguration) {
				toReturn.add((IothubServiceConfiguration)conf);
			}
		}

		return toReturn;
	}

	public static List<Integer> getAllIothubServiceConfigurationsServiceId() {

		List<Integer> toReturn = new ArrayList<Integer>();

		for(ServiceConfiguration conf : cache) {

			if(conf instanceof IothubServiceConfiguration) {

				toReturn.add(((IothubServiceConfiguration)conf).getServiceId());
			}
		}

		return toReturn;
	}

	/**
	 * No type check here, so an entry of any ServiceConfiguration type with the id counts.
	 */
	public static boolean exists(Integer id) {

		for(ServiceConfiguration conf : cache) {

			if(conf.getServiceId() == id)
				return true;
		}
		return false;
	}

	/**
	 * Yields the first IoT Hub entry with the id, or null when none exists.
	 */
	public static IothubServiceConfiguration getConfiguration(Integer id) {

		for(ServiceConfiguration conf : cache) {

			if(conf.getServiceId() == id && conf instanceof IothubServiceConfiguration)
				return (IothubServiceConfiguration)conf;
		}
		return null;	
	}

	public static List<String> getEventsIds() {

		List<String> l = new ArrayList<String>();

		for(ServiceConfiguration conf : cache) {

			l.addAll(conf.getAuthorizationSet().getEventsList());
		}

		return l;
	}

	/**
	 * Gathers the custom alarm lists of all entries in cache order, keeping duplicates.
	 */
	public static List<String> getCustomAlarmsIds() {

		List<String> l = new ArrayList<String>();

		for(ServiceConfiguration conf : cache) {

			l.addAll(conf.getAuthorizationSet().getCustomAlarmsList());
		}

		return l;
	}

	/**
	 * Removes all IoT Hub entries sharing the new id, then appends the new one, so with [P id 1, Q
	 * id 4] saving R id 1 gives [Q, R].
	 */
	public static void save(ServiceConfiguration configuration) throws IOException {

		Iterator<ServiceConfiguration> it = cache.iterator();

		while(it.hasNext()) {

			ServiceConfiguration conf = it.next();

			if(conf.getServiceId() == configuration.getServiceId() && conf instanceof IothubServiceConfiguration) {

				it.remove();
			}
		}


		cache.add(configuration);


		String jsoned = gson.toJson(cache, type);

		byte[] crypted = jsoned.getBytes();

		// The backup must exist before the overwrite for init to recover from a write that stops
		// partway.
		createBackup();

		FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);

		// Skipped when the write throws, leaving the backup for the next init to restore.
		deleteBackupIfExists();
	}

	/**
	 * Each match triggers its own full rewrite inside the loop; the result is true when at least
	 * one entry was removed.
	 */
	public static boolean delete(int serviceId) throws IOException {

		boolean removed = false;

		Iterator<ServiceConfiguration> it = cache.iterator();

		while(it.hasNext()) {

			ServiceConfiguration conf = it.next();

			if(conf.getServiceId() == serviceId && conf instanceof IothubServiceConfiguration) {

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
	 * Relies on the argument's equals through List.remove and removes only the first equal entry;
	 * null or a non-IoT Hub argument returns false without touching the file.
	 */
	public static boolean delete(ServiceConfiguration configuration) throws IOException {

		boolean removed = false;

		if(configuration != null && configuration instanceof IothubServiceConfiguration) {

			boolean findedInCache = cache.remove(configuration);

			if(findedInCache) {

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
	 * Errors are logged and swallowed, so the following write is attempted even without a fresh
	 * backup.
	 */
	private static void createBackup() {

		File backup = new File(CONFIG_BACKUP_PATH);

		if(!backup.exists()) {

			try {
				backup.createNewFile();
			} catch(IOException e) {

				logger.error(e.getMessage());
			}
		}

		try {

			FileUtils.copyFile(new File(CONFIG_FILE_PATH), backup);

		}catch (IOException e) {

			logger.error(e.getMessage());
		}
	}

	private static void deleteBackupIfExists() {

		File backup = new File(CONFIG_BACKUP_PATH);

		if(backup.exists())
			backup.delete();
	}


}
