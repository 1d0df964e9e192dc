/*
 * Exchanges Euromap 63 request and response files with a machine through a shared folder, leaving
 * file handling to EuromapRequestManager. When the device config enables FTP, the folder is a
 * per-device subfolder under WEBLOGGER_HOME, served by one FtpServer shared through
 * WebLoggerRegistry; otherwise the configured url is the folder path. The first readData only
 * records the variables; init then starts polling if the manager finds it inactive, and later
 * readData calls parse the polling output file into DeviceData. shutdown sends a job-abort request
 * and removes the session and output files.
 */
package com.dranomex.weblogger.protocol.euromap63.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.euromap63.schema.xmod.Euromap63Variable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Euromap63ProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(Euromap63ProtocolController.class);

	/**
	 * Counts consecutive checks in isPollingFileUpdated that found an unchanged file timestamp.
	 */
	private int retries = 0;
	
	private FtpServer server;
	private File sharedFolder;
	private String FTP_USER = "euromap63";
	private String FTP_PASS = "<FTP_PASSWORD>";
	/**
	 * Stays empty unless FTP is enabled; it becomes the FTP user's home directory.
	 */
	private String ftpFolder = "";
	private String sharedFld;

	/**
	 * Null until the first readData; init returns at once while it is null, so polling is only set
	 * up after that first call.
	 */
	private List<Variable> variables = null;
	/**
	 * Timestamp of the last polling file that isPollingFileUpdated accepted.
	 */
	private Date lastUpdateTime = null;
	
	private EuromapRequestManager manager;
	

	public Euromap63ProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		
		// A missing isftp setting counts as false.
		boolean isFtp = device.getConfig().isIsftp() != null ? device.getConfig().isIsftp() : false;
		if(isFtp) {
			
			ftpFolder = System.getProperty("WEBLOGGER_HOME") + FileSystems.getDefault().getSeparator() + "Euromap63FtpSharedFolder";
			
			sharedFld = device.getConfig().getUrl();
			
			Path ftpPath = Paths.get(ftpFolder);
			// The configured url names this device's subfolder inside the FTP base folder.
			Path sharedPath = Paths.get(ftpFolder + FileSystems.getDefault().getSeparator() + sharedFld);
			
			logger.debug("Path per lo scambio di file Euromap per il device " + device.getDeviceId() + " impostato a: " + sharedPath);
			
			// Creation failures here and below are only logged, and construction continues.
			if(!Files.exists(ftpPath)) {
				try { Files.createDirectories(ftpPath); } catch(IOException ioe) { 
					ioe.printStackTrace();
					logger.error("Errore durante la creazione della cartella di condivisione file Euromap per il device " + device.getDeviceId() + ": " + ioe.getMessage());
				}
			}
			
			if(!Files.exists(sharedPath)) {
				try { Files.createDirectories(sharedPath); } catch(IOException ioe) { 
					ioe.printStackTrace();
					logger.error("Errore durante la creazione della cartella di condivisione file Euromap per il device " + device.getDeviceId() + ": " + ioe.getMessage());
				}
			}
			
			sharedFolder = sharedPath.toFile();
			
			try {
				// Any exception from the lookup is taken to mean no server exists yet, so one is
				// built and registered; controllers built later find and reuse it.
				server = WebLoggerRegistry.get(FtpServer.class);
			}
			catch(Exception e) {
				server = createFtpServer();
				WebLoggerRegistry.register(FtpServer.class.getName(), server);
			}
			
			try {
				// Starting only a stopped server lets several devices share one running instance;
				// a start failure is logged and does not abort construction.
				if(server.isStopped()) {
					server.start();
				}
			} catch (Exception e) {
				logger.error("Impossibile avviare il server FTP: " + e.getMessage());
			}
		}
		else {
			sharedFolder = new File(device.getConfig().getUrl());
		}
		
		manager = new EuromapRequestManager();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			if (variables == null) {
				return;
			}
			
			// Polling is set up only when the manager does not already see it active; the init
			// files cover the variables recorded by the first readData.
			if(!manager.checkPollingActive(sharedFolder)) {
				logger.error("polling non attivo");
				manager.initFiles(sharedFolder, variables);
				logger.error("inizializzo files");
				try {
					// Gives the machine 15 seconds before the response is checked; an interrupt
					// ends the wait early and is ignored.
					Thread.sleep(15000);
				} catch (InterruptedException e) {
				}
				
				logger.error("controllo se il polling è stato attivato");
				manager.checkResponseForActivatedPolling(sharedFolder);			
			}
			

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			// Any failure, including one from the response check, surfaces as
			// ProtocolInitException.
			throw new ProtocolInitException(e);
		}
		
		
	}

	@Override
	public void cleanup() {
	}



	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> toReturn = new ArrayList<DeviceData>();
		
		//alla prima lettura memorizzo le variabili da leggere
		if(variables == null) {
			// The list is kept by reference, and this first cycle returns no data.
			variables = variablesToRead;
			return toReturn;
		}
		
		//cerco file polling.out
		File polling = manager.getPollingOutFile(sharedFolder);
		logger.error("sto per leggere il file polling.out: è null?" + (polling == null));
		
		// With no polling output file yet, an empty list is returned.
		if(polling != null) {
			toReturn = tryParseDatas(polling, variablesToRead);
		}
		
		return toReturn;
	}
	
	private List<DeviceData> tryParseDatas(File polling, List<Variable> variablesToRead) {
		List<DeviceData> toReturn = new ArrayList<DeviceData>();
		
		if(polling != null) {	
			try {
				FileReader fr = new FileReader(polling);
				BufferedReader br = new BufferedReader(fr);
				
				// Only the first two lines are read: column names, then values.
				String varNameString = br.readLine();
				String valueString = br.readLine();
				
				br.close();
				
				// A missing or empty line yields an empty list.
				if(StringUtils.isEmpty(varNameString) || StringUtils.isEmpty(valueString)) {
					return toReturn;
				}
				
				try {
					// separa sulle virgole che non si trovano dentro parentesi quadre
					List<String> varNameList = Arrays.asList(varNameString.split(",(?![^\\[\\]]*(?:\\[[^()]*\\])?\\])")); 
					List<String> valueList = Arrays.asList(valueString.split(",(?![^\\[\\]]*(?:\\[[^()]*\\])?\\])"));
					Map<String, String> valueMap = new HashMap<String, String>();
					// Names and values pair by position, e.g. names A,B with values 7,"on" map A
					// to 7 and B to "on". A repeated name keeps its last value, and fewer values
					// than names throws, which the catch below turns into an empty result.
					for(int i = 0; i < varNameList.size(); i++ ) {
						valueMap.put(varNameList.get(i), valueList.get(i));
					}
					
					for(Variable var : variablesToRead) {
						try {
							// A variable that is not a Euromap63Variable is logged and left out,
							// so the result may be shorter than the request.
							Euromap63Variable euroVar = (Euromap63Variable) var;
							String value = valueMap.get(euroVar.getVarName());
							
							if(value != null) {
								// All double quotes are removed, so "on" becomes on; values stay
								// strings.
								value = value.replace("\"", "");
								toReturn.add(new DeviceData(var.getVariableId(), new Date(), value));
							}
							else {
								toReturn.add(new DeviceData(var.getVariableId(), new Date(), null));
							}
							continue;
						}catch(Exception ex) {
							logger.error(ex.getMessage());
							continue;
						}
					}
				}
				catch(Throwable t) {
					logger.error(t.getMessage());
					return toReturn;
				}
			}catch(Exception e) {
				logger.error(e.getMessage());
				return toReturn;
			}
		}
		
		return toReturn;
	}

	@Override
	public void shutdown() {
		// Starts at 1, so the finally block still clears session 1 if finding a free session
		// fails.
		int sess = 1;
		try {
			sess = EuromapRequestManager.getFirstAvailableSessionId(sharedFolder);
			
			File requestFile = EuromapRequestManager.getJobAbortRequestFile(sharedFolder, sess);
			File abortFile = EuromapRequestManager.getAbortJobFile();
			
			// Files are moved into the shared folder, which must already exist because the move is
			// told not to create it.
			moveFileInShared(Arrays.asList(requestFile,abortFile));
			
			//attesa
			Thread.sleep(2500);
		}
		catch(Exception e) {
			logger.error(e.getMessage());
		}
		finally {
			//clear della sessione e rimozione file
			if(sess >= 1)
				EuromapRequestManager.clearSession(sharedFolder, sess);
			
			// Abort response and polling output are deleted even when the abort request failed, so
			// the next readData finds no old polling output.
			EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.ABORT_RSP);
			EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.POLLING_OUT);
		}
	}

	@Override
	public void onWebloggerRestart() {
		// A restart runs the same abort and cleanup as shutdown.
		this.shutdown();
	}
	
	void moveFileInShared(List<File> files) throws IOException {
		for(File file : files) {
			// The move fails if the folder is missing or a file of the same name is already there.
			FileUtils.moveFileToDirectory(file, sharedFolder, false);
		}
	}
	
	FtpServer createFtpServer() {
		try { 
			FtpServerFactory serverFactory = new FtpServerFactory();
			PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
			// User accounts go into a new temporary properties file on each call.
			File userFile = File.createTempFile("euromap63ftpusers", ".tmp");
			userManagerFactory.setFile(userFile);
			BaseUser user = new BaseUser();
			user.setName(FTP_USER);
			user.setPassword(FTP_PASS);
			// The user is rooted at the FTP base folder with write permission, so every device
			// subfolder is reachable.
			user.setHomeDirectory(ftpFolder);

			List<Authority> authorities = new ArrayList<>();
			authorities.add(new WritePermission());
			user.setAuthorities(authorities);
			user.setEnabled(true);

			UserManager um = userManagerFactory.createUserManager();
			um.save(user);

			serverFactory.setUserManager(um);
			// Anonymous login is refused, and threads, logins and login failures are each capped
			// at 5.
			ConnectionConfig conf = new ConnectionConfig() {
				
				@Override
				public boolean isAnonymousLoginEnabled() { return false; }
				
				@Override
				public int getMaxThreads() { return 5; }
				
				@Override
				public int getMaxLogins() { return 5; }
				
				@Override
				public int getMaxLoginFailures() { return 5; }
				
				@Override
				public int getMaxAnonymousLogins() { return 5; }
				
				@Override
				public int getLoginFailureDelay() { return 5; }
			};
			serverFactory.setConnectionConfig(conf);

			return serverFactory.createServer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any setup failure yields null, which the constructor stores and registers as the server.
		return null;
	}
	
	public boolean isPollingFileUpdated(File pollingResponseFile) {
		if(pollingResponseFile != null) {
			Date dateOnFile = null;
			try {
				FileReader fr = new FileReader(pollingResponseFile);
				BufferedReader br = new BufferedReader(fr);
				
				String valuesRow = null;
				String[] values = null;
				br.readLine();//nomi colonne
				valuesRow = br.readLine();
				
				br.close();
				
				if(!StringUtils.isEmpty(valuesRow)) {
					// Needs more than two comma-separated fields; the first two are parsed as the
					// file's date and time.
					values = valuesRow.split(",");
				}
				
				if(values != null && values.length > 2) {
					dateOnFile = EuromapRequestManager.parseDate(values[0], values[1]);
				}
				
				if(dateOnFile == null)
					return false;
				
				// The first dated file seen is accepted and becomes the baseline.
				if(lastUpdateTime == null) {
					lastUpdateTime = dateOnFile;
					return true;
				}
				
				// An unchanged timestamp is still accepted five times in a row: retries 0 to 4
				// return true and reach 5, then the sixth unchanged check resets retries to 0 and
				// returns false.
				if((dateOnFile.getTime() - lastUpdateTime.getTime()) == 0) {
					//nel caso si siano esauriti i retries d'attesa
					if(retries < 5) {
						retries++;
						return true;
					}
					retries = 0;
					return false;
				}
				
				// Any different timestamp, earlier or later, is accepted and becomes the new
				// baseline.
				lastUpdateTime = dateOnFile;
				return true;
					
			}catch(FileNotFoundException fnfe) {
				// Read or parse errors count as not updated.
				logger.error(fnfe.getMessage());
				return false;
			}catch(Exception e) {
				logger.error(e.getMessage());
				return false;
			}
		}
		return false;
	}

}
