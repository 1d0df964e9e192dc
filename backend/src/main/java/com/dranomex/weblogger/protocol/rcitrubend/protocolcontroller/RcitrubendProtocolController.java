/*
 * Polls a machine through an SMB share and turns its XML replies into DeviceData. The constructor
 * loads the share credentials, decrypting the password, and writes two fixed XML request files
 * locally. init checks that the machine answers, then connects once and reuses the connection. It
 * uploads the requests on the first call and periodically after that, waits, then downloads every
 * matching reply, deletes it from the share and queues the local copy in filesToParse. readData
 * must follow init: it unmarshals each queued file, updates machineStarted and evaluates each
 * variable's Groovy command against the parsed reply, emptying the queue as it goes.
 */
package com.dranomex.weblogger.protocol.rcitrubend.protocolcontroller;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbDirectory;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.rcitrubend.schema.xmod.RcitrubendVariable;
import com.dranomex.weblogger.protocol.rcitrubend.schemasbeans.RCIInterface;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.common.SMBRuntimeException;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RcitrubendProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(RcitrubendProtocolController.class);

	/**
	 * Matched as a substring of the share file name, not as an exact name; the uploaded request
	 * names do not contain it, so init never downloads its own requests.
	 */
	private static final String RESPONSE_FILE_NAME = "RCIMaschToServ";

	// Dati per accesso cifrato
	private String domain;
	private String username;
	/**
	 * Holds the decrypted password, or null when the configured password is empty.
	 */
	private String password;
	private String host;
	private String shareName;
	private String subSharedDir;
	private String url;

	/**
	 * Local copies of downloaded replies; filled by init and drained by readData, so a file
	 * downloaded in one cycle is read by the next readData call.
	 */
	private List<File> filesToParse;

	private File machineInfoRequestFile;

	// AREA DA USARE PER VARIABILI ED OGGETTI RELATIVI AL DEVICE

	private File productionPackageRequestFile;

	private AuthenticationContext authenticationContext = null;
	/**
	 * Reused across init calls; reset to null after an SMBRuntimeException so the next init
	 * reconnects.
	 */
	private SmbConnection sharedConnection = null;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	// Se è zero allora manda subito
	private int resendMessagesCountdown = 0;

	/**
	 * Kept across readData calls and only changed by a reply that carries a non-empty
	 * ProcessingStarted or ProcessingStopped.
	 */
	private boolean machineStarted = false;

	public RcitrubendProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		filesToParse = new ArrayList<File>();
		// Carico i dati di accesso alla share samba
		this.domain = !StringUtils.isEmpty(device.getConfig().getDomain()) ? device.getConfig().getDomain() : "";
		this.username = device.getConfig().getUsername();
		this.password = !StringUtils.isEmpty(device.getConfig().getPassword()) ? crypter.decrypt(device.getConfig().getPassword())
		        : null;
		// Adesso cerco di deserializzare l'indirizzo della share folder
		this.url = device.getConfig().getUrl();
		this.host = UrlUtils.getHost(url);
		this.shareName = UrlUtils.getShareFolder(url);
		this.subSharedDir = UrlUtils.getSubShareFolder(url);

		// Preparo i files con i file di richiesta
		this.machineInfoRequestFile = getMachineInfoRequest();
		// Both request files are written into the working directory once, at construction, and
		// reused for every upload.
		this.productionPackageRequestFile = getProductionPackageRequest();

	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			InetAddress machineAddress = InetAddress.getByName(deviceConfig.getConfig().getIpAddress());
			// Waits at most 2000 ms; a false result skips all share access and fails init.
			boolean machineReachable = machineAddress.isReachable(2000);// Controlla
			                                                            // che
			                                                            // la
			                                                            // macchina
			                                                            // sia
			                                                            // online
			if (machineReachable) {
				// Check se già connessa, massima affidabilità
				if (this.sharedConnection == null)
					this.sharedConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, shareName);

				// A null sub-folder means the share root is browsed.
				SmbDirectory browsableDir = subSharedDir != null ? new SmbDirectory(sharedConnection, subSharedDir)
				        : new SmbDirectory(sharedConnection);

				// Controllo non obbligatorio ma per sicurezza
				if (browsableDir != null) {
					// The countdown starts at 0, so the first call uploads and sets it to 50;
					// calls 2 to 51 count it down to 0, and call 52 uploads again, so requests go
					// out on every 51st call.
					if (this.resendMessagesCountdown <= 0) {
						this.resendMessagesCountdown = 50;// Reinvio le richieste
						                                  // ogni 50 cicli
						// Controllo che non ci siano già files sullo shared
						// folder
						if (!isFileAlreadyPresent(browsableDir, machineInfoRequestFile)) {
							// Skipped while a file of the same name is still on the share, so an
							// existing request is not rewritten.
							SmbFile sharedFile = browsableDir.createFileInCurrentDirectory(machineInfoRequestFile.getName());
							InputStream inputStream = new FileInputStream(machineInfoRequestFile);
							OutputStream outputStream = sharedFile.getOutputStream();
							IOUtils.copy(inputStream, outputStream);
							inputStream.close();
							outputStream.close();
						}
						if (!isFileAlreadyPresent(browsableDir, productionPackageRequestFile)) {
							SmbFile sharedFile = browsableDir.createFileInCurrentDirectory(productionPackageRequestFile.getName());
							InputStream inputStream = new FileInputStream(productionPackageRequestFile);
							OutputStream outputStream = sharedFile.getOutputStream();
							IOUtils.copy(inputStream, outputStream);
							inputStream.close();
							outputStream.close();
						}
					} else {
						resendMessagesCountdown--;
					}
				}
				// Scarico in locale i files di risposta e poi li cancello
				// dallo shared folder

				Thread.sleep(3000);

				// Prendo i files scaricati se presenti
				for (SmbFile sharedFile : browsableDir.getFiles()) {

					// The file is deleted from the share only after the copy finishes. If the copy
					// throws, the file stays on the share and a later init picks it up again.
					if (sharedFile.isFile() && sharedFile.getName().contains(RESPONSE_FILE_NAME)) {
						try {
							InputStream inputStream = sharedFile.getInputStream();
							// Relative to the working directory; a later reply with the same name
							// replaces the earlier local copy.
							File f = new File(sharedFile.getName());
							OutputStream outputStream = new FileOutputStream(f);
							IOUtils.copy(inputStream, outputStream);
							filesToParse.add(f);
							inputStream.close();
							outputStream.close();
							// Cancello ora che l'ho scaricato il file
							sharedFile.deleteFile();
						} catch (IOException e) {
						}
					}
				}
			} else {
				logger.error(String.format("La macchina %s non \u00e8 raggiungibile",
				        deviceConfig.getConfig().getIpAddress()));
				throw new ProtocolInitException(String.format("La macchina %s non \u00e8 raggiungibile",
				        deviceConfig.getConfig().getIpAddress()));
			}
		} catch (Exception e) {

			// A protocol-level SMB failure drops the cached connection so SambaUtils connects
			// afresh next time; other failures keep it.
			if (e instanceof SMBRuntimeException)
				this.sharedConnection = null;

			logger.error(ExceptionUtils.getStackTrace(e));
			// Every failure, including an unreachable machine, leaves init as a
			// ProtocolInitException.
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public void cleanup() {
	}

	/**
	 * Evaluates the requested variables on the RCI response files downloaded
	 * by init
	 * 
	 * @param variablesToRead
	 * @return A List of {@link DeviceData}
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		JAXBContext jaxbContext = null;
		Unmarshaller jaxbUnmarshaller = null;
		try {
			jaxbContext = JAXBContext.newInstance(RCIInterface.class);
			jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		} catch (JAXBException e1) {
			// If JAXB cannot be set up, no data is returned and the queued files stay for the next
			// call.
			return returnData;
		}
		// Parser senza DTD ed entità esterne
		XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
		// The StAX parser reads no DTD and resolves no external entities before JAXB sees the XML.
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// An explicit iterator lets each file be removed from the queue while it is looped over.
		Iterator<File> filesIterator = filesToParse.iterator();
		while (filesIterator.hasNext()) {
			File f = filesIterator.next();
			RCIInterface rci;
			try {
				XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StreamSource(f));
				rci = (RCIInterface) jaxbUnmarshaller.unmarshal(xmlReader);
				xmlReader.close();
				if (rci != null) {

					// Check se la macchina è startata
					if (rci.getProcessingStarted() != null && !rci.getProcessingStarted().isEmpty()) {
						this.machineStarted = true;
					}
					// Checked after the start flag, so a reply carrying both marks the machine as
					// stopped.
					if (rci.getProcessingStopped() != null && !rci.getProcessingStopped().isEmpty()) {
						this.machineStarted = false;
					}

					// Scripts see the parsed reply as rci and the current run state as
					// machineStarted; a new shell is built for each file.
					Binding binding = new Binding();
					binding.setVariable("rci", rci);
					binding.setVariable("machineStarted", machineStarted);

					GroovyShell shell = new GroovyShell(binding);

					for (Variable var : variablesToRead) {
						RcitrubendVariable trubendVar = (RcitrubendVariable) var;
						// Evaluates the Groovy script according to the command
						// in the
						// Variable element
						try {
							// A script that returns null adds nothing. A script that throws is
							// logged at debug level, and evaluation moves on to the next variable.
							Object value = shell.evaluate(trubendVar.getCommand());
							// Add the evaluated data to the DeviceData object
							if (value != null) {
								switch (trubendVar.getReturnDataType()) {
								case NUMERIC:
									returnData.add(new DeviceData(trubendVar.getVariableId(), new Date(), new BigDecimal(value.toString())));
									break;
								case BOOLEAN:
									// Boolean parsing yields true only for "true" in any case, so
									// a result of 1 or "yes" is stored as false.
									returnData.add(new DeviceData(trubendVar.getVariableId(), new Date(), new Boolean(value.toString())));
									break;
								case STRING:
									// Each DeviceData is stamped with the time of evaluation, not
									// the time of the reply.
									returnData.add(new DeviceData(trubendVar.getVariableId(), new Date(), value.toString()));
									break;
								}
							}
						} catch (Exception e) {
							logger.debug("Errore durante la valutazione del comando: " + trubendVar.getCommand() + " Errore:"
							        + e.getMessage());
						}

					}
				}
			} catch (Exception e) {
				logger.error(String.format("Errore " + e.getMessage()));
			}
			// Reached after both success and failure, so a file that fails to parse is dropped
			// rather than retried.
			filesIterator.remove();
		}
		return returnData;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void onWebloggerRestart() {
	}

	/**
	 * Compares exact names. A null directory or file counts as absent.
	 */
	private boolean isFileAlreadyPresent(SmbDirectory directory, File toCheckPresence) {
		if (directory != null && toCheckPresence != null) {
			for (SmbFile sf : directory.getFiles()) {
				if (sf.getName().equals(toCheckPresence.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes a fixed request for production packages to RCIServToMasch1.xml and returns that file.
	 */
	private File getProductionPackageRequest() {
		File f = null;
		try {
			String command = "<?xml version=\"1.0\" encoding=\"Windows-1252\"?>"
			        + "\n<RCIInterface Version=\"3.1.0\">" + "\n\t<GetProductionPackages>" + "\n\t</GetProductionPackages>"
			        + "\n</RCIInterface>" + "\n";
			f = new File("RCIServToMasch1.xml");
			OutputStream outputStream = new FileOutputStream(f);
			IOUtils.write(command, outputStream);
		} catch (IOException e) {
			logger.error(String.format("Errore " + e.getMessage()));
		}
		return f;
	}

	/**
	 * Writes a fixed machine-info request to RCIServToMasch2.xml; it has the same layout as the
	 * production-package request.
	 */
	private File getMachineInfoRequest() {
		File f = null;
		try {
			String command = "<?xml version=\"1.0\" encoding=\"Windows-1252\"?>"
			        + "\n<RCIInterface Version=\"3.1.0\">" + "\n\t<GetMachineInfo>" + "\n\t</GetMachineInfo>"
			        + "\n</RCIInterface>" + "\n";
			f = new File("RCIServToMasch2.xml");
			OutputStream outputStream = new FileOutputStream(f);
			IOUtils.write(command, outputStream);
		} catch (IOException e) {
			logger.error(String.format("Errore " + e.getMessage()));
		}
		return f;
	}
}
