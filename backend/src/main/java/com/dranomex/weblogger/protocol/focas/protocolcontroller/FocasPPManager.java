package com.dranomex.weblogger.protocol.focas.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <b>Classe utilizzata dalla WebLogger per la gestione della Part Program Area di una macchina Fanuc.</b><br> 
 */
public class FocasPPManager implements IPPManager{
	
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	
	private static final String PATH_SEPARATOR = "/";

	private int devId;

	private FocasRequests requests = null;

	public FocasPPManager(int devId)  {
		this.devId = devId;
		requests = new FocasRequests(xcfg.getDevice(devId));
	}

	/**
	 * Ritorna il path reale partendo da quello virtuale.<br>
	 * Utilizza i paths definiti dall'oggetto {@link FileFolder} del file xmod.xml.<br> 
	 * Il path virtuale verrà confrontato con il path definito { {@link FileFolder#getAlias()}} e se trovato 
	 * sarà sostituito con il path reale { {@link FileFolder#getPath()}}.<br>
	 * Se il path virtuale dovesse avere il separatore inverso viene modificato, cioè reso diritto.<br>
	 * @param fakePath path virtuale
	 * @return path reale
	 */
	@Override
	public String translateToRealPath(String fakePath){
		// Backslashes become "/" first so that aliases match. Only the first matching entry, in
		// list order, is applied.
		if(fakePath != null) {
			fakePath = fakePath.replace("\\", PATH_SEPARATOR);
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if(entries != null) {
				for (FileFolder entry : entries) {
					// A FOLDER alias is matched with a trailing "/", so alias "/prog" does not
					// match "/programs/a". String.replace then substitutes every occurrence of
					// that alias.
					if(fakePath.contains(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias() + "/" : entry.getAlias())) {
						fakePath = fakePath.replace(entry.getType().equalsIgnoreCase("FOLDER") && !entry.getAlias().endsWith("/") ? entry.getAlias() + "/" : entry.getAlias(), entry.getPath());
						break;
					}
				}
			}
		}
		return fakePath;
	}
	
	/**
	 * Ritorna il path virtuale partendo da quello reale.<br>
	 * Utilizza i paths definiti dall'oggetto {@link FileFolder} del file xmod.xml.<br> 
	 * Il path reale verrà confrontato con il path definito { {@link FileFolder#getPath()}} e se trovato 
	 * sarà sostituito con il path virtuale { {@link FileFolder#getAlias()}}.<br>
	 * Dopo la sostituzione, il separatore inverso viene modificato, cioè reso diritto.<br>
	 * Ritorna null se non ci sono paths definiti.<br>
	 * @param realPath path reale
	 * @return path virtuale
	 */
	@Override
	public String translateToFakePath(String realPath){
		//Cerco il paths più specifico !!!
		FileFolder entry4Replacing = null;
		if(realPath != null) {
			XmodKey key = xcfg.getDeviceXmodKey(devId);
			List<FileFolder> entries = this.getFilesFolders(key);
			if(entries != null) {
				// The matching entry with the most "/"-separated segments wins, so a nested folder
				// beats its parent. On equal depth the first entry in list order is kept.
				int pathDepth = 0;
				for (FileFolder entry : entries) {
					if(realPath.contains(entry.getPath())) {
						if(measurePathDepth(entry.getPath()) > pathDepth) {
							pathDepth = measurePathDepth(entry.getPath());
							entry4Replacing = entry;
						}
					}
				}
				if(entry4Replacing != null) {
					// Backslashes are normalised only after a replacement, so an unmatched path is
					// returned as is. The result is null only when realPath is null or no entries
					// are defined.
					realPath = realPath.replace(entry4Replacing.getPath(), entry4Replacing.getType().equalsIgnoreCase("FOLDER") && !entry4Replacing.getAlias().endsWith("/") ? entry4Replacing.getAlias() + "/" : entry4Replacing.getAlias());
					realPath = realPath.replace("\\", PATH_SEPARATOR);
				}
				return realPath;
			}
		}
		return null;
	}

