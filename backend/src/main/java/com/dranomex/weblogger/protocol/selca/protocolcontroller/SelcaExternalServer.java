/*
 * Unpacks a bundled service executable into WEBLOGGER_HOME/SelcaService when the class is first
 * loaded, then launches, checks and kills it as one process shared by all callers. startServer
 * passes the executable path and the configured port to start.bat. isAlive and stopServer act on
 * the process handle kept from the last start.
 */
package com.dranomex.weblogger.protocol.selca.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelcaExternalServer {
    
	private static final Logger logger = LoggerFactory.getLogger(SelcaExternalServer.class);
	private static File tempDir;
	private static String processName = "SelcaService.exe";
	private static String processStarter = "start.bat";
	private static Process proc;
	private static String selcaServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("selcaServerHost", "127.0.0.1");
	private static int selcaServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("selcaServerPort", 4000);
	
	
	static {
		// Failures are logged and swallowed here, so loading the class succeeds even when the
		// extraction does not.
		try {
			tempDir = new File( System.getProperty("WEBLOGGER_HOME") + File.separator + "SelcaService") ;
			if(!tempDir.exists()) {
				tempDir.mkdir();
			}
			// The zip resource is first copied to a temporary file because ZipFile works on a file
			// on disk, not on a stream.
			final File zip = File.createTempFile("selcaService", "zip.temp");
			logger.info("Creata directory temporanea per ospitare il SelcaService in " + tempDir.getAbsolutePath());
			FileUtils.copyInputStreamToFile(SelcaExternalServer.class.getClassLoader().getResourceAsStream("META-INF/selcaServer/SelcaService.zip"), zip);
			ZipFile zipFile = new ZipFile(zip);
			zipFile.extractAll(tempDir.getAbsolutePath());			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	public static void startServer() {
		String startPromptCommand = tempDir.getAbsolutePath() + File.separator + processStarter + " " + tempDir.getAbsolutePath() + File.separator + processName + " " + selcaServerSocket;
		logger.info("Avvio SelcaService con comando:"  + startPromptCommand);
		try {
			// The arguments are passed as an array, so each path stays a single argument even if
			// it contains spaces; the string built above is only used for the log.
			proc = Runtime.getRuntime().exec(new String[] { tempDir.getAbsolutePath() + File.separator + processStarter,
					tempDir.getAbsolutePath() + File.separator + processName, String.valueOf(selcaServerSocket) });
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	public static boolean isAlive() {
		return (proc != null && proc.isAlive());
	}

	public static void stopServer() {
		try {
			// If startServer never created a process, proc is null, and the resulting exception is
			// caught and logged.
			proc.destroyForcibly();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}
