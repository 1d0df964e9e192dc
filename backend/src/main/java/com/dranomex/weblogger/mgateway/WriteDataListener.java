package com.dranomex.weblogger.mgateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.writer.AcousticinsightWriteQueue;
import com.dranomex.weblogger.writer.DaqnaviWriteQueue;
import com.dranomex.weblogger.writer.EthernetipWriteQueue;
import com.dranomex.weblogger.writer.Euromap63WriteQueue;
import com.dranomex.weblogger.writer.FanucWriteQueue;
import com.dranomex.weblogger.writer.FinsWriteQueue;
import com.dranomex.weblogger.writer.FocasWriteQueue;
import com.dranomex.weblogger.writer.HeidenhainWriteQueue;
import com.dranomex.weblogger.writer.Irc5WriteQueue;
import com.dranomex.weblogger.writer.IsacWriteQueue;
import com.dranomex.weblogger.writer.MeldasWriteQueue;
import com.dranomex.weblogger.writer.MelsecWriteQueue;
import com.dranomex.weblogger.writer.MitsubishidncWriteQueue;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.MqttWriteQueue;
import com.dranomex.weblogger.writer.NemesisWriteQueue;
import com.dranomex.weblogger.writer.NgcWriteQueue;
import com.dranomex.weblogger.writer.NidaqmxWriteQueue;
import com.dranomex.weblogger.writer.OpcWriteQueue;
import com.dranomex.weblogger.writer.OpcdaWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.writer.PviWriteQueue;
import com.dranomex.weblogger.writer.S7WriteQueue;
import com.dranomex.weblogger.writer.SiemensWriteQueue;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.serotonin.modbus4j.ProcessImageListener;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestisce un listener per la modifica dei valori delle variabili modbus
 */
public class WriteDataListener implements ProcessImageListener {

	private static final Logger logger = LoggerFactory
			.getLogger(WriteDataListener.class);

	private final ModbusSlaveManager slaveManager;
	private final int deviceId;
	private Integer startAddressToWrite;
	private Short low;
	private Short high;

	/**
	 * Crea un nuovo listener
	 * 
	 * @param slaveManager
	 *            Il gestore degli slave modbus
	 * @param deviceId
	 *            Il device al quale appartiene la process image di destinazione
	 */
	public WriteDataListener(ModbusSlaveManager slaveManager, int deviceId) {
		this.slaveManager = slaveManager;
		this.deviceId = deviceId;
	}

