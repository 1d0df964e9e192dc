/*
 * Runs as a background thread that keeps a CNC controller's part programs in step with two Dropbox
 * folders. On start it picks the first configured device with the matching protocol and checks an
 * enable flag in weblogger.properties. It then loops: after each delay it moves extension-less
 * files from a toCNC folder onto the controller, deleting them from Dropbox once uploaded. It also
 * pushes every controller program whose base name is missing from a history folder. The static
 * status string exposes the file in progress through getActualStatus.
 */
package com.dranomex.weblogger.fanuc;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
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

public class FanucParProgramSynchronizer extends Thread implements Runnable {

	/**
	 * The credentials are read once, when the object is built; if any of them is null the loop
	 * keeps running but skips all Dropbox work.
	 */
	private String APP_KEY = DropboxPropertiesConfiguration.getAppKey();
	private String APP_SECRET = DropboxPropertiesConfiguration.getAppSecret();
	private String token = DropboxPropertiesConfiguration.getToken();
	private Device dev = null;
	private boolean isStopped = false;
	/**
	 * Milliseconds between passes; the field is static, so run overwrites it for every instance
	 * from fanuc.syncTimer.
	 */
	private static int DELAY_TIME = 30000;
	/**
	 * Empty when idle, otherwise a description of the current transfer; all instances share it.
	 */
	private static String status = "";
	/**
	 * The controller folder listed for every presence check; the default working directory lies
	 * beneath it.
	 */
	private static String ROOT_FOLDER = "//CNC_MEM/USER/";

	private static final Logger logger = LoggerFactory.getLogger(FanucParProgramSynchronizer.class);
	
	private FanucPPManager ppManager;
	
