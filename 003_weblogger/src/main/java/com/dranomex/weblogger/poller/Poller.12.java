package com.dranomex.weblogger.poller;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.euromap63.protocolcontroller.EuromapRequestManager;
import com.dranomex.weblogger.protocol.euromap63.schema.xmod.Euromap63Variable;
import com.dranomex.weblogger.protocol.magazzino.schema.xmod.MagazzinoVariable;
import com.dranomex.weblogger.protocol.nemesis.protocolcontroller.NemesisProtocolController;
import com.dranomex.weblogger.protocol.nemesis.schema.xmod.NemesisVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.writer.Euromap63WriteQueue;
import com.dranomex.weblogger.writer.NemesisWriteQueue;
import com.dranomex.weblogger.writer.SiemensWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;
import com.mcmspa.jfmx.qt4.QVariant;
import com.mcmspa.jfmx.siemens.cnc.CapClient;
import com.mcmspa.jfmx.siemens.cnc.PlCapClient;
import com.mcmspa.jfmx.siemens.cnc.SlCapClient;

import it.mce.jfmx.cnc.model.CNCTool;
import it.mce.jfmx.cnc.service.ToolService4J;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Poller extends Thread implements Runnable
{

	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private final List<Device> devices = new LinkedList<>();
	private final Port portSettings;

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	


	/**
	 * Drains each device's Siemens queue over a CAP connection. updatedData is never filled, so
	 * the returned list is always empty.
	 */
	private List<DeviceData> doMagazzinoWrite() throws InterruptedException
	{
		SiemensWriteQueue writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices)
		{
			
			// Polled before connecting, so devices with nothing queued cost no connection.
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null)
			{
				continue;
			}

			CapClient client = null;
			ToolService4J ts = null;
			try
			{
				logger.debug("Inizializzazione comunicazione siemens");

				if (!(portSettings instanceof EthernetPort))
				{
					logger.error("Il protocollo siemens supporta solo connessioni ethernet");
					// The finally block still runs with client null. The entry already polled is
					// dropped, while later ones stay queued.
					continue;
				}

				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				Integer port = xcfgDevice.getConfig().getPort();
				String version = xcfgDevice.getVersion();

				int deviceId = device.getDeviceId();
				// The client stays registered per device across calls while the finally block
				// disconnects it, so the checkConnection step below is what reopens it next time.
				if (WebLoggerRegistry.contains("SIEMENS_CNC_CONN_" + deviceId))
				{
					client = (CapClient) WebLoggerRegistry.get("SIEMENS_CNC_CONN_" + deviceId);
				} else
				{
					if (!StringUtils.isEmpty(version) && version.contains("powerline"))
					{
						client = new PlCapClient(ip, port);
					} else if (!StringUtils.isEmpty(version) && version.contains("solutionline"))
					{
						client = new SlCapClient(ip, port);
					} else
					{
						// Caught by the outer catch; this device's other queued entries stay for
						// the next call.
						throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
					}
					WebLoggerRegistry.register("SIEMENS_CNC_CONN_" + deviceId, client);
				}

				// riconnessione
				if (!client.checkConnection())
				{
					logger.info("CAPClient not connected. Try to connect...");
					client.connect();
					logger.info("CAPClient connected");
				}

				String ipMag = xcfgDevice.getConfig().getIpAddress();
				String portMag = String.valueOf(xcfgDevice.getConfig().getPort());
				String modelMag = "";

				try
				{
					ts = WebLoggerRegistry.get(ToolService4J.class);
				} catch (Exception e)
				{
				}

				if (ts == null)
				{
					if (!StringUtils.isEmpty(version) && version.contains("powerline"))
					{
						modelMag = "pl";
					} else if (!StringUtils.isEmpty(version) && version.contains("solutionline"))
					{
						modelMag = "sl";
					}

					String indirizzo = "S840D" + modelMag + "://" + ipMag + ":" + portMag;
					WebLoggerRegistry.register(ToolService4J.class.getName(), new ToolService4J(indirizzo));
				}

				while (writeData != null)
				{
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());

					if (varToWrite instanceof MagazzinoVariable)
					{
						// Per-entry catch: a failed cast or call is logged and the loop moves on
						// to the next queued entry.
						try
						{
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							MagazzinoVariable variableMagazzino = (MagazzinoVariable) varToWrite;
							String valueString = String.valueOf(writeData.getVariableValue());

							// A null value becomes "null" and so takes the setfunc branch.
							if (valueString.equals("CREA"))
							{
								if (((MagazzinoVariable) varToWrite).getCreatefunc().startsWith("."))
								{
									String request = ((MagazzinoVariable) varToWrite).getCreatefunc();
									CNCTool newT1 = new CNCTool();
									List<String> arr = new ArrayList<String>();
									arr = getParameters(request);
									int size = arr.size();
									// Only a list of exactly four entries acts: entry 0 is the
									// setter, entry 1 its int argument, entry 2 the create call.
									// Any other size does nothing.
									switch (size)
									{
									case 4:
										if (arr.get(0).contains("set"))
											Poller.callByNameWithArgsInt(newT1, arr.get(0), Integer.parseInt(arr.get(1)));
										if (arr.get(2).contains("create"))
											Poller.callByNameWithArgsCNCTool(ts, arr.get(2), newT1);
									break;
									}
								}
							}
							else if (valueString.equals("DEL"))
							{
								if (((MagazzinoVariable) varToWrite).getDeletefunc().startsWith("."))
								{
									String request = ((MagazzinoVariable) varToWrite).getDeletefunc();
									List<String> arr = new ArrayList<String>();
									arr = getParameters(request);
									int size = arr.size();
									// Exactly two entries, the delete call and its int argument;
									// other sizes are ignored.
									switch (size)
									{
									case 2:
										if (arr.get(0).contains("delete"))
											Poller.callByNameWithArgsInt(ts, arr.get(0), Integer.parseInt(arr.get(1)));
									break;
									}
								}
							}
							else
							{
								if (((MagazzinoVariable) varToWrite).getSetfunc().startsWith("/"))
								{
									StringBuilder request = new StringBuilder();
									request.append(variableMagazzino.getSetfunc());
									String param = StringUtils.stripToNull(variableMagazzino.getWriteParam());
									if (param != null)
									{
										// Blank params are dropped by stripToNull; "/a/b" with
										// param "5" gives "/a/b[5]".
										request.append("[").append(param).append("]");
									}
									String cmd = request.toString();
									QVariant value = null;

									// NUMERIC needs a Number and BOOLEAN a Boolean; other values
									// throw ClassCastException into the per-entry catch.
									if (variableMagazzino.getReturnDataType().equals(ReturnDataType.NUMERIC))
									{
										value = new QVariant(QVariant.Type.Double, ((Number) writeData.getVariableValue()).doubleValue());
									} else if (variableMagazzino.getReturnDataType().equals(ReturnDataType.BOOLEAN))
									{
										value = new QVariant(QVariant.Type.Boolean, ((Boolean) writeData.getVariableValue()).booleanValue());
									} else
									{
										value = new QVariant(QVariant.Type.String, writeData.getVariableValue());
									}
									client.write(cmd, value);
								}
								if (((MagazzinoVariable) varToWrite).getSetfunc().startsWith("."))
								{
									String request = ((MagazzinoVariable) varToWrite).getSetfunc();
									CNCTool newT1 = new CNCTool();
									QVariant value = null;

									if (variableMagazzino.getReturnDataType().equals(ReturnDataType.NUMERIC))
									{
										value = new QVariant(QVariant.Type.Double, ((Number) writeData.getVariableValue()).doubleValue());
									} else if (variableMagazzino.getReturnDataType().equals(ReturnDataType.BOOLEAN))
									{
										value = new QVariant(QVariant.Type.Boolean, ((Boolean) writeData.getVariableValue()).booleanValue());
									} else
									{
										value = new QVariant(QVariant.Type.String, writeData.getVariableValue());
									}

									List<String> arr = new ArrayList<String>();
									arr = getParameters(request);
									int size = arr.size();
									// Exactly six entries: getTool with the tool number, a setter
									// at 2, updateTool at 4. Entries 3 and 5 are not read, and
									// other sizes do nothing.
									switch (size)
									{
									case 6:
										if (arr.get(0).equals("getTool"))
											newT1 = ts.getTool((int) (Integer.parseInt(arr.get(1))));
										if (arr.get(2).contains("set"))
											Poller.callByNameWithArgsString(newT1, arr.get(2), String.valueOf(value));
										if (arr.get(4).contains("updateTool"))
											Poller.callByNameWithArgsCNCTool(ts, arr.get(4), newT1);
									break;
									}
								}
							}
						} catch (Exception e)
						{
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					} else
					{
						logger.error("La variabile {} del device {} non è Magazzino quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e)
			{
				logger.error("Errore", e);
			} finally
			{
				// Runs for every device that had an entry, including the skip and error paths.
				if (client != null)
				{
					client.disconnect();
				}
				if (ts != null)
				{
					ts.close();
				}
				client = null;
				ts = null;
			}
		}
		return updatedData;
	}

	/**
	 * Collects every queued Euromap63 write of a device into one job file in its shared folder.
	 * The returned list is always empty.
	 */
	private List<DeviceData> doEuromap63Write()
	{
		Euromap63WriteQueue writeQueue = WebLoggerRegistry.get(Euromap63WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null)
			{
				continue;
			}
			try
			{
				logger.debug("Esecuzione scritture Euromap63 per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				File sharedFolder = null;
				// isIsftp is a Boolean and null counts as false. With FTP the url names a
				// subfolder of WEBLOGGER_HOME/Euromap63FtpSharedFolder, otherwise it is the folder
				// path itself.
				if (deviceXcfgConfig.isIsftp() != null && deviceXcfgConfig.isIsftp())
				{
					String ftpFolder = System.getProperty("WEBLOGGER_HOME") + FileSystems.getDefault().getSeparator() + "Euromap63FtpSharedFolder";
					String sharedFld = deviceXcfgConfig.getUrl();
					Path sharedPath = Paths.get(ftpFolder + FileSystems.getDefault().getSeparator() + sharedFld);
					sharedFolder = sharedPath.toFile();
				} else
				{
					Path sharedPath = Paths.get(deviceXcfgConfig.getUrl());
					sharedFolder = sharedPath.toFile();
				}

				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// Keyed by variable, so a later queued value for the same variable replaces an
				// earlier one, and a single job file per device carries them all.
				Map<Euromap63Variable, Object> valuesToWrite = new HashMap<>();
				while (writeData != null)
				{
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof Euromap63Variable && variableIsInRange)
					{
						Euromap63Variable var = (Euromap63Variable) varToWrite;
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						valuesToWrite.put(var, writeData.getVariableValue());
					} else
					{
						logger.error("La variabile {} del device {} non è Euromap63 quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange)
						{
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				int sessionId = EuromapRequestManager.getFirstAvailableSessionId(sharedFolder);
				File requestFile = EuromapRequestManager.getSetJobRequestFile(sharedFolder, sessionId);
				File writeJobFile = EuromapRequestManager.getWriteJobFile(valuesToWrite);
				moveFileInShared(sharedFolder, Arrays.asList(requestFile, writeJobFile));
				// Fixed two-second wait before the job, response and session files are removed. No
				// response is read, and the silent deletes tolerate files that are already gone.
				Thread.sleep(2000);
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.SET_JOB);
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.SET_RSP);
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.getSessionRequestFileName(sessionId));
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.getSessionResponseFileName(sessionId));
			} catch (Exception e)
			{
				logger.error("Errore nell'avvio della comunicazione Euromap63", e);
			}
		}
		return updatedData;
	}

	/**
	 * Uploads programs by FTP for true boolean writes and reports each processed write as
	 * DeviceData.
	 */
	private List<DeviceData> doNemesisWrite()
	{

		NemesisWriteQueue nemesisWriteQueue = WebLoggerRegistry.get(NemesisWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices)
		{
			VariableWriteData writeData = nemesisWriteQueue.poll(device.getDeviceId());
			if (writeData == null)
			{
				continue;
			}

			try
			{
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());

				Config config = xcfgDevice.getConfig();

				String ipAddress = config.getIpAddress();
				Integer ftpPort = config.getFtpPort();
				String username = config.getUsername();
				String password = null;
				// The stored password is encrypted; an empty one stays null.
				if (!StringUtils.isEmpty(config.getPassword()))
				{
					password = crypter.decrypt(config.getPassword());
				}
				String sharedFld = config.getPath();

				while (writeData != null)
				{
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					// A non-Nemesis variable throws here, and the outer catch leaves the remaining
					// entries queued.
					NemesisVariable varToWrite = (NemesisVariable) xmodService.getVariable(key, writeData.getVariableId());
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					// Only a true boolean uploads a program; any other value is just reported back
					// as device data.
					if (varToWrite.getReturnDataType().equals(ReturnDataType.BOOLEAN) && writeData.getVariableValue() != null && ((Boolean) writeData.getVariableValue()))
					{
						FTPClient ftpClient = NemesisProtocolController.createFTPClient(ipAddress, username, password, ftpPort, device.getDeviceId());
						String createListString = createProgram(varToWrite, device, dataBuffer);

						// Normalised once and kept for later entries: "prog" becomes "/prog/", and
						// the checks make repeats harmless.
						sharedFld = !sharedFld.startsWith("/") ? "/" + sharedFld : sharedFld;
						sharedFld = !sharedFld.endsWith("/") ? sharedFld + "/" : sharedFld;

						// The timestamp keeps file names unique: "P.1" gives
						// "P1_<yyyyMMdd-HH-mm-ss-SS>.txt".
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SS");
						String nameFile = varToWrite.getProgramName().replaceAll("\\.", "") + "_" + sdf.format(new Date()) + ".txt";
						// A dashed name is read as stop-program-start: "S1-P.2-G1" gives stop
						// "S1", start "G1" and file "P2_<stamp>.txt". With only two parts,
						// split[2] throws, and the rest of this device's queue waits for the next
						// call.
						String[] split = varToWrite.getProgramName().split("-");
						String stop = new String();
						String start = new String();
						if (split.length > 1)
						{
							createListString = createListString.replace(varToWrite.getProgramName(), split[1]);
							stop = split[0];
							nameFile = split[1].replaceAll("\\.", "") + "_" + sdf.format(new Date()) + ".txt";
							start = split[2];
						}
						boolean done = false;
						if (!StringUtils.isBlank(stop))
						{
							logger.error("[PollerFtp] Scrivo " + stop + "\nsu: " + sharedFld + nameFile);
							// Upload order is stop file, program, start file, with 500 ms between
							// each.
							done = ftpClient.storeFile(sharedFld + nameFile.replace(".txt", "_stop.txt"), IOUtils.toInputStream(stop, "UTF-8"));
							Thread.sleep(500);
						}
						logger.error("[PollerFtp] Scrivo " + createListString + "\nsu: " + sharedFld + nameFile);
						done = ftpClient.storeFile(sharedFld + nameFile, IOUtils.toInputStream(createListString, "UTF-8"));
						if (!StringUtils.isBlank(start))
						{
							Thread.sleep(500);
							logger.error("[PollerFtp] Scrivo " + start + "\nsu: " + sharedFld + nameFile);
							done = ftpClient.storeFile(sharedFld + nameFile.replace(".txt", "_start.txt"), IOUtils.toInputStream(start, "UTF-8"));
						}
						logger.error("[PollerFtp] Scrittura eseguita: " + done);
						
						// Stores false after a successful upload and true if the last storeFile
						// failed. done reflects only the last of up to three uploads.
						updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), !done));
						NemesisProtocolController.disconnectFtpClient(ftpClient);
					} else
					{
						updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), writeData.getVariableValue()));
					}
					writeData = nemesisWriteQueue.poll(device.getDeviceId());
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				logger.error("Errore", e);
			}
		}

		return updatedData;
	}

	/**
	 * First line is the program name, then one line per other variable in the same block
	 * (case-insensitive) that has a buffered value, in device list order. The trigger variable
	 * itself is skipped.
	 */
	private String createProgram(NemesisVariable varToWrite, Device device, DataBuffer dataBuffer)
	{
		String programName = varToWrite.getProgramName();
		String blockId = varToWrite.getBlockId();
		Integer variableId = varToWrite.getVariableId();
		List<Variable> devicePhysicalVariables = device.getDevicePhysicalVariables();

		StringBuilder sb = new StringBuilder(programName);
		for (Variable variable : devicePhysicalVariables)
		{
			if (variable != null && variable.getBlockId() != null && variable.getBlockId().equalsIgnoreCase(blockId) && variableId.intValue() != variable.getVariableId())
			{
				Data data = dataBuffer.getData("G_" + device.getDeviceId() + "_" + variable.getVariableId());
				if (data != null && data.getValue() != null)
				{
					sb.append("\n");

					switch (variable.getReturnDataType())
					{

					case NUMERIC:
						// Numeric values must be BigDecimal and are truncated: 12.9 gives 12.
						sb.append(((BigDecimal) data.getValue()).intValue());
						break;
					case BOOLEAN:
						sb.append((Boolean) data.getValue());
						break;
					case STRING:
						sb.append(data.getValue().toString());
						break;
					default:
						// Other types leave an empty line, since the newline was already appended.
						break;
					}

				}
			}
		}
		return sb.toString();
	}

}
