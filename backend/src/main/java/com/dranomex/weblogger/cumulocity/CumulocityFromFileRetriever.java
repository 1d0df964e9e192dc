/*
 * Restores queued MQTT messages for one service from a JSON backup file. When the thread runs, it
 * reads the whole file, parses it with Gson as a list of MqttMsg, and appends the entries to the
 * shared queue. It then deletes the file, so each backup is replayed at most once.
 */
package com.dranomex.weblogger.cumulocity;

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

public class CumulocityFromFileRetriever extends Thread {
	protected static final Logger logger = LoggerFactory.getLogger(CumulocityFromFileRetriever.class);


	private LinkedBlockingDeque<MqttMsg> messagesQueue;
	private int serviceId;


	public CumulocityFromFileRetriever(LinkedBlockingDeque<MqttMsg> messagesQueue, int serviceId) {
		super();
		this.messagesQueue = messagesQueue;
		this.serviceId = serviceId;
	}

	public void run() {
		// Relative to the working directory. For example, service 3 reads cumulocityQuequeBackupFile_3,
		// the file CumulocityOnFileBackupper writes.
		String MQTT_QUEQUE_BACKUP_FILE = "cumulocityQuequeBackupFile_" + this.serviceId;

		File file = new File(MQTT_QUEQUE_BACKUP_FILE);
		if (file.exists()) {
			logger.info("MQTT restore queue from file - " + "starting retrieving backup from file for Mqtt service with id: " + this.serviceId);
			try {
				Gson gson = new Gson();
				Type serializedType = new TypeToken<ArrayList<MqttMsg>>(){}.getType();
				String serializedJsonString = FileUtils.readFileToString(file);
				// Gson returns null for an empty file, so the null check skips adding anything in
				// that case.
				List<MqttMsg> retrieved = gson.fromJson(serializedJsonString, serializedType);
				if (retrieved != null) {
					// addAll appends to the tail of the queue. Messages already queued keep their
					// place ahead of the restored ones.
					messagesQueue.addAll(retrieved);
					logger.info("MQTT restore queue from file - " + "restored " + retrieved.size() + " messages from backup file " + file.getAbsolutePath() + " for  for Mqtt service with id: " + this.serviceId);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				// The file is deleted even when reading or parsing fails, so an unreadable backup
				// is discarded rather than retried.
				FileUtils.deleteQuietly(file);
				logger.info("Backup file " + file.getAbsolutePath() + " deleted");
			}
		}
	}


}
