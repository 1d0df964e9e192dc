package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncMessageManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod.MitsubishidncVariable;
import com.dranomex.weblogger.protocol.modbus.protocolcontroller.ModbusMasterFactory;
import com.dranomex.weblogger.protocol.modbus.requestcreator.ModbusRequestCreator;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.dranomex.weblogger.protocol.s7.bean.S7Request;
import com.dranomex.weblogger.protocol.s7.bean.S7Response;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.siemens.schema.xmod.SiemensVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.MitsubishidncWriteQueue;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.S7WriteQueue;
import com.dranomex.weblogger.writer.SiemensWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;
import com.mcmspa.jfmx.qt4.QVariant;
import com.mcmspa.jfmx.siemens.cnc.HMIClient;
import com.mcmspa.jfmx.siemens.cnc.PlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.SlHMIClient;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import moka7.S7Client;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the devices that share one port. The write methods drain the per-protocol write queues for
 * each device and return the resulting values.
 */
public class Poller extends Thread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private static final int MITSUBISHI_READ_TIMEOUT = 30000;


	private final List<Device> devices = new LinkedList<>();

	private final Port portSettings;



	/**
	 * Writes queued S7 values device by device. A fresh connection is opened only for devices that
	 * have at least one queued entry. Each written value is read back from the response and
	 * returned as DeviceData.
	 */
	private List<DeviceData> doS7Write() throws InterruptedException {
		S7WriteQueue writeQueue = WebLoggerRegistry.get(S7WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		S7Client s7Client = null;
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			logger.debug("Variabili in attesa di scrittura per il device " + device.getDeviceName() + " : "
					+ writeQueue.size());
			if (writeData == null) {
				continue;
			}
			try {
				logger.debug("Esecuzione scritture S7 per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				String ipAddress = deviceXcfgConfig.getIpAddress();
				int ipPort = deviceXcfgConfig.getPort();
				int rack = 0;
				int slot = 0;
				// Rack and slot default to 0 when the configuration leaves them unset.
				if (deviceXcfgConfig.getS7Rack() != null) {
					rack = deviceXcfgConfig.getS7Rack();
				}
				if (deviceXcfgConfig.getS7Slot() != null) {
					slot = deviceXcfgConfig.getS7Slot();
				}
				logger.debug("Connessione verso ip {}, porta {}, rack {}, slot {}", ipAddress, ipPort, rack, slot);
				s7Client = new S7Client();
				// The connection type is set before ConnectTo so that it applies to this
				// connection.
				s7Client.SetConnectionType((short) 2);
				int result = s7Client.ConnectTo(ipAddress, ipPort, rack, slot);
				// A non-zero result means the connection failed. The client is cleared before
				// throwing so the finally block does not try to disconnect it.
				if (result != 0) {
					logger.error("Connessione fallita, PDU negotiated: {} bytes", s7Client.PDULength());
					s7Client = null;
					throw new RuntimeException("Connessione fallita");
				}
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// Drains this device's queue on one connection. Each entry is polled exactly once,
				// so an entry that fails the type or range check is logged and dropped, not
				// requeued.
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					logger.debug("Richiesta scrittura variabile " + varToWrite.getVariableId() + " in data "
							+ new Date());
					// The range check runs before the type check. Both are needed for the write to
					// go ahead.
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof S7Variable && variableIsInRange) {
						try {
							S7Variable var = (S7Variable) varToWrite;
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							S7Request request = new S7Request(s7Client, var);
							S7Response response = new S7Response();
							response.writeArea(request, writeData.getVariableValue());
							Object data = response.getData(request);
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), data));
						} catch (NotWritableException e) {
							logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(),
									device.getDeviceId());
						} catch (InterruptedException e) {
							throw e;
						} catch (IOException e) {
							logger.error("Errore durante la scrittura dati sul device", e);
						} catch (ErrorResponseException e) {
							logger.error("La risposta ottenuta è un errore", e);
						} catch (RuntimeException e) {
							logger.error("Errore imprevisto durante la scrittura dati sul device", e);
						}
						logger.debug("Scrittura variabile " + varToWrite.getVariableId() + " processata in data "
								+ new Date());
					} else {
						logger.error("La variabile {} del device {} non è S7 quindi non è scrivibile",
								varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
									varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione EthernetIP", e);
			} finally {
				if (s7Client != null) {
					logger.debug("Disconnessione comunicazione EthernetIP");
					try {
						s7Client.Disconnect();
					} catch (Exception e) {

					}
				}
			}
		}
		return updatedData;
	}

	/**
	 * Performs no device I/O. Each queued value is echoed back as DeviceData with the current
	 * time.
	 */
	private List<DeviceData> doDummyWrite() throws InterruptedException {
		DummyWriteQueue writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				logger.debug("Esecuzione scritture Dummy per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					try {
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						Object dataToWrite = writeData.getVariableValue();
						updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), dataToWrite));
						logger.debug("Rilettura variabile appena scritta");
					} catch (Exception e) {
						logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(),
								device.getDeviceId());
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione DummyPoller", e);
			}
		}
		return updatedData;
	}

	/**
	 * Writes queued Modbus values using a master built from the shared port settings and the
	 * device configuration. The master is destroyed after each device's queue is drained.
	 */
	private List<DeviceData> doModbusWrite() throws InterruptedException {
		ModbusWriteQueue writeQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			ModbusMaster master = null;
			try {
				logger.debug("Esecuzione scritture Modbus per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				master = ModbusMasterFactory.createModbusMaster(portSettings, deviceXcfgConfig);
				master.init();
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// The request delay configured for the device is passed to the request creator for
				// the requests it sends.
				ModbusRequestCreator reqCreator = new ModbusRequestCreator(master,
						xmodService.getDevice(deviceXmodKey).getCommunication().getRequestDelay());
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof ModbusVariable && variableIsInRange) {
						try {
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							reqCreator.write(deviceXcfgConfig.getDeviceId(), (ModbusVariable) varToWrite,
									writeData.getVariableValue());
							// Reads the variable back after writing, so the returned data reflects
							// what the device holds. An empty read adds nothing.
							logger.debug("Rilettura variabile appena scritta");
							List<DeviceData> newData = reqCreator.read(deviceXcfgConfig.getDeviceId(),
									Lists.newArrayList(varToWrite), false);
							if (!newData.isEmpty()) {
								updatedData.add(newData.get(0));
							}
						} catch (NotWritableException e) {
							logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(),
									device.getDeviceId());
						} catch (InterruptedException e) {
							throw e;
						} catch (IOException e) {
							logger.error("Errore durante la scrittura dati sul device", e);
						} catch (ModbusTransportException e) {
							// Only transport failures caused by IOException are logged. An
							// InterruptedException cause is unwrapped and rethrown, so an
							// interrupt stops the poller instead of being treated as a write
							// error.
							if (e.getCause() instanceof IOException) {
								logger.error("Errore durante la scrittura dati sul device", e);
							}
							if (e.getCause() instanceof InterruptedException) {
								logger.debug("Richiesta interruzione scansione device");
								throw (InterruptedException) e.getCause();
							}
						} catch (ErrorResponseException e) {
							logger.error("La risposta ottenuta è un errore", e);
						} catch (RuntimeException e) {
							logger.error("Errore imprevisto durante la scrittura dati sul device", e);
						}
					} else {
						logger.error("La variabile {} del device {} non è Modbus quindi non è scrivibile",
								varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
									varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (ModbusInitException e) {
				logger.error("Errore nell'avvio della comunicazione Modbus", e);
			} finally {
				// destroy is called only on a master that finished init. A failed init has nothing
				// to release.
				if ((master != null) && (master.isInitialized())) {
					logger.debug("Disconnessione comunicazione Modbus");
					master.destroy();
				}
			}
		}
		return updatedData;
	}




	/**
	 * Writes queued Mitsubishi DNC values through the shared message manager, connecting it only
	 * when it is not already connected.
	 */
	private List<DeviceData> doMitsubishidncWrite() throws InterruptedException {

		MitsubishidncWriteQueue writeQueue = WebLoggerRegistry.get(MitsubishidncWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());

			if (writeData != null) {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());

				MitsubishidncMessageManager dncManager;
				// One MitsubishidncMessageManager is kept in the registry under its class name and
				// shared by every device. It is created from the address of the first device that
				// needs it, when the registry lookup throws.
				try {
					dncManager = WebLoggerRegistry.get(MitsubishidncMessageManager.class);
				} catch (Exception e) {
					String ip = xcfgDevice.getConfig().getIpAddress();
					Integer port = xcfgDevice.getConfig().getPort();
					dncManager = new MitsubishidncMessageManager(ip, port, MITSUBISHI_READ_TIMEOUT);
					WebLoggerRegistry.register(MitsubishidncMessageManager.class.getName(), dncManager);
				}
				try {
					logger.debug("Esecuzione scritture mitsubishidnc per il device {}", device.getDeviceId());
					XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
					if (!dncManager.isConnected()) {
						dncManager.connect();
					}
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof MitsubishidncVariable && variableIsInRange) {
							try {
								MitsubishidncVariable var = (MitsubishidncVariable) varToWrite;
								if (var.getWriteFunction() != null) {
									// Only the "HD" write function sends a command to the device.
									// The value recorded below is the requested value, not one
									// read back.
									switch (var.getWriteFunction()) {
									case "HD":
										dncManager.sendWriteVariableCommand(var, writeData.getVariableValue());
										break;
									default:
										return null;
									}
								}
								DeviceData deviceData = new DeviceData(varToWrite.getVariableId(), new Date(),
										writeData.getVariableValue());
								updatedData.add(deviceData);
							} catch (NotWritableException e) {
								logger.error("La variabile {} del device {} non è scrivibile",
										varToWrite.getVariableId(), device.getDeviceId());
							} catch (RuntimeException e) {
								logger.error("Errore imprevisto durante la scrittura dati sul device", e);
							}
						} else {
							logger.error("La variabile {} del device {} non è Mitsubishi quindi non è scrivibile",
									varToWrite.getVariableId(), device.getDeviceId());
							if (!variableIsInRange) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
										varToWrite.getVariableId(), device.getDeviceId());
							}
						}
						writeData = writeQueue.poll(device.getDeviceId());
					}
					// The connection is closed only after the queue drains without an exception.
					// Exceptions in this block are discarded.
					dncManager.closeConnection();
				} catch (Exception e) {
				}
			}
		}
		return updatedData;
	}

	/**
	 * Writes queued Siemens CNC values through a PlHMIClient or SlHMIClient, chosen from the
	 * device version string.
	 */
	private List<DeviceData> doSiemensWrite() throws InterruptedException {


		SiemensWriteQueue writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {

			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());

			if (writeData == null)
				continue;

			HMIClient client = null;
			try {
				logger.debug("Inizializzazione comunicazione siemens");
				// Only Ethernet ports are supported. The continue still runs the finally block,
				// where client is null.
				if (!(portSettings instanceof EthernetPort)) {
					logger.error("Il protocollo siemens supporta solo connessioni ethernet");
					continue;
				}

				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				Integer port = xcfgDevice.getConfig().getPort();
				String version = !StringUtils.isEmpty(xcfgDevice.getVersion())
						? xcfgDevice.getVersion().toLowerCase()
								: null;

						// HMI clients are cached per device under "SIEMENS_HMI_CONN_" plus the
						// device id, so later calls reuse the same client object. The finally
						// block below still disconnects it, so each call reconnects through
						// checkConnection.
						if (WebLoggerRegistry.contains("SIEMENS_HMI_CONN_" + device.getDeviceId())) {
							client = (HMIClient) WebLoggerRegistry.get("SIEMENS_HMI_CONN_" + device.getDeviceId());
						} else {

							// The version must contain "powerline" or "solutionline", matched
							// after lowercasing. Any other value, or an empty one, throws
							// ProtocolInitException. The outer catch logs it, and no write is
							// attempted for this device.
							if (!StringUtils.isEmpty(version) && version.contains("powerline")) {
								client = new PlHMIClient(ip, port);
							} else if (!StringUtils.isEmpty(version) && version.contains("solutionline")) {
								client = new SlHMIClient(ip, port);
							} else {
								throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
							}

							WebLoggerRegistry.register("SIEMENS_HMI_CONN_" + device.getDeviceId(), client);
						}

						if (!client.checkConnection()) {
							logger.info("HMIClient not connected. Try to connect...");
							client.connect();
							logger.info("HMIClient connected");
						}

						while (writeData != null) {
							// recupero variabili Siemens
							XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
							Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
							boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
							if (varToWrite instanceof SiemensVariable && variableIsInRange) {
								try {
									logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
									SiemensVariable variable = (SiemensVariable) varToWrite;
									// Builds the command as the function name, with the trimmed
									// write parameter in brackets when there is one. For example,
									// func "X" with param " 3 " gives "X[3]", and a blank param
									// gives just "X".
									StringBuilder request = new StringBuilder();
									request.append(variable.getFunc());
									String param = StringUtils.stripToNull(variable.getWriteParam());
									if (param != null) {
										request.append("[").append(param).append("]");
									}
									String cmd = request.toString();

									QVariant value = null;
									// A NUMERIC value must be a Number and is always sent as a
									// double. A BOOLEAN value must be a Boolean. A wrong type
									// throws ClassCastException, which the catch below logs, and
									// the loop moves on to the next queued variable.
									if (variable.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
										value = new QVariant(QVariant.Type.Double,
												((Number) writeData.getVariableValue()).doubleValue());
									}
									else if (variable.getReturnDataType().equals(ReturnDataType.BOOLEAN)) {
										value = new QVariant(QVariant.Type.Boolean,
												((Boolean) writeData.getVariableValue()).booleanValue());
									}
									else {
										// String
										value = new QVariant(QVariant.Type.String, writeData.getVariableValue());
									}

									client.write(cmd, value);

								} catch (Exception e) {
									logger.error("Errore durante la scrittura dati sul device", e);
								}
							} else {
								logger.error("La variabile {} del device {} non è Siemens quindi non è scrivibile",
										varToWrite.getVariableId(), device.getDeviceId());
								if (!variableIsInRange) {
									logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
											varToWrite.getVariableId(), device.getDeviceId());
								}
							}
							writeData = writeQueue.poll(device.getDeviceId());
						}

			} catch (Exception e) {
				logger.error("Errore", e);
			} finally {
				// Disconnects the cached client after every call, including after a failed connect
				// or write.
				if (client != null) {
					client.disconnect();
				}
			}
		}
		return updatedData;
	}

}
