package com.dranomex.weblogger.siemens;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the first Siemens device's CNC programs in step with two Dropbox folders. Files in "toCNC"
 * are copied to the CNC and then deleted. CNC programs missing from "history" are uploaded there.
 */
public class SiemensParProgramSynchronizer extends Thread implements Runnable{

	
	private String APP_KEY = DropboxPropertiesConfiguration.getAppKey();
	private String APP_SECRET = DropboxPropertiesConfiguration.getAppSecret();
	private String token = DropboxPropertiesConfiguration.getToken();
	private Device dev = null; 
	private boolean isStopped = false;
	private static int DELAY_TIME = 30000;
	/**
	 * Static, so all instances share it; it holds the file being transferred and is empty when
	 * idle.
	 */
	private static String status = "";
	
	/** The root device folder */
	private static String ROOT_FOLDER = "//NC/";
	
	private static final Logger logger = LoggerFactory.getLogger(SiemensParProgramSynchronizer.class);
	
	private SiemensPPManager ppManager; 
	

	
	@Override
	public void run() {
		
		dev = getSiemensDevice();
		// Without a Siemens device, the thread ends before reading any configuration.
		if(dev == null) return;
		ppManager = new SiemensPPManager(dev.getDeviceId());
		/** get the enable flag from properties */
		boolean syncEnabled = getWebloggerProperties().containsKey("remoteBackup.dbx.siemens.partProgramSync.enabled") ? 
				 getWebloggerProperties().getBoolean("remoteBackup.dbx.siemens.partProgramSync.enabled") : false;
		 
		 /** if is not enable return */
		 if(!syncEnabled) return;
		 
		 DropboxService dropBoxService = null;
		 
		 /** Define important static paths on Dropbox */
		 String siemensDeviceRootFolder = "/" + PlantNameUtil.getPlantName() + "_" + SystemUtils.getSystemName();
		 String downloadPath = siemensDeviceRootFolder + "/"+"Siemens "+dev.getDescription() +" - toCNC";
		 String uploadPath = siemensDeviceRootFolder + "/"+"Siemens "+dev.getDescription() +" - history";
		 
		 /** Get properties for Siemens devices */
		 String fileDirectoryOnISS = getWebloggerProperties().containsKey("siemens.parProgramsFolderOnISS") ? 
				 getWebloggerProperties().getString("siemens.parProgramsFolderOnISS")
				 : "C:\\FocasWrapper\\ParPrograms\\";
		 String workingDirectoryOnCNC = getWebloggerProperties().containsKey("siemens.workingDirectoryOnCNC") ? 
				 getWebloggerProperties().getString("siemens.workingDirectoryOnCNC")
				 : "//NC/";
		 // Static, so a value read here applies to every instance; the default 30000 ms is a
		 // 30-second round.
		 DELAY_TIME = getWebloggerProperties().containsKey("siemens.syncTimer") ? 
				 getWebloggerProperties().getInt("siemens.syncTimer")
				 : 30000;
		 // Writes the effective folders, defaults included, back into the configuration.
		 setProperty("siemens.parProgramsFolderOnISS", fileDirectoryOnISS);
		 setProperty("siemens.workingDirectoryOnCNC", workingDirectoryOnCNC);
		
		 /** Get from CNC Program list */
		 List<PPMetadata> oldProgramList = new ArrayList<PPMetadata>();
		 try {
			 oldProgramList = ppManager.listAllFiles(ROOT_FOLDER);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		 
		/** Cycle until the synchronizer is stopped */
		while (!isStopped) {
			 /** Every DELAY_TIME milliseconds check if new files are present on dropbox */
			 try {
				 // Sleeps before each round, so the first sync starts one DELAY_TIME after start.
				 // An interrupt lands in the outer catch and the loop goes on.
				 Thread.sleep(DELAY_TIME);
				 
				 // Skips the whole round when there is no connectivity or a Dropbox credential is
				 // missing.
				 if(testInternetConnection() == false || APP_KEY == null || APP_SECRET == null || token == null || dev == null) continue;
				 
				/** Instantiate the dropbox service */
				 dropBoxService = new DropboxService(APP_KEY, APP_SECRET, token);
				 
				 /** check if the dropbox app is in the correct state */
				 if(!dropBoxService.getState().equals(DropboxService.State.OK)) continue;
				 
				 /** check if the root folder exists on dropbox, if not create it */
				 try {
				 List<String> folders = dropBoxService.getFolders("");
				 // The folder lists are compared with the full paths built above. A DbxException
				 // here only skips folder creation; the transfers below still run.
				 boolean existsRootFolder = folders.contains(siemensDeviceRootFolder);
				 if(!existsRootFolder){
					 dropBoxService.createFolder(siemensDeviceRootFolder);
				 }
				 
				 folders = dropBoxService.getFolders(siemensDeviceRootFolder);
				 if(!folders.contains(downloadPath)){
					 dropBoxService.createFolder(downloadPath);
				 }
				 if(!folders.contains(uploadPath)){
					 dropBoxService.createFolder(uploadPath);
				 }
				
				 } catch (DbxException e) {
					 e.printStackTrace();
				}
				
				 /** check if the dropbox app is in the correct state */
				 if(testInternetConnection() && !dropBoxService.getState().equals(DropboxService.State.DROPBOX_UNREACHABLE)){
				 
					 /** retrieve the file list on dropbox in the specified path */
					 List<Metadata> fileListOnDropBoxToDownload = dropBoxService.getFolderChildrenMetadata(downloadPath);
					
					 if(fileListOnDropBoxToDownload != null && !fileListOnDropBoxToDownload.isEmpty()){
					 
						 for(Metadata entry : fileListOnDropBoxToDownload) {
							 
							 String nameOnDropBoxWithoutExt = parseFileNameWithoutExt(entry.getName());
							 
							 /** Check if the file is really a file and not a folder and if it is not present on CNC*/
							 if(entry instanceof FileMetadata && !isParProgramPresentOnCNC(nameOnDropBoxWithoutExt) && isFileWithoutExtenction(entry.getName())){
								 status = "Download file Dropbox: "+entry.getName();
								 /** download file from dropbox to local */
								 File file = dropBoxService.downloadFile(entry.getPathDisplay());
								 if(file!= null){
														 
									 /** upload the downloaded file to CNC */
									 boolean result = ppManager.uploadFileToCN(file, workingDirectoryOnCNC);
									 // The Dropbox copy and the temp file are removed only after a
									 // successful upload; otherwise the file stays and is tried
									 // again next round.
									 if(result){
										 /** after upload to the CNC we retrieve the files list on CNC */
										 oldProgramList = ppManager.listAllFiles(ROOT_FOLDER);
										 /** after upload delete the tmp file and the file from dropbox*/
										 FileUtils.deleteQuietly(file);
										 dropBoxService.deleteFileOrFolder(entry.getPathDisplay());
									 }
								 }
								 status = "";
							 }
							
						 }
					 
					 }
					
					 List<PPMetadata> newFileListOnCNC = new ArrayList<PPMetadata>();
					 newFileListOnCNC = ppManager.listAllFiles(ROOT_FOLDER);
					 
					 List<Metadata> filesOnRemoteHistoryFolder = dropBoxService.getFolderChildrenMetadata(uploadPath);
					  for(PPMetadata newProg : newFileListOnCNC){
						  status = "Upload file Dropbox: "+newProg;
						  // Any CNC program without a history file of the same base name is
						  // uploaded, including one just copied down this round.
						  if(!fileExistsOnOnlineHistory(filesOnRemoteHistoryFolder, newProg.getName())){
							 File f = ppManager.downloadFileFromCN(newProg.getPath());
							 if(f!=null){
								 FileInputStream fis = new FileInputStream(f);
								 dropBoxService.uploadFile(uploadPath + "/" + f.getName(), fis, f.length());
								 fis.close();
							 }
						  }
						  status = "";
					  }
				
					  oldProgramList = newFileListOnCNC;
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		 }
	}
	
	private boolean fileExistsOnOnlineHistory(final List<Metadata> filesOnHistory,
			final String filename){
		 /** Check if the file is not empty and is not null */
		 if(StringUtils.isEmpty(filename) || filesOnHistory == null) return false;
		 /** Cycle on the files of the history folder */
		 for(final Metadata history : filesOnHistory){
			 // if is a file check if is ok
			 if((history instanceof FileMetadata) && parseFileNameWithoutExt(history.getName()).equalsIgnoreCase(filename)){
				 return true;
			 }
		 }
		return false;
	}
	
	private List<String> searchForNewFilesOnCNC(final List<PPMetadata> fileListOnCNC, final List<PPMetadata> newFileListOnCNC){
		 List<String> toReturn = new ArrayList<String>();
		 /** Test if they are empty or null */
		 if(fileListOnCNC == null || fileListOnCNC.isEmpty() || newFileListOnCNC == null || newFileListOnCNC.isEmpty()) return toReturn;
		 
		 boolean finded = false;

		 /** Cycle new list to check if file exists in the old list */
		 for(PPMetadata newProg : newFileListOnCNC){
			 	finded = false;
			    /** cycle on old file list */
			 	for(PPMetadata oldProg : fileListOnCNC){
			 		/** if file is present check if is modified */
			 		if(newProg.getName().equalsIgnoreCase(oldProg.getName()) && newProg.getLastModified()>oldProg.getLastModified()){
						finded = true;
						break;
					} 
			 	}
			 	/** if file was not finded add it to the return list */
				if(finded == false) toReturn.add(newProg.getName());
			}
	    
		 return toReturn;
	}
	
	/** Stop the synchronization thread */
	public void stopParProgramSynchronizer(){
		// The loop reads this only between rounds, so stopping takes effect after the current
		// sleep and round.
		this.isStopped = true;
	}
	
	public static String getActualStatus() {
		return status;
	}
	
	
	/** Retrive Siemens device, if it is present */
	private Device getSiemensDevice(){
		List<Device> devices = WebLoggerRegistry.get(XcfgService.class).getDevices();
		 for(Device dev : devices){
			 // Uses the first device whose protocol is "Siemens", ignoring case.
			 if(dev.getProtocol().equalsIgnoreCase("Siemens")){
				 return dev;
			 }
		 }
		 return null;
	}
	
	/** Retrive programs from CNC and check if the file that we want to analyze is present on CNC */
	private boolean isParProgramPresentOnCNC(final String fileName){
		// Lists the CNC again on every call. A failed listing counts as "not present", so the file
		// is then downloaded.
		List<PPMetadata> list;
		try {
			list = ppManager.listAllFiles(ROOT_FOLDER);
		} catch (Exception e) {
			return false;
		}
		 /** Test if they are empty or null */
		 if(list == null || list.isEmpty()) return false;
		 /** Cycle on program files list Siemens */
		 for(final PPMetadata prog : list){
			 /** if file is present return true */
			 if(fileName.equalsIgnoreCase(prog.getName())){
				return true;
			 }
		 }
		return false;
	}
	
	/** Parse the file name and return it without extension */
	private String parseFileNameWithoutExt(String fileName){
		 /** Check if the string is not null or empty */
		 if(!StringUtils.isEmpty(fileName)){
			 /** Check if the string has an extension (or more in case also '.' inside) */
			 int idx = fileName.indexOf(".");
			 /** if an extension is present return the name before the first '.' */
			 if(idx != -1)
				 return fileName.substring(0, idx);
		 }
		return fileName;
	}
	
	/**
	 * Null or empty gives false; otherwise true only when the name contains no '.'.
	 */
	private boolean isFileWithoutExtenction(String fileName){
		 /** Check if the string is not null or empty */
		 if(!StringUtils.isEmpty(fileName)){
			 /** Check if the string has an extension (or more in case also '.' inside) */
			 int idx = fileName.indexOf(".");
			 /** if an extension is present return false */
			 if(idx != -1)
				 return false;
			 return true;
		 }
		return false;
	}
	
	/** Return weblogger.properties configuration file */
	private static PropertiesConfiguration getWebloggerProperties() {
        WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
        return config.getConfig("weblogger.properties");
    }

	/** Set properties of weblogger.properties configuration file */
	private void setProperty(final String propertyName, String value) {

		// A blank value removes the key; any other value is stored trimmed.
		if (StringUtils.isBlank(value)) {
		    getWebloggerProperties().clearProperty(propertyName);
		} else {
		    getWebloggerProperties().setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}
	
	public static boolean testInternetConnection() {
		    Socket sock = new Socket();
		    InetSocketAddress addr = new InetSocketAddress("www.google.com",80);
		    boolean z = false;
		    try {
		        sock.connect(addr,15000);
		        z = true;
		        try {sock.close();} catch (IOException e) 
		        {
		        }
		        return z;
		    } catch (IOException e) { 
		        try {sock.close();} catch (IOException e1) {}
		        return z;
		    }finally{ 
		        try {sock.close();} catch (IOException e) {}
		    }
	}

}
