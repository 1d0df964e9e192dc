/*
 * Runs at servlet container startup, before the Spring context exists, to prepare the
 * configuration files, the H2 database and the certificate store. onStartup loads each
 * configuration class, then encrypts the database once, creates and seeds tables, alters tables,
 * drops AUTHORITIES and finally copies the keystore into place. Every step catches and logs its
 * own exceptions, so a failure in one step does not stop the later ones or the application start.
 */
package com.dranomex.weblogger.web.client;

import com.dranomex.remotecomm.costants.EnumRole;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.RolesDAO;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.Bridges;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.h2.tools.ChangeFileEncryption;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.WebApplicationInitializer;

/**
 * Operazioni da svolgersi prima che spring init
 */
@Component
public class BeforeInitContextActions implements WebApplicationInitializer {

	private final static Logger logger = LoggerFactory.getLogger(BeforeInitContextActions.class);

	private static final String DROP_TABLE_AUTHORITIES = "DROP TABLE IF EXISTS AUTHORITIES";
	
	@Override
	public void onStartup(ServletContext servletContext) throws ServletException {

		/* 
		 * Inizializzazione dei file di configurazione
		 */
		try {
			// Each init sits in its own try, so an IOException from one configuration file is
			// logged and the remaining files are still initialised.
			Properties.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			Bridges.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			AWSCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			CUMULOCITYCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			IOTCENTRALCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		try {
			IOTHUBCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}

		try {
			MONGODBCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}

		
		try {
			MQTTCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			HONOCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			OPCUACFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}

		try {
			SQLCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			TEAMVIEWERCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			THINGWORXCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			VODAFONECFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		try {
			SPLUNKCFG.init();
		}
		catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		// Encryption runs before the steps below open H2 connections, and it does nothing once the
		// encrypted.pwd marker exists.
		encryptDatabaseIfNotAlreadyDone();
		
		createTables();
		
		alterTables();
		
		dropAuthoritiesTableIfExists();
		
		moveCertificateStoreInNewPath();
	}
	
	
    /**
     * Copia il keystore "store.jks" dalla vecchia posizione nella cartella "etc" di jetty 
     * alla nuova posizione nella cartella "cert" di weblogger.
     */
    private void moveCertificateStoreInNewPath() {

    	// If WEBLOGGER_HOME or JETTY_HOME is not set, getProperty returns null and the path starts
    	// with the text "null", so the existence checks below simply fail.
    	String storePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "cert" 
    			+ File.separator + "store.jks";
    	String oldStorePath = System.getProperty("JETTY_HOME") + File.separator + "etc" 
    			+ File.separator + "store.jks";
    	
    	boolean existsNewLocation = new File(storePath).exists();
    	boolean existsOldLocation = new File(oldStorePath).exists();
    	
    	if (!existsNewLocation) {
    		logger.info("Certificates store not found in its place");
    		if (existsOldLocation) {
    			logger.info("Certificates store found in the old path");
    		} else {
    			logger.error("Certificates store not found in any path. " + 
    				"There's some problem...");
    		}
    	}
    	
    	// The store is copied, not moved: the old file stays in the Jetty folder, and a file
    	// already at the new path is never overwritten.
    	if (!existsNewLocation && existsOldLocation) {
    		try {
    			logger.info("Coping store in the new right place...");
    			FileUtils.copyFile(new File(oldStorePath), new File(storePath));
    			logger.info("Certificates store copied in the new right place");
    		} catch (IOException e) {
    			logger.error(e.getMessage());
    		}
    	}
    }
    
    
    /**
     * Elimina la tabella AUTHORITIES, se presente
     *
     */
    public void dropAuthoritiesTableIfExists(){
        
        // If getConnection throws, nothing has been opened yet and the SQLException is only
        // logged.
        try {
            
            Connection connection = null;
            PreparedStatement pstmt = null;
            
            connection = H2ConnectionFactory.getInstance().getConnection();
            
            try {
                pstmt = connection.prepareStatement(DROP_TABLE_AUTHORITIES);
    
                pstmt.executeUpdate();
    
            } finally {
                // Runs even when prepare or execute fails, so the statement and connection are
                // released in every case, and closeSilently swallows errors raised while closing.
                JdbcUtils.closeSilently(pstmt);
                JdbcUtils.closeSilently(connection);
            }
        }
        
        catch(SQLException e){
            logger.error(e.getMessage());
        }
    }
	
	
	private void encryptDatabaseIfNotAlreadyDone() {
		String databaseFolder = System.getProperty("WEBLOGGER_HOME") +
				File.separator + "data";
		
		// The empty marker file records that encryption was done. It is created only after
		// ChangeFileEncryption returns, so a failed run is retried at the next startup.
		File alreadyEncrypted = new File(databaseFolder + File.separator + "encrypted.pwd");
		
		if(!alreadyEncrypted.exists() ){
			Date startTime = new Date();
			logger.debug("!!! Database non cifrato !!! Cripto...");
			try {
				// Encrypts the files of the database named weblogger in the data folder with AES.
				// The null decrypt password means the files are read as unencrypted.
				ChangeFileEncryption.execute(databaseFolder,"weblogger","AES",null, "<DB_FILE_PASSWORD>".toCharArray(), false);
				alreadyEncrypted.createNewFile();
				System.out.println("Database criptato correttamente!");
				Date endTime = new Date();
				long time = endTime.getTime() - startTime.getTime();
				// Splits the elapsed milliseconds into hour, minute and second remainders. For
				// example, 3,725,000 ms gives hours 1-0=1, minutes 62-60=2 and seconds
				// 3725-3720=5, which is logged as 1h 2m 5s.
				long hours = TimeUnit.MILLISECONDS.toHours(time) - 
					       TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(time));
				long minutes = TimeUnit.MILLISECONDS.toMinutes(time) - 
					       TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));
				long seconds = TimeUnit.MILLISECONDS.toSeconds(time) -
					       TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
				logger.debug("Tempo impiegato per la criptazione: " + 
					hours + "h " + minutes + "m " + seconds + "s");
			} 
			catch ( Exception e ) {
				try{
					// The failure message goes to encryptionErrors.txt and overwrites any earlier
					// one. If even that write fails, the original exception's stack trace is
					// printed instead.
					IOUtils.write(e.getMessage(),new FileOutputStream(new File(databaseFolder + File.separator + "encryptionErrors.txt")),"UTF8");
				}
				catch (Exception e1){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void alterTables(){
		try{
			// Both alterations share one try, so if the first throws, the second is skipped until
			// the next startup.
			VarAlarmsDAO.alterTableAlarmValue();
			VarAlarmsDAO.alterTableAddMeasuresValue();
		}
		catch (SQLException e){
			logger.error (e.getMessage());
		}
	}
	
	private void createTables() {
		
		try{
			// A separate try keeps a failure here from blocking the roles setup below.
			PropertiesDAO.createPropertiesTableIfNotExists();
		}
		catch(Exception e){
			logger.error(e.getMessage());
		}
		
		try{
			RolesDAO.createRolesTableIfNotExists();
			// inserisco ruoli in tabella roles
			for (EnumRole r : EnumRole.values()){
				// Called for every EnumRole name on each startup, before the users_roles table is
				// created.
				RolesDAO.insertOrGetIdRole(r.name());
			}
			RolesDAO.createUsers_RolesTableIfNotExists();
			
			// inserisco utente admin nella tabella users_roles con il ruolo di id 1
			if (RolesDAO.userExists("admin")) {
				// Runs only when an admin user already exists. Any exception in this block is
				// logged and skips the remaining role steps.
				RolesDAO.insertOrUpdateUsersRoles(1, "admin"); 
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
		}
	}

}
