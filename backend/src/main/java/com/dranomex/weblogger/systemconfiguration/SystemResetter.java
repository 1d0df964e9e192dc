/*
 * Wipes the logger back to an empty state: it clears runtime database tables, can empty the driver
 * tables and reimport driver files, and strips devices, variables, most ports and connector
 * services from the configuration. It also blanks properties files and deletes user images and
 * acoustic samples. resetAllSystem runs the database step first and the file steps only after it.
 * Every on-disk path comes from the WEBLOGGER_HOME system property, and configuration services
 * come from WebLoggerRegistry.
 */
package com.dranomex.weblogger.systemconfiguration;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.IothubConfigurationManager;
import com.dranomex.weblogger.configurationmanager.MqttConfigurationManager;
import com.dranomex.weblogger.configurationmanager.SqlConfigurationManager;
import com.dranomex.weblogger.configurationmanager.ThingworxConfigurationManager;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.dao.BaseDAO;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodCatalogHandler;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.io.FileUtils;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemResetter {

	private static final Logger logger = LoggerFactory.getLogger(SystemResetter.class);

	/**
	 * The true argument also wipes the driver tables and reimports drivers. An exception from
	 * clearDbTables propagates and skips every later step.
	 */
	public static void resetAllSystem() throws XMLEncryptionException, WebloggerKeyStoreException, SQLException {
		if (clearDbTables(true)) {
			clearConfigFiles();
			deleteUserImages();
			deleteAcousticInsightDir();
		}
	}
	
	/**
	 * Deletes every entry of acousticInsight_samples, including subdirectories, but keeps the
	 * directory itself. If the directory is missing, listFiles returns null, Arrays.asList rejects
	 * it, and the resulting exception is only logged.
	 */
	private static void deleteAcousticInsightDir() {
		try {			
			List<File> acousticFile = Arrays.asList(new File(getAcousticInsightDirPath()).listFiles());
			for (File image : new ArrayList<File>(acousticFile)) {
				FileUtils.deleteQuietly(image);
			}
		} catch(Exception e) {
			logger.error("Impossibile cancellare il file: " + e.getMessage());
		}
	}

	/**
	 * Works like deleteAcousticInsightDir on userData/images, except that lowerRight-logo.png is
	 * kept in any letter case. For example, LOWERRIGHT-LOGO.PNG survives while banner.png is
	 * deleted.
	 */
	private static void deleteUserImages() {
		try {
			final String dranomexLogoToNotDelete = "lowerRight-logo.png";
			List<File> images = Arrays.asList(new File(getUserDataImgDirPath()).listFiles());
			for (File image : new ArrayList<File>(images)) {
				if (!image.getName().equalsIgnoreCase(dranomexLogoToNotDelete)) {
					FileUtils.deleteQuietly(image);
				}				
			}
		} catch(Exception e) {
			logger.error("Impossibile cancellare le immagini: " + e.getMessage());
		}
	}

	/**
	 * Returns true whenever it finishes. Any SQL failure surfaces as an SQLException rather than
	 * false.
	 */
	public static Boolean clearDbTables(boolean wipeXmodTable) throws SQLException, XMLEncryptionException, WebloggerKeyStoreException {
		Boolean restored = false;
		//disabilito index
		BaseDAO.exec("DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_A8;DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_922;DROP INDEX IF EXISTS PUBLIC.LOG_DATA_TIMESTAMP_UTC;DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC;DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC;DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_ASC;DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_EVENT_PK;");

		final String delete = "DELETE FROM ";
		// All deletes go in one BEGIN/COMMIT batch sent through a single exec call. Each
		// notification table is listed before the alarm table of the same kind.
		StringBuilder query = new StringBuilder("BEGIN; ");
		query.append(delete).append("BACKUP_DATA").append("; ");
		query.append(delete).append("DEV_ALARMS_NOTIFICATIONS").append("; ");
		query.append(delete).append("DEV_ALARMS").append("; ");
		query.append(delete).append("GENERAL_NOTIFICATIONS").append("; ");
		query.append(delete).append("IMAGE_CATALOG").append("; ");
		query.append(delete).append("IOTHUB_LOGS").append("; ");
		query.append(delete).append("LOG_DATA").append("; ");
		query.append(delete).append("CUMULOCITY_MQTT_LOGS").append("; ");
		query.append(delete).append("OPERATION_AUDIT").append("; ");
		query.append(delete).append("SPYKE_EVENT_AUDIT").append("; ");
		query.append(delete).append("SYS_ALARMS_NOTIFICATIONS").append("; ");
		query.append(delete).append("SYS_ALARMS").append("; ");
		query.append(delete).append("VAR_ALARMS_NOTIFICATIONS").append("; ");
		query.append(delete).append("VAR_ALARMS").append("; ");
		query.append(delete).append("VAR_EVENTS").append("; ");
		query.append("COMMIT;");
		BaseDAO.exec(query.toString());

		//creo di nuovo indice
		BaseDAO.exec("ALTER TABLE LOG_DATA ADD PRIMARY KEY (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID);CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC ON LOG_DATA(VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC DESC);CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_ASC ON LOG_DATA(VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC ASC);CREATE INDEX IF NOT EXISTS INDEX_LOG_DATA_EVENT_PK ON LOG_DATA(EVENT_PK);");

		// The driver tables are cleared in their own transaction after the index rebuild.
		// reloadDrivers then refills the catalog from the files on disk.
		if(wipeXmodTable) {
			query = new StringBuilder("BEGIN; ");
			query.append(delete).append("XMOD_DOCUMENTS").append("; ");
			query.append(delete).append("XMOD_DATA").append("; ");
			query.append("COMMIT;");
			BaseDAO.exec(query.toString());

			reloadDrivers();
		}

		restored = true;
		return restored;
	}



	/**
	 * Empties the configuration documents in memory, persists them, and removes the services of
	 * the four connector managers. Last, it blanks three properties files under WEBLOGGER_HOME.
	 */
	public static void clearConfigFiles() {
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		for (final Integer id : xcfgService.getPortsPortIds()) {
			final Port port = xcfgService.getPort(id);
			// Loopback, simulation and Ethernet ports are kept; every other port is removed.
			if (port instanceof Loopback || port instanceof Simulation || (Object) port instanceof EthernetPort) {
				// do nothing
			} else {
				xcfgService.removePort(id, false);
			}
		}
		WebLoggerRegistry.get(XcfgService.class).removeAllDevices();
		WebLoggerRegistry.get(XvarService.class).removeAllItems();
		WebLoggerRegistry.get(XvarService.class).removeAllCustomAlarms();
		WebLoggerRegistry.get(XvarService.class).removeAllEvents();
		WebLoggerRegistry.get(XvvarService.class).removeAll();

		// Persisting after all removals makes the saved documents reflect the emptied state.
		WebLoggerRegistry.get(XcfgService.class).persist();
		WebLoggerRegistry.get(XvarService.class).persist();
		WebLoggerRegistry.get(XvvarService.class).persist();

		MqttConfigurationManager	mqttManager		= new MqttConfigurationManager();
		mqttManager.removeServices();

		IothubConfigurationManager		iotManager		= new IothubConfigurationManager();
		iotManager.removeServices();

		SqlConfigurationManager			sqlManager		= new SqlConfigurationManager();
		sqlManager.removeServices();

		ThingworxConfigurationManager	thingworxManager	= new ThingworxConfigurationManager();
		thingworxManager.removeServices();
		
		try {
			// weblogger.properties is always replaced by an empty file, even when it did not
			// exist. An IOException is only logged.
			File configFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "weblogger.properties");
			configFile.delete();
			configFile.createNewFile();
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		try {
			// gps.properties and, below, wl-webclient-user.properties are emptied only if they
			// already exist, so a reset never creates them.
			File gpsFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "gps.properties");
			if (gpsFile.exists()) {
				gpsFile.delete();
				gpsFile.createNewFile();
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		try {
			File wlUser = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "wl-webclient-user.properties");
			if (wlUser.exists()) {
				wlUser.delete();
				wlUser.createNewFile();
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Moves each entry of xmod into xmod_update, then imports everything in xmod_update, so files
	 * already waiting there are imported too. Each failure is logged and the loop goes on.
	 */
	private static void reloadDrivers() throws XMLEncryptionException, WebloggerKeyStoreException {
		// Sposto i file xmod dalla cartella xmod alla cartella xmod_update
		// e li reimporto a catalogo
		File[] xmodFiles = new File(getXmodDirPath()).listFiles();
		List<File> xmods = xmodFiles != null ? Arrays.asList(xmodFiles) : null;
		if (xmods != null) {
			for (File xmod : xmods) {
				try {
					// With the false flag, xmod_update is not created, so if it is missing each
					// move fails with a logged IOException.
					FileUtils.moveFileToDirectory(xmod, new File(getXmodUpdateDirPath()), false);
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}
		xmodFiles = new File(getXmodUpdateDirPath()).listFiles();
		xmods = xmodFiles != null ? Arrays.asList(xmodFiles) : null;
		if (xmods != null) {
			// One importer, built from KeyStoreLoader's trust store and common key, serves every
			// file. Each file's own name is passed as the second argument.
			final XmodCatalogHandler xmodImporter = new XmodCatalogHandler(
					KeyStoreLoader.getInstance().getTrustStore(),
					KeyStoreLoader.getInstance().getCommonKey());
			for (File xmod : xmods) {
				try {
					xmodImporter.importXmod(xmod, xmod.getName());
				} catch (Exception e) {
					logger.error("Errore durante il ripristino a catalogo del driver " + xmod.getName());
				}
			}
		}
	}

	private static String getXmodDirPath() {
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod";
	}

	private static String getUserDataImgDirPath() {
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "userData/images";
	}

	private static String getXmodUpdateDirPath() {
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod_update";
	}

	private static String getAcousticInsightDirPath() {
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "acousticInsight_samples";
	}

}