	@Override
	public void run() {
		// With no matching device the thread ends at once and ppManager stays null.
		dev = getFanucDevice();
		if(dev == null){
			return;
		}else{
			this.ppManager = new FanucPPManager(dev.getDeviceId());
		}
		//leggo se nelle properties esiste il file di configurazione che permette il suo avvio
		boolean syncEnabled = getWebloggerProperties().containsKey("remoteBackup.dbx.fanuc.partProgramSync.enabled") ? getWebloggerProperties().getBoolean("remoteBackup.dbx.fanuc.partProgramSync.enabled") : false;
		// A missing key counts as disabled, so the thread exits unless the property is explicitly
		// true.
		if (!syncEnabled) {
			return;
		}
		DropboxService dropBoxService = null;
		// create structure on Dropbox
		String fanucDeviceRootFolder = "/"+PlantNameUtil.getPlantName() + "_" + SystemUtils.getSystemName();
		// Both folder names derive from the device description; a description of Lathe gives names
		// ending in Lathe - toCNC and Lathe - history.
		String downloadPath = fanucDeviceRootFolder+"/Fanuc "+dev.getDescription() + " - toCNC";
		String uploadPath = fanucDeviceRootFolder+"/Fanuc "+dev.getDescription() + " - history";
		// Defaults apply when the keys are missing, and setProperty then writes the effective
		// values back into the configuration.
		final String workingDirectoryOnISS = getWebloggerProperties().containsKey("fanuc.parProgramsFolderOnISS") ? getWebloggerProperties().getString("fanuc.parProgramsFolderOnISS") : "C:\\FocasWrapper\\ParPrograms\\";
		final String workingDirectoryOnCNC = getWebloggerProperties().containsKey("fanuc.workingDirectoryOnCNC") ? getWebloggerProperties().getString("fanuc.workingDirectoryOnCNC") : "//CNC_MEM/USER/PATH1/";
		DELAY_TIME = getWebloggerProperties().containsKey("fanuc.syncTimer") ? getWebloggerProperties().getInt("fanuc.syncTimer") : 30000;
		//salvo  le informazioni sulle directory che stiamo usando
		setProperty("fanuc.parProgramsFolderOnISS", workingDirectoryOnISS);
		setProperty("fanuc.workingDirectoryOnCNC", workingDirectoryOnCNC);
		// inizializzo la lista a zero
		List<PPMetadata> oldProgramList = new ArrayList<PPMetadata>();

		try {
			// A listing failure is only printed, and the list then stays empty.
			oldProgramList = ppManager.listAllFiles(ROOT_FOLDER);
        } catch (Exception e1) {
	        e1.printStackTrace();
        }
		// loop del thread
		while (true) {
			// The flag is checked once per pass, before the sleep, so a stop request is seen only
			// after the current pass, sleep included, has finished.
			if(isStopped){
				break;
			}
			
			try {
				// attendo prima di eseguire la sincronizzazione
				Thread.sleep(DELAY_TIME);
				if (testInternetConnection() && APP_KEY != null && APP_SECRET != null && token != null && dev != null) {
					// Each pass builds a fresh DropboxService; any state other than OK skips the
					// pass and returns to the stop check.
					dropBoxService = new DropboxService(APP_KEY, APP_SECRET, token);
					if (!dropBoxService.getState().equals(DropboxService.State.OK)) {
						continue;
					}
					List<String> folders = null;
					try {
						folders = dropBoxService.getFolders("");
						// The presence test relies on getFolders returning paths in the same form
						// as fanucDeviceRootFolder.
						boolean existsRootFolder = folders.contains(fanucDeviceRootFolder);
						
						if (!existsRootFolder){
							dropBoxService.createFolder(fanucDeviceRootFolder);
						}
						folders = dropBoxService.getFolders(fanucDeviceRootFolder);
						if (!folders.contains(downloadPath)) {
							dropBoxService.createFolder(downloadPath);
						}
						if (!folders.contains(uploadPath)) {
							dropBoxService.createFolder(uploadPath);
						}
						
					} catch (DbxException e) {
						// A Dropbox error while preparing the folders is printed, and the pass
						// goes on to the transfers.
						e.printStackTrace();
					}

					// Connectivity is tested again, and a DROPBOX_UNREACHABLE state skips both
					// transfer phases.
					if (testInternetConnection() && !dropBoxService.getState().equals(DropboxService.State.DROPBOX_UNREACHABLE)) {
						// avvio il download dei part program
						List<Metadata> fileListOnDropBoxToDownload = dropBoxService.getFolderChildrenMetadata(downloadPath);
						if (fileListOnDropBoxToDownload != null && !fileListOnDropBoxToDownload.isEmpty()) {
							for (Metadata entry : fileListOnDropBoxToDownload) {
								// provvedo a verificare se il part program è stato già inviato al controllore, e se non esiste provvedo all'upload
								String nameOnDropBoxWithoutExt = parseFileNameWithoutExt(entry.getName());
								// Only plain files with no dot in their name qualify, and only
								// when no controller program has that name, ignoring case;
								// isParProgramPresentOnCNC lists the controller once for each
								// entry.
								if (entry instanceof FileMetadata && !isParProgramPresentOnCNC(nameOnDropBoxWithoutExt) && isFileWithoutExtenction(entry.getName())) {
									// upload file to CNC
									status = "Download file Dropbox: " + entry.getName();
									File file = dropBoxService.downloadFile(entry.getPathDisplay());
									if (file != null) {
										// The local copy and the Dropbox entry are deleted only
										// after a confirmed upload, so a failed upload is tried
										// again on the next pass.
										boolean result = ppManager.uploadFileToCN(file, workingDirectoryOnCNC); 
										if (result){
											oldProgramList = ppManager.listAllFiles(ROOT_FOLDER);
											FileUtils.deleteQuietly(file);
											dropBoxService.deleteFileOrFolder(entry.getPathDisplay());
										}
									}
									status = "";
								}
							}
						}
						// cerco nuovi part program presenti sulla macchina e provvedo ad inviarli tutti su Dropbox
						List<PPMetadata> newListOfFiles = new ArrayList<PPMetadata>();
						newListOfFiles = ppManager.listAllFiles(ROOT_FOLDER);
						List<Metadata> filesOnRemoteHistoryFolder = dropBoxService.getFolderChildrenMetadata(uploadPath);
						for (PPMetadata newProg: newListOfFiles){
							status = "Upload file Dropbox: " + newProg;
							// carico solo i part program non ancora presenti nella history online
							if (!fileExistsOnOnlineHistory(filesOnRemoteHistoryFolder,newProg.getName())){
								// If file is not present, we have to download file and upload a copy to Dropbox Online history
								File f = ppManager.downloadFileFromCN(newProg.getPath());
								if (f!=null){
									FileInputStream fis = null;
									fis = new FileInputStream(f);
									dropBoxService.uploadFile(uploadPath + "/" + f.getName(), fis, f.length());
									// The stream is closed after uploadFile returns.
									fis.close();
								}
							}
							status = "";
						}	
						oldProgramList = newListOfFiles;
					}
				}
			} catch (Exception e) {
				// Any failure in a pass, including an interrupted sleep, is printed and the loop
				// goes on, so interrupting the thread does not end it.
				e.printStackTrace();
			}
		}
	}

