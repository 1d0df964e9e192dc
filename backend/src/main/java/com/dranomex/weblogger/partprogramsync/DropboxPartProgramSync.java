package com.dranomex.weblogger.partprogramsync;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxServiceV2;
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
 * Syncs each supported device with two cloud folders. Device files go to "<description>_history".
 * Files placed in "<description>_ToCNC" are sent to the device root and then deleted from the
 * cloud.
 */
public class DropboxPartProgramSync  extends Thread{
	/** logger */
	private final static Logger logger = LoggerFactory.getLogger(DropboxPartProgramSync.class);

	/**
	 * Field initializers run before the constructor body, so init() already sees these values.
	 */
	private String APP_KEY = DropboxPropertiesConfiguration.getAppKey();
	private String APP_SECRET = DropboxPropertiesConfiguration.getAppSecret();
	private String token = DropboxPropertiesConfiguration.getToken();
	
	private DropboxServiceV2 dropBoxService;
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private List<String> supportedProtocols = null;
	private List<Device> enabledDevices = null;
	//<ItemName, Item>
	private Map<String,CloudItemMetadata> cloudHistoryFiles = null;
	
	public DropboxPartProgramSync(){
		this.setName("DropboxPartProgramSync");
		System.out.println("DROPBOX PARTITO");
		cloudHistoryFiles = new HashMap<>();
		enabledDevices = new ArrayList<>();
		// Only devices whose protocol is in this list are synced, whatever partProgramManager type
		// they declare.
		supportedProtocols = Arrays.asList("fanuc","focas","heidenhain","magazzino","siemens","meldas");
		try {
			// A failed init leaves dropBoxService null; run() then calls init() again.
			init();
		} catch (Exception e) {
			logger.error("Inizializzazione servizio OneDrive Fallita");
		}
	}
	
	private void init() throws Exception{
		dropBoxService = new DropboxServiceV2(APP_KEY,APP_SECRET,token);
		if(!dropBoxService.getState().equals(DropboxServiceV2.State.OK)){
			dropBoxService = null;
			throw new Exception("Impossibile connettere");
		}
		checkFolderPresence();
	}
	/**
	 * Empty override: calling interrupt() on this thread does not set its interrupt flag.
	 */
	@Override
	public void interrupt() {		
	}

