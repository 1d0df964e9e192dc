package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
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
 * Retriever of the backup of the queue of messages stored in the linked blocking deque <code>messagesQueue</code> of the {@link TeamviewerService} service.
 * 
 * 
 */
public class TeamviewerFromFileRetriever extends Thread {
	
	/** Logger */
	protected static final Logger logger = LoggerFactory.getLogger(TeamviewerFromFileRetriever.class);
	
	/** Queue of messages */
    private LinkedBlockingDeque<TeamviewerMsgBean> messagesQueue;
    
    /** Id of the Teamviewer service attached to this instance of <code>TeamviewerFromFileRetriever</code> */
    private int serviceId;

	/**
	 * Constructor of class <code>TeamviewerFromFileRetriever</code>
	 * @param messagesQueue The linked blocking deque where restore the messages backup
	 * @param serviceId Id of the Teamviewer service attached to this instance of <code>TeamviewerFromFileRetriever</code>
	 */
	public TeamviewerFromFileRetriever(LinkedBlockingDeque<TeamviewerMsgBean> messagesQueue, int serviceId) {
        this.messagesQueue = messagesQueue;
        this.serviceId = serviceId;
    }

	/**
	 * Overriding of the <code>run()</code> method of the Java Thread class.<br>
	 * Retrieves the backup from file, restores the linked blocking deque of messages and deletes the backup file.
	 */
	@Override
	public void run() {
		// The name must match the one TeamviewerOnFileBackupper writes. There is one file per
		// service id, resolved against the process working directory.
		String teamviewerQuequeBackupFile = "teamviewerQuequeBackupFile_" + serviceId;
		File file = new File(teamviewerQuequeBackupFile);
		if(file.exists()) {
			logger.info("TEAMVIEWER restore queue from file - starting retrieving backup from file for Teamviewer service with id: " + this.serviceId);
			try {
				Type collectionType = new TypeToken<ArrayList<TeamviewerMsgBean>>() {}.getType();
				String serializedJsonString = FileUtils.readFileToString(file);
				// Gson returns null for empty file content, so an empty backup restores nothing
				// and is still deleted.
				List<TeamviewerMsgBean> retrieved = new Gson().fromJson(serializedJsonString, collectionType);
				if(retrieved != null) {
					// Restored messages are appended at the tail, after anything already queued
					// since startup.
					messagesQueue.addAll(retrieved);
					logger.info("TEAMVIEWER restore queue from file - restored " + retrieved.size() + " messages from backup file " + file.getAbsolutePath() 
						+ " for Teamviewer service with id: " + this.serviceId);
				}
			} catch(Exception e) {
				logger.error(e.getMessage());
			} finally {
				// Deleting in finally discards a backup that failed to read or parse, so a corrupt
				// file is never retried on the next start.
				FileUtils.deleteQuietly(file);
				logger.info("Backup file " + file.getAbsolutePath() + " deleted");
			}
		}
	}

}
