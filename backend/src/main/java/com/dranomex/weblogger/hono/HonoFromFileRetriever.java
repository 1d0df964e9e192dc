package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.services.hono.HonoMsg;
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

/**
 * The thread to retrieve messages from backup: at startup,
 * messages stored on files are recovered and restored on Hono queue.
 */
public class HonoFromFileRetriever extends Thread {

	/** The logger. */
	protected static final Logger logger = LoggerFactory.getLogger(HonoFromFileRetriever.class);

	/** The queue for messages to send */
	private LinkedBlockingDeque<HonoMsg> messagesQueue;

	/** The service id */
	private int serviceId;

	/**
	 * Instantiates a new hono from file retriever.
	 *
	 * @param messagesQueue the messages queue
	 * @param serviceId the service id
	 */
	public HonoFromFileRetriever(LinkedBlockingDeque<HonoMsg> messagesQueue, int serviceId) {
		this.messagesQueue = messagesQueue;
		this.serviceId = serviceId;
	}

	/*
	 *  (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {

		// Same name HonoOnFileBackupper writes, relative to the working directory, one file per
		// service id.
		File file = new File("honoQuequeBackupFile_" + serviceId);

		if(file.exists()) {
			logger.info("Hono restore queue from file - starting retrieving backup from file for Hono service with id: "
					+ serviceId);

			try {
				Gson gson = new Gson();
				// The TypeToken keeps the element type, so Gson yields HonoMsg items rather than
				// generic maps.
				Type serializedType = new TypeToken<ArrayList<HonoMsg>>(){}.getType();
				String serializedJsonString = FileUtils.readFileToString(file);
				List<HonoMsg> retrieved = gson.fromJson( serializedJsonString, serializedType);
				// Gson returns null for empty content; then nothing is added.
				if(retrieved != null) {
					messagesQueue.addAll(retrieved);
				}
				logger.info("Hono restore queue from file - restored " + retrieved.size()  + " messages from backup file " +
						file.getAbsolutePath() + " for Hono service with id: " + serviceId);

			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			finally {
				// Deleted in finally, whether or not the restore succeeded, so the same backup is
				// never replayed on a later start.
				FileUtils.deleteQuietly(file);
				logger.info("Backup file " + file.getAbsolutePath() + " deleted");
			}

		}

	}

}
