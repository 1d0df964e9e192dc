/*
 * Deletes log data older than the day count given at construction, and compacts the H2 database
 * when rows were removed.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe per la cancellazione dei dati in DB in base alla licenza
 */
public class H2DBCleanerByDate implements Runnable {
	
	private final static Logger logger = LoggerFactory.getLogger(H2DBCleanerByDate.class);
	private Integer logDayCount;
	
	public H2DBCleanerByDate(int logDayCount){
		this.logDayCount = logDayCount;
	}

	@Override
	public void run() {
		Calendar cal = Calendar.getInstance();
	    // The cutoff is now minus logDayCount days at the same time of day. For example, 30 puts
	    // the cutoff at this moment 30 days ago.
	    cal.add(Calendar.DATE, -logDayCount);
		logger.info("Avvio della procedura di cancellazione dei logdata precedenti a "+ new Date(cal.getTimeInMillis()).toLocaleString());
		try {
			if(LogDataDAO.deleteOldRowsByDate(cal.getTime())){
				H2ConnectionFactory.compactDB();
			}
		} catch (Throwable e) {
			// Catching every Throwable keeps the daily schedule alive, because a
			// ScheduledExecutorService stops repeating a task once it throws.
			logger.error("Errore imprevisto durante il clean dei dati nel DB", e);
		}
	}

}
