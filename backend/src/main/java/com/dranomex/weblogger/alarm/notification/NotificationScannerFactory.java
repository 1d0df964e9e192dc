/*
 * Builds one runnable that runs four notification scanners one after another, all sharing the same
 * Notifications configuration read once from the registry's XntfService. It then schedules that
 * runnable on the shared ScheduledExecutorService, so the scanners never run in parallel with each
 * other.
 */
package com.dranomex.weblogger.alarm.notification;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.xml.xntf.XntfService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per la creazione e la schedulazione degli scanner delle notifiche.
 *
 */
public abstract class NotificationScannerFactory 
{
	private static final Logger logger = LoggerFactory.getLogger(NotificationScannerFactory.class);
	
	/**
	 * Metodo per la creazione del NotificationScannerRunnable.
	 * 
	 * @return Il NotificationScannerRunnable.
	 */
    public static NotificationScannerRunnable createNotificationDBScannerRunnable() 
    {
    	logger.debug("Creo i NotificationScanner per le notifiche utente");
    	List<BaseNotificationScanner> notificationScannerList = new ArrayList<BaseNotificationScanner>();
    	XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
    	// All scanners get this single Notifications object, so they use the same groups, maxRetry
    	// and notification period.
    	Notifications notifications = xntfService.getNotifications();
    	VarAlarmsNotificationScanner varAlarmScanner = new VarAlarmsNotificationScanner(notifications);
		notificationScannerList.add(varAlarmScanner);
		DevAlarmsNotificationScanner devAlarmScanner = new DevAlarmsNotificationScanner(notifications);
		notificationScannerList.add(devAlarmScanner);
		SysAlarmsNotificationScanner sysAlarmScanner = new SysAlarmsNotificationScanner(notifications);
		notificationScannerList.add(sysAlarmScanner);
		// List order is run order: variable, device and system alarms come before general
		// notifications on each pass.
		GeneralNotificationScanner generalScanner = new GeneralNotificationScanner(notifications);
		notificationScannerList.add(generalScanner);
		return new NotificationScannerRunnable(notificationScannerList, notifications.getGroups().getNotificationPeriod());
    }
    
    /**
     * Schedulazione degli scanner di default.
     * 
     * @param workerList La lista dei worker creati
     */
    public static void scheduleScanners(List<Runnable> workerList)
    {
    	ScheduledExecutorService scheduler =  WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		for(Runnable run : workerList)
		{
			// Only NotificationScannerRunnable entries are scheduled; any other Runnable in the
			// list is skipped silently.
			if(run instanceof NotificationScannerRunnable)
			{
				NotificationScannerRunnable alarmScanner = (NotificationScannerRunnable)run;
				logger.info("Schedulazione NotificationScanner con intervallo di esecuzione di {} ms", alarmScanner.getPeriod());
				// The first pass starts 30000 ms after scheduling, and each later pass starts one
				// period after the previous pass ends. With a period of 60000, passes start at 30
				// s, then 60 s after each pass finishes. A period of zero or less makes
				// scheduleWithFixedDelay throw IllegalArgumentException.
				scheduler.scheduleWithFixedDelay(alarmScanner, 30000, alarmScanner.getPeriod(), TimeUnit.MILLISECONDS);
			}
		}
    }
}
