/*
 * Passes every entry of the logs folder under the WEBLOGGER_HOME system property to ZipUtils, to
 * be zipped into a file named after the system name; returns null if the folder is missing or
 * zipping fails.
 */
package com.dranomex.weblogger.sitemanager.tasks;

import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.util.ZipUtils;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di utility che raccoglie i log del weblogger e li restituisce in un file zip
 */
public class RetrieveLogsTask implements Callable<File> {

	private final static Logger logger = LoggerFactory.getLogger(RetrieveLogsTask.class);
	private final String logsPath = System.getProperty("WEBLOGGER_HOME") + File.separator + "logs";
	
	

	@Override
	public File call() throws Exception {
		
		File logsFolder = new File(logsPath);
		if (!logsFolder.exists() || !logsFolder.isDirectory())
			return null;
		
		logger.info("Fornisco i log applicativi");
		
		try {

			// listFiles gives only direct children; if it returns null, Arrays.asList throws, and
			// the catch turns that into a null result.
			return ZipUtils.zipFiles( Arrays.asList(logsFolder.listFiles()), "logs_" + SystemUtils.getSystemName() + ".zip", null);

		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	
	}
	
	
	
}
