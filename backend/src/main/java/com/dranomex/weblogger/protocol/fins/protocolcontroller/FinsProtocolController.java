/*
 * Reads variable values from an Omron PLC over FINS and hands them to the poller as DeviceData
 * entries, using either the UDP or the TCP client of the HslCommunication library as chosen by the
 * device's transport setting. The constructor builds one client, init opens the TCP connection,
 * and cleanup, shutdown and onWebloggerRestart close it; the UDP client is never connected or
 * closed here. readData has two paths. When the device model enables batch reads, it reads strings
 * one by one and then each prepared batch in a single request, slicing each variable out of the
 * returned array by its address offset; otherwise it reads each variable through the static
 * readData overloads. In the per-variable path, Swapword and the byte helpers reverse 16-bit word
 * order for variables flagged as swapped.
 */
package com.dranomex.weblogger.protocol.fins.protocolcontroller;

import HslCommunication.Core.Types.OperateResult;
import HslCommunication.Core.Types.OperateResultExOne;
import HslCommunication.Profinet.Omron.OmronFinsNet;
import HslCommunication.Profinet.Omron.OmronFinsUdp;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsDataType;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinsProtocolController extends ProtocolController {

	// Attributi
	private static final Logger logger = LoggerFactory.getLogger(FinsProtocolController.class);
	/**
	 * Only one of the two clients is created, by the constructor according to udpTransport; the
	 * other stays null, so each use is guarded by that flag.
	 */
	private OmronFinsNet finsTCP;
	private OmronFinsUdp finsUDP;
	/**
	 * Built by the first batch-mode readData call from that call's variable list and reused on
	 * every later call.
	 */
	private List<BatchReadData> batchList;
	/**
	 * Also built once, on the first batch-mode call; holds the STRING variables, which are read
	 * one at a time rather than inside batches.
	 */
	private List<Variable> stringVariables;
	/**
	 * Read from the device model in the constructor and fixed for the controller's life; it
	 * decides which readData path runs.
	 */
	private boolean batchReadEnabled;
	/**
	 * True only when the configured transport equals "UDP" exactly; a null transport or any other
	 * value, lowercase "udp" included, selects TCP.
	 */
	private boolean udpTransport = false;

	
	// servizi dipendenti
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	/**
	 * Both services are fetched from the registry as field initializers, which run after super()
	 * but before the rest of the constructor body, so the constructor can already use them.
	 */
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	
	public FinsProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		udpTransport = device.getConfig().getTransport() != null && device.getConfig().getTransport().equals("UDP");
		// The device's catalogue key selects the device model, whose batch-read flag is stored for
		// readData.
		XmodKey catalogKey = this.xcfgService.getDeviceXmodKey(device.getDeviceId());
		this.batchReadEnabled = this.xmodService.getDeviceUseBatchRead(catalogKey);
		if (udpTransport) {
			finsUDP = new OmronFinsUdp(device.getConfig().getIpAddress(), device.getConfig().getPort().intValue());
			// SA1 is the FINS source node and DA1 the destination node. UDP sends from node 1 and
			// TCP from node 0, and the destination is the device config's S7Rack value, narrowed
			// to a byte.
			finsUDP.SA1 = 0x01;
			finsUDP.DA1 = device.getConfig().getS7Rack().byteValue();
		} else {
			finsTCP = new OmronFinsNet(device.getConfig().getIpAddress(), device.getConfig().getPort().intValue());
			finsTCP.SA1 = (byte) 0x00;
			finsTCP.DA1 = device.getConfig().getS7Rack().byteValue();
		}
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#init()
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			logger.debug("Inizializzazione comunicazione fins device");
			// Only Ethernet ports are accepted; any other port type fails initialization.
			if (!(portSettings instanceof EthernetPort)) {
				String error = "Il protocollo fins supporta solo connessioni ethernet (deviceId="+deviceConfig.getConfig().getDeviceId()+", portId="+deviceConfig.getConfig().getPort()+")";
				logger.error(error);
				throw new ProtocolInitException(error);
			}
			// UDP is connectionless, so only the TCP client needs ConnectServer; a failed result
			// becomes a ProtocolInitException carrying the library's message.
			if (!udpTransport) {
				OperateResult connection = this.finsTCP.ConnectServer();
				if (!connection.IsSuccess) {
					throw new ProtocolInitException(connection.ToMessageShowString()) ;
				}
			}
		} catch (Exception e) {
			// Any exception, including the ProtocolInitExceptions thrown above, is logged with its
			// stack trace and rethrown wrapped in a new ProtocolInitException.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#cleanup()
	 */
	@Override
	public void cleanup() {
		// Closing applies only to the TCP client, since the UDP client holds no connection here.
		if (!udpTransport) {
			finsTCP.ConnectClose();
		}
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#readData(java.util.List)
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		// Prepara la lista dei dati operativi ritornati al poller
		List<DeviceData> returnData = new ArrayList<DeviceData>();

		// Batch mode costs one request per string plus one per batch; the other branch costs one
		// request per variable.
		if (batchReadEnabled) {
			// Se non inizializzata, prepara la lista delle stringhe da leggere 
			if (this.stringVariables == null) {
				this.stringVariables = new ArrayList<Variable>();
				for (Variable var : variablesToRead) {
					FinsVariable finsVariable = (FinsVariable) var;
					if (finsVariable.getFinsDataType().compareTo(FinsDataType.STRING) == 0)
						this.stringVariables.add(var);
				}
			}
			// Se non inizializzato, prepara la lista delle variabili suddivise in batches
			if (this.batchList == null) {
				// FinsBatchSplitter groups the variables; each batch supplies a start variable, a
				// data type, a maximum element count and its member variables.
				FinsBatchSplitter batchSplitter = new FinsBatchSplitter(variablesToRead);
				this.batchList = batchSplitter.getBatches();
			}
	
			// esegue la lettura delle stringhe identificate
			for (Variable var : this.stringVariables) {
				FinsVariable finsVariable = (FinsVariable) var;
				OperateResultExOne<String> result = (udpTransport) ? finsUDP.ReadString(getAddressString(finsVariable),finsVariable.getStrLength().shortValue()) : finsTCP.ReadString(getAddressString(finsVariable),finsVariable.getStrLength().shortValue());
				String value = (result.IsSuccess) ? result.Content : null;
				returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
				
			}
			
			
			// per ogni batch preparato, esegue la lettura, stacca i valori e li rappresenta
			// nella lista di "ritorno"
			for (BatchReadData batch : this.batchList) {
				// Types with no case here, STRING among them, add nothing in this loop; strings
				// were already handled above.
				switch (batch.getDataType()) {
				case BOOLEAN:
					// A BOOLEAN batch whose first variable has a bit number is read as 16-bit
					// words and each variable's bit is extracted. Only the first variable is
					// checked, so one batch is assumed not to mix bit-in-word and plain boolean
					// variables.
					if (!batch.getVariablesList().isEmpty() && ((FinsVariable) batch.getVariablesList().get(0)).getBit() != null) { 
					// è un batch di dati int16 in realtà e devo eseguire una lettura di valori int16
						OperateResultExOne<short[]> result = (udpTransport) ? finsUDP.ReadInt16(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.ReadInt16(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
						// stacca i dati e li azzera sulla base dell'indirizzo iniziale
						for (Variable var : batch.getVariablesList()) {
							try {
								FinsVariable finsVar = (FinsVariable) var;
								// The index is the variable's address minus the batch start
								// address, one element per word. An index outside the returned
								// array throws, which is caught below, so that variable gets no
								// entry at all.
								Short value =  (result.IsSuccess) ? Short.valueOf(result.Content[this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())]) : null;
								if (value!=null) {
									// >> binds tighter than &, so this is (word >> bit) & 1: word
									// 0x0024 with bit 2 gives 1, with bit 3 gives 0. The result is
									// an Integer, not a Boolean.
									returnData.add(new DeviceData(var.getVariableId(), new Date(), value >> finsVar.getBit() & 0x01));
								} else {
									// value is null on this branch, so a failed read is reported
									// as a null entry.
									returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
								}
							} catch (Exception e) {
								// Only the message is logged, and the variable is left out of the
								// returned list.
								logger.error(e.getMessage());
							}
						}
					} else {
					// lettura di valori booleani
						OperateResultExOne<boolean[]> result = (udpTransport) ? finsUDP.ReadBool(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.ReadBool(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
						// stacca i dati e li azzera sulla base dell'indirizzo iniziale
						for (Variable var : batch.getVariablesList()) {
							try {
								FinsVariable finsVar = (FinsVariable) var;
								// Booleans are indexed by the plain address difference, one
								// element per address.
								Object value = (result.IsSuccess) ? Boolean.valueOf(result.Content[this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())]) : null;
								returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
							} catch (Exception e) {
								logger.error(e.getMessage());
							}
						}
					}
					break;
					
				case INT_16:
					// INT_16 holds one short per word, so the index is the address difference
					// itself.
					OperateResultExOne<short[]> result = (udpTransport) ? finsUDP.ReadInt16(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.ReadInt16(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
					// stacca i dati e li azzera sulla base dell'indirizzo iniziale
					for (Variable var : batch.getVariablesList()) {
						try {
							FinsVariable finsVar = (FinsVariable) var;
							Object value = (result.IsSuccess) ? Short.valueOf(result.Content[this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())]) : null;
							returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;

				case INT_32:
					OperateResultExOne<int[]> result1 = (udpTransport) ? finsUDP.ReadInt32(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.ReadInt32(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
					// stacca i dati e li azzera sulla base dell'indirizzo iniziale
					for (Variable var : batch.getVariablesList()) {
						try {
							FinsVariable finsVar = (FinsVariable) var;
							// Each int32 spans two words, so the word offset is halved: start 100
							// and variable 104 give index 2. An odd offset truncates to the
							// element starting one word earlier.
							Object value = (result1.IsSuccess) ? Integer.valueOf(result1.Content[(this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())) / 2]) : null;
							returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;

				case INT_64:
					OperateResultExOne<long[]> result2 = (udpTransport) ? finsUDP.ReadInt64(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.ReadInt64(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							FinsVariable finsVar = (FinsVariable) var;
							// Each int64 spans four words, hence the division by 4: start 200 and
							// variable 208 give index 2.
							Object value = (result2.IsSuccess) ? Long.valueOf(result2.Content[(this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())) / 4]) : null;
							returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;

				case FLOAT:
					OperateResultExOne<float[]> result3 = (udpTransport) ? finsUDP.ReadFloat(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.ReadFloat(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							FinsVariable finsVar = (FinsVariable) var;
							// A float spans two words like int32, so the same halving applies.
							Object value = (result3.IsSuccess) ? Float.valueOf(result3.Content[(this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())) / 2]) : null;
							returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;

				case DOUBLE:
					OperateResultExOne<double[]> result4 = (udpTransport) ? finsUDP.ReadDouble(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.ReadDouble(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							FinsVariable finsVar = (FinsVariable) var;
							// A double spans four words like int64, so the offset is divided by 4.
							Object value = (result4.IsSuccess) ? Double.valueOf(result4.Content[(this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())) / 4]) : null;
							returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;

				case BYTE:
					OperateResultExOne<byte[]> result5 = (udpTransport) ? finsUDP.Read(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead()) : finsTCP.Read(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
					for (Variable var : batch.getVariablesList()) {
						try {
							FinsVariable finsVar = (FinsVariable) var;
							// BYTE indexes the raw byte array by the plain address difference.
							Object value = (result5.IsSuccess) ? Byte.valueOf(result5.Content[this.traslateAddress(finsVar) - this.traslateAddress(batch.getStartVariable())]) : null;
							returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
					break;

				default:
					break;
				}
			}
		} else {
			// Lettura variabile per variabile
			for (Variable var : variablesToRead) {
				// Per-variable path: each variable goes to the static overload for the active
				// client, and read failures come back as null values, so each read variable still
				// gets an entry.
				FinsVariable finsVariable = (FinsVariable) var;
				Object result = (udpTransport) ? readData(finsUDP, finsVariable) : readData(finsTCP, finsVariable);
				returnData.add(new DeviceData(var.getVariableId(), new Date(), result));
			}
		}

		return returnData;
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#shutdown()
	 */
	@Override
	public void shutdown() {
		if (!udpTransport) {
			finsTCP.ConnectClose();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#onWebloggerRestart()
	 */
	@Override
	public void onWebloggerRestart() {
		// Only the TCP connection is dropped; the cached batch and string lists are kept.
		if (!udpTransport) {
			finsTCP.ConnectClose();
		}

		// Nothing else to do
	}

	/**
	 * Reads one variable with a single TCP request chosen by its FINS data type. It returns the
	 * boxed value, or null when the read fails, the type has no case, or an exception is thrown,
	 * which is logged.
	 */
	static public Object readData(OmronFinsNet finsTCP, FinsVariable var) {
		try {
			switch (var.getFinsDataType()) {
			case BOOLEAN:
				// A bit number turns a BOOLEAN into one bit of a 16-bit word, returned as Integer
				// 0 or 1 rather than as a Boolean.
				if (var.getBit() != null) {
					OperateResultExOne<Short> result = finsTCP.ReadInt16(getAddressString(var));
					if (result.IsSuccess) {
						return result.Content >> var.getBit() & 0x01;
					} else {
						return null;
					}
				} else {
					OperateResultExOne<Boolean> result = finsTCP.ReadBool(getAddressString(var));
					return (result.IsSuccess) ? result.Content : null;
				}
			case INT_16:
				OperateResultExOne<Short> result = finsTCP.ReadInt16(getAddressString(var));
				return (result.IsSuccess) ? result.Content : null;
			case INT_32:
				OperateResultExOne<Integer> result1 = finsTCP.ReadInt32(getAddressString(var));
				// With swap set, the value is reordered by Swapword. This INT_32 branch returns
				// the swapped number as its decimal text, while INT_64 and FLOAT convert the text
				// back to Long and Float. The isNumeric test ignores one leading minus sign.
				if (var.isSwap()!=null && var.isSwap() && result1.IsSuccess) {
					String swap = Swapword(result1.Content.toString(),var.getFinsDataType());
					return (StringUtils.isNumeric(StringUtils.removeStart(swap.trim(), "-"))) ?  swap  : null;
				}else {
					return (result1.IsSuccess) ? result1.Content : null;
				}
			case INT_64:
				OperateResultExOne<Long> result2 = finsTCP.ReadInt64(getAddressString(var));
				if (var.isSwap()!=null && var.isSwap() && result2.IsSuccess) {
					String swap = Swapword(result2.Content.toString(),var.getFinsDataType());
					return (StringUtils.isNumeric(StringUtils.removeStart(swap, "-"))) ? Long.valueOf(swap) : null;
				}else {
					return (result2.IsSuccess) ? result2.Content : null;
				}
			case FLOAT:
				OperateResultExOne<Float> result3 = finsTCP.ReadFloat(getAddressString(var));
				if (var.isSwap()!=null && var.isSwap() && result3.IsSuccess) {
					String swap = Swapword(result3.Content.toString(),var.getFinsDataType());
					return 	(NumberUtils.isNumber(swap)) ? Float.valueOf(Float.parseFloat(swap))   : null;			
				}else {
					return (result3.IsSuccess) ? result3.Content : null;
				}
			case DOUBLE:
				OperateResultExOne<Double> result4 = finsTCP.ReadDouble(getAddressString(var));
				if (var.isSwap()!=null && var.isSwap()) {
					String swap = Swapword(result4.Content.toString(),var.getFinsDataType());
					return (result4.IsSuccess) ? Double.valueOf(Double.parseDouble(swap))  : null;
				}else {
					return (result4.IsSuccess) ? result4.Content : null;
				}
			case BYTE:
				// BYTE reads getStrLength() bytes starting at the address and returns the whole
				// array.
				OperateResultExOne<byte[]> result5 = finsTCP.Read(getAddressString(var), var.getStrLength());
				return (result5.IsSuccess) ? result5.Content : null;
			case STRING:
				OperateResultExOne<String> result6 = finsTCP.ReadString(getAddressString(var), var.getStrLength().shortValue());
				return (result6.IsSuccess) ? result6.Content : null;
			default:
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	
	/**
	 * Mirrors the TCP overload case for case, sending the same requests through the UDP client.
	 */
	static public Object readData(OmronFinsUdp finsUPD, FinsVariable var) {
		try {
			switch (var.getFinsDataType()) {
			case BOOLEAN:
				if (var.getBit() != null) {
					OperateResultExOne<Short> result = finsUPD.ReadInt16(getAddressString(var));
					if (result.IsSuccess) {
						return  result.Content >> var.getBit() & 0x01;
					} else {
						return null;
					}
				} else {
					OperateResultExOne<Boolean> result = finsUPD.ReadBool(getAddressString(var));
					return (result.IsSuccess) ? result.Content : null;
				}
			case INT_16:
				OperateResultExOne<Short> result = finsUPD.ReadInt16(getAddressString(var));
				return (result.IsSuccess) ? result.Content : null;
			case INT_32:
				OperateResultExOne<Integer> result1 = finsUPD.ReadInt32(getAddressString(var));
				if (var.isSwap()!=null && var.isSwap() && result1.IsSuccess) {
					String swap = Swapword(result1.Content.toString(),var.getFinsDataType());
					return (StringUtils.isNumeric(StringUtils.removeStart(swap.trim(), "-"))) ?  swap  : null;
				}else {
					return (result1.IsSuccess) ? result1.Content : null;
				}	
			case INT_64:
				OperateResultExOne<Long> result2 = finsUPD.ReadInt64(getAddressString(var));
				if (var.isSwap()!=null && var.isSwap() && result2.IsSuccess) {
					String swap = Swapword(result2.Content.toString(),var.getFinsDataType());
					return (StringUtils.isNumeric(StringUtils.removeStart(swap, "-"))) ? Long.valueOf(swap) : null;
				}else {
					return (result2.IsSuccess) ? result2.Content : null;
				}
			case FLOAT:
				OperateResultExOne<Float> result3 = finsUPD.ReadFloat(getAddressString(var));
				if (var.isSwap()!=null && var.isSwap() && result3.IsSuccess) {
					String swap = Swapword(result3.Content.toString(),var.getFinsDataType());
					return 	(NumberUtils.isNumber(swap)) ?  Float.valueOf(Float.parseFloat(swap))   : null;			
				}else {
					return (result3.IsSuccess) ? result3.Content : null;
				}
			case DOUBLE:
				OperateResultExOne<Double> result4 = finsUPD.ReadDouble(getAddressString(var));
				if (var.isSwap()!=null && var.isSwap()) {
					String swap = Swapword(result4.Content.toString(),var.getFinsDataType());
					return (result4.IsSuccess) ? Double.valueOf(Double.parseDouble(swap))  : null;
				}else {
					return (result4.IsSuccess) ? result4.Content : null;
				}
			case BYTE:
				OperateResultExOne<byte[]> result5 = finsUPD.Read(getAddressString(var), var.getStrLength());
				return (result5.IsSuccess) ? result5.Content : null;
			case STRING:
				OperateResultExOne<String> result6 = finsUPD.ReadString(getAddressString(var), var.getStrLength().shortValue());
				return (result6.IsSuccess) ? result6.Content : null;
			default:
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	
	/**
	 * Reorders the 16-bit words of a number given as decimal text and returns the result as
	 * decimal text. The text is parsed to the given type, written big-endian by the helpers below,
	 * its words reversed with the two bytes inside each word kept in place, and read back
	 * big-endian. A parse failure throws NumberFormatException to the caller.
	 */
	public static String Swapword(String numeric,FinsDataType finsdatatype) {	
		Integer numericint;
		Float numericfloat;
		Double numericdouble;	
		Long numericlong;	
		byte[] bytes;
		switch (finsdatatype) {
		case INT_32:
			numericint = Integer.parseInt(numeric);
			bytes = intToByteArray(numericint);
			break;
		case INT_64:
			numericlong = Long.parseLong(numeric);
			bytes = longToBytes(numericlong);
			break;
		case FLOAT:
			numericfloat = Float.parseFloat(numeric);
			bytes = floatToBytes(numericfloat);
			break;
		case DOUBLE:
			numericdouble = Double.parseDouble(numeric);	
			bytes = doubleToBytes(numericdouble);
			break;
		default :  bytes = new byte[1];
		break;
		}  
		// scambia le word (coppie di byte) mantenendo l'ordine dei byte all'interno di ciascuna word
		byte[] swapped = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			int parity = i % 2;
			// Byte i goes to the mirrored word slot while keeping its place inside the word: four
			// bytes A B C D become C D A B, and eight bytes in words W0 W1 W2 W3 become W3 W2 W1
			// W0.
			swapped[bytes.length-2-2*(i/2)+parity] = bytes[i];
		}
		ByteBuffer buffer = ByteBuffer.wrap(swapped);
		String result = null;
		switch (finsdatatype) {
		case INT_32:
			// Example: int 65538 has words 0x0001 and 0x0002; swapped it becomes 0x00020001,
			// returned as "131073".
			result = new String(buffer.getInt()+ "");
			break;
		case INT_64:
			result = new String(buffer.getLong()+"");
			break;
		case FLOAT:
			result = new String(buffer.getFloat()+"");
			break;
		case DOUBLE:
			result = new String(buffer.getDouble()+"");	
			break;
		default : 
			result = null; 
		break;
		}  

		return result;
	}


	/**
	 * ByteBuffer writes big-endian by default, matching the big-endian getLong, getFloat and
	 * getDouble in Swapword.
	 */
	public static byte[] longToBytes(long x) {
		ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
		buffer.putLong(x);
		return buffer.array();
	}

	public static byte[] floatToBytes(float x) {
		ByteBuffer buffer = ByteBuffer.allocate(Float.BYTES);
		buffer.putFloat(x);
		return buffer.array();
	}

	public static byte[] doubleToBytes(double x) {
		ByteBuffer buffer = ByteBuffer.allocate(Double.BYTES);
		buffer.putDouble(x);
		return buffer.array();
	}

	/**
	 * Also big-endian, since DataOutputStream.writeInt writes the high byte first; the IOException
	 * path only logs.
	 */
	private static byte[] intToByteArray(int i){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bos);
		try{
			dos.writeInt(i);
			dos.flush();
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return bos.toByteArray();
	}



	/**
	 * Turns each pair of hex digits into one character, e.g. "4142" gives "AB". The input length
	 * must be even, or the last substring call throws.
	 */
	public static String TOASCII(String query) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < query.length(); i += 2) {
			String s = query.substring(i, i + 2);
			int n = Integer.valueOf(s, 16); //Convert from hex to decimal
			builder.append((char) n);
		}

		return builder.toString();
	}


	
	private static String getAddressString(FinsVariable finsVar) {
		// Concatenates area and address into the library's address text, so an area whose text is
		// D with address 100 gives D100.
		return finsVar.getMemArea() + finsVar.getAddress();
	}
 

	/**
	 * Numeric address used for batch offsets; a non-numeric address is logged and counts as 0.
	 */
	private int traslateAddress(FinsVariable var) {
		try {
			return Integer.parseInt(var.getAddress());
		} catch (NumberFormatException e) {
			logger.error(e.getMessage());
			return 0;
		}
	}
}
