/*
 * Holds the bridge configurations in a queue shared with the caller and keeps them in step with a
 * file under the directory named by the WEBLOGGER_HOME system property. The file is a Java object
 * stream of strings, each an AES-encrypted JSON form of one configuration. saveBridge writes the
 * whole queue and refreshCache replaces the queue with the file's contents. In-memory changes made
 * by the add, remove and template methods reach the file only on the next saveBridge, and the
 * lookup methods return the first matching entry in queue order.
 */
package com.dranomex.weblogger.bridge;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.configuration.ConfigurationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilityBridge {
	
	
	LinkedBlockingQueue<ABridgeConfiguration> bridgesconfiguration=new LinkedBlockingQueue<ABridgeConfiguration>();
	private static final Logger logger = LoggerFactory
			.getLogger(UtilityBridge.class);
	private final String BridgePathName="conf/bridge_conf.txt";
	private Gson gson;
	private AESUtils aesutil;
	
	/**
	 * The given queue is stored, not copied, so loading and edits here are seen by its other
	 * holders; the file is read at once only if it exists.
	 */
	public UtilityBridge(  LinkedBlockingQueue<ABridgeConfiguration> bridgesconfiguration){
		this.bridgesconfiguration=bridgesconfiguration;
		this.aesutil=new AESUtils();
		gson = new Gson();
		File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), BridgePathName);
		if (bridgefile.exists())
			this.refreshCache();
		
		
	}
	
	public boolean BridgeFileExists(){
		File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), BridgePathName);
		return bridgefile.exists();
	}
	
	
	public void refreshCache(){
		File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), BridgePathName);
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(bridgefile);
			// Clearing comes after the file is opened, so a missing file leaves the queue
			// unchanged instead of empty.
			bridgesconfiguration.clear();
			// Instantiate ObjectInputStream with FileInputStream
			ois = new ObjectInputStream(fis);
			while (fis.available() > 0) {
				// Reconstruct an object
				Object obj = ois.readObject();
				String clearText=aesutil.decryptwithAES(obj.toString());
				// Every entry is rebuilt as an EthernetBridgeConfiguration, whatever subtype was
				// saved.
				ABridgeConfiguration deserialiseobj=(ABridgeConfiguration)  gson.fromJson(clearText , EthernetBridgeConfiguration.class);
				bridgesconfiguration.add(deserialiseobj);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}finally{
			try{
				ois.close();
				fis.close();
				
			}catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}
	
	public void saveBridge() {
		File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), BridgePathName);
		FileOutputStream fos;
		try {
			// Opening the stream truncates the file, so it is rewritten from the current queue
			// rather than appended to.
			fos = new FileOutputStream(bridgefile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			for (ABridgeConfiguration bridge : bridgesconfiguration) {
				String jsonString = gson.toJson(bridge);
		    	try {
		    		String cipherText = aesutil.encryptwithAES(jsonString);
		    		oos.writeObject(cipherText);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
				    		
			}

			oos.close();
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * With enabledOnly a new mutable list of enabled entries is returned; otherwise an immutable
	 * snapshot of the whole queue, which does not reflect later queue changes.
	 */
	public List<ABridgeConfiguration> getAllBridges(boolean enabledOnly) {
		if (enabledOnly) {
			List<ABridgeConfiguration> enabledOnlyList = new ArrayList<ABridgeConfiguration>();
			for(ABridgeConfiguration config: bridgesconfiguration) {
				if (config.isEnabled()) {
					enabledOnlyList.add(config);
				}
			}
			return enabledOnlyList;
		} else {
			return ImmutableList.copyOf(bridgesconfiguration);
		}
	
	}
	
	public void removebridge(ABridgeConfiguration bridge){
		this.bridgesconfiguration.remove(bridge);
	}
	
	public void addbridge(ABridgeConfiguration bridge){
		this.bridgesconfiguration.add(bridge);
	}
	
	/**
	 * The bridge is flagged as a template and forced inactive and disabled before it is queued, so
	 * getAllBridges(true) leaves it out.
	 */
	public void saveTemplateBridge(ABridgeConfiguration bridge) {
		bridge.setTemplateBridge(true);
		bridge.setActive(false);
		bridge.setEnabled(false);
		this.bridgesconfiguration.add(bridge);
	}
	
	public void removeBridge(ABridgeConfiguration bridge) {
		logger.info("Removing bridge " + bridge.getUUID());
		if (bridgesconfiguration.contains(bridge)) {
			bridgesconfiguration.remove(bridge);
		}
	}
	
	public void removeBridgeById(long id) {
		logger.info("Removing bridge " + id);
		logger.info("Bridge " + id + " deleted");
		ABridgeConfiguration config = this.getBridgeById(id);
		if (config != null) {
			if (bridgesconfiguration.contains(config)) {
				bridgesconfiguration.remove(config);
			}
		}
	}

	/**
	 * Returns the first entry whose UUID equals the id, or null if none does.
	 */
	public ABridgeConfiguration getBridgeById(long bridgeId) {
		ABridgeConfiguration ris = null;
		for (ABridgeConfiguration  i:bridgesconfiguration){
			if (i.getUUID() == bridgeId) {
				ris = i;
				break;
			}
		}
		return ris;
	}
	
	/**
	 * Entries without an event id are skipped; the result is null when nothing matches.
	 */
	public ABridgeConfiguration getBridgeConfigurationByAssociatedEvent(long eventId) {
		ABridgeConfiguration ris = null;
		for (ABridgeConfiguration  i:bridgesconfiguration){
			if (i.getEventId() != null) {
				if (i.getEventId().longValue() == eventId) {
					ris = i;
					break;
				}
			}
		}
		return ris;
	}
	
	
	public ABridgeConfiguration getBridgeByAssociatedDeviceId(long deviceId) {
		ABridgeConfiguration ris = null;
		for (ABridgeConfiguration  i:bridgesconfiguration){
			if (i.getDeviceId() != null) {
				if (i.getDeviceId().intValue() == deviceId) {
					ris = i;
					break;
				}
			}
		}
		return ris;
	}
	
	public boolean hasBridge(int deviceId) {
		ABridgeConfiguration config = getBridgeByAssociatedDeviceId(deviceId);
		if (config != null && config.getDeviceId() != null) {
			if (config.getDeviceId().intValue() == deviceId) return true;
		}
		return false;
	}
	
	
	/**
	 * True only when a matching entry exists and is enabled.
	 */
	public boolean hasBridgeEnabled(int deviceId) {
		ABridgeConfiguration config = getBridgeByAssociatedDeviceId(deviceId);
		if (config != null) {
			if (config.getDeviceId() != null) {
				if (config.getDeviceId().intValue() == deviceId) {
					if (config.isEnabled()) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * An unknown id yields false; a known bridge must be both enabled and active.
	 */
	public boolean isBridgeActive(long bridgeId) {
		ABridgeConfiguration config = getBridgeById(bridgeId);
		if (config != null) {
			if ((config.isEnabled()) && (config.isActive())) return true;
		} 
		return false;
	}
	

}
