/*
 * Translates between alias paths and the CNC's real paths using the device's file/folder entries
 * from the xmod service, and runs part-program operations through a MeldasRequests built from the
 * device's configuration. Alias paths use "/" and real paths use "\". Each file operation passes
 * real paths straight to MeldasRequests, so callers translate first. Creating and deleting
 * subdirectories always report false.
 */
package com.dranomex.weblogger.protocol.meldas.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeldasPPManager implements IPPManager {

	private final Logger logger = LoggerFactory.getLogger(MeldasPPManager.class);
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);

	private static final String PATH_SEPARATOR = "/"; //the unix path separator, to be replaced with '\' if needed
	
	private int devId;
	
	private MeldasRequests requests = null;
	
	public MeldasPPManager(int devId){
		this.devId = devId;
		requests = new MeldasRequests(xcfg.getDevice(devId));
	}
	
	@Override
	public String translateToRealPath(String fakePath) {
		// The first entry whose alias occurs in fakePath wins; FOLDER aliases get a trailing "/"
		// so they match only as a directory prefix. Example: alias "prog" (FOLDER) with path
		// "M01:\PRG\USER\" turns "prog/a.nc" into "M01:\PRG\USER\a.nc". String.replace swaps every
		// occurrence, not only the prefix.
		if (fakePath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if (entries != null) {
				for (FileFolder entry : entries) {
					if (fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias()+"/" : entry.getAlias())){
						fakePath = fakePath.replace(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias()+"/" : entry.getAlias(), entry.getPath());
						fakePath = fakePath.replace(PATH_SEPARATOR, "\\");
						return fakePath;
					}
				}
			} 
			// With no matching entry, or no entries at all, only the separators are converted.
			fakePath = fakePath.replace(PATH_SEPARATOR, "\\");
			return fakePath;
		} else
			return null;
	}

	@Override
	public String translateToFakePath(String realPath) {
		FileFolder entry4Replacing = null;
		// Unlike translateToRealPath, this returns null when the device has no entries, and
		// returns realPath untouched, backslashes included, when no entry matches.
		if (realPath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = getFilesFolders(key);
			if (entries != null) {
				int pathDepth = 0;
				for (FileFolder entry : entries) {
					// The entry with the most path segments wins. Ties keep the earlier entry
					// because the comparison is strict.
					if (realPath.contains(entry.getPath()) && measurePathDepth(entry.getPath()) > pathDepth) {
						pathDepth = measurePathDepth(entry.getPath());
						entry4Replacing = entry;
					}
				}
				
				if(entry4Replacing != null) {
					// The same trailing "/" rule as translateToRealPath, so both directions
					// produce alias strings that match each other.
					realPath = realPath.replace(entry4Replacing.getPath(), entry4Replacing.getType().equalsIgnoreCase("FOLDER") && !entry4Replacing.getAlias().endsWith("/") ? entry4Replacing.getAlias()+"/" : entry4Replacing.getAlias());
					realPath = realPath.replace("\\", PATH_SEPARATOR);
				}
				return realPath;
			} 
		}
		return null;
	}
	
	/**
	 * Measure entering of fake path inside the realPath 
	 * @param path
	 * @return number of levels inside the path. if the path has '/usr/home/path' as value, the entering value will 4 (because any path begins with path separator like /). 
	 */
	private int measurePathDepth(String path) {
		// A null path gives 0, so it never beats an entry.
		int depth = 0;
		if (path != null) {
			// split drops trailing empty strings, so "/usr/" gives ["", "usr"] and a depth of 2. A
			// path without "/" or "\" has a depth of 1.
			String[] splitted = path.split("[/\\\\]");
			depth = splitted.length;
		}
		return depth;
	}
	
	

	public List<FileFolder> getFilesFolders(XmodKey key) {
		return xmod.getDeviceFilesFoldersWithPlaceHolders(key, devId);
	}

	@Override
	public String getRootDir() {
		return "M01:\\PRG\\USER\\";
	}

	@Override
	public List<PPMetadata> listDirectory(String path) {
		// The response holds items separated by "|||", each made of tab-separated fields: name,
		// size, "yyyy/MM/dd HH:mm:ss" time and an optional description. An empty or null response
		// gives an empty list.
		String response = requests.listdir(path);
		
		List<PPMetadata> data = new ArrayList<PPMetadata>();
		
		if(!StringUtils.isEmpty(response)) { 
			String[] items = response.split("\\|\\|\\|");
			for(String item : items) {
				try {
					String[] itemElements = item.split("\t");
					Long length = null;
					try {
						// A size that is not a number becomes 0, and an unreadable time becomes
						// the current time. An item with fewer than three fields throws inside the
						// outer try and is silently dropped.
						length = Long.parseLong(itemElements[1]);
					}catch(NumberFormatException e) {
						length = 0l;
					}
					Date lastModified;
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					try {
						lastModified = format.parse(itemElements[2]);
					}catch(ParseException e) {
						lastModified = new Date();
					}
					String description = "";
					if(itemElements.length>3) {
						description = itemElements[3];
					}
					// The full path is path followed directly by the name, so path must end with a
					// separator.
					data.add(new PPMetadata(itemElements[0], 
							path+""+itemElements[0],
							description,
							true,	// TODO: in the way the listdir function returns the elements, isn't possibile to aknowledge of file/folder
							length,
							lastModified.getTime())
							);
				}catch(Exception e) {

				}
			}
		}

		return data;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		return false;	// The features isn't supported
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		return false;	// The features isn't supported
	}

	@Override
	public boolean deleteFile(String filePath) {
		return requests.deleteFile(filePath);
	}

	@Override
	public File downloadFileFromCN(String filePath) {
		if(!StringUtils.isEmpty(filePath)) {
			// The local copy takes the name after the last backslash and lives in the working
			// directory. Any existing file there is deleted first, so the copy does not land on
			// top of an old file.
			String fileName = filePath.substring(filePath.lastIndexOf("\\")+1);
			File file = new File(fileName);
			if(file.exists()) {
				file.delete();
			}		
			boolean result =  requests.copyFile(filePath, file.getAbsolutePath());
			return result ? file : null;
		}else
			return null;
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		if(!StringUtils.isEmpty(destFilePath) && file!=null) {
			// The name is appended directly to destFilePath, so it must end with a separator.
			return requests.copyFile(file.getAbsolutePath(), destFilePath+file.getName());
		}else
			return false;
	}

	@Override
	public void connect() throws Exception {
		// A connect request is sent only when the service reports no connection; failing to
		// connect throws.
		if(!requests.isConnected()) {
			if(!requests.sendConnectRequest()) 
				throw new Exception("Impossibile connettersi al server Meldas");
		}	
	}

	@Override
	public void disconnect() throws Exception {
		requests.disconnect();
	}

}
