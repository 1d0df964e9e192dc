/*
 * Performs part-program file operations on a device over FTP with Apache Commons Net: listing,
 * creating and removing directories, deleting, downloading and uploading files. The constructor
 * reads the device's required parameters once from the configuration service. It decrypts the
 * password, and uses the device IP address when no server address is set. Every operation first
 * calls connect, which opens and logs in only when the shared FTPClient is not already connected.
 * Within this class only listDirectory disconnects afterwards, so the other operations leave the
 * session open for the next call. Alias-to-path translation in both directions uses the device's
 * file/folder entries from the module service.
 */
package com.dranomex.weblogger.protocol.siemens.requests;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.partprogrammanager.XMOD_REQUIRED_PARAM;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.schema.xmod.RequiredParam;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpPPManager implements IPPManager {
	
	private final Logger logger = LoggerFactory.getLogger(FtpPPManager.class);
	
	/**
	 * Both services are looked up once per instance: xcfg supplies device settings and parameters,
	 * xmod supplies the file/folder entries used for path translation.
	 */
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	
	/**
	 * Resolved once in the constructor and reused by every connect; username is an empty string
	 * when the parameter is absent, which makes connect skip login.
	 */
	private String username;
	private String password;
	private String host;
	private int devId;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	/**
	 * The FTP Client
	 */
	private FTPClient ftp;

	private static final String PATH_SEPARATOR = "/";
	
	public FtpPPManager(int devId) {
		this.devId = devId;
		// getRequiredParamValue runs twice per parameter, once for the null test and once for the
		// value, and each call rescans the device's parameter list.
		this.username = getRequiredParamValue(XMOD_REQUIRED_PARAM.USER) != null ? getRequiredParamValue(XMOD_REQUIRED_PARAM.USER) : "";
		this.password = getRequiredParamValue(XMOD_REQUIRED_PARAM.PASSWORD) != null ? crypter.decrypt(getRequiredParamValue(XMOD_REQUIRED_PARAM.PASSWORD))  : "";
		String url = getRequiredParamValue(XMOD_REQUIRED_PARAM.SERVER_ADDRESS);
		// A non-empty server address takes precedence and only its host part is used; otherwise
		// the device's configured IP address is the FTP host.
		this.host = !StringUtils.isEmpty(url) ? UrlUtils.getHost(url) : xcfg.getDevice(devId).getConfig().getIpAddress();
		logger.error(" *** FtpPPManager *** ");
		logger.error("devId="+devId);
		logger.error("username="+username);
		logger.error("url="+url);
		logger.error("host="+host);
		// The client is created unconnected; connect opens it on first use.
		this.ftp = new FTPClient();
	}
	
	/**
	 * Compares the enum constant's name case-insensitively with the device's parameter names; the
	 * first match wins, and null means the parameter is not configured.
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
		logger.error("listDirectory");
		
		try {
			
			this.connect();
			logger.error("path="+path);
			String pathReplaced = normalizePath(path);
			logger.error("ftp.pathReplaced="+pathReplaced);
			FTPFile[] files = this.ftp.listFiles(pathReplaced.replace("ftp://"+host, ""));
			logger.error("files length="+files.length);
			
			for(FTPFile f : files) {
				logger.error("FileName="+f.getName());
				// Child paths are built by plain concatenation, so path must end with "/", e.g.
				// "/MPF/" and PROG1 give "/MPF/PROG1". Directories get a trailing "/" so the
				// result can be listed again. Size uses integer division by 1000, so 2500 bytes
				// becomes 2.
				items.add(new PPMetadata(f.getName(), pathReplaced + f.getName() + (f.isDirectory() ? PATH_SEPARATOR : ""), null, f.isFile(), f.getSize()/1000 ,f.getTimestamp().getTime().getTime()));
			}
			
		} catch (Exception e) {
			// Any failure, including one part way through the loop, is only logged, and the
			// entries collected so far are returned.
			logger.error(e.getMessage());
		} finally {
			try {
				// Runs after success or failure, so a listing never leaves the session open.
				this.disconnect();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		
		return items;
	}
	
	private String normalizePath(String path) {
		return path.replace("ftp://"+host, "");
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) throws IOException {
		this.connect();
		// parentDir is joined as given, without normalizePath; the result is the server's reply to
		// the make-directory command.
		return ftp.makeDirectory(parentDir+"/"+newDir);
	}

	@Override
	public boolean deleteSubDirectory(String path) throws IOException {
		this.connect();
		return ftp.removeDirectory(normalizePath(path));
	}

	@Override
	public boolean deleteFile(String path) throws IOException {
		this.connect();
		logger.error("deleteFile="+path);
		logger.error("deleteFile normalizePath="+normalizePath(path));
		return ftp.deleteFile(normalizePath(path));
	}

	@Override
	public File downloadFileFromCN(String path) throws IOException {
		this.connect();
		logger.error("downloadFileFromCN="+path);
		path = normalizePath(path);
		logger.error("downloadFileFromCN normalizePath="+path);
		// The local file is named after the last path segment, relative to the process working
		// directory, e.g. "/MPF/PROG1" gives "PROG1".
		File download = new File(path.substring(path.lastIndexOf("/") + 1));
		
		OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(download));
		logger.error("ftp.retrieveFile...");
		boolean success = this.ftp.retrieveFile(path, outputStream);
		logger.error("ftp.retrieveFile OK");
		// Closing flushes the buffered bytes into the local file before it is returned; a failed
		// transfer returns null.
		outputStream.close();
		
		return success ? download : null;
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) throws IOException {
		this.connect();
		logger.error("uploadFileToCN="+destFilePath);
		logger.error("uploadFileToCN normalizePath="+normalizePath(destFilePath));
		InputStream inputStream = new FileInputStream(file);
		logger.error("ftp.changeWorkingDirectory...");
		// destFilePath names the target directory; the file is then stored there under its local
		// name, relative to the new working directory.
		if (!this.ftp.changeWorkingDirectory(normalizePath(destFilePath))) {
			logger.error("ftp.changeWorkingDirectory failed");
			inputStream.close();
			return false;
		}
		logger.error("ftp.changeWorkingDirectory OK");
		logger.error("ftp.storeFile...");
		logger.error("ftp.storeFile file.getName()="+file.getName());
		boolean done = ftp.storeFile(file.getName(), inputStream);
		logger.error("ftp.storeFile OK");
		inputStream.close();
		return done;
	}

	@Override
	public void connect() throws SocketException, IOException {
		logger.error("ftp.isConnected="+this.ftp.isConnected());
		// An already open session is reused as is, so repeated calls cost no reconnect.
		if(!this.ftp.isConnected()) {
			logger.error("ftp.connect...");
			this.ftp.connect(host);
			logger.error("ftp.connect OK");
			logger.error("ftp.username="+username);
			// Login is attempted only when both username and password are non-empty; otherwise the
			// session stays connected without login.
			if(!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
				logger.error("ftp.login...");
				this.ftp.login(username, password);
				logger.error("ftp.login OK");
			}
		}
	}

	@Override
	public void disconnect() throws IOException {
		logger.error("ftp.isConnected="+this.ftp.isConnected());
		logger.error("ftp.disconnect");
		// Logs out and disconnects only when connected, so a second call does nothing.
		if (this.ftp.isConnected()) {
			logger.error("ftp.logout...");
			this.ftp.logout();
			logger.error("ftp.logout OK");
			logger.error("ftp.disconnect...");
			this.ftp.disconnect();
			logger.error("ftp.disconnect OK");
			
		}
	}

	@Override
	public String translateToRealPath(String fakePath) {
		logger.error("translateToRealPath fakePath="+fakePath);
		if (fakePath != null) {
			String realPath = fakePath;
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					// The first entry whose alias is a prefix wins. Pattern.quote keeps alias
					// characters literal, e.g. alias "/PROG" with path "/DATA" turns "/PROG/A"
					// into "/DATA/A". Unmatched paths come back unchanged.
					if (realPath.startsWith(entry.getAlias())) {
						realPath = realPath.replaceFirst(Pattern.quote(entry.getAlias()), entry.getPath());
						break;
					}
				}
			}
			logger.error("translateToRealPath realPath="+realPath);
			return realPath;
		}
		return null;
	}

	@Override
	public String translateToFakePath(String realPath) {
		logger.error("translateToFakePath realPath="+realPath);
		if (realPath != null) {
			String fakePath = realPath;
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					// Same first-prefix rule in reverse, real path to alias; unlike
					// translateToRealPath, a null entry list returns null instead of the input.
					if (fakePath.startsWith(entry.getPath())) {
						fakePath = fakePath.replaceFirst(Pattern.quote(entry.getPath()), entry.getAlias());
						break;
					}
				}
				logger.error("translateToFakePath fakePath="+fakePath);
				return fakePath;
				
			}
		}
		return null;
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
