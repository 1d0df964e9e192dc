/*
 * Keeps a caller-supplied map from service UUID to Urbana IoT configuration; the no-argument
 * constructor leaves the map null. An add is ignored when the UUID or the same configuration is
 * already present, so the first entry for a key wins. A remove deletes the entry only if the UUID
 * maps to that configuration, and deletes that UUID's queue backup file whenever the configuration
 * is found anywhere in the map.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class UrbanaIoTManager {

	
	HashMap<UUID, UrbanaIoTServiceConfiguration> configurationmanager;

	
	
	public UrbanaIoTManager(HashMap<UUID, UrbanaIoTServiceConfiguration> configurationmanager) {
		this.configurationmanager = configurationmanager;
	}
	
	public UrbanaIoTManager() {
	
	}
	
	
	public void removeconfig(UUID serviceId,UrbanaIoTServiceConfiguration serviceconfig) {
		 
		// containsValue scans every entry, so its cost grows with the number of services.
		if(this.configurationmanager.containsValue(serviceconfig)) {
			this.configurationmanager.remove(serviceId, serviceconfig);
			
			//Cancellazione del file all'eliminazione del servizio
            String URBANA_QUEQUE_BACKUP_FILE = "urbanaQuequeBackupFile_" + serviceId;
            File file = new File(URBANA_QUEQUE_BACKUP_FILE);
            if(file.exists()) {
            	try {
            		file.delete();
            	}catch(Exception e) {
            		
            	}
            }
		}
	}
	
	
	public void addconfig(UUID serviceId,UrbanaIoTServiceConfiguration serviceconfig) {
		
		if(!this.configurationmanager.containsValue(serviceconfig)) {
			if(!this.configurationmanager.containsKey(serviceId)) {
				this.configurationmanager.put(serviceId, serviceconfig);
			}
		}
	}
	
	public UrbanaIoTServiceConfiguration getconfig(UUID serviceId) {
		
		return this.configurationmanager.get(serviceId);
	}
	public HashMap<UUID, UrbanaIoTServiceConfiguration> getmap() {
		
		// Returns the map itself, so changes made by the caller bypass the checks in addconfig.
		return this.configurationmanager;
	}
	
}
