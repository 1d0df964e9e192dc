/*
 * Trims old rows when the MQTT log table grows large: if the table size divided by 1048576 exceeds
 * half of maxSize, the 20000 oldest rows of the service are deleted. SQL errors are only logged.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.dao.MqttDAO;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsOnDbOccupiedSpaceChecker implements Runnable{

	private int maxSize = 0;

	private int serviceId;

	protected static final Logger logger = LoggerFactory.getLogger(AwsOnDbOccupiedSpaceChecker.class);

	private int OLD_MESSAGES_TO_DELETE = 20000;

	public AwsOnDbOccupiedSpaceChecker(int serviceId, int maxSize){
		this.maxSize = maxSize;
		this.serviceId = serviceId;
	}

	@Override
	public void run() {
		try {
			int size = MqttDAO.getTableSize();
			logger.info("Cancello il log di Aws pi\u00f9 vecchi dal database per il servizio " + serviceId);
			// Both sides use integer division: a size of 3,000,000 gives 2 and a maxSize of 4
			// gives 2, so 2 > 2 is false and nothing is deleted.
			if (size/1048576 >maxSize/2) {
				MqttDAO.deleteOldestElements(OLD_MESSAGES_TO_DELETE, serviceId);
				logger.info("Cancellazione log riuscita per il servizio " + serviceId);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}
	}

}
