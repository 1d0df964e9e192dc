/*
 * Implements the part-program manager for one Heidenhain DNC device. File operations go to a
 * HeidenhaindncRequests built from the device's config, while path translation reads the device's
 * xmod file and folder entries with placeholders. translateToRealPath replaces the first alias
 * that matches, and translateToFakePath replaces the deepest real path that matches. connect sends
 * a connect request only when requests reports no connection.
 */
package com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Translates between fake paths (aliases using '/') and real CNC paths (using '\') through the
 * device's xmod file and folder entries.
 */
public class HeidenhaindncPPManager implements IPPManager {
	
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	private static final String PATH_SEPARATOR = "\\"; //Backslash
	private static final String FAKEPATH_SEPARATOR = "/";
	
	/**
	 * Fixed at construction; it selects both the device config and the xmod entries used for
	 * translation.
	 */
	private int devId;
	private HeidenhaindncRequests requests = null;
	
	public HeidenhaindncPPManager(int devId) {
		this.devId = devId;
		requests = new HeidenhaindncRequests(xcfg.getDevice(devId));
	}

	@Override
	public String translateToRealPath(String fakePath) {
		if(fakePath != null) {
			// Backslashes are turned into '/' first, so input with either separator matches the
			// aliases.
			fakePath = fakePath.replace(PATH_SEPARATOR, FAKEPATH_SEPARATOR);
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if(entries != null) {
				for (FileFolder entry : entries) {
					// A FOLDER alias gets a trailing '/' before matching, so "PROG" matches
					// "PROG/a.h" but not "PROGRAMS". Entries are tried in list order and the first
					// alias found anywhere in the path wins. Example: alias "PROG" with path
					// "TNC:\nc_prog\" turns "PROG/a.h" into "TNC:\nc_prog\a.h".
					if (fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias() + "/" : entry.getAlias())) {
						fakePath = fakePath.replace(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias() + "/" : entry.getAlias(), entry.getPath());
						return fakePath.replace(FAKEPATH_SEPARATOR, PATH_SEPARATOR);
					}
				}
			}
			// With no matching alias, or no entries, the path is returned with '/' separators.
			return fakePath;
		}
		return null;
	}

	@Override
	public String translateToFakePath(String realPath) {
		FileFolder entry4Replacing = null;
		if(realPath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if(entries != null) {
				// Tracks the depth of the best match so far, so a nested entry beats its parent.
				int pathDepth = 0;
				for (FileFolder entry : entries) {
					if (realPath.contains(entry.getPath())) {
						// Strictly greater, so on equal depth the earlier entry is kept. Example:
						// "TNC:\nc_prog\sub" (depth 3) wins over "TNC:\nc_prog" (depth 2) for
						// "TNC:\nc_prog\sub\a.h".
						if(measurePathDepth(entry.getPath()) > pathDepth) {
							pathDepth = measurePathDepth(entry.getPath());
							entry4Replacing = entry;
						}
					}
				}
				if(entry4Replacing != null) {
					realPath = realPath.replace(entry4Replacing.getPath(), entry4Replacing.getType().equalsIgnoreCase("FOLDER") && !entry4Replacing.getAlias().endsWith("/") ? entry4Replacing.getAlias() + "/" : entry4Replacing.getAlias());
					realPath = realPath.replace(PATH_SEPARATOR, FAKEPATH_SEPARATOR);
					return realPath;
				} else {
					// An unmatched real path comes back unchanged, with its backslashes.
					return realPath;
				}
			}
		}
		// Unlike translateToRealPath, a null entry list also gives null here.
		return null;
	}

	
	/**
	 * Counts backslash-separated segments. split drops trailing empty parts, so "TNC:\" counts 1;
	 * null counts 0.
	 */
	private int measurePathDepth(String path) {
		int depth = 0;
		if(path != null) {
			String[] splitted = path.split("\\\\");
			depth = splitted.length;
		}
		return depth;
	}
	
	public List<FileFolder> getFilesFolders(XmodKey key) {
		return xmod.getDeviceFilesFoldersWithPlaceHolders(key, devId);
	}

	@Override
	public String getRootDir() {
		return "TNC:\\";
	}

	/**
	 * Items are separated by "|||" and fields by tabs: name, path, length, date (dd/MM/yyyy
	 * HH:mm:ss), then "F" for a file. A bad length becomes 0 and a bad date becomes now. Items
	 * with fewer than 5 fields are skipped silently.
	 */
	@Override
	public List<PPMetadata> listDirectory(String path) {
		String response = requests.listdir(path);
		List<PPMetadata> data = new ArrayList<>();
		if(!StringUtils.isEmpty(response)) {
			String [] items = response.split("\\|\\|\\|");
			for(String item : items) {
				try {
					String [] itemElements = item.split("\t");
					Long length; try {length = Long.parseLong(itemElements[2]);} catch(NumberFormatException e) {length = 0l;}
					Date lastModified; try {SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); lastModified = formatter.parse(itemElements[3]);} catch(Exception e) { lastModified = new Date();}
					boolean isFile = itemElements[4].equalsIgnoreCase("F");
					data.add(new PPMetadata(itemElements[0], itemElements[1], "", isFile, length, lastModified.getTime()));
				} catch (Exception e) { }
			}
		}
		return data;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		// Ensures exactly one backslash between parent and new folder, plus a trailing backslash.
		return requests.createFolder(parentDir + (parentDir.endsWith("\\") ? "" : "\\") + newDir + "\\");
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		return requests.deleteFolder(path);
	}

	@Override
	public boolean deleteFile(String filePath) {
		return requests.deleteFile(filePath);
	}

	@Override
	public File downloadFileFromCN(String filePath) {
		if(!StringUtils.isEmpty(filePath)) {
			// The local file is named after the last backslash segment and is created relative to
			// the working directory. Any existing file of that name is deleted first, so a failed
			// download leaves no stale copy behind.
			String fileName = filePath.substring(filePath.lastIndexOf("\\") + 1);
			File file = new File(fileName);
			if(file.exists()) {
				file.delete();
			}
			String result = requests.download(filePath);
			// An empty or null response gives null and writes nothing; otherwise the text is
			// stored as UTF-8.
			if (!StringUtils.isEmpty(result)) {
				try {
					FileUtils.write(file, result, "UTF-8");
					return file;
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		if(StringUtils.isEmpty(destFilePath) || file == null) {
			return false;
		} else {
			// Joins directory and file name with exactly one backslash: "TNC:\prog" and
			// "TNC:\prog\" both give "TNC:\prog\a.h".
			return requests.upload(file.getAbsolutePath(), destFilePath + (destFilePath.endsWith("\\") ? file.getName() : "\\" + file.getName()));
		}
	}

	@Override
	public void connect() throws Exception {
		if(!requests.isConnected()) {
			// A failed connect request becomes an exception, so callers can't go on without a
			// connection.
			if(!requests.sendConnectRequest()) {
				throw new Exception("Impossibile connettersi al server Heidenhain");
			}
		}
	}

	@Override
	public void disconnect() throws Exception {
		requests.disconnect();
	}
 
}