	/**
	 * Counts split segments, with trailing empty strings dropped. For example, "//CNC_MEM/USER/"
	 * gives "", "", "CNC_MEM", "USER", so the depth is 4.
	 */
	private int measurePathDepth(String path) {
		int depth = 0;
		if(path != null) {
			String[] splitted = path.split("/");
			depth = splitted.length;
		}
		return depth;
	}

	public List<FileFolder> getFilesFolders(XmodKey key) {
		return xmod.getDeviceFilesFoldersWithPlaceHolders(key, devId);
	}

	@Override
	public String getRootDir() {
		return "//CNC_MEM/USER/";
	}

	@Override
	public List<PPMetadata> listDirectory(String path) {
		String response = requests.listdir(path);
		List<PPMetadata> data = new ArrayList<PPMetadata>();
		if(!StringUtils.isEmpty(response)){
			// Entries are separated by "|||" and fields by tabs: 0 name, 1 size, 2 description, 3
			// to 7 year, month, day, hour and minute, 8 type ("F" for a file).
			String[] items = response.split("\\|\\|\\|");
			for(String item : items){
				try{
				
					String[] itemElements = item.split("\t");
					Long length =  null;
					try{
						// A non-numeric size becomes 0 rather than dropping the entry.
						length = Long.parseLong(itemElements[1]);
					}
					catch(NumberFormatException e){
						length = 0l;
					}
					Date lastModified;
					try{
						// The year is offset by 1900 for the Date constructor, and seconds are
						// always 0. Any parse or index failure falls back to the current time.
						lastModified = new Date(Integer.parseInt(itemElements[3])-1900,
												Integer.parseInt(itemElements[4])-1,
												Integer.parseInt(itemElements[5]),
												Integer.parseInt(itemElements[6]),
												Integer.parseInt(itemElements[7]),
												0);
						
					}catch(Exception e){
						lastModified = new Date();
					}
					String description = itemElements.length > 3 ? itemElements[2] : "";
					// An entry with fewer than nine fields throws here and is skipped by the outer
					// catch.
					boolean isFile = itemElements[8].equalsIgnoreCase("F");
					
					// Directories get a trailing "/" so the path can be passed back to
					// listDirectory. path is concatenated as given, so it must already end with
					// "/".
					PPMetadata metadata = new PPMetadata(itemElements[0], 
							path + itemElements[0] + (isFile ? "" : "/"), 
							description, 
							isFile,
							length,
							lastModified.getTime());
					data.add(metadata);
				}
				catch(Exception e){
					//not handled errors
				}
			}
		}
		return data;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		// Puts exactly one "/" between parent and new folder, and always ends the folder path with
		// "/".
		return requests.createFolder(parentDir + (parentDir.endsWith("/") ? "": "/") + newDir + "/");
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		return requests.delete(path);
	}

	@Override
	public boolean deleteFile(String filePath) {
		return requests.delete(filePath);
	}

	@Override
	public File downloadFileFromCN(String filePath) {
		if(!StringUtils.isEmpty(filePath)){
			// The file is created in the working directory under its bare name, replacing any
			// existing file. An empty download returns null.
			String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
			File file = new File(fileName);
			if(file.exists())
				file.delete();
			
			String result = requests.download(filePath);
			if(!StringUtils.isEmpty(result)){
				try{
					FileUtils.write(file, result, "UTF-8");
					return file;
				}
				catch(IOException e){
					return null;
				}
			}
			else
				return null;
		}
		else
			return null;
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		if(!StringUtils.isEmpty(destFilePath) && file != null){
			return requests.upload(file.getAbsolutePath(), destFilePath);
		}
		else
			return false;
	}

	@Override
	public void connect() throws Exception {
		// Connects only when not already connected. A refused connection is raised as an
		// exception.
		if(!requests.isConnected()){
			if(!requests.sendConnectRequest())
				throw new Exception("Impossibile connettersi al server Focas");
		}
	}

	@Override
	public void disconnect() throws Exception {
		requests.disconnect();
	}

}
