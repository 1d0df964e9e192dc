package com.dranomex.weblogger.poller;

import Automation.BDaq.ByteByRef;
import Automation.BDaq.DeviceInformation;
import Automation.BDaq.ErrorCode;
import Automation.BDaq.InstantAoCtrl;
import Automation.BDaq.InstantDoCtrl;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.daqnavi.schema.xmod.DaqnaviVariable;
import com.dranomex.weblogger.protocol.opcda.schema.xmod.OpcdaVariable;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.writer.DaqnaviWriteQueue;
import com.dranomex.weblogger.writer.OpcdaWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JICurrency;
import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.lib.common.ConnectionInformation;
import org.openscada.opc.lib.da.Group;
import org.openscada.opc.lib.da.ItemState;
import org.openscada.opc.lib.da.Server;
import org.openscada.opc.lib.da.SyncAccess;
import org.openscada.opc.lib.da.WriteRequest;
import org.openscada.opc.lib.list.ServerList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that, for each device it holds, sends queued writes over Daqnavi or OPC DA and updates
 * the data buffer, alarms and online status.
 */
public class Poller extends Thread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private final List<Device> devices = new LinkedList<Device>();
	private final DataBufferUpdater dataBufferUpdater;

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	/**
	 * Returns the values to store in the buffer: one entry per DIO write that succeeded and one
	 * per AO write attempted.
	 */
	private List<DeviceData> doDaqnaviWrite() {
		DaqnaviWriteQueue writeQueue = WebLoggerRegistry.get(DaqnaviWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			// Devices with nothing queued are skipped before any configuration lookup or device
			// control is created.
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();

				String deviceDescription = deviceXcfgConfig.getUrl();

				DeviceInformation devInfo = new DeviceInformation(deviceDescription);

				InstantDoCtrl dio = new InstantDoCtrl();
				InstantAoCtrl ao = new InstantAoCtrl();

				dio.setSelectedDevice(devInfo);
				ao.setSelectedDevice(devInfo);

				// All queued entries for this device are drained using the one pair of controls
				// created above.
				while (writeData != null) {
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					if (varToWrite instanceof DaqnaviVariable && variableIsInRange) {
						try {
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							DaqnaviVariable daq = (DaqnaviVariable) varToWrite;
							// Pin types other than DIO and AO write nothing and record nothing.
							switch (daq.getPinType().toString()) {
							case "DIO":
								// The queued value must be a Boolean. Any other type, or null,
								// throws here, and the catch below skips this write and goes on to
								// the next entry.
								byte dataToWrite = ((Boolean) writeData.getVariableValue() == true) ? (byte) 1 : (byte) 0;
								ErrorCode errorCode = dio.WriteBit(daq.getChannel(), daq.getBit(), dataToWrite);
								// The bit is read back only after a successful write, so the
								// buffer gets the value the device reports. A failed read back
								// records a null value, and a failed write records nothing.
								if (errorCode.compareTo(ErrorCode.Success) == 0) {
									ByteByRef byr = new ByteByRef();
									errorCode = dio.ReadBit(daq.getChannel(), daq.getBit(), byr);
									if (errorCode.compareTo(ErrorCode.Success) == 0) {
										updatedData.add(new DeviceData(daq.getVariableId(), new Date(), byr.value));
									} else {
										updatedData.add(new DeviceData(daq.getVariableId(), new Date(), null));
									}
								}
								break;
							case "AO":
								double dataToWriteAO = ((BigDecimal) writeData.getVariableValue()).doubleValue();
								ao.Write(daq.getChannel(), dataToWriteAO);
								// The result of the analog write is not checked, and the variable
								// is always recorded with a null value.
								updatedData.add(new DeviceData(daq.getVariableId(), new Date(), null));
								break;
							}
						} catch (Exception e) {
							logger.error("Errore durante la scrittura dati sul device", e);
							e.printStackTrace();
						}
					} else {
						logger.error("La variabile {} del device {} non è Daqnavi", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					writeData = writeQueue.poll(device.getDeviceId());
				}

				dio.Dispose();
				ao.Dispose();

			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Errore", e);
			}
		}
		return updatedData;
	}

	/**
	 * Drains the OPC DA write queue device by device, connecting to each device's server only when
	 * it has pending writes.
	 */
	private List<DeviceData> doOpcdaWrite() {
		OpcdaWriteQueue writeQueue = WebLoggerRegistry.get(OpcdaWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		ConnectionInformation ci = null;
		Server server = null;
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();

				ci = new ConnectionInformation();
				ci.setHost(deviceXcfgConfig.getIpAddress());
				ci.setProgId(deviceXcfgConfig.getProgId());
				ci.setDomain(deviceXcfgConfig.getDomain());
				ci.setUser(deviceXcfgConfig.getUsername());
				// An empty or missing stored password gives a null password; otherwise the stored
				// value is decrypted.
				String password = (!StringUtils.isEmpty(deviceXcfgConfig.getPassword())) ? crypter.decrypt(deviceXcfgConfig.getPassword()) : null;
				ci.setPassword(password);
				// With no class id configured, it is looked up from the prog id through the host's
				// server list, using the same credentials.
				if (StringUtils.isEmpty(deviceXcfgConfig.getClsId())) {
					ServerList serverList = new ServerList(deviceXcfgConfig.getIpAddress(), deviceXcfgConfig.getUsername(), password, deviceXcfgConfig.getDomain());
					String clsid = serverList.getClsIdFromProgId(deviceXcfgConfig.getProgId());
					ci.setClsid(clsid);
				} else {
					ci.setClsid(deviceXcfgConfig.getClsId());
				}
				// Each device with pending writes opens its own server connection with its own
				// single-thread scheduler.
				server = new Server(ci, Executors.newSingleThreadScheduledExecutor());
				server.connect();

				new SyncAccess(server, 500);
				Group group = server.addGroup("Dranomex");

				while (writeData != null) {
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					if (varToWrite instanceof OpcdaVariable && variableIsInRange) {
						try {
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							OpcdaVariable variable = (OpcdaVariable) varToWrite;
							// read the current item value, then write the new one back to the server
							org.openscada.opc.lib.da.Item item = group.addItem(variable.getTagName());
							// The value read here decides between the array and scalar branches
							// below and supplies the untouched elements, so writing one array
							// element keeps the others as the server holds them.
							ItemState itemState = item.read(true);
							JIVariant valueToWrite = null;

							switch (variable.getOpcdaDataType().toString()) {
							case "BOOLEAN":
							case "BOOLEANARRAY":
								if (itemState.getValue().isArray()) {
									Boolean[] arr = (Boolean[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									// When the configured index is at or past the end of the array
									// just read, a new array of index + 1 elements is allocated
									// and the old values copied into it, so a 3-element array
									// written at index 5 grows to 6 with slots 3 and 4 left null.
									// Otherwise the read array itself is changed in place, and the
									// copy loop writes each element onto itself. The same rule
									// applies to every array type below.
									Boolean[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Boolean[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = (Boolean) writeData.getVariableValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant((boolean) writeData.getVariableValue());
								}
								break;

							case "LONG":
							case "LONGARRAY":
								if (itemState.getValue().isArray()) {
									Integer[] arr = (Integer[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Integer[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Integer[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).intValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).intValue());
								}
								break;
							case "BYTE":
							case "BYTEARRAY":
								if (itemState.getValue().isArray()) {
									Byte[] arr = (Byte[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Byte[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Byte[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).byteValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((Byte) writeData.getVariableValue()).shortValue());
								}
								break;
							case "CHAR":
							case "CHARARRAY":
								if (itemState.getValue().isArray()) {
									Character[] arr = (Character[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Character[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Character[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((String) writeData.getVariableValue()).charAt(0);
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									// Only the first character is written; an empty string throws
									// and the write is skipped.
									valueToWrite = new JIVariant(((String) writeData.getVariableValue()).charAt(0));
								}
								break;
							case "CURRENCY":
							case "CURRENCYARRAY":
								if (itemState.getValue().isArray()) {
									JICurrency[] arr = (JICurrency[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									JICurrency[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new JICurrency[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = new JICurrency(writeData.getVariableValue().toString());
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(new JICurrency(writeData.getVariableValue().toString()));
								}
								break;
							case "DATE":
							case "DATEARRAY":
								if (itemState.getValue().isArray()) {
									Date[] arr = (Date[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Date[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Date[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									// The number is taken as milliseconds since the epoch.
									newArray[variable.getArrayIdx().intValue()] = new Date(((BigDecimal) writeData.getVariableValue()).longValue());
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(new Date(((BigDecimal)writeData.getVariableValue()).longValue()));
								}
								break;
							case "DOUBLE":
							case "DOUBLEARRAY":
								if (itemState.getValue().isArray()) {
									Double[] arr = (Double[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Double[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Double[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).doubleValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).doubleValue());
								}
								break;
							case "FLOAT":
							case "FLOATARRAY":
								if (itemState.getValue().isArray()) {
									Float[] arr = (Float[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Float[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Float[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).floatValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).floatValue());
								}
								break;
							case "SHORT":
							case "SHORTARRAY":
								if (itemState.getValue().isArray()) {
									Short[] arr = (Short[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Short[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Short[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).shortValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).shortValue());
								}
								break;
							case "STRING":
							case "STRINGARRAY":
								if (itemState.getValue().isArray()) {
									JIString[] arr = (JIString[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									JIString[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new JIString[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = new JIString(writeData.getVariableValue().toString());
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(new JIString(writeData.getVariableValue().toString()));
								}
								break;
							}
							//Scrittura su OPC server
							if (valueToWrite != null) {
								group.write(new WriteRequest[] { new WriteRequest(item, valueToWrite) });
							}
						} catch (Exception e) {
							logger.error("Errore durante la scrittura dati sul device", e);
							e.printStackTrace();
						}
					} else {
						logger.error("La variabile {} del device {} non è OpcDa", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Errore", e);
			}
		}
		return updatedData;
	}

	/**
	 * The target folder must already exist, because directory creation is off. The first failure
	 * stops the loop, and files moved before it stay moved.
	 */
	void moveFileInShared(File sharedFolder, List<File> files) throws IOException {
		for (File file : files) {
			FileUtils.moveFileToDirectory(file, sharedFolder, false);
		}
	}

	/**
	 * The buffer update, alarm recalculation and status update each have their own try block, so a
	 * failure in one still lets the later ones run.
	 */
	private void doFinalUpdate(boolean errorFlag, Device device, List<DeviceData> deviceData) {
		// Aggiornamento buffer
		Date updateTime = new Date();
		try {
			if (errorFlag == true) {
				// On error the device's physical variables are marked in error at the shared
				// update time instead of taking new values.
				dataBufferUpdater.updateDeviceWithError(device.getDeviceId(), device.getDevicePhysicalVariables(), updateTime);
			} else {
				dataBufferUpdater.updateDeviceData(device.getDeviceId(), deviceData);
			}
			// Virtual variables are updated in both cases, using the same timestamp as the error
			// path.
			dataBufferUpdater.updateDeviceVirtualVariables(device.getDeviceId(), device.getDeviceVirtualVariables(), updateTime);
		} catch (Throwable e) {
			logger.error("Errore imprevisto durante l'aggiornamento dati nel buffer", e);
		}
		// Ricalcolo allarmi per il device selezionato
		try {
			recalculateAlarmConditions(device);
		} catch (Exception e) {
			logger.error("Errore imprevisto durante il ricalcolo degli allarmi", e);
		}
		// Aggiornamento flag online/offline per il device selezionato
		try {
			// The online flag is set last, after the buffer and alarms reflect this cycle.
			if (errorFlag == true) {
				logger.debug("Impostazione stato device {} a OFFLINE", device.getDeviceId());
				WebLoggerRegistry.get(DeviceStatus.class).setOnline(device.getDeviceId(), false);
			} else {
				logger.debug("Impostazione stato device {} a ONLINE", device.getDeviceId());
				WebLoggerRegistry.get(DeviceStatus.class).setOnline(device.getDeviceId(), true);
			}
		} catch (Throwable e) {
			logger.error("Errore imprevisto durante l'esecuzione del WebLogger", e);
		}

	}

}
