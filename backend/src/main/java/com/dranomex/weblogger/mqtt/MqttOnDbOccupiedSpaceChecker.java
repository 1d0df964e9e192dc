/*
 * Runnable that limits the database space taken by stored MQTT messages. It reads the configured
 * limit in megabytes, using 500 when none is set, and converts it to bytes. When the size reported
 * by the repository reaches the limit, it deletes one batch from findAllMqttMessagesLimited30000,
 * one entity at a time. Any exception is logged by message only and never reaches the caller.
 */
package com.dranomex.weblogger.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.MqttMessagesRepository;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.MqttMsgDAO;
import com.dranomex.weblogger.properties.Props;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttOnDbOccupiedSpaceChecker implements Runnable {

	protected static final Logger logger = LoggerFactory.getLogger(MqttOnDbOccupiedSpaceChecker.class);
	
	/**
	 * Looked up when the object is created, so the registry must already hold
	 * JPARepositoryRegistry at that point.
	 */
	private MqttMessagesRepository repo = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMqttMessagesRepository();
	
	private Long maxSizeInBytes;
	
	@Override
	public void run() {
		try {
			//Max size of messages on the database is 500MB (if not set)
			Integer max =  Properties.exists(Props.MAX_MQTT_MESSAGES_SPACE_ON_DISK_IN_MB.name()) ? Properties.getIntegerProperty(Props.MAX_MQTT_MESSAGES_SPACE_ON_DISK_IN_MB.name()) : null;
			// Worked out in long arithmetic so large limits do not overflow int: unset gives 500 *
			// 1024 * 1024 = 524,288,000 bytes, and a setting of 4096 gives 4,294,967,296.
			maxSizeInBytes =  (max != null ? max : 500l) * 1024l * 1024l;  
			long spaceOccupied = repo.diskSpace();
			logger.info("Check Mqtt messages on db: actual disk space:" + spaceOccupied + " bytes. Max size configured on disk: " + maxSizeInBytes + " bytes");
			// The check is inclusive, so a size exactly at the limit triggers deletion. Only one
			// batch is removed per run, so the size can stay above the limit until a later run.
			if(spaceOccupied >= maxSizeInBytes) {
				logger.warn("Max space for mqtt messages reached! Deleting old messages...");
				
				List<MqttMsgDAO> daosToDelete = repo.findAllMqttMessagesLimited30000();
				for(MqttMsgDAO dao : daosToDelete) {
					repo.delete(dao);
				}
				
				logger.warn("Old mqtt messages deleted");
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

}
