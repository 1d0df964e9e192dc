/*
 * Reads variable values from a melsec PLC over Ethernet and returns them to the poller as
 * timestamped DeviceData entries. The constructor takes the address, port, network and station
 * numbers and the PLC type from the device config. init checks the port kind, loads the batch-read
 * flag from the device's xmod catalog and opens the connection, so it must run before readData.
 * With batch reads on, readData reads each cached group with one request and finds each variable's
 * element by its address offset; otherwise every variable goes through the single-variable
 * readData. A failed read yields a null value rather than an exception.
 */
package com.dranomex.weblogger.protocol.melsec.protocolcontroller;

import HslCommunication.Core.Types.OperateResultExOne;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecDataType;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MelsecProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(MelsecProtocolController.class);

	/**
	 * Grouped reads built by MelsecBatchSplitter; null until the first batch-mode readData call,
	 * then reused on every later call.
	 */
	private List<BatchReadData> batchList;
	/**
	 * Variables of STRING type, which are read one at a time even in batch mode; lazily built like
	 * batchList.
	 */
	private List<Variable> stringVariables;
	/**
	 * Set by init from the device's xmod catalog; stays false until init runs, which selects the
	 * one-variable-at-a-time path.
	 */
	private boolean batchReadEnabled;

	private MelsecConnector.MELSEC_TYPE type;
	private String ipAddr;
	private int port;

	/**
	 * Filled in the constructor from the device config's S7 rack field.
	 */
	private int networkNumber = 0;
	/**
	 * Filled in the constructor from the device config's S7 slot field.
	 */
	private int networkStationNumber = 0;

	MelsecConnector melsecPlc;

	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

	public MelsecProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		try {
			this.ipAddr = device.getConfig().getIpAddress();
			this.port = device.getConfig().getPort();
			this.networkNumber = device.getConfig().getS7Rack();
			this.networkStationNumber = device.getConfig().getS7Slot();
			// A missing PLC type falls back to MCNET; a name that matches no MELSEC_TYPE constant
			// makes valueOf throw, which the catch below only logs, so construction still
			// completes.
			this.type = device.getConfig().getMelsecPlcType() != null
					? MelsecConnector.MELSEC_TYPE.valueOf(device.getConfig().getMelsecPlcType())
					: MelsecConnector.MELSEC_TYPE.MCNET;
			melsecPlc = new MelsecConnector(type);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	@Override
	public void init() throws ProtocolInitException {

		try {
			logger.debug("Inizializzazione comunicazione melsec device");

			// Checked before any connection attempt. The ProtocolInitException thrown here is also
			// caught by the outer catch and wrapped in a new ProtocolInitException.
			if (!(portSettings instanceof EthernetPort)) {
				String error = "Il protocollo melsec supporta solo connessioni ethernet (deviceId="
						+ deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort()
						+ ")";
				logger.error(error);
				throw new ProtocolInitException(error);
			}

			XmodKey catalogKey = xcfgService.getDeviceXmodKey(deviceConfig.getDeviceId());
			// Read before connecting so readData knows which path to take as soon as init returns.
			batchReadEnabled = xmodService.getDeviceUseBatchRead(catalogKey);

			if (!melsecPlc.connectServer(ipAddr, port, networkNumber, networkStationNumber)) {
				throw new ProtocolInitException("Cannot connect to plc melsec");
			}

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		melsecPlc.closeConn();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

		List<DeviceData> returnData = new ArrayList<>();

		if (batchReadEnabled) {

			// ottimizzazione: generazione della lista delle variabili di tipo stringa in
			// modo da poterle leggere singolarmente
			if (stringVariables == null) {
				stringVariables = new ArrayList<>();
				for (Variable var : variablesToRead) {
					MelsecVariable melsecVariable = (MelsecVariable) var;
					// compareTo returning 0 on an enum means the same constant, so this keeps
					// exactly the STRING variables.
					if (melsecVariable.getMelsecDataType().compareTo(MelsecDataType.STRING) == 0)
						stringVariables.add(var);
				}
			}

			// ottimizzazione: generazione delle letture raggruppate
			if (batchList == null) {
				MelsecBatchSplitter batchSplitter = new MelsecBatchSplitter(variablesToRead);
				batchList = batchSplitter.getBatches();
			}

			// legge gli elementi di tipo stringa
			for (Variable var : stringVariables) {
				MelsecVariable melsecVariable = (MelsecVariable) var;
				OperateResultExOne<String> result = melsecPlc.ReadString(this.getAddressString(melsecVariable),
						melsecVariable.getStrLength());
				String value = result.IsSuccess ? result.Content : null;
				returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
			}

			// legge per batch
			for (BatchReadData batch : batchList) {
				switch (batch.getDataType()) {
				case BOOLEAN: {
					// Verifica se l'area di memoria e' del tipo con accesso a word per la gestione del bitTest
					List<String> wordAccessMemAreas = Arrays.asList("W", "D", "C", "T", "Z", "S", "R");
					if (wordAccessMemAreas.contains(batch.getMemArea())) {
						OperateResultExOne<short[]> result = melsecPlc
								.ReadInt16(this.getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
						for (Variable var : batch.getVariablesList()) {
							try {
								MelsecVariable melsecVar = (MelsecVariable) var;
								// The index is the variable's translated address minus the batch
								// start's. For example, start D100 and variable D103 give index 3.
								// If the read failed, value is null.
								Short value = result.IsSuccess ? result.Content[traslateAddress(melsecVar)
										- traslateAddress(batch.getStartVariable())] : null;
								// The bit test yields an Integer 0 or 1. For example, word 36
								// (binary 100100) with bit 2 gives 36 >> 2 = 9, and 9 & 1 = 1.
								// With bit 3 it gives 4 & 1 = 0.
								if (value != null ) {
									// Per le variabili di tipo BOOLEAN con area di memoria di tipo WORD esegue 
									// la bitTest per estrarre il valore da assegnare
									returnData.add(new DeviceData(var.getVariableId(),
										new Date(), (value >> melsecVar.getBit()  ) & 0x0001));
								} else {
									returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
								}
							} catch (Exception e) {
								logger.error(e.getMessage());
							}

						}
					} else {
						OperateResultExOne<boolean[]> result = melsecPlc
								.ReadBool(this.getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
						for (Variable var : batch.getVariablesList()) {
							try {
								MelsecVariable melsecVar = (MelsecVariable) var;
								Object value = result.IsSuccess ? result.Content[traslateAddress(melsecVar)
										- traslateAddress(batch.getStartVariable())] : null;
								returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
							} catch (Exception e) {
								logger.error(e.getMessage());
							}

						}
					}

					break;
				}

				case INT_16: {
					OperateResultExOne<short[]> result = melsecPlc.ReadInt16(this.getAddressString(batch.getStartVariable()),
							batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							MelsecVariable melsecVar = (MelsecVariable) var;
							Object value = result.IsSuccess ? result.Content[traslateAddress(melsecVar)
									- traslateAddress(batch.getStartVariable())] : null;
							returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;
				}

				case INT_32: {
					OperateResultExOne<int[]> result = melsecPlc.ReadInt32(this.getAddressString(batch.getStartVariable()),
							batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							MelsecVariable melsecVar = (MelsecVariable) var;
							// A 32-bit value spans two word addresses, so the offset is halved.
							// For example, start D100 and variable D104 give offset 4, which is
							// element 2.
							Object value = result.IsSuccess ? result.Content[(traslateAddress(melsecVar)
									- traslateAddress(batch.getStartVariable())) / 2] : null;
							returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;
				}

				case INT_64: {
					OperateResultExOne<long[]> result = melsecPlc.ReadInt64(this.getAddressString(batch.getStartVariable()),
							batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							MelsecVariable melsecVar = (MelsecVariable) var;
							// A 64-bit value spans four word addresses. For example, start D100
							// and variable D108 give offset 8, which is element 2.
							Object value = result.IsSuccess ? result.Content[(traslateAddress(melsecVar)
									- traslateAddress(batch.getStartVariable())) / 4] : null;
							returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;
				}

				case FLOAT: {
					OperateResultExOne<float[]> result = melsecPlc.ReadFloat(this.getAddressString(batch.getStartVariable()),
							batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							MelsecVariable melsecVar = (MelsecVariable) var;
							// Same two-words-per-element indexing as INT_32.
							Object value = result.IsSuccess ? result.Content[(traslateAddress(melsecVar)
									- traslateAddress(batch.getStartVariable())) / 2] : null;
							returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;
				}

				case DOUBLE: {
					OperateResultExOne<double[]> result = melsecPlc.ReadDouble(this.getAddressString(batch.getStartVariable()),
							batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							MelsecVariable melsecVar = (MelsecVariable) var;
							// Same four-words-per-element indexing as INT_64.
							Object value = result.IsSuccess ? result.Content[(traslateAddress(melsecVar)
									- traslateAddress(batch.getStartVariable())) / 4] : null;
							returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;
				}

				case BYTE: {
					OperateResultExOne<byte[]> result = melsecPlc.Read(this.getAddressString(batch.getStartVariable()),
							batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							MelsecVariable melsecVar = (MelsecVariable) var;
							// Bytes are indexed by the plain address offset, with no scaling.
							Object value = result.IsSuccess ? result.Content[traslateAddress(melsecVar)
									- traslateAddress(batch.getStartVariable())] : null;
							returnData.add(new DeviceData(var.getVariableId(),new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;
				}
				}
			}
		} else {

			// legge le variabili una alla volta
			for (Variable var : variablesToRead) {
				MelsecVariable melsecVariable = (MelsecVariable) var;
				// Any failure inside the single-variable read comes back as a null value, so every
				// requested variable still gets a DeviceData entry.
				Object result = this.readData(melsecVariable);
				returnData.add(new DeviceData(var.getVariableId(),new Date(), result));
			}

		}

		return returnData;
	}

	@Override
	public void shutdown() {
		// Shutdown, cleanup and restart all just close the connection; a later read needs init to
		// connect again.
		melsecPlc.closeConn();
	}

	@Override
	public void onWebloggerRestart() {
		melsecPlc.closeConn();
	}

	/**
	 * Reads one variable with its own request. Returns null for a failed read, an unhandled type
	 * or any exception, which is logged.
	 */
	public Object readData(MelsecVariable var) {
		Object value;

		try {
			switch (var.getMelsecDataType()) {

			case BOOLEAN: {
				List<String> wordAccessMemAreas = Arrays.asList("W", "D", "C", "T", "Z", "S", "R");
				
				// Unlike the batch path, the area name is upper-cased here, so a lower-case "d" is
				// also treated as a word area.
				if (wordAccessMemAreas.contains(var.getMemArea().toUpperCase())) 
				{
					OperateResultExOne<Short> result = melsecPlc.ReadInt16(this.getAddressString(var));
					// The bit test on the read word gives Integer 0 or 1 instead of a Boolean.
					value = result.IsSuccess ? ((result.Content >> var.getBit() ) & 0x0001) : null;
				} else {
					OperateResultExOne<Boolean> result = melsecPlc.ReadBool(this.getAddressString(var));
					value = result.IsSuccess ? result.Content : null;	
				}

				break;
			}

			case INT_16: {
				OperateResultExOne<Short> result = melsecPlc.ReadInt16(this.getAddressString(var));
				value = result.IsSuccess ? result.Content : null;
				break;
			}

			case INT_32: {
				OperateResultExOne<Integer> result = melsecPlc.ReadInt32(this.getAddressString(var));
				value = result.IsSuccess ? result.Content : null;
				break;
			}

			case INT_64: {
				OperateResultExOne<Long> result = melsecPlc.ReadInt64(this.getAddressString(var));
				value = result.IsSuccess ? result.Content : null;
				break;
			}

			case FLOAT: {
				OperateResultExOne<Float> result = melsecPlc.ReadFloat(this.getAddressString(var));
				value = result.IsSuccess ? result.Content : null;
				break;
			}

			case DOUBLE: {
				OperateResultExOne<Double> result = melsecPlc.ReadDouble(this.getAddressString(var));
				value = result.IsSuccess ? result.Content : null;
				break;
			}

			case BYTE: {
				// For BYTE the string-length field sets how many bytes are read, and the whole
				// array is returned as the value.
				OperateResultExOne<byte[]> result = melsecPlc.Read(this.getAddressString(var), var.getStrLength());
				value = result.IsSuccess ? result.Content : null;
				break;
			}

			case STRING: {

				OperateResultExOne<String> result = melsecPlc.ReadString(this.getAddressString(var), var.getStrLength());
				value = result.IsSuccess ? result.Content : null;
				break;
			}

			default:
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}

		return value;
	}

	/**
	 * Forms the address sent to the PLC by joining area and address. For example, "D" and "100"
	 * give "D100".
	 */
	private static String getAddressString(MelsecVariable melsecVar) {
		return melsecVar.getMemArea() + melsecVar.getAddress();
	}

	/**
	 * Turns an address into a number so offsets within a batch can be computed. The areas listed
	 * below are parsed as hexadecimal and all others as decimal. For example, X1A gives 26 and
	 * D100 gives 100.
	 */
	private int traslateAddress(MelsecVariable var) {
		//Create an array for area names rapresented by hex number
		List<String> hexMemAreas = Arrays.asList("X", "Y", "B", "W", "ZR", "Z");
		//Check if the area name is for hex number or decimal number 
		//converts the address to integer
		try {
			if (hexMemAreas.contains(var.getMemArea().toUpperCase())) {
				return Integer.parseInt(var.getAddress(), 16);
			} else {
				return Integer.parseInt(var.getAddress());
			}
		} catch (NumberFormatException e) {

			logger.error(e.getMessage());
			// An address that does not parse is logged and counted as 0, so offsets are still
			// computed from it.
			return 0;
		}
	}
}
