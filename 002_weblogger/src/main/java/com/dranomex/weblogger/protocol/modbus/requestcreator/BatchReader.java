/*
 * Reads a list of variables in one modbus4j BatchRead. Each variable becomes a locator keyed by
 * its variable id as a string. The master sends the batch, and the results are mapped back by the
 * same key into DeviceData that all share one request time. Error responses, and transport
 * failures whose cause is neither I/O nor interruption, give null values for every variable. I/O
 * and interruption causes are rethrown unwrapped.
 */
package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.BatchRead;
import com.serotonin.modbus4j.BatchResults;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.locator.BaseLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchReader {

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BatchReader.class);

	/**
	 * Only static methods, so no instances.
	 */
	private BatchReader() {}

	static List<DeviceData> batchRead(final ModbusMaster master, final int modbusId, final List<Variable> variablesToRead)
			throws InterruptedException, IOException {

		final BatchRead<String> batch = createBatchRead(modbusId, variablesToRead);
		// Taken before sending, so every entry carries the same time, even on failure.
		final Date requestDate = new Date();
		try {
			logger.debug("Invio richiesta di lettura batch al dispositivo Modbus con modbusId = {}", modbusId);
			// modbus4j may send several partial requests here, bounded by the register and bit
			// limits set on the master.
			final BatchResults<String> batchResults = master.send(batch);
			logger.debug("Lettura batch effettuata con successo");
			return parseBatchResult(batchResults, variablesToRead, requestDate);
		} catch (final ErrorResponseException e) {
			logger.error("Ottenuta risposta di errore", e);
			// One error response discards the values of the whole batch, not only the failing
			// address.
			return ProtocolControllerUtils.createNullDeviceData(variablesToRead, requestDate);
		} catch (final ModbusTransportException e) {
			if (e.getCause() instanceof IOException) {
				logger.error("Errore durante la connessione al device", e);
				// The cause is rethrown unwrapped, so callers see a plain IOException rather than
				// a Modbus exception.
				throw (IOException) e.getCause();
			}
			if (e.getCause() instanceof InterruptedException) {
				logger.info("Richiesta interruzione scansione device");
				throw (InterruptedException) e.getCause();
			}
			logger.error("Errore durante la lettura dati", e);
			return ProtocolControllerUtils.createNullDeviceData(variablesToRead, requestDate);
		}
	}

	/**
	 * Estrae i dati dal {@link BatchResults} e li elabora.
	 *
	 * @param batchResults
	 *            Risultato richiesta batch.
	 * @param variablesToRead
	 *            Variabili richiedte.
	 * @param requestDate
	 *            Data richiesta.
	 * @return DeviceData estratti dal risultato.
	 */
	private static List<DeviceData> parseBatchResult(final BatchResults<String> batchResults, final List<Variable> variablesToRead,
			final Date requestDate) {
		// The output keeps the order and size of the input list.
		final List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		for (final Variable variable : variablesToRead) {
			final ModbusVariable modbusVariable = (ModbusVariable) variable;
			// The key must match the string built in createBatchRead for the same variable.
			Object addressValue = batchResults.getValue(String.valueOf(modbusVariable.getVariableId()));
			logger.debug("Valore letto all'indirizzo Modbus {}: {}", modbusVariable.getAddress(), addressValue);
			// A NaN float counts as no reading; values of other types pass through unchanged.
			if (addressValue instanceof Float) {
				if (((Float) addressValue).isNaN()) {
					addressValue = null;
				}
			}
			returnData.add(new DeviceData(modbusVariable.getVariableId(), requestDate, addressValue));
		}
		return returnData;
	}

	/**
	 * Crea una richiesta {@link BatchRead}.
	 *
	 * @param modbusId
	 *            Id modbus dispositivo.
	 * @param variablesToRead
	 *            Variabili da includere nella richiesta.
	 * @return La richiesta {@link BatchRead}.
	 */
	private static BatchRead<String> createBatchRead(final int modbusId, final List<Variable> variablesToRead) {

		logger.debug("Creo una richiesta batch verso il dispositivo Modbus");

		final BatchRead<String> batch = new BatchRead<String>();
		// Each request then covers only locators with no gaps between them, instead of reading
		// across unused addresses.
		batch.setContiguousRequests(true);
		for (final Variable variable : variablesToRead) {
			final BaseLocator<?> locator = ModbusLocatorUtil.createLocator(modbusId, (ModbusVariable) variable);
			// Results are looked up later by this same string id.
			batch.addLocator(String.valueOf(variable.getVariableId()), locator);
		}

		return batch;

	}

}
