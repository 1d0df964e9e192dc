package com.dranomex.weblogger.protocol.file.protocolcontroller;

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

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;


import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpPPManager implements IPPManager{
	
	private final Logger logger = LoggerFactory.getLogger(SftpPPManager.class);
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	private String username;
	private String password;
	private String host;
	/**
	 * devId keys every XcfgService and XmodService lookup, so it must be set before any other
	 * constructor step.
	 */
	private int devId;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	/**
	 * Both clients stay null until connect succeeds. They are nulled again by a failed connect or
	 * by disconnect.
	 */
	private SFTPClient sftpClient;
	private SSHClient client;
	
	private static final String PATH_SEPARATOR = "/";
		
	public SftpPPManager(int devId) {
		this.devId=devId;
		// A missing user becomes an empty string. The password is decrypted only when the
		// parameter is present, otherwise it is also empty, and connect then skips authentication.
		this.username = getRequiredParamValue(XMOD_REQUIRED_PARAM.USER)!=null ? getRequiredParamValue(XMOD_REQUIRED_PARAM.USER) : "";
		this.password = getRequiredParamValue(XMOD_REQUIRED_PARAM.PASSWORD)!=null ? crypter.decrypt(getRequiredParamValue(XMOD_REQUIRED_PARAM.PASSWORD)) : "";
		String url = getRequiredParamValue(XMOD_REQUIRED_PARAM.SERVER_ADDRESS);
		// StringUtils.isEmpty is true for both null and "". So when no SERVER_ADDRESS is
		// configured, the host falls back to the device's configured IP address.
		this.host = !StringUtils.isEmpty(url) ? UrlUtils.getHost(url) : xcfg.getDevice(devId).getConfig().getIpAddress();
		String testPrint=" *** sftpPPManager *** ";
	    logger.debug(testPrint);
	    testPrint="devId="+devId;
	    logger.debug(testPrint);
	    testPrint="username="+username;
	    logger.debug(testPrint);
	    testPrint="url="+url;
	    logger.debug(testPrint);
	    testPrint="host="+host;
	    logger.debug(testPrint);
		// A connection failure is only logged here, leaving the clients null. The next operation's
		// connect() call makes a fresh attempt.
		try {
			connect();
		} catch (SocketException e) {
			testPrint="SocketException="+e;
			logger.error(testPrint);
			e.printStackTrace();
		} catch (IOException e) {
			testPrint="IOException="+e;
			logger.error(testPrint);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the value of the first required parameter whose name equals the enum constant's
	 * name, ignoring case, or null if none matches. The argument can be any key, not only a server
	 * address.
	 */
	private String getRequiredParamValue(XMOD_REQUIRED_PARAM serverAddress) {
		for(RequiredParam param: xcfg.getDevice(devId).getPartProgramManager().getRequiredParam()){
			if(param.getName().equalsIgnoreCase(serverAddress.name())){
				return param.getValue();
			}
		}
		return null; 
	}

	@Override
	public List<PPMetadata> listDirectory(String path) {
		List<PPMetadata> items = new ArrayList<PPMetadata>();
        String testPrint="listDirectory";
		logger.debug(testPrint);
        try {
        	connect();
        	testPrint="path="+path;
            logger.debug(testPrint);
            String pathNormalized = normalizePath(path)  ;
            testPrint="sftp.pathReplaced="+pathNormalized;
            logger.debug(testPrint);
            String subshared = UrlUtils.getUri(pathNormalized);
            // This adds a leading slash when the URI path lacks one. The same step is repeated in
            // every operation below.
            subshared = !subshared.startsWith(PATH_SEPARATOR) ? PATH_SEPARATOR + subshared : subshared;
            testPrint="sftp.subshared="+subshared;
            logger.debug(testPrint);
            List<RemoteResourceInfo> infos = null;
            if (StringUtils.isNotEmpty(subshared) ) {
            	infos = sftpClient.ls(subshared);
			}else{
				infos = sftpClient.ls(".");
			}
            for (RemoteResourceInfo f : infos) {
            	testPrint="getName="+f.getName();
                logger.debug(testPrint);
                testPrint="pathNormalized + f.getName()="+pathNormalized + f.getName()  +  (f.isDirectory() ? "/" : "");
                logger.debug(testPrint);
                testPrint="info.getName()="+f.getName();
                logger.debug(testPrint);
                testPrint="info.getAttribute()="+f.getAttributes();
                logger.debug(testPrint);
                testPrint="isDirectory="+f.isDirectory();
                logger.debug(testPrint);
                testPrint="isRegularFile="+f.isRegularFile();
                logger.debug(testPrint);
                // Integer division by 1000 truncates, so a 1999-byte file reports a size of 1.
                testPrint="size="+f.getAttributes().getSize()/1000L;
                logger.debug(testPrint);
                testPrint="DateModified="+f.getAttributes().getMtime();
                logger.debug(testPrint);
                testPrint="--------------------------------------------";
                logger.debug(testPrint);
                // The returned path joins pathNormalized and the entry name directly, so the
                // caller's path should end with "/". For example, "/progs/" plus the directory
                // "sub" gives "/progs/sub/".
                items.add(new PPMetadata(f.getName(), pathNormalized + f.getName() + (f.isDirectory() ? "/" : ""), null, f.isRegularFile(), f.getAttributes().getSize()/1000L,  f.getAttributes().getMtime()));
            }				
			return items;
		} catch (Exception e) {
			testPrint="ERROR="+e;
            logger.error(testPrint);
			return items;
		}
	}
	
	// Strips the "sftp://<host>" prefix from the given path
	private String normalizePath(String path) {
		// String.replace removes every occurrence of the prefix, not just a leading one.
		return path.replace("sftp://"+host, "");
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) throws IOException {
			connect();
			// Unlike the other operations, parentDir is passed to UrlUtils.getUri without
			// normalizePath. The new directory is created at the parent path, then "/", then
			// newDir.
			String subshared = UrlUtils.getUri(parentDir);
			subshared = !subshared.startsWith(PATH_SEPARATOR) ? PATH_SEPARATOR + subshared : subshared;
			sftpClient.mkdir(subshared+ PATH_SEPARATOR+newDir);
			// The method returns true whenever mkdir returns. A server-side failure reaches the
			// caller as an IOException.
			return true;
	}
	
	@Override
	public boolean deleteSubDirectory(String path) throws IOException {
			connect();
			String subshared = UrlUtils.getUri(normalizePath(path));
			subshared = !subshared.startsWith(PATH_SEPARATOR) ? PATH_SEPARATOR + subshared : subshared;
			// rmdir removes a single directory entry. The method has no recursive deletion of its
			// contents.
			sftpClient.rmdir(subshared);
			return true;
	}
	
	
	@Override
	public boolean deleteFile(String path) throws IOException {
		connect();
		String testPrint="deleteFile="+path;
		logger.debug(testPrint);
		testPrint="deleteFile normalizePath="+normalizePath(path);
        logger.debug(testPrint);
		String subshared = UrlUtils.getUri(normalizePath(path));
		subshared = !subshared.startsWith(PATH_SEPARATOR) ? PATH_SEPARATOR + subshared : subshared;
		sftpClient.rm(subshared);
		return true;
	}

	@Override
	public File downloadFileFromCN(String path) throws IOException {
		connect();
		String testPrint="downloadFileFromCN="+path;
		logger.debug(testPrint);
		String subshared = UrlUtils.getUri(normalizePath(path));
		subshared = !subshared.startsWith(PATH_SEPARATOR) ? PATH_SEPARATOR + subshared : subshared;
		testPrint="downloadFileFromCN subshared="+subshared;
		logger.debug(testPrint);
		String fileLoadedName = path.substring(path.lastIndexOf(PATH_SEPARATOR) + 1);
		testPrint="fileLoadedName="+fileLoadedName;
        logger.debug(testPrint);
        sftpClient.get(subshared, fileLoadedName);
        File filedownloaded = new File(fileLoadedName);
        testPrint="sftp.retrieveFile OK";
        logger.debug(testPrint);
        return filedownloaded;
	}


	@Override
	public boolean uploadFileToCN(File file, String destFilePath) throws IOException {
		connect();
		String testPrint="uploadFileToCN="+destFilePath;
		logger.debug(testPrint);
		testPrint="uploadFileToCN normalizePath="+normalizePath(destFilePath);
        logger.debug(testPrint);
		String subshared = UrlUtils.getUri(normalizePath(destFilePath));
		subshared = !subshared.startsWith(PATH_SEPARATOR) ? PATH_SEPARATOR + subshared : subshared;
        // destFilePath is treated as a directory, and the remote file keeps the local file's name.
        sftpClient.put(file.getPath(), subshared + PATH_SEPARATOR + file.getName());
        testPrint="sftp.storeFile OK";
        logger.debug(testPrint);
        return true;
	}


	@Override
	public void connect() throws SocketException, IOException {
		String testPrint="sftpClient!=null="+(sftpClient!=null);
		logger.debug(testPrint);
		try {
			// The SSH client is built only once per connection. It checks the server key against
			// the known-hosts file that loadKnownHosts reads.
			if(client==null){
				client = new SSHClient();
				client.loadKnownHosts();
				client.connect(host);
				// Password authentication is attempted only when both the username and the
				// password are non-empty.
				if(StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)){
					client.authPassword(username,password);
				}
			}
			if(sftpClient==null){
				sftpClient = client.newSFTPClient();			
			}
		} catch (IOException e) {
			if(client!=null){
				try {
					client.close();
				} catch (IOException ignored) {
				}
			}
			client = null;
			sftpClient = null;
			throw e;
		}	
	}
		

	@Override
	public void disconnect() throws IOException {
		String testPrint="sftpClient!=null="+(sftpClient!=null);
		logger.debug(testPrint);
		testPrint="sftp.disconnect";
		logger.debug(testPrint);
		if(sftpClient!=null){
			try {
				sftpClient.close();
			} catch (IOException e) {
				testPrint="IO sftpClient Exception=" +e;
				logger.error(testPrint);
			}
			sftpClient = null;
		}	
			
		if(client!=null){
			try {
				client.close();
			} catch (IOException e) {
				testPrint="IO SSH client Exception="+e;
				logger.error(testPrint);
			}
			client = null;
		}	
	}

	@Override
	public String translateToRealPath(String fakePath) {
		String testPrint="translateToRealPath fakePath="+fakePath;
        logger.debug(testPrint);	
		// A null input returns null. Otherwise, the first alias that prefixes the path is replaced
		// by its real path. For example, with alias "PROG" and path "/cnc/prog", "PROG/a.nc"
		// becomes "/cnc/prog/a.nc".
		if (fakePath != null) {
			String realPath = fakePath;
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					if (realPath.startsWith(entry.getAlias())) {
						// Pattern.quote makes the alias match literally even if it contains regex
						// characters.
						realPath = realPath.replaceFirst(Pattern.quote(entry.getAlias()), entry.getPath());
						break;
					}
				}
			}
			testPrint="translateToRealPath realPath="+realPath;
            logger.debug(testPrint);	
			return realPath;
		}
		return null;
	}

	@Override
	public String translateToFakePath(String realPath) {
		String testPrint="translateToFakePath realPath="+realPath;
        logger.debug(testPrint);	
		// This is the reverse of translateToRealPath, matching on the real-path prefix. Unlike
		// that method, it returns null when the folder list itself is null.
		if (realPath != null) {
			String fakePath = realPath;
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					if (fakePath.startsWith(entry.getPath())) {
						fakePath = fakePath.replaceFirst(Pattern.quote(entry.getPath()), entry.getAlias());
						break;
					}
				}
				testPrint="translateToFakePath fakePath="+fakePath;
				logger.debug(testPrint);	
				return fakePath;
			}
		}
		return null;
	}
	
	/**
	 * The folder list comes from XmodService for this device, with placeholders left in the paths.
	 */
	public List<FileFolder> getFilesFolders(XmodKey key) {
		return xmod.getDeviceFilesFoldersWithPlaceHolders(key, devId);
	}

	@Override
	public String getRootDir() {
		return "";
	}

}
