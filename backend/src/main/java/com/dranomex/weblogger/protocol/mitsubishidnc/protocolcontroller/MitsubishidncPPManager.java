/*
 * Exposes one device's part programs through the IPPManager file operations by delegating to a
 * MitsubishidncMessageManager. The device address and port are read from the configuration at
 * construction. connect() first reuses the connection handler registered for the device id, and
 * builds its own client only when none is registered and both address and port are known. The file
 * operations expect connect() to have set client; they reopen its socket if it is closed and map a
 * path's last segment to a program number. Path translation swaps aliases and real paths using the
 * device's file/folder entries from the xmod service.
 */
package com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MitsubishidncPPManager implements IPPManager {

	private final Logger logger = LoggerFactory.getLogger(MitsubishidncPPManager.class);
	private static final String MITSUBISHIDNC_ROOT_FOLDER = "ROOT/";
	private static final String PATH_SEPARATOR = "/";
	private static final String END_LINE = "\r\n";
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	private MitsubishidncMessageManager client;
	private int devId;
	private String ip = null;
	/**
	 * -1 marks an unconfigured port; connect() will not build its own client while it holds.
	 */
	private int port = -1;
	/**
	 * Milliseconds, applied as the socket read timeout only to clients created here.
	 */
	private int timeout = 3000;

	public MitsubishidncPPManager(int devId) {
		this.devId = devId;
		this.ip = xcfg.getDevice(this.devId).getConfig().getIpAddress();
		// A null configured port becomes -1.
		this.port = (xcfg.getDevice(this.devId).getConfig().getPort() != null
				? xcfg.getDevice(this.devId).getConfig().getPort() : -1);
	}

	public int getDevId() {
		return this.devId;
	}

	@Override
	public void connect() throws UnknownHostException, IOException {
		try {
			// Any failure, including a registered handler of another type, is logged and leaves
			// client unchanged.
			client = (MitsubishidncMessageManager) DevicesHandlerRegistry.getInstance().getConnectionHandler(devId);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		if (client == null && ip != null && port != -1)
			client = new MitsubishidncMessageManager(ip, port, timeout);

		// Each MitsubishidncMessageManager command closes the socket when it finishes, so this
		// connection lasts only until the first command.
		if (client != null && !client.isConnected())
			client.connect();
	}

	@Override
	public List<PPMetadata> listDirectory(String path) {

		List<PPMetadata> toReturn = new ArrayList<>();
		try {
			if (!client.isConnected())
				client.connect();

			String response = client.sendListProgramsCommand();
			if (!StringUtils.isEmpty(response)) {
				// Rows split on CRLF or LF; the first row is discarded. Each remaining row is read
				// as space-separated fields, e.g. "1001 2048 a b" gives name "1001", path
				// "ROOT/1001", field 3 "b", the long 2048 and the current time in millis.
				List<String> rows = new ArrayList<>(Arrays.asList(response.split("\\r?\\n")));
				if (rows != null && rows.size() > 0) {
					rows.remove(0);
					for (String row : rows) {
						try {
							if (!StringUtils.isEmpty(row)) {
								List<String> elements = Arrays.asList(row.split(" "));
								PPMetadata program = new PPMetadata(elements.get(0),
										MITSUBISHIDNC_ROOT_FOLDER.concat(elements.get(0)),
										(elements.size() > 3 ? elements.get(3) : null), true, Long.parseLong(elements.get(1)), Calendar.getInstance().getTimeInMillis());
								toReturn.add(program);
							}
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
				}
			}
		} catch (Exception e) {
			// Connection or command errors are logged and the list built so far is returned,
			// possibly empty.
			logger.error(e.getMessage());
		}

		return toReturn;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		return false;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		return false;
	}

	@Override
	public boolean deleteFile(String filePath) {
		try {
			if (!client.isConnected())
				client.connect();
			// The program number is the text after the last '/', e.g. "ROOT/1001" gives 1001. A
			// non-numeric segment throws, which is logged and returns false.
			int numProg = Integer.parseInt(filePath.substring(filePath.lastIndexOf("/") + 1));
			return client.sendDeleteProgramCommand(numProg);

		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}

	}

	@Override
	public File downloadFileFromCN(String filePath) {
		try {
			if (!client.isConnected())
				client.connect();
			int numProg = Integer.parseInt(filePath.substring(filePath.lastIndexOf("/") + 1));
			return client.sendDownloadProgramCommand(numProg);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}

	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		try {
			if (!client.isConnected())
				client.connect();
			// The program number comes from the local file's name, so a file named "1001" is sent
			// as program 1001.
			return client.sendUploadProgramCommand(file, Integer.parseInt(file.getName()));

		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}

	}

	@Override
	public void disconnect() {

		if (this.client != null && this.client.isConnected())
			this.client.closeConnection();
	}

	@Override
	public String translateToRealPath(String fakePath) {
		if (fakePath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(this.devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					// A folder alias gets a trailing '/' before matching, so alias "PROG" matches
					// "PROG/1001" but not "PROGRAM". The first matching entry in list order wins,
					// and every occurrence of the alias is replaced by the entry's path.
					if (fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith(PATH_SEPARATOR) ?
							entry.getAlias().concat(PATH_SEPARATOR) : entry.getAlias()))
						return fakePath.replace(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith(PATH_SEPARATOR) ?
								entry.getAlias().concat(PATH_SEPARATOR) : entry.getAlias(), entry.getPath());
				}
			}
		}
		// Null input or no matching entry returns the input unchanged.
		return fakePath;
	}

	@Override
	public String translateToFakePath(String realPath) {
		FileFolder entry4Replacing = null;
		if (realPath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(this.devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if (entries != null) {
				int pathDepth = 0;
				// The entry with the deepest path contained in realPath wins. With "ROOT" (depth
				// 1) and "ROOT/SUB" (depth 2), "ROOT/SUB/1001" picks the second; ties keep the
				// earlier entry.
				for (FileFolder entry : entries) {
					if (realPath.contains(entry.getPath())
							&& (MitsubishidncPPManager.this.measurePathDepth(entry.getPath()) > pathDepth)) {
						pathDepth = MitsubishidncPPManager.this.measurePathDepth(entry.getPath());
						entry4Replacing = entry;
					}
				}
				if (entry4Replacing != null)
					return entry4Replacing.getAlias().concat(realPath);
				return realPath;
			}
		}
		// Unlike translateToRealPath, null input or a null entry list returns null.
		return null;
	}

	/**
	 * Counts the segments left by splitting on '/'. Trailing empty strings are dropped, so "ROOT/"
	 * and "ROOT" both give 1, while "/ROOT" gives 2 and null gives 0.
	 */
	private int measurePathDepth(String path) {
		int depth = 0;
		if (path != null) {
			String[] splitted = path.split(PATH_SEPARATOR);
			depth = splitted.length;
		}
		return depth;
	}

	public List<FileFolder> getFilesFolders(XmodKey key) {
		return xmod.getDeviceFilesFoldersWithPlaceHolders(key, this.devId);
	}

	@Override
	public String getRootDir() {
		return "";
	}
}
