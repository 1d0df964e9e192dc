/*
 * Unpacks a bundled service executable into a folder under WEBLOGGER_HOME when the class loads,
 * then starts, probes and kills that Windows process. startServer runs the extracted start.bat
 * with the executable path and the port. isAlive and stopServer find the process by image name,
 * not through the stored Process handle.
 */
package com.dranomex.weblogger.protocol.focas.protocolcontroller;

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

public class FocasExternalServer {

	private static final Logger logger = LoggerFactory.getLogger(FocasExternalServer.class);
	private static Process process;
	private static String processName = "FocasService.exe";
	private static String processNameWithoutExt = "FocasService";
	private static String processStarter = "start.bat";
	private static File tempDir;
	/**
	 * Read once at class load from weblogger.properties, defaulting to 8190, and passed to the
	 * service as its argument.
	 */
	private static int focasServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class)
			.getConfig("weblogger.properties").getInt("focasServerPort", 8190);
	
	static {
        File zip = null;
		try {
	        tempDir = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + processNameWithoutExt);
	        if(!tempDir.exists()){
	            tempDir.mkdir();
	        }
	        zip = File.createTempFile("focasService", "zip.temp");
	        logger.info("Creata directory temporanea per ospitare il FocasService in " + tempDir.getAbsolutePath());
	        // The resource is copied to a temporary file first because ZipFile reads from disk;
	        // the finally block deletes that copy either way.
	        FileUtils.copyInputStreamToFile(FocasExternalServer.class.getClassLoader().getResourceAsStream("META-INF/focasServer/"+processNameWithoutExt + ".zip"), zip);
	        ZipFile zipFile = new ZipFile(zip);
	        zipFile.extractAll(tempDir.getAbsolutePath());
	    } 
		catch (Exception e) {
			// Failures are only logged, so later calls still build paths under tempDir even if
			// nothing was extracted.
			logger.error(e.getMessage());
	    }
	    finally{
	        if(zip!=null)
	        	zip.delete();
	    }
	}
	
	public static void startServer() {
		String startPromptCommand = tempDir.getAbsolutePath() + File.separator + processStarter + " " + 
				                    tempDir.getAbsolutePath() + File.separator + processName + " " + focasServerSocket;
		logger.info("Avvio FocasService con comando:" + startPromptCommand);
		try {
			// Launches only if nothing was started yet or the script has exited; stopServer clears
			// the handle so the next call starts afresh.
			if(process == null || (process != null && !process.isAlive()))
				process = Runtime.getRuntime().exec(new String[] {
						tempDir.getAbsolutePath() + File.separator + processStarter,
						tempDir.getAbsolutePath() + File.separator + processName,
						String.valueOf(focasServerSocket) });
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	public static boolean isAlive() {
	    try {
	        // /nh drops the header row and /fi keeps only rows for this image name, so any line
	        // that contains the name means an instance is running.
	        final String filenameFilter = "/nh /fi \"Imagename eq " + processName + "\"";
	        final String tasksCmd = System.getenv("windir") +"/system32/"+"tasklist.exe " + filenameFilter;

	        final Process p = Runtime.getRuntime().exec(tasksCmd);
	        final BufferedReader input  = new BufferedReader(new InputStreamReader(p.getInputStream()));

	        final ArrayList<String> procs = new ArrayList<>();
	        String line = null;
	        while ((line = input.readLine()) != null)
	            procs.add(line);
	        input.close();

	        return procs.stream().filter(row -> row.indexOf(processName) > -1).count() > 0;
	    }
	    catch(Exception e) {
	        // Any failure reads as not running, so callers will try to start the service.
	        return false;
	    }    
	}
	
	public static void stopServer() {
		try {
			// Forcibly ends every process with this image name, not only the one started here; the
			// command is not awaited.
			Runtime.getRuntime().exec("taskkill /F /IM "+ processName);
			process = null;
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
}
