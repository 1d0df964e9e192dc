/*
 * Performs part-program file operations on a shared SMB folder through the smbj wrapper. The
 * constructor resolves domain, credentials, host and share once. Each operation then opens its own
 * connection through SambaUtils and turns the incoming path into a path below the share with
 * UrlUtils.getSubShareFolder. It rejects any path containing a segment made only of dots, works
 * through SmbDirectory or SmbFile, and disconnects in finally. Failures are logged and reported as
 * an empty list, false or null instead of being thrown, so connect and disconnect have nothing to
 * do. Path translation maps "/"-separated aliases to "\"-separated share paths, and on the way
 * back picks the deepest matching folder.
 */
package com.dranomex.weblogger.protocol.siemens.requests;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbDirectory;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.partprogrammanager.XMOD_REQUIRED_PARAM;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.schema.xmod.RequiredParam;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.hierynomus.smbj.auth.AuthenticationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class implement a samba client used to communicate with a shared Samba folder.
 */
public class NetFolderPPManager implements IPPManager {
	
	private final Logger logger = LoggerFactory.getLogger(NetFolderPPManager.class);
	
	/**
	 * xcfg supplies the device's parameters and settings; xmod supplies the file/folder entries
	 * for the share fallback and for path translation.
	 */
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	
	private String domain;
	private String username;
	private String password;
	private String host;
	/**
	 * Share opened on every connection: taken from the server address when set, else the first
	 * configured file/folder path.
	 */
	private String rootSharedFolder;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	/**
	 * Backslash separator appended to directory paths returned by listDirectory.
	 */
	private static final String PATH_SEPARATOR = "\\";
	private int devId;
	
	public NetFolderPPManager(int devId) {
		this.devId = devId;
		List<FileFolder> fileFolder = xmod.getDeviceFilesFolders(xcfg.getDeviceXmodKey(devId));
		// Each parameter is looked up twice, once for the emptiness test and once for the value;
		// empty or missing values become empty strings.
		this.domain = !StringUtils.isEmpty(getRequiredParamValue(XMOD_REQUIRED_PARAM.DOMAIN)) ? getRequiredParamValue(XMOD_REQUIRED_PARAM.DOMAIN) : "";
		this.username = !StringUtils.isEmpty(getRequiredParamValue(XMOD_REQUIRED_PARAM.USER)) ? getRequiredParamValue(XMOD_REQUIRED_PARAM.USER) : "";
		this.password = !StringUtils.isEmpty(getRequiredParamValue(XMOD_REQUIRED_PARAM.PASSWORD)) ? crypter.decrypt(getRequiredParamValue(XMOD_REQUIRED_PARAM.PASSWORD))  : "";
		String url = getRequiredParamValue(XMOD_REQUIRED_PARAM.SERVER_ADDRESS);
		this.host = !StringUtils.isEmpty(url) ? UrlUtils.getHost(url) : xcfg.getDevice(devId).getConfig().getIpAddress();
		// Without a server address, get(0) takes the first entry's path as the share; an empty
		// entry list makes the constructor throw IndexOutOfBoundsException.
		this.rootSharedFolder = !StringUtils.isEmpty(url) ? UrlUtils.getShareFolder(url): fileFolder.get(0).getPath();
	}
	
	/**
	 * Case-insensitive match of the enum constant's name against the device's parameter names; the
	 * first match wins and null means absent.
	 */
	private String getRequiredParamValue(XMOD_REQUIRED_PARAM serverAddress) {
		
		for (RequiredParam param : xcfg.getDevice(devId).getPartProgramManager().getRequiredParam()) {
			if (param.getName().equalsIgnoreCase(serverAddress.name())) {
				return param.getValue();
			}
		}
		return null;
	}

