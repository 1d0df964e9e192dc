package com.dranomex.weblogger.poller;

import ch.swaechter.smbjwrapper.SmbConnection;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.ceia.protocolcontroller.NetClient;
import com.dranomex.weblogger.protocol.ceia.schema.xmod.CeiaVariable;
import com.dranomex.weblogger.protocol.file.protocolcontroller.PollerFileConfig;
import com.dranomex.weblogger.protocol.file.schema.xmod.FileVariable;
import com.dranomex.weblogger.protocol.idecon.schema.xmod.IdeconVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.writer.CeiaWriteQueue;
import com.dranomex.weblogger.writer.FileWriteQueue;
import com.dranomex.weblogger.writer.IdeconWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the devices in devices over one port, drains their pending write queues and sends each
 * value by the device's protocol.
 */
public class Poller extends Thread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private final List<Device> devices = new LinkedList<>();
	private final Port portSettings;

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();


	/**
	 * Drains the CEIA write queue for every device, one device at a time, sending each in-range
	 * value as a command line over a NetClient.
	 */
	private List<DeviceData> doCeiaWrite()  {
		
		CeiaWriteQueue writeQueue = WebLoggerRegistry.get(CeiaWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		List<DeviceData> updatedData = Lists.newArrayList();

		// Devices with nothing queued are skipped without looking up config or opening a
		// connection.
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				Config config =  xcfgDevice.getConfig();
				String ip = config.getIpAddress();
				Integer port = config.getPort();
				String username= config.getUsername();
				String password= config.getPassword();

				NetClient telnetClient = null;

				// The client is cached in the registry under the device id as a string, so a
				// connection lives across calls and is rebuilt only when absent, disconnected or
				// unavailable.
				telnetClient  = (NetClient) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));
				if (telnetClient == null || !telnetClient.isConnected() || !telnetClient.isAvailable() ) {
					telnetClient = new NetClient(ip,port,username, PropertiesEncryptor.getInstance().decrypt(password));
					// The stale entry is dropped before the new client is stored so the key maps
					// to exactly one client.
					WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));
					WebLoggerRegistry.register(String.valueOf(device.getDeviceId()),telnetClient);
				}
				
				// Keeps polling until the queue for this device is empty; an exception leaves the
				// remaining entries queued for a later call.
				while (writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					// handle ceia variables
					if (varToWrite instanceof CeiaVariable && variableIsInRange) {
						CeiaVariable ceiaVar = (CeiaVariable) varToWrite;
						
						String command = ceiaVar.getCommand();
						


						if (!StringUtils.isBlank(command)) {

							// With a null value the bare command is sent with no argument.
							if (writeData!= null && writeData.getVariableValue()!= null)
							{
								switch (ceiaVar.getReturnDataType()) {
								case NUMERIC:
									logger.debug("NUMERIC COMMAND VALUE="+((BigDecimal) writeData.getVariableValue()).intValue());
									// intValue drops the fraction, so a value of 12.7 on command
									// "X" sends "X 12".
									int intValue = ((BigDecimal) writeData.getVariableValue()).intValue();
									String numericString = Integer.toString(intValue);
									command = command+" "+numericString;
									logger.debug("NUMERIC COMMAND="+command);
									break;

								case BOOLEAN:
									Boolean boolValue = (Boolean) writeData.getVariableValue();
									// Booleans go out as 1 or 0, so true on "X" sends "X 1".
									command = command+" "+(boolValue ? 1 : 0);
									logger.debug("BOOLEAN COMMAND="+command);
									break;

								case STRING:
									String stringValue = (String) (writeData.getVariableValue().toString());
									logger.debug("STRING COMMAND VALUE="+stringValue);
									command = command+" "+stringValue;
									logger.debug("STRING COMMAND="+command);
									break;

								default:
									break;
								}
							}
							

							if (telnetClient!= null) {
								logger.debug("sendCommand="+command);
								telnetClient.sendCommand(command);
							}
							else
								logger.error("ERROR=Telnet client is NULL");

						}
					} else {
						// Reached both for a variable of another type and for a CEIA variable out
						// of range; the second message tells them apart.
						logger.error("La variabile {} del device {} non è ceiaVariable",
								varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}

					// prendo il prossimo valore per il device di cui iterare le
					// variabili
					writeData = writeQueue.poll(device.getDeviceId());
				}

			}    catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione socket ceia",e);
				// Removing the cached client forces a new connection on the next attempt; the 3 s
				// pause slows retries against a failing device.
				WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));	
				try
				{
					Thread.sleep(3000);
				}
				catch (Exception e1)
				{
					logger.error(e.getMessage());	
				}
			}
		}

		return updatedData;
	}
	
	/**
	 * Drains the Idecon write queue, framing each command between STX and ETX on the PrintStream
	 * registered under the device id.
	 */
	private List<DeviceData> doIdeconWrite()  {
		final char STX = 0x02;
		final char ETX = 0x03;
		IdeconWriteQueue writeQueue = WebLoggerRegistry.get(IdeconWriteQueue.class);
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
				logger.error("0 WRITE IDECON");
				
				
				
				while (writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					
					logger.error("1 WRITE IDECON "+(varToWrite instanceof IdeconVariable && variableIsInRange));
					// handle idecon variables
					if (varToWrite instanceof IdeconVariable && variableIsInRange) {
						IdeconVariable ideconVar = (IdeconVariable) varToWrite;
						String command = ideconVar.getCommand();
						logger.error("2 WRITE IDECON command="+command);
						if (!StringUtils.isBlank(command)) {
							// This method never opens the stream; if none is registered the entry
							// is still consumed from the queue and nothing is written.
							PrintStream output =  (PrintStream) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));						
							
							logger.error("3 WRITE IDECON output="+output);
								
								if (output!= null) {
									
									logger.error("4 WRITE IDECON ="+(writeData!= null && writeData.getVariableValue()!= null));
									if (writeData!= null && writeData.getVariableValue()!= null) {
										
										switch (ideconVar.getReturnDataType()) {
											case NUMERIC:
												int intValue = ((BigDecimal) writeData.getVariableValue()).intValue();
												String numericString = Integer.toString(intValue);
												// Idecon joins command and value with "=", so
												// command "A" with 5 is written as STX "A=5" ETX.
												command = command+"="+numericString;
												break;
	
											case BOOLEAN:
												Boolean boolValue = (Boolean) writeData.getVariableValue();
												command = command+"="+(boolValue ? 1 : 0);
												break;
	
											case STRING:
												String stringValue = (String) (writeData.getVariableValue().toString());
												command = command+"="+stringValue;
												break;
	
											default:
												break;
										}
									}
									
									logger.error("5 WRITE "+STX+command+ETX);
									IOUtils.write(STX+command+ETX, output);
									
									logger.error("6 WRITE EXECUTED="+command);
							}
						}
					} else {
						logger.error("La variabile {} del device {} non è ideconVariable",
								varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}

					// prendo il prossimo valore per il device di cui iterare le
					// variabili
					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione socket idecon",e);
			}
		}

		return updatedData;
	}
	
	

	/**
	 * Drains the file write queue: trigger variables build a file and upload it, other variables
	 * only store their value in the data buffer.
	 */
	private List<DeviceData> doFileWrite() {
		FileWriteQueue writeQueue = WebLoggerRegistry.get(FileWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		SmbConnection smbconnection = null;

		List<DeviceData> updatedData = Lists.newArrayList();

		SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		// Captured once, so every status written in this call carries the same timestamp.
		Date date = new Date();
		logger.debug("doFileWrite lanciata");

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				// For other port types the entry already polled is dropped and the rest of the
				// queue stays untouched.
				if (portSettings instanceof EthernetPort) {
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					while (writeData != null) {

						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						logger.debug("doFileWrite varToWrite="+varToWrite.getDescription());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						logger.debug("doFileWrite variableIsInRange="+variableIsInRange);

						StringBuilder namefile = new StringBuilder();
						File tmpfile = null;

						if (varToWrite instanceof FileVariable && variableIsInRange) {
							FileVariable fileVar = (FileVariable) varToWrite;
							
							String extension = xcfgDevice.getConfig().getWriteExtension(); 
							
							logger.debug("doFileWrite extension="+extension);
							PollerFileConfig fileConfig=null;
							// When a serialized JSON config exists it overrides the plain config
							// fields, starting with the extension.
							if (!StringUtils.isBlank(xcfgDevice.getConfig().getFilePollerConfigSerialized())) {
								
								fileConfig = (PollerFileConfig) new Gson().fromJson(xcfgDevice.getConfig().getFilePollerConfigSerialized(),  PollerFileConfig.class);
								extension = fileConfig.getWriteExtension();
							}


							// A null extension makes the switch throw NullPointerException, which
							// the outer catch logs before pausing 5 s.
							boolean isTriggeredVariable = isTriggeredVariable(fileVar, extension);
							logger.debug("doFileWrite fileVar.getXmlType()="+fileVar.getXmlType());
							logger.debug("doFileWrite extension="+extension);
							logger.debug("doFileWrite isTriggeredVariable="+isTriggeredVariable);
							if (isTriggeredVariable) {


								String path = xcfgDevice.getConfig().getWritePath();
								String user = xcfgDevice.getConfig().getWriteUser();
								String pass = crypter.decrypt(xcfgDevice.getConfig().getWritePass());
								String domain = xcfgDevice.getConfig().getWriteDomain();
								String sharedFolder = (xcfgDevice.getConfig().getPath()!=null) ? xcfgDevice.getConfig().getPath() : "";
								// Port 22 is the default when unset, whichever protocol is chosen
								// below.
								int portnumber = (xcfgDevice.getConfig().getWritePort()!=null) ? xcfgDevice.getConfig().getWritePort(): 22;
								String writeProtocolVersion = xcfgDevice.getConfig().getWriteProtocolVersion();
								String writeTemplate = xcfgDevice.getConfig().getWriteTemplate();
								// se ci sono i dati serializzati priorità a questi
								if (!StringUtils.isBlank(xcfgDevice.getConfig().getFilePollerConfigSerialized())) {
									
									path = fileConfig.getWritePath();
									user = fileConfig.getWriteUser();
									pass = crypter.decrypt(fileConfig.getWritePass());
									domain = fileConfig.getWriteDomain();
									sharedFolder = (fileConfig.getPath()!=null) ? fileConfig.getPath() : "";
									portnumber = (fileConfig.getWritePort()!=null) ? fileConfig.getWritePort(): 22;
									writeProtocolVersion = fileConfig.getWriteProtocolVersion();
									writeTemplate = fileConfig.getWriteTemplate();
								}
								
								logger.debug("user="+user);
								logger.debug("domain="+domain);
								logger.debug("writePath="+path);
								logger.debug("writeProtocolVersion="+writeProtocolVersion);
								logger.debug("WriteTemplate="+writeTemplate);
								logger.debug("extension="+extension);
								logger.debug("portnumber="+portnumber);
								
								

								String server = UrlUtils.getHost(path);
								String shareFolder = UrlUtils.getShareFolder(sharedFolder);
								String subshareFolder = UrlUtils.getSubShareFolder(sharedFolder);

								logger.debug("server="+server);
								logger.debug("shareFolder="+shareFolder);
								logger.debug("subshareFolder="+subshareFolder);

								// csv falls through to txt and properties to ini; an extension not
								// listed leaves tmpfile null.
								switch (extension) {
								case "csv":

								case "txt":

									logger.debug("csv o txt eseguo la write");

									tmpfile = writecsv(fileVar, xcfgDevice, dataBuffer, xcfgService, xmodService, xvarService, namefile);

									break;

								case "xml":
									logger.debug("xml eseguo la write");

									tmpfile = writexml(fileVar, xcfgDevice, dataBuffer, xcfgService,xmodService, xvarService, namefile);

									break;

								case "properties":
								case "ini":
									logger.debug("eseguo la write ini o properties");

									tmpfile = writeini(fileVar, xcfgDevice, dataBuffer, xcfgService, xmodService, xvarService, namefile);

									break;

								case "template":
									logger.debug("template eseguo la write");

									tmpfile = writetemplate(fileVar, xcfgDevice, dataBuffer, xcfgService,xmodService, xvarService, namefile, writeTemplate);
									
									break;
									
								case "append":
									logger.debug("append eseguo la write");

									tmpfile = writetemplateorappend(fileVar, xcfgDevice, dataBuffer, xcfgService, xmodService, xvarService, namefile, server, portnumber, user, pass, domain, path, shareFolder, sharedFolder, subshareFolder, writeTemplate,writeProtocolVersion,path);

									break;


								}
								
								

								// Writers may set the name through namefile; otherwise it defaults
								// to "file." plus the extension, e.g. "file.csv".
								if (StringUtils.isEmpty(namefile.toString())) {
									namefile.append("file.").append(extension);
								}
								logger.debug("namefile="+namefile.toString());
								boolean result=false;

								// Protocol names match ignoring case; a value other than ftp,
								// Samba, sftp or Folder leaves result false and records an ERROR
								// status. A null value throws here.
								if (writeProtocolVersion.equalsIgnoreCase("ftp")) {

									logger.debug("saveFileOnFTPFolder="+tmpfile.getName());
									result = saveFileOnFTPFolder(server, portnumber, user, pass, path, namefile, tmpfile);
								} else if(writeProtocolVersion.equalsIgnoreCase("Samba")){
									
									logger.debug("saveFileOnSambaFolder="+tmpfile.getName());
									result = saveFileOnSambaFolder(server, portnumber, user, pass, domain, path, namefile, tmpfile);
								}
								else if(writeProtocolVersion.equalsIgnoreCase("sftp")){
									
									logger.debug("saveFileOnSFTPFolder="+tmpfile.getName());
									result = saveFileOnSFTPFolder(server, portnumber, user, pass, path, namefile, tmpfile);
								} 
								else if(writeProtocolVersion.equalsIgnoreCase("Folder")){
									
									try {
										File generatedfile = new File(path+File.separator+namefile.toString());
										// The true flag keeps the temporary file's last-modified
										// date on the copy.
										FileUtils.copyFile( tmpfile,generatedfile, true);
										result = true;
									} catch (Exception e) {
										logger.error(e.getMessage());
										result = false;
									}
									
								}

								// The outcome is published as a STRING value on the trigger
								// variable's global id, as "SUCCESS " or "ERROR " followed by the
								// time in dd/MM/yy HH:mm:ss.
								if (result)
								{
									// addData registers the id with its type before setDataValue
									// stores into it.
									dataBuffer.addData(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), ReturnDataType.STRING);
									dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), new Date(), new Date(),"SUCCESS "+timeformat.format(date),true);
								}
								else
								{
									dataBuffer.addData(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), ReturnDataType.STRING);
									dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), new Date(), new Date(),"ERROR "+timeformat.format(date),true);
								}
							}
							else {
								// Non-trigger variables write no file; their requested value is
								// stored directly so a later trigger can read it from the buffer.
								dataBuffer.addData(GlobalIdUtil.createGlobalId(device.getDeviceId(),
										writeData.getVariableId()), ReturnDataType.STRING);
								dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(),
										writeData.getVariableId()), new Date(), new Date(),writeData.getVariableValue(),true);
							}
						}

						// prendo il prossimo valore per il device di cui iterare le
						// variabili
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione con poller File",e);
				try
				{
					// Pauses 5 s after a failure before moving on to the next device.
					Thread.sleep(5000);
				}
				catch (Exception e1)
				{
					logger.error(e.getMessage());	
				}
			}
		}

		return updatedData;
	}

	/**
	 * Text-like formats fire on the variable whose xmlType is "TRIGGER", xml on "ROOT"; the
	 * comparison is case-sensitive, any other extension returns false, and a null extension throws
	 * NullPointerException.
	 */
	public boolean isTriggeredVariable(FileVariable fileVar, String extension) {
		switch (extension) {
		case "csv":
		case "txt":
		case "ini":
		case "template":	
		case "append":
		case "properties":	
			if (!StringUtils.isEmpty(fileVar.getXmlType()) && fileVar.getXmlType().equals("TRIGGER")) {
				return true;
			}
			
			break;	
			
		case "xml":	 		

			if (!StringUtils.isEmpty(fileVar.getXmlType()) && fileVar.getXmlType().equals("ROOT")) {
				return true;
			}
			
			break;	
		}

		return false;
	}
}
