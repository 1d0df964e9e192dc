package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.schema.xcfg.Device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che genera slave ID per ogni dispositivo ModbusGW.
 */
public class SlaveIdGenerator {
	
	private final Logger logger = LoggerFactory.getLogger(SlaveIdGenerator.class);
	
	// Indirizzo max definito dal protocollo Modbus
	private static final int MAX_MODBUS_SLAVE_ID = 247;
	
	/**
	 * Index i records whether slave id i + 1 is taken, so ids 1..247 map to indices 0..246. The
	 * state persists across calls on the same instance.
	 */
	private final boolean[] usedIds = new boolean[MAX_MODBUS_SLAVE_ID];
	
	/**
	 * Genera uno slave id per il device specificato.
	 * 
	 * <p>Lo slave id di ogni device coincide
	 * con un modulo 247 (dato che l'indirizzo massimo in modbus è 247)
	 * del device id nativo.
	 * 
	 * Esempio: device 1 --> slave id 1, device 248 --> slave id 1, ecc.
	 * 
	 * Nella pratica viene tenuta una mappa degli id già utilizzati,
	 * e se si tenta di utilizzare più di un slave id allo stesso modo si 
	 * restituisce il primo id libero.
	 * 
	 * @param device Device
	 * @return Slave id
	 */
	public int generateSlaveId(Device device) {
		logger.debug("Generazione id Modbus per device {} con id nativo {}",
				device.getDeviceId(), device.getConfig().getDeviceId());
		// For example, native id 250 gives 3, 494 gives 0 and becomes 247, and 1 gives 1.
		int generatedId = device.getConfig().getDeviceId() % MAX_MODBUS_SLAVE_ID;
		if (generatedId == 0) { // i multipli di 247 corrispondono all'ultimo slave id
			generatedId = MAX_MODBUS_SLAVE_ID;
		}
		if (usedIds[generatedId - 1]) { 
			logger.debug("Id {} già occupato", generatedId);
			// On a collision this falls back to the lowest free id, not the next id above the
			// collision.
			generatedId = getFirstFreeId();
		}
		usedIds[generatedId - 1] = true;
		logger.debug("Id generato = {}", generatedId);
		return generatedId;
	}
	
	private int getFirstFreeId() {
		for (int i = 0; i < usedIds.length; i++) {
			if (!usedIds[i]) {
				int newId = i + 1;
				logger.debug("Nuovo id generato = {}", newId);
				return newId;
			}
		}
		// Reached only when all 247 ids are taken; the exception is unchecked.
		throw new RuntimeException("Non è possibile generare uno slave id Modbus: indirizzi esauriti");
	}
}
