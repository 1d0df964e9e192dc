package com.dranomex.weblogger.alarm.notification;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable che esegue in sequenza tutti gli scanner delle notifiche da inviare.
 *
 */
public class NotificationScannerRunnable implements Runnable 
{
	private final Logger logger = LoggerFactory.getLogger(NotificationScannerRunnable.class);

	private final List<BaseNotificationScanner> notificationScannerList;
	/**
	 * Milliseconds, used as the delay between the end of one run and the start of the next.
	 */
	private final int period;
	/**
	 * Costruttore della classe.
	 * @param notificationScannerList Lista di tutti i notificationScanner al suo interno.
	 * @param period Periodo di scansione dell'alarmScanner
	 */
	public NotificationScannerRunnable(List<BaseNotificationScanner> notificationScannerList, int period)
	{
		this.notificationScannerList = notificationScannerList;
		this.period = period;
	}
	
	@Override
	public void run()
	{
		// Scanners run one after another on the same thread; an exception from one skips the rest
		// of this cycle.
		for(BaseNotificationScanner scanner : notificationScannerList)
		{
			logger.debug("Scanner: {}", scanner.getClass().getName());
			scanner.scan();
		}
	}
	
	/**
	 * Metodo di get del periodo di scansione delle notifiche da inviare.
	 * @return Il periodo in millisecondi fra una scansione e l'altra.
	 */
	public int getPeriod()
	{
		return period;
	}
}
