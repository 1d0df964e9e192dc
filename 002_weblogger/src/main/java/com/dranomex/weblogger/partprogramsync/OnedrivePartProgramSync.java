/*
 * Mirrors part programs between CNC devices and a OneDrive drive reached through Microsoft Graph.
 * Construction connects the Graph service. For each configured device whose protocol is in the
 * supported list, it makes sure a folder named after the system exists, plus per-device "_history"
 * and "_ToCNC" folders, and records that device as enabled. A call to run visits every enabled
 * device that is online. Files listed recursively from the controller are uploaded to the history
 * folder when they are missing there or newer. Each item waiting in the ToCNC folder is written to
 * the controller root and deleted from the cloud once that write succeeds. The part program
 * manager that talks to a controller is chosen from the device's manager type or, when none is
 * configured, from its protocol.
 */
package com.dranomex.weblogger.partprogramsync;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.msgraph.MsGraphServiceV2;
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

/**
 * Processo di sincronizzazione part program tramite OneDrive.
 */
public class OnedrivePartProgramSync extends Thread {

	private final static Logger logger = LoggerFactory.getLogger(OnedrivePartProgramSync.class);
	/**
	 * Null when connecting failed, so run calls init again before touching any device.
	 */
	private MsGraphServiceV2 onedriveService;
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	/**
	 * Protocols accepted by checkFolderPresence; a device with any other protocol gets no cloud
	 * folders and is never synced.
	 */
	private List<String>supportedProtocols=null;
	/**
	 * File-name suffixes that are never uploaded, matched case-sensitively with endsWith, so a
	 * name ending in ".CHM" still passes.
	 */
	private List<String>excludedFilesExtensions=null;
	/**
	 * Filled only by checkFolderPresence, so it stays empty until init gets that far.
	 */
	private List<Device> enabledDevices = null;
	/**
	 * Shared across devices within run: maps a file name to its metadata in the history folder of
	 * the device being processed.
	 */
	private Map<String, CloudItemMetadata> cloudHistoryFiles = null;
	
	/**
	 * A failed init is caught so the thread can still be created. The device list is cleared so a
	 * partial scan left by checkFolderPresence does not survive, and run later retries init.
	 */
	public OnedrivePartProgramSync() {
		setName("OneDrivePartProgramSync");
		System.out.println("ONEDRIVE PARTITO");
		this.cloudHistoryFiles = new HashMap<String, CloudItemMetadata>();
		this.enabledDevices = new ArrayList<Device>();
		supportedProtocols= Arrays.asList("fanuc","focas","heidenhain","magazzino","siemens","meldas");
		excludedFilesExtensions=Arrays.asList(".chm");
		try {
			this.init();
		} catch (Exception e) {
			this.onedriveService = null;
			this.enabledDevices.clear();
			logger.error("Inizializzazione servizio OneDrive Fallita", e);
		}
	}
	
	/**
	 * The service state is checked before any folder is probed, because checkFolderPresence calls
	 * the service for every supported device.
	 */
	private void init() throws Exception {
		this.onedriveService = new MsGraphServiceV2();
		if (!this.onedriveService.getState().equals(MsGraphServiceV2.State.OK)) {
			this.onedriveService = null;
			throw new Exception ("Impossibile connettere");
		} 
		this.checkFolderPresence();
	}
	
