/*
 * Loads five properties files into a map keyed by file name and turns on auto-save for each, so
 * every later setProperty or clearProperty is written back to its file. The constructor then
 * validates all five merged as one CompositeConfiguration.
 */
package com.dranomex.weblogger.config;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the weblogger configuration files
 * 
 */
public class WebLoggerConfig {

	private static final Logger logger = LoggerFactory.getLogger(WebLoggerConfig.class);

	/**
	 * Keys are the exact file names used by getConfig; the initial capacity of 2 just grows as the
	 * five entries are added.
	 */
	private final Map<String, PropertiesConfiguration> configFiles = new HashMap<String, PropertiesConfiguration>(
			2);

	/**
	 * Costruttore
	 */
	public WebLoggerConfig() throws Exception {
		// Carica i file di configurazione
		loadConfigFiles();
		// Valida i file
		WlConfigValidator.validate(new CompositeConfiguration(configFiles.values()));
	}

	/**
	 * @param propFile
	 * @return la configurazione specifica richiesta nel file di properties
	 */
	public PropertiesConfiguration getConfig(String propFile) {
		// Returns null for any name other than the five loaded.
		return configFiles.get(propFile);
	}

	/**
	 * Carica i file di properties
	 * 
	 * @throws ConfigurationException
	 */
	private void loadConfigFiles() throws ConfigurationException {
		PropertiesConfiguration config;
		
		logger.debug("Caricamento file di configurazione {}", "weblogger.properties");
		// The file is resolved in the directory named by the WEBLOGGER_HOME system property.
		config = new PropertiesConfiguration(ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "weblogger.properties"));
		// With auto-save on, each change to this configuration writes the file immediately.
		config.setAutoSave(true);
		configFiles.put("weblogger.properties", config);

		logger.debug("Caricamento file di configurazione {}", "weblogger-core.properties");
		// Unlike the others, this file is found with ConfigurationUtils.locate rather than read
		// from WEBLOGGER_HOME.
		config = new PropertiesConfiguration(ConfigurationUtils.locate("weblogger-core.properties"));
		config.setAutoSave(true);
		configFiles.put("weblogger-core.properties", config);

		logger.debug("Caricamento file di configurazione {}", "info.properties");
		config = new PropertiesConfiguration(ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "info.properties"));
		config.setAutoSave(true);
		configFiles.put("info.properties", config);
		
		logger.debug("Caricamento file di configurazione gps{}", "gps.properties");
		config = new PropertiesConfiguration(ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "gps.properties"));
		config.setAutoSave(true);
		configFiles.put("gps.properties", config);
		
		logger.debug("Caricamento file di configurazione {}", "cron.properties");
		config = new PropertiesConfiguration(ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "cron.properties")); 
		config.setAutoSave(true);
		configFiles.put("cron.properties", config);
		
	
	}

}
