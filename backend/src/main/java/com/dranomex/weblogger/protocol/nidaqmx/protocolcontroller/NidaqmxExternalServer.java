/*
 * Unpacks a bundled zip holding the nidaqmx service into a folder under WEBLOGGER_HOME once, when
 * the class loads, then starts, checks and stops that service. All state is static: the folder,
 * the port and the handle of the process launched here. startServer runs the start script with the
 * executable path and port as arguments. isAlive asks Windows tasklist by image name, whatever the
 * handle says, and stopServer force-kills by that name and drops the handle.
 */
package com.dranomex.weblogger.protocol.nidaqmx.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for management of external server nidaqmx.
 */
public class NidaqmxExternalServer {
	
	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(NidaqmxExternalServer.class);
	
	/**
	 * Nidaqmx server process handler
	 */
	private static Process process;
	
	/**
	 * Nome dell'eseguibile del servizio nidaqmx
	 */
	private static String processName = "NidaqmxService.exe";
	private static String processNameWithoutExt = "NidaqmxService";
	
	/**
	 * Script di avvio del servizio
	 */
	private static String processStarter = "start.bat";
	
	/**
	 * Cartella temporanea dove spacchetteremo tutte le librerie necessarie per il progetto nidaqmx
	 */ 
	private static File tempDir;
	
	/**
	 * Porta su cui il server nidaqmx ascolta
	 */
	private static int NidaqmxServerSocket;
	
	static {
		// Read once at class load; the port is 9001 when the key is absent.
		NidaqmxServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("nidaqmxServerPort", 9001);
		
		File zip = null;
		try {
			tempDir = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + processNameWithoutExt);
			if(!tempDir.exists())
				tempDir.mkdir();
			
			// The archive is copied out of the classpath into this temporary file, which is
			// deleted in the finally block whether extraction succeeds or not.
			zip = File.createTempFile(processNameWithoutExt, "zip.temp");
			logger.info("Creata directory temporanea per ospitare il " + processNameWithoutExt + " in " + tempDir.getAbsolutePath());
			
			FileUtils.copyInputStreamToFile(NidaqmxExternalServer.class.getClassLoader().getResourceAsStream("META-INF/nidaqmxServer/" + processNameWithoutExt + ".zip"), zip);
			ZipFile zipFile = new ZipFile(zip);
			zipFile.extractAll(tempDir.getAbsolutePath());
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if(zip != null)
				zip.delete();
		}
	}
	
	/**
	 * Permette di avviare lo script di avvio del server nidaqmx.
	 */
	public static void startServer() {
		// This string is used only for logging; exec below takes an array, so a path with spaces
		// stays a single argument.
		String startPromptCommand = tempDir.getAbsolutePath() + File.separator + processStarter + " " + 
									tempDir.getAbsolutePath() + File.separator + processName + " " + NidaqmxServerSocket;
		
		logger.info("Avvio " + processNameWithoutExt +" con comando:" + startPromptCommand);
        try {
        	// The handle only knows about a process launched here; a server started any other way
        	// is not seen, which is why callers check isAlive first.
        	if(process == null || !process.isAlive())
        		process = Runtime.getRuntime().exec(new String[] {
        				tempDir.getAbsolutePath() + File.separator + processStarter,
        				tempDir.getAbsolutePath() + File.separator + processName,
        				String.valueOf(NidaqmxServerSocket) });
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Permette di controllare se il server nidaqmx è già in esecuzione.
	 */
	public static boolean isAlive() {
		try {
			// /nh drops the header and /fi filters on image name.
			String filenameFilter = "/nh /fi \"Imagename eq " + processName + "\""; 
		    String tasksCmd = System.getenv("windir") +"/system32/tasklist.exe " + filenameFilter;
		    
		    Process p = Runtime.getRuntime().exec(tasksCmd);
		    
		    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    ArrayList<String> procs = new ArrayList<String>();
		    String line = null;
		    while((line = input.readLine()) != null) {
		            procs.add(line);
		    }
		    input.close();
		    // True when any output line contains the executable name.
		    return procs.stream().filter(row -> (row.indexOf(processName) > -1)).count() > 0;
		} catch(Exception e) {
			// Any failure, such as tasklist being unavailable, counts as not running.
			return false;
		}
	}
	
	/**
	 * Permette di stoppare il server.
	 */
	public static void stopServer() {
		try {
			// Kills every process with this image name, not only the one launched here; clearing
			// the handle lets the next startServer launch again.
			Runtime.getRuntime().exec("taskkill /F /IM " + processName);
			NidaqmxExternalServer.process = null;
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
}
