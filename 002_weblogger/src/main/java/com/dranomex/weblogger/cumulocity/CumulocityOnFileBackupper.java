/*
 * Runs a background loop that, every five minutes, overwrites a per-service file with the whole
 * message deque serialized as JSON by Gson, so that the file-based retriever can restore it later.
 * The loop ends once dispose() sets the flag or the sleep is interrupted.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.mqtt.beans.MqttMsg;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulocityOnFileBackupper extends Thread{
	
	
	protected static final Logger logger = LoggerFactory.getLogger(CumulocityOnFileBackupper.class);
	
	private LinkedBlockingDeque<MqttMsg> messagesToSave;
	private int serviceId;
	
	private boolean interrupted = false;
	
	public CumulocityOnFileBackupper(LinkedBlockingDeque<MqttMsg> messagesQueue, int serviceId) {

		messagesToSave = messagesQueue;
		this.serviceId = serviceId;
		
	}
			
	@Override
	public void run() {

		String CUMULOCITY_QUEQUE_BACKUP_FILE = "cumulocityQuequeBackupFile_"+serviceId;

		File file = new File(CUMULOCITY_QUEQUE_BACKUP_FILE);
		
		while (!interrupted) {
			// The deque is written only when it holds more than five messages; with five or fewer,
			// any earlier file is left as it is.
			if(messagesToSave != null && messagesToSave.size() > 5) {
				logger.warn("MQTT backup on file - starting create backup on file for Mqtt service with id: "+serviceId);
				Gson gson = new Gson();
				try {
					// false means overwrite, so the file holds the latest snapshot rather than a
					// growing history.
					FileUtils.write(file, gson.toJson(messagesToSave), false);
					logger.warn("MQTT backup on file - created backup on file "+file.getAbsolutePath()+" for "+messagesToSave.size()+" messages for Mqtt service with id: "+serviceId);
				}
				catch(Exception e) {
					logger.error(e.getMessage());
				}
				
			}
			try {
				Thread.sleep(5*60*1000);
			}catch (InterruptedException e) {
				this.interrupted = true;
				logger.warn("Thread interrupted");
			}
		}
	}
	
	public void dispose() {
		// The flag is set before the interrupt, so the woken loop sees it and exits.
		this.interrupted = true;
		// wake this backup thread from its sleep
		this.interrupt();
	}
}
