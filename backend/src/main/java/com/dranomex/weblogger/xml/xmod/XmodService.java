/*
 * Answers queries about device descriptions kept in an XmodCache, which is built from a catalog
 * path, a signature-validation keystore and a decryption key. Each query looks up the
 * XmodDeviceInfo for an XmodKey and reads device, communication, variable, block or file-folder
 * data from it. Most methods dereference the lookup result directly, so they expect the key to be
 * present. File-folder paths that contain "$$$" can be resolved against the RequiredParam values
 * of a configured device obtained through XcfgService.
 */
package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.schema.xmod.BatchRead;
import com.dranomex.weblogger.schema.xmod.Block;
import com.dranomex.weblogger.schema.xmod.BlockList;
import com.dranomex.weblogger.schema.xmod.Decode;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.schema.xmod.ModbusBatch;
import com.dranomex.weblogger.schema.xmod.PartProgramManager;
import com.dranomex.weblogger.schema.xmod.RequiredParam;
import com.dranomex.weblogger.schema.xmod.Scale;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.util.CategoryUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xml.security.encryption.XMLEncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servizio di query relative a contenuti dei file xmod.
 * Fornisce informazioni del device e delle sue variabili per:
 * - scalatura
 * - connessione
 * - decodifica
 */
public class XmodService {
	
	private final Logger logger = LoggerFactory.getLogger(XmodService.class);
	
	/**
	 * Only get and containsKey are called on it, with keys such as the one getDeviceXmodKey
	 * builds.
	 */
	private final Map<XmodKey, XmodDeviceInfo> xmodCache;
	
	public XmodService(String catalogPath, KeyStore signatureValidationKeystore, Key decryptKey) throws XMLEncryptionException, WebloggerKeyStoreException {
		// Any XMLEncryptionException or WebloggerKeyStoreException comes from building the cache.
		xmodCache = new XmodCache(signatureValidationKeystore, decryptKey, catalogPath);
	}
	
	public Device getDevice(XmodKey catalogKey )
	{
		return xmodCache.get(catalogKey).getDevice();
	}
	
	public boolean deviceExists(XmodKey catalogKey )
	{
		// Tests presence through get, unlike getVariable, which uses containsKey.
		return xmodCache.get(catalogKey) != null;
	}
	
	public Variable getVariable(XmodKey catalogKey, int variableId) {
		// Checking the key first means an unknown key and an unknown variable both end in the same
		// IllegalArgumentException.
		Variable variable = xmodCache.containsKey(catalogKey) ? xmodCache.get(catalogKey).getVariable(variableId) : null;
		if (variable == null) {
			logger.error("Variabile con id " + variableId + " non trovata nel catalogo con chiave: {}", catalogKey);
			throw new IllegalArgumentException("\"Variabile con id " + variableId + " non trovata nel catalogo con chiave: " + catalogKey.toString());
		}
		return variable;
    }
	
	 /**
	  * Unlike getVariable, this expects the key to exist and returns false only for a missing
	  * variable.
	  */
	 public boolean variableExists(XmodKey catalogKey, int variableId) { 
		 Variable variable = xmodCache.get(catalogKey).getVariable(variableId);
		 return (variable!= null);
	 }

	public boolean deviceSupportsSerial(XmodKey catalogKey) {
		logger.debug("Controllo se il device supporta la connessione seriale");
		final Device xmodDevice = xmodCache.get(catalogKey).getDevice();
		// The serial element must be present in the communication section.
		return xmodDevice.getCommunication().getSerial().isSupported();
	}

	public boolean deviceSupportsEthernet(XmodKey catalogKey) {
		logger.debug("Controllo se il device supporta la connessione ethernet");
		final Device xmodDevice = xmodCache.get(catalogKey).getDevice();
		return xmodDevice.getCommunication().getEthernet().isSupported();
	}

	public String getDeviceCategory(XmodKey catalogKey ) {
		logger.debug("Recupero la categoria del device");
		return xmodCache.get(catalogKey).getDevice().getDescription().getCategory();
	}

	public Scale getVariableScale(XmodKey catalogKey, int variableId) {
		// A null result means no scaling is configured, and the caller then leaves the value
		// unchanged.
		final Scale scale = xmodCache.get(catalogKey).getVariable(variableId).getScale();
		if (scale == null) {
			logger.debug("Nessuna scalatura configurata per la variabile {}", variableId);
			return null;
		}
		return scale;
	}

