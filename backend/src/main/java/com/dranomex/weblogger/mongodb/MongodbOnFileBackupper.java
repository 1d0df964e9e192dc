package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.model.entity.MongodbMsgDAO;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every five minutes, snapshots the shared message queue as JSON to a file named after the service
 * id while more than five messages are waiting; otherwise an existing snapshot is refreshed with the
 * current queue contents.
 */
public class MongodbOnFileBackupper extends Thread{

	protected final static Logger logger = LoggerFactory.getLogger(MongodbOnFileBackupper.class);
	private LinkedBlockingDeque<MongodbMsgDAO> messagesToSave;
	private int serviceId;
	private boolean interrupted = false;

	public MongodbOnFileBackupper(LinkedBlockingDeque<MongodbMsgDAO> messagesQueue, int serviceId) {
		this.messagesToSave = messagesQueue;
		this.serviceId = serviceId;
	}

	@Override
	public void run() {
		String mongodbBackupFile = "mongodbQuequeBackupFile_" + serviceId;
		File file = new File(mongodbBackupFile);
		while(!interrupted) {
			if(messagesToSave != null && messagesToSave.size() > 5) {
				logger.warn("mongodb backup on file - starting create backup on file for mongodb service with id: " + serviceId);
				Gson gson = new Gson();
				try {
					// Append is false, so each snapshot overwrites the previous file and the file
					// holds only the latest queue contents.
					FileUtils.write(file, gson.toJson(messagesToSave), false);
					logger.warn("mongodb backup on file - created backup on file " + file.getAbsolutePath() + " for " + messagesToSave.size() + " messages for mongodb service with id: " + serviceId);
				}
				catch(Exception e) {
					logger.error(e.getMessage());
				}
			}
			else if(messagesToSave != null && file.exists()) {
				try {
					FileUtils.write(file, new Gson().toJson(messagesToSave), false);
				}
				catch(Exception e) {
					logger.error(e.getMessage());
				}
			}
			try {
				Thread.sleep(5 * 60 * 1000);
			} catch (InterruptedException e) {
				// The interrupt arrives during sleep, so this flag is what actually ends the loop.
				interrupted = true;
				logger.warn("Thread interrupted");
			}
		}
	}

	public void dispose() {
		interrupted = true;
		// wakes the backup thread from its sleep so that it can terminate
		interrupt();
	}
}
