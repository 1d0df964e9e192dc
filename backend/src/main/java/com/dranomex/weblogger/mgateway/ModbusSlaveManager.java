package com.dranomex.weblogger.mgateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.modbus.xmod.ModbusXmodDataTypeUtil;
import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.Variable;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.serotonin.messaging.MessagingExceptionHandler;
import com.serotonin.modbus4j.BasicProcessImage;
import com.serotonin.modbus4j.ModbusSlaveSet;
import com.serotonin.modbus4j.ProcessImage;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.ip.tcp.TcpSlave;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestore degli slave Modbus
 * Possono esserci più slave su porte TCP differenti.
 */
public class ModbusSlaveManager {

	private static final Logger logger = LoggerFactory
			.getLogger(ModbusSlaveManager.class);

	private final Map<Integer, ModbusSlaveSet> slaves = new HashMap<>();
	private final ModbusGWMappingService gwMappingService = WebLoggerRegistry
			.get(ModbusGWMappingService.class);
	private final XmodService catalog = WebLoggerRegistry.get(XmodService.class);
	private final XcfgService xcfgHandler = WebLoggerRegistry
			.get(XcfgService.class);

	/**
	 * Crea un gestore degli slave Modbus
	 */
	public ModbusSlaveManager() {
		// crea un server Modbus su ciascuna porta specificata nela mappatura
		for (int gwPort : gwMappingService.getTcpPorts()) {
			slaves.put(gwPort, createTcpSlave(gwPort));
		}
	}

	/**
	 * Avvia tutti i server Modbus messi in attesa nel costruttore
	 */
	public void startSlaves() {
		logger.info("Avvio del Gateway Modbus");
		for (ModbusSlaveSet slave : slaves.values()) {
			try {
				startSlave(slave);
			} catch (Exception e) {
				logger.error("Errore nell'avvio del Gateway Modbus", e);
			}
		}

		// controlla che ci siano i device con le variabili speciali
		logger.debug("Inserimento device con allarmi custom");
		try {
			gwMappingService.getDevice(-1);
			// se non viene lanciata l'eccezione aggiunge la dp speciale
			addDevice(-1);
		} catch (IllegalArgumentException e) {
		}
		logger.debug("Inserimento device con variabili di impianto");
		try {
			gwMappingService.getDevice(-2);
			addDevice(-2);
		} catch (IllegalArgumentException e) {
		}
	}
	/**
	 * Arresta tutti i server Modbus avviati
	 */
	public void stopSlaves() {
		logger.info("Arresto del Gateway Modbus");
		for (ModbusSlaveSet slave : slaves.values()) {
			try {
				slave.stop();
			} catch (Exception e) {
				logger.error("Errore nell'arresto del Gateway Modbus", e);
			}
		}
	}

	/**
	 * Rimuove il device specificato dal gateway
	 * 
	 * @param deviceId
	 *            L'identificativo assegnato dalla catalogazione
	 */
	public void removeDevice(int deviceId) {
		logger.debug("Rimozione device {} dal gateway", deviceId);

		Device gwDevice = gwMappingService.getDevice(deviceId);
		for (Iterator<ProcessImage> it = slaves
				.get(gwDevice.getTcpPort()).getProcessImages().iterator(); it
				.hasNext();) {
			ProcessImage pi = it.next();
			// cerca il device modbus corrispondente
			if (pi.getSlaveId() == gwDevice.getSlaveId()) {
				// rimuove la process image della dp
				it.remove();
				return;
			}

		}
		throw new IllegalArgumentException("Device inesistente");
	}

