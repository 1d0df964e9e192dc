package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backupper on file of the the queue of messages stored in the linked blocking deque <code>messagesQueue</code> of the {@link TeamviewerService} service,
 * performed every 5 minutes while the queue holds more than 5 messages or a backup file already exists.
 * 
 * 
 */
public class TeamviewerOnFileBackupper extends Thread {
	
	/** Logger */
	protected static final Logger logger = LoggerFactory.getLogger(TeamviewerOnFileBackupper.class);
	
	/** Queue of messages */
    private LinkedBlockingDeque<TeamviewerMsgBean> messagesToSave;
    
    /** Id of the Teamviewer service attached to this instance of <code>TeamviewerOnFileBackupper</code> */
    private int serviceId;
    
    /** Flag for the on-going state of the thread */
   private boolean interrupted = false;

	/**
	 * Constructor of class <code>TeamviewerOnFileBackupper</code>
	 * @param messagesQueue The deque of messages to be saved to file
	 * @param serviceId Id of the Teamviewer service attached to this instance of <code>TeamviewerOnFileBackupper</code>
	 */
	public TeamviewerOnFileBackupper(LinkedBlockingDeque<TeamviewerMsgBean> messagesQueue, int serviceId) {
		this.messagesToSave = messagesQueue;
		this.serviceId = serviceId;
	}

	/**
	 * Overriding of the <code>run()</code> method of the Java Thread class.<br>
	 * Performs an on-disk backup of queue of messages.
	 */
	@Override
	public void run() {
		// This is the same file name TeamviewerFromFileRetriever reads and deletes at startup.
		String teamviewerBackupFile = "teamviewerQuequeBackupFile_" + this.serviceId;
		File file = new File(teamviewerBackupFile);
		while(!interrupted) {
			// With 5 or fewer messages only an earlier backup file is refreshed, so messages sent
			// since are not restored again.
			if(messagesToSave != null && messagesToSave.size() > 5) {
				logger.warn("TEAMVIEWER backup on file - starting create backup on file for Teamviewer service with id: " + this.serviceId);
				Gson gson = new Gson();
				try {
					// false overwrites the file, so it holds only the latest snapshot of the
					// deque.
					FileUtils.write(file, gson.toJson(messagesToSave), false);
					logger.warn("TEAMVIEWER backup on file - created backup on file " + file.getAbsolutePath() + " for " + messagesToSave.size() + 
						" messages for Teamviewer service with id: " + this.serviceId);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			else if(messagesToSave != null && file.exists()) {
				try {
					FileUtils.write(file, new Gson().toJson(messagesToSave), false);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			try {
				// 300000 ms = 5 minutes between snapshots.
				Thread.sleep(300000);
			} catch (InterruptedException e) {
				// Catching the exception clears the thread's interrupt status, so the flag is what
				// ends the loop.
				this.interrupted = true;
				logger.warn("Thread interrupted");
			}
		}
	}
	
	/**
	 * Dispose this instance, stopping the thread
	 */
	public void dispose() {
		// Setting the flag first ends the loop even if the interrupt arrives while writing rather
		// than sleeping.
		this.interrupted = true;
		interrupt();
	}

}
