/*
 * Runs as a background thread that, every five minutes, writes the shared message queue for one
 * service to a JSON file. CumulocityFromFileRetriever later reads that file back and deletes it.
 * Messages are serialized but not removed from the queue. dispose stops the loop.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulocityOnFileBackupper extends Thread {
	protected static final Logger logger = LoggerFactory.getLogger(CumulocityOnFileBackupper.class);


	private LinkedBlockingDeque<MqttMsg> messagesToSave;
	private int serviceId;
	private boolean interrupted = false;


	public CumulocityOnFileBackupper(LinkedBlockingDeque<MqttMsg> messagesQueue, int serviceId) {
		super();
		this.messagesToSave = messagesQueue;
		this.serviceId = serviceId;
	}

	public void run() {

		String CUMULOCITY_QUEQUE_BACKUP_FILE =  "cumulocityQuequeBackupFile_" + this.serviceId;
		File file = new File(CUMULOCITY_QUEQUE_BACKUP_FILE);
		while (interrupted == false) {
			// A backup is written only when the queue holds more than five messages, so at six or
			// more. The first check happens immediately when the thread starts.
			if (messagesToSave !=null && (messagesToSave.size() > 5)) {
				logger.warn("MQTT backup on file - " + "starting create backup on file for Mqtt service with id: " + this.serviceId);
				Gson gson = new Gson();
				try {
					// The false flag overwrites the file rather than appending to it, so the file
					// reflects only the latest snapshot.
					FileUtils.write(file, gson.toJson(messagesToSave), false );
					logger.warn("MQTT backup on file - " + "created backup on file " + file.getAbsolutePath() +" for " + messagesToSave.size() + " messages for Mqtt service with id: " + this.serviceId);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			try {
				// 5 minuti di sonno
				Thread.sleep(300000);
			} catch (InterruptedException e) {
				// An interrupt during the sleep ends the loop after this pass.
				interrupted = true;
				logger.warn("Thread interrupted");
			}
		}


	}

	public void dispose() {
		// The flag is set before the interrupt so the loop exits whether the thread is sleeping or
		// in the middle of writing.
		interrupted = true;
		this.interrupt();
	}

}
