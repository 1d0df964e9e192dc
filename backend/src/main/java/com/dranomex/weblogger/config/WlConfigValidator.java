/*
 * Checks that the required properties are present and that the xmod and conf directories and four
 * configuration files exist under WEBLOGGER_HOME. It throws on the first failure.
 */
package com.dranomex.weblogger.config;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static methods for validating the weblogger configuration
 *
 */
public abstract class WlConfigValidator {

	private static final Logger logger = LoggerFactory.getLogger(WlConfigValidator.class);

	private static final String[] CONF_DIR_XML_FILES = {
			"weblogger.xcfg",
			"weblogger.xvar",
			"weblogger.xntf",
                        "weblogger.xvvar"
		};

	private static final String[] MANDATORY_PROPS = {"registeredProtocols"};

	/**
	 * Validates the properties of a composite configuration
	 * @param config
	 * @throws FileNotFoundException 
	 */
	public static void validate(Configuration config) throws FileNotFoundException {
		// Verifica presenza proprietà obbligatorie
		logger.debug("Controllo presenza proprietà obbligatorie");
		for (String propName : MANDATORY_PROPS) {
			// getString returns null when the key is absent from every merged file.
			if (config.getString(propName) == null) {
				throw new IllegalArgumentException("Proprietà " + propName + " mancante");
			}
		}

		String homeDir = System.getProperty("WEBLOGGER_HOME");

		logger.debug("Controllo presenza directory obbligatorie");
		String[] dirNames = {"xmod","conf"};
		for (String dirName : dirNames) {
			checkFileExistence(homeDir + File.separator + dirName);
		}
		logger.debug("Controllo presenza file obbligatori");
		// Each required file is looked for under WEBLOGGER_HOME/conf.
		for (String fileName : CONF_DIR_XML_FILES) {
			checkFileExistence(homeDir + File.separator + "conf" + File.separator + fileName);
		}
	}

	/**
	 * Tests only existence, so it is used for both directories and files and does not distinguish
	 * between them.
	 */
	public static void checkFileExistence(String fileNameWithPath) throws FileNotFoundException {
		File tmpFile = new File(fileNameWithPath);
		if (!tmpFile.exists()) {
			throw new FileNotFoundException(fileNameWithPath + " inesistente");
		}
	}

}
