package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5Requests;
import com.dranomex.weblogger.protocol.irc5.schema.xmod.Irc5Variable;
import com.dranomex.weblogger.protocol.mqtt.protocolcontroller.MqttService;
import com.dranomex.weblogger.protocol.mqtt.schema.xmod.MqttVariable;
import com.dranomex.weblogger.protocol.slm500.schema.xmod.Slm500Variable;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.writer.Irc5WriteQueue;
import com.dranomex.weblogger.writer.MqttWriteQueue;
import com.dranomex.weblogger.writer.Slm500WriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * One thread per port. It polls the devices on that port in order and drains pending writes after
 * each poll. It then pushes the result to the data buffer before moving to the next device.
 */
public class Poller extends Thread implements Runnable {
	// Constants ----------------------------------------------------------------------------------
	private final static Logger logger = LoggerFactory.getLogger(Poller.class);
	private static final String PRT_CODICE = "PRT_CODICE";
	private static final String MDC_DEVICE_NAME = "deviceName";	
	// Instance data ------------------------------------------------------------------------------
	private final Port portSettings;
	private final List<Device> devices = new LinkedList<Device>();
	private final DataBufferUpdater dataBufferUpdater;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	// Ctors
	public Poller(Port portSettings) throws Exception {
		this.portSettings = portSettings;
		// The updater is looked up once, so the registry must already hold a DataBufferUpdater
		// when a Poller is built.
		dataBufferUpdater = WebLoggerRegistry.get(DataBufferUpdater.class);
	}
	// Methods ------------------------------------------------------------------------------------
	public void addDevice(Device device) {
		this.devices.add(device);
	}
	public void addAllDevices(List<Device> devices) {
		this.devices.addAll(devices);
	}
	public List<Device> getAllDevices() {
		// This returns the internal list itself, so changes made by callers affect what run()
		// iterates.
		return this.devices;
	}	
	public Port getPortSettings() {
		return this.portSettings;
	}	
	@Override
	public void run() {
		logger.debug("Polling dei Device sulla porta {}", portSettings.getPortId()); 
		for (Device device : this.devices)
		{
			// The flag starts true, so every exit from poll() other than a normal return reports
			// the cycle as failed.
			boolean errorFlag = true;
			List<DeviceData> deviceData = null;
			try
			{
				// Every log line from polling and writing this device carries its name until it is
				// removed after the final update.
				MDC.put(MDC_DEVICE_NAME, device.getDeviceName());
				deviceData = device.poll();
				errorFlag = false;
			} catch (InterruptedException e) {
				logger.debug("Richiesta interruzione scansione device");
				device.shutdownPoll();
				// The finally block still runs before this return. Writes and the final update
				// with errorFlag true happen for this device first.
				return;
			} catch (ProtocolInitException e) {
			} catch (IOException e) {
			} catch (Throwable e) {
			} finally { 
				try {
					// Starting from an empty list means an unrecognised protocol still yields a
					// list that the virtual-variable writes can be appended to.
					List<DeviceData> updatedData = Lists.newArrayList();
					XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
					XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					String protocol = xmodService.getDeviceProtocol(key);
					Integer portId = xcfgService.getDevice(device.getDeviceId()).getPortId();
					// A loopback port takes precedence over the protocol name. Protocol names are
					// matched ignoring case, so "MQTT" and "mqtt" pick the same branch.
					if (xcfgService.getPort(portId) instanceof Loopback) {
						updatedData = doDummyWrite();
					} else if ("modbus".equalsIgnoreCase(protocol)) {
						updatedData = doModbusWrite();
					} else if ("ethernetip".equalsIgnoreCase(protocol)) {
						updatedData = doEthernetipWrite();
					} else if ("siemens".equalsIgnoreCase(protocol)) {
						updatedData = doSiemensWrite();
					} else if ("s7".equalsIgnoreCase(protocol)) {
						updatedData = doS7Write();
					} else if ("magazzino".equalsIgnoreCase(protocol)) {
						updatedData = doMagazzinoWrite();
					} else if ("fanuc".equalsIgnoreCase(protocol)) {
						updatedData = doFanucWrite();
					} else if ("heidenhain".equalsIgnoreCase(protocol)) {
						updatedData = doHeidenhainWrite();
					} else if ("euromap63".equalsIgnoreCase(protocol)) {
						updatedData = doEuromap63Write();
					} else if ("opc".equalsIgnoreCase(protocol)) {
						updatedData = doOpcWrite();
					} else if ("isac".equalsIgnoreCase(protocol)) {
						updatedData = doIsacWrite();
					} else if ("fins".equalsIgnoreCase(protocol)) {
						updatedData = doFinsWrite();
					} else if ("melsec".equalsIgnoreCase(protocol)) {
						updatedData = doMelsecWrite();
					} else if ("mitsubishidnc".equalsIgnoreCase(protocol)) {
						updatedData = doMitsubishidncWrite();
					} else if ("opcda".equalsIgnoreCase(protocol)) {
						updatedData = doOpcdaWrite();
					} else if ("daqnavi".equalsIgnoreCase(protocol)) {
						updatedData = doDaqnaviWrite();
					} else if ("acousticinsight".equalsIgnoreCase(protocol)) {
						updatedData = doAcousticinsightWrite();
					} else if ("ngc".equalsIgnoreCase(protocol)) {
						updatedData = doNgcWrite();
					} else if ("focas".equalsIgnoreCase(protocol)) {
						updatedData = doFocasWrite();
					} else if ("pvi".equalsIgnoreCase(protocol)) {
						updatedData = doPviWrite();
					} else if ("nemesis".equalsIgnoreCase(protocol)) {
						updatedData = doNemesisWrite();
					} else if ("mqtt".equalsIgnoreCase(protocol)) {
						updatedData = doMqttWrite();
					} else if ("codenet".equalsIgnoreCase(protocol)) {
						updatedData = doCodenetWrite();
					} else if ("db".equalsIgnoreCase(protocol)) {
						updatedData = doDBWrite();
					} else if ("comau".equalsIgnoreCase(protocol)) {
						updatedData = doComauWrite();
					} else if ("okuma".equalsIgnoreCase(protocol)) {
						updatedData = doOkumaWrite();
					} else if ("file".equalsIgnoreCase(protocol)) {
						updatedData = doFileWrite();
					} else if ("nissei".equalsIgnoreCase(protocol)) {
						updatedData = doNisseiWrite();
					} else if ("sermac".equalsIgnoreCase(protocol)) {
						updatedData = doSermacWrite();
					} else if ("cli".equalsIgnoreCase(protocol)) {
						updatedData = doCliWrite();
					} else if ("lasit".equalsIgnoreCase(protocol)) {
						updatedData = doLasitWrite();
					} else if ("slm500".equalsIgnoreCase(protocol)) {
						updatedData = doSlm500Write();
					} else if ("remsoft".equalsIgnoreCase(protocol)) {
						updatedData = doRemsoftWrite();
					} else if ("newdb".equalsIgnoreCase(protocol)) {
						updatedData = doNDBWrite();
					} else if ("ceia".equalsIgnoreCase(protocol)) {
						updatedData = doCeiaWrite();
					} else if ("idecon".equalsIgnoreCase(protocol)) {
						updatedData = doIdeconWrite();
					} else if ("irc5".equalsIgnoreCase(protocol)) {
						updatedData = doIrc5Write();
					} else if ("nidaqmx".equalsIgnoreCase(protocol)) {
						updatedData = doNidaqmxWrite();
					} else if ("cigiemme".equalsIgnoreCase(protocol)) {
						updatedData = doCigiemmeWrite();
					}
					// Virtual-variable writes are appended for every device, whatever its
					// protocol.
					updatedData.addAll(doVirtualVariableWrite());
					// deviceData is null when poll() failed, and the write readbacks are still
					// merged.
					mergeData(deviceData, updatedData);
				} catch (InterruptedException e) {
					logger.debug("Richiesta interruzione scansione device");
					// Returning from here skips doFinalUpdate and leaves the device name in the
					// MDC.
					return;
				} catch (Throwable e) {
					logger.error("Errore imprevisto durante la scrittura dati sul device", e);
				}
				// This runs after the write phase even when the poll threw, passing a null
				// deviceData with errorFlag true.
				doFinalUpdate(errorFlag, device, deviceData);
				MDC.remove(MDC_DEVICE_NAME);
				// interrupted() also clears the thread's interrupt flag. The stop takes effect
				// only between devices, after the current one is fully updated.
				if (interrupted()) {
					logger.info("Richiesta interruzione scansione device");
					return;
				}
			}	
		}
	}
	/**
	 * This drains the Irc5 queue of every device on this poller, not just the one being handled in
	 * run().
	 */
	private List<DeviceData> doIrc5Write() {
		Irc5WriteQueue writeQueue = WebLoggerRegistry.get(Irc5WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{		
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try
			{
				logger.debug("Esecuzione scritture Irc5 per il device {}", device.getDeviceId());	
				// Cerco il device nella configurazione
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// Preparo le richieste Irc5
				Irc5Requests requests = new Irc5Requests(xcfgDevice);
				// Entries are taken until the queue is empty, and an exception on one variable
				// does not stop the rest.
				while (writeData != null)
				{
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					if (varToWrite instanceof Irc5Variable)
					{
						try {
							Irc5Variable var = (Irc5Variable) varToWrite;
							if (!requests.isConnected()) {
								boolean connected = requests.sendConnectRequest();
								if (!connected) {
									writeQueue.add(xcfgDevice.getDeviceId(), writeData.getVariableId(), writeData.getVariableValue());
								}
							}
							// Scrivo al device
							Object toWrite = writeData.getVariableValue();
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							if (var.isWrite()) {
								requests.makeWriteRequest(var, toWrite);
							}
							// Rileggo subito il valore
							logger.debug("Rilettura variabile appena scritta");
							Object retValue = null;
							// The value is read back even when the variable is not writable, so
							// the reported value is what the device holds now.
							retValue = requests.makeReadRequest(var);
							// Aggiungo i dati alla lista da aggiornare
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						}
						catch (Exception e) {
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					}
					else
					{
						logger.error("La variabile {} del device {} non è Irc5 quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId()); 
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fanuc", e);
			}
		}
		return updatedData;
	}
	private List<DeviceData> doMqttWrite() {
		MqttWriteQueue writeQueue = WebLoggerRegistry.get(MqttWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try
			{
				// Cerco il device nella configurazione
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				MqttService mqttService = null;
				Port port = xcfgService.getPort(xcfgDevice.getPortId());
				if (port != null && port instanceof MqttPort) {
					MqttPort mqttPort = (MqttPort) port;
					mqttService = new MqttService(xcfgDevice.getConfig().getMqttQos());
					mqttService.init((mqttPort.getTcpAddress().contains("tcp://")) ? mqttPort.getTcpAddress() : "tcp://" + mqttPort.getTcpAddress() + ":" + mqttPort.getServicePort());
					if (!StringUtils.isEmpty(mqttPort.getUserName()) || !StringUtils.isEmpty(mqttPort.getPassword())) {
						MqttConnectOptions options = new MqttConnectOptions();
						options.setUserName(mqttPort.getUserName());
						String password = mqttPort.getPassword();
						options.setPassword((!StringUtils.isEmpty(password)) ? crypter.decrypt(password).toCharArray() : null);
					}
				}
				while (writeData != null)
				{
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					// The range check runs before the type check, and the type check does not
					// depend on it. Only a variable that is both Mqtt and in range is published.
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof MqttVariable && variableIsInRange)
					{
						MqttVariable mqttVar = (MqttVariable)varToWrite;
						// Publishing needs both a command and a topic. The command is a format
						// string that receives the value as its only argument: "SET %s" with 12
						// gives "SET 12".
						if (!StringUtils.isEmpty(mqttVar.getWriteCommand()) && !StringUtils.isEmpty(mqttVar.getWriteTopicName())) {
							if (!mqttService.isConnected()) mqttService.connect();
							mqttService.publishMessage(String.format(mqttVar.getWriteCommand(), writeData.getVariableValue()), mqttVar.getWriteTopicName(), null);							
						}
					}
					else
					{
						logger.error("La variabile {} del device {} non è Mqtt", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					// The buffer key is "G_<deviceId>_<variableId>", so device 3, variable 17
					// gives "G_3_17". It is written for every entry taken from the queue.
					dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
					writeData = writeQueue.poll(device.getDeviceId());
				} 
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Mqtt", e);
			}
		}
		// The list is always empty here. Mqtt values reach the data buffer directly, not through
		// mergeData.
		return updatedData;
	}
	private List<DeviceData> doSlm500Write() {
		Slm500WriteQueue writeQueue = WebLoggerRegistry.get(Slm500WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try
			{
				// Cerco il device nella configurazione
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
	  			Port port = xcfgService.getPort(xcfgDevice.getPortId());
	  			// Writes are applied only for devices on an Ethernet port.
	  			if (port != null && port instanceof EthernetPort) {
	  				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					while (writeData != null)
					{
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof Slm500Variable && variableIsInRange)
						{
							Slm500Variable dbVar = (Slm500Variable) varToWrite;
							// Aggiorno il DataBuffer
							dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
						}
						else
						{
							logger.error("La variabile {} del device {} non è Slm500", varToWrite.getVariableId(), device.getDeviceId());
							if (!variableIsInRange) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
							}
						}
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione DB", e);
			}
		}
		// The list is always empty here, because Slm500 values go straight to the data buffer.
		return updatedData;
	}
}
