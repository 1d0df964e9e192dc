/*
 * Manages the local communicator process on Windows. It checks whether the process is running by
 * scanning tasklist output, starts it elevated through PowerShell with the device's connection
 * settings as arguments, and kills it with taskkill. The protocol controller calls these methods
 * during init and shutdown.
 */
package com.dranomex.weblogger.protocol.heidenhain.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeidenhainUtils {

	/**
	 * Uses the controller's logger, so these messages appear under the controller's logger name.
	 */
	private final static Logger logger = LoggerFactory.getLogger(HeidenhainProtocolController.class);
	
	public final static String PROCESS_NAME = "HeidenhainCommunicator";

	public static boolean isServerAlreadyPresent() {
		try {
			String tasklist;
			String killCmd = "";
			// All tasklist lines are joined without separators and searched for the process name.
			// Any exception, including a missing windir, counts as not running.
			Process process = Runtime.getRuntime().exec(System.getenv("windir") +"\\system32\\"+"tasklist.exe");
			BufferedReader input =  new BufferedReader(new InputStreamReader(process.getInputStream()));
			while ((tasklist = input.readLine()) != null) {
				killCmd += tasklist;
			}
			input.close();
			if(killCmd.contains(PROCESS_NAME)) {
				return true;
			}
		}catch(Exception e) {
			// processo non verificabile: considerato non presente
		}
		return false;
	}

	public static boolean startHeidenhainCommunicatorServer(Device config) {
		
		// The executable path is relative and is appended to the WEBLOGGER_HOME system property.
		// The communicator socket port defaults to 8888 when the property is absent.
		String heidenhainServerExePath = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getString("heidenhainCommunicatorPathWin");
		int heidenhainServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("heidenhainCommunicatorSocketPort", 8888);		
		
		String ip = config.getConfig().getIpAddress();
		int port = config.getConfig().getPort();
		String socketPort = String.valueOf(heidenhainServerSocket);
		String version = config.getVersion();
		int updateMillisDelay = 15000;
		// Spaces are removed so the description is passed as a single token.
		String connectionName = config.getDescription().replace(" ", "");
		
		try {
			String command = System.getProperty("WEBLOGGER_HOME") + heidenhainServerExePath + " " 
					+ connectionName + " "
					+ version + " "
					+ ip + " "
					+ port + " "
					+ updateMillisDelay + " "
					+ socketPort;
			
			// This command string is only logged; the launch itself goes through the PowerShell
			// script below.
			logger.info("Start heidenhain server with sys command:" + command);
			// ogni valore è passato come stringa PowerShell tra apici singoli, con gli apici raddoppiati
			String script = "Start-Process -FilePath "
					+ quotePowerShell(System.getProperty("WEBLOGGER_HOME") + heidenhainServerExePath)
					+ " -ArgumentList "
					+ quotePowerShell(connectionName) + ","
					+ quotePowerShell(version) + ","
					+ quotePowerShell(ip) + ","
					+ quotePowerShell(String.valueOf(port)) + ","
					+ quotePowerShell(String.valueOf(updateMillisDelay)) + ","
					+ quotePowerShell(socketPort)
					+ " -Verb runAs";
			// PowerShell's -EncodedCommand expects Base64 of UTF-16LE text. Encoding the script
			// this way keeps the quotes and commas intact on the command line. Start-Process
			// returns without waiting, so true means only that PowerShell was launched.
			String encodedScript = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
			new ProcessBuilder("powershell", "-EncodedCommand", encodedScript).start();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private static String quotePowerShell(String value) {
		// Wraps the value in single quotes and doubles every single-quote character, including the
		// typographic variants that PowerShell also treats as quotes. For example, a'b becomes
		// 'a''b'. A null value becomes 'null'.
		return "'" + String.valueOf(value).replaceAll("['\u2018\u2019\u201A\u201B]", "$0$0") + "'";
	}

	public static boolean killHeidenhainCommunicatorServer(){
		try {
			// exec does not wait for taskkill, so true means only that the command was launched,
			// and the success message is logged either way.
			Runtime.getRuntime().exec("taskkill /F /IM " + PROCESS_NAME + ".exe");
			logger.info("Process " + PROCESS_NAME + " killed successifully");
		} catch (IOException e) {
			logger.info("Process " + PROCESS_NAME + " not killed. Reason:" + e.getMessage());
			return false;
		}
		return true;
	}
}