	/**
	 * Processes each enabled device once and then returns. An exception on one device is logged
	 * and the loop moves on, while an exception from init ends the whole run.
	 */
	@Override
	public void run() {
		try {
			if(this.onedriveService == null) {
				this.init();
			}
			
			for (Device dev: this.enabledDevices) {
				try {
					// Offline devices are skipped entirely, including the files waiting in their
					// ToCNC folder.
					if (WebLoggerRegistry.get(DeviceStatus.class).isOnline(dev.getDeviceId())) { // DEVICE COLLEGATO
						List<PPMetadata>fromDeviceList= this.listAll(dev,null);
						logger.info("Sono stati listati "+(fromDeviceList!=null?fromDeviceList.size():0)+" elementi dal device "+dev.getDescription());
						List<CloudItemMetadata>fromHistoryCloudList = new ArrayList<CloudItemMetadata>();
						if (fromDeviceList!=null && !fromDeviceList.isEmpty()) {
							// History is listed only when the controller returned entries;
							// otherwise the empty list stays and nothing is uploaded.
							fromHistoryCloudList = this.onedriveService.listDirectory(this.getHistoryFolderPath(dev.getDeviceId()), true);
							logger.info("Sono stati listati "+(fromHistoryCloudList!=null?fromHistoryCloudList.size():0)+" elementi dal device "+dev.getDescription());
						}
						List<CloudItemMetadata>fromUploadCloudList = null;
						
						// The ToCNC folder is listed whatever the controller listing held, so
						// cloud-to-device transfer still happens when the controller is empty.
						fromUploadCloudList = this.onedriveService.listDirectory(this.getUploadFolderPath(dev.getDeviceId()), true);
						// Entries are keyed by bare file name, so the map is cleared for
						// each device before it is filled.
						this.cloudHistoryFiles.clear();
						for (CloudItemMetadata item:fromHistoryCloudList) {
							this.cloudHistoryFiles.put(item.getName(), item);
						}
						if (fromDeviceList!=null) {
							for (PPMetadata pp:fromDeviceList) {
								// Thread.interrupted also clears the interrupt flag. When the flag
								// is set, run returns at once, skipping the downloads for this
								// device and all later ones.
								if (Thread.interrupted()) {
									return;
								}
								if (pp.isFile() && this.isSupportedExtension(pp.getName())) {
									// Uploads when the name is absent from history or the
									// controller timestamp is strictly greater. Example: device
									// 1000 against cloud 1000 is skipped, while device 1001
									// against cloud 1000 is uploaded.
									if (!this.cloudHistoryFiles.containsKey(pp.getName()) ||
											this.cloudHistoryFiles.containsKey(pp.getName())  && 
											pp.getLastModified()>this.cloudHistoryFiles.get(pp.getName()).getLastModified()) {
										this.uploadFromDeviceToCloud(dev, pp);
									}
								}
							}
						} 
						if (fromUploadCloudList!=null) {
							for (CloudItemMetadata cl:fromUploadCloudList) {
								this.downloadFromCloudToDevice(dev, cl);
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
	 * Returns false at the first excluded suffix that matches. Example: "part.chm" gives false,
	 * "part.nc" gives true.
	 */
	private boolean isSupportedExtension(String name) {
		boolean supported = true;
		for (String ext: excludedFilesExtensions) {
			if (name.endsWith(ext)) {
				return false;
			}
		}
		return supported;
	}

	/**
	 * Copies the file from the controller to a local File, gives that file the controller's
	 * modification time, then uploads it into the history folder. Errors are logged and not
	 * rethrown, so one failed file does not stop the rest.
	 */
	private void uploadFromDeviceToCloud(Device dev, PPMetadata partProgramFile) {
		try {
			IPPManager ppManager = this.getPartProgramManager(dev.getDeviceId());
			// When no manager fits the device, the null manager makes this line throw, and the
			// outer catch only logs the message.
			File fromDevice = ppManager.downloadFileFromCN(partProgramFile.getPath());

			if (fromDevice != null) {
				try {
					fromDevice.setLastModified(partProgramFile.getLastModified());
					this.onedriveService.uploadFile(fromDevice, this.getHistoryFolderPath(dev.getDeviceId()));
				} catch (Exception e) {
					logger.error("Impossibile caricare in cloud il file " + partProgramFile.getName() + " Errore:" + e.getMessage());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * The cloud item is deleted only when uploadFileToCN returns true. Otherwise it stays in ToCNC
	 * and is tried again on a later run.
	 */
	private void downloadFromCloudToDevice(Device dev, CloudItemMetadata cloudItem) {
		try {
			File fromCloud = this.onedriveService.downloadFile(cloudItem.getPath()); 
			if(fromCloud != null) {
				IPPManager ppManager = this.getPartProgramManager(dev.getDeviceId());
				// Every item lands in the manager's root directory, whatever subfolder it came
				// from in the cloud.
				boolean result = ppManager.uploadFileToCN(fromCloud,ppManager.getRootDir());
				if (result) {
					this.onedriveService.deleteFile(cloudItem.getPath());
				}
			}
		} catch (Exception e) {
			logger.error("Impossibile caricare sul device " + dev.getDescription() + " il file " + cloudItem.getName()+ " Errore:" + e.getMessage());
		}
	}
	
	/**
	 * Walks all configured devices and repeats the system-folder check for each supported one.
	 * Folder names are built from the device description exactly as getHistoryFolderPath and
	 * getUploadFolderPath build them, so the two must be changed together.
	 */
	private void checkFolderPresence() {
		for (Device dev: this.xcfg.getDevices()) {
			if (this.supportedProtocols.contains(dev.getProtocol())) {
				if(!this.onedriveService.existDirectory("/drive/root:/" + SystemUtils.getSystemName())) {
					this.onedriveService.createFolder("/drive/root:/", SystemUtils.getSystemName());
				}
				if (!this.onedriveService.existDirectory(this.getHistoryFolderPath(dev.getDeviceId()))) {
					this.onedriveService.createFolder("/drive/root:/"+SystemUtils.getSystemName()+"/", dev.getDescription()+"_history");
				}
				if (!this.onedriveService.existDirectory(this.getUploadFolderPath(dev.getDeviceId()))) {
					this.onedriveService.createFolder("/drive/root:/"+SystemUtils.getSystemName()+"/", dev.getDescription()+"_ToCNC");
				}
				this.enabledDevices.add(dev);
			}
		}
	}
	
	/**
	 * Looks the device up again by id, so the path follows its current description. Example:
	 * system name S and description Lathe give /drive/root:/S/Lathe_history.
	 */
	private String getHistoryFolderPath(int devId) {
		Device dev = this.xcfg.getDevice(devId);
		return "/drive/root:/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_history";
	}
	
	private String getUploadFolderPath(int devId) {
		Device dev = this.xcfg.getDevice(devId);
		return "/drive/root:/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_ToCNC";
	}

	/**
	 * Lista ricorsivamente tutti i sottoelementi del percorso indicato (o della root se vuoto).
	 * @param dev device di cui listare i part program
	 * @param path percorso di partenza, oppure null per la root
	 * @return elenco dei part program trovati
	 */
	List<PPMetadata> listAll(Device dev, String path) {
		List<PPMetadata>toReturn = new ArrayList<PPMetadata>();
			try {
				IPPManager ppManager = this.getPartProgramManager(dev.getDeviceId());
				toReturn = ppManager.listDirectory(!StringUtils.isEmpty(path) ? path : ppManager.getRootDir());

				if (toReturn != null && !toReturn.isEmpty()) {
					// Iterates a copy because the loop appends to toReturn. Folder entries stay in
					// the result next to their contents: all top-level entries come first, then
					// each folder's subtree in turn.
					for (PPMetadata meta : new ArrayList<PPMetadata>(toReturn)) {
						if(meta.isFolder()) {
							toReturn.addAll(this.listAll(dev, meta.getPath()));
						}
					}
				}
			} catch (Exception e) {
				// If listDirectory throws at this level the result is an empty list; a null from
				// listDirectory is returned as null.
				logger.error(e.getMessage());
			}
		return toReturn;
	}
	
	/**
	 * Creates a new manager on every call, except mitsubishidnc, which reuses the registry
	 * instance when one is registered. An unknown manager type returns null without trying the
	 * protocol, and an unknown protocol also returns null.
	 */
	private IPPManager getPartProgramManager(int devId) {
		if (xcfg.getDevice(devId).getPartProgramManager() != null) {
			String partProgramManagerType = xcfg.getDevice(devId).getPartProgramManager().getType();
			switch (partProgramManagerType) {
			case "focas": 
				return new FanucPPManager(devId);
			case "heidenhain":
				return new HeidenhainPPManager(devId);
			case "siemens_micro":
				return new SiemensPPManager(devId);
			case "meldas":
				return new MeldasPPManager(devId);
			case "netfolder":
				return new NetFolderPPManager(devId);
			case "mitsubishidnc":
				return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? 
						WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
			case "isac":
				return new IsacPPManager(devId);
			case "opc":
				return new OpcPPManager(devId);
			default: 
				break;
		}
		} else {
			String protocol = xcfg.getDevice(devId).getProtocol();
			// The protocol fallback covers the same six names as supportedProtocols: fanuc and
			// focas both map to the Fanuc manager, and siemens and magazzino both map to the
			// Siemens one.
			switch (protocol) {
			case "focas": return new FanucPPManager(devId);
			case "fanuc": return new FanucPPManager(devId);
			case "heidenhain": return new HeidenhainPPManager(devId);
			case "siemens": return new SiemensPPManager(devId);
			case "magazzino": return new SiemensPPManager(devId);
			case "meldas": return new MeldasPPManager(devId);
			}
		}
		return null;
	}
	
}
