/*
 * Fetches one delimited text file per init from an FTP server, a Samba share or a local folder,
 * keeps its whole text in memory, and lets each variable's Groovy script pull a value out of that
 * text in readData. For FTP and Samba, init picks the file by a numeric mode taken from the
 * device's progId: 1 means newest, 2 means a fixed name from the url setting, and anything else
 * means oldest. Init can then delete the source, copy it to a backup location and finally call
 * csvParser. readData yields data only after init has set csvfile. cleanup sleeps for a per-device
 * delay, and shutdown and onWebloggerRestart close both Samba connections.
 */
package com.dranomex.weblogger.protocol.csv.protocolcontroller;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.config.ShareFolderConnection;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.csv.schema.xmod.CsvVariable;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.xml.xmod.XmodKey;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller di protocollo CSV
 */
@Deprecated
public class CsvProtocolController extends ProtocolController {

	private final static Logger logger = LoggerFactory.getLogger(CsvProtocolController.class);
	/**
	 * Services come from the registry: xcfg maps a device id to an xmod key, and xmod returns the
	 * Device definition held in dv.
	 */
	private com.dranomex.weblogger.xml.xcfg.XcfgService xcfg = WebLoggerRegistry.get(com.dranomex.weblogger.xml.xcfg.XcfgService.class);
	private com.dranomex.weblogger.xml.xmod.XmodService xmod = WebLoggerRegistry.get(com.dranomex.weblogger.xml.xmod.XmodService.class);
	com.dranomex.weblogger.databuffer.DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

	/**
	 * Kept across init calls and reused while still connected; set back to null after an FTP
	 * failure so the next init builds a new client.
	 */
	private FTPClient ftpClient;
	/**
	 * File chosen by the latest init; init resets it to null first, and readData returns an empty
	 * list while it is null.
	 */
	File csvfile=null;
	/**
	 * Whole text of the fetched file, bound as the Groovy variable "allfile" for every variable
	 * script.
	 */
	String allfile=null;
	Device dv=null;
	/**
	 * Hour, minute, day, month and two-digit year joined by underscores; used only to prefix Samba
	 * backup file names.
	 */
	SimpleDateFormat timeformat;
	/**
	 * Static, so shared by every instance and reloaded on each cleanup call.
	 */
	private static PropertiesConfiguration propConfig;
	/**
	 * Source file name; the Samba branch sets it whenever a file loads, the FTP branch only when
	 * the source is deleted.
	 */
	String namebackupfile=null;

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	/**
	 * Source-share and backup-share Samba connections; init closes them itself and shutdown closes
	 * them again.
	 */
	private SmbConnection smbconnection=null,smbconnectionbackup=null;
	
	
	/**
	 * Resolves the xmod Device at construction, because init reads its first additional parameter
	 * to decide on deleting the source.
	 */
	public CsvProtocolController(Port portSettings, com.dranomex.weblogger.schema.xcfg.Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		timeformat=new SimpleDateFormat("HH_mm_dd_MM_YY");
		XmodKey key = xcfg.getDeviceXmodKey(device.getDeviceId());
		dv=xmod.getDevice(key);
		
	}
	
