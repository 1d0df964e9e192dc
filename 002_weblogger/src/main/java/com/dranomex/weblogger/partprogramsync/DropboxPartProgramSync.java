/*
 * Runs one sync pass between part-program storage on machine devices and a Dropbox account. On
 * construction it connects and, for each device whose protocol is supported, creates a history
 * folder and a ToCNC folder under a folder named after the system, collecting those devices. Each
 * run then takes every collected device that is online. It uploads device files that are new, or
 * newer than their history copy, into the history folder. It also pushes each entry in the ToCNC
 * folder onto the device and deletes it from Dropbox once the device accepts it.
 */
package com.dranomex.weblogger.partprogramsync;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxServiceV2;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacPPManager;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropboxPartProgramSync extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(DropboxPartProgramSync.class);

	private String APP_KEY = DropboxPropertiesConfiguration.getAppKey();
	private String APP_SECRET = DropboxPropertiesConfiguration.getAppSecret();
	private String token = DropboxPropertiesConfiguration.getToken();

	private DropboxServiceV2 dropBoxService;
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private List<String> supportedProtocols = null;
	private List<Device> enabledDevices = null;
	/**
	 * Name-to-metadata index of the current device's history folder, cleared and rebuilt for each
	 * device inside run.
	 */
	private Map<String,CloudItemMetadata> cloudHistoryFiles;


	public DropboxPartProgramSync() {
		super();
		setName("DropboxPartProgramSync");
		System.out.println("DROPBOX PARTITO");
		cloudHistoryFiles = new HashMap<String, CloudItemMetadata>();
		enabledDevices = new ArrayList<Device>();
		// Matched exactly against each device's protocol, so the case must agree with the
		// configuration for a device to be synced.
		supportedProtocols = Arrays.asList("fanuc","focas","heidenhain","magazzino","siemens","meldas");
		try {
			init();
		} catch (Exception e) {
			logger.error("Inizializzazione servizio OneDrive Fallita");
		}
	}

	/**
	 * A failed connection clears the service and throws, so run can see the null and retry; folder
	 * setup only happens after a good connection.
	 */
	private void init() throws Exception {
		dropBoxService = new DropboxServiceV2(APP_KEY, APP_SECRET, token);
		if(!dropBoxService.getState().equals(DropboxServiceV2.State.OK)) {
			dropBoxService = null;
			throw new Exception("Impossibile connettere");
		}
		checkFolderPresence();		
	}



	@Override
	public void interrupt() {
		// Interrupt requests are deliberately ignored.
	}



	@Override
	public void run() {
		try {
			// Retries the connection when the constructor's attempt failed; a second failure goes
			// to the outer catch and ends this run.
			if(dropBoxService == null) {
				init();
			}
			for(Device dev : enabledDevices) {
				try {
					// Offline devices are skipped entirely, including delivery from their ToCNC
					// folder.
					if (WebLoggerRegistry.get(DeviceStatus.class).isOnline(dev.getDeviceId())) {
						List<PPMetadata> fromDeviceList = listAll(dev, null);

						logger.info("Sono stati listati " + (fromDeviceList!=null ? fromDeviceList.size() : 0)+" elementi dal device "+dev.getDescription());
						List<CloudItemMetadata> fromHistoryCloudList = new ArrayList<CloudItemMetadata>();
						// History is listed only when the device returned files, since only the
						// upload comparison needs it; otherwise the empty list leaves the index
						// empty.
						if(fromDeviceList!=null && !fromDeviceList.isEmpty()) {
							fromHistoryCloudList = dropBoxService.listDirectory(getHistoryFolderPath(dev.getDeviceId()), true);
							logger.info("Sono stati listati " + (fromHistoryCloudList!=null ? fromHistoryCloudList.size() : 0)+" elementi dal device "+dev.getDescription());
						}		

						List<CloudItemMetadata> fromUploadCloudList = null;
						// The ToCNC folder is always listed, so waiting files are delivered even
						// when the device listing is empty.
						fromUploadCloudList = dropBoxService.listDirectory(getUploadFolderPath(dev.getDeviceId()), true);
						// Keyed by file name alone, so same-named files in different folders
						// share one entry; the map holds only the current device's history.
						cloudHistoryFiles.clear();
						for(CloudItemMetadata item : fromHistoryCloudList) {
							cloudHistoryFiles.put(item.getName(), item);
						}

						//UPLOAD
						if (fromDeviceList != null) {
							for(PPMetadata pp : fromDeviceList) {
								// Checks and clears the current thread's interrupt flag; when it
								// is set, run returns and the remaining devices wait for a later
								// pass.
								if (Thread.interrupted()) {
									return;
								}	
								// Folders are never uploaded. A file uploads when its name is
								// missing from history or its device timestamp is later: O1000 at
								// 2000 on the device and 1500 in history uploads, while 2000 in
								// both does not.
								if(pp.isFile() && ( (!cloudHistoryFiles.containsKey(pp.getName())) || (cloudHistoryFiles.containsKey(pp.getName()) && pp.getLastModified() > cloudHistoryFiles.get(pp.getName()).getLastModified()) ) ) {						
									uploadFromDeviceToCloud(dev, pp);
								}
							}						
						}



						if(fromUploadCloudList!=null) {
							for(CloudItemMetadata cl : fromUploadCloudList) {
								downloadFromCloudToDevice(dev,cl);
							}
						}			
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
					e.printStackTrace();
				}			

			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}


	}

	/**
	 * Downloads the file through a fresh manager and stamps the local copy with the device
	 * timestamp rather than the download time. It then uploads the copy into the history folder;
	 * upload errors are logged by file name, and the file is only tried again on the next pass.
	 */
	private void uploadFromDeviceToCloud(Device dev, PPMetadata partProgramFile) {
		try {
			IPPManager ppManager = getPartProgramManager(dev.getDeviceId());
			File fromDevice = ppManager.downloadFileFromCN(partProgramFile.getPath());

			if(fromDevice!=null) {
				fromDevice.setLastModified(partProgramFile.getLastModified());
				try {
					dropBoxService.uploadFile(fromDevice, getHistoryFolderPath(dev.getDeviceId()));	
				} catch (Exception e) {
					logger.error("Impossibile caricare in cloud il file "+partProgramFile.getName()+" Errore:"+e.getMessage());
				}		
			}
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
	}	

	/**
	 * The file goes to the manager's root directory whatever folder it came from. The Dropbox copy
	 * is deleted only when the device reports success, so failed files stay in ToCNC and are
	 * retried next pass.
	 */
	private void downloadFromCloudToDevice(Device dev, CloudItemMetadata cloudItem) {
		try {
			File fromCloud = dropBoxService.downloadFile(cloudItem.getPath());

			if(fromCloud!=null) {
				IPPManager ppManager = getPartProgramManager(dev.getDeviceId());			
				boolean result = ppManager.uploadFileToCN(fromCloud, ppManager.getRootDir());
				if(result) {
					dropBoxService.deleteFile(cloudItem.getPath());		
				}			
			}
		} catch(Exception e) {
			logger.error("Impossibile caricare sul device "+dev.getDescription()+" il file "+cloudItem.getName()+" Errore:"+e.getMessage());
		}

	}

	private void checkFolderPresence() {
		for(Device dev : xcfg.getDevices()) {
			if(supportedProtocols.contains(dev.getProtocol())) {
				if (!dropBoxService.existDirectory("/"+SystemUtils.getSystemName())) {
					dropBoxService.createFolder("/", SystemUtils.getSystemName());
				}
				if (!dropBoxService.existDirectory(getHistoryFolderPath(dev.getDeviceId()))) {
					// Folder names are built from the device description in the same way as the
					// two path helpers below, so both places must change together.
					dropBoxService.createFolder("/"+SystemUtils.getSystemName()+"/", dev.getDescription()+"_"+"history");
				}
				if (!dropBoxService.existDirectory(getUploadFolderPath(dev.getDeviceId()))) {
					dropBoxService.createFolder("/"+SystemUtils.getSystemName()+"/", dev.getDescription()+"_"+"ToCNC");
				}
				enabledDevices.add(dev);
			}
		}
	}	

	private String getHistoryFolderPath(int devId) {
		Device dev = xcfg.getDevice(devId);
		return "/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_"+"history";
	}

	private String getUploadFolderPath(int devId) {
		Device dev = xcfg.getDevice(devId);
		return "/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_"+"ToCNC";
	}

	/**
	 * Lists recursively from path, or from the manager's root when path is null or empty. Folders
	 * stay in the result next to their contents: a root with file A and folder F holding B gives
	 * A, F, B. If an exception is thrown, it is logged and whatever was gathered so far is
	 * returned.
	 */
	List<PPMetadata> listAll(Device dev, String path) {
		List<PPMetadata> toReturn = new ArrayList<>();
		try {
			IPPManager ppManager = this.getPartProgramManager(dev.getDeviceId());		
			toReturn = ppManager.listDirectory(!StringUtils.isEmpty(path)? path : ppManager.getRootDir());
			if(toReturn != null && !toReturn.isEmpty()) {
				// Iterates a copy because calling addAll on toReturn during iteration would throw
				// ConcurrentModificationException; it also keeps this level from revisiting
				// entries that its recursive calls already expanded.
				for(PPMetadata meta : new ArrayList<>(toReturn)) {
					if(meta.isFolder()) {
						toReturn.addAll(listAll(dev, meta.getPath()));
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return toReturn;
	}

	/**
	 * Unlike OPCGatewayMethodInvocationHandler.getPartProgramManager, both switches here are
	 * case-sensitive, and a focas type or protocol maps to the Fanuc manager class. Callers use
	 * the result inside their try blocks, so a null ends in a logged error.
	 */
	private IPPManager getPartProgramManager(int devId) {
		if(xcfg.getDevice(devId).getPartProgramManager()!=null) {
			String partProgramManagerType = xcfg.getDevice(devId).getPartProgramManager().getType();
			switch (partProgramManagerType) {
			case "focas":
				return new com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager(devId);
			case "heidenhain":
				return new HeidenhainPPManager(devId);
			case "siemens_micro":
				return new SiemensPPManager(devId);
			case "meldas":
				return new MeldasPPManager(devId);
			case "netfolder":
				return new NetFolderPPManager(devId);
			case "mitsubishidnc":
				return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
			case "isac":
				return new IsacPPManager(devId);
			case "opc":
				return new OpcPPManager(devId);
			}
		} else {
			String protocol = xcfg.getDevice(devId).getProtocol();
			switch (protocol) {
			case "focas":
			case "fanuc":
				return new com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager(devId);
			case "heidenhain":
				return new HeidenhainPPManager(devId);
			case "siemens":
			case "magazzino":
				return new com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager(devId);
			case "meldas":
				return new MeldasPPManager(devId);
			}
		}
		return null;		
	}
}
