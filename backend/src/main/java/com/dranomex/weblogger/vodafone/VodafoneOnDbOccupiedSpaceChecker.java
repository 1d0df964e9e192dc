package com.dranomex.weblogger.vodafone;

import com.dranomex.weblogger.dao.VodafoneDAO;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che si occupa di controllare lo spazio 
 * occupato dai log nel database. Se lo spazio (in MB) 
 * è maggiore di 1/2 di maxSize, vengono cancellati i 
 * OLD_MESSAGES_TO_DELETE log più vecchi del servizio
 * */
public class VodafoneOnDbOccupiedSpaceChecker implements Runnable {

	protected static final Logger logger = LoggerFactory.getLogger(VodafoneOnDbOccupiedSpaceChecker.class);
	
	private int maxSize = 0;
	private int serviceId;
	private int OLD_MESSAGES_TO_DELETE = 20000;
	
	
	public VodafoneOnDbOccupiedSpaceChecker(int serviceId, int maxSize) {
		this.maxSize = maxSize;
		this.serviceId = serviceId;
	}
	
	@Override
	public void run() {
		
		try {
			int size = VodafoneDAO.getTableSize();
			logger.info("Cancello il log di Thingworx più vecchi dal database per il servizio "+serviceId);
			// Compared in whole MB after integer division. With maxSize 100, deletion starts at 51
			// MB and removes the service's 20000 oldest rows.
			if((size/(1024*1024)) > maxSize/2) {
				VodafoneDAO.deleteOldestElements(OLD_MESSAGES_TO_DELETE,serviceId);	
				logger.info("Cancellazione log riuscita per il servizio "+serviceId);
			}
				
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}	
		
	}

}