	public void csvParser(File file) {	
		try {
		// Reset first, so a failed read leaves an empty string instead of the previous file's
		// text.
		this.allfile=new String("");	
		BufferedReader br=new BufferedReader(new FileReader(file));
		try {
		// Reads to end of stream; the finally closes the reader whether or not the read succeeds.
		allfile=IOUtils.toString(br);
		} finally {
			br.close();
		}
			} catch (Exception e) {
			logger.error(e.getMessage());
	        }
	}

	
	/**
	 * Fetches and parses the source file; every failure is rethrown as ProtocolInitException,
	 * except errors inside the Samba branch, which are only logged.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try{

		boolean success=false;
		// StringUtils.isNumeric accepts digits only, so a missing progId or a value like "-1"
		// leaves mode at 0, which selects the oldest file.
		int mode=0;
		if(device.getConfig().getProgId()!=null && StringUtils.isNumeric(device.getConfig().getProgId()))
			mode=	Integer.parseInt(device.getConfig().getProgId());
		String sharedFld = device.getConfig().getPath();
		String server= UrlUtils.getHost(sharedFld);
		
		// Only the FTP branch uses the port.
		int port = 21;
		if (device.getConfig().getPort() != null) {
			port = device.getConfig().getPort();
		}
	
		String user=device.getConfig().getUsername();
		// The configured password is stored encrypted; the backup password is decrypted the same
		// way further down.
		String pass=crypter.decrypt(device.getConfig().getPassword());
		String extension=!StringUtils.isEmpty(device.getConfig().getExtension())?device.getConfig().getExtension():"csv";

		// Cleared so an init that finds no file cannot leave a file from an earlier call in place.
		this.csvfile=null;
		//versione ftp
		if(device.getConfig().getProtocolVersion().contentEquals("FTP")){
			
			try {
				
	            if(ftpClient==null)ftpClient = new FTPClient(); 
	            
	            // An already connected client skips connect and login, reusing the open session;
	            // with user or password empty, no login is attempted.
	            if(!ftpClient.isConnected() && !StringUtils.isEmpty(server))
	            	{ 
	            
	            ftpClient.connect(UrlUtils.getHost(server), port);
	            if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pass)) {
	                 success = ftpClient.login(user,pass );
	                if (!success) {
	                	throw new ProtocolInitException("ftp error");
	                }
	            }
	            }
	            String shared=UrlUtils.getShareFolder(sharedFld);
	            String subshared=UrlUtils.getSubShareFolder(sharedFld);
	            // Example: share "data" with subfolder "in" gives "data/in"; with no subfolder it
	            // is just "data".
	            String dirpath=StringUtils.isNotEmpty(subshared)?shared+"/"+subshared:shared;
	            org.apache.commons.net.ftp.FTPFile[] files=  ftpClient.listFiles(dirpath);
	            org.apache.commons.net.ftp.FTPFile oldfile=null;
	            // The first entry seeds oldfile as the comparison baseline, so mode 2 with no
	            // matching name keeps the first listed file, and an empty listing leaves oldfile
	            // null.
	            for(org.apache.commons.net.ftp.FTPFile file:files){
	            	if(oldfile==null){oldfile=file;}
	            	switch(mode){
	            	//ultimo file
	            	case 1:
	            	if(file.getTimestamp().after(oldfile.getTimestamp())){oldfile=file;}
	            	break;
	            	//file fisso
	            	case 2:
		            	if(!StringUtils.isEmpty(device.getConfig().getUrl()) &&  file.getName().equals(device.getConfig().getUrl()))
		            	{oldfile=file;}
		            	break;
		            //primo file
	            	default:
	            	if(file.getTimestamp().before(oldfile.getTimestamp())){oldfile=file;}
	            	}
	            	
	            }
	            if(oldfile!=null && StringUtils.isNotEmpty(oldfile.getName()))
	            {
	            	
	            	logger.error("file letto:"+oldfile.getName());
	            	String filepath=dirpath+"/"+oldfile.getName();
	            	// Commons Net requires the transfer stream to be closed and
	            	// completePendingCommand called before the next command, here the delete.
	            	InputStream iStream=ftpClient.retrieveFileStream(filepath);
	            	// A null suffix gives a ".tmp" file in the system temp directory.
	            	csvfile=File.createTempFile("tmp", null);
	            	FileUtils.copyInputStreamToFile(iStream, csvfile);
	            	iStream.close();
	            	ftpClient.completePendingCommand();
	            	
	            	// The source is deleted only when the first additional parameter of the xmod
	            	// device equals "1"; only that case records namebackupfile.
	            	if(((com.dranomex.weblogger.schema.xmod.Parameter)dv.getAdditionalParameters().getParameter().get(0)).getValue().equals("1")){
	            		this.namebackupfile=oldfile.getName();
	            		ftpClient.deleteFile(filepath);
	            		
	            	}
	            	logger.error("salvataggio in locale con successo");
	            }
	            
	            	if(device.getConfig().isBackupenabled() && csvfile!=null)
	        		{
	            		String backuppass=crypter.decrypt(device.getConfig().getBackuppass());
	            		String backupuser=device.getConfig().getBackupuser();
	            	String backuppath=device.getConfig().getBackuppath();
	            		// The source session is closed first because the backup needs a new login
	            		// on the same server and port with the backup credentials.
	            		ShareFolderConnection.disconnectFtpClient(ftpClient);
	            		ftpClient = new FTPClient();
	    	            ftpClient.connect(server, port);
	    	            if (StringUtils.isNotEmpty(backupuser) && StringUtils.isNotEmpty(backuppass)) {
	    	                 success = ftpClient.login(backupuser,backuppass );
	    	                if (!success) {
	    	                    System.out.println("Could not login to the server");
	    	                    return;
	    	                }
	    	            }
	    	            // The temp file keeps its generated name in backuppath; close and
	    	            // completePendingCommand finish the upload, as with the download.
	    	            OutputStream ost=ftpClient.storeFileStream(backuppath+"/"+csvfile.getName());
	    	            FileUtils.copyFile(csvfile,ost);
	    	            ost.close();
	    	            ftpClient.completePendingCommand();
	    	            ShareFolderConnection.disconnectFtpClient(ftpClient);
	    	             }
			        } 
			catch(Exception ex){
	        	// Disconnects and drops the client so the next init reconnects from scratch.
	        	logger.error(ex.getMessage());
	        	ShareFolderConnection.disconnectFtpClient(ftpClient);
	        	ftpClient=null;
	        	throw new ProtocolInitException(ex.getMessage());
	        }
	//versione locale       		
	}else{ if(!device.getConfig().getProtocolVersion().contentEquals("Samba")){
				File dir=new File(device.getConfig().getPath());
				// If path is not a readable directory, listFiles returns null and the loop throws;
				// the outer catch turns that into ProtocolInitException.
				File[] files=dir.listFiles();
				// Mode is not used here: a file named like the url setting wins and ends the loop,
				// otherwise the earliest last-modified file is kept. Example: a(200), b(100),
				// c(300) picks a, then b, and keeps b.
				for(File file:files){
					if(csvfile==null)csvfile=file;
					//file fisso
					if(!StringUtils.isEmpty(device.getConfig().getUrl()) &&  file.getName().equals(device.getConfig().getUrl())){
					csvfile=file;
					break;
					}
					else
					{Path pathfile=Paths.get(file.getAbsolutePath());
				BasicFileAttributes attrfile;
					try {
						attrfile = Files.readAttributes(pathfile, BasicFileAttributes.class);
					
				
				Path patholdfile=Paths.get(csvfile.getAbsolutePath());
				BasicFileAttributes attrold=Files.readAttributes(patholdfile, BasicFileAttributes.class);
				if(attrfile.lastModifiedTime().toMillis()<attrold.lastModifiedTime().toMillis()){
					csvfile=file;
				}
				} catch (IOException e) {
					// An unreadable attribute leaves the current choice unchanged.
					e.printStackTrace();
				}
					}
			}}
			else{
				// Errors in this branch are logged and swallowed, so init goes on to parse
				// whatever csvfile holds.
				try{
				String path=device.getConfig().getPath();
				extension=device.getConfig().getExtension();
				SmbFile fileloaded=null;
				this.smbconnection = SambaUtils.connectToSambaFolder(user,pass,null,UrlUtils.getHost(path),UrlUtils.getShareFolder(path));
				switch(mode){
				//ultimo file
            	case 1:
            		fileloaded = SambaUtils.getNewerfile(this.smbconnection,path,extension);
            	break;
            	//file fisso
            	case 2:
	            	if(!StringUtils.isEmpty(device.getConfig().getUrl()))
	            		fileloaded = SambaUtils.getFileByFilename(this.smbconnection,path,device.getConfig().getUrl().toString());
	            	break;
	            //primo file
            	default:
            		fileloaded = SambaUtils.getOlderfile(this.smbconnection,path,extension);
            	}
            			
            	if(fileloaded!=null){
            		this.namebackupfile=fileloaded.getName();
            		InputStream inputStream = fileloaded.getInputStream();
            		// Copied to the fixed name backup.csv in the working directory, overwritten on
            		// each init.
            		csvfile=new File("backup"+".csv");
            		FileUtils.copyInputStreamToFile(inputStream, csvfile);
            		if(((com.dranomex.weblogger.schema.xmod.Parameter)dv.getAdditionalParameters().getParameter().get(0)).getValue().equals("1"))fileloaded.deleteFile();
            	}SambaUtils.disconnectToSambaFolder(this.smbconnection);
            	
            	//backup file
            	if(device.getConfig().isBackupenabled())
        		{
            		String backuppass=crypter.decrypt(device.getConfig().getBackuppass());
            		String backupuser=device.getConfig().getBackupuser();
            	String backuppath=device.getConfig().getBackuppath();
            		this.smbconnectionbackup = SambaUtils.connectToSambaFolder(backupuser,backuppass,null,UrlUtils.getHost(backuppath),UrlUtils.getShareFolder(backuppath));
            		// Example: source "data.csv" at 14:05 becomes "14_05_" plus day, month and
            		// year, then "_data.csv", so backups made in different minutes do not collide.
            		SambaUtils.insertfileinSmbDirectory( this.timeformat.format(new Date())+"_"+namebackupfile,this.csvfile,this.smbconnectionbackup,backuppath);
	            	SambaUtils.disconnectToSambaFolder(this.smbconnectionbackup);
        		}
        		
				}catch(Exception e){  
	        		this.logger.error(e.getMessage());
			            		}
			 }
			}
		this.logger.error("qua ci arrivo");
		// With no file fetched, allfile is not reparsed, and readData returns nothing because
		// csvfile is null.
		if(this.csvfile!=null){
			csvParser(this.csvfile);
		}
		}catch(Exception e){
			// Also wraps the ProtocolInitException thrown by the FTP branch in a new one.
			this.logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	/**
	 * Runs each variable's script in a new GroovyShell bound only to allfile; every result shares
	 * one timestamp, and a failing variable is logged and left out without stopping the others.
	 * Each variable must be a CsvVariable.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();

		if(this.csvfile!=null){
			Date date=new Date();
		for (Variable variable : variablesToRead) {
			CsvVariable var = (CsvVariable) variable;
			//set binding for Groovy
			Binding binding = new Binding();
			binding.setVariable("allfile", this.allfile);
			GroovyShell shell = new GroovyShell(binding);
			
			//esecuzione script groovy
			try{
			Object value = shell.evaluate(var.getCommand());
			
			//casting dell'oggettto
			switch (var.getReturnDataType()) {
				case NUMERIC:
					// Trimmed before parsing, so " 12.5\n" gives 12.5; a null result or
					// non-numeric text throws, and that variable is skipped.
					returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
					break;
				case BOOLEAN:
						// Yields true only for "true" in any letter case; any other text gives
						// false.
						returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
					break;
				case STRING:
					returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
					break;
				// Other return types add no entry.
				default:
					break;
				}
			}
			catch(Exception e){
				logger.error(e.getMessage());
			}
			
		}
		}
		
		
		return returnData;
	}

	
	
	/**
	 * Metodo che interrompe il Thread per il time specificato nel file weblogger.properties
	 */
	@Override
	public void cleanup() {
		//time sleep
		WebLoggerConfig wlc = WebLoggerRegistry.get(WebLoggerConfig.class);
		// Reloaded on every call, so a changed delay takes effect at the next poll.
		propConfig = wlc.getConfig("weblogger.properties");
		// Only the first key matching the "CSV_" plus device id prefix is used. Example:
		// CSV_7=5000 makes device 7 sleep five seconds.
		Iterator<String> keys = propConfig.getKeys("CSV_"+device.getDeviceId());
		long delayn   = 0;
		if(keys!=null && keys.hasNext()){
			String key = keys.next();
			String delay = propConfig.getString(key);
			try{
			 delayn   = Long.valueOf(delay);
			} catch(Exception e) {
				// E delayn viene reimpostato a zero
				delayn   = 0;
			}
			finally{
				// Runs after either parse outcome; zero or a negative delay means no sleep.
				if(delayn>0)
				try {
					Thread.sleep(delayn);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
		/**
		 * Metodo che si occupa di interrompere la connessione con Samba
		 */
		@Override
		public void shutdown() {
			// Each disconnect has its own try, so a failure on the source connection still lets
			// the backup connection close.
			try{
			
			SambaUtils.disconnectToSambaFolder(this.smbconnection);
			} catch (Exception e) {
				this.logger.error(e.getMessage());
			}finally{
				try{
				SambaUtils.disconnectToSambaFolder(this.smbconnectionbackup);
				} catch (Exception e) {
					this.logger.error(e.getMessage());
				}
			}
		}

		@Override
		public void onWebloggerRestart() {
			// Same two-step disconnect as shutdown, so a restart drops both Samba connections.
			try{
				
				SambaUtils.disconnectToSambaFolder(this.smbconnection);
				} catch (Exception e) {
					this.logger.error(e.getMessage());
				}finally{
					try{
					SambaUtils.disconnectToSambaFolder(this.smbconnectionbackup);
					} catch (Exception e) {
						this.logger.error(e.getMessage());
					}}
		}

}
