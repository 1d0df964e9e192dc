/*
 * Caps the disk space taken by stored MongoDB messages. Each run reads the limit in MB from the
 * properties, converts it to bytes and asks the repository how much space the messages occupy. If
 * usage has reached the limit, it deletes the batch returned by findAllMongodbMessagesLimited30000
 * one entity at a time. Freeing more than one batch takes repeated runs.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.MongodbMessagesRepository;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.MongodbMsgDAO;
import com.dranomex.weblogger.properties.Props;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongodbOnDbOccupiedSpaceChecker implements Runnable {

	protected final static Logger logger = LoggerFactory.getLogger(MongodbOnDbOccupiedSpaceChecker.class);
	
	/**
	 * Looked up when the checker is constructed, so the JPA repository registry must already be in
	 * WebLoggerRegistry by then.
	 */
	private MongodbMessagesRepository repo = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMongodbMessagesRepository();
	private Long maxSizeInBytes;
	
	@Override
	public void run() {
		try {
			Integer max = Properties.exists(Props.MAX_MONGODB_MESSAGES_SPACE_ON_DISK_IN_MB.name()) ? Properties.getIntegerProperty(Props.MAX_MONGODB_MESSAGES_SPACE_ON_DISK_IN_MB.name()) : null;
			// The 500L operand makes the arithmetic long, so it cannot overflow int: a configured
			// 100 gives 100 × 1024 × 1024 = 104857600 bytes, and a missing property gives 500 MB =
			// 524288000 bytes.
			maxSizeInBytes = ((max != null ) ? max : 500L) * 1024L * 1024L ; //500 Megabytes in bytes as default value
			long spaceOccupied = repo.diskSpace();

			logger.debug("Check Mongodb messages on db: actual disk space:"+spaceOccupied+" bytes. Max size configured on disk: " + maxSizeInBytes + " bytes");
			// Equality counts as full, so deletion starts as soon as usage reaches the limit.
			if (spaceOccupied >= maxSizeInBytes) {
				logger.debug("Max space for Mongodb messages reached! Deleting old messages...");
				List<MongodbMsgDAO> toDelete = repo.findAllMongodbMessagesLimited30000();
				for (MongodbMsgDAO msg : toDelete)
					repo.delete(msg);
				logger.debug("Old Mongodb messages deleted");
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so run always returns normally; under a
			// ScheduledExecutorService, a thrown exception would cancel later runs.
			logger.error(e.getMessage());
		}
	}

}
