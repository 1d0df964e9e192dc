/*
 * Reads one variable with its own request. If the variable names a pre-write, the referenced
 * variable is first looked up in the same read list, its configured string value is converted to a
 * type matching its locator, written through Writer, and the delay is waited before the read.
 * Error handling mirrors BatchReader: error responses and other transport failures give a null
 * value, while I/O and interruption causes are rethrown.
 */
package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.locator.BaseLocator;
import com.serotonin.modbus4j.locator.BinaryLocator;
import com.serotonin.modbus4j.locator.NumericLocator;
import com.serotonin.modbus4j.locator.StringLocator;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleRequestReader {

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SingleRequestReader.class);

	/**
	 * Only static methods, so no instances.
	 */
	private SingleRequestReader() {};

	static DeviceData singleRead(final ModbusMaster master, final int requestDelay, final int modbusId, final ModbusVariable deviceVariable,
			final List<Variable> variablesToRead)
					throws InterruptedException, IOException {
		// Taken before the pre-write, so the timestamp precedes both the write and the read.
		final Date requestDate = new Date();
		try {
			// Verifica se serve fare una richiesta di scrittura pre-lettura
			sendPreWriteRequest(master, requestDelay, modbusId, deviceVariable, variablesToRead);
			// Crea locator richiesta
			final BaseLocator<?> locator = ModbusLocatorUtil.createLocator(modbusId, deviceVariable);
			logger.debug("Invio richiesta al dispositivo Modbus con modbusId = {}", modbusId);
			Object addressValue = master.getValue(locator);
			logger.debug("Valore letto all'indirizzo Modbus {}: {}", deviceVariable.getAddress(), addressValue);
			if (addressValue instanceof Float) {
				if (((Float) addressValue).isNaN()) {
					addressValue = null;
				}
			}
			// A NaN float above has already been turned into null.
			return new DeviceData(deviceVariable.getVariableId(), requestDate, addressValue);
		} catch (final ErrorResponseException e) {
			logger.error("Ottenuta risposta di errore", e);
			// A null value keeps this variable's slot in the caller's result list.
			return new DeviceData(deviceVariable.getVariableId(), requestDate, null);
		} catch (final ModbusTransportException e) {
			if (e.getCause() instanceof IOException) {
				logger.error("Errore durante la connessione al device", e);
				throw (IOException) e.getCause();
			}
			if (e.getCause() instanceof InterruptedException) {
				logger.info("Richiesta interruzione scansione device");
				throw (InterruptedException) e.getCause();
			}
			logger.error("Errore durante la lettura dati", e);
			return new DeviceData(deviceVariable.getVariableId(), requestDate, null);
		}
	}

	private static void sendPreWriteRequest(final ModbusMaster master, final int requestDelay, final int modbusId,
			final ModbusVariable deviceVariable,
			final List<Variable> variablesToRead)
					throws InterruptedException, ModbusTransportException, ErrorResponseException {
		if (deviceVariable.getPreWriteVariableId() != null) {
			// Unboxes the Integer id, so it compares with == below by value.
			final int writeVariableId = deviceVariable.getPreWriteVariableId();
			boolean found = false;
			// The write target must be in the current read list, and the first matching id wins.
			for (Variable tmpVar : variablesToRead) {
				final ModbusVariable varToWrite = (ModbusVariable) tmpVar;
				if (varToWrite.getVariableId() == writeVariableId) {
					found = true;
					// Effettua la scrittura
					Writer.write(master, modbusId, varToWrite,
							castWriteValue(modbusId, varToWrite, deviceVariable.getPreWriteValue()));
					// Attendi
					Thread.sleep(requestDelay);
					break;
				}
			}
			// A missing target is only logged, and the read goes on without the write.
			if (!found) {
				logger.warn("La variabile {} referenziata per la scrittura dalla variabile {} non è stata trovata",
						writeVariableId, deviceVariable.getVariableId());
			}
		}
	}

	private static Object castWriteValue(final int modbusId, final ModbusVariable varToWrite, final String value) {
		final BaseLocator<?> locator = ModbusLocatorUtil.createLocator(modbusId, varToWrite);
		Object objectValue = null;
		// Tries an integer first, then a double. For example, "12" gives Integer 12, while "12.5"
		// fails Integer.valueOf and gives Double 12.5. A non-numeric string makes Double.valueOf
		// throw NumberFormatException, which singleRead does not catch.
		if (locator instanceof NumericLocator) {
			try {
				objectValue = Integer.valueOf(value);
			} catch (final NumberFormatException e) {
				objectValue = Double.valueOf(value);
			}
		} else if (locator instanceof BinaryLocator) {
			// Only "true", in any letter case, gives true; any other text, including null, gives
			// false.
			objectValue = Boolean.parseBoolean(value);
		} else if (locator instanceof StringLocator) {
			objectValue = value;
		} else {
			// Not caught by singleRead's handlers, so it propagates to the caller.
			throw new RuntimeException("Locator sconosciuto");
		}
		return objectValue;
	}
}