	/**
	 * Aggiunge il device specificato al gateway
	 * 
	 * @param deviceId
	 *            L'identificativo assegnato dalla catalogazione
	 */
	public void addDevice(int deviceId) {
		logger.debug("Inserimento Device {} nel gateway", deviceId);

		int slaveId = gwMappingService.getDevice(deviceId).getSlaveId();

		boolean writable = false;

		try {
			// controlla il tipo di protocollo per attivare la scrittura
			XmodKey xmodKey = xcfgHandler.getDeviceXmodKey(deviceId);
			writable = ("modbus".equalsIgnoreCase(catalog
					.getDeviceProtocol(xmodKey))
					|| "fanuc".equalsIgnoreCase(catalog
							.getDeviceProtocol(xmodKey))
					|| "siemens".equalsIgnoreCase(catalog
							.getDeviceProtocol(xmodKey))
					|| "heidenhain".equalsIgnoreCase(catalog
							.getDeviceProtocol(xmodKey))
					|| "s7".equalsIgnoreCase(catalog
							.getDeviceProtocol(xmodKey))
					|| "magazzino".equalsIgnoreCase(catalog
							.getDeviceProtocol(xmodKey))
					|| "opc".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "isac".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "fins".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "melsec".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "ethernetip".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "euromap63".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "focas".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "heidenhaindnc".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "daqnavi".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "meldas".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "ngc".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "opcda".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "mqtt".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "pvi".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "mitsubishidnc".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "acousticinsight".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "nemesis".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "irc5".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey))
					|| "nidaqmx".equalsIgnoreCase(catalog.getDeviceProtocol(xmodKey)));
		} catch (IllegalArgumentException e) {
		}

		// crea una process image con id = slaveId del device
		BasicProcessImage processImage = new BasicProcessImage(slaveId);
		// permette la scrittura solo per i protocolli abilitati,
		// altrimenti ripristina il valore precedente
		processImage.addListener(writable ? new WriteDataListener(
				ModbusSlaveManager.this, deviceId) : new ResetDataListener(
				ModbusSlaveManager.this, deviceId));
		processImage.setAllowInvalidAddress(false);
		processImage.setExceptionStatus((byte) 0x0B); // = 11

		// per ogni variabile imposta valori di default
		Device gwDevice = gwMappingService.getDevice(deviceId);

		logger.debug("Impostazione valori di default");
		for (Variable var : gwDevice.getVariable()) {
			// imposta il valore di default
			setGatewayVariable(var, processImage, getDefaultValue(var));
		}
		slaves.get(gwDevice.getTcpPort()).addProcessImage(
				processImage);
	}

	/**
	 * Aggiorna il valore della variabile del device sulla process image
	 * associata nel gateway
	 * 
	 * @param deviceId
	 *            Id del device al quale la variabile appartiene
	 * @param variableId
	 *            Id della variabile
	 * @param value
	 *            Nuovo valore della variabile
	 * @throws IllegalArgumentException
	 *             Se il device non esiste o se il tipo di ritorno e' stringa
	 */
	public void updateDeviceData(int deviceId, int variableId, Object value) {
		// ottiene la process image del device specificato
		BasicProcessImage pi = getDeviceProcessImage(deviceId);
		if (pi == null) {
			logger.debug("Device {} offline, nessun aggiornamento", deviceId);
			return;
		}

		List<Variable> gwVariables = gwMappingService.getDeviceVariable(deviceId, variableId);
		for (Variable gwVariable : gwVariables) {
			setGatewayVariable(gwVariable, pi, value);
		}
	}

	private void startSlave(final ModbusSlaveSet slave) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					logger.info("Avvio del Gateway Modbus");
					slave.start();
				} catch (ModbusInitException e) {
					logger.error("Errore nell'avvio del Gateway Modbus", e);
				}
			}
		}).start();
	}

	private ModbusSlaveSet createTcpSlave(int port) {
		logger.debug("Creazione TCP slave Modbus sulla porta {}", port);

		ModbusSlaveSet slave = new TcpSlave(port, false);
		slave.setExceptionHandler(new MessagingExceptionHandler() {

			public void receivedException(Exception e) {
				logger.error("Errore nel Gateway Modbus", e);
			}
		});
		return slave;
	}

	private void setGatewayVariable(Variable gwVariable, BasicProcessImage pi,
			Object value) {
		// imposta il valore della variabile sull'indirizzo di competenza
		int registerRange = RegisterRangeAdapter.getRegisterRange(gwVariable
				.getArea());

		int dataType = ModbusXmodDataTypeUtil.getDataType(
				gwVariable.isSigned(), true, false, gwVariable.getDataType());

		// prende il valore di ritorno sulla variabile per determinare come si
		// comporta il registro registro (BIT/INTEGER)
		switch (gwVariable.getReturnDataType()) {
		case BOOLEAN:
			boolean returnValue = false;
			if ((!"0".equalsIgnoreCase(value.toString())
					&& !"false".equalsIgnoreCase(value.toString()))
					|| "yes".equalsIgnoreCase(value.toString())
					|| "true".equalsIgnoreCase(value.toString())
					|| "on".equalsIgnoreCase(value.toString())) {
				returnValue = true;
			}
			if (registerRange == 1) {
				// ==> coil
				pi.setBinary(registerRange, gwVariable.getAddress(),
						returnValue);
			} else {
				// ==> gestito come bit nel registro
				pi.setBit(registerRange, gwVariable.getAddress(), gwVariable
						.getBit().byteValue(), returnValue);
			}
			break;
		case NUMERIC:
			pi.setNumeric(registerRange, gwVariable.getAddress(), dataType,
					(Number) value);
			break;
		case STRING:
			throw new IllegalArgumentException("Tipo String non supportato");
		default:
			break;
		}
	}

	private BasicProcessImage getDeviceProcessImage(int deviceId) {
		Device gwDevice = gwMappingService.getDevice(deviceId);
		if (slaves.containsKey(gwDevice.getTcpPort())) {
			// se il servizio e' partito recupera l'elenco delle
			// process image configurate sul server
			return (BasicProcessImage) slaves
					.get(gwDevice.getTcpPort()).getProcessImage(
							gwDevice.getSlaveId());
		}
		throw new IllegalArgumentException("Device inesistente");
	}

	private Object getDefaultValue(Variable var) {
		switch (var.getReturnDataType()) {
		case BOOLEAN:
			return false;
		case NUMERIC:
			return 0;
		default:
			throw new RuntimeException("Tipo di ritorno non valido");
		}
	}
}
