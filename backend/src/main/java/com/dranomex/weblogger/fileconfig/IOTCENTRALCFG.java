/*
 * Holds the IoT Central service configurations in a static list backed by a JSON file in
 * WEBLOGGER_HOME/conf. init loads the file, restoring a leftover backup first, and the read
 * methods then work only on the in-memory list. save and the two delete methods change the list,
 * then serialize all of it and overwrite the file between creating and deleting a _backup copy.
 * Every method shares the same list, Gson instance and file paths, and nothing is read from disk
 * until init runs.
 */
package com.dranomex.weblogger.fileconfig;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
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

public class IOTCENTRALCFG {

	private static final Logger logger = LoggerFactory.getLogger(IOTCENTRALCFG.class);

	private static final String FILENAME = "iotcentral.cfgd";
	/**
	 * With WEBLOGGER_HOME unset, concatenation yields a path beginning with the text null.
	 */
	private static String CONFIG_FILE_PATH = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + FILENAME;
	/**
	 * The same path is used by init to detect an interrupted write and by createBackup and
	 * deleteBackupIfExists.
	 */
	private static String CONFIG_BACKUP_PATH	= CONFIG_FILE_PATH + "_backup";

	/**
	 * Starts empty; its contents are written back whole on every change, so the file always
	 * mirrors the list after a successful write.
	 */
	private static List<ServiceConfiguration> cache = new ArrayList<ServiceConfiguration>();

	private static Gson gson;
	/**
	 * Used on both sides of the JSON round trip, so reading yields IoT Central configurations.
	 */
	private static Type type = new TypeToken<ArrayList<IotCentralServiceConfiguration>>(){}.getType();

	private static AESUtils aes;

	static {

		// Ties the JSON field named type to the registered subtype on the shared Gson instance.
		RuntimeTypeAdapterFactory<ServiceConfiguration> adapter = RuntimeTypeAdapterFactory.of(ServiceConfiguration.class, "type")
				.registerSubtype(IotCentralServiceConfiguration.class);

		gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();

		aes = new AESUtils();
	}

	public static void init() throws IOException {

		File backup = new File(CONFIG_BACKUP_PATH);
		File configFile = new File(CONFIG_FILE_PATH);

		// A missing file becomes an empty one, and the length check below then leaves the list
		// untouched.
		if(!configFile.exists())
			configFile.createNewFile();

		// if backup exists, something wrong happened during last save: restore the backup.
		if(backup.exists()) {

			logger.error("Something wrong with last configuration save: restoring backup");

			// copyFile overwrites the current file with the backup, and the backup is then deleted
			// so the restore happens only once.
			FileUtils.copyFile(backup, configFile);

			backup.delete();
		}

		// Read after the possible restore; decoding uses the platform default charset, matching
		// getBytes on the writing side.
		byte[] decrypted = FileUtils.readFileToByteArray(new File(CONFIG_FILE_PATH));

		// When the file is empty the list is not cleared, so entries already in memory survive a
		// plain init.
		if(configFile.length() > 0) {

			List<IotCentralServiceConfiguration> deserialized = gson.fromJson(new String(decrypted),type);

			cache.clear();

			cache.addAll(deserialized);
		}
	}

	/**
	 * Clearing first means an empty file leaves an empty list instead of stale entries.
	 */
	public static void reInit() throws IOException {

		cache.clear();

		init();
	}

	/**
	 * Builds a new list on each call, so callers may change it without affecting the cache.
	 */
	public static List<ServiceConfiguration> getAllIotCentralServiceConfigurations() {

		List<ServiceConfiguration> toReturn = new ArrayList<ServiceConfiguration>();

		for(ServiceConfiguration conf : cache) {

			if(conf instanceof IotCentralServiceConfiguration) {
				toReturn.add((IotCentralServiceConfiguration)conf);
			}
		}

		return toReturn;
	}

	public static List<Integer> getAllIotCentralServiceConfigurationsServiceId() {

		List<Integer> toReturn = new ArrayList<Integer>();

		for(ServiceConfiguration conf : cache) {

			if(conf instanceof IotCentralServiceConfiguration) {

				toReturn.add(((IotCentralServiceConfiguration)conf).getServiceId());
			}
		}

		return toReturn;
	}

	/**
	 * Matches an entry of any ServiceConfiguration type, whereas getConfiguration also checks for
	 * the IoT Central type.
	 */
	public static boolean exists(Integer id) {

		for(ServiceConfiguration conf : cache) {

			if(conf.getServiceId() == id)
				return true;
		}
		return false;
	}

	/**
	 * Gives the first IoT Central entry with the id, or null if there is none.
	 */
	public static IotCentralServiceConfiguration getConfiguration(Integer id) {

		for(ServiceConfiguration conf : cache) {

			if(conf.getServiceId() == id && conf instanceof IotCentralServiceConfiguration)
				return (IotCentralServiceConfiguration)conf;
		}
		return null;	
	}

	/**
	 * Joins the event lists of all entries in cache order without removing duplicates.
	 */
	public static List<String> getEventsIds() {

		List<String> l = new ArrayList<String>();

		for(ServiceConfiguration conf : cache) {

			l.addAll(conf.getAuthorizationSet().getEventsList());
		}

		return l;
	}

	public static List<String> getCustomAlarmsIds() {

		List<String> l = new ArrayList<String>();

		for(ServiceConfiguration conf : cache) {

			l.addAll(conf.getAuthorizationSet().getCustomAlarmsList());
		}

		return l;
	}

	/**
	 * Every IoT Central entry with the same id is removed, then the argument is appended: cache [X
	 * id 2, Y id 7] saved with Z id 2 becomes [Y, Z].
	 */
	public static void save(ServiceConfiguration configuration) throws IOException {

		Iterator<ServiceConfiguration> it = cache.iterator();

		while(it.hasNext()) {

			ServiceConfiguration conf = it.next();

			if(conf.getServiceId() == configuration.getServiceId() && conf instanceof IotCentralServiceConfiguration) {

				it.remove();
			}
		}


		cache.add(configuration);


		String jsoned = gson.toJson(cache, type);

		byte[] crypted = jsoned.getBytes();

		// Copies the old file aside before overwriting it, so an interrupted write can be undone
		// at the next init.
		createBackup();

		FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);

		// If writeByteArrayToFile throws, this line is skipped and the surviving backup is what
		// init restores.
		deleteBackupIfExists();

	}

	/**
	 * Rewrites the file once for each matching entry while iterating; returns true when any entry
	 * had the id.
	 */
	public static boolean delete(int serviceId) throws IOException {

		boolean removed = false;

		Iterator<ServiceConfiguration> it = cache.iterator();

		while(it.hasNext()) {

			ServiceConfiguration conf = it.next();

			if(conf.getServiceId() == serviceId && conf instanceof IotCentralServiceConfiguration) {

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
	 * Matching goes through the configuration's equals via List.remove, and only the first equal
	 * element is removed; an argument that is null or of another type returns false without
	 * writing.
	 */
	public static boolean delete(ServiceConfiguration configuration) throws IOException {

		boolean removed = false;

		if(configuration != null && configuration instanceof IotCentralServiceConfiguration) {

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
	 * Failures while creating or copying the backup are only logged, so the caller's write still
	 * proceeds.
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
