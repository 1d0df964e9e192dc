package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.ethernetip.schema.xmod.EthernetipVariable;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPartManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucRequests;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasRequests;
import com.dranomex.weblogger.protocol.focas.schema.xmod.FocasVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.dranomex.weblogger.protocol.nidaqmx.protocolcontroller.NidaqmxRequests;
import com.dranomex.weblogger.protocol.nidaqmx.schema.xmod.NidaqmxVariable;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.writer.EthernetipWriteQueue;
import com.dranomex.weblogger.writer.FanucWriteQueue;
import com.dranomex.weblogger.writer.FocasWriteQueue;
import com.dranomex.weblogger.writer.NidaqmxWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.writer.VirtualVariableWriteQueue;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;

import etherip.EtherNetIP;
import etherip.types.CIPData;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per device, drains the per-protocol write queues, writes each queued value, and reports the
 * values read back.
 */
public class Poller extends Thread implements Runnable {

	private static final Logger					logger							= LoggerFactory.getLogger(Poller.class);

	private final List<Device>					devices							= new LinkedList<>();

	/**
	 * For each device with queued EtherNet/IP writes, this opens one TCP connection and drains
	 * that device's queue, writing and then re-reading each value. It returns the re-read values.
	 */
	private List<DeviceData> doEthernetipWrite() throws InterruptedException{
		
		EthernetipWriteQueue writeQueue = WebLoggerRegistry.get(EthernetipWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		EtherNetIP plc = null;
		
		for(Device device : devices) {
			
			// This first poll decides whether a connection is opened at all. Devices with nothing
			// queued cost no connection. The polled item is handled first in the loop below, not
			// lost.
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture EthernetIp per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				// Slot falls back to 0 when the configuration has none.
				int slot = deviceXcfgConfig.getS7Slot() != null ? deviceXcfgConfig.getS7Slot()
						: 0;
				
				plc = new EtherNetIP(deviceXcfgConfig.getIpAddress(), slot);
				
				plc.connectTcp();

				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				// The queue is drained until poll returns null, so items queued during the loop
				// are also written in this pass.
				while(writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					// Values of the wrong protocol or out of range are dropped with no write and
					// no DeviceData. The poll before continue is required; without it the loop
					// would handle the same item forever.
					if(!(varToWrite instanceof EthernetipVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è EthernetIP quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {
						
						EthernetipVariable var = (EthernetipVariable) varToWrite;
						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						CIPData value = null;
						// The tag is read first, and the returned object is filled with the new
						// value and written back. This way the written data keeps the type the
						// controller reported for the tag.
						value = plc.readTag(var.getTagName());

						// Expected value types: BOOL needs a Boolean, integer and date/time types
						// need a BigDecimal, and REAL/LREAL need a BigDecimal. STRUCT types accept
						// anything through toString. A mismatched type throws ClassCastException,
						// which the RuntimeException handler logs before moving to the next item.
						switch(var.getDataType()) {
							case "BOOL":
								value.set(slot, ((boolean) writeData.getVariableValue() ? 1 : 0));
								break;
							case "BYTE":
							case "WORD":
							case "DWORD":
							case "LWORD":
							case "DATE":							
							case "TIME":
							case "DATE_AND_TIME":
							case "TIME_OF_DAY":
							case "SINT":
							case "INT":
							case "DINT":
							case "USINT":
							case "UINT":
							case "UDINT":
							case "LINT":
							case "ULINT":
								// toBigInteger drops the fraction toward zero: 12.7 becomes 12,
								// and -3.9 becomes -3.
								value.set(slot, ((BigDecimal) writeData.getVariableValue()).toBigInteger());
								break;
							case "REAL":
							case "LREAL":
								value.set(slot, (BigDecimal) writeData.getVariableValue());
								break;
							case "STRUCT":
							case "STRUCT_STRING":
								value.setString(writeData.getVariableValue().toString());
								break;
							default:
								throw new NotWritableException(var.getVariableId());
						}
						
						plc.writeTag(var.getTagName(), value);
						
						logger.debug("Rilettura variabile appena scritta");
						
						// The tag is read again after the write, so the returned DeviceData holds
						// what the controller now reports, not the requested value.
						CIPData updated = plc.readTag(var.getTagName());
						
						switch(var.getDataType()) {
							case "BOOL":
								// parseBoolean yields true only for the text "true" in any case;
								// every other text yields false.
								updatedData.add(new DeviceData(var.getVariableId(), new Date(), Boolean.parseBoolean(updated.toString())));
								break;
							case "REAL":
							case "LREAL":
								updatedData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(updated.toString())));
								break;
							case "STRUCT":
							case "STRUCT_STRING":
								updatedData.add(new DeviceData(var.getVariableId(), new Date(), updated.getString()));
								break;
							default:
								// All non-BOOL, non-real, non-struct types are parsed as
								// BigInteger. A parse failure lands in the RuntimeException
								// handler, and the item yields no DeviceData.
								updatedData.add(new DeviceData(var.getVariableId(), new Date(),new BigInteger(updated.toString())));
								break;
						}
						
					} catch(NotWritableException e) {
						logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
					} catch(InterruptedException e) {
						// Rethrown rather than logged so an interruption leaves the per-item loop.
						throw e;
					} catch(IOException e) {
						logger.error("Errore durante la scrittura dati sul device", e);
					} catch(ModbusTransportException e) {
						if(e.getCause() instanceof IOException) {
							logger.error("Errore durante la scrittura dati sul device", e);
						}
						// An interruption wrapped in a transport exception is unwrapped and
						// rethrown like a direct one.
						if(e.getCause() instanceof InterruptedException) {
							logger.debug("Richiesta interruzione scansione device");
							throw (InterruptedException) e.getCause();
						}
					} catch(ErrorResponseException e) {
						logger.error("La risposta ottenuta è un errore", e);
					} catch(RuntimeException e) {
						logger.error("Errore imprevisto durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione EthernetIP", e);
			} finally {
				// Closing happens whether or not the writes succeeded. Errors from close are
				// ignored so that the remaining devices are still served.
				if(plc != null) {
					logger.debug("Disconnessione comunicazione EthernetIP");
					try {
						plc.close();
					}catch (Exception e) {
						//ignore
					}
				}
			}
			
		}
		
		return updatedData;
		
	}
	
	
	private List<DeviceData> doFanucWrite() throws InterruptedException{
		
		FanucWriteQueue writeQueue = WebLoggerRegistry.get(FanucWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture Fanuc per il device {}", device.getDeviceId());
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				
				String ip = WebLoggerRegistry.get(WebLoggerConfig.class)
						.getConfig("weblogger.properties")
						.getString("fanucCommunicatorSocketAddr", "127.0.0.1");
				int port = WebLoggerRegistry.get(WebLoggerConfig.class)
						.getConfig("weblogger.properties")
						.getInt("fanucCommunicatorSocketPort", 5555);
				
				FanucPartManager fanucManager = new FanucPartManager(ip, port, 2000);
				
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				while(writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					if(!(varToWrite instanceof FanucVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è Fanuc quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {

						String retValue = "";
						
						// The value must be a BigDecimal. A ClassCastException is not caught by
						// the inner handlers, so it reaches the outer catch and stops this
						// device's remaining writes for this pass. Items still queued stay for the
						// next call.
						BigDecimal toWrite =(BigDecimal)writeData.getVariableValue();						
						
						FanucVariable var = (FanucVariable) varToWrite;
						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						
						// Without the write flag or a write function nothing is sent, but the
						// variable is still re-read and its current value returned.
						if(var.isWrite() && !StringUtils.isEmpty(var.getWriteFunction())) {
							
							// Only these two write functions are supported, matched ignoring case.
							// Params are parsed as shorts (-32768..32767); a non-numeric or
							// out-of-range param throws NumberFormatException, which also leaves
							// the item loop through the outer catch.
							if(var.getWriteFunction().equalsIgnoreCase("cnc_wrmacro")){
								retValue = fanucManager.sendCallToFanuc(ip, 
										port, 
										FanucRequests.setMacroRequest(
												Short.parseShort(var.getParam1()),												
												toWrite.doubleValue()));
							}else if(var.getWriteFunction().equalsIgnoreCase("pmc_wrpmcrng")){
								// intValue drops the fraction, so 7.9 is written as 7.
								retValue = fanucManager.sendCallToFanuc(ip, 
										port, 
										FanucRequests.setPlcRequest(
												toWrite.intValue(),
												Short.parseShort(var.getParam1()),												
												Short.parseShort(var.getParam2()),
												Short.parseShort(var.getParam3()),
												Short.valueOf(var.getParam4())));
							}else{
								throw new NotWritableException(var.getVariableId());
							}
							
							// A reply of "0" means success. Any other reply becomes an
							// IOException, is logged, and produces no read-back for that item.
							if(!retValue.equalsIgnoreCase("0"))
								throw new IOException();
							
						}
						
						logger.debug("Rilettura variabile appena scritta");
						
						retValue = fanucManager.sendCallToFanuc(ip, 
								port, 
								FanucRequests.getCompiledRequest(var));
						
						// The read-back reply must parse as a BigDecimal. If it does not, the
						// NumberFormatException escapes the inner catch like a bad param.
						updatedData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(retValue)));
						
						
					} catch(NotWritableException e) {
						logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
					} catch(IOException e) {
						logger.error("Errore durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fanuc", e);
			} 
			
		}
		
		return updatedData;
		
	}
	
	/**
	 * The FOCAS connection is opened lazily and reused for every item of the device. Each item is
	 * caught on its own, so one failing item does not stop the others.
	 */
	private List<DeviceData> doFocasWrite() throws InterruptedException{
		
		FocasWriteQueue writeQueue = WebLoggerRegistry.get(FocasWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture Focas per il device {}", device.getDeviceId());
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				FocasRequests requests = new FocasRequests(xcfgDevice);
				
				while(writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					if(!(varToWrite instanceof FocasVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è Fanuc quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {

						FocasVariable var = (FocasVariable) varToWrite;
						
						// A failed connect is caught per item, so the next item tries to connect
						// again.
						if(!requests.isConnected()){
							requests.sendConnectRequest();
						}
						
						//check if i need to change the Path to Read / Write the variable
						if(requests.getCurrentPath() != var.getPath()){
							requests.changePath(var.getPath());
						}
						
						BigDecimal toWrite =(BigDecimal)writeData.getVariableValue();	

						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						
						if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())) {
							
							requests.makeWriteRequest(var, toWrite);
							
						}
						
						logger.debug("Rilettura variabile appena scritta");
						
						Object retValue = null;
						
						retValue = requests.makeReadRequest(var);
						
						updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						
						
					} catch(Exception e) {
						logger.error("Errore durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fanuc", e);
			} 
			
		}
		
		return updatedData;
		
	}
	
	private List<DeviceData> doNidaqmxWrite() throws InterruptedException{
		
		NidaqmxWriteQueue writeQueue = WebLoggerRegistry.get(NidaqmxWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture Nidaqmx per il device {}", device.getDeviceId());
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				NidaqmxRequests requests = new NidaqmxRequests(xcfgDevice);
				
				while(writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					if(!(varToWrite instanceof NidaqmxVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è Nidaqmx quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {

						NidaqmxVariable var = (NidaqmxVariable) varToWrite;
						
						if(!requests.isConnected()){
							requests.sendConnectRequest();
						}
						
						// NI-DAQmx values must be Boolean. Any other type fails the cast and is
						// logged by the per-item catch.
						Boolean toWrite =(Boolean)writeData.getVariableValue();	

						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						
						if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())) {
							
							requests.makeWriteRequest(var, toWrite);
							
						}
						
						logger.debug("Rilettura variabile appena scritta");
						
						Object retValue = null;
						
						retValue = requests.makeReadRequest(var);
						
						updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						
						
					} catch(Exception e) {
						logger.error("Errore durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Nidaqmx", e);
			} 
			
		}
		
		return updatedData;
		
	}
	
	
	/**
	 * Virtual variables need no device connection; the value is stored straight into the
	 * DataBuffer. Items that are not virtual variables are drained and dropped without a log.
	 */
	private List<DeviceData> doVirtualVariableWrite(){
		
		VirtualVariableWriteQueue writeQueue = WebLoggerRegistry.get(VirtualVariableWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/YY HH:mm:ss");
		Date d = new Date();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());

				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
				
				while(writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					if(varToWrite instanceof XmodVirtualVariable){
						
						// Both timestamps are the time of this write, keyed by the device and
						// variable global id.
						dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(), writeData.getVariableId()), new Date(), new Date(), writeData.getVariableValue(),true);
					}
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione", e);
				// After a failure it waits 5 seconds before the next device. An interruption
				// during the wait is logged and the loop continues.
				try {
					sleep(5000);
				} catch (Exception e2) {
					logger.error(e.getMessage());
				}
			}		
		}
		
		return updatedData;
		
	}
	
	
}