	public Decode getVariableDecode(XmodKey catalogKey, int variableId) {
		final Decode decode = xmodCache.get(catalogKey).getVariable(variableId).getDecode();
		if (decode == null) {
			logger.debug("Nessuna decodifica configurata per la variabile {}", variableId);
			return null;
		}
		return decode;
	}
	
	public boolean variableHasDecode(XmodKey catalogKey, int variableId) {
		return this.getVariableDecode(catalogKey, variableId) != null;
	}
	
	public Number getVariableMaskedValue(XmodKey catalogKey, int variableId, Number value) {
		// getVariable throws for an unknown key or variable, so masking runs only on a variable
		// that exists.
		Variable variable = this.getVariable(catalogKey, variableId);
		
		return XmodVariableValueHelper.getMaskedValue(variable.getValueMask(), value);
	}

	public int getDeviceRequestDelay(XmodKey catalogKey) {
		return xmodCache.get(catalogKey).getDevice().getCommunication().getRequestDelay();
	}

	public boolean getDeviceUseModbusBatch(XmodKey catalogKey) {
		// A missing ModbusBatch element counts as disabled; getDeviceUseBatchRead treats BatchRead
		// the same way.
		final ModbusBatch modbusBatch = xmodCache.get(catalogKey).getDevice().getCommunication().getModbusBatch();
		if (modbusBatch != null) {
			return modbusBatch.isEnabled();
		}
		return false;
	}
	public boolean getDeviceUseBatchRead(XmodKey catalogKey) {
		final BatchRead batchRead = xmodCache.get(catalogKey).getDevice().getCommunication().getBatchRead();
		if (batchRead != null) {
			return batchRead.isEnabled();
		}
		return false;
	}
	
	public String getDeviceProtocol(XmodKey catalogKey) {
		return xmodCache.get(catalogKey).getDevice().getCommunication().getProtocol();
	}

	/**
	 * Returns null when the variable has no block id, and throws when the device has no block list
	 * or no block matching that id. The match here is case-sensitive, while getBlockNameByBlockId
	 * ignores case.
	 */
	public String getVariableBlockName(XmodKey catalogKey, int variableId) {
		final XmodDeviceInfo xmodData = xmodCache.get(catalogKey);
		final String blockId = xmodData.getVariable(variableId).getBlockId();
		if (blockId == null) {
			return null;
		}

		final BlockList blockList = xmodData.getDevice().getBlockList();
		if (blockList == null) {
			logger.error("Trovata variabile con block id specificato in un device che non ha blocchi");
			throw new IllegalArgumentException("Trovata variabile con block id specificato in un device che non ha blocchi");
		}
		for (final Block block : blockList.getBlock()) {
			if (blockId.equals(block.getBlockId())) {
				return block.getName();
			}
		}
		logger.error("Trovata variabile con block id specificato in un device che non ha un blocco con quell'id");
		throw new IllegalArgumentException("Trovata variabile con block id specificato in un device che non ha un blocco con quell'id");
	}

	/**
	 * Matches names ignoring case and returns the first hit. It returns null when there is no
	 * block list or no match.
	 */
	public String getBlockIdByBlockName(XmodKey catalogKey, String blockName) {
		final XmodDeviceInfo xmodData = xmodCache.get(catalogKey);
		final BlockList blockList = xmodData.getDevice().getBlockList();
		if (blockList == null)
			return null;
		for (final Block block : blockList.getBlock()) {
			if (blockName.equalsIgnoreCase(block.getName()))
				return block.getBlockId();
		}
		return null;
	}

	public String getBlockNameByBlockId(XmodKey catalogKey, String blockId) {
		final XmodDeviceInfo xmodData = xmodCache.get(catalogKey);
		final BlockList blockList = xmodData.getDevice().getBlockList();
		if (blockList == null)
			return null;
		for (final Block block : blockList.getBlock()) {
			if (blockId.equalsIgnoreCase(block.getBlockId()))
				return block.getName();
		}
		return null;
	}

	public List<Variable> getDeviceVariables(XmodKey catalogKey){
		return xmodCache.get(catalogKey).getVariables();
	}
	
	public List<FileFolder> getDeviceFilesFolders(XmodKey catalogKey){
		return xmodCache.get(catalogKey).getFilesFolders();
	}
	
