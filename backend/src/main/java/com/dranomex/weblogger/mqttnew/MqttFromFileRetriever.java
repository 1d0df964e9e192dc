/*
 * Restores one service's MQTT queue from a JSON backup file when the thread starts. The file name
 * is derived from the service id and resolved against the working directory. The file is parsed
 * with Gson into a list of MqttMsg, which is appended to the shared deque. The file is deleted
 * afterwards whatever the outcome. The caller starts it before broker setup, so restoring runs
 * alongside normal operation.
 */
package com.dranomex.weblogger.mqttnew;

import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttFromFileRetriever extends Thread{
	protected static final Logger logger = LoggerFactory.getLogger(MqttFromFileRetriever.class);
	
	private LinkedBlockingDeque<MqttMsg> messagesQueue;
	private int serviceId;
	public MqttFromFileRetriever(LinkedBlockingDeque<MqttMsg> messagesQueue, int serviceId) {
		this.messagesQueue = messagesQueue;
		this.serviceId = serviceId;
	}
	
	@Override
	public void run() {
		// A relative name, so for service 7 the file is mqttQuequeBackupFile_7 in the process's
		// working directory.
		String MQTT_QUEQUE_BACKUP_FILE = "mqttQuequeBackupFile_"+this.serviceId;
	    File file = new File(MQTT_QUEQUE_BACKUP_FILE);
	    if(file.exists()) {
	    	logger.info("MQTT restore queue from file - starting retrieving backup from file for Mqtt service with id: "+this.serviceId);
	    	try {
	    		Gson gson = new Gson();
		        // TypeToken keeps the generic element type, which erasure would otherwise lose, so
		        // Gson builds MqttMsg objects rather than maps.
		        Type serializedType = new TypeToken<ArrayList<MqttMsg>>() {}.getType();
		        String serializedJsonString = FileUtils.readFileToString(file);
	    		List<MqttMsg> retrieved = gson.fromJson(serializedJsonString, serializedType);
		        // Gson returns null for empty content, in which case nothing is added.
		        if(retrieved!=null)
		        	messagesQueue.addAll(retrieved);
		        
		        logger.info("MQTT restore queue from file - restored "+retrieved.size()+" messages from backup file "+file.getAbsolutePath()+" for Mqtt service with id: "+this.serviceId);
		        
		        
	    	} catch(Exception e){
	    		logger.error(e.getMessage());
	    	}
	    	finally {
	    		// Runs even after a parse failure, so the same file is not read again on the next
	    		// start. deleteQuietly does not throw.
	    		FileUtils.deleteQuietly(file);
	    		logger.info("Backup file "+file.getAbsolutePath()+" deleted");
	    	}
	    }
	}
}
