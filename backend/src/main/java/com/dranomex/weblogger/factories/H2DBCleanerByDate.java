package com.dranomex.weblogger.factories;

import com.dranomex.weblogger.dao.LogDataDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pulisce il DB tenendo i log di un numero di giorni pari al valore passato al costruttore.
 */
public class H2DBCleanerByDate implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(H2DBCleanerByDate.class);

	/** Numero di giorni per la data di conservazione dati */
	private Integer logDayCount;

	public H2DBCleanerByDate(int logDayCount) {
		this.logDayCount = logDayCount;
	}

	@Override
	public void run() {
		Calendar cal = Calendar.getInstance();
		// Cutoff is now minus logDayCount days at the same clock time, e.g. 30 keeps the last 30
		// days.
		cal.add(Calendar.DAY_OF_MONTH, -logDayCount);

		try {

			long oldestData = LogDataDAO.getOldestTimestamp();
			// Deletes only when the oldest row is before the cutoff, avoiding an empty delete
			// pass.
			if (oldestData < cal.getTimeInMillis()) {
				logger.info("Starting deletion of data older than " + (new Date(cal.getTimeInMillis())).toLocaleString());
				LogDataDAO.deleteOldRowsByDate(cal.getTime());
			} else {
				logger.info("There is no data older than {}. Skipping deletion to next round", new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime()));
			}
		} catch (Throwable e) {
			logger.error("Error cleaning old logdata: " + e.getMessage());
		}
	}
}
