/*
 * Adapts the poller's ProtocolController lifecycle to Modbus. init lazily creates the master
 * through ModbusMasterFactory and configures it, and readData hands each read to a new
 * ModbusRequestCreator. cleanup destroys the master only for serial ports not set to stay
 * connected. The master field is shared by these calls: readData needs a prior successful init,
 * and a failed init resets master to null so the next init rebuilds it.
 */
package com.dranomex.weblogger.protocol.modbus.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.modbus.requestcreator.ModbusRequestCreator;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.ModbusMaster;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusProtocolController extends ProtocolController {

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ModbusProtocolController.class);

	/**
	 * Master Modbus per comunicazione,
	 */
	private ModbusMaster master;

	/**
	 * Stays false when the three-argument constructor is used, so every read is per variable.
	 */
	private boolean useModbusBatch;

	/**
	 * Costruttore.
	 *
	 * @param portSettings
	 *            Configurazione porta di comunicazione.
	 * @param device
	 *            Device di riferimento.
	 * @param requestDelay
	 *            Tempo di attesa in millisecondi tra una richiesta e la
	 *            successiva.
	 */
	public ModbusProtocolController(
			final Port portSettings,
			final Device device,
			final int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	public ModbusProtocolController(
			final Port portSettings,
			final Device device,
			final int requestDelay,
			boolean useModbusBatch) {
		super(portSettings, device, requestDelay);
		this.useModbusBatch = useModbusBatch;
	}

	@Override
	public void init() throws ProtocolInitException {
		logger.debug("Inizializzazione comunicazione Modbus");
		try {
			// Crea master
			if (master == null) {
				// Later init calls reuse the existing master, including after cleanup has
				// destroyed it; only a failed init clears it.
				master = ModbusMasterFactory.createModbusMaster(portSettings, device.getConfig());
			}
			// Inizializza master
			master.setBatchDelay(requestDelay);
			// These caps make modbus4j split batch reads into requests of at most 32 registers or
			// 512 bits.
			master.setMaxReadRegisterCount(32);
			master.setMaxReadBitCount(512);
			master.init();
		} catch (final Throwable e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			// Rilascia il master non inizializzato
			if (master != null) {
				try {
					master.destroy();
				} catch (Exception e1) {
					logger.error(ExceptionUtils.getStackTrace(e1));
				}
				// Clearing the field forces a new master on the next init instead of reusing a
				// half-built one.
				master = null;
			}
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		if (master != null && master.isInitialized()) {
			// TCP masters and keep-connected serial masters stay open. The field is not cleared,
			// so the next init re-initialises the same instance.
			if (portSettings instanceof SerialPort
					&& !device.getConfig().isKeepConnected()) {
				// Disconnetti
				logger.debug("Disconnessione comunicazione Modbus");
				master.destroy();
			}
		}
	}

	@Override
	public List<DeviceData> readData(
			final List<Variable> variablesToRead) throws IOException, InterruptedException {
		// Prendi l'id da utilizzare nelle richieste
		final int modbusId = device.getConfig().getDeviceId();
		logger.debug("Lettura in corso di {} variabili dal device Modbus con modbusId={}", variablesToRead.size(), modbusId);
		// Invia richiesta
		boolean batchMode = useModbusBatch && !checkPreWrite(variablesToRead);
		// The creator holds only the master and the delay, so building one per call keeps no extra
		// state.
		ModbusRequestCreator reqCreator = new ModbusRequestCreator(master, requestDelay);
		final List<DeviceData> list = reqCreator.read(modbusId, variablesToRead, batchMode);
		return list;
	}

	private boolean checkPreWrite(final List<Variable> variablesToRead) {
		for (final Variable var : variablesToRead) {
			// Every variable is assumed to be a ModbusVariable; any other type raises
			// ClassCastException.
			if (((ModbusVariable) var).getPreWriteVariableId() != null) {
				return true;
			}
		}
		return false;
	}
}
