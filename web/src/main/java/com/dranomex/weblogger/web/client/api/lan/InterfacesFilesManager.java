package com.dranomex.weblogger.web.client.api.lan;

import com.dranomex.weblogger.web.client.api.lan.interfaces.InterfaceFileConstants;
import com.dranomex.weblogger.web.client.api.lan.wpa.WpaSupplicantFileParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Reads and writes one fragment file per interface in interfaces syntax. Both directions use the
 * same layout, so a written file parses back.
 */
public class InterfacesFilesManager {
	
	private static final Logger logger = LoggerFactory.getLogger(InterfacesFilesManager.class);

	/**
	 * Lettura dati delle configurazioni
	 */
	public static NetInterfaceData readEth0Data() throws IOException {
		File file = new File(InterfacesFilesConstants.ETH0_FILE);
		return readFile(file);
	}

	public static NetInterfaceData readEth1Data() throws IOException {
		File file = new File(InterfacesFilesConstants.ETH1_FILE);
		return readFile(file);
	}

	public static NetInterfaceData readWlan0APData() throws IOException {
		File file = new File(InterfacesFilesConstants.WLAN0AP_FILE);
		return readFile(file, false);
	}

	/**
	 * AP and client share wlan0 but have separate files. The flag decides which label and
	 * client-mode setting the parsed data gets.
	 */
	public static NetInterfaceData readWlan0ClData() throws IOException {
		File file = new File(InterfacesFilesConstants.WLAN0CL_FILE);
		return readFile(file, true);
	}
	
	private static NetInterfaceData readFile(File file) throws IOException {
		return readFile(file, false);
	}

	/**
	 * Returns null when not on Linux. On Linux a missing file throws from FileInputStream. Keys
	 * not found stay unset, and a later matching line overwrites an earlier one.
	 */
	private static NetInterfaceData readFile(File file, boolean isWiFiClient) throws IOException {
		// Se non sono su linux la lettura non ha senso
		if (!SystemUtils.IS_OS_LINUX) {
			return null;
		}
		NetInterfaceData netData = new NetInterfaceData();
		// Lettura della configurazione di rete, si basa sulla parsificazione del
		// file interfaces ma avviene in due passi perche' occorre ottenere
		// alcune informazioni di configurazione anche dal file
		// wpa_supplicant.conf
		// Esempio di configurazione:
		//
		// # eth0 start
		// auto eth0
		// iface eth0 inet static
		// address 192.168.1.242
		// netmask 255.255.255.0
		// gateway 192.168.1.254
		// dns-nameservers 192.168.1.254 8.8.8.8
		// # eth0 end
		//
		logger.debug("Parsing configurazione di rete");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			List<String> fileContent = IOUtils.readLines(fis);
			for (String lineToTrim : fileContent) {
				String line = lineToTrim.trim();

				// Controllo se la riga contiene l'indicatore DHCP che indica se
				// DHCP e' attivo o meno
				if (line.contains("iface ") && !line.contains("lo")) {
					logger.debug("Trovata riga di configurazione adattatore: {}", line);
					// Se la parola dhcp e' presente DHCP e' abilitato
					netData.setDhcpEnabled(line.contains("dhcp"));
					// Takes the second space-separated word: "iface eth0 inet static" gives
					// "eth0".
					String interfaceName = line.split(" ")[1].trim();
					netData.setName(interfaceName);
					String description = StringUtils.EMPTY;
					// The first prefix list that matches decides the label. A name matching none
					// gets an empty description.
					if (containsStartsWith(interfaceName, InterfaceFileConstants.WIRED_INTERFACE_NAMES)) {
						description = Labels.getLabel("config.communication.wired") + " - " + interfaceName;
					} else if (containsStartsWith(interfaceName, InterfaceFileConstants.VPN_INTERFACE_NAMES)) {
						description = Labels.getLabel("config.communication.vpn") + " - " + interfaceName;
					} else if (containsStartsWith(interfaceName, InterfaceFileConstants.WIRELESS_INTERFACE_NAMES)) {
						description = Labels.getLabel(isWiFiClient ? "config.communication.wirelessCl" : "config.communication.wirelessAP");
						description += " - " + interfaceName;
						netData.setWirelessAdapter(true);
						netData.setWirelessAdapterInClientMode(isWiFiClient);
					}
					netData.setDescription(description);
				} else if (line.contains("address ")) {
					logger.debug("Trovata riga indirizzo ip");
					// Rimozione della parola chiave ed eventuale parsificazione
					// del commento
					netData.setAddress(line.substring("address ".length() + (line.startsWith(InterfacesFilesConstants.COMMENT) ? 1 : 0)).trim());
				} else if (line.contains("netmask ")) {
					logger.debug("Trovata riga maschera di rete");
					// Rimozione della parola chiave ed eventuale parsificazione
					// del commento
					netData.setNetmask(line.substring("netmask ".length() + (line.startsWith(InterfacesFilesConstants.COMMENT) ? 1 : 0)).trim());
				} else if (line.contains("gateway ")) {
					logger.debug("Trovata riga indirizzo gateway");
					// Rimozione della parola chiave ed eventuale parsificazione
					// del commento
					netData.setGateway(line.substring("gateway ".length() + (line.startsWith(InterfacesFilesConstants.COMMENT) ? 1 : 0)).trim());
				} else if (line.contains("dns-nameservers ")) {
					logger.debug("Trovata riga DNS");
					// Rimozione della parola chiave ed eventuale parsificazione
					// del commento
					String dnsIP = line.substring("dns-nameservers ".length() + (line.startsWith(InterfacesFilesConstants.COMMENT) ? 1 : 0)).trim();
					String[] dnsIPs = dnsIP.split(" ");
					if (dnsIPs.length > 0) {
						netData.setDns1(dnsIPs[0].trim());
					}
					if (dnsIPs.length > 1) {
						netData.setDns2(dnsIPs[1].trim());
					}
				} else if (line.contains("wpa-conf /etc/wpa_supplicant.conf")) {
					// Se ho il wi-fi come adattatore di rete devo andare a
					// leggere il file di configurazione
					WpaSupplicantFileParser.populateConfig(netData);
				}
			}
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return netData;
	}

