/*
 * Manages part programs on a Siemens CNC through an HMI client. The constructor reads the device's
 * IP, port and version, and connect picks a powerline or solutionline client from the version
 * text. The client is cached in the registry per device id and reused by later calls. Every public
 * operation calls connect, makes one client call and disconnects in a finally block. File
 * transfers go through a local part_programs folder exposed as a network share, reached by this
 * machine's IP, and alias paths are translated to and from real CNC paths using the device's
 * file-folder entries.
 */
package com.dranomex.weblogger.protocol.siemens.requests;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.mcmspa.jfmx.siemens.cnc.HMIClient;
import com.mcmspa.jfmx.siemens.cnc.PlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.SlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.sl.NodeInfo;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapError;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapGenericResult;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager completo di gestione della root partprogram per i sistemi Siemens.
 */
public class SiemensPPManager implements IPPManager { 

	private static final Logger logger = LoggerFactory.getLogger(SiemensPPManager.class);
	private HMIClient client; 
	private XcfgService xcfg;
	private XmodService xmod;
	private int devId;
	private String ip;
	private String version;
	private int port = -1;                                                                                              
	private static final String PATH_SEPARATOR = "/";
	private static final String POWERLINE_VERSION = "powerline";
	private static final String SOLUTIONLINE_VERSION = "solutionline";	
	/**
	 * Begins with the platform separator; it forms the last segment of the local folder and the
	 * share segment of the network paths built for the CNC.
	 */
	private static final String PART_PROGRAMS = File.separator + "part_programs";
	/**
	 * The local folder behind the part_programs share, which differs by OS. On Windows the network
	 * path is made by replacing its drive prefix with the local IP.
	 */
	private static final String HOME_PART_PROGRAMS_FOLDER = SystemUtils.IS_OS_LINUX ? "/home/udooer/samba" + PART_PROGRAMS : "C:\\Users\\Public" + PART_PROGRAMS;
	
