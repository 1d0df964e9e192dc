/*
 * Checks configured devices against the xmod catalog: validate builds each device's XmodKey and
 * asks whether the catalog has it. Each failure is logged and folded into one boolean instead of
 * stopping the loop, so a single run reports every missing device. A second check compares each
 * device's port type with the serial or Ethernet support the catalog declares for it.
 */
package com.dranomex.weblogger.xml.xcfg;

import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class XcfgValidator {
	
	public static boolean validate(XmodService xmodService, XcfgService xcfgService) {
		return validateDevice(xmodService, xcfgService);
	}

	private static boolean validateDevice(XmodService xmodService, XcfgService xcfgService) {

		final Logger logger = LoggerFactory.getLogger(XcfgValidator.class);

		logger.debug("Cerco device non esistenti nel catalogo xmod");
		boolean allValid = true;
		for (Device device : xcfgService.getDevices()) {
			// The key is rebuilt from the device id through the service, which looks the device up
			// again in the DAO.
			XmodKey deviceKey = xcfgService.getDeviceXmodKey(device.getDeviceId());
			boolean esists = xmodService.deviceExists(deviceKey);
			// A missing device clears the flag but the loop continues, so the log lists all of
			// them.
			if (!esists) {
				allValid = false;
				logger.error("Il device {} configurato nel file xcfg sulla porta {} non è stato trovato nel catalogo xmod", device.getDescription(), device.getPortId());
			}
		}
		return allValid;
	}

	@SuppressWarnings("unused")
	private static boolean validatePortCapabilities(XmodService xmodService, XcfgService xcfgService) {

		final Logger logger=LoggerFactory.getLogger(XcfgValidator.class);

		logger.debug("Cerco device associati su porte non supportate");
		boolean allValid = true;
		for (Device device : xcfgService.getDevices()) {
			
			logger.debug("Validazione device {} su portId {}", device.getDeviceId(), device.getPortId());
			
			Port devicePort = xcfgService.getPort(device.getPortId());
			XmodKey deviceKey = xcfgService.getDeviceXmodKey(device.getDeviceId());

			boolean valid = true;
			// The port class picks which capability to query; a port that is neither serial nor
			// Ethernet aborts the whole check with IllegalArgumentException instead of counting as
			// invalid.
			if (devicePort instanceof SerialPort)
				valid = xmodService.deviceSupportsSerial(deviceKey);
			else if (devicePort instanceof EthernetPort)
				valid = xmodService.deviceSupportsEthernet(deviceKey);
			else
				throw new IllegalArgumentException("La porta " + devicePort.getPortId() + " è di tipo sconosciuto");

			if (!valid) {
				allValid = false;
				logger.error("Il device {} è configurato su una porta non supportata", device.getDescription());
			}
		}
		return allValid;
	}

}
