package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.web.client.ui.util.PortUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jssc.SerialPortList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Individua le porte seriali del dispositivo host
 *
 */
public abstract class SerialPortDiscover {
	/* Il logger */
	private static final Logger logger = LoggerFactory
			.getLogger(SerialPortDiscover.class);
	public static final String UDOO_ARDUINO_PORT_NAME = "ttymxc3";
	public static final String UDOO_INTEGRATED_485_PORT_NAME = "ttymxc2";

	/**
	 * Restituisce la lista delle seriali nel sistema host.
	 * 
	 * @return insieme dei nomi delle porte, ordinato per etichetta
	 */
	public static Set<String> getPortNames() {
		// Crea un TreeSet con la logica di confronto
		Set<String> data = new TreeSet<String>(new Comparator<String>() {
			// Names are compared by their PortUtils label, so two names with equal labels count as
			// one and only the first added is kept. This also merges a port found by more than one
			// scan.
			public int compare(String port1, String port2) {
				return PortUtils.getPortLabel(port1).compareTo(
						PortUtils.getPortLabel(port2));
			}
		});
		// Every non-Windows system takes the /dev scan path.
		if (SystemUtils.IS_OS_WINDOWS) {
			data.addAll(enumerateOnWindows());
		} else {
			data.addAll(enumerateOnLinux());
		}
		logger.debug("Trovate n.{} porte seriali", data.size());
		return data;
	}

	/**
	 * Enumera le porte seriali su Linux
	 * 
	 * @return Restituisce la lista delle porte seriali
	 */
	private static List<String> enumerateOnLinux() {
		logger.debug("Ottengo la lista delle porte Seriali su Linux");
		// Crea la lista delle porte da ritornare
		List<String> data = new ArrayList<String>();
		// Enumera le porte su Linux
		Collection<File> ports = FileUtils.listFiles(new File("/dev"),
				FileFilterUtils.prefixFileFilter("COM"), null);
		// With a null directory filter, listFiles does not descend into subdirectories of /dev.
		for (File port : ports) {
			logger.debug("Trovata porta {}", port.getName());
			data.add("/dev/" + port.getName());
		}
		// Cerca la seriale 485 e Arduino su Udoo
		ports = FileUtils.listFiles(
				new File("/dev"),
				FileFilterUtils.or(
						FileFilterUtils.nameFileFilter(UDOO_INTEGRATED_485_PORT_NAME),
						FileFilterUtils.nameFileFilter(UDOO_ARDUINO_PORT_NAME)), null);
		for (File port : ports) {
			logger.debug("Trovata porta {}", port.getName());
			data.add("/dev/" + port.getName());
		}
		// jssc may list devices already found above. getPortNames collapses them when their labels
		// match.
		data.addAll(Arrays.asList(SerialPortList.getPortNames()));
		return data;
	}

	/**
	 * Enumera le porte seriali su Windows
	 * 
	 * @return Restituisce la lista delle porte seriali
	 */
	public static List<String> enumerateOnWindows() {
		logger.debug("Ottengo la lista delle porte Seriali su Windows");
		// Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
		return Arrays.asList(SerialPortList.getPortNames());
	}


}