	/**
	 * True when word starts with any prefix; false for an empty list.
	 */
	private static boolean containsStartsWith(String word, List<String> prefixes) {
		for (String prefix : prefixes) {
			if (word.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scrive sul file interfaces.eth0 se la lista contiene un elemento relativo
	 * ad eth0
	 */
	public static void writeEth0Data(Collection<NetInterfaceData> datas) throws IOException {
		// Only the first element named eth0 is written. Without one, the file is left untouched.
		File file = new File(InterfacesFilesConstants.ETH0_FILE);
		for (NetInterfaceData data : datas) {
			if ("eth0".equals(data.getName())) {
				writeFile(file, data);
				return;
			}
		}
	}

	/**
	 * Scrive sul file interfaces.eth1 se la lista contiene un elemento relativo
	 * ad eth1
	 */
	public static void writeEth1Data(Collection<NetInterfaceData> datas) throws IOException {
		File file = new File(InterfacesFilesConstants.ETH1_FILE);
		for (NetInterfaceData data : datas) {
			if ("eth1".equals(data.getName())) {
				writeFile(file, data);
				return;
			}
		}
	}

	/**
	 * Scrive sul file interfaces.wlan0AP se la lista contiene un elemento
	 * relativo a wlan0
	 */
	public static void writeWlan0APData(Collection<NetInterfaceData> datas) throws IOException {
		File file = new File(InterfacesFilesConstants.WLAN0AP_FILE);
		for (NetInterfaceData data : datas) {
			// For wlan0 the two flags pick the target file. An AP-mode entry and a client-mode
			// entry are written to different files.
			if ("wlan0".equals(data.getName()) && data.isWirelessAdapter() && !data.isWirelessAdapterInClientMode()) {
				writeFile(file, data);
				return;
			}
		}
	}

	/**
	 * Scrive sul file interfaces.wlan0Cl se la lista contiene un elemento
	 * relativo a wlan0
	 */
	public static void writeWlan0ClData(Collection<NetInterfaceData> datas) throws IOException {
		File file = new File(InterfacesFilesConstants.WLAN0CL_FILE);
		for (NetInterfaceData data : datas) {
			if ("wlan0".equals(data.getName()) && data.isWirelessAdapter() && data.isWirelessAdapterInClientMode()) {
				writeFile(file, data);
				return;
			}
		}
	}

	/**
	 * Overwrites the whole file. The order is start marker, auto, iface with dhcp or static,
	 * values, end marker, which is what readFile expects.
	 */
	private static void writeFile(File file, NetInterfaceData netData) throws IOException {
		logger.debug("Creazione contenuto nuovo file per interfaces ({})", netData != null ? netData.getName() : StringUtils.EMPTY);
		List<String> textContent = new ArrayList<String>();
		textContent.add(InterfacesFilesConstants.COMMENT + " " + netData.getName() + " start");
		textContent.add("auto " + netData.getName());
		textContent.add("iface " + netData.getName() + " inet " + (netData.isDhcpEnabled() ? "dhcp" : "static"));
		String preText = StringUtils.EMPTY;
		// Prefisso commento se in DHCP
		if (netData.isDhcpEnabled()) {
			preText = InterfacesFilesConstants.COMMENT;
		}
		textContent.add(preText + "address " + netData.getAddress());
		textContent.add(preText + "netmask " + netData.getNetmask());
		if (!StringUtils.isBlank(netData.getGateway())) {
			textContent.add(preText + "gateway " + netData.getGateway());
		}
		// A single line is written when either server is set, listing the set ones with dns1 before dns2.
		if ((!StringUtils.isBlank(netData.getDns1())) || (!StringUtils.isBlank(netData.getDns2()))) {
			textContent.add(preText + "dns-nameservers " + StringUtils.trim(StringUtils.defaultString(netData.getDns1()) + " " + StringUtils.defaultString(netData.getDns2())));
		}
		// Caso in cui devo puntare al file per il wi-fi
		if (netData.isWirelessAdapter() && netData.isWirelessAdapterInClientMode()) {
			textContent.add("wpa-conf /etc/wpa_supplicant.conf");
		}
		textContent.add(InterfacesFilesConstants.COMMENT + " " + netData.getName() + " end");
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// A null line separator means the platform default is used.
			IOUtils.writeLines(textContent, null, fos);
		} catch (IOException e) {
			logger.error("Errore durante la scrittura del file", e);
			throw e;
		} finally {
			IOUtils.closeQuietly(fos);
		}

	}
}
