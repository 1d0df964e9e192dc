/*
 * Undoes Modbus client writes on devices whose protocol is not enabled for writing;
 * ModbusSlaveManager attaches it instead of WriteDataListener. When a coil or holding register
 * write changes a value, it finds the variable at that address and calls
 * ModbusSlaveManager.updateDeviceData with the old value, so the image shows the previous value
 * again.
 */
package com.dranomex.weblogger.mgateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingService;
import com.serotonin.modbus4j.ProcessImageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestisce un listener per la modifica dei valori delle variabili modbus
 * nel caso in cui vada a modificare valori di variabili in sola lettura
 */
public class ResetDataListener implements ProcessImageListener {
	
	private static final Logger logger = LoggerFactory
			.getLogger(ResetDataListener.class);
	
	private final ModbusSlaveManager slaveManager;
	private final int deviceId;
	
	/**
	 * Crea un nuovo listener
	 * @param slaveManager Il gestore degli slave modbus
	 * @param deviceId Il device al quale appartiene la process image di destinazione
	 */
	public ResetDataListener(ModbusSlaveManager slaveManager, int deviceId) {
		this.slaveManager = slaveManager;
		this.deviceId = deviceId;
	}
	
	@Override
	public void holdingRegisterWrite(int address, short oldValue, short newValue) {
		// se e' stato modificato il valore
		if (oldValue != newValue){
			// A write that leaves the value unchanged needs no undo.
			resetAddress(address, oldValue);
		}
	}

	@Override
	public void coilWrite(int address, boolean oldValue, boolean newValue) {
		// se e' stato modificato il valore
		if (oldValue != newValue){
			resetAddress(address, oldValue);
		}
	}
	
	/**
	 * Example: a client sets coil 7 from false to true; resetAddress(7, false) finds the variable
	 * mapped at 7, and updateDeviceData writes false back to every gateway variable mapped to that
	 * id.
	 */
	private void resetAddress(int address, Object resetValue){
		logger.debug("Ripristino del valore precedente dell'indirizzo {} per il device modbusgw id {}", address, deviceId);
		ModbusGWMappingService gwMappingService = WebLoggerRegistry.get(ModbusGWMappingService.class);
		
		try {
			// ripristina il valore precedente della variabile
			slaveManager.updateDeviceData(deviceId, gwMappingService.getDeviceVariableByAddress(deviceId, address).getVariableId(), resetValue);
		} catch (IllegalArgumentException e) {
			// An address with no mapped variable throws IllegalArgumentException, so the client's
			// value stays in the image.
			logger.debug("Variabile non trovata");
		}
	}
}
