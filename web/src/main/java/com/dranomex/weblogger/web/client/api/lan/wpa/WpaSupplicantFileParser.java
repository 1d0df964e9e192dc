/*
 * Reads the wpa_supplicant configuration file and copies the ssid, key and key management values
 * it finds into the given interface data object. Lines are checked in file order and each later
 * match overwrites the earlier value, so with several network blocks the last one wins. Fields
 * with no matching line are left unchanged.
 */
package com.dranomex.weblogger.web.client.api.lan.wpa;

import com.dranomex.weblogger.web.client.api.lan.NetInterfaceData;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpaSupplicantFileParser {

	private static final Logger logger = LoggerFactory
			.getLogger(WpaSupplicantFileParser.class);

	public static void populateConfig(NetInterfaceData netData)
			throws IOException {
		logger.debug("Parsing configurazione wpa supplicant");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(WpaSupplicantConstants.WPA_CONFIG_FILE);
			final List<String> fileContent = IOUtils.readLines(fis);

			for (String lineToTrim : fileContent) {
				// Lines are trimmed first so that indented entries inside a network block still
				// match.
				String line = lineToTrim.trim();
				if (line.contains(WpaSupplicantConstants.SSID_LINE_START)) {
					logger.debug("Trovata riga ssid");
					// The value runs from just after the prefix to just before the last character,
					// the closing quote: ssid="home" gives home. The cut counts from position
					// zero, so the prefix is taken to start the line.
					netData.setSsid(line.substring(
							WpaSupplicantConstants.SSID_LINE_START.length(),
							line.trim().length() - 1).trim());
				} else if (line
						.contains(WpaSupplicantConstants.WEP_KEY_LINE_START)) {
					logger.debug("Trovata riga password wep");
					netData.setWifiPassword(line.substring(
							WpaSupplicantConstants.WEP_KEY_LINE_START.length(),
							line.trim().length() - 1).trim());
				} else if (line
						.contains(WpaSupplicantConstants.WPA_KEY_LINE_START)) {
					logger.debug("Trovata riga password wpa");
					netData.setWifiPassword(line.substring(
							WpaSupplicantConstants.WPA_KEY_LINE_START.length(),
							line.trim().length() - 1).trim());
				} else if (line
						.contains(WpaSupplicantConstants.KEY_MGMT_LINE_START)) {
					logger.debug("Trovata riga key management");
					// key_mgmt is not quoted, so everything after the prefix is kept.
					netData.setKeyManagement(line.substring(
							WpaSupplicantConstants.KEY_MGMT_LINE_START.length())
							.trim());
				}
			}
		} finally {
			// Closes the stream on every path; read failures still propagate as IOException.
			IOUtils.closeQuietly(fis);
		}
	}
}
