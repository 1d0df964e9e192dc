/*
 * Builds SqlDirectLogger instances from stored SQL service configurations, capped by the license,
 * then schedules them and any external-data readers on the registry's ScheduledExecutorService,
 * and later stops them. createSqlLoggers runs first. Its result, possibly mixed with other
 * Runnables, goes to scheduleLoggers, which keeps only the SqlDirectLogger entries.
 * scheduleLoggers records what it starts in two static lists, and terminateProcesses drains them,
 * so terminate reaches only objects scheduled since the previous terminate.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.config.registry.WebLoggerRegistryException;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.sql.SqlDirectLogger;
import com.dranomex.weblogger.sql.reader.SqlExternalDataReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per la creazione dei {@link SqlDirectLogger} in base all'abilitazione
 * di licenza.<br>
 * 
 *
 */

public abstract class SQLLoggerFactory {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(SQLLoggerFactory.class);
	/**
	 * scheduleLoggers appends to this list and terminateProcesses empties it. It holds the
	 * external-data readers; the list below holds the direct loggers.
	 */
	private static List<SqlExternalDataReader> startedThreads = new ArrayList<SqlExternalDataReader>();

	private static List<SqlDirectLogger> startedDirectLoggers = new ArrayList<SqlDirectLogger>();

	/**
	 * Crea una serie di {@link SqlDirectLogger} secondo il numero di servizi
	 * licenziati e la lista di {@link SqlServiceConfiguration}.<br>
	 * 
	 * @return
	 * @throws Exception
	 */
	public static List<SqlDirectLogger> createSqlLoggers() throws Exception {
		int licensedServices = 0;
		LOGGER.debug("Creo i Servizi SQL");
		List<SqlDirectLogger> servicesList = new LinkedList<SqlDirectLogger>();
		try {
			// The Integer count is unboxed into an int here, so a null count throws, and the catch
			// below turns that, like any lookup failure, into an empty result.
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getSqlServicesCount();
			if (licensedServices == 0) {
				LOGGER.error("Servizio SQL non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		} catch (Exception e) {
			LOGGER.error("Exception Servizio SQL non abilitato: Licenza non valida o non abilitata " + e);
			return servicesList;
		}

		ServiceConfigurationManager sqlConfigManager = new ServiceConfigurationManager();
		
		Boolean isSql = false;
		try {
			// The count is read again, this time with null treated as 0. isSql is true when either
			// the SQL Server flag or the MySQL flag is set.
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getSqlServicesCount() != null ? WebLoggerRegistry.get(LicenseInfo.class).getSqlServicesCount().intValue() : 0;
			isSql =  WebLoggerRegistry.get(LicenseInfo.class).isSqlserver() || WebLoggerRegistry.get(LicenseInfo.class).isMysql();
		} catch (WebLoggerRegistryException e) {
			return servicesList;
		}
		// Either flag caps the count at one, whatever the numeric count is. With a count of 3 and
		// MySQL enabled, only the first non-null configuration can yield a logger.
		if(isSql){
			licensedServices = 1;
		}
		if(licensedServices == 0){
			return servicesList;
		}
		
		List<Integer> configIds = sqlConfigManager.getServicesIdsList(ServiceType.SQL);
		for (Integer i : configIds) {
			ServiceConfiguration conf = sqlConfigManager.getConfiguration(i,
					ServiceType.SQL);
			// Every non-null configuration uses a license slot, enabled or not. With 2 slots and
			// configurations [disabled, enabled, enabled], only the second gives a logger and the
			// third is skipped.
			if (conf != null && licensedServices > 0) {
				licensedServices--;
				if (conf.isServiceEnabled()) {
					servicesList.add(new SqlDirectLogger(
							(SqlServiceConfiguration) conf));
				}
			}
		}

		return servicesList;
	}
	
	/**
	 * Schedula i task di invio delle variabili istantanee dei {@link SqlDirectLogger}
	 * 
	 * @param workerList
	 */
	public static void scheduleLoggers(List<Runnable> workerList) {
		// The executor is looked up by interface name and type; the reader scheduling below
		// fetches one by type alone.
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(
				ScheduledExecutorService.class.getName(),
				ScheduledExecutorService.class);
		
		for (Runnable run : workerList) {
			if (run instanceof SqlDirectLogger) {
				SqlDirectLogger logger = (SqlDirectLogger) run;
				// The period in milliseconds serves as both the initial delay and the gap after
				// each run ends: 5000 means a first run after 5 s, then a run 5 s after every
				// completed run. A zero or negative value makes scheduleWithFixedDelay throw
				// IllegalArgumentException, which leaves this logger and every later one
				// unscheduled and unrecorded.
				int samplingPeriod=logger.getSqlServiceConfiguration().getLogTimeDelay();
				LOGGER.info("Schedulazione l'export diretto SQL ogni "+samplingPeriod+"ms");
				scheduler.scheduleWithFixedDelay(logger, samplingPeriod,samplingPeriod,
						TimeUnit.MILLISECONDS);
				startedDirectLoggers.add(logger);
				// lettore variabili esterne
				if(logger.getSqlServiceConfiguration().getAuthorizationSet().getWritablesList()!=null&&!logger.getSqlServiceConfiguration().getAuthorizationSet().getWritablesList().isEmpty()){
					SqlExternalDataReader sqlreader = new SqlExternalDataReader(logger.getSqlServiceConfiguration());
					startedThreads.add(sqlreader);
					WebLoggerRegistry.get(ScheduledExecutorService.class).scheduleWithFixedDelay(sqlreader, 30, 60, TimeUnit.SECONDS);
				}
			}
		}
	}

	/**
	 * Termina i processi degli {@link SqlDirectLogger}
	 */
	public static void terminateProcesses() {

		// Readers are stopped before the direct loggers are disposed. The futures returned by
		// scheduleWithFixedDelay are not kept, so this method acts only through the objects
		// themselves. Removing through the iterator leaves both lists empty, so a second call does
		// nothing.
		for (Iterator<SqlExternalDataReader> it = startedThreads.iterator(); it
				.hasNext();) {
			SqlExternalDataReader sender = it.next();
			sender.stopSqlReader();
			it.remove();
		}
		for (Iterator<SqlDirectLogger> 
		directLoggerIterator = startedDirectLoggers.iterator(); directLoggerIterator.hasNext();) {
			SqlDirectLogger sender = directLoggerIterator.next();
			sender.dispose();
			directLoggerIterator.remove();
		}
	}

}
