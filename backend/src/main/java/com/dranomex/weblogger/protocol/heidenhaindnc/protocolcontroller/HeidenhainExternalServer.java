/*
 * Manages an external Windows helper process. The static initializer unpacks a bundled zip
 * resource into a HeidenhainService folder under the WEBLOGGER_HOME system property. The static
 * methods start that process through a batch file, check for it with tasklist and end it with
 * taskkill. All state is static and set when the class loads, so the first call to any method
 * triggers the extraction. The port comes from weblogger.properties and defaults to 19004.
 */
package com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller;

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

public class HeidenhainExternalServer {
	
private static final Logger logger = LoggerFactory.getLogger(HeidenhainExternalServer.class);

	private static String processName = "HeidenhainService.exe";
	private static String processStarter = "start.bat";
	private static File tempDir;
	private static String heidenhaindncServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("heidenhaindncServerHost", "127.0.0.1");
	private static int heidenhaindncServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("heidenhaindncServerPort", 19004);
	
	static {
		File zip = null;
		try {
			tempDir = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "HeidenhainService");
			// mkdir creates only the last directory level, so WEBLOGGER_HOME must already exist.
			if(!tempDir.exists()) {
				tempDir.mkdir();
			}
			// The resource is copied to a temporary file because ZipFile is opened from a File;
			// the finally block deletes that copy whether or not extraction succeeded.
			zip = File.createTempFile("heidenhainService","zip.temp");
			logger.info("Creata directory temporanea per ospitare il HeidenhainService in " + tempDir.getAbsolutePath());
			FileUtils.copyInputStreamToFile(HeidenhainExternalServer.class.getClassLoader().getResourceAsStream("META-INF/heidenhainServer/HeidenhainService.zip"), zip);
			ZipFile zipFile = new ZipFile(zip);
			zipFile.extractAll(tempDir.getAbsolutePath());
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if(zip != null) {
				zip.delete();
			}
		}
	}
	
	/**
	 * The logged string is for display only; exec receives the batch file, the executable path and
	 * the port as separate arguments, so paths containing spaces stay whole.
	 */
	public static void startServer() {
		String startPromptCommand = tempDir.getAbsolutePath() + File.separator + processStarter + 
							   " " + tempDir.getAbsolutePath() + File.separator + processName + " " + heidenhaindncServerSocket;
		
		logger.info("Avvio HeidenhainService con comando:" + startPromptCommand);
		
		try {
			Runtime.getRuntime().exec(new String[] {
					tempDir.getAbsolutePath() + File.separator + processStarter,
					tempDir.getAbsolutePath() + File.separator + processName,
					String.valueOf(heidenhaindncServerSocket) });
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Runs tasklist filtered on the image name and returns true when any output line contains
	 * processName; any exception, such as exec failing when windir is unset, yields false.
	 */
	public static boolean isAlive() {
		try {
			String filenameFilter = "/nh /fi \"Imagename eq " + processName + "\"";
			String tasksCmd = System.getenv("windir") +"/system32/tasklist.exe " + filenameFilter; 
			Process p = Runtime.getRuntime().exec(tasksCmd);
	        BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
	        ArrayList<String> procs = new ArrayList<>();
	        String line = null; 
			while ((line = input.readLine()) != null) {
				procs.add(line);
			}
			input.close();
			
	        // il servizio è attivo se almeno una riga dell'output contiene il nome del processo
	        return procs.stream().filter(row -> row.indexOf(processName) > -1).count() > 0 ? true : false;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Ends every process with this image name; the taskkill process is not awaited, so the helper
	 * may still be running when this returns.
	 */
	public static void stopServer() {
		try {
			Runtime.getRuntime().exec("taskkill /IM " + processName);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
}