	/**
	 * Makes a single pass over enabledDevices and does not loop. The list is filled only by
	 * checkFolderPresence().
	 */
	public void run() {
		try {
			if(dropBoxService==null){
				init();
			}
			//per ogni device lista tutti i programmi, anche quelli nelle sottocartelle
				for(Device dev : enabledDevices){
					try {
						if(WebLoggerRegistry.get(DeviceStatus.class).isOnline(dev.getDeviceId())){
						//tutti gli item trovati nel device
						List<PPMetadata> fromDeviceList = this.listAll(dev, null);
						logger.info("Sono stati listati "+(fromDeviceList!= null ? fromDeviceList.size() : 0)+" elementi dal device "+dev.getDescription());
						//tutti gli item trovati nel cloud
						List<CloudItemMetadata> fromHistoryCloudList = new ArrayList<>();
						//listo la lista nel cloud solo se esiste qualcosa da sincronizzare nel device
						if((fromDeviceList != null && !fromDeviceList.isEmpty())){
							// The history folder is listed only when the device returned something
							// to compare against it.
							fromHistoryCloudList = dropBoxService.listDirectory(getHistoryFolderPath(dev.getDeviceId()),true);
							logger.info("Sono stati listati "+(fromHistoryCloudList!= null ? fromHistoryCloudList.size() : 0)+" elementi dal device "+dev.getDescription());
						}
						
						List<CloudItemMetadata> fromUploadCloudList = null;
						fromUploadCloudList = dropBoxService.listDirectory(getUploadFolderPath(dev.getDeviceId()),true);
						//aggiungo nella mappa lastModified dei files del cloud
						cloudHistoryFiles.clear();
						for (CloudItemMetadata item : fromHistoryCloudList) {
							// Keyed by name only, without folder, and rebuilt for each device.
							cloudHistoryFiles.put(item.getName(), item);
						}
						if(fromDeviceList != null){
						for(PPMetadata pp : fromDeviceList){
							// Thread.interrupted() also clears the flag.
							if(Thread.interrupted()){
								return;
							}
							// A file is uploaded when its name is missing from the map or the
							// device copy is strictly newer. Equal timestamps are skipped.
							if(pp.isFile()){
							//se il file non è presente nel cloud oppure quello sul device è più recente lo carico sul cloud
								if(!cloudHistoryFiles.containsKey(pp.getName()) || 
										(cloudHistoryFiles.containsKey(pp.getName()) && pp.getLastModified()>cloudHistoryFiles.get(pp.getName()).getLastModified())){
									this.uploadFromDeviceToCloud(dev, pp);							
								}
							}
						}
						}
						
						if(fromUploadCloudList!=null){
							//carico sul device i file caricati dall'utente nella cartella di upload del cloud
							for(CloudItemMetadata cl : fromUploadCloudList){
								this.downloadFromCloudToDevice(dev,cl);
							}
						}						
					}
				}catch (Exception e) {
					logger.error(e.getMessage());
					e.printStackTrace();
				}
				}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	private void uploadFromDeviceToCloud(Device dev,PPMetadata partProgramFile){
		try {
			IPPManager ppManager = this.getPartProgramManager(dev.getDeviceId());
			File fromDevice = ppManager.downloadFileFromCN(partProgramFile.getPath());
			if(fromDevice != null){
				//imposto la data della copia sul disco locale uguale a quella che ha nella macchina. 
				fromDevice.setLastModified(partProgramFile.getLastModified());
				try {
					dropBoxService.uploadFile(fromDevice, getHistoryFolderPath(dev.getDeviceId()));
				} catch (Exception e) {
					logger.error("Impossibile caricare in cloud il file "+partProgramFile.getName()+" Errore:"+e.getMessage());
				}
				
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	private void downloadFromCloudToDevice(Device dev,CloudItemMetadata cloudItem){
		try {
			//scarico dal cloud una copia locale del file da caricare sulla macchina
			File fromCloud = dropBoxService.downloadFile(cloudItem.getPath());
			if(fromCloud != null){
				IPPManager ppManager = this.getPartProgramManager(dev.getDeviceId());
				// The cloud file is deleted only when the upload returns true. Otherwise it stays
				// and is tried again on a later pass.
				boolean result = ppManager.uploadFileToCN(fromCloud, ppManager.getRootDir());
				//Se il caricamento sulla macchina è andato a buon fine cancello il programma dal cloud.
				if(result)
					dropBoxService.deleteFile(cloudItem.getPath());
			}
		} catch (Exception e) {
			logger.error("Impossibile caricare sul device "+dev.getDescription()+" il file "+cloudItem.getName()+" Errore:"+e.getMessage());
		}
	}
	
	private void checkFolderPresence(){
		for(Device dev: xcfg.getDevices()){
			if(supportedProtocols.contains(dev.getProtocol())){
				//se non esiste la cartella del sistema la creo
				if(!dropBoxService.existDirectory("/"+SystemUtils.getSystemName())){
					dropBoxService.createFolder("/", SystemUtils.getSystemName());
				}
				//se non esiste la cartella history del device nel corretto path va creata
				if(!dropBoxService.existDirectory(getHistoryFolderPath(dev.getDeviceId()))){
					// Parent plus name must equal getHistoryFolderPath(), so the existence check
					// finds the folder next time.
					dropBoxService.createFolder("/"+SystemUtils.getSystemName()+"/", dev.getDescription()+"_history");
				}
				//se non esiste la cartella upload del device nel corretto path va creata
				if(!dropBoxService.existDirectory(getUploadFolderPath(dev.getDeviceId()))){
					dropBoxService.createFolder("/"+SystemUtils.getSystemName()+"/", dev.getDescription()+"_ToCNC");
				}
				enabledDevices.add(dev);
			}
		}
	}
	/**
	 * With system name "S1" and description "Lathe" this gives "/S1/Lathe_history". Devices
	 * sharing a description share these folders.
	 */
	private String getHistoryFolderPath(int devId){
		Device dev = xcfg.getDevice(devId);
		return "/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_history";
	}
	
	private String getUploadFolderPath(int devId){
		Device dev = xcfg.getDevice(devId);
		return "/"+SystemUtils.getSystemName()+"/"+dev.getDescription()+"_ToCNC";
	}

	/**
	 * Flattens a device tree recursively, appending subfolder contents after their parent level. A
	 * failing listing yields an empty list, and a null listing is returned as null.
	 */
	List<PPMetadata> listAll(Device dev, String path) {
		List<PPMetadata> toReturn = new ArrayList<>();
		try{
			IPPManager ppManager = this.getPartProgramManager(dev.getDeviceId());
			toReturn = ppManager.listDirectory(!StringUtils.isEmpty(path) ? path : ppManager.getRootDir());
			if(toReturn != null && !toReturn.isEmpty()){
				// Iterates over a copy because addAll grows toReturn inside the loop, which would
				// otherwise throw ConcurrentModificationException.
				for(PPMetadata meta : new ArrayList<>(toReturn)){
					//Se sul device ho un folder entro e listo anche i suoi files.
					if(meta.isFolder()){ 
						toReturn.addAll(this.listAll(dev, meta.getPath()));
					}
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}
		return toReturn;
	}
	
	/**
	 * An explicit partProgramManager type takes priority over the protocol. Unmatched values
	 * return null, and the callers then fail inside their own catch blocks.
	 */
	private IPPManager getPartProgramManager(int devId){
		if(xcfg.getDevice(devId).getPartProgramManager()!=null){
			String partProgramManagerType = xcfg.getDevice(devId).getPartProgramManager().getType();
			switch(partProgramManagerType){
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
					// An instance already in the registry is reused instead of creating a new one.
					return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? 
						WebLoggerRegistry.get(MitsubishidncPPManager.class) : 
						new MitsubishidncPPManager(devId);
				case "isac":
					return new IsacPPManager(devId);
				case "opc":
					return new OpcPPManager(devId);
				case "sftp":
					return new SftpPPManager(devId);
			}
		}else {
			//Se non è presente nessun tag partProgramManager legato al device prendo il protocollo e lo utilizzo come tag identificativo
			String protocol = xcfg.getDevice(devId).getProtocol();
			switch(protocol){
				case "focas":
				case "fanuc":
					return new FanucPPManager(devId);
				case "heidenhain":
					return new HeidenhainPPManager(devId);
				case "siemens":
				case "magazzino":
					return new SiemensPPManager(devId);
				case "meldas":
					return new MeldasPPManager(devId);
			}
		}
		return null;
	}
}