	@Override
	public void holdingRegisterWrite(int address, short oldValue, short newValue) {
		ModbusGWMappingService gwMappingService = WebLoggerRegistry
				.get(ModbusGWMappingService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		String protocol = xcfgService.getDevice(deviceId).getProtocol();

		ModbusDataType dataType = null;
		
		try {
			dataType = gwMappingService
					.getDeviceVariableByAddress(deviceId, address).getDataType();
		} catch (Exception e) {
			dataType = gwMappingService
					.getDeviceVariableByAddress(deviceId, startAddressToWrite).getDataType();
		}

		boolean isFanucMacro = protocol.equalsIgnoreCase("fanuc")
				&& dataType.compareTo(ModbusDataType.DOUBLE_INTEGER) == 0;

		// per i float su protocolli diversi da modbus e per le macro fanuc
		// (intero a 32 bit) unisce due word consecutive in un unico valore
		if (isFanucMacro
				|| dataType.compareTo(ModbusDataType.FLOAT) == 0
				&& !protocol.equalsIgnoreCase("modbus")) {
			// se il low word è ancora da scrivere
			if (low == null) {
				startAddressToWrite = address;
				// salva per primo la word bassa
				low = newValue;
			} else if (high == null) {
				high = newValue;

				// array di 4 byte: word alta seguita dalla word bassa,
				// byte piu' significativo per primo
				byte[] data = new byte[4];
				data[0] = (byte) ((high >> 8) & 0xff);
				data[1] = (byte) (high & 0xff);
				data[2] = (byte) ((low >> 8) & 0xff);
				data[3] = (byte) (low & 0xff);

				// interpreta l'array di byte
				ByteBuffer buffer = ByteBuffer.wrap(data);
				// ripristina per prossima scrittura
				low = null;
				high = null;

				if (isFanucMacro) {
					// scrive come intero
					queueWriteRequest(startAddressToWrite,
							new BigDecimal(buffer.getInt()), oldValue);
				} else {
					// scrive come float
					queueWriteRequest(startAddressToWrite,
							new BigDecimal(buffer.getFloat()), oldValue);
				}
				// ripristina per prossima scrittura
				startAddressToWrite = null;
			}
		} else {
			// accoda la modifica solo se il valore e' cambiato
			if (oldValue != newValue) {
				// accoda la modifica
				queueWriteRequest(address, newValue, oldValue);
			}
		}
	}

	@Override
	public void coilWrite(int address, boolean oldValue, boolean newValue) {
		// se e' stato modificato il valore
		if (oldValue != newValue) {
			// accoda la modifica
			queueWriteRequest(address, newValue, oldValue);
		}
	}

	private void queueWriteRequest(int address, Object newValue, Object oldValue) {
		logger.debug(
				"Accodamento richiesta di scrittura dell'indirizzo {} per il device con id modbusgw {}",
				address, deviceId);

		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		String protocol = xcfgService.getDevice(deviceId).getProtocol();

		try {
			ModbusGWMappingService gwMappingService = WebLoggerRegistry
					.get(ModbusGWMappingService.class);
			// recupera la variabile specificata dall'indirizzo modificato
			int variableId = gwMappingService
					.getDeviceVariableByAddress(deviceId, address)
					.getVariableId();
			// ottiene il tipo di ritorno della variabile
			ReturnDataType returnType = xvarService
					.getReturnDataType(GlobalIdUtil.createGlobalId(deviceId, variableId));

			ProtocolControllerWriteQueue writeQueue = null;

			switch (protocol.toLowerCase()) {
			case "modbus":
				writeQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
				// ripristina il valore precedente sulla process image
				slaveManager.updateDeviceData(deviceId, variableId, oldValue);
				break;
			case "daqnavi":
				writeQueue = WebLoggerRegistry.get(DaqnaviWriteQueue.class);
				break;
			case "opc":
				writeQueue = WebLoggerRegistry.get(OpcWriteQueue.class);
				break;
			case "opcda":
				writeQueue = WebLoggerRegistry.get(OpcdaWriteQueue.class);
				break;
			case "magazzino":
				writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
				break;
			case "fins":
				writeQueue = WebLoggerRegistry.get(FinsWriteQueue.class);
				break;
			case "mqtt":
				writeQueue = WebLoggerRegistry.get(MqttWriteQueue.class);
				break;
			case "melsec":
				writeQueue = WebLoggerRegistry.get(MelsecWriteQueue.class);
				break;
			case "ethernetip":
				writeQueue = WebLoggerRegistry.get(EthernetipWriteQueue.class);
				break;
			case "fanuc":
				writeQueue = WebLoggerRegistry.get(FanucWriteQueue.class);
				break;
			case "heidenhain":
				writeQueue = WebLoggerRegistry.get(HeidenhainWriteQueue.class);
				break;
			case "siemens":
				writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
				break;
			case "s7":
				writeQueue = WebLoggerRegistry.get(S7WriteQueue.class);
				break;
			case "focas":
				writeQueue = WebLoggerRegistry.get(FocasWriteQueue.class);
				break;
			case "pvi":
				writeQueue = WebLoggerRegistry.get(PviWriteQueue.class);
				break;
			case "mitsubishi":
			case "meldas":
				writeQueue = WebLoggerRegistry.get(MeldasWriteQueue.class);
				break;
			case "euromap63":
				writeQueue = WebLoggerRegistry.get(Euromap63WriteQueue.class);
				break;
			case "mitsubishidnc":
				writeQueue = WebLoggerRegistry.get(MitsubishidncWriteQueue.class);
				break;
			case "acousticinsight":
				writeQueue = WebLoggerRegistry.get(AcousticinsightWriteQueue.class);
				break;
			case "nemesis":
				writeQueue = WebLoggerRegistry.get(NemesisWriteQueue.class);
				break;
			case "isac":
				writeQueue = WebLoggerRegistry.get(IsacWriteQueue.class);
				break;
			case "irc5":
				writeQueue = WebLoggerRegistry.get(Irc5WriteQueue.class);
				break;
			case "nidaqmx":
				writeQueue = WebLoggerRegistry.get(NidaqmxWriteQueue.class);
				break;
			case "ngc":
				writeQueue = WebLoggerRegistry.get(NgcWriteQueue.class);
				break;
			default:
				// NOTA: i protocolli NON elencati in questo switch non
				// utilizzeranno la gestione della scrittura
				return;
			}

			if (returnType.compareTo(ReturnDataType.BOOLEAN) == 0) {
				// se il tipo e' booleano scrive il valore booleano
				writeQueue.add(deviceId, variableId,
						newValue instanceof Boolean ? (Boolean) newValue
								: new BigDecimal(newValue.toString()).signum() != 0);
			} else {
				// se il tipo non e' booleano, scrive big decimal
				writeQueue.add(deviceId, variableId,
						new BigDecimal(newValue.toString()));
			}
		} catch (IllegalArgumentException e) {
			logger.debug("Variabile non trovata");
		}
	}

}
