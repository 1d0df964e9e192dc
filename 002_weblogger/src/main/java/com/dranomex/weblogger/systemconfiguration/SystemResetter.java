/*
 * Resets the logger to a blank state. resetAllSystem first empties the database through
 * clearDbTables, and only when that returns true does it wipe configuration and user files.
 * clearDbTables deletes the data tables in one BEGIN/COMMIT script, between dropping and
 * recreating the LOG_DATA indexes. With its flag set it also empties the XMOD tables and
 * re-imports driver files through reloadDrivers. clearConfigFiles removes ports, devices and
 * variables from the registry services, persists them, removes the messaging service setups and
 * blanks property files, all under the WEBLOGGER_HOME system property.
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

/**
 * 
 * 	Questa classe esegue il ripristino delle configurazioni di sistema
 * 	e lo svuotamento delle tabelle nel DB.
 *
 */
public class SystemResetter {
	
private static final Logger logger = LoggerFactory.getLogger(SystemResetter.class);
	
	/**
	 * Elimina i dati dalle tabelle del db, ripristina le configurazioni di sistema
	 * @throws XMLEncryptionException 
	 * @throws WebloggerKeyStoreException 
	 * @throws SQLException 
	 */
	public static void resetAllSystem() throws XMLEncryptionException, WebloggerKeyStoreException, SQLException{
		//pulisce il db
		if(clearDbTables(true))
		{
			//Elimina le configurazioni 
			clearConfigFiles();
			// clearDbTables sets its result to true at its end, so these cleanups run whenever the
			// database step finishes without throwing. The image and sample deletions catch their
			// own exceptions, so a failure there never aborts the reset.
			deleteUserImages();
			deleteAcousticInsightDir();
		}
		
	}

	private static void deleteAcousticInsightDir() {
		try{
			// If the directory is missing, listFiles returns null and Arrays.asList throws; the
			// catch below logs it and nothing is deleted. Only direct entries are passed to
			// deleteQuietly, which removes a subdirectory with its content and ignores individual
			// failures.
			List<File> acousticFile = Arrays.asList(new File(getAcousticInsightDirPath()).listFiles());
			for(File image : new ArrayList<>(acousticFile)){
				FileUtils.deleteQuietly(image);
			}
		}catch (Exception e) {
			logger.error("Impossibile cancellare il file: " + e.getMessage());
		}
	}

	private static void deleteUserImages() {
		try{
			// Every file in userData/images is deleted except this one, matched
			// case-insensitively, so "LowerRight-Logo.PNG" is kept as well.
			String dranomexLogoToNotDelete = "lowerRight-logo.png";
			List<File> images = Arrays.asList(new File(getUserDataImgDirPath()).listFiles());
			for(File image : new ArrayList<>(images)){
				if(!image.getName().equalsIgnoreCase(dranomexLogoToNotDelete))
					FileUtils.deleteQuietly(image);
			}
		}catch (Exception e) {
			logger.error("Impossibile cancellare le immagini: " + e.getMessage());
		}
	}
	
	/**
	 * Svuota le tabelle dei dati e reinizializza lo schema del db
	 * @param wipeXmodTable se true svuota anche le tabelle dei driver e li ricarica a catalogo
	 * @return true a operazione completata
	 * @throws SQLException
	 * @throws XMLEncryptionException 
	 * @throws WebloggerKeyStoreException 
	 */
	public static Boolean clearDbTables(boolean wipeXmodTable) throws SQLException, XMLEncryptionException, WebloggerKeyStoreException{
		Boolean restored = false;
		
		// Shared prefix: each table below appends "DELETE FROM <table>; ", so a single exec call
		// sends one script from BEGIN to COMMIT.
		String delete = "DELETE FROM ";
		StringBuilder query = null;
		
		//eliminazione indici
		BaseDAO.exec("DROP INDEX IF EXISTS PRIMARY_KEY_922;");
		// Both unique LOG_DATA indexes are dropped before the bulk delete and recreated after it
		// with the same names and columns. IF EXISTS lets this run even when an index is already
		// gone.
		BaseDAO.exec("DROP INDEX IF EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC;");
		
		
		query = new StringBuilder("BEGIN; ");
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
		
		// IF NOT EXISTS keeps a repeated reset from failing on an index that is already there.
		// This index orders LOG_TIMESTAMP_UTC descending within each variable and device pair.
		BaseDAO.exec("CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC ON LOG_DATA (VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC DESC);");
		BaseDAO.exec("CREATE UNIQUE INDEX IF NOT EXISTS PRIMARY_KEY_922 ON LOG_DATA (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID);");
		
		// Driver tables are emptied only on request, and resetAllSystem passes true. After
		// emptying, reloadDrivers imports the driver files again, so the catalog is rebuilt from
		// disk.
		if(wipeXmodTable){		
			query = new StringBuilder("BEGIN; ");
			query.append(delete).append("XMOD_DOCUMENTS").append("; ");
			query.append(delete).append("XMOD_DATA").append("; ");
			query.append("COMMIT;");
			BaseDAO.exec(query.toString());
			reloadDrivers();
		}
		
		// No path sets false: the method either throws from one of the steps above or reports
		// true.
		restored = true;
		
		return restored;
	}
	
