/*
 * Schedules the H2 database tasks on the shared executor. These are a daily date-based cleaner
 * when the license gives a number of log days, the self-rescheduling size-based cleaner, and the
 * periodic H2Logger.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class H2DBThreadsFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(H2DBThreadsFactory.class);

	public static void scheduleAllH2DBThreads() {
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		Integer samplingPeriodvalue = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("SAMPLING_PERIOD",5*60);
		try {
			// A null day count, or any error while parsing the license, only skips the date
			// cleaner; the other tasks are still scheduled.
			Integer logDayCount = LicenseManager.parseLicense(LicenseManager.getLicensePath()).getLogDaysCount();
			if(logDayCount!=null){
				logger.info("Schedulazione Cleaner DB by date con intervallo di esecuzione giornaliero");
				// Runs at once, then one day after each run ends.
				scheduler.scheduleWithFixedDelay(
						new H2DBCleanerByDate(logDayCount), 
						0,
						1, 
						TimeUnit.DAYS);
			}
		} catch (Exception e) {
			logger.error("Errore durante il parsing dei giorni di storico da licenza");
		}
		// Scheduled once after 5 minutes; each later run is scheduled by the cleaner itself.
		scheduler.schedule(new H2DBCleanerBySize(), 5*60, TimeUnit.SECONDS);
		logger.info("Schedulazione Cleaner DB by size");
		// A SAMPLING_PERIOD of zero or less turns the logger off. Otherwise it starts after 10
		// seconds and runs again SAMPLING_PERIOD seconds after each run ends, with 300 as the
		// default.
		if(samplingPeriodvalue > 0){
			try {
				scheduler.scheduleWithFixedDelay(
						new H2Logger(), 
						10, 
						samplingPeriodvalue, 
						TimeUnit.SECONDS);
				logger.info("Schedulazione Logger su DB con intervallo di esecuzione di "+samplingPeriodvalue+" secondi");
			} catch (Exception e) {
				logger.error("Error while scheduling H2Logger thread: " + e.getMessage());
			}
		}
	}
}
