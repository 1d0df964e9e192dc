/*
 * Sends pending system-alarm notifications through every notifier built from the shared
 * notifications configuration. scan builds a localized subject containing the plant name and asks
 * NotifierFactory for the alarm notifiers. For each notifier, sendNotification loads the unsent
 * system-alarm notifications for that notifier's type, passing the configured maxRetry. It renders
 * all of them into one message, sends it, and marks each row as notified. The send count of every
 * loaded row is then incremented, whether the send worked or not.
 */
package com.dranomex.weblogger.alarm.notification;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.dao.SysAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.bean.SysAlarmNotificationData;
import com.dranomex.weblogger.exception.NotificationException;
import com.dranomex.weblogger.notifier.Notifier;
import com.dranomex.weblogger.notifier.NotifierFactory;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.util.I18nMessages;
import com.dranomex.weblogger.util.PlantNameUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task per la notifica di tipo {@link SysAlarmNotificationData}
 */
public class SysAlarmsNotificationScanner extends BaseNotificationScanner
{
	
	private static final Logger logger = LoggerFactory.getLogger(SysAlarmsNotificationScanner.class); 
	
	public SysAlarmsNotificationScanner(Notifications notifications)
	{
		super(notifications);
	}

	@Override
	public void scan()
	{
		logger.debug("SysAlarmsNotificationScanner running");
		//Scan di tutti i notifier impostati per il sysalarm
		String subject = I18nMessages.getMessage("sysAlarm.subject", PlantNameUtil.getPlantName());
		logger.debug("subject = {}", subject);
		
		// Each notifier is handled separately, and sendNotification catches every Throwable, so a
		// failure on one notifier does not stop the next one from being tried.
		List<Notifier> notifiers = NotifierFactory.createAlarmNotifiers(notifications, subject);
		
		for(Notifier notifier : notifiers)
		{
			sendNotification(notifier);
		}
	}
	
	private void sendNotification(Notifier notifier)
	{
		// Starts as null so the finally block can tell whether the fetch succeeded; if the DAO
		// call throws, no send counts are incremented.
		List<SysAlarmNotificationData> notificationData = null;
		try 
		{
			notificationData = SysAlarmsNotificationsDAO.getNotNotifiedAlarms(notifier.getNotifierType(), this.getNotifications().getGroups().getMaxRetry());
			logger.debug("Trovati {} allarmi di sistema da notificare per il Notifier di tipo {} con maxRetry {}", notificationData.size(), notifier.getNotifierType(), this.getNotifications().getGroups().getMaxRetry());
			
			// Se esistono degli allarmi da notificare, proseguo
			if(!notificationData.isEmpty() )
			{
				//Creo il testo della notifica in base alla tipologia
				String messageText = NotifierFactory.getAlarmMessageTextCreator(notifier.getNotifierType()).createSysAlarmText(notificationData);
				// Taken once, before sending, so every alarm in the batch gets the same notified
				// timestamp.
				Date notificationDate = new Date();
				
				//Notifico
				notifier.sendNotify(messageText);
				
				//Setto i vari allarmi come notificati
				for(SysAlarmNotificationData singleNotificationData : notificationData)
				{
					SysAlarmsNotificationsDAO.setNotified(singleNotificationData.getNotificationId(), notificationDate);
				}
			}
		}
		catch(NotificationException e)
		{
			logger.error("Errore durante l'invio della notifica di tipo {}", notifier.getNotifierType());
			logger.error("", e);
			// The send failure is stored as a NOTIFICATION_ERROR system alarm with
			// insertNotification false, so it queues no mail or sms notification of its own.
			// setNotified is skipped for the whole batch.
			SysAlarmUtils.insertAlarm(SysAlarmCodes.NOTIFICATION_ERROR, SysAlarmCodes.getDescMessage(SysAlarmCodes.NOTIFICATION_ERROR), e, false);
		}
		catch(Throwable e)
		{
			// Any other failure, such as a DAO error, is only logged and raises no system alarm.
			// If setNotified fails partway, some rows stay marked and the rest do not.
			logger.error("Errore imprevisto durante la notifica allarmi", e);
		}	
		finally
		{
			//Devo sempre aumentare il num di tentativi
			if(notificationData != null && notificationData.isEmpty()==false)
			{
				// Runs after success and failure alike, so every fetched row gets one more attempt
				// counted, including rows that were just notified. A failed increment on one row
				// is ignored and the remaining rows are still counted.
				for(SysAlarmNotificationData singleNotificationData : notificationData)
				{
					try { SysAlarmsNotificationsDAO.incrementNumSend(singleNotificationData.getNotificationId()); }catch(SQLException e) {}
				}
			}
		}
	}
}
