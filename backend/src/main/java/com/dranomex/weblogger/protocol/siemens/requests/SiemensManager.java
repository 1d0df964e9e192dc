/*
 * Moves part programs between this host and a networked CNC by way of a shared local folder. The
 * controller itself reads and writes that folder. One HMI client per device lives in a global
 * registry, so manager instances for the same device reuse one connection. Each public operation
 * calls connect() first and disconnect() in a finally block. Downloads ask the controller to copy
 * into the share, and uploads stage the file there and ask the controller to pull it.
 */
package com.dranomex.weblogger.protocol.siemens.requests;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPartProgramManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.util.FsElement;
import com.dranomex.weblogger.util.FsFile;
import com.dranomex.weblogger.util.FsFolder;
import com.mcmspa.jfmx.siemens.cnc.HMIClient;
import com.mcmspa.jfmx.siemens.cnc.PlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.SlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.sl.NodeInfo;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapError;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapGenericResult;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiemensManager implements IPartProgramManager{
	
	private static final Logger logger = LoggerFactory.getLogger(SiemensManager.class);
	
	private HMIClient client = null;
	private String ip = null;
	private String version = null;
	private int port = -1;
	
	private static final String PART_PROGRAMS = File.separator+"part_programs";
	/**
	 * Local staging folder, under an OS-dependent base directory plus the part_programs name; the
	 * same name is used as the network share name in the copy paths below.
	 */
	private static final String HOME_PART_PROGRAMS_FOLDER = (SystemUtils.IS_OS_LINUX ? "/home/udooer/samba":"C:\\Users\\Public")+PART_PROGRAMS;
	private Device device;
	
	public SiemensManager(Device dev, int requestTimeout) {
		device = dev;
		this.ip = dev.getConfig().getIpAddress();
		this.port = dev.getConfig().getPort();
		this.version = dev.getVersion();
		/*
		 * Su Windows occorre creare e condividere la shared Folder dei part programs
		 */
		if (SystemUtils.IS_OS_WINDOWS){
			File sharedFolder = new File(HOME_PART_PROGRAMS_FOLDER);
			if (!sharedFolder.exists()){
				sharedFolder.mkdir();
				// Shares the folder as part_programs with full rights for Everyone, which lets the
				// controller reach it through a UNC path.
				String createCommand = "net share part_programs="+sharedFolder.getAbsolutePath()+ " /GRANT:Everyone,FULL";
				try {
					Runtime.getRuntime().exec(createCommand);
				} catch (IOException e) {
					logger.error("Impossibile creare la shared Folder part_programs per i part programs Siemens: "+sharedFolder.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Runs on every connect(): the registry key built from the device id returns the cached
	 * client. Otherwise a client type is picked from the version text, "powerline" or
	 * "solutionline", and stored for later calls.
	 */
	private void init(){
		if (WebLoggerRegistry.contains("SIEMENS_HMI_CONN_"+device.getDeviceId())){
			client = (HMIClient) WebLoggerRegistry.get("SIEMENS_HMI_CONN_"+device.getDeviceId());
		} else {
			if (!StringUtils.isEmpty(version) && version.contains("powerline")){
				this.client = new PlHMIClient(this.ip, this.port);
			} else if (!StringUtils.isEmpty(version) && version.contains("solutionline")){
				this.client = new SlHMIClient(this.ip, this.port);
			}
			WebLoggerRegistry.register("SIEMENS_HMI_CONN_"+device.getDeviceId(), client);
		}
	}


	@Override
	public void connect() throws UnknownHostException, IOException{
		init();
	    // Reconnects only when the client reports a lost link, so a shared client that is already
	    // open is reused.
	    if ( !client.checkConnection() ) {
	        // tentativo di connessione
	        logger.info("HMIClient not connected. Try to connect...");
	        client.connect();
	        logger.info("HMIClient connected");
	    }
	}
	
	@Override
	public void disconnect() throws IOException {
	    if (client.isConnected()){
	    	client.disconnect();
	    }
	}
	
	@Override
	public List<FsElement> listDirectory(String folderPath) {
		List<FsElement> elements = new ArrayList<>();
		logger.error("Richiesto list part program dal CN");
		try {
			connect();
			// A null result or null value returns null rather than an empty list, so callers can
			// tell a failed listing from an empty folder.
			SlCapGenericResult<NodeInfo[]> folderList = client.listFolder(folderPath);
			if (folderList != null && folderList.getValue() != null){
				for (NodeInfo node : folderList.getValue()) {
					if (node.isFolder()){
						// Remote entries carry no local File and no extra name; size and date come
						// from the controller's node info.
						FsFolder folder = new FsFolder(node.getBaseName(), node.getRealPath(), node.getSize(), true,null,node.getLastWriteDate(),null);
						elements.add(folder);
					} else {
						FsFile file = new FsFile(node.getBaseName(), node.getRealPath(), node.getSize(), false, null, node.getLastWriteDate(), null);
						elements.add(file);
					}
				}
				
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}finally {
			try {
				// Disconnect errors are swallowed so they never replace the listing or the null
				// already chosen.
				disconnect();
			} catch (Exception e2) {	
			}			
		}
		return elements;
	}
	
		
	@Override
	public File downloadFileFromCN(String filePath) {
		File partProgram=null;
		try{
			connect();
			// Only the text after the last '/' is kept, e.g. "/dir/prog.mpf" gives "prog.mpf",
			// which is the name the copy gets in the staging folder.
			String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
    		
				String sharedFolderPath = HOME_PART_PROGRAMS_FOLDER;
				partProgram = new File(sharedFolderPath+File.separator+fileName);
			
			
		
			String localIp = getIpAddressFromConfig();
			SlCapError error = null;
			
			if (SystemUtils.IS_OS_LINUX){
				/*
				 * Se il sistema è linux non va considerato windows come target
				 */
				logger.error("Source:"+filePath+" Destination:"+"//"+(localIp !=null?localIp:"localIpNULL")+PART_PROGRAMS+"/"+fileName);
				// The controller writes into this host's share,
				// "//<localIp>/part_programs/<name>"; if no local address was found the path
				// contains "null".
				error = client.copyFile(filePath, "//"+localIp+PART_PROGRAMS+"/"+fileName, true);
			} else {
					String path = sharedFolderPath.replace("C:\\Users\\Public", "\\\\"+localIp)+File.separator+fileName;
					error = client.copyFile(filePath, path, true);
			}
			// An error object with code 0 still counts as success here; only a non-zero code
			// returns null.
			if (error != null && error.getCode() != 0){
				if( error != null ) {
					System.out.println("Errore durante il trasferimento: "+error.getCode()+ " - "+error.getMsg());
				}
				return null;
			} else {
				// The returned File is the local staged copy that the controller just wrote.
				return partProgram;
			}
		}catch(Throwable e){
			e.printStackTrace();
			logger.error(e.getMessage());
		}finally{
			try {
				disconnect();
			}catch(Throwable e){
				e.printStackTrace();
				logger.error(e.getMessage());
			}
		}
		return null;
	}

	@Override
	public boolean uploadFileToCN (File toWrite, String path) {
		boolean result = false;
		logger.error("Richiesto download part program dal CN");
		File partProgramFile = null;
		try{
			connect();
			// The file is first staged in the shared folder under its own name, so the controller
			// can read it from there.
			partProgramFile = new File(HOME_PART_PROGRAMS_FOLDER+File.separator+toWrite.getName());
    		try{
    			FileUtils.copyFile(toWrite, partProgramFile);
    		} catch (Exception e){	
    		}
    		
			String localIp = getIpAddressFromConfig();
			SlCapError error = null;
			if (SystemUtils.IS_OS_LINUX){
				logger.error("Source://"+(localIp !=null?localIp:"localIpNULL")+PART_PROGRAMS+"/"+partProgramFile.getName()+" "+"Destination:"+path+partProgramFile.getName());
				// The destination is the plain concatenation path + name, so path must end with a
				// separator, e.g. "/dir/" + "prog.mpf".
				error = client.copyFile("//"+localIp+PART_PROGRAMS+"/"+partProgramFile.getName(), path+partProgramFile.getName());
			} else {
				String sourcePath = partProgramFile.getAbsolutePath().replace("C:\\Users\\Public", "\\\\"+localIp);
					error = client.copyFile(sourcePath, path+partProgramFile.getName(), true);			
			}
			
			// Unlike the download, any non-null error object counts as failure here, whatever its
			// code.
			if (error != null){
				logger.error("Errore durante il trasferimento: "+error.getCode()+ " - "+error.getMsg());
			} else {
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e.getMessage());
		}finally{
			try {
				// The staged copy is always removed, on success or failure, before the connection
				// is closed.
				FileUtils.deleteQuietly(partProgramFile);
				disconnect();
			}catch(Exception e){
				e.printStackTrace();
				logger.error(e.getMessage());
			} 
		}
		return result;
	}
	
	
	
	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		boolean result = false;
		logger.error("Richiesto download part program dal CN");
		try{
			connect();
			// The empty-argument check comes after connect(), so the connection is opened and then
			// closed by the finally block even when nothing is done.
			if (StringUtils.isEmpty(parentDir) || StringUtils.isEmpty(newDir)){
				return result;
			}
			logger.error("Folder to create: "+parentDir+"/"+newDir);
			// Folder paths on the controller are joined with '/', whatever the local OS separator
			// is.
			SlCapError error = client.createFolder(parentDir+"/"+newDir);
			if (error == null){
				result = true;
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		} finally {
			try {
				disconnect();
			} catch (Exception e2) {
			}
		}
		return result;
	}
	
	@Override
	public boolean deleteSubDirectory(String path) {
		boolean result = false;
		logger.error("Richiesto download part program dal CN");
		try{
			connect();
			if (StringUtils.isEmpty(path)){
				return result;
			}
			logger.error("Folder to delete: "+path);
			// The same remote remove call serves both folders and files; a null error means
			// success.
			SlCapError error = client.remove(path);
			if (error == null){
				result = true;
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		} finally {
			try {
				disconnect();
			} catch (Exception e2) {
			}
		}		
		return result;
	}
	
	@Override
	public boolean deleteFile(String filePath) {
		boolean result = false;
		logger.error("Richiesto download part program dal CN");
		try{
			connect();
			if (StringUtils.isEmpty(filePath)){
				return result;
			}
			logger.error("File to delete: "+filePath);
			// A null error from remove() is the only success signal; with no error the result
			// stays false.
			SlCapError error = client.remove(filePath);
			if (error == null){
				result = true;
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		} finally {
			try {
				disconnect();
			} catch (Exception e2) {
			}
		}		
		return result;
	}
	
	@Override
	public boolean uploadFileToCN(String sourceFilePath, String destFilePath) {
		File file = new File(sourceFilePath);
		return uploadFileToCN(file, destFilePath);
	}
	
	/**
	 * The address comes from the local host lookup, not from device configuration. It is the
	 * address the controller uses to reach the share, and it is null when the host name cannot be
	 * resolved.
	 */
	private String getIpAddressFromConfig(){
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getLocalHost();
			// Se il nome host risolve in loopback (comune su Linux) si usa il primo IPv4 di un'interfaccia attiva
			if (inetAddress.isLoopbackAddress()) {
				// When the lookup gives loopback, a non-loopback address is tried; if none is
				// found the loopback address is kept.
				InetAddress found = SiemensPPManager.findNonLoopbackAddress();
				if (found != null) {
					inetAddress = found;
				}
			}
			return inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}

	
	}
}