	/**
	 * Builds copies so that substituting a path never changes the cached FileFolder objects. A
	 * path is replaced only when its placeholder was resolved; otherwise it is kept as it is. Both
	 * a missing list and an empty one give null rather than an empty list.
	 */
	public List<FileFolder> getDeviceFilesFoldersWithPlaceHolders(XmodKey catalogKey, int devId) {
		List<FileFolder> toReturn = new ArrayList<FileFolder>();
		List<FileFolder> fileFolderList = xmodCache.get(catalogKey).getFilesFolders();
		Map<String, String> placeholderMap = null;
		
		if (fileFolderList!=null){
			placeholderMap = getPlaceholderMap(xmodCache.get(catalogKey).getFilesFolders(), devId);
		
			for(FileFolder f:xmodCache.get(catalogKey).getFilesFolders()){
				FileFolder ff = new FileFolder();
				ff.setAlias(f.getAlias());
				ff.setCreate(f.isCreate());
				ff.setDelete(f.isDelete());
				ff.setDescription(f.getDescription());
				ff.setDomain(f.getDomain());
				ff.setPassword(f.getPassword());
				ff.setRead(f.isRead());
				ff.setType(f.getType());
				ff.setUsername(f.getUsername());
				ff.setWrite(f.isWrite());
				if(placeholderMap!=null && placeholderMap.containsKey(f.getPath())){
					ff.setPath(placeholderMap.get(f.getPath()));
				}else{
					ff.setPath(f.getPath());
				}
				toReturn.add(ff);
			}
		}
		return (toReturn.isEmpty() ? null : toReturn);
	}
	
	/**
	 * Maps each original path containing "$$$" to its resolved value. Paths with no resolvable
	 * value are left out, so the caller keeps them unchanged.
	 */
	private Map<String, String> getPlaceholderMap(List<FileFolder> list, int devId){
		String placeholderSymbol = "$$$"; // identifica un placeholder
		Map<String, String> toReturn = new HashMap<String, String>(); 
		if (list != null){
			for(FileFolder f:list){
				if(f.getPath().contains(placeholderSymbol)){
					String value = getPlaceholderValueInConfig(f.getPath(), devId);
					if(value!=null){
						toReturn.put(f.getPath(), value);
					}
				}
			}
		}
		return toReturn;
	}
	
	private String getPlaceholderValueInConfig(String placeholder, int devId){
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		com.dranomex.weblogger.schema.xcfg.Device dev = xcfgService.getDevice(devId);
		
		// Without a configured device, a part program manager or required parameters, nothing can
		// be resolved.
		if( dev == null || dev.getPartProgramManager() == null || dev.getPartProgramManager().getRequiredParam() == null){
			return null;
		}
		
		// Every "$$$" is removed and the rest is the parameter name: "$$$ROOT$$$" looks up ROOT,
		// and the whole path becomes that parameter's value. A path such as "/d/$$$ROOT$$$" would
		// look up "/d/ROOT". Names are compared case-sensitively and the first match wins.
		String tmp = placeholder.replace("$$$", "");
		for(RequiredParam devParam: dev.getPartProgramManager().getRequiredParam()){
			if(devParam.getName().equals(tmp)){
				return devParam.getValue();
			}
		}
		
		return null;
	}

	public String getPartManager(XmodKey catalogKey){
		return xmodCache.get(catalogKey).getFileFolderManager();
	}
	
	public PartProgramManager getPartProgramsManager(XmodKey catalogKey) {
		return xmodCache.get(catalogKey).getPartProgramManager();
	}

	/**
	 * 
	 * Restituisce le categorie di una determinata variabile.
	 *
	 * @param xmodKey Chiave alle informazioni relative al device.
	 * @param variableId Identificativo della variabile.
	 * @return Categorie associate alla variabile.
	 */
	public Set<String> getVariableCategories(XmodKey xmodKey, int variableId) {
		final String categories = xmodCache.get(xmodKey).getVariable(variableId).getCategory();
        return CategoryUtils.splitCategories(categories);
	}
	
	/**
	 * Builds the key from the description's supplier, model and version and from the communication
	 * protocol, in the order the XmodKey constructor takes them.
	 */
	public static XmodKey getDeviceXmodKey(Device device){
		return new XmodKey(device.getDescription().getSupplier(), device.getDescription().getModel(), device.getDescription().getVersion(), device.getCommunication().getProtocol());
	}
}
