/*
 * Manages a helper PviService process on the local Windows host. A static block runs once when the
 * class loads and unpacks a bundled zip into a PviService folder under the WEBLOGGER_HOME system
 * property. startServer launches the unpacked program through start.bat with the configured port.
 * isAlive checks the task list for it, and stopServer force-kills it by image name.
 */
package com.dranomex.weblogger.protocol.pvi.protocolcontroller;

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

public class PviExternalServer {

	private final static Logger logger = LoggerFactory.getLogger(PviExternalServer.class);

	private static String processName = "PviService.exe";
	private static String processStarter = "start.bat";
	private static File tempDir;
	private static String pviServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("pviServerHost", "127.0.0.1");
	/**
	 * Port passed to the service on start; it is 11161 when weblogger.properties does not set
	 * pviServerPort.
	 */
	private static int pviServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("pviServerPort", 11161);


	static {
		File zip = null;
		try {
			tempDir = new File(System.getProperty("WEBLOGGER_HOME")+File.separator+"PviService");
			if (!tempDir.exists()) tempDir.mkdir();
			// The resource is copied to a temporary file that ZipFile can open, and the finally
			// block deletes it whether or not extraction worked.
			zip = File.createTempFile("pviService", "zip.temp");
			logger.info("Creata directory temporanea per ospitare il PviService in " + tempDir.getAbsolutePath());
			FileUtils.copyInputStreamToFile(PviExternalServer.class.getClassLoader().getResourceAsStream("META-INF/pviServer/PviService.zip"), zip);
			ZipFile zipFile = new ZipFile(zip);
			zipFile.extractAll(tempDir.getAbsolutePath());
		} catch (Exception e) {
			// Failures are only logged, so the class still loads and startServer later runs
			// against whatever the folder holds.
			logger.error(e.getMessage());
		}
		finally {
			if (zip != null) zip.delete();
		}
	}


	public static void startServer() {
	
		// This string is only logged; the launch below passes its parts as separate arguments.
		String startPromptCommand = tempDir.getAbsolutePath()+File.separator+processStarter+" "+tempDir.getAbsolutePath()+File.separator+processName + " " + pviServerSocket;
		logger.info("Avvio PviService con comando:" +  startPromptCommand);
		try {
			// exec starts the batch file and returns without waiting for it.
			Runtime.getRuntime().exec(new String[] { tempDir.getAbsolutePath()+File.separator+processStarter,
					tempDir.getAbsolutePath()+File.separator+processName, String.valueOf(pviServerSocket) });
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	public static boolean isAlive() {
		try {
			// /nh drops the header row and /fi keeps only processes with this image name; any
			// output line containing that name means the service is running.
			String filenameFilter = "/nh /fi \"Imagename eq " + processName + "\"";
			String tasksCmd = System.getenv("windir") + "/system32/tasklist.exe " + filenameFilter;
			Process p = Runtime.getRuntime().exec(tasksCmd);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			ArrayList<String> procs = new ArrayList<String>();
			String line = null;
			while ((line = input.readLine()) != null) procs.add(line);
			input.close();
			return procs.stream().filter(row -> row.indexOf(processName) > -1).count() > 0;
		} catch (Exception e) {
			// In caso di errore nel verificare lo stato del PviService, lo considera non attivo.
			return false;
		}
	}

	public static void stopServer() {
		try {
			// /F forces termination of every process with this image name, and exec does not wait
			// for it to finish.
			Runtime.getRuntime().exec("taskkill /F /IM " + processName);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
}
