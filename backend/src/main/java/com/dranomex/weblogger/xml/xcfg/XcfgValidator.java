package com.dranomex.weblogger.xml.xcfg;

import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static checks of an xcfg against the xmod catalog. Problems are logged at error level and
 * reported as a single boolean rather than thrown.
 */
public abstract class XcfgValidator {
	/**
	 * Esegue conisistenza xcfg/xmod
	 * @param xmodService service per catalogo xmod
	 * @param xcfgService service per xcfg
	 * @return <code>false</code> se ci sono errori, <code>true</code>altrimenti
	 */
	public static boolean validate(XmodService xmodService, XcfgService xcfgService)
	{
		//eseguo verifiche
		return validateDevice(xmodService, xcfgService);
	}

	/**
	 * Esegue le verifiche di tutti i device.
	 * @param xmodService xmod
	 * @param xcfgService xcfg
	 */
	private static boolean validateDevice(XmodService xmodService, XcfgService xcfgService) {
		Logger logger=LoggerFactory.getLogger(XcfgValidator.class);
		
		//cerco i device che hanno un configuratore non definito
		logger.debug("Cerco device non esistenti nel catalogo xmod");
		boolean allValid=true;
		// The loop does not stop at the first failure, so every device missing from the catalog
		// gets logged.
		for (Device device:xcfgService.getDevices()) {
			// The key is rebuilt from supplier, model, version and protocol. A device passes only
			// if the catalog holds that exact combination.
			XmodKey deviceKey=xcfgService.getDeviceXmodKey(device.getDeviceId());
			boolean esists = xmodService.deviceExists(deviceKey);
			if (!esists) {
				allValid=false;
				logger.error("Il device {} configurato nel file xcfg sulla porta {} non è stato trovato nel catalogo xmod",device.getDescription(),device.getPortId());
			}
		}
		return allValid;
	}
	
	/**
	 * Verifico che i device siano su delle porte supportate da tali device.
	 * @param xmodService xmod
	 * @param xcfgService xcfg
	 */
	@SuppressWarnings("unused")
	private static boolean validatePortCapabilities(XmodService xmodService, XcfgService xcfgService) {
		Logger logger=LoggerFactory.getLogger(XcfgValidator.class);
		
		//ITERO per device configurati: è corretto che siano sulla porta che gli hanno dato?
		logger.debug("Cerco device associati su porte non supportate");
		boolean allValid=true;
		for (Device device:xcfgService.getDevices()) {
			//recupero porta del device
			logger.debug("Validazione device {} su portId {}",device.getDeviceId(),device.getPortId());
			// getPort throws IllegalArgumentException when the device's port id is not configured,
			// which ends the whole check.
			Port devicePort = xcfgService.getPort(device.getPortId());
			XmodKey deviceKey=xcfgService.getDeviceXmodKey(device.getDeviceId());
			//adesso verifico che il configuratore supporti tale porta
			boolean valid=true;
			if (devicePort instanceof SerialPort) {
				//il device supporta una porta seriale?
				valid=xmodService.deviceSupportsSerial(deviceKey);
			}
			else if (devicePort instanceof EthernetPort) {
				//il device supporta ethernet?
				valid=xmodService.deviceSupportsEthernet(deviceKey);
			}
			else {
				// A port type other than serial or Ethernet aborts the check with an exception
				// instead of counting as invalid.
				throw new IllegalArgumentException("La porta "+devicePort.getPortId()+" è di tipo sconosciuto");
			}
			//notifico il problema
			if (!valid) {
				allValid=false;
				logger.error("Il device {} è configurato su una porta non supportata",device.getDescription());
			}
		}
		return allValid;
	}
}
