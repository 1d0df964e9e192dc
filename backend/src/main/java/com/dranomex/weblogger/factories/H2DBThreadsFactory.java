/*
 * Registers the periodic H2 database tasks on the shared scheduled executor from the registry: a
 * logger sampling every SAMPLING_PERIOD seconds, a size cleaner every six hours, and a date
 * cleaner once a day when license info supplies a retention day count. All use fixed-delay
 * scheduling, so a slow run delays the next one instead of overlapping it.
 */
package com.dranomex.weblogger.factories;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class H2DBThreadsFactory {

	private static final Logger logger = LoggerFactory.getLogger(H2DBThreadsFactory.class);

	/**
	 * Schedula i thread per l'h2logger, la cancellazione vecchi record e il controllo
	 * della dimensione del DB
	 */
	public static void scheduleAllH2DBThreads() {
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(),
				ScheduledExecutorService.class);

		int samplingPeriod = WebLoggerRegistry
				.get(WebLoggerConfig.class)
				.getConfig("weblogger.properties")
				.getInt("SAMPLING_PERIOD",
						300);

		// A period of zero or less disables the logger; the try also covers the H2Logger
		// constructor, which can throw while resolving logged variables.
		if (samplingPeriod > 0) {
			try {
				scheduler.scheduleWithFixedDelay(new H2Logger(), 30, samplingPeriod, TimeUnit.SECONDS);
				logger.info("Scheduling DB logger with an interval of " + samplingPeriod + " seconds");
			} catch (Exception e) {
				logger.error("Error while scheduling H2Logger task: " + e.getMessage());
			}
		}

		// Cleaner dati
		// Controllo della grandezza ogni 6 ore
		scheduler.scheduleWithFixedDelay(new H2DBCleanerBySize(), 60, 6 * 60, TimeUnit.MINUTES);
		logger.info("Schedulazione Cleaner DB by size");

		// Date cleaning is scheduled only when LicenseInfo is registered and returns a non-null
		// count.
		Integer logDayCount = WebLoggerRegistry.contains(LicenseInfo.class) ? WebLoggerRegistry.get(LicenseInfo.class).getLogDaysCount() : null;
		if (logDayCount != null) {
			logger.info("Schedulazione Cleaner DB by date con intervallo di esecuzione giornaliero");
			scheduler.scheduleWithFixedDelay(new H2DBCleanerByDate(logDayCount), 1, 24, TimeUnit.HOURS);
		}

	}
}
