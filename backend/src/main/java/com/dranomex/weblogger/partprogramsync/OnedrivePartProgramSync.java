/*
 * Synchronises part programs between CNC devices and OneDrive folders through a Microsoft Graph
 * service. Construction connects and, for each configured device whose protocol is in the
 * supported list, creates any missing system root, history and to-CNC folders and records the
 * device as enabled. A run visits each enabled, online device in one pass. It lists the device's
 * files recursively and uploads those missing from the history folder or newer than the copy
 * there. It then writes every file in the device's upload folder onto the device. A manager picked
 * from the device configuration on each call does the device-side work.
 */
package com.dranomex.weblogger.partprogramsync;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.msgraph.MsGraphServiceV2;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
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

/**
 * run has no loop, so each start performs exactly one synchronisation pass and the thread then
 * ends.
 */
public class OnedrivePartProgramSync extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(OnedrivePartProgramSync.class);		
	
	private MsGraphServiceV2 onedriveService;
	
	/**
	 * Read from the registry during field initialisation, so XcfgService must be registered before
	 * this class is constructed.
	 */
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);	
	
	private List<String> supportedProtocols = null;
	private List<String> excludedFilesExtensions = null;
	private List<Device> enabledDevices = null;

	/**
	 * Keyed by file name alone; cleared and refilled for each device from that device's history
	 * folder.
	 */
	private Map<String, CloudItemMetadata> cloudHistoryFiles = null;

	public OnedrivePartProgramSync() {
		super();
		setName("OneDrivePartProgramSync");
		System.out.println("ONEDRIVE PARTITO");
		cloudHistoryFiles = new HashMap<String, CloudItemMetadata>();
		enabledDevices = new ArrayList<Device>();; 
		supportedProtocols = Arrays.asList("fanuc","focas", "heidenhain", "magazzino", "siemens", "meldas");
		excludedFilesExtensions = Arrays.asList(".chm");
		// A failed init is only logged: onedriveService stays null, enabledDevices stays empty,
		// and run retries init.
		try {
			init();
		} catch (Exception e) {
			logger.error("Inizializzazione servizio OneDrive Fallita");
		}
	}	

	/**
	 * Resets onedriveService to null on a non-OK state before throwing, which is how run knows a
	 * retry is needed.
	 */
	private void init() throws Exception {
		onedriveService = new MsGraphServiceV2();	
		if (onedriveService.getState().equals(MsGraphServiceV2.State.OK))
			checkFolderPresence();
		else {
			onedriveService = null;
			throw new Exception("Impossibile connettere");
		}
	}

	@Override
	public void run() {
		// An exception here, including a failed init, ends the whole pass; the inner catch keeps
		// one failing device from stopping the others.
		try {
			if (onedriveService==null) {
				init();
			}
			for (Device dev : enabledDevices) {
				try{
					// Offline devices are skipped entirely, including delivery of files waiting in
					// their upload folder.
					if (WebLoggerRegistry.get(DeviceStatus.class).isOnline(dev.getDeviceId())){
						List<PPMetadata> fromDeviceList = listAll(dev, null);
						logger.info("Sono stati listati "+(fromDeviceList!=null?fromDeviceList.size():0)+ " elementi dal device "+ dev.getDescription());
						List<CloudItemMetadata> fromHistoryCloudList  = new ArrayList<CloudItemMetadata>();
						if(fromDeviceList!=null && !fromDeviceList.isEmpty()) {
							fromHistoryCloudList = onedriveService.listDirectory(getHistoryFolderPath(dev.getDeviceId()), true);
							logger.info("Sono stati listati "+(fromHistoryCloudList!=null?fromHistoryCloudList.size():0)+ " elementi dal device "+ dev.getDescription());
						}
						List<CloudItemMetadata> fromUploadCloudList  = null;
						// The upload folder is always listed, so cloud files still reach the
						// device when its own listing is empty.
						fromUploadCloudList = onedriveService.listDirectory(getUploadFolderPath(dev.getDeviceId()), true);
						
						// Crea Mappa History Cloud
						cloudHistoryFiles.clear();
						for (CloudItemMetadata item:fromHistoryCloudList) {
							cloudHistoryFiles.put(item.getName(), item);
						}
						// Invia File al Cloud
						if (fromDeviceList!=null)
							for (PPMetadata pp:fromDeviceList) {
								// Thread.interrupted also clears the flag; returning here abandons
								// the rest of this device and every remaining device.
								if (Thread.interrupted()) {
									return;
								}
								// Uploads when the name is absent from history or the device time
								// is strictly greater. For example, device 2000 against cloud 1500
								// uploads, while equal times skip. Matching is by bare name, so
								// same-named files in different device subfolders share one
								// history entry.
								if (pp.isFile() && isSupportedExtension(pp.getName())
										&&	(!cloudHistoryFiles.containsKey(pp.getName()) || 
												cloudHistoryFiles.containsKey(pp.getName())&&
												pp.getLastModified()>cloudHistoryFiles.get(pp.getName()).getLastModified())) {

									uploadFromDeviceToCloud(dev, pp);									
								}
							}
						// Invia file al cnc
						if(fromUploadCloudList!=null)
							for (CloudItemMetadata cl : fromUploadCloudList) {						
								downloadFromCloudToDevice(dev, cl);							
							}
					}
				}
				catch(Exception e) {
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
	 * The suffix match is case-sensitive. "help.chm" is excluded, but "HELP.CHM" is still
	 * uploaded.
	 */
	private boolean isSupportedExtension(String name) {
		boolean supported = true;
		for(String ext :excludedFilesExtensions) {
			if (name.endsWith(ext)) {
				supported =false;
				break;
			}				
		}		
		return supported;
	}

	/**
	 * The local copy is stamped with the device's modification time before upload. Every failure
	 * is logged and swallowed, including a null manager for an unsupported type, so the loop in
	 * run continues with the next file.
	 */
	private void uploadFromDeviceToCloud(Device dev, PPMetadata partProgramFile) {

		try {
			IPPManager ppManager = getPartProgramManager(dev.getDeviceId());
			File fromDevice = ppManager.downloadFileFromCN(partProgramFile.getPath());
			if (fromDevice!=null) {
				try {
					fromDevice.setLastModified(partProgramFile.getLastModified());
					onedriveService.uploadFile(fromDevice, getHistoryFolderPath(dev.getDeviceId()));
				}
				catch(Exception e) {
					logger.error("Impossibile caricare in cloud il file "+partProgramFile.getName()+" Errore:"+e.getMessage());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * The cloud file is deleted only when the device reports success. Otherwise it stays in the
	 * upload folder and is tried again on the next run.
	 */
	private void downloadFromCloudToDevice(Device dev, CloudItemMetadata cloudItem) {
		try {
			File fromCloud = onedriveService.downloadFile(cloudItem.getPath());
			if(fromCloud!=null) {
				IPPManager ppManager = getPartProgramManager(dev.getDeviceId());
				// Always writes into the device root, whatever subfolder the file sat in on the
				// cloud side.
				boolean result = ppManager.uploadFileToCN(fromCloud, ppManager.getRootDir());
				if (result) {
					onedriveService.deleteFile(cloudItem.getPath());
				}
			}
			
		} catch (Exception e) {
			logger.error("Impossibile caricare sul device "+dev.getDescription()+" il file "+cloudItem.getName()+" Errore:"+e.getMessage());
		}		
	}

	/**
	 * Folder names are built from the device description with the same pattern as
	 * getHistoryFolderPath and getUploadFolderPath, so the paths agree. Devices sharing a
	 * description share folders.
	 */
	private void checkFolderPresence() {
		for(Device dev:xcfg.getDevices()) {
			if (supportedProtocols.contains(dev.getProtocol())) {
				if (!onedriveService.existDirectory("/drive/root:/"+SystemUtils.getSystemName()))
					onedriveService.createFolder("/drive/root:/", SystemUtils.getSystemName());
				if (!onedriveService.existDirectory(getHistoryFolderPath(dev.getDeviceId())))
					onedriveService.createFolder("/drive/root:/"+SystemUtils.getSystemName()+"/",  dev.getDescription()+"_history");
				if (!onedriveService.existDirectory(getUploadFolderPath(dev.getDeviceId())))
					onedriveService.createFolder("/drive/root:/"+SystemUtils.getSystemName()+"/",  dev.getDescription()+"_ToCNC");
				
				enabledDevices.add(dev);
			}
		}		
	}

	/**
	 * Looks the device up by id on each call, so the path follows the current configured
	 * description.
	 */
	private String getHistoryFolderPath(int devId) {
		Device dev = xcfg.getDevice(devId);
		return "/drive/root:/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_history";
	}
	private String getUploadFolderPath(int devId) {
		Device dev = xcfg.getDevice(devId);
		return "/drive/root:/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_ToCNC";
	}
	
	/**
	 * Lists the given path, or the root when path is null or empty, then appends each folder's
	 * recursive listing after the top-level entries. Folders stay in the result, which is why run
	 * filters with isFile. The loop walks a copy because adding to toReturn while iterating it
	 * would throw ConcurrentModificationException. A failure inside a subfolder is caught by that
	 * recursive call, which returns its partial list. A failure here returns whatever toReturn
	 * held at that point, the empty list if the manager lookup failed.
	 */
	List<PPMetadata> listAll(Device dev, String path){

		List<PPMetadata> toReturn = new ArrayList<PPMetadata>();

		try {
			IPPManager ppManager = getPartProgramManager(dev.getDeviceId());
			toReturn = ppManager.listDirectory( !StringUtils.isEmpty(path)?path:ppManager.getRootDir());

			if(toReturn!=null && !toReturn.isEmpty()) {
				for(PPMetadata meta:new ArrayList<PPMetadata>(toReturn)) {
					if (meta.isFolder()) {
						toReturn.addAll(listAll(dev, meta.getPath()));
					}
				}
			}		
		}catch(Exception e){	
			logger.error(e.getMessage());
		}
		return toReturn;
	}

	/**
	 * Creates a client to the CN depending on the specific device type.
	 * @return The partprogram manager, or null if the device type is not supported
	 */
	private IPPManager getPartProgramManager(int devId) {
    	// An explicit manager type in the configuration takes precedence; otherwise the device
    	// protocol decides. For example, protocol "magazzino" with no explicit type yields a
    	// SiemensPPManager. The two key sets differ: "siemens_micro" and "netfolder" appear only
    	// as types, and "fanuc" only as a protocol. A new manager is built on every call, except
    	// mitsubishidnc, which reuses a registered instance when present.
    	IPPManager ppManager;
		// LEGGO IL PARTPRGRESTENSION DA FILE DI CONFIGURAZIONE XCFG
		if (xcfg.getDevice(devId).getPartProgramManager() != null){
			String partProgramManagerType = xcfg.getDevice(devId).getPartProgramManager().getType();
	    	switch(partProgramManagerType){
			case "focas":
				ppManager = new FanucPPManager(devId);
				break;
			case "heidenhain":
				ppManager = new HeidenhainPPManager(devId);
				break;
			case "siemens_micro":
				ppManager = new SiemensPPManager(devId);
				break;
			case "meldas":
				ppManager = new MeldasPPManager(devId);
				break;
			case "netfolder":
				ppManager = new NetFolderPPManager(devId);
				break;
			case "mitsubishidnc":
				ppManager =  WebLoggerRegistry.contains(MitsubishidncPPManager.class)?WebLoggerRegistry.get(MitsubishidncPPManager.class):new MitsubishidncPPManager(devId);
				break;
			case "isac":
				ppManager = new IsacPPManager(devId);
				break;
			case "opc":
				ppManager = new OpcPPManager(devId);
				break;
			case "sftp":
				ppManager = new SftpPPManager(devId);
				break;
			default:
				ppManager = null;
			}
		}
		else{
			String protocol= xcfg.getDevice(devId).getProtocol();
			switch(protocol){
			case "fanuc":
			case "focas":
				ppManager = new FanucPPManager(devId);
				break;
			case "heidenhain":
				ppManager = new HeidenhainPPManager(devId);
				break;
			case "magazzino":
			case "siemens":
				ppManager = new SiemensPPManager(devId);
				break;
			case "meldas":
				ppManager = new MeldasPPManager(devId);
				break;
			default:
				ppManager = null;
			}
		}
		return ppManager;
	}

}