	@Override
	public List<PPMetadata> listDirectory(String path) {
		List<PPMetadata> items = new ArrayList<PPMetadata>();
		SmbConnection sharedConnection = null;
		try {
			// A new connection is opened for every call and closed in finally, so no session
			// outlives a call.
			sharedConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, rootSharedFolder);
			SmbDirectory browsableDir = null;
			String subDir = UrlUtils.getSubShareFolder(path);
			// A path with a dots-only segment is rejected; the exception is caught below, so the
			// caller just gets an empty list.
			if(leavesSharedFolder(subDir)) {
				throw new Exception("the request try to exit from folder granted");
			}
			// An empty sub-path means the share root itself is listed.
			if(StringUtils.isEmpty(subDir)) {
				browsableDir = new SmbDirectory(sharedConnection);
			}else {
				browsableDir = new SmbDirectory(sharedConnection, subDir );
			}
			
			if(browsableDir == null) {
				return items;
			}
			
			// Directories come first, marked as not files with size 0 and a trailing backslash so
			// the path can be listed again; files follow with their size in bytes.
			browsableDir.getDirectories().forEach(subdir -> items.add(new PPMetadata(subdir.getName(), subdir.getSmbPath() + PATH_SEPARATOR, null, false, 0L ,subdir.getLastWriteTime().toEpochMillis())));
			// A doubled backslash before the file name is collapsed to one, so DIR\\A.MPF becomes
			// DIR\A.MPF.
			browsableDir.getFiles().forEach(d -> items.add(new PPMetadata(d.getName(), d.getSmbPath().replace("\\\\"+d.getName(), PATH_SEPARATOR+d.getName()), null, true, d.getFileSize() ,d.getLastWriteTime().toEpochMillis())));
			
		} catch (Exception e) {
			// Any failure is only logged; entries added before it are still returned.
			logger.error(e.getMessage());
		} finally {
			try {
				// Disconnect runs even when connecting failed and the connection is still null;
				// any exception from it is only logged.
				SambaUtils.disconnectToSambaFolder(sharedConnection);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		
		return items;
	}
	
	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		boolean created = false;
		SmbConnection sharedConnection = null;
		try{
			sharedConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, rootSharedFolder);
			String subDir = UrlUtils.getSubShareFolder(parentDir);
			SmbDirectory sharedDirectory = null;
			// newDir is checked on its own before the parent, so a name such as ".." is refused
			// even under the share root.
			if(leavesSharedFolder(newDir)) {
				throw new Exception("the request try to exit from grant directory");
			}
			// A blank parent creates the directory directly under the share root.
			if(StringUtils.isBlank(subDir)) {
				sharedDirectory = new SmbDirectory(sharedConnection, newDir );
			}else {
				if(leavesSharedFolder(subDir)) {
					throw new Exception("the request try to exit from grant directory");	
				}
				// Joins with exactly one backslash: DIR or DIR\ with NEW both give DIR\NEW.
				sharedDirectory = new SmbDirectory(sharedConnection,subDir.endsWith("\\") ? subDir + newDir : subDir + "\\" + newDir);
			}
			
			// An existing directory is not recreated and still counts as success.
			if(!sharedDirectory.isExisting()) {
				sharedDirectory.createDirectory();
			}
			
			created = sharedDirectory.isExisting();
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			created = false;
		} finally {
			try {
				SambaUtils.disconnectToSambaFolder(sharedConnection);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return created;
	}
	
	@Override
	public boolean deleteSubDirectory(String path) {
		boolean deleted = false;
		SmbConnection sharedConnection = null;
		try {
			sharedConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, rootSharedFolder);
			String endpointToDelete = UrlUtils.getSubShareFolder(path);
			if(leavesSharedFolder(endpointToDelete)) {
				throw new Exception("the request try to exit from grant directory");
			}
			SmbDirectory sharedDirectory = new SmbDirectory(sharedConnection, endpointToDelete);
			// Only an existing directory is removed, with all its contents; a missing path or a
			// file returns false without an error.
			if(sharedDirectory.isExisting() && sharedDirectory.isDirectory()) {
				sharedDirectory.deleteDirectoryRecursively();
				deleted = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			deleted= false;
		} finally {
			try {
				SambaUtils.disconnectToSambaFolder(sharedConnection);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return deleted;
	}

	@Override
	public boolean deleteFile(String filePath) {
		boolean deleted = false;
		SmbConnection sharedConnection = null;
		try {
			sharedConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, rootSharedFolder);
			String endpointToDelete = UrlUtils.getSubShareFolder(filePath);
			if(leavesSharedFolder(endpointToDelete)) {
				throw new Exception("the request try to exit from grant directory");
			}
			SmbFile sharedFile = new SmbFile(sharedConnection, endpointToDelete);
			// A path that names a directory is left alone.
			if(sharedFile.isExisting() && sharedFile.isFile()) {
				sharedFile.deleteFile();
			}
			// Success means the path no longer exists, so an already missing file also returns
			// true.
			deleted = !sharedFile.isExisting();
		} catch (Exception e) {
			logger.error(e.getMessage());
			deleted= false;
		} finally {
			try {
				SambaUtils.disconnectToSambaFolder(sharedConnection);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return deleted;
	}

	@Override
	public File downloadFileFromCN(String filePath) {
		
		File file = null;
		SmbConnection sharedConnection = null;
		try {
			sharedConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, rootSharedFolder);
			String endpointToDownload = UrlUtils.getSubShareFolder(filePath);
			if(leavesSharedFolder(endpointToDownload)) {
				throw new Exception("the request try to exit from grant directory");
			}
			SmbFile sharedFile = new SmbFile(sharedConnection, endpointToDownload);
			InputStream inputStream = sharedFile.getInputStream();
			// Takes the text after the last backslash, e.g. DIR\A.MPF gives A.MPF; getName below
			// then drops any remaining directory part.
			String fileName = endpointToDownload.substring(endpointToDownload.lastIndexOf("\\") > 0 ? endpointToDownload.lastIndexOf("\\")+1:0);
			file = new File(new File(fileName).getName());
			// The copy lands in the process working directory under that name, replacing a local
			// file of the same name.
			FileUtils.copyInputStreamToFile(inputStream, file);
			inputStream.close();
			// The local copy is removed when the JVM exits, not when the caller is done with it.
			file.deleteOnExit();
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Any failure, including a rejected path, returns null.
			file = null;
		} finally {
			try {
				SambaUtils.disconnectToSambaFolder(sharedConnection);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return file;
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		
		boolean uploaded = false;
		AuthenticationContext authenticationContext = null;
		SmbConnection sharedConnection = null;
		try {
			sharedConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, rootSharedFolder);
			String endpointToUpload = UrlUtils.getSubShareFolder(destFilePath);
			if(leavesSharedFolder(endpointToUpload)) {
				throw new Exception("the request try to exit from grant directory");
			}
			// The target is the destination directory plus the local file name, joined by one
			// backslash: DIR or DIR\ with A.MPF gives DIR\A.MPF. An empty destination stores the
			// file at the share root.
			SmbFile sharedFile = new SmbFile(sharedConnection, !StringUtils.isEmpty(endpointToUpload) ? endpointToUpload + (!endpointToUpload.endsWith("\\") ? "\\" +file.getName() : file.getName()) : file.getName());
			InputStream inputStream = new FileInputStream(file);
			OutputStream outputStream = sharedFile.getOutputStream();
			IOUtils.copy(inputStream, outputStream);
			inputStream.close();
			outputStream.close();
			// Success is judged by the remote file existing after both streams are closed.
			uploaded = sharedFile.isExisting();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				SambaUtils.disconnectToSambaFolder(sharedConnection);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return uploaded;
	}

	/**
	 * Each operation opens and closes its own connection, so nothing is kept between calls.
	 */
	@Override
	public void connect() {
		//stub
	}

	@Override
	public void disconnect() {
		//stub
	}

	@Override
	public String translateToRealPath(String fakePath) {
		
		if (fakePath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					// FOLDER aliases are matched with a trailing "/", so alias "/PROG" does not
					// match "/PROGX". The first entry in list order that occurs anywhere in the
					// path wins.
					if (fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias()+"/":entry.getAlias())) {
						// Every occurrence is replaced, then separators become backslashes, e.g.
						// alias "/PROG" with path "PP\" turns "/PROG/A.MPF" into "PP\A.MPF".
						fakePath = fakePath.replace(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias()+"/":entry.getAlias(), entry.getPath());
						fakePath = fakePath.replace("/", "\\");
						return fakePath;
					}
				}
			}
			// Unmatched paths only get their separators converted.
			fakePath = fakePath.replace("/", "\\");
			return fakePath;
		}
		return null;
	}

	@Override
	public String translateToFakePath(String realPath) {
		
		FileFolder entry4Replacing = null;
		if (realPath != null) {
			
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if (entries != null) {
				
				// Starting at 0 lets any matching entry win first. The strict greater-than keeps
				// the earlier entry on equal depth.
				int pathDepth = 0;
				for (FileFolder entry : entries) {
					// Picks the deepest entry whose path occurs in realPath, e.g. with PP and
					// PP\SUB, the path PP\SUB\A.MPF is mapped through PP\SUB.
					if (realPath.contains(entry.getPath()) && measurePathDepth(entry.getPath()) > pathDepth) {
						pathDepth = measurePathDepth(entry.getPath());
						entry4Replacing = entry;
					}
				}
				
				if(entry4Replacing != null) {
					// Every occurrence of the entry path is replaced by its alias, with "/" added
					// for FOLDER entries. Backslashes then become "/"; unmatched paths are
					// returned unchanged.
					realPath = realPath.replace(entry4Replacing.getPath(), entry4Replacing.getType().equalsIgnoreCase("FOLDER") && !entry4Replacing.getAlias().endsWith("/") ? entry4Replacing.getAlias()+"/":entry4Replacing.getAlias());
					realPath = realPath.replace("\\", "/");
					return realPath;
				}
				
			}
			return realPath;
		}
		return null;
	}

	/**
	 * Tells whether a path below the shared folder contains a parent-directory segment.
	 */
	private boolean leavesSharedFolder(String subPath) {
		// An empty or null sub-path is the share root and passes.
		if(StringUtils.isEmpty(subPath)) {
			return false;
		}
		for(String segment : subPath.split("[\\\\/]")) {
			// The whole trimmed segment must be two or more dots, so DIR\..\X and "DIR/ .../X" are
			// refused while A..B passes.
			if(segment.trim().matches("\\.{2,}")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the backslash-separated segments of a path; 0 for null.
	 */
	private int measurePathDepth(String path) {
		int depth = 0;
		if(path != null) {
			// PP\SUB gives 2; a trailing backslash adds nothing because split drops trailing empty
			// strings, but a leading one adds 1.
			String[] splitted = path.split(Pattern.quote("\\"));
			depth = splitted.length;			
		}
		return depth;
	}
	
	/**
	 * Returns the module service's file/folder entries for this device and the given key.
	 */
	public List<FileFolder> getFilesFolders(XmodKey key) {
		return xmod.getDeviceFilesFoldersWithPlaceHolders(key, devId);
	}

	@Override
	public String getRootDir() {
		return "";
	}
	
}
