package com.dranomex.weblogger.alarm.notification;

import com.dranomex.weblogger.schema.xntf.Notifications;

/**
 * Classe astratta di base per le classi che scansionano le notifiche da inviare.
 *
 */
public abstract class BaseNotificationScanner 
{
	/**
	 * The notification configuration; subclasses read maxRetry from its groups and pass it to the
	 * notifier factory.
	 */
	protected final Notifications notifications;

	/**
	 * Costruttore della classe.
	 * @param notifications La configurazione delle notifiche.
	 */
	public BaseNotificationScanner(Notifications notifications) 
	{
		this.notifications = notifications;
	}

	/**
	 * @return L'oggetto Notifications.
	 */
	public Notifications getNotifications() 
	{
		return notifications;
	}
	
	/**
	 * Esegue la scansione dello scanner.
	 */
	public abstract void scan();
	
}