	public static void clearConfigFiles(){
		//DELETE PORTS
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		// Loopback, Simulation and Ethernet ports are kept; every other port id is removed with
		// removePort's second argument set to false.
		for(int id : xcfgService.getPortsPortIds()){
			Port port = xcfgService.getPort(id);
			if(port instanceof Loopback || port instanceof Simulation || port instanceof EthernetPort){
				continue;
			}else{
				xcfgService.removePort(id, false);
			}
		}
		//DELETE DEVICES
		WebLoggerRegistry.get(XcfgService.class).removeAllDevices();
		//DELETE VARS
		WebLoggerRegistry.get(XvarService.class).removeAllItems();
		//DELETE CUSTOM ALARM VARS
		WebLoggerRegistry.get(XvarService.class).removeAllCustomAlarms();
		//DELETE CUSTOM EVENT VARS
		WebLoggerRegistry.get(XvarService.class).removeAllEvents();
		//DELETE VIRTUAL VARS
		WebLoggerRegistry.get(XvvarService.class).removeAll();
		
		// The three services are persisted only after all removals, so each one writes its emptied
		// state once.
		WebLoggerRegistry.get(XcfgService.class).persist();
		WebLoggerRegistry.get(XvarService.class).persist();
		WebLoggerRegistry.get(XvvarService.class).persist();
		
		// Each manager is created fresh and removes its configured services. These calls are not
		// wrapped in a try, so an exception here skips the property file resets below and reaches
		// the caller.
		MqttConfigurationManager mqttManager = new MqttConfigurationManager();
		mqttManager.removeServices();
		
		IothubConfigurationManager iotManager = new IothubConfigurationManager();
		iotManager.removeServices();
		
		SqlConfigurationManager sqlManager = new SqlConfigurationManager();
		sqlManager.removeServices();
		
		ThingworxConfigurationManager thingworxManager = new ThingworxConfigurationManager();
		thingworxManager.removeServices();
		
		try {
			// weblogger.properties is always replaced by an empty file, even when it did not exist
			// before. An IOException from createNewFile is only logged.
			File configFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME") ,"weblogger.properties");
			configFile.delete();
			configFile.createNewFile();
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			// Unlike weblogger.properties, gps.properties and the web client user file below are
			// emptied only when they already exist, so a reset never creates them.
			File gpsFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME") ,"gps.properties");
			if(gpsFile.exists()){
				gpsFile.delete();
				gpsFile.createNewFile();
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			File wlUser = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME") ,"wl-webclient-user.properties");
			if(wlUser.exists()){
				wlUser.delete();
				wlUser.createNewFile();
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		
	}
	
	/**
	 * Driver files are moved from xmod into xmod_update first, and then every file in xmod_update
	 * is imported. Directory creation is disabled for the move, so it fails if xmod_update is
	 * missing; each failure is logged and the loop goes on.
	 */
	private static void reloadDrivers() throws XMLEncryptionException, WebloggerKeyStoreException{
		
		//sposto i driver di sistema in xmod_update per essere aggiornati a catalogo
		File[] xmodFiles = new File(getXmodDirPath()).listFiles();
		// listFiles returns null when the directory is missing or unreadable. The null check then
		// skips the loop instead of failing.
		List<File> xmods = xmodFiles != null ? Arrays.asList(xmodFiles) : null;
		if(xmods != null){
			for(File xmod : xmods ){
				try {
					org.apache.commons.io.FileUtils.moveFileToDirectory(xmod, new File(getXmodUpdateDirPath()), false);
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}
		xmodFiles = new File(getXmodUpdateDirPath()).listFiles();
		xmods = xmodFiles != null ? Arrays.asList(xmodFiles) : null;
		if(xmods != null){
			// One importer, built with the trust store and common key from KeyStoreLoader, is
			// reused for every file. A failed import is logged with the file name, and the next
			// file is still tried.
			XmodCatalogHandler xmodImporter = new XmodCatalogHandler(
					KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey());
			for(File xmod : xmods ){
				try{
					xmodImporter.importXmod(xmod, xmod.getName());
				}catch(Exception e){
					logger.error("Errore durante il ripristino a catalogo del driver " + xmod.getName());
				}
			}
		}
	}
	
	/**
	 * Each path joins WEBLOGGER_HOME and a fixed subdirectory: a home of "/opt/wl" gives
	 * "/opt/wl/xmod".
	 */
	private static String getXmodDirPath(){
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod";
	}
	
	private static String getUserDataImgDirPath(){
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "userData/images";
	}
	
	private static String getXmodUpdateDirPath(){
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod_update";
	}
	
	private static String getAcousticInsightDirPath(){
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "acousticInsight_samples";
	}

}
