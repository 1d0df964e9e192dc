package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs reads and writes on the master and pauses requestDelay ms after each request sent.
 */
public class ModbusRequestCreator {

	private static final Logger logger = LoggerFactory.getLogger(ModbusRequestCreator.class);

	private final ModbusMaster master;
	private final int requestDelay;

	public ModbusRequestCreator(final ModbusMaster master, final int requestDelay) {
		super();
		this.master = master;
		this.requestDelay = requestDelay;
	}

	/**
	 * Effettua una richiesta di lettura ai dispositivi Modbus.
	 *
	 * @param modbusId
	 *            Modbus id dell'host.
	 * @param variablesToRead
	 *            Variabili da leggere.
	 * @param batchMode
	 *            Se true la lettura avviene con una richiesta batch.
	 * @return I dati letti.
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public List<DeviceData> read(final int modbusId, final List<Variable> variablesToRead, final boolean batchMode)
			throws InterruptedException, IOException {

		List<DeviceData> returnData = null;
		// Leggi i dati
		if (batchMode) {
			// In batch mode the delay is applied once after the whole batch.
			returnData = BatchReader.batchRead(master, modbusId, variablesToRead);
			// Attendi
			Thread.sleep(requestDelay);
		} else {
			returnData = new ArrayList<DeviceData>(variablesToRead.size());
			// Here the delay follows every variable. For example, 10 variables at 100 ms add 1 s
			// per scan.
			for (Variable var : variablesToRead) {
				final ModbusVariable variable = (ModbusVariable) var;
				// The full list is passed so the variable's pre-write target can be found in it.
				returnData.add(SingleRequestReader.singleRead(master, requestDelay, modbusId, variable, variablesToRead));
				// Attendi
				Thread.sleep(requestDelay);
			}
		}

		return returnData;
	}

	/**
	 * Scrive un elemento sul device.
	 *
	 * @param modbusId
	 *            Modbus id dell'host.
	 * @param varToWrite
	 *            Variabile da scrivere.
	 * @param varValue
	 *            Valore da scrivere.
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws NotWritableException
	 * @throws ModbusTransportException
	 * @throws ErrorResponseException
	 */
	public void write(final int modbusId, final ModbusVariable varToWrite, final Object varValue)
			throws InterruptedException, IOException, NotWritableException, ModbusTransportException, ErrorResponseException {
		// If the write throws, the exception propagates and the delay is skipped.
		Writer.write(master, modbusId, varToWrite, varValue);
		// Attendi
		Thread.sleep(requestDelay);
	}
}
