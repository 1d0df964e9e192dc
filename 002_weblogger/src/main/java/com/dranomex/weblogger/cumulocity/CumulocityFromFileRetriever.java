/*
 * Restores the queued messages of one service from its JSON backup file, once per run. The file
 * name joins a fixed prefix with the service id, which is the same name the on-file backupper
 * writes, and it is resolved against the working directory. Once the file has been read, whether
 * the read succeeded or failed, it is deleted, so each backup is restored at most once.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.mqtt.beans.MqttMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulocityFromFileRetriever extends Thread{
	
	
	protected static final Logger logger = LoggerFactory.getLogger(CumulocityFromFileRetriever.class);
	
	private LinkedBlockingDeque<MqttMsg> messagesQueue;
	private int serviceId;
	

	
	public CumulocityFromFileRetriever(LinkedBlockingDeque<MqttMsg> messagesQueue, int serviceId) {

		this.messagesQueue = messagesQueue;
		this.serviceId = serviceId;
	}
			
	@Override
	public void run() {
		
		String MQTT_QUEQUE_BACKUP_FILE = "cumulocityQuequeBackupFile_"+serviceId;
		
		File file = new File(MQTT_QUEQUE_BACKUP_FILE);
		if(file.exists()) {
			logger.info("MQTT restore queue from file - starting retrieving backup from file for Mqtt service with id: "+serviceId);
			try {
				 Gson gson = new Gson();
				 
	             // The TypeToken keeps the element type, so Gson builds MqttMsg objects rather
	             // than generic maps.
	             Type serializedType = new TypeToken<java.util.ArrayList<MqttMsg>>(){}.getType(); 
	             
	             String serializedJsonString = FileUtils.readFileToString(file);
	             
	             List<MqttMsg> retrieved = gson.fromJson(serializedJsonString, serializedType);
	             
	             // A null result adds nothing and is logged as 0 restored messages.
	             if (retrieved != null) {
	            	 // Restored messages go to the tail of the deque, behind anything already
	            	 // queued.
	            	 messagesQueue.addAll(retrieved);
	             }
	             
	             logger.info("MQTT restore queue from file - restored "+(retrieved != null ? retrieved.size() : 0)+" messages from backup file "+file.getAbsolutePath()+" for  for Mqtt service with id: "+serviceId);
			}
			catch(Exception e) {
				 logger.error(e.getMessage());
			}
			finally {
				FileUtils.deleteQuietly(file);
				logger.info("Backup file "+file.getAbsolutePath()+" deleted");
			}
		}
	}
}
