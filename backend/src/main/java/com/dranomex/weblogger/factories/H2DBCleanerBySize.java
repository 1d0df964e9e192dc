/*
 * Compares the H2 database file size with a configured disk limit and, when the file is larger,
 * asks LogDataDAO to delete a fixed batch of rows. Only one batch is removed per run, so a
 * database far over the limit shrinks across several scheduled runs.
 */
package com.dranomex.weblogger.factories;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controlla la dimensione del DB ed  in caso lo pulisce, rimuovendo {@link #ROWS_TO_DELETE} righe alla volta
 *
 */
public class H2DBCleanerBySize implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(H2DBCleanerBySize.class);

	private int ROWS_TO_DELETE = 5_000_000;

	@Override
	public void run() {
		logger.info("Running H2 DB cleaner by size");

		try {
			long dbSizeInBytes = H2ConnectionFactory.getDBFileSize();

			// MAX_OCCUPATION_DISK is given in megabytes (default 3000) and turned into bytes, e.g.
			// 3000 * 1024 * 1024 = 3,145,728,000.
			long maxOccupationOnDiskInBytes = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
					.getLong("MAX_OCCUPATION_DISK", 3000L) * 1024l * 1024l;

			logger.info("Actual size on disk: {}Mb; max occupation: {}Mb", dbSizeInBytes / 1024l / 1024l, maxOccupationOnDiskInBytes / 1024l / 1024l);

			if (dbSizeInBytes > maxOccupationOnDiskInBytes) {
				logger.info("Running thread for deleting old rows...");
				LogDataDAO.deleteOldRowsByAmount(ROWS_TO_DELETE);
			} else {

				logger.info("There is still free space on disk. Skipping deletion to next round");
			}
		} catch (Exception  e) {
			// Catching here stops a failure from ending the fixed-delay schedule, which drops
			// later runs once a task throws.
			logger.error("Error cleaning old logdata: " + e.getMessage());
		}

	}
}