	private boolean fileExistsOnOnlineHistory(List<Metadata> filesOnRemoteHistoryFolder, String filename) {
		// A null listing or an empty name counts as absent, which leads the caller to upload the
		// program.
		if (StringUtils.isEmpty(filename) || filesOnRemoteHistoryFolder ==null){
			return false;
		}
		for (Metadata history : filesOnRemoteHistoryFolder){
			if (history instanceof FileMetadata){
				// Compares the base name before the first dot, ignoring case and skipping folders;
				// the history entry O1234.nc matches program O1234.
				if (parseFileNameWithoutExt(history.getName()).equalsIgnoreCase(filename))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the names from the new listing that have no old entry with the same name (ignoring
	 * case) and an earlier lastModified. With old A at 100, a new A at 200 is left out, while a
	 * new A at 100 and a new B are both returned. If either list is null or empty the result is
	 * empty.
	 */
	private List<String> searchForNewFilesOnCNC(List<PPMetadata> fileListOnCNC, List<PPMetadata> newFileListOnCNC) {

		List<String> toReturn = new ArrayList<String>();
		//entrambe le liste devono essere valorizzate e non vuote
		if (fileListOnCNC == null || fileListOnCNC.isEmpty() || newFileListOnCNC == null || newFileListOnCNC.isEmpty()) {
			return toReturn;
		}
		// cerco i part program aggiunti dopo l'avvio del thread
		for (PPMetadata newProg : newFileListOnCNC) {
			boolean finded = false;
			for (PPMetadata oldProg : fileListOnCNC) {
				if (newProg.getName().equalsIgnoreCase(oldProg.getName()) && newProg.getLastModified() > oldProg.getLastModified()) {
					finded = true;
					break;
				}
			}
			if (!finded) {
				toReturn.add(newProg.getName());
			}
		}
		return toReturn;
	}
	

	
	public void stopParProgramSynchronizer(){
		// Only sets the flag; the run loop sees it at the start of its next pass.
		isStopped = true;
	}
	
	public static String getActualStatus(){
		return status;
	}

	// ------------------------ metodi privati di utilità --------------------------//
	
	
	private Device getFanucDevice() {
		List<Device> devices = WebLoggerRegistry.get(XcfgService.class).getDevices();
		for (Device dev : devices) {
			// Only the first matching device, in configuration order, is served.
			if (dev.getProtocol().equalsIgnoreCase("Fanuc")) {
				return dev;
			}
		}
		return null;
	}

	private boolean isParProgramPresentOnCNC(String fileName) {
		List<PPMetadata> list;
		try {
			list = ppManager.listAllFiles(ROOT_FOLDER);
		} catch (Exception e) {
			// Any listing error counts as not present.
			return false;
		}
		if (list == null || list.isEmpty()){
			return false;
		}else{
			for (PPMetadata prog: list){
				if (fileName.equalsIgnoreCase(prog.getName())){
					return true;
				}
			}
			return false;
		}
	}
	
	private String parseFileNameWithoutExt(String fileName) {
		if (!StringUtils.isEmpty(fileName)) {
			// Cuts at the first dot, so A.B.C becomes A; null, empty and dotless names come back
			// unchanged.
			int idx = fileName.indexOf(".");
			if (idx != -1) {
				return fileName.substring(0, idx);
			}
		}
		return fileName;
	}
	
	private boolean isFileWithoutExtenction(String fileName) {
		if (!StringUtils.isEmpty(fileName)) {
			// True only for a non-empty name that contains no dot: O100 gives true, while O100.txt
			// and an empty name give false.
			int idx = fileName.indexOf(".");
			if (idx != -1) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private static PropertiesConfiguration getWebloggerProperties() {
		WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
		return config.getConfig("weblogger.properties");
	}

	/**
	 * Funzione di utilità per impostare (o rimuovere se vuoto) un valore nelle proprietà
	 * 
	 * @param propertyName
	 * @param value
	 */
	private void setProperty(String propertyName, String value) {
		// A blank value removes the key rather than storing an empty string; any other value is
		// stored trimmed.
		if (StringUtils.isBlank(value)) {
			getWebloggerProperties().clearProperty(propertyName);
		} else {
			getWebloggerProperties().setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}
	
	/**
	 * Test method, connectivity test
	 */
	public static boolean testInternetConnection() {
		boolean reachable = false;
		Socket sock = new Socket();
		InetSocketAddress addr = new InetSocketAddress("www.google.com", 80);
	
		try {
			sock.connect(addr, 15000);
			reachable = true;
		} catch (IOException e) {
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
		
		return reachable;
	}

}
