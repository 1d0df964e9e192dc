/*
 * Keeps the Hono service configurations in a static in-memory list that mirrors a JSON file under
 * WEBLOGGER_HOME/conf. init reads the file into the list, the getters only read the list, and save
 * and both delete methods change the list and then rewrite the whole file from it. The list starts
 * empty, so init must run before the getters see stored data. Before each write the current file
 * is copied to a _backup sibling, and that copy is deleted once the write returns, so a backup
 * found at the next init marks an interrupted write.
 */
package com.dranomex.weblogger.fileconfig;

import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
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

public class HONOCFG {

	private static final Logger logger = LoggerFactory.getLogger(HONOCFG.class);

	private static final String FILENAME = "hono.cfgd";
	/**
	 * If the WEBLOGGER_HOME system property is unset, string concatenation turns the null into the
	 * text null, so the path starts with that word.
	 */
	private static String CONFIG_FILE_PATH = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + FILENAME;
	private static String CONFIG_BACKUP_PATH	= CONFIG_FILE_PATH + "_backup";

	/**
	 * Shared by every method; only init fills it from disk, and save and delete change it before
	 * rewriting the file.
	 */
	private static List<ServiceConfiguration> cache = new ArrayList<ServiceConfiguration>();

	private static Gson gson;
	/**
	 * One declared list type serves both reading and writing, so the file is parsed as a list of
	 * Hono configurations.
	 */
	private static Type type = new TypeToken<ArrayList<HonoServiceConfiguration>>(){}.getType();

	static {

		// Maps the JSON field named type to the registered subtype for the shared Gson instance.
		RuntimeTypeAdapterFactory<ServiceConfiguration> adapter = RuntimeTypeAdapterFactory.of(ServiceConfiguration.class, "type")
				.registerSubtype(HonoServiceConfiguration.class);

		gson = new GsonBuilder().registerTypeAdapterFactory(adapter).create();

	}

	public static void init() throws IOException {

		File backup = new File(CONFIG_BACKUP_PATH);
		File configFile = new File(CONFIG_FILE_PATH);

		// On first run this leaves an empty file, which the length check below then skips;
		// createNewFile throws IOException if the conf directory does not exist.
		if(!configFile.exists())
			configFile.createNewFile();

		// if backup exists, something wrong happened during last save: restore the backup.
		if(backup.exists()) {

			logger.error("Something wrong with last configuration save: restoring backup");

			FileUtils.copyFile(backup, configFile);

			backup.delete();
		}

		// Read after any restore, so these are the restored bytes; new String uses the platform
		// default charset, the same one getBytes uses in save.
		byte[] decrypted = FileUtils.readFileToByteArray(new File(CONFIG_FILE_PATH));

		// An empty file leaves the list as it was, so init alone does not clear it; reInit clears
		// first for a full reload.
		if(configFile.length() > 0) {

			List<HonoServiceConfiguration> deserialized = gson.fromJson(new String(decrypted),type);

			cache.clear();

			cache.addAll(deserialized);
		}
	}

	public static void reInit() throws IOException {

		cache.clear();

		init();
	}

	/**
	 * The returned list is new, so adding or removing on it does not touch the cache, though the
	 * elements themselves are shared.
	 */
	public static List<ServiceConfiguration> getAllHonoServiceConfigurations() {

		List<ServiceConfiguration> toReturn = new ArrayList<ServiceConfiguration>();

		for(ServiceConfiguration conf : cache) {

			if(conf instanceof HonoServiceConfiguration) {
				toReturn.add((HonoServiceConfiguration)conf);
			}
		}

		return toReturn;
	}

	public static List<Integer> getAllHonoServiceConfigurationsServiceId() {

		List<Integer> toReturn = new ArrayList<Integer>();

		for(ServiceConfiguration conf : cache) {

			if(conf instanceof HonoServiceConfiguration) {

				toReturn.add(((HonoServiceConfiguration)conf).getServiceId());
			}
		}

		return toReturn;
	}


	/**
	 * Unlike getConfiguration, this matches an entry of any ServiceConfiguration type.
	 */
	public static boolean exists(Integer id) {

		for(ServiceConfiguration conf : cache) {

			if(conf.getServiceId() == id)
				return true;
		}
		return false;
	}

	/**
	 * Returns the first Hono entry with the id, or null when none matches.
	 */
	public static HonoServiceConfiguration getConfiguration(Integer id) {

		for(ServiceConfiguration conf : cache) {

			if(conf.getServiceId() == id && conf instanceof HonoServiceConfiguration)
				return (HonoServiceConfiguration)conf;
		}
		return null;	
	}

	/**
	 * Concatenates every entry's event list in cache order and keeps duplicates across services.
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
	 * Replaces by id: with cache [A id 3, B id 5], saving C with id 3 removes A and appends C,
	 * giving [B, C], so the replacement moves to the end.
	 */
	public static void save(ServiceConfiguration configuration) throws IOException {

		Iterator<ServiceConfiguration> it = cache.iterator();

		while(it.hasNext()) {

			ServiceConfiguration conf = it.next();

			if(conf.getServiceId() == configuration.getServiceId() && conf instanceof HonoServiceConfiguration) {

				it.remove();
			}
		}


		cache.add(configuration);


		String jsoned = gson.toJson(cache, type);

		byte[] crypted = jsoned.getBytes();

		// Runs before the write, so a crash during the write leaves the previous file in the
		// backup for init to restore.
		createBackup();

		FileUtils.writeByteArrayToFile(new File(CONFIG_FILE_PATH), crypted);

		// Reached only if the write did not throw; otherwise the backup remains and the next init
		// copies it back.
		deleteBackupIfExists();
	}

	/**
	 * The file is rewritten inside the loop once for each matching entry; the result is true if at
	 * least one entry was removed.
	 */
	public static boolean delete(int serviceId) throws IOException {

		boolean removed = false;

		Iterator<ServiceConfiguration> it = cache.iterator();

		while(it.hasNext()) {

			ServiceConfiguration conf = it.next();

			if(conf.getServiceId() == serviceId && conf instanceof HonoServiceConfiguration) {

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
	 * List.remove relies on the configuration's equals and removes only the first equal element;
	 * the file is rewritten only when something was removed.
	 */
	public static boolean delete(ServiceConfiguration configuration) throws IOException {

		boolean removed = false;

		if(configuration != null && configuration instanceof HonoServiceConfiguration) {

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
	 * IOExceptions are logged and not thrown, so a save still goes ahead when no fresh backup
	 * could be made.
	 */
	private static void createBackup() {

		File backup = new File(CONFIG_FILE_PATH+"_backup");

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

		File backup = new File(CONFIG_FILE_PATH+"_backup");

		if(backup.exists())
			backup.delete();
	}



}
