/*
 * Manages a bundled external MeldasService process on Windows through static methods only. Loading
 * the class reads the host and port from weblogger.properties and unpacks the service archive from
 * the classpath into a MeldasService folder under WEBLOGGER_HOME. startServer, isAlive and
 * stopServer then launch, detect and kill that process by its image name.
 */
package com.dranomex.weblogger.protocol.meldas.protocolcontroller;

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

public class MeldasExternalServer {

	private static final Logger logger = LoggerFactory.getLogger(MeldasExternalServer.class);
	private static String processName = "MeldasService.exe";
	private static String processStarter = "start.bat";
	private static File tempDir;
	private static String meldasServerHost = WebLoggerRegistry
			.get(WebLoggerConfig.class).getConfig("weblogger.properties")
			.getString("meldasServerHost", "127.0.0.1");
	/**
	 * Defaults to 680 when meldasServerPort is absent, and is passed to the service as its
	 * command-line argument.
	 */
	private static int meldasServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class)
			.getConfig("weblogger.properties").getInt("meldasServerPort", 680);

	//Creo, se non c'e' una directory che ospitera' il server EXE del MeldasService
	static {
		File zip = null;
		try {
			tempDir = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "MeldasService" );
			if(!tempDir.exists())
				tempDir.mkdir();
			// The archive is copied to a temporary file so zip4j can open it as a File, and the
			// finally block deletes that copy whether or not extraction succeeded.
			zip = File.createTempFile("meldasService", "zip.temp");

			logger.info("Creata directory temporanea per ospitare il MeldasService in " + tempDir.getAbsolutePath());
			FileUtils.copyInputStreamToFile(
					MeldasExternalServer.class.getClassLoader().getResourceAsStream("META-INF/meldasServer/MeldasService.zip"), zip);

			ZipFile zipFile = new ZipFile(zip);
			zipFile.extractAll(tempDir.getAbsolutePath());
		}
		catch(Exception e) {
			logger.error(e.getMessage());
		}
		finally {
			if(zip != null)
				zip.delete();
		}
	}

	public static void startServer() {
		//Lancio il MeldasService
		String startPromptCommand = tempDir.getAbsolutePath() + File.separator + processStarter
				+ " " + tempDir.getAbsolutePath() + File.separator + processName
				+ " " + meldasServerSocket;
		logger.info("Avvio MeldasService con comando:" + startPromptCommand);
		try {
			// The array form passes each path as one argument even if it contains spaces; the
			// string built above is only logged. The process is not waited on, so success here
			// means only that it was launched.
			Runtime.getRuntime().exec(new String[] {
					tempDir.getAbsolutePath() + File.separator + processStarter,
					tempDir.getAbsolutePath() + File.separator + processName,
					String.valueOf(meldasServerSocket) });
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	public static boolean isAlive() {
		try {
			String filenameFilter = "/nh /fi \"Imagename eq "+ processName+"\"";

		    String tasksCmd = System.getenv("windir") +"/system32/"+"tasklist.exe "+ filenameFilter;

		    Process p = Runtime.getRuntime().exec(tasksCmd);
		    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

		    String line;
		    ArrayList<String> procs = new ArrayList<>();
		    while ((line = input.readLine()) !=null) {
		    	procs.add(line);
		    }

		    input.close();

		    // Any output row containing the image name counts, and any failure running the command
		    // is reported as not alive.
		    return procs.stream().filter(row -> row.indexOf(processName) > -1).count() > 0;
		}
		catch(Exception e) {
			return false;
		}
	}

	public static void stopServer() {
		try {
			// /F forces termination of every process with that image name, not only one started
			// here.
			Runtime.getRuntime().exec("taskkill /F /IM " + processName);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
}
