/*
 * Caps the disk space used by stored Hono messages. Each run reads the limit in megabytes and
 * compares it with the space the repository reports. When the limit is reached, it fetches a batch
 * of stored messages and deletes them one by one; any exception is logged and ends the run.
 */
package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.HonoMessagesRepository;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.HonoMsgDAO;
import com.dranomex.weblogger.properties.Props;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HonoOnDbOccupiedSpaceChecker checks occupied space to avoid to reach a maximum:
 * if so, deletes old messages
 */
public class HonoOnDbOccupiedSpaceChecker implements Runnable {

	/** The logger. */
	protected static final Logger logger = LoggerFactory.getLogger(HonoOnDbOccupiedSpaceChecker.class);
	private HonoMessagesRepository repo = WebLoggerRegistry.get(JPARepositoryRegistry.class).getHonoMessagesRepository();
	private Long maxSizeInBytes; 

	public HonoOnDbOccupiedSpaceChecker() {	}

	public void run() {
		try {
			Integer max = Properties.exists(Props.MAX_HONO_MESSAGES_SPACE_ON_DISK_IN_MB.name()) ? 
					Properties.getIntegerProperty(Props.MAX_HONO_MESSAGES_SPACE_ON_DISK_IN_MB.name()) : null;
					// Without the property the limit is 500 MB, that is 500*1024*1024 = 524288000
					// bytes. The long factor keeps large settings such as 3000 MB (3145728000
					// bytes) from overflowing int.
					maxSizeInBytes = (max != null ? max : 500) * 1024L * 1024L;
					long spaceOccupied = repo.diskSpace();

					logger.info("Check Hono messages on db: actual disk space:" + spaceOccupied + 
							" bytes. Max size configured on disk: " +  maxSizeInBytes  + " bytes");
					// Reaching the limit exactly also triggers deletion.
					if(spaceOccupied >= maxSizeInBytes) {
						logger.warn("Max space for Hono messages reached! Deleting old messages...");
						List<HonoMsgDAO> toDelete = repo.findAllHonoMessagesLimited30000();
						// Only one fetched batch is removed per call, so usage can still be above
						// the limit when run returns.
						for(HonoMsgDAO msg : toDelete) {
							repo.delete(msg);
						}

						logger.warn("Old Hono messages deleted");
					}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}
