package com.dranomex.weblogger.protocol.irc5.protocolcontroller;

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

public class Irc5ExternalServer {

	private static final Logger logger = LoggerFactory.getLogger(Irc5ExternalServer.class);

	private static String processName = "Irc5Service.exe";
	private static String processStarter = "start.bat";
	private static File tempDir;
	private static String irc5ServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("irc5ServerHost","127.0.0.1");
	private static int irc5ServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("irc5ServerPort",5020);


	static {

		File zip = null;

		try {
			// Fa l'esplosione del .zip e estrae la cartella di lavoro nel
			// folder corretto
			tempDir = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "Irc5Service");

			if (!tempDir.exists()) {
				tempDir.mkdir();
			}

			// The resource is copied to a temp file so ZipFile can open it, and the finally block
			// deletes that copy whether or not extraction worked.
			zip = File.createTempFile("irc5Service", "zip.temp");
			logger.info("Creata directory temporanea per ospitare il Irc5Service in " + tempDir.getAbsolutePath());
			FileUtils.copyInputStreamToFile(Irc5ExternalServer.class.getClassLoader().getResourceAsStream("META-INF/irc5Server/Irc5Service.zip"), zip);

			ZipFile zipFile = new ZipFile(zip);

			// Extraction runs on every class load, even when the folder already exists.
			zipFile.extractAll(tempDir.getAbsolutePath());
		} catch (Exception e) {
			// Failures are only logged; a later startServer then fails to launch and also only
			// logs.
			logger.error(e.getMessage());
		} finally {
			if (zip != null)
				zip.delete();
		}

	}

	public static void startServer() {

		String startPromptCommand = tempDir.getAbsolutePath() + File.separator + processStarter + " "
				+ tempDir.getAbsolutePath() + File.separator + processName + " " + irc5ServerSocket;
		logger.info("Avvio Irc5Service con comando:" + startPromptCommand);
		try {
			// The batch file gets the executable path and the port as its two arguments; the host
			// value is not passed.
			Runtime.getRuntime().exec(new String[] { tempDir.getAbsolutePath() + File.separator + processStarter,
					tempDir.getAbsolutePath() + File.separator + processName, String.valueOf(irc5ServerSocket) });
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	public static boolean isAlive() {
		try {
			// /nh drops the header row and /fi keeps only rows for this image name.
			String filenameFilter = "/nh /fi \"Imagename eq " + processName + "\"";
			String tasksCmd = System.getenv("windir") + "/system32/" + "tasklist.exe " + filenameFilter;
			Process p = Runtime.getRuntime().exec(tasksCmd);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			ArrayList<String> procs = new ArrayList<String>();
			String line = null;

			while ((line = input.readLine()) != null) {
				procs.add(line);
			}

			input.close();

			// True when any output line contains the image name; launch or read errors give false.
			return procs.stream().filter(row -> row.indexOf(processName) > -1).count() > 0 ? true : false;

		} catch (Exception e) {
			return false;
		}
	}

	public static void stopServer() {
		try {
			// taskkill is started without waiting, so only a failure to launch it is logged.
			Runtime.getRuntime().exec("taskkill /F /IM " + processName);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
}