	/**
	 * Looks the device up again for each of IP, port and version. On Windows it also creates the
	 * local folder and shares it, but only if the folder is missing.
	 */
	public SiemensPPManager(int devId){
		this.ip = null;
		this.version = null;
		this.client = null;
		this.xcfg = WebLoggerRegistry.get(XcfgService.class);
		this.xmod = WebLoggerRegistry.get(XmodService.class);
		this.devId = devId;
		this.ip = this.xcfg.getDevice(devId).getConfig().getIpAddress();
		this.port = this.xcfg.getDevice(devId).getConfig().getPort();
		this.version = this.xcfg.getDevice(devId).getVersion();		
		
		// Controlla e se non presente crea la shared Folder (solo per windows)
		if (SystemUtils.IS_OS_WINDOWS){
			File sharedFolder = new File(HOME_PART_PROGRAMS_FOLDER);
			// An existing folder is left as it is, so an existing folder that has no share is not
			// shared again.
			if(!sharedFolder.exists()){
				try {
					sharedFolder.mkdir();
					// The share name part_programs must match PART_PROGRAMS, because the transfer
					// paths below address the folder by that name.
					String createCommand = "net share part_programs="+ sharedFolder.getAbsolutePath() +" /GRANT:Everyone,FULL";
					Runtime.getRuntime().exec(createCommand);
				} catch (Exception e) {
					logger.error("Impossibile creare la shared Folder part_programs per i part programs Siemens: " + sharedFolder.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * A client registered under SIEMENS_HMI_CONN_ plus the device id is reused. Otherwise the
	 * version text picks the client, with powerline checked first, and the new client is
	 * registered. A null, empty or unmatched version throws ProtocolInitException.
	 */
	@Override
	public void connect() throws Exception {
		if (WebLoggerRegistry.contains("SIEMENS_HMI_CONN_" + devId)) {
			this.client = (HMIClient) WebLoggerRegistry.get("SIEMENS_HMI_CONN_" + devId);
		} else {
			if (!StringUtils.isEmpty(this.version) && this.version.contains(POWERLINE_VERSION)) {
				this.client = new PlHMIClient(this.ip, this.port);
			} else if (!StringUtils.isEmpty(this.version) && this.version.contains(SOLUTIONLINE_VERSION)) {
				this.client = new SlHMIClient(this.ip, this.port);
			} else {
				throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
			}
			WebLoggerRegistry.register("SIEMENS_HMI_CONN_" + devId, client);
		}
	}

	@Override
	public void disconnect() {
		if (client != null) {
			try {
				client.disconnect();
			} catch (Exception e) {}
		}
	}

	/**
	 * Lists rootPath, keeps its files and descends into each folder by its real path, giving a
	 * flat depth-first list of files. If listDirectory returns null, the loop throws; that
	 * exception is caught and logged, and what was collected so far is returned.
	 */
	public List<PPMetadata> listAllFiles(String rootPath) {	
		List<PPMetadata> toReturn = new ArrayList<PPMetadata>();
		List<PPMetadata> temp = this.listDirectory(rootPath);
		try {
			this.connect();
			for (PPMetadata metadata : temp) {
				if (metadata.isFile()){
					toReturn.add(metadata);
					System.out.println("FILENAME:"+metadata.getName()+" PATH:"+ metadata.getPath());
				} else {
					System.out.println("SFOGLIO PATH:"+ metadata.getPath());
					toReturn.addAll(this.listAllFiles(metadata.getPath()));
				}
			}		
		} catch (Exception e) {
			logger.error(e.getMessage());	
		} finally {
			this.disconnect();
		}					
		return toReturn;
	}
	
	@Override
	public List<PPMetadata> listDirectory(String folderPath) {
		List<PPMetadata> elements = new ArrayList<PPMetadata>();
		try {	
			if (folderPath == null) {
				return null;
			}
			this.connect();
			SlCapGenericResult<NodeInfo[]> folderList = client.listFolder(folderPath);
			if (folderList != null && folderList.getValue() != null) {
				for (NodeInfo node : folderList.getValue()) {
					elements.add(new PPMetadata(node.getBaseName(), node.getRealPath(), node.getRealPath(), !node.isFolder(), (long) node.getSize(), node.getLastWriteDate().getTime()));
				}
				return elements;
			} else {
				return null;
			}			
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			this.disconnect();
		}	
		return null;
	}

	
	@Override
	public File downloadFileFromCN(String filePath) {	
		File partProgram = null;
		try {
			if(filePath == null){
				return null;
			}
			this.connect();
			// Copia su localhost
			String fileName = filePath.substring(filePath.lastIndexOf(PATH_SEPARATOR) + 1);
			partProgram = new File(HOME_PART_PROGRAMS_FOLDER + File.separator + fileName);
			String localIp = getIpAddressFromConfig();
			
			SlCapError error = null;
			// On Linux the destination is //ip/part_programs/name. On Windows the drive prefix of
			// the local folder is replaced by \\ip, giving a UNC path to the same share.
			if(SystemUtils.IS_OS_LINUX){
				logger.debug("Source:"+ filePath + " Destination:" + "//" + (localIp != null ? localIp : "localIpNULL") + PART_PROGRAMS + "/" + fileName);
				error = client.copyFile(filePath, "//" + localIp + PART_PROGRAMS + "/" + fileName, true);
			}else{
				String path = HOME_PART_PROGRAMS_FOLDER.replace("C:\\Users\\Public", "\\\\"+localIp) + File.separator + fileName;
				error = client.copyFile(filePath, path, true);				
			}				
			// Either no error object or error code 0 counts as success.
			if(error == null || error.getCode() == 0){
				return partProgram;
			}else{
				if(error != null){
					logger.error("Errore durante il trasferimento part program siemens: " + error.getCode() + " : " + error.getMsg());
				}
				return null;
			}			
				
		}catch (Throwable e) {
			logger.error(e.getMessage());
		}finally {
			this.disconnect();
		}
				
		return null;
	}

	@Override
	public boolean uploadFileToCN(File toWrite, String path) {
		File partProgramFile = null;
		try {
			if (toWrite == null || path == null) {
				return false;
			}
			// Copio il file nella home apposita per i part programs
			this.connect();
			partProgramFile = new File(HOME_PART_PROGRAMS_FOLDER + File.separator + toWrite.getName());
			try {
				// A failed staging copy is ignored here, so the result depends only on what the
				// CNC copy returns.
				FileUtils.copyFile(toWrite, partProgramFile);
			}catch(Exception e){ }
			
			// Copy da localhost a cnc
			String localIp = getIpAddressFromConfig();		
			SlCapError error=null;

			if(SystemUtils.IS_OS_LINUX){
				logger.debug("Source://" + (localIp != null ? localIp : "localIpNULL") + PART_PROGRAMS + "/" + partProgramFile.getName() + " Destination:" + path + partProgramFile.getName());
				error = client.copyFile("//" + localIp + PART_PROGRAMS + "/" + partProgramFile.getName(), path + partProgramFile.getName());
			}else{
				// On Windows the drive prefix is swapped for \\ip to build the UNC source, the
				// same as in downloadFileFromCN.
				String sourcePath = partProgramFile.getAbsolutePath().replace("C:\\Users\\Public", "\\\\"+localIp);
				error = client.copyFile(sourcePath, path + partProgramFile.getName(), true);
			}
			
			// Here only a missing error object counts as success.
			if (error == null) {
				return true;
			} else {
				logger.error("Errore durante il trasferimento: " + error.getCode() + " : " + error.getMsg());
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				FileUtils.deleteQuietly(partProgramFile);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			this.disconnect();
		}
		return false;
	}
	
	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		try {
			this.connect();
			if(StringUtils.isEmpty(parentDir) || StringUtils.isEmpty(newDir)){
				return false;
			}
			SlCapError error = client.createFolder(parentDir + PATH_SEPARATOR + newDir);
			return (error == null);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}  finally {
			this.disconnect();
		}
		return false;
	}
	
	@Override
	public boolean deleteSubDirectory(String path) {
		try {
			this.connect();
			if(StringUtils.isEmpty(path)){
				return false;
			}
			SlCapError error = client.remove(path);
			return (error == null);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}  finally {
			this.disconnect();
		}
		return false;
	}

	@Override
	public boolean deleteFile(String filePath) {
		try {
			this.connect();
			if (StringUtils.isEmpty(filePath)) {
				return false;
			}
			SlCapError error = client.remove(filePath);
			return (error == null);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			this.disconnect();
		}
		return false;
	}
	
	/**
	 * Reads no configuration. It takes the local host address and, if that is a loopback address,
	 * replaces it with the first IPv4 address found on a non-loopback interface that is up, when
	 * one exists. It returns null only when the local host name can't be resolved.
	 */
	private String getIpAddressFromConfig(){
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getLocalHost();
			if (inetAddress.isLoopbackAddress()) {
				InetAddress found = findNonLoopbackAddress();
				if (found != null) {
					inetAddress = found;
				}
			}
			return inetAddress.getHostAddress();
		} catch (UnknownHostException e) {	
			return null;
		}
	}

	/**
	 * Scans interfaces in enumeration order, skips those that are down or loopback, and returns
	 * the first IPv4 address. IPv6 addresses are skipped, and the result is null when nothing
	 * matches or on SocketException.
	 */
	static InetAddress findNonLoopbackAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress a = addresses.nextElement();
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
						return a;
					}
				}
			}
		} catch (SocketException e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	@Override
	public String translateToRealPath(String fakePath) {
		if (fakePath != null) {
			XmodKey key = this.xcfg.getDeviceXmodKey(this.devId);
			List<FileFolder> entries = getFilesFolders(key);
			String toReturn = fakePath;
			if (entries != null) {
				for(FileFolder entry : entries) {
					if(fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") ? (!entry.getAlias().endsWith("/") ? entry.getAlias()+"/" : entry.getAlias()) : entry.getAlias())) {
						return fakePath.replace(entry.getType().equalsIgnoreCase("FOLDER") ? (!entry.getAlias().endsWith("/") ? entry.getAlias()+"/" : entry.getAlias()) : entry.getAlias(),
												entry.getPath());
					}
				}
			}
			return toReturn;
		}
		return null;
	}

	@Override
	public String translateToFakePath(String realPath) {
		FileFolder entry4Replacing = null;
		if (realPath != null) {
			XmodKey key = this.xcfg.getDeviceXmodKey(this.devId);
			List<FileFolder> entries = getFilesFolders(key);
			if (entries != null) {
				int pathDepth = 0;
				for(FileFolder entry : entries) {
					if(realPath.contains(entry.getPath()) &&
					   measurePathDepth(entry.getPath()) > pathDepth) {
						pathDepth = measurePathDepth(entry.getPath());
						entry4Replacing = entry;					   
					}
				}
				if(entry4Replacing != null) {
					return realPath.replace(entry4Replacing.getPath(),
											entry4Replacing.getType().equalsIgnoreCase("FOLDER") ? (!entry4Replacing.getAlias().endsWith("/") ? entry4Replacing.getAlias()+"/" : entry4Replacing.getAlias()) : entry4Replacing.getAlias());
				}
				return realPath;
			}
		}
		return null;
	}
	
	/**
	 * Counts the pieces after splitting on forward slashes. Leading empty pieces count, and
	 * String.split drops trailing empty ones, so //NC/ gives 3 and //NC/MPF.DIR/ gives 4.
	 */
	private int measurePathDepth(String path){
		int depth = 0;
		if(path != null){
			String[] splitted = path.split("/");
			if(splitted != null){
				depth = splitted.length;
			}
		}
		
		return depth;
	}
	
	public List<FileFolder> getFilesFolders(XmodKey key) {
		return this.xmod.getDeviceFilesFoldersWithPlaceHolders(key, this.devId);
	}

	@Override
	public String getRootDir() {
		return "//NC/";
	}
}
