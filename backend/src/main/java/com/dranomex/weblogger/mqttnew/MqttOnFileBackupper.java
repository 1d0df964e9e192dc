/*
 * Keeps a JSON copy on disk of an MQTT message queue that other threads share, one per service id,
 * running until disposed or interrupted.
 */
package com.dranomex.weblogger.mqttnew;

import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every five minutes, if the shared queue holds more than 5 messages or the file already exists,
 * overwrites a per-service file with the whole queue as JSON.
 */
public class MqttOnFileBackupper extends Thread {

	protected static final Logger logger = LoggerFactory.getLogger(MqttOnFileBackupper.class);
	private int serviceId;
	private LinkedBlockingDeque<MqttMsg> messagesToSave;	
	private boolean interrupted = false;

	
	public MqttOnFileBackupper(LinkedBlockingDeque<MqttMsg> messagesQueue, int serviceId) {
		messagesToSave = messagesQueue;
		this.serviceId = serviceId;
	}

	@Override
	public void run() {
		// A relative path, so the file lands in the process working directory, and each service id
		// gets its own file.
		String MQTT_QUEQUE_BACKUP_FILE = "mqttQuequeBackupFile_"+serviceId;
		File file = new File(MQTT_QUEQUE_BACKUP_FILE);
		while (!interrupted) {
			if (messagesToSave != null && messagesToSave.size()>5) {
				logger.warn("MQTT backup on file - starting create backup on file for Mqtt service with id: "+serviceId);
				Gson gson = new Gson();
				try {
					FileUtils.write(file, gson.toJson(messagesToSave), false);
					logger.warn("MQTT backup on file - created backup on file "+file.getAbsolutePath()+" for "+messagesToSave.size()+" messages for Mqtt service with id: "+serviceId);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			} 
			else if (messagesToSave != null && file.exists()) {
				try {
					FileUtils.write(file, new Gson().toJson(messagesToSave), false);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			try {
				// Five minutes, 300000 ms.
				Thread.sleep(1000 * 60 * 5);
			} catch (InterruptedException e) {
				interrupted = true;
				logger.warn("Thread interrupted");
			}
		}
	}	
	
	/**
	 * Sets the flag before interrupting, so a sleeping thread wakes at once and the loop ends
	 * instead of waiting out the sleep.
	 */
	public void dispose() {
		interrupted = true;
		interrupt();
	}
}
