/*
 * Restores MongoDB messages that were saved to disk for one service. Run as a thread, it reads a
 * JSON array file named after the service id and deserializes it with Gson into MongodbMsgDAO
 * objects. It appends them to the shared deque and then deletes the file, whether or not the
 * restore succeeded.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.model.entity.MongodbMsgDAO;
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

public class MongodbFromFileRetriever extends Thread {
	protected final static Logger logger = LoggerFactory.getLogger(MongodbFromFileRetriever.class);
	
	private LinkedBlockingDeque<MongodbMsgDAO> messagesQueue;
	private int serviceId;
	
	public MongodbFromFileRetriever(LinkedBlockingDeque<MongodbMsgDAO> messagesQueue, int serviceId) {
		super();
		this.messagesQueue = messagesQueue;
		this.serviceId = serviceId;
	}

	@Override
	public void run() {
		// A relative path, resolved against the process working directory; for example, service 7
		// reads mongodbQuequeBackupFile_7.
		String mongodbQuequeBackupFile = "mongodbQuequeBackupFile_" + serviceId;
		File file = new File(mongodbQuequeBackupFile);
    	if (file.exists()) {
        	logger.info("mongodb restore queue from file - starting retrieving backup from file for mongodb service with id: "+serviceId);
		    try {
		    	// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		    	// MongodbMsgDAO objects rather than maps.
		    	Type serializedType = new TypeToken<ArrayList<MongodbMsgDAO>>(){}.getType();
				String serializedJsonString = FileUtils.readFileToString(file);
				List<MongodbMsgDAO> retrieved = new Gson().fromJson(serializedJsonString, serializedType);
				// Gson returns null for an empty file, and then nothing is queued.
				if (retrieved != null) {
					// Restored messages go to the tail, after any messages already queued.
					messagesQueue.addAll(retrieved);
					logger.info("mongodb restore queue from file - restored "+retrieved.size()+" messages from backup file "+file.getAbsolutePath()+" for mongodb service with id: "+serviceId);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				// Deletion sits in finally, so the file is removed even when reading or parsing
				// fails; a corrupt backup is lost rather than retried on the next start.
				FileUtils.deleteQuietly(file);		
				logger.info("Backup file "+file.getAbsolutePath()+" deleted");
			}
		}
	}

}
