package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.cigiemme.protocolcontroller.CigiemmeSocketRequestor;
import com.dranomex.weblogger.protocol.cigiemme.schema.xmod.CigiemmeVariable;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainRequests;
import com.dranomex.weblogger.protocol.heidenhain.schema.xmod.HeidenhainVariable;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasRequests;
import com.dranomex.weblogger.protocol.meldas.schema.xmod.MeldasVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.dranomex.weblogger.protocol.pvi.protocolcontroller.PviRequests;
import com.dranomex.weblogger.protocol.pvi.schema.xmod.PviVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.writer.CigiemmeWriteQueue;
import com.dranomex.weblogger.writer.HeidenhainWriteQueue;
import com.dranomex.weblogger.writer.MeldasWriteQueue;
import com.dranomex.weblogger.writer.PviWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Poller extends Thread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private final List<Device> devices = new LinkedList<>();
	private final Port portSettings;
	
	/**
	 * Drains the Cigiemme write queue of each device. Nothing is sent for ordinary variables:
	 * their value is only stored in the DataBuffer. The returned list is always empty.
	 */
	private List<DeviceData> doCigiemmeWrite() {
		//esecuzione scritture su device (se ci sono)
		CigiemmeWriteQueue cgmWriteQueue = WebLoggerRegistry.get(CigiemmeWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		// The date is taken once, so every trigger response written in one call carries the same
		// timestamp.
		SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		Date date =new Date();
		for (Device device : devices) {
			//verifico se ci sono scritture bufferizzate
			VariableWriteData writeData = cgmWriteQueue.poll(device.getDeviceId());
			// Devices with nothing queued are skipped without loading their configuration.
			if(writeData == null){
				continue;
				}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				//Le scritture vengono eseguite solo se la linea è di tipo Ethernet
				if (portSettings instanceof EthernetPort){
					// Reached only on an Ethernet line. Otherwise the write polled above is
					// dropped and the rest stay queued for later calls.
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					while(writeData != null){
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						
						if (varToWrite instanceof CigiemmeVariable){
							CigiemmeVariable cgmVar=(CigiemmeVariable)varToWrite;
							logger.error("cgmVar.getDescription()="+cgmVar.getDescription());
							logger.error("cgmVar.getType()="+cgmVar.getType());
							// A TRIGGER variable starts a command built from the current buffered
							// values of all TOWRITE variables of the device.
							if (!StringUtils.isBlank(cgmVar.getType()) && cgmVar.getType().equals("TRIGGER")){
								boolean result=false;
								List<String> parameters=new ArrayList<String>();
								List<String> values=new ArrayList<String>();
								for(Item variable: xvarService.getItems(device.getDeviceId(), false)){
									String globalId = variable.getXvarElement().getGlobalId();
									Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
									if (var instanceof CigiemmeVariable){
										CigiemmeVariable v=(CigiemmeVariable)var;
										if (!StringUtils.isEmpty(v.getType()) && v.getType().equals("TOWRITE")){
											// The value comes from the DataBuffer, not from the
											// queued write.
											String value=dataBuffer.getData(globalId).getValue().toString();
											//Le stringhe vanno messe tra ""
											if(v.getReturnDataType()==ReturnDataType.STRING ) {
												// A string value ABC becomes "ABC" with the quotes
												// included.
												value="\""+value+"\"" ;
											}
											// Variables with a parameter name go to values as
											// <name=value>. Those without go to parameters, in
											// item order.
											if(!StringUtils.isBlank(v.getParameter())) {
												String s="<"+v.getParameter()+"="+value+">";
												values.add(s);

											}else {
												parameters.add(value);
											}
										}
									}
								}
								logger.error("StringUtils.join(parameters, \",\")="+StringUtils.join(parameters, ","));
								logger.error("StringUtils.join(values, \",\")="+StringUtils.join(values, ","));
								if(!values.isEmpty() || !parameters.isEmpty()) {
									// With parameters 12 and "ABC" this gives <START
									// =12,"ABC"><END_START>. With no unnamed parameters it gives
									// <START ><END_START>.
									String createLav="<START "+
											(!parameters.isEmpty() ? "="+StringUtils.join(parameters, ",") :"")+
											"><END_START>";
									logger.error("START="+createLav);
									// The socket is looked up by the device id as a string. If
									// none is registered, result stays false.
									CigiemmeSocketRequestor socket = (CigiemmeSocketRequestor) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));
									if (socket!=null) {
										result=socket.sendRawRequestNoWaitResponse(createLav);
									}
								}
								// The outcome is stored as text, for example "SUCCESS 05/03/24
								// 14:02:11", under the trigger variable's own global id.
								String response=result ?"SUCCESS " +timeformat.format(date)
								: "ERROR " +timeformat.format(date);
								dataBuffer.addData(
										GlobalIdUtil.createGlobalId(device.getDeviceId(),writeData.getVariableId()),ReturnDataType.STRING);
								dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(), writeData.getVariableId()),new Date(),new Date(), response, true);
							}else {
								//Inserisco il dato al buffer
								dataBuffer.addData(
										GlobalIdUtil.createGlobalId(device.getDeviceId(),writeData.getVariableId()),ReturnDataType.STRING);
								// Non-trigger Cigiemme variables are stored as STRING with the
								// queued value.
								dataBuffer.setDataValue(
										GlobalIdUtil.createGlobalId(device.getDeviceId(), writeData.getVariableId()),new Date(),new Date(), writeData.getVariableValue(), true);
							}
						}
						// The queue is drained until empty, so one call handles every write queued
						// for the device.
						writeData = cgmWriteQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione con poller File",e);
				// After a failure it pauses 5 seconds before moving to the next device.
				try {
					Thread.sleep(5000);
				} catch (Exception e1) {
					logger.error(e.getMessage());
				}
			}
		}
		return updatedData;
	}


	/**
	 * Writes the queued Meldas values and reads each one back. Every successful read-back is
	 * returned as DeviceData.
	 */
	private List<DeviceData> doMeldasWrite() throws InterruptedException {
		//esecuzione scritture su sistema Meldas (se ci sono variabili da scrivere)
		MeldasWriteQueue meldasWriteQueue = WebLoggerRegistry.get(MeldasWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			//verifico se ci sono scritture bufferizzate
			VariableWriteData writeData = meldasWriteQueue.poll(device.getDeviceId());
			if(writeData == null){
				continue;
				}
			try {
				logger.debug("Esecuzione scritture Meldas per il device {}",device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// One MeldasRequests per device and call. Its connection is opened only on the
				// first accepted write.
				MeldasRequests requests = new MeldasRequests(xcfgDevice);
				while(writeData != null){
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = false;
					// The range check runs before the type check. Out-of-range and non-Meldas
					// variables both end in the else branch.
					variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof MeldasVariable && variableIsInRange){
						try {
							MeldasVariable var = (MeldasVariable)varToWrite;

							if(!requests.isConnected()){
								requests.sendConnectRequest();
							}
							// Switches the NC path only when the variable's path differs from the
							// current one.
							if(requests.getCurrentPath()!=var.getNccontrol()){
								requests.changePath(var.getNccontrol());
							}
							// A queued value that is not a BigDecimal throws here. The inner catch
							// logs it, and the loop goes on with the next write.
							BigDecimal toWrite = (BigDecimal) writeData.getVariableValue();
							logger.debug("Scrittura variabile {}",varToWrite.getVariableId());
							// Variables that are not writable or have no write endpoint are not
							// written, but they are still read back below.
							if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())){
								// in questo caso uso l'end point variable per scrivere nella la variabile
								requests.makeWriteRequest(var, toWrite);
							}

							logger.debug("Rilettura variabile appena scritta");
							Object retValue = null;
							retValue = requests.makeRequest(var);
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						}catch(Exception e){
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					} else {
						logger.error("La variabile {} del device {} non è Meldas quindi non è scrivibile",varToWrite.getVariableId(),device.getDeviceId());
						if (!variableIsInRange){
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}
					// Polling continues even after a failed write, so one bad entry does not block
					// the queue.
					writeData = meldasWriteQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Meldas",e);
			}
		}
		return updatedData;
	}
	
	/**
	 * Same flow as doMeldasWrite, without the path change.
	 */
	private List<DeviceData> doPviWrite() throws InterruptedException {
		//esecuzione scritture su sistema Pvi (se ci sono variabili da scrivere)
		PviWriteQueue writeQueue = WebLoggerRegistry.get(PviWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			//verifico se ci sono scritture bufferizzate
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if(writeData == null){
				continue;
				}
			try {
				logger.debug("Esecuzione scritture Focas per il device {}",device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				PviRequests requests = new PviRequests(xcfgDevice);
				while(writeData != null){
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = false;
					variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof PviVariable && variableIsInRange){
						try {
							PviVariable var = (PviVariable)varToWrite;

							if(!requests.isConnected()){
								requests.sendConnectRequest();
							}
							BigDecimal toWrite = (BigDecimal) writeData.getVariableValue();
							logger.debug("Scrittura variabile {}",varToWrite.getVariableId());
							if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())){
								// in questo caso uso l'end point variable per scrivere nella la variabile
								requests.makeWriteRequest(var, toWrite);
							}

							logger.debug("Rilettura variabile appena scritta");
							Object retValue = null;
							retValue = requests.makeReadRequest(var);
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						}catch(Exception e){
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					} else {
						logger.error("La variabile {} del device {} non è Fanuc quindi non è scrivibile",varToWrite.getVariableId(),device.getDeviceId());
						if (!variableIsInRange){
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fanuc",e);
			}
		}
		return updatedData;
}	
	
	/**
	 * Writes queued Heidenhain values through a communicator socket, then re-reads each one.
	 */
	private List<DeviceData> doHeidenhainWrite() throws InterruptedException{
		HeidenhainWriteQueue writeQueue = WebLoggerRegistry.get(HeidenhainWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for(Device device : devices){
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try{
				logger.debug("Esecuzione scritture Heidenhain per il device {}",device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice= xcfgService.getDevice(device.getDeviceId());
				String ip = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("heidenhainCommunicatorSocketAddr", "127.0.0.1");
				int port = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("heidenhainCommunicatorSocketPort", 8888);
				// A new manager is created and connected for each device that has queued writes.
				HeidenhainManager heidenhainManager = new HeidenhainManager(ip,port,2000);
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				heidenhainManager.connect();
				while(writeData != null){
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = false;
					variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					if(varToWrite instanceof HeidenhainVariable && variableIsInRange){
						try{
							// Stays empty when the variable is not writable. The check below then
							// throws, so no read-back happens.
							String retValue = "";
							//recupero il valore da scrivere nella richiesta
							String toWrite = (String) writeData.getVariableValue().toString();
							HeidenhainVariable var = (HeidenhainVariable) varToWrite;
							logger.debug("Scrittura variabile {}",varToWrite.getVariableId());
							if(var.isWrite() && !StringUtils.isEmpty(var.getWriteFunction())){
								// in questo caso uso la write function per scrivere la variabile
								retValue = heidenhainManager.sendCallToHeidenhain(HeidenhainRequests.getWriteRequest(var, toWrite));
							}
							// Only a reply equal to "true", ignoring case, counts as a successful
							// write.
							if (!retValue.equalsIgnoreCase("true")){
								throw new IOException();
							}
							logger.debug("Rilettura variabile appena scritta");
							String request = HeidenhainRequests.getCompiledRequest(var);
							String response = heidenhainManager.sendCallToHeidenhain(request);
							DeviceData data = HeidenhainRequests.parseResponse(var, response);
							updatedData.add(data);
						} catch (NotWritableException e) {
							logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						} catch (IOException e) {
							logger.error("Errore durante la scrittura dati sul device",e);
						}
					}else{
						logger.error("La variabile {} del device {} non è Heidenhain quindi non è scrivibile",varToWrite.getVariableId(),device.getDeviceId());
						if (!variableIsInRange){
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				// Reached only when the loop finishes without an exception escaping the inner
				// catches.
				heidenhainManager.disconnect();
			}catch(Exception e){
				logger.error("Errore nell'avvio della comunicazione Heidenhain", e);
			}
		}
		return updatedData;
	}
}
