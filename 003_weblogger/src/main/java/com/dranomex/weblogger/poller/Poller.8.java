package com.dranomex.weblogger.poller;

import HslCommunication.Core.Types.OperateResult;
import HslCommunication.Core.Types.OperateResultExOne;
import HslCommunication.Profinet.Omron.OmronFinsNet;
import HslCommunication.Profinet.Omron.OmronFinsUdp;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.fins.protocolcontroller.FinsProtocolController;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsVariable;
import com.dranomex.weblogger.protocol.melsec.protocolcontroller.MelsecConnector;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.writer.FinsWriteQueue;
import com.dranomex.weblogger.writer.MelsecWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that serves the devices attached to one port. It drains their FINS and Melsec write
 * queues and restarts them on request.
 */
public class Poller extends Thread implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(Poller.class);
	private final List<Device> devices = new LinkedList<Device>();
	private final Port portSettings;
 
	/**
	 * Drains the FINS write queue of every device, opening one client per device that has at least
	 * one pending write. It returns one DeviceData per successful write, holding the value read
	 * back from the device.
	 */
	private List<DeviceData> doFinsWrite() {
		FinsWriteQueue writeQueue = WebLoggerRegistry.get(FinsWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device: devices) {
			// The queue is polled before any connection is made, so a device with nothing to write
			// is never contacted.
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				logger.debug("Esecuzione scritture Fins per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				int port = xcfgDevice.getConfig().getPort();
				// Only the exact string "UDP" selects UDP; null or any other value falls back to
				// TCP.
				boolean udpTransport = xcfgDevice.getConfig().getTransport() != null && xcfgDevice.getConfig().getTransport().equals("UDP");
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				OmronFinsUdp finsUDP = null;
				OmronFinsNet finsTCP = null;
				if (udpTransport) {
					finsUDP = new OmronFinsUdp(ip,port);
					// The S7 rack setting is reused to supply DA1. SA1 is fixed at 1 for UDP and 0
					// for TCP.
					finsUDP.SA1 = 1;
					finsUDP.DA1 = xcfgDevice.getConfig().getS7Rack().byteValue();
				} else {
					finsTCP = new OmronFinsNet(ip,port);
					finsTCP.setSA1((byte)0);
					finsTCP.DA1 = xcfgDevice.getConfig().getS7Rack().byteValue();
					// Only the TCP client is connected explicitly. Its connection is closed after
					// the queue is drained.
					OperateResult connection = finsTCP.ConnectServer(); 
					if (!connection.IsSuccess) {
						logger.error("Errore nell'avvio della comunicazione Fins");
						throw new Exception("Impossibile connettere il device Fins");
					}
				}
				// Every path through this loop polls the next item before looping again. Without
				// that, the same item would be retried forever.
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		        	if (!(varToWrite instanceof FinsVariable) || !variableIsInRange) {
		        		logger.error("La variabile {} del device {} non è Fins quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        		if (!variableIsInRange)
		        			logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
		        		writeData = writeQueue.poll(device.getDeviceId());
		        		continue;
		        	}
		        	try {
		        		FinsVariable finsVar = (FinsVariable)varToWrite;
		        		OperateResult res = null;
		        		logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
		        		if (finsVar.isWrite()) {
		        			// The address string is the memory area followed by the address, e.g.
		        			// "D" and "100" give "D100".
		        			String addr = finsVar.getMemArea() + finsVar.getAddress();
		        			try {
			            		switch (finsVar.getFinsDataType()) {
				        			case BOOLEAN:
				        				// A boolean with a bit number is a read-modify-write of
				        				// the whole 16-bit word. If the read fails, res stays
				        				// null, so nothing is re-read or reported for this item.
				        				if (finsVar.getBit() != null) {
				        					OperateResultExOne<Short> value = udpTransport ? finsUDP.ReadInt16(addr) : finsTCP.ReadInt16(addr);
				        					if (value.IsSuccess) {
				        						String strValueToWrite = writeData.getVariableValue().toString();
					        					// Only "false" (in any case) and "0" mean false. Any
					        					// other text, including "no" or "", means true.
					        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        						// For bit 3 the set mask is 8 (0x0008). The clear
				        						// mask is 65535 - 8 = 65527, which is -9 as a short
				        						// (0xFFF7). OR-ing with the first sets the bit;
				        						// AND-ing with the second clears it and keeps the
				        						// other 15 bits.
				        						short bitmask = (bool) ? (short)Math.pow(2d, finsVar.getBit()) : (short)(65535 - (short)Math.pow(2d, finsVar.getBit()));
				        						short valToWrite = (bool) ? (short)(value.Content | bitmask) : (short)(value.Content & bitmask);
				        						res = udpTransport ? finsUDP.Write(addr, valToWrite) : finsTCP.Write(addr, valToWrite);
				        					}
				        				} else {
				        					String strValueToWrite = writeData.getVariableValue().toString();
				        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        					res = udpTransport ? finsUDP.Write(addr, bool) : finsTCP.Write(addr, bool);
				        				}
				        				break;
				        			case INT_16:
				        				// Numeric values are expected as BigDecimal. shortValue()
				        				// keeps only the low 16 bits, so 70000 would be sent as
				        				// 4464.
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).shortValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).shortValue());
				        				break;
				        			case INT_32:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).intValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).intValue());
				        				break;
				        			case INT_64:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).longValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).longValue());
				        				break;
				        			case FLOAT:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).floatValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).floatValue());
				        				break;
				        			case DOUBLE:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).doubleValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).doubleValue());
				        				break;
				        			case STRING:
				        				// A null or empty value writes an empty string rather than
				        				// calling toString() on null.
				        				if (writeData.getVariableValue() == null || StringUtils.isEmpty(writeData.getVariableValue().toString())) {
				        					res = udpTransport ? finsUDP.WriteUnicodeString(addr, "") : finsTCP.WriteUnicodeString(addr, "");
				        				} else
				        					res = udpTransport ? finsUDP.WriteUnicodeString(addr,writeData.getVariableValue().toString()) : finsTCP.WriteUnicodeString(addr,writeData.getVariableValue().toString());
				        				break;
			        				default:
			        					throw new NotWritableException(finsVar.getVariableId());
			            		}
		        			} catch (Exception e) {
								logger.error(e.getMessage());
								return null;
							}
		        		}
		        		logger.debug("Rilettura variabile appena scritta");
		        		//rileggo la variabile appena scritta
		        		if (res != null && res.IsSuccess) {
		        			// The value is read back only after the write reports success, and it
		        			// is stamped with the current time.
		        			Object reRead = udpTransport ? FinsProtocolController.readData(finsUDP, finsVar) : FinsProtocolController.readData(finsTCP, finsVar);
		        			updatedData.add(new DeviceData(finsVar.getVariableId(), new Date(), reRead));
		        		}
	        			
		        	} catch (NotWritableException e) {
		        		logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        	}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				// The UDP client is never explicitly connected, so only the TCP client is closed
				// here.
				if (finsTCP != null) finsTCP.ConnectClose();
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fins", e);
			}
		}
		return updatedData;
	}
	
	/**
	 * Melsec counterpart of doFinsWrite. It uses one connector per device with pending writes and
	 * returns a DeviceData entry for each write that the connector reported as successful.
	 */
	private List<DeviceData> doMelsecWrite() {
		MelsecWriteQueue writeQueue = WebLoggerRegistry.get(MelsecWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device: devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				logger.debug("Esecuzione scritture Melsec per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				int port = xcfgDevice.getConfig().getPort();
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// Rack becomes the network number and slot becomes the station number; each
				// defaults to 0 when unset.
				int networkNumber = xcfgDevice.getConfig().getS7Rack() != null ? xcfgDevice.getConfig().getS7Rack().intValue() : 0;
				int stationNumber = xcfgDevice.getConfig().getS7Slot() != null ? xcfgDevice.getConfig().getS7Slot().intValue() : 0;
				// valueOf throws for an unknown PLC type name. The outer catch logs it and moves
				// on to the next device.
				MelsecConnector melsecPlc = new MelsecConnector(MelsecConnector.MELSEC_TYPE.valueOf(xcfgDevice.getConfig().getMelsecPlcType()));
				boolean connection = melsecPlc.connectServer(ip, port, networkNumber, stationNumber);
				if (!connection) {
					logger.error("Errore nell'avvio della comunicazione Melsec");
					throw new Exception("Impossibile connettere il device Melsec");
				}
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		        	if (!(varToWrite instanceof MelsecVariable) || !variableIsInRange) {
		        		logger.error("La variabile {} del device {} non è Melsec quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        		if (!variableIsInRange)
		        			logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
		        		writeData = writeQueue.poll(device.getDeviceId());
		        		continue;
		        	}
		        	try {
		        		MelsecVariable melsecVar = (MelsecVariable)varToWrite;
		        		Boolean writeResult = null;
		        		logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
		        		if (melsecVar.isWrite()) {
		        			String addr = melsecVar.getMemArea() + melsecVar.getAddress();
		        			try {
			            		switch (melsecVar.getMelsecDataType()) {
				        			case BOOLEAN:
				        				// In these areas bits can only be reached through a 16-bit
				        				// word, so booleans there use the same read-modify-write
				        				// as the FINS path. The match is exact and case-sensitive.
				        				List<String> wordAccessMemAreas = Arrays.asList("W","D","C","T","Z","S","R");
				        				String memArea = melsecVar.getMemArea();
				        				if (wordAccessMemAreas.contains(memArea)) {
				        					OperateResultExOne<Short> value = melsecPlc.ReadInt16(addr);
				        					if (value.IsSuccess) {
				        						String strValueToWrite = writeData.getVariableValue().toString();
					        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        						// Same mask arithmetic as for FINS: bit 3 gives 8 to
				        						// set and 0xFFF7 to clear.
				        						short bitmask = (bool) ? (short)Math.pow(2d, melsecVar.getBit()) : (short)(65535 - (short)Math.pow(2d, melsecVar.getBit()));
				        						short valToWrite = (bool) ? (short)(value.Content | bitmask) : (short)(value.Content & bitmask);
				        						writeResult = melsecPlc.WriteInt16(addr, valToWrite);
				        					}
				        				} else {
				        					String strValueToWrite = writeData.getVariableValue().toString();
				        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        					writeResult = melsecPlc.WriteBool(addr, bool);
				        				}
				        				break;
				        			case INT_16:
				        				writeResult = melsecPlc.WriteInt16(addr, ((BigDecimal)writeData.getVariableValue()).shortValue());
				        				break;
				        			case INT_32:
				        				writeResult = melsecPlc.WriteInt32(addr, ((BigDecimal)writeData.getVariableValue()).intValue());
				        				break;
				        			case INT_64:
				        				writeResult = melsecPlc.WriteInt64(addr, ((BigDecimal)writeData.getVariableValue()).longValue());
				        				break;
				        			case FLOAT:
				        				writeResult = melsecPlc.WriteFloat(addr, ((BigDecimal)writeData.getVariableValue()).floatValue());
				        				break;
				        			case DOUBLE:
				        				writeResult = melsecPlc.WriteDouble(addr, ((BigDecimal)writeData.getVariableValue()).doubleValue());
				        				break;
				        			case STRING:
				        				// The configured string length is passed with the text.
				        				writeResult = melsecPlc.WriteString(addr, writeData.getVariableValue().toString(), melsecVar.getStrLength());
				        				break;
			        				default:
			        					throw new NotWritableException(melsecVar.getVariableId());
			            		}
		        			} catch (Exception e) {
								logger.error(e.getMessage());
								return null;
							}
		        		}
		        		logger.debug("Rilettura variabile appena scritta");
		        		//rileggo la variabile appena scritta
		        		if (writeResult != null && writeResult) {
		        			Object reRead = null;
		        			switch (melsecVar.getMelsecDataType()) {
		        			case BYTE:
		        				OperateResultExOne<byte[]> valueByte = melsecPlc.Read(getAddressString(melsecVar), melsecVar.getStrLength());
		        				reRead = valueByte.IsSuccess ? valueByte.Content : null;
		        			case BOOLEAN:
		        				List<String> onlyWordAccessMemAreas = Arrays.asList("W","D","C","T","Z","S","R");
			        			if (onlyWordAccessMemAreas.contains(melsecVar.getMemArea().toUpperCase())) { 
			        				OperateResultExOne<Short> value = melsecPlc.ReadInt16(getAddressString(melsecVar));
				        			if (value.IsSuccess) {
				        				// Shift and mask extract one bit, e.g. word 0x0008 with
				        				// bit 3 gives 1.
				        				reRead = ((value.Content >> melsecVar.getBit()) & 1);
				        			} else {
				        				reRead = null;
				        			}
			        			} else {
				        			OperateResultExOne<Boolean> value = melsecPlc.ReadBool(getAddressString(melsecVar));
				        			reRead = value.IsSuccess ? value.Content : null;
			        			}
		        			case INT_16:
		        				OperateResultExOne<Short> value16 = melsecPlc.ReadInt16(getAddressString(melsecVar));
		        				reRead = value16.IsSuccess ? value16.Content : null;
		        			case INT_32:
		        				OperateResultExOne<Integer> value32 = melsecPlc.ReadInt32(getAddressString(melsecVar));
		        				reRead = value32.IsSuccess ? value32.Content : null;
		        			case INT_64:
		        				OperateResultExOne<Long> value64 = melsecPlc.ReadInt64(getAddressString(melsecVar));
		        				reRead = value64.IsSuccess ? value64.Content : null;
		        			case FLOAT:
		        				OperateResultExOne<Float> valueFloat = melsecPlc.ReadFloat(getAddressString(melsecVar));
		        				reRead = valueFloat.IsSuccess ? valueFloat.Content : null;
		        			case DOUBLE:
		        				OperateResultExOne<Double> valueDouble = melsecPlc.ReadDouble(getAddressString(melsecVar));
		        				reRead = valueDouble.IsSuccess ? valueDouble.Content : null;
		        			case STRING:
		                		OperateResultExOne<String> valueStr = melsecPlc.ReadString(getAddressString(melsecVar), melsecVar.getStrLength());
		        				reRead = valueStr.IsSuccess ? valueStr.Content : null;
		        				break;
							default:
								break;
		                	}
		        			reRead = null;
		        			updatedData.add(new DeviceData(melsecVar.getVariableId(), new Date(), reRead));
		        		}
	        			
		        	} catch (NotWritableException e) {
		        		logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        	}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				if (melsecPlc != null) melsecPlc.closeConn();
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Melsec", e);
			}
		}
		return updatedData;
	}
	
	/**
	 * Builds the same memory-area-plus-address string used for writes, e.g. "D100".
	 */
	private static String getAddressString(MelsecVariable melsecVar) {
		return melsecVar.getMemArea() + melsecVar.getAddress();
	}

	/**
	 * Procedura di restart pollers
	 */
	public void restartPollers() {
		logger.debug("Restart del poller sulla porta {}",portSettings.getPortId());
		
		for (Device device : devices) {
			try {
				device.onWebloggerRestart();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

}
