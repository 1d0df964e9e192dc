/*
 * Static helpers that control an external Windows server process for a CNC device: look for it in
 * the task list, launch it with the device's IP address, port and a one-digit version code, and
 * force-kill it by image name. The launch reads the executable path from
 * weblogger-core.properties, appends it to the WEBLOGGER_HOME system property, and gets the
 * version digit from the private switch at the bottom.
 */
package com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeidenhaindncUtils {

	private static final Logger logger = LoggerFactory.getLogger(HeidenhaindncUtils.class);

	private final static String processName = "MitService";

	public static boolean isServerAlreadyPresent() {

		try {
			String line;
			String pidInfo = "";

			// tasklist runs with no filter, so the check below is a plain substring search over
			// the whole listing, and any image name containing MitService counts as present.
			Process p = Runtime.getRuntime().exec(System.getenv("windir") + "\\system32\\" + "tasklist.exe");

			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((line = input.readLine()) != null) {
				pidInfo += line;
			}

			input.close();

			if (pidInfo.contains(processName)) {
				logger.info("Process MitService founded. Server is already active");
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			// Any failure reports "not present", including a missing windir variable or a failed
			// launch of tasklist.
			return false;
		}

	}

	public static boolean startheidenhaindncCommunicatorServer(Device config) {
		String heidenhaindncServerExePath = WebLoggerRegistry.get(WebLoggerConfig.class)
				.getConfig("weblogger-core.properties").getString("meldasCommunicatorPathWin");
		String ip = config.getConfig().getIpAddress();
		int port = config.getConfig().getPort();

		String heidenhaindncVersion = getheidenhaindncCncVersionCode(config.getVersion());

		Process proc;
		try {
			String command = System.getProperty("WEBLOGGER_HOME") + heidenhaindncServerExePath + " " + ip + " " + port
					+ " " + heidenhaindncVersion;
			logger.info("Start heidenhaindnc server with sys command:" + command);
			// Each value goes in as a separate array element, so the OS gets them as separate
			// arguments; the joined string above is only used for the log line.
			proc = Runtime.getRuntime().exec(new String[] { System.getProperty("WEBLOGGER_HOME") + heidenhaindncServerExePath, String.valueOf(ip), String.valueOf(port), heidenhaindncVersion });

			int val;

			// Reading stdout to end of stream blocks this call until the server closes its output
			// or exits; stderr is drained only after that.
			do {
				val = proc.getInputStream().read();
				if (val != -1)
					System.out.print(val);
			} while (val != -1);

			do {
				val = proc.getErrorStream().read();
				if (val != -1)
					System.out.print(val);
			} while (val != -1);

			// True is returned only after both streams have ended; an IOException from exec or
			// from reading gives false.
			return true;
		} catch (IOException e) {
			return false;
		}

	}

	public static boolean killheidenhaindncCommunicatorServer() {
		try {
			// exec only starts taskkill and does not wait for its exit code, so true means the
			// command was launched, not that the process ended.
			Runtime.getRuntime().exec("taskkill /F /IM " + processName + ".exe");
			logger.info("Process MitService killed successifully");
			return true;
		} catch (IOException e) {
			logger.info("Process MitService not killed. Reason:" + e.getMessage());
			return false;
		}
	}

	/*
	 * MAGICCARD64 MAGICBOARD64 heidenhaindnc6X5L heidenhaindnc6X5M heidenhaindncC6C64
	 * heidenhaindnc700L heidenhaindnc700M heidenhaindncC70 heidenhaindnc800L heidenhaindnc800M
	 */
	private static String getheidenhaindncCncVersionCode(String version) {
		// Se la versione non è disponibile ritorna heidenhaindnc800M
		if (StringUtils.isEmpty(version))
			return "9";

		// Matching is on the upper-cased name, so "heidenhaindnc700m" gives "6"; any name not
		// listed falls to the default and gets the same "9" as HEIDENHAINDNC800M.
		switch (version.toUpperCase()) {
		case "MAGICCARD64":
			return "0";
		case "MAGICBOARD64":
			return "1";
		case "HEIDENHAINDNC6X5L":
			return "2";
		case "HEIDENHAINDNC6X5M":
			return "3";
		case "HEIDENHAINDNCC6C64":
			return "4";
		case "HEIDENHAINDNC700L":
			return "5";
		case "HEIDENHAINDNC700M":
			return "6";
		case "HEIDENHAINDNCC70":
			return "7";
		case "HEIDENHAINDNC800L":
			return "8";
		case "HEIDENHAINDNC800M":
			return "9";
		default:
			return "9";

		}

	}

}
