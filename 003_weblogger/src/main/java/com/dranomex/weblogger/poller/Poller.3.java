package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.codenet.protocolcontroller.CodenetUtility;
import com.dranomex.weblogger.protocol.codenet.schema.xmod.CodenetVariable;
import com.dranomex.weblogger.protocol.lasit.schema.xmod.LasitVariable;
import com.dranomex.weblogger.protocol.remsoft.schema.xmod.RemsoftVariable;
import com.dranomex.weblogger.protocol.sermac.protocolcontroller.SermacUtility;
import com.dranomex.weblogger.protocol.sermac.schema.xmod.SermacVariable;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.writer.CodenetWriteQueue;
import com.dranomex.weblogger.writer.LasitWriteQueue;
import com.dranomex.weblogger.writer.RemsoftWriteQueue;
import com.dranomex.weblogger.writer.SermacWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves a fixed set of devices on one port; each write method drains the per-device queue of one
 * protocol for those devices.
 */
public class Poller extends Thread implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private final List<Device> devices = new LinkedList<Device>();
	private final Port portSettings;
	
    /**
     * Used to decrypt the database password of Remsoft devices.
     */
    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
    
    /**
     * <p>Il metodo <code>doRemsoftWrite</code> elabora i comandi Remsoft
     * in coda per i device associati al presente Poller.</p>
     * <p>I comandi vengono elaborati solo per i device su porta Ethernet.
     * Per ogni variabile in scrittura compresa nel massimo e minimo definito
     * viene aggiornato il valore nel buffer dati dei device.</p>
     * <p>Se il flag <code>isTriggered</code> della variabile è impostato a {@code true},
     * esegue la query della variabile sul database configurato per il device,
     * con i valori delle variabili Remsoft in scrittura prive di query, scegliendo
     * il driver JDBC a seconda della versione di protocollo.</p>
     * 
     * @return La lista dei dati aggiornati (sempre vuota)
     */
	private List<DeviceData> doRemsoftWrite() {
		
		RemsoftWriteQueue writeQueue = WebLoggerRegistry.get(RemsoftWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Device device;
		String SELECT_VARIABLES_DB;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			writeData = writeQueue.poll(device.getDeviceId());
			// Devices with nothing queued skip the configuration lookup entirely.
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (port != null && port instanceof EthernetPort) {

					// shared memory dei dati
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					
					// Drains the whole queue of this device before moving on; entries that are out
					// of range or of another variable type are polled and dropped.
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						
						// la variabile è di tipo remsoft?
						logger.error("RemsoftVariable=" + (varToWrite instanceof RemsoftVariable));

						// variabile in range?
						logger.error("variableIsInRange=" + variableIsInRange);

						if (varToWrite instanceof RemsoftVariable && variableIsInRange) {
							RemsoftVariable remsoftVar = (RemsoftVariable) varToWrite;
							logger.error(remsoftVar.getDescription() + "-" + remsoftVar.getId() + " --> Is Triggered=" + (remsoftVar.isTriggered() != null && remsoftVar.isTriggered()));

							if (remsoftVar.isTriggered() != null && remsoftVar.isTriggered()) {

								ArrayList<String> rows = new ArrayList<>();

								// Raccolgo i valori da inviare al database
								for(Iterator<Item> devIterator = xvarService.getItems(device.getDeviceId(), false).iterator(); devIterator.hasNext();) {
									Item variable = devIterator.next();
									String globalId = variable.getXvarElement().getGlobalId();
									Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
									if(var instanceof RemsoftVariable) {
										RemsoftVariable nvar = (RemsoftVariable) var;
										// Values whose text is empty are left out, which shifts
										// later values forward: buffer values "5", "", "7" bind
										// "5" to the first ? and "7" to the second.
										if (StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())==false)
										{
											// Only write variables without a query of their own
											// supply parameters, so a triggering variable that
											// carries a query never feeds its own statement.
											if(nvar.isWrite() && StringUtils.isBlank(nvar.getQuery())) {
												logger.error("globalId=" + globalId + " --> " + dataBuffer.getData(globalId).getValue());
												rows.add(dataBuffer.getData(globalId).getValue().toString());
											}
										}
									}
								}

								String MYSQL = "MYSQL";
								String SQLSERVER = "SQLSERVER";
								String ORACLEDB = "ORACLEDB";
								String POSTGRESQL = "POSTGRESQL";

								// Invio le informazioni al database =======================================================

								//1) Registro il driver JDBC
								String url = xcfgDevice.getConfig().getPath(); // URL di connessione JDBC
								String user = xcfgDevice.getConfig().getUsername();
								// The stored password is encrypted; with no password an empty
								// string is passed to the driver.
								String password = xcfgDevice.getConfig().getPassword()!=null?crypter.decrypt(xcfgDevice.getConfig().getPassword()):"";
								String connector = xcfgDevice.getConfig().getProtocolVersion();

								logger.debug("Registrazione driver JDBC");
								// The protocol version picks the JDBC driver class; any other
								// value loads nothing, and getConnection relies on a driver that
								// is already registered.
								if(connector.equalsIgnoreCase(MYSQL))
									Class.forName("com.mysql.jdbc.Driver");
								else if(connector.equalsIgnoreCase(SQLSERVER))
									Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
								else if(connector.equalsIgnoreCase(ORACLEDB))
									Class.forName("oracle.jdbc.driver.OracleDriver");
								else if(connector.equalsIgnoreCase(POSTGRESQL))
									Class.forName("org.postgresql.Driver");

								//2) Apro la connessione al database
								Connection connection=null;
								PreparedStatement pstmt = null;
								try {
									logger.error("Connetto al DB " + url + " con user="+user);
									connection=DriverManager.getConnection(url,user,password);

									SELECT_VARIABLES_DB = remsoftVar.getQuery();
									logger.error("Eseguo query " + SELECT_VARIABLES_DB + " e sostituisco i ? con " );

									pstmt=connection.prepareStatement(SELECT_VARIABLES_DB);

									// 3) Imposto i parametri dello statement con i valori raccolti, nell'ordine
									logger.error("ROWS size=" + rows.size());
									// JDBC parameter indices start at 1, so the i-th ? of the
									// query receives the i-th collected value, in the order the
									// xvar items were returned.
									int i = 1;
									for(String record : rows)
									{
										pstmt.setString(i, record);
										i++;
										logger.error(record);
									}

									pstmt.executeUpdate();
									logger.error("Eseguita");

								} catch (Exception e) {
									logger.error("Errore = " + e);
								}
								//4) Chiudo le connessioni
								finally {
									if (pstmt != null) pstmt.close();
									if (connection != null) connection.close();
								}
							}

							logger.error("Aggiorno la variabile {} del device {} con il valore {}", varToWrite.getVariableId(),
									device.getDeviceId(), writeData.getVariableValue());

							// Buffer keys have the form G_<deviceId>_<variableId>: device 3,
							// variable 12 gives "G_3_12".
							dataBuffer.setDataValue("G_" 
									+ device.getDeviceId() + "_" 
									+ writeData.getVariableId(), 
									new Date(), 
									new Date(), 
									writeData.getVariableValue(), 
									true);	

						} else if(variableIsInRange == false) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
									varToWrite.getVariableId(),
									device.getDeviceId());
						}
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione DB", ex);
			}
		}
		
		return updatedData;
	}

	private List<DeviceData> doLasitWrite() {

		LasitWriteQueue writeQueue = WebLoggerRegistry.get(LasitWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Device device;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (port != null && port instanceof EthernetPort) {

					// shared memory dei dati
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof LasitVariable && variableIsInRange) {
							LasitVariable lasitVar = (LasitVariable) varToWrite;
							// The buffer is updated before the TXT section reads it back, so the
							// file already holds the value being written now.
							dataBuffer.setDataValue("G_" 
									+ device.getDeviceId() + "_" 
									+ writeData.getVariableId(), 
									new Date(), 
									new Date(), 
									writeData.getVariableValue(), 
									true);

							boolean firstline=true; // Controllo che sia il primo tag
							StringBuilder txtcontent=new StringBuilder();

							// sezione TXT: scrive descrizione e valore delle variabili in scrittura su file
							if(lasitVar.isTxtVariable() != null && lasitVar.isTxtVariable()) {
								for(Iterator<Item> devIterator = xvarService.getItems(device.getDeviceId(), false).iterator(); devIterator.hasNext();) {
									Item variable = devIterator.next();
									String globalId = variable.getXvarElement().getGlobalId();
									Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
									if(var instanceof LasitVariable) {
										LasitVariable nvar = (LasitVariable) var;
										if (StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())==false && nvar.isWrite()) {
											// A newline goes only between entries, giving for
											// example "A: 1\nB: 2" with no trailing newline.
											if (firstline == false)
												txtcontent.append("\n");
											txtcontent.append(var.getDescription() + ": " + dataBuffer.getData(globalId).getValue().toString());
											firstline=false;
										}
									}
								}
								try {
									// The relative name resolves against the process working
									// directory, and FileWriter without append replaces the
									// previous content on every triggered write.
									File file=new File("file.txt");
									FileWriter fw = new FileWriter(file);
									fw.write(txtcontent.toString());
									fw.flush();
									fw.close();
								} catch (IOException e) {
									logger.error(e.getMessage());
									// On a file error the caller gets null instead of a list, and
									// no further queued writes are polled for this or any later
									// device in this call.
									return null;
								}
							}
						} else  {
							logger.error("La variabile {} del device {} non è Mqtt", 
									varToWrite.getVariableId(),
									device.getDeviceId());
							if(variableIsInRange==false) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
										varToWrite.getVariableId(),
										device.getDeviceId());
							}
						}

						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione DB", ex);
			} 
		}
		return updatedData;
	}

	private List<DeviceData> doCodenetWrite() {
		
		Socket socket = null;
		CodenetWriteQueue writeQueue = WebLoggerRegistry.get(CodenetWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		Device device;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();
		

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (portSettings instanceof EthernetPort) {

					logger.debug("Creazione Modbus Master TCP");
					// One socket per device is opened before its queue is drained and is closed in
					// the finally block.
					socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort());
					
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof CodenetVariable && variableIsInRange) {
							CodenetVariable codenetVar = (CodenetVariable) varToWrite;
							if(!socket.isConnected())
								socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort());
							// Every ? is removed from the command and the value is appended:
							// command "SET?" with value 25 sends "SET25".
							CodenetUtility.sendrequest(codenetVar.getCommand().replace("?", "")+writeData.getVariableValue(), socket.getOutputStream());
						} else  {
							logger.error("La variabile {} del device {} non è Mqtt", 
									varToWrite.getVariableId(),
									device.getDeviceId());
							if(variableIsInRange==false) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
										varToWrite.getVariableId(),
										device.getDeviceId());
							}
						}
						
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione Mqtt", ex);
			} finally {
				// chiude la connessione socket
				try {
					if (socket != null)
						socket.close();
				} catch (IOException ex) {
				}
			}
		}
		
		return updatedData;
	}

	private List<DeviceData> doSermacWrite() {
		
		Socket socket = null;
		BufferedReader reader=null;
		SermacWriteQueue writeQueue = WebLoggerRegistry.get(SermacWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		Device device;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();
		

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (portSettings instanceof EthernetPort) {

					logger.debug("Creazione Sermac TCP");
					// Each device starts without a connection; one is opened only when a command
					// has to be sent.
					socket = null;
					
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof SermacVariable && variableIsInRange) {
							SermacVariable codenetVar = (SermacVariable) varToWrite;
							
							// Every in-range Sermac write is reported as updated, including
							// PRT_CODICE and commands that are not sent because the template lacks
							// %%SERIAL%%.
							updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), writeData.getVariableValue()));
							
							// il PRT_CODICE viene solo registrato, non inviato al macchinario
							if(codenetVar.getCommand().equals("PRT_CODICE")) {
								writeData.getVariableValue();
								WebLoggerRegistry.register("PRT_CODICE" + device.getDeviceId(), 
										writeData.getVariableValue());
							} else {
								// The connection is opened lazily and closed after each command,
								// so every command that is sent uses a fresh socket and reader.
								if(socket==null || !socket.isConnected()) {
									socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort());
									// The 5000 ms read timeout bounds the wait in readrequest; a
									// timeout reaches the outer catch and stops this device's
									// loop.
									socket.setSoTimeout(5000);
									reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
								}
								logger.error("VALORE che prendo da xmod  :"+codenetVar.getWritevariables());
								
								//se nella codenetVar era stato scritto %%SERIAL%% allora sostituisci con il valore che mi arriva in ingresso
								if (codenetVar.getWritevariables().contains("%%SERIAL%%"))
								{
									// Only the first %%SERIAL%% is replaced, and replaceFirst
									// treats the value as a replacement pattern, so a $ or \ in it
									// is read as a group reference or escape.
									SermacUtility.sendrequest(codenetVar.getWritevariables().replaceFirst("%%SERIAL%%", writeData.getVariableValue().toString()), socket.getOutputStream());
								}
								else
								{
									logger.error("Non ho scritto perchè il valore non contiene %%SERIAL%%");
								}
							    logger.error("Ho finito di scrivere");
							    
								// The reply is read even when nothing was sent.
								String risposta=SermacUtility.readrequest(codenetVar.getCommand(),reader);
								
								logger.error("Risposta del macchinario alla scrittura:"+codenetVar.getWritevariables().replaceFirst("%%SERIAL%%", writeData.getVariableValue().toString())+" è "+risposta);
								
								reader.close();
								socket.close();
								socket = null;
							}
						} else  {
							logger.error("La variabile {} del device {} non è Sermac", 
									varToWrite.getVariableId(),
									device.getDeviceId());
							if(variableIsInRange==false) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
										varToWrite.getVariableId(),
										device.getDeviceId());
							}
						}
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione Sermac", ex);
			} finally {
				// chiude la connessione socket
				try {
					socket.close();
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
				socket=null;
				
			}
		}
		
		return updatedData;
	}

}
