package com.dranomex.weblogger.alarm.notification;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.dao.DevAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.bean.DeviceAlarmNotificationData;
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
 * Classe che scansiona il db alla ricerca di allarmi device da notificare.
 *
 */
public class DevAlarmsNotificationScanner extends BaseNotificationScanner 
{
    private static final Logger logger = LoggerFactory.getLogger(DevAlarmsNotificationScanner.class);
	
	public DevAlarmsNotificationScanner(Notifications notifications) 
	{
		super(notifications);
	}
	
	@Override
	public void scan() 
	{
		logger.debug("DevAlarmsNotificationScanner running");
		// Built once per scan and shared by every notifier created for it.
		String subject = I18nMessages.getMessage("deviceAlarm.subject", PlantNameUtil.getPlantName());
		logger.debug("subject = {}", subject);
		List<Notifier> notifiers = NotifierFactory.createAlarmNotifiers(notifications, subject);
		for(Notifier notifier : notifiers)
		{
			sendNotification(notifier);
		}
	}
	
	/**
	 * Metodo di servizio che esegue la notifica in base al tipo di Notifier e quindi di messaggio.
	 * @param notifier Il notifier (interfaccia comune) tramite cui si inviano le notifiche.
	 */
	private void sendNotification(Notifier notifier)
	{
		List<DeviceAlarmNotificationData> notificationData = null;
		try
		{
			//ottengo tutti i messaggi non notificati con numero di retry inferiori a quello richiesto
			notificationData = DevAlarmsNotificationsDAO.getNotNotifiedAlarms(notifier.getNotifierType(), getNotifications().getGroups().getMaxRetry());
			logger.debug("Trovati {} allarmi device da notificare per il Notifier di tipo {} con maxRetry {}", 
					new Object[]{notificationData.size(), notifier.getNotifierType(), getNotifications().getGroups().getMaxRetry()});
			// Nothing is sent for an empty result; all found alarms go out together in one
			// message.
			if(!notificationData.isEmpty())
			{
				//ottengo il MessageTextCreator del NotifierType
				String messageText = NotifierFactory.getAlarmMessageTextCreator(notifier.getNotifierType()).createDeviceAlarmText(notificationData);
				
				// Taken before sending, so every record of this batch gets the same notification
				// time.
				Date notificationDate = new Date();
				//invio il messaggio
				notifier.sendNotify(messageText);
				
				//segno come notificati tutti i dati inviati
				for(DeviceAlarmNotificationData singleNotificationData : notificationData)
				{
    				// Reached only if sendNotify did not throw; otherwise the records stay not
    				// notified and are fetched again on a later scan.
    				DevAlarmsNotificationsDAO.setNotified(singleNotificationData.getNotificationId(), notificationDate);
    			}
			}
		}
		catch(NotificationException ex)
		{
			logger.error("Errore durante l'invio della notifica di tipo {}", notifier.getNotifierType());
			logger.error("", ex);
			// A send failure is also stored as a system alarm, so it is visible beyond the log.
			SysAlarmUtils.insertAlarm(SysAlarmCodes.NOTIFICATION_ERROR, SysAlarmCodes.getDescMessage(SysAlarmCodes.NOTIFICATION_ERROR), ex, false);
			return;
		}
		catch(Throwable t)
		{
			logger.error("Errore imprevisto durante la notifica allarmi", t);
			return;
		}
		finally
		{
			//in ogni caso si incrementa il numero di invii dei dati trovati
			if(notificationData!=null && !notificationData.isEmpty())
			{
				// Runs after success, failure and the early returns alike, so every fetched record
				// counts one more send; this count is what the maxRetry filter compares against.
				for(DeviceAlarmNotificationData singleNotificationData : notificationData)
				{
    				try
    				{
    					DevAlarmsNotificationsDAO.incrementNumSend(singleNotificationData.getNotificationId());
    				}
    				catch(SQLException sqlEx){}
    			}
			}
		}
	}

}
