package com.dranomex.weblogger.web.client.api.lan;

import com.dranomex.weblogger.web.client.api.lan.wpa.WpaSupplicantFileCreator;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Reads and saves network settings through the per-interface files. Saving also rewrites
 * /etc/wpa_supplicant.conf and runs the switch script.
 */
@Component
public class LinuxNetConfigHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(LinuxNetConfigHandler.class);


	/**
	 * Lettura della configurazione del sistema
	 * Si passa per i files di sistema
	 */
	public List<NetInterfaceData> getConfig() throws IOException {
		Enumeration<NetworkInterface> networkInterfaces = null;
		try {
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			logger.error("Errore durante il recupero delle interfacce di rete", ex);
			// Messaggio di errore
			MessageBoxUtil.showError("errMsg.genericError");
		}
		// Both name and display name are collected, so either one equal to "eth0", "eth1" or
		// "wlan0" enables reading that file.
		List<String> interfaces = new ArrayList<String>();
		while (networkInterfaces.hasMoreElements()) {
			NetworkInterface ni = networkInterfaces.nextElement();
			interfaces.add(ni.getName());
			interfaces.add(ni.getDisplayName());
		}
		// Lettura dei dati dai singoli files
		List<NetInterfaceData> datas = new ArrayList<NetInterfaceData>();
		if (interfaces.contains("eth0")) {
			datas.add(InterfacesFilesManager.readEth0Data());
		}
		if (interfaces.contains("eth1")) {
			datas.add(InterfacesFilesManager.readEth1Data());
		}
		// wlan0 yields two entries, AP settings first and client settings second. Off Linux every
		// read returns null, so the list then holds null entries.
		if (interfaces.contains("wlan0")) {
			datas.add(InterfacesFilesManager.readWlan0APData());
			datas.add(InterfacesFilesManager.readWlan0ClData());
		}
		return datas;
	}
	
	/**
	 * Salvataggio della configurazione di rete
	 * Il salvataggio scrive i files di configurazione e chiama lo shell script di switch
	 */
	public void saveConfig(List<NetInterfaceData> netConfig) throws IOException {
		FileOutputStream fosIntf = null;
		FileOutputStream fosWpa = null;
		try {
			// wpa_supplicant.conf is built and written before the fragments. The switch script
			// runs only after every file is written, and an IOException stops the sequence there.
			List<String> wpaSupplicantFileLines = WpaSupplicantFileCreator.createConfig(netConfig);

			// Scrittura della configurazione
			logger.debug("Scrittura configurazione di rete");
			fosWpa = new FileOutputStream("/etc/wpa_supplicant.conf");
			IOUtils.writeLines(wpaSupplicantFileLines, null, fosWpa);

			// Scrittura dei files con la configurazione
			logger.debug("Scrittura files per interfaces");
			InterfacesFilesManager.writeEth0Data(netConfig);
			InterfacesFilesManager.writeEth1Data(netConfig);
			InterfacesFilesManager.writeWlan0APData(netConfig);
			InterfacesFilesManager.writeWlan0ClData(netConfig);

			// Esecuzione dello switch di configurazione del sistema
			logger.debug("Scrittura file interfaces");
			// The script is started without waiting for it to finish, and its exit status is not
			// read.
			Runtime.getRuntime().exec("sudo " + InterfacesFilesConstants.NET_SWITCH_SCRIPT_FILE);
			
		} finally {
			IOUtils.closeQuietly(fosIntf);
			IOUtils.closeQuietly(fosWpa);
		}

	}
}
