/*
 * Detects, starts and stops an external communicator process on a Windows host through
 * operating-system commands. isServerAlreadyPresent scans tasklist output for PROCESS_NAME.
 * startFanucCommunicatorServer launches the configured executable with the device's address, the
 * device's port and a local socket port. killFanucCommunicatorServer force-kills the executable by
 * its image name. Neither launching method waits for the started process or command to finish.
 */
package com.dranomex.weblogger.util;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FanucUtils {

	private final static Logger logger = LoggerFactory.getLogger(FanucUtils.class);
	/**
	 * Matched as a substring anywhere in the tasklist output, so any listed image whose name
	 * contains it counts as running.
	 */
	public static final String PROCESS_NAME = "FanucCommunicator";
	
	/**
	 * Verifico se processo fanuc sia attivo
	 * @return true se il processo compare nella lista dei task
	 */
	public static boolean isServerAlreadyPresent() {
		try {
			String line;
			String pidInfo = ""; 
			// The path is built from the windir environment variable, which ties this check to
			// Windows.
			Process p = Runtime.getRuntime().exec(System.getenv("windir") +"\\system32\\"+"tasklist.exe");

			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((line = input.readLine()) != null) {
				// Lines are joined without a separator; only the substring test below reads the
				// result.
				pidInfo += line; 
			}

			input.close();

			if(pidInfo.contains(PROCESS_NAME)) return true;
			else return false;
		} catch (Exception e) {
			// Any failure, including a failed launch of tasklist, is reported the same as "not
			// running".
			return false;
		}
	}
	
	/**
	 * Attivo processo fanuc
	 * @param config configurazione del device
	 * @return false se il comando di avvio non può essere eseguito
	 */
	public static boolean startFanucCommunicatorServer(Device config) {
		
		// The executable path is appended directly to the WEBLOGGER_HOME system property with no
		// separator. With home "C:\wl" and path "\bin\x.exe" the result is "C:\wl\bin\x.exe", so
		// the configured path must begin with a separator.
		String fanucServerExePath = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getString("fanucCommunicatorPathWin");
		// The socket port falls back to 5555 when the key is absent.
		int fanucServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("fanucCommunicatorSocketPort",5555);
		//Parametri di connessione al CNC
		String address = config.getConfig().getIpAddress();
		String port = String.valueOf(config.getConfig().getPort());
		String socketPort = String.valueOf(fanucServerSocket);
		
		try {
			// This space-joined string is used only for the log line. The launch below passes an
			// argument array, so spaces inside an argument do not split it.
			String command = System.getProperty("WEBLOGGER_HOME") + fanucServerExePath + " ";
			command += address + " ";
			command += port + " ";
			command += socketPort;
			
			logger.info("Start fanuc server with sys command:"+command);
			Runtime.getRuntime().exec(new String[] {System.getProperty("WEBLOGGER_HOME") + fanucServerExePath, String.valueOf(address), port, socketPort});
		} catch (IOException e) {
			return false;
		}
		// True means the launch call did not throw. The process may still fail to start or exit
		// later.
		return true;
	}

	public static boolean killFanucCommunicatorServer() {

		String command = "";
		try {
			command += "taskkill /F /IM FanucCommunicator.exe";
			Runtime.getRuntime().exec(command);
			logger.info("Process FanucCommunicator killed successifully");
			// Success is reported as soon as taskkill is launched; its exit status and output are
			// not read.
			return true;
		} catch (IOException e) {
			logger.info("Process FanucCommunicator not killed. Reason:"+e.getMessage());
			return false;
		}
	}
}
