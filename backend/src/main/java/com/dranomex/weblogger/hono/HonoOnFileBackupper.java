package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.services.hono.HonoMsg;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The thread to backup messages to file: periodically messages stored in memory for sending
 * are backupped on a backup file. The copy on disk is a safe way to keep messages if crash or
 * failures occur.
 */
public class HonoOnFileBackupper extends Thread {



	/** The logger. */
	protected static final Logger logger = LoggerFactory.getLogger(HonoOnFileBackupper.class);

	/** The interrupted flag. */
	private boolean interrupted = false;


	private LinkedBlockingDeque<HonoMsg> messagesToSave;
	/** The service id */
	private int serviceId;

	/**
	 * Instantiates a new hono on file backupper.
	 *
	 * @param messagesQueue the messages deque 
	 * @param serviceId the service id
	 */
	public HonoOnFileBackupper(LinkedBlockingDeque<HonoMsg> messagesQueue, int serviceId) {
		this.messagesToSave = messagesQueue;
		this.serviceId = serviceId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void run() {

		// Must match the name HonoFromFileRetriever reads at startup.
		File file = new File("honoQuequeBackupFile_" + serviceId);

		while(!interrupted) {

			// With five or fewer queued messages nothing is written, and any earlier backup file
			// stays as it is.
			if (messagesToSave != null && messagesToSave.size() > 5) {
				logger.warn("Hono backup on file - starting create backup on file for Hono service with id: " 
						+ serviceId);
				try {
					// Overwrites the file with the whole current queue as a JSON array. The
					// deque's weakly consistent iterator lets Gson read it while other threads add
					// or remove.
					FileUtils.write(file, new Gson().toJson(messagesToSave), false);
					logger.warn("Hono backup on file - created backup on file " + file.getAbsolutePath() + " for " + messagesToSave.size() + 
							" messages for Hono service with id: " + serviceId);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}

			}
			try {
				// A backup at most every 5 minutes (300,000 ms).
				Thread.sleep(5*60*1000);
			} catch (InterruptedException e) {
				// Unlike HonoChecker, an interrupt alone stops this loop.
				interrupted = true;
				logger.warn("Thread interrupted");
			}
		}
	}
	
    /**
     * Dispose the object.
     */
    public void dispose()
    {
        // The flag is set as well as the interrupt, so a thread that is not sleeping also stops
        // after its current cycle.
        interrupted = true;
        //interrupt thread
        interrupt();
    }
}
