/*
 * Deletes the oldest log rows in batches while the H2 file is larger than MAX_OCCUPATION_DISK
 * megabytes. Each run then schedules a new instance of this class, so every run decides when the
 * next one happens.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe per la cancellazione dei dati in base allo spazio occupato su disco
 */
public class H2DBCleanerBySize implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(H2DBCleanerBySize.class);
	private int MAX_ROWS_NUMBER = 1000000;

	@Override
	public void run() {
		logger.info("Running H2DBCleanerBySize to delete old data");

		double samplingPeriod = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("SAMPLING_PERIOD", 5 * 60);
		double variablesEnabledNumber = WebLoggerRegistry.get(XvarService.class).getGlobalIds(true).size();
		// Rows per second is enabled variables divided by SAMPLING_PERIOD. For example, 100
		// variables every 300 s give about 0.333 rows/s.
		double rowsPerSecond = variablesEnabledNumber / samplingPeriod;

		Double millisecondsForMaxRows = (MAX_ROWS_NUMBER / rowsPerSecond) * 1000;
		// The wait is two thirds of the time needed to write MAX_ROWS_NUMBER rows. At 0.333 rows/s
		// that time is 3e9 ms, so the wait is about 2e9 ms. With no enabled variables, the wait is
		// one sampling period instead.
		Double waitingTime = rowsPerSecond > 0 ? millisecondsForMaxRows * (2d / 3) : samplingPeriod * 1000;

		try {
			long dbSizeInBytes = H2ConnectionFactory.getDBFileSize();
			// This equals the rows written during the wait: about 666,666 whenever the rate is
			// positive, and 0 with no variables.
			long rowsTodelete = (long) (waitingTime * rowsPerSecond / 1000D);
			// MAX_OCCUPATION_DISK is in megabytes, with a default of 5120 (5 GiB).
			long maxOccupationOnDiskInBytes = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("MAX_OCCUPATION_DISK", 5L * 1024L) * 1024L * 1024L; //in bytes
			if (dbSizeInBytes > maxOccupationOnDiskInBytes) {
				if (rowsTodelete > MAX_ROWS_NUMBER)
					rowsTodelete = MAX_ROWS_NUMBER;
				logger.info("Has been calculated to delete " + rowsTodelete + " rows in this iteration");
				if (LogDataDAO.deleteOldRowsByAmount(rowsTodelete)) {
					H2ConnectionFactory.compactDB();
				}
			}

		} catch (Exception e) {
			logger.error("Error cleaning old logdata: " + e.getMessage());
		} finally {
			// The finally block reschedules even after an error, as a one-shot task, so the chain
			// of runs keeps going.
			logger.info("Rescheduling H2DBCleanerBySize for running in " + waitingTime / 1000 + " seconds");
			WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new H2DBCleanerBySize(), waitingTime.longValue(),
					TimeUnit.MILLISECONDS);
		}

	}

}
