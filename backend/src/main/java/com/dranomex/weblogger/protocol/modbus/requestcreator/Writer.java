package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.locator.BaseLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Writer {

	private static final Logger logger = LoggerFactory.getLogger(Writer.class);

	/**
	 * Scrive il valore di una variabile sul dispositivo Modbus
	 * 
	 * @param master
	 * @param modbusId
	 * @param varToWrite
	 * @param varValue
	 * @throws ModbusTransportException
	 * @throws ErrorResponseException
	 * @throws NotWritableException
	 * @throws InterruptedException
	 */
	static void write (ModbusMaster master, int modbusId, ModbusVariable varToWrite, Object varValue) throws ModbusTransportException, ErrorResponseException, NotWritableException, InterruptedException {

		// Checked before the locator is built, so a variable not marked writable never reaches the
		// device. NotWritableException is unchecked, so it propagates even where callers do not
		// catch it.
		if(!varToWrite.isWrite()){
			logger.error("La variabile {} non è scrivibile", varToWrite.getVariableId());
			throw new NotWritableException(varToWrite.getVariableId());
		}

		//Costruisco il locator per la variabile
		BaseLocator<?> locator = ModbusLocatorUtil.createLocator(modbusId, varToWrite);

		logger.debug("Invio richiesta di scrittura al dispositivo Modbus {} per la variabile {}", modbusId, varToWrite.getVariableId());
		// varValue is passed on as given, with no conversion here. The locator carries modbusId
		// and the variable's register description.
		master.setValue(locator, varValue);

	}

}
