/*
 * Part-program file manager for an IRC5 device. It translates between the alias ("fake") paths
 * shown to users and the controller's real paths, using the device's file/folder entries from
 * XmodService. Listing, folder creation and deletion, file deletion, download and upload are
 * forwarded to an Irc5Requests instance built from the device config. connect sends a connect
 * request only when not already connected. Both separators are "/", and backslashes are turned
 * into "/".
 */
package com.dranomex.weblogger.protocol.irc5.protocolcontroller;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Irc5PPManager implements IPPManager {

    private static final Logger logger = LoggerFactory.getLogger(Irc5PPManager.class);

    private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);

    private XmodService xmod = WebLoggerRegistry.get(XmodService.class);

    private static final String PATH_SEPARATOR = "/";
    private static final String FAKEPATH_SEPARATOR = "/";

    private int devId;

    /**
     * Built once in the constructor from this device's config; every remote operation goes through
     * it.
     */
    private Irc5Requests requests = null;

    public Irc5PPManager(int devId) {
        this.devId = devId;
        this.requests = new Irc5Requests(xcfg.getDevice(devId));
    }

    /**
     * converte in path reale
     */
    @Override
    public String translateToRealPath(String fakePath) {
        
        // A null path gives null.
        if (fakePath != null) {
            // normalizza i separatori a "/"
            fakePath = fakePath.replace("\\", FAKEPATH_SEPARATOR);

            XmodKey key = this.xcfg.getDeviceXmodKey(this.devId);
            List<FileFolder> entries = this.getFilesFolders(key);

            if (entries != null) {
                for (FileFolder entry : entries) {
                    // The first entry in list order whose alias occurs anywhere in the path wins.
                    // Folder aliases get a trailing "/" first, so alias PROG does not match inside
                    // PROGRAMS/x. Every occurrence of that alias string is then replaced with the
                    // entry's real path.
                    if (fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith(FAKEPATH_SEPARATOR) ? (entry.getAlias() + FAKEPATH_SEPARATOR) : entry.getAlias())) {
                        fakePath = fakePath.replace(
                                entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith(FAKEPATH_SEPARATOR) ? (entry.getAlias() + FAKEPATH_SEPARATOR) : entry.getAlias(),
                                entry.getPath());
                        return fakePath;
                    }
                }
            }
            // With no matching entry, or no entry list, the path comes back only with separators
            // normalized.
            return fakePath;
        }
        return null;
    }

    /**
     * Converte in fake path
     */
    @Override
    public String translateToFakePath(String realPath) {
        FileFolder entry4Replacing = null;
        if (realPath != null) {
            XmodKey key = this.xcfg.getDeviceXmodKey(this.devId);
            List<FileFolder> entries = this.getFilesFolders(key);
            if (entries != null) {
                int pathDepth = 0;
                // Picks the matching entry with the greatest depth, and the first one on ties: for
                // real path D:/prog/sub/a.mod, entry D:/prog/sub (depth 3) beats D:/prog (depth
                // 2).
                for (FileFolder entry : entries) {
                    if (realPath.contains(entry.getPath())) {
                        if (this.measurePathDepth(entry.getPath()) > pathDepth) {
                            pathDepth = this.measurePathDepth(entry.getPath());
                            entry4Replacing = entry;
                        }
                    }
                }
                if (entry4Replacing != null) {
                    // The real prefix is replaced with the alias, with "/" added for folder
                    // aliases, and then any backslashes become "/".
                    realPath = realPath.replace(entry4Replacing.getPath(), ((entry4Replacing.getType().equalsIgnoreCase("FOLDER") && !entry4Replacing.getAlias().endsWith(PATH_SEPARATOR)) ? entry4Replacing.getAlias() + PATH_SEPARATOR : entry4Replacing.getAlias()));
                    realPath = realPath.replace("\\", "/");
                    return realPath;
                } else {
                    return realPath;
                }
            }
        }
        // Unlike translateToRealPath, a null entry list also gives null here.
        return null;
    }

    /**
     * Conta la profondità di un path. Ad esempio: D:/etc conta 2.
     * 
     * @param path
     */
    private int measurePathDepth(String path) {
        int depth = 0;
        if (path != null) {
            // The separator is escaped because split takes a regex. Trailing empty parts are
            // dropped and a leading one is kept, so "D:/etc/" counts 2 and "/a/b" counts 3; a
            // backslash-only path counts 1.
            String[] splitted = path.split("\\" + FAKEPATH_SEPARATOR);
            depth = splitted.length;
        }
        return depth;
    }

    public List<FileFolder> getFilesFolders(XmodKey key) {
        return this.xmod.getDeviceFilesFoldersWithPlaceHolders(key, this.devId);
    }

    @Override
    public String getRootDir() {
        // Fixed root directory name, returned without contacting the device.
        return "programs";
    }

    @Override
    public List<PPMetadata> listDirectory(String path) {
    	logger.warn("Listing irc5 path:"+path);
    	
        String response = requests.listdir(path);
        
        List<PPMetadata> data = new ArrayList<>();
        
        if (!StringUtils.isEmpty(response))
        {
        	logger.warn("Response of Listing irc5 path:"+response);
        	// Records are separated by "|||" and fields by tabs, in this order: name, path, size,
        	// last-modified time, and a type flag that is "F" for files.
        	String[] items = response.split("\\|\\|\\|");
        	Long length;
        	Date lastModified;
        	
        	for (String item : items)
        	{
        		try
        		{
	        		String[] itemElements = item.split("\t");
	        		try 
	        		{
	        			length = Long.parseLong(itemElements[2]);
	        		}
	        		catch(NumberFormatException e)
	        		{
	        			// An unreadable size becomes 0.
	        			length = 0L;
	        		}
	        		try 
	        		{
	        			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	        			lastModified = formatter.parse(itemElements[3]);
	        		}
	        		catch(Exception e)
	        		{
	        			// An unreadable date becomes the current time.
	        			lastModified = new Date();
	        		}
	        		boolean isFile = itemElements[4].equalsIgnoreCase("F");
	        		String elemPath = itemElements[1];
	        		// Folders get a trailing "/" on their path. A record with fewer than five
	        		// fields throws and is silently skipped by the empty catch.
	        		data.add(new PPMetadata(itemElements[0],
	        				 				!isFile && !elemPath.endsWith(FAKEPATH_SEPARATOR) ? (itemElements[1] + FAKEPATH_SEPARATOR) : itemElements[1],
	        								"",
	        								isFile,
	        								length,
	        								lastModified.getTime()));
        		}
        		catch (Exception e)
        		{
        		}
        	}
        }
        return data;

    }

    @Override
    public boolean createSubDirectory(String parentDir, String newDir) {
    	// "programs" and "test" give "programs/test/"; an empty parent gives "test/". A null
    	// parent throws.
    	String fullFolder = parentDir + (!parentDir.isEmpty() && !parentDir.endsWith(FAKEPATH_SEPARATOR) ? FAKEPATH_SEPARATOR : "") +  newDir + FAKEPATH_SEPARATOR;
		return requests.createFolder(fullFolder);
    	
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
    	if(!StringUtils.isEmpty(filePath))
        {
    		// The local file is named after the last path part and placed in the process working
    		// directory; an existing copy is deleted first.
    		String fileName = filePath.substring(filePath.lastIndexOf("/") +1);
      		File file = new File(fileName);
    		if (file.exists())
    		{
    			file.delete();
    		}
    		
    		String result = requests.download(filePath);
    		
    		// The reply is treated as text and written as UTF-8. An empty reply or a failed write
    		// gives null.
    		if (!StringUtils.isEmpty(result))
    		{
	    		try {
					FileUtils.write(file, result, "UTF-8");
				} catch (IOException e) {
					return null;
				}
	    		
	    		return file;
    		}
        }
        return null;
    }
  

    @Override
    public boolean uploadFileToCN(File file, String destFilePath) {
    	 if(!StringUtils.isEmpty(destFilePath) && file != null)
         {
    		 // "programs" or "programs/" with a file named a.mod both give "programs/a.mod". A
    		 // null file or an empty or null destination gives false without a request.
    		 return requests.upload(file.getAbsolutePath(), destFilePath + (!destFilePath.isEmpty() && !destFilePath.endsWith(FAKEPATH_SEPARATOR) ? FAKEPATH_SEPARATOR + file.getName() : file.getName()));
         }	
    	 return false;
    }
    
    @Override
	public void connect() throws Exception {
		
		if (!requests.isConnected())
		{
			// A failed connect request throws a plain Exception; an existing connection is reused
			// as it is.
			if (!requests.sendConnectRequest())
				throw new Exception("Impossibile connettersi al server IRC5");
		}
		
	}
	
	@Override
	public void disconnect() throws Exception {
		
		// The disconnect is passed on without checking the current connection state.
		requests.disconnect();
		
	}
    


}
