package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.TeamviewerMessagesRepository;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.TeamviewerMsgDAO;
import com.dranomex.weblogger.properties.Props;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check the occupied space in db of stored Json messages of {@link TeamviewerMsgBean} beans and by configuration cleans the oldest ones.
 *
 */
public class TeamviewerOnDbOccupiedSpaceChecker implements Runnable {
	
	/** Logger */
	protected static final Logger logger = LoggerFactory.getLogger(TeamviewerOnDbOccupiedSpaceChecker.class);
	
	/** Repository object */
	private TeamviewerMessagesRepository repo = WebLoggerRegistry.get(JPARepositoryRegistry.class).getTeamviewerMessagesRepository();
	
	/** Value of the maximum space of db occupied in bytes, fetched at every run of scheduled task */
	private Long maxSizeInBytes;

	/**
	 * Checks the occupied space in db and by configuration cleans the oldest messages (default maximum: 500 MB).
	 */
	@Override
	public void run() {
		try {
			// The property is reread on every run, so a changed limit applies without a restart.
			Integer max = Properties.exists(Props.MAX_TEAMVIEWER_MESSAGES_SPACE_ON_DISK_IN_MB.name()) ? Properties.getIntegerProperty(Props.MAX_TEAMVIEWER_MESSAGES_SPACE_ON_DISK_IN_MB.name()) : null;
			// The conditional is typed long, so the product is computed in long. The default gives
			// 500 * 1024 * 1024 = 524,288,000 bytes; 4096 MB would overflow an int.
			this.maxSizeInBytes = (max != null ? max.intValue() : 500L) * 1024L * 1024L;
			
			long spaceOccupied = repo.diskSpace();
			logger.debug("Check Teamviewer messages on db: actual disk space:"+spaceOccupied+" bytes. "
					+ "Max size configured on disk: " + maxSizeInBytes + " bytes");
			
			if(spaceOccupied >= maxSizeInBytes) {
				logger.debug("Max space for teamviewer messages reached! Deleting old messages...");
				// One batch is deleted per run. If space is still over the limit, the next run
				// deletes another.
				List<TeamviewerMsgDAO> toDelete = repo.findAllTeamviewerMessagesLimited30000();
				for(TeamviewerMsgDAO msg : toDelete) {
					repo.delete(msg);
				}
				logger.debug("Old teamviewer messages deleted");
			}
		} catch (Exception e) {
			// If a ScheduledExecutorService runs this task, an exception escaping run() would
			// cancel all later runs.
			logger.error(e.getMessage());
		}
	}

}
