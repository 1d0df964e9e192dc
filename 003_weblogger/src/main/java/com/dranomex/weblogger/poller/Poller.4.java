package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.cli.protocolcontroller.CliUtility;
import com.dranomex.weblogger.protocol.cli.schema.xmod.CliVariable;
import com.dranomex.weblogger.protocol.comau.schema.xmod.ComauVariable;
import com.dranomex.weblogger.protocol.nissei.schema.xmod.NisseiVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.writer.CliWriteQueue;
import com.dranomex.weblogger.writer.ComauWriteQueue;
import com.dranomex.weblogger.writer.NisseiWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Poller extends Thread implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(Poller.class);
	private final List<Device> devices = new LinkedList<>();

	private final Port portSettings;

	/**
	 * For each device with queued writes, this drains its CLI write queue over a socket shared
	 * through the registry under the device id. Each write yields a DeviceData holding the trimmed
	 * value on success, or "ERR".
	 */
	private List<DeviceData> doCliWrite() {
		Socket socket = null;
		BufferedReader reader = null;

		CliWriteQueue writeQueue = WebLoggerRegistry.get(CliWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				xcfgService.getPort(xcfgDevice.getPortId());

				if (portSettings instanceof EthernetPort) {

					socket = (Socket) WebLoggerRegistry.getobjectregistered("" + device.getDeviceId());

					// The first entry was already polled above; this loop takes the rest until the
					// queue is empty.
					for (; writeData != null; writeData = writeQueue.poll(device.getDeviceId())) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						// A rejected entry has already been removed from the queue and produces no
						// DeviceData.
						if (!(varToWrite instanceof CliVariable) || !variableIsInRange) {
							logger.error("La variabile {} del device {} non è Cli", varToWrite.getVariableId(),
									device.getDeviceId());
							if (!variableIsInRange) {
								logger.error(
										"La variabile {} del device {} non rientra nel massimo e minimo definito",
										varToWrite.getVariableId(), device.getDeviceId());
							}
							continue;
						}
						CliVariable cliVar = (CliVariable) varToWrite;

						// A fresh socket replaces the registry entry, so later calls reuse it.
						if (socket == null || socket.isClosed() || !socket.isConnected()) {
							socket = new Socket(xcfgDevice.getConfig().getIpAddress(),
									xcfgDevice.getConfig().getPort());
							WebLoggerRegistry.unregister("" + device.getDeviceId());
							WebLoggerRegistry.register("" + device.getDeviceId(), socket);
						}
						reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

						// SCRITTURA
						if (cliVar.getCommand().contains("%%SERIAL%%")) {
							// Only the first %%SERIAL%% is replaced, by the trimmed machine name.
							// The trimmed value is appended with no separator. Example: "SET
							// %%SERIAL%% V=", machine "M1 " and value " 5" give "SET M1 V=5".
							logger.error("VALORE DA SCRIVERE  :"
									+ cliVar.getCommand().replaceFirst("%%SERIAL%%",
											xcfgDevice.getConfig().getMachineName().trim())
									+ writeData.getVariableValue().toString().trim());
							CliUtility.sendrequest(cliVar.getCommand()
									.replaceFirst("%%SERIAL%%", xcfgDevice.getConfig().getMachineName().trim())
									+ writeData.getVariableValue().toString().trim(), socket.getOutputStream());
						} else {
							logger.error("VALORE DA SCRIVERE  :"
									+ cliVar.getCommand() + writeData.getVariableValue().toString().trim());

							CliUtility.sendrequest(cliVar.getCommand() + writeData.getVariableValue().toString().trim(),
									socket.getOutputStream());
						}
						logger.error("VALORE SCRITTO");
						String risposta = CliUtility.readrequest(cliVar.getCommand(), reader);
						logger.error("VALORE letto dal macchinario " + risposta);
						// Only a first '|' field equal to "OK" is a success, so both "OK" and
						// "OK|x" pass.
						if (risposta.split("\\|")[0].equals("OK")) {
							logger.error("Scrittura andata a buon fine");
							updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(),
									writeData.getVariableValue().toString().trim()));
						} else {
							logger.error("Scrittura non andata a buon fine");
							updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), "ERR"));
						}
					}

				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione cli", e);
				try {
					if(socket!=null && !socket.isClosed()) {
						socket.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e1) {
					logger.error("CHIUSURA SOCKET ERRORE NELLA COMINICAZIONE CLI");
					e1.printStackTrace();
				}
				// Dropping the registry entry makes the next call open a new connection.
				WebLoggerRegistry.unregister("" + device.getDeviceId());
				try {
					// This pause holds up the remaining devices as well.
					Thread.sleep(5000);
				} catch (Exception e1) {
					logger.error(e.getMessage());
				}
			}
		}

		return updatedData;
	}

	/**
	 * Results go to the DataBuffer, so the returned list is always empty.
	 */
	private List<DeviceData> doComauWrite() {


		ComauWriteQueue writeQueue = WebLoggerRegistry.get(ComauWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	

		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				xcfgService.getPort(xcfgDevice.getPortId());

				if (portSettings instanceof EthernetPort) {
					logger.debug("Creazione Modbus Master TCP");
					Socket socket = (Socket) WebLoggerRegistry.getobjectregistered("" + device.getDeviceId());
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					for (; writeData != null; writeData = writeQueue.poll(device.getDeviceId())) {


						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (!(varToWrite instanceof ComauVariable) || !variableIsInRange) {
							logger.error("La variabile {} del device {} non è Mqtt", varToWrite.getVariableId(),
									device.getDeviceId());
							if (!variableIsInRange) {
								logger.error(
										"La variabile {} del device {} non rientra nel massimo e minimo definito",
										varToWrite.getVariableId(), device.getDeviceId());
							}
							continue;
						}
						ComauVariable comauVar = (ComauVariable) varToWrite;
						// costruisco il comando da inviare
						if(comauVar.getWritingCommand() != null) {
						String[] command = comauVar.getWritingCommand().split(";");
						
						int size = 0;
						StringBuilder sb = new StringBuilder();
						// Frame layout: "1;<FC>;", then one field per semicolon-separated id in
						// the writing command, each ending in ';', then a newline. Example: ids
						// "10;11", FC 3 and values 4.7 and "A" give "1;3;4;A;\n".
						sb.append("1;"+comauVar.getFC()+";");
					
						for (size = 0; size < command.length; size++) {

							// prendo il dato dall'indirizzo delle memorie
							Data data = dataBuffer.getData("G_" + device.getDeviceId() + "_" + command[size]);

							if (data != null) {

								switch (data.getReturnDataType()) {

								case NUMERIC:
									// intValue truncates toward zero, so 4.7 is sent as 4.
									sb.append(""+new BigDecimal(data.getValue().toString()).intValue());
									break;

								default:
									sb.append(data.getValue());
									break;
								}

								sb.append(";");

							} else {
								// A missing buffer entry still adds an empty field, so the field
								// count always matches the command.
								sb.append(";");

							}

						}
						sb.append("\n");
						IOUtils.write(sb.toString().getBytes(), socket.getOutputStream());
						String readrequest = readrequest(socket);
						// A new formatter is built per entry because SimpleDateFormat is not
						// thread-safe to share.
						SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/YY HH:mm:ss");
						java.util.Date date = new Date();
						// The write counts as successful only if the reply contains the exact
						// frame sent, trailing newline included. The outcome is stored as a STRING
						// value with a timestamp.
						if(readrequest.contains(sb.toString())) {
							dataBuffer.addData("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
									ReturnDataType.STRING);
							dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
									new Date(), new Date(), "SUCCESS "+ timeformat.format(date), true);
						}else {
							dataBuffer.addData("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
									ReturnDataType.STRING);
							dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
								new Date(), new Date(), "ERROR "+ timeformat.format(date), true);
						}
					}else {
						
						// Without a writing command nothing is sent; the value is stored directly
						// in the buffer under the variable's key.
						dataBuffer.addData("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
								ReturnDataType.STRING);
						dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
							new Date(), new Date(), writeData.getVariableValue(), true);
					}

						// This check runs after the write, so a reconnect, with its 5 s pause,
						// only serves the next queued entry.
						if (socket == null || socket.isClosed() || !socket.isConnected()) {

							try {
							     Thread.sleep(5000);
							} catch (Exception e) {
							     logger.error(e.getMessage());
							}

							socket = new Socket(xcfgDevice.getConfig().getIpAddress(),
									xcfgDevice.getConfig().getPort());

							WebLoggerRegistry.unregister("" + device.getDeviceId());
							WebLoggerRegistry.register("" + device.getDeviceId(), socket);

						}

					}

				}

			} catch (Exception e) {

				logger.error("Errore nell'avvio della comunicazione con robot Comau", e);

				WebLoggerRegistry.unregister("" + device.getDeviceId());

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
	 * Commands go out without reading any reply, so the returned list is always empty.
	 */
	private List<DeviceData> doNisseiWrite() {

		NisseiWriteQueue writeQueue = WebLoggerRegistry.get(NisseiWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				Config config = xcfgDevice.getConfig();
				String ip = config.getIpAddress();
				Integer port = config.getPort();

				Socket socket = (Socket) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));

				// The connection is opened once before draining the queue, after a 3 s pause. A 3
				// s read timeout is set on the new socket.
				if (socket == null || !socket.isConnected() || socket.isClosed()) {
					try {
					     Thread.sleep(3000);
					} catch (Exception e) {
					     logger.error(e.getMessage());
					}

					socket = new Socket(ip, port);
					socket.setSoTimeout(3000);
					WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));
					WebLoggerRegistry.register(String.valueOf(device.getDeviceId()), socket);
				}

				final char CR = (char) 0x0D;
				final char LF = (char) 0x0A;

				for (; writeData != null; writeData = writeQueue.poll(device.getDeviceId())) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (!(varToWrite instanceof NisseiVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è NisseiVariable", varToWrite.getVariableId(),
								device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
									varToWrite.getVariableId(), device.getDeviceId());
						}
						continue;
					}
					NisseiVariable nisseiVar = (NisseiVariable) varToWrite;
					String command = nisseiVar.getCommand();
					// Blank or one-character commands are skipped, and the queued entry is
					// consumed anyway.
					if (StringUtils.isBlank(command) || command.length() <= 1) {
						// comando vuoto: nulla da inviare
						continue;
					}

					xvarService.getItem(device.getDeviceId(), nisseiVar.getVariableId()).getXvarElement()
							.getGlobalId();

					if (writeData != null && writeData.getVariableValue() != null) {

						switch (nisseiVar.getReturnDataType()) {
						case NUMERIC:

							// NUMERIC turns a read command into a write ("WRD" becomes "WWR"). The
							// second comma field gives the word count. The value goes to
							// upper-case hex, is left-padded to 4 digits per word, is cut into
							// 4-digit words, and the word order is reversed. Example: count 2 and
							// value 70000 give 11170, then 00011170, then 0001|1170, then
							// ",11700001".
							command = command.replace("WRD", "WWR");
							int parseInt = Integer.parseInt(command.split(",")[1]);
							logger.error("NUMERIC COMMAND parseInt=" + parseInt);
							logger.error("NUMERIC COMMAND VALUE=" + ((BigDecimal) writeData.getVariableValue()).intValue());
							String hexString = Integer
									.toHexString(((BigDecimal) writeData.getVariableValue()).intValue());
							// leftPad never shortens. If the value needs more than 4*count hex
							// digits, it goes out longer, and a length that is not a multiple of 4
							// makes substring throw. That sends the device to the catch block.
							hexString = StringUtils.leftPad(hexString.toUpperCase(), 4 * parseInt,"0");
							logger.error("NUMERIC COMMAND hexString=" + hexString);
							ArrayList<String> list = new ArrayList<>();
							int index = 0;

							while (index < hexString.length()) {
								list.add(hexString.substring(index, index + 4));
								index += 4;
							}
							Collections.reverse(list);

							hexString = String.join("", list);

							command = command + "," + hexString;

							logger.error("NUMERIC COMMAND=" + command);
							break;
						case BOOLEAN:
							// BOOLEAN turns the read command into a write ("BRD" becomes "BWR")
							// and appends 1 or 0.
							command = command.replace("BRD", "BWR");
							Boolean a = (Boolean) writeData.getVariableValue();
							command = command + "," + (a ? 1 : 0);
							logger.error("BOOLEAN COMMAND=" + command);
							break;
						case STRING:
							// Each char becomes its hex code with no per-char padding, then it is
							// padded and word-reversed like NUMERIC. Example: "AB" with count 2
							// gives 4142, then 00004142, then ",41420000".
							command = command.replace("WRD", "WWR");
							String string = writeData.getVariableValue().toString();
							char[] ch = string.toCharArray();
							StringBuilder builder = new StringBuilder();
							for (char c : ch) {
								builder.append(Integer.toHexString(c).toUpperCase());
							}
							parseInt = Integer.parseInt(command.split(",")[1]);
							logger.error("STRING COMMAND parseInt=" + parseInt);
							logger.error("STRING COMMAND VALUE=" + string);
							logger.error("STRING COMMAND VALUE hexString=" + builder.toString());
							hexString = StringUtils.leftPad(builder.toString().toUpperCase(), 4 * parseInt,"0");
							logger.error("STRING COMMAND hexString leftPadded=" + hexString);
							list = new ArrayList<>();
							index = 0;
							while (index < hexString.length()) {
								list.add(hexString.substring(index, index + 4));
								index += 4;
							}
							Collections.reverse(list);
							hexString = String.join("", list);
							command = command + "," + hexString;
							logger.error("STRING COMMAND=" + command);
							break;
						default:
							break;
						}

					}

					// The writer is not closed, because closing it would close the socket's
					// stream. The flush after the write sends each CR LF terminated command at
					// once.
					BufferedWriter bufferedWriter = new BufferedWriter(
							new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
					bufferedWriter.flush();
					bufferedWriter.write(command + CR + LF);
					bufferedWriter.flush();
				}

			} catch (Exception e) {

				logger.error("Errore nell'avvio della comunicazione socket Nissei", e);

				// The failed socket is dropped from the registry, so the next call reconnects
				// after the pause.
				WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));

				try {
				     Thread.sleep(3000);
				} catch (Exception e1) {
				     logger.error(e.getMessage());
				}
			}
		}

		return updatedData;
	}

}
