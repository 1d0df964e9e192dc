/*
 * Sends pending variable-alarm notifications through every notifier built from the shared
 * notifications configuration. scan uses the varAlarm subject key with the plant name and loops
 * over the alarm notifiers. For each notifier, sendNotification loads the unsent variable-alarm
 * notifications for its type with the configured maxRetry. It renders them with createAlarmText
 * into one message, sends it, marks each row notified, and finally increments every loaded row's
 * send count. The flow matches the system-alarm scanner, but it reads from
 * VarAlarmsNotificationsDAO.
 */
package com.dranomex.weblogger.alarm.notification;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.dao.VarAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.bean.AlarmNotificationData;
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

public class VarAlarmsNotificationScanner extends BaseNotificationScanner
{
	
	private static final Logger logger = LoggerFactory.getLogger(VarAlarmsNotificationScanner.class); 
	
	public VarAlarmsNotificationScanner(Notifications notifications)
	{
		super(notifications);
	}

	@Override
	public void scan()
	{
		logger.debug("VarAlarmsNotificationScanner running");
		//Scan di tutti i notifier impostati per il varalarm
		String subject = I18nMessages.getMessage("varAlarm.subject", PlantNameUtil.getPlantName());
		logger.debug("subject = {}", subject);
		
		// Each notifier gets its own sendNotification call, and that call swallows all failures,
		// so the loop always reaches the last notifier.
		List<Notifier> notifiers = NotifierFactory.createAlarmNotifiers(notifications, subject);
		
		for(Notifier notifier : notifiers)
		{
			sendNotification(notifier);
		}
	}
	
	private void sendNotification(Notifier notifier)
	{
		// Null means nothing was fetched, which lets the finally block skip the increment when the
		// query itself failed.
		List<AlarmNotificationData> notificationData = null;
		try 
		{
			notificationData = VarAlarmsNotificationsDAO.getNotNotifiedAlarms(notifier.getNotifierType(), this.getNotifications().getGroups().getMaxRetry());
			logger.debug("Trovati {} allarmi da notificare per il Notifier di tipo {} con maxRetry {}", notificationData.size(), notifier.getNotifierType(), this.getNotifications().getGroups().getMaxRetry());
			
			// Se esistono degli allarmi da notificare, proseguo
			if(!notificationData.isEmpty() )
			{
				//Creo il testo della notifica in base alla tipologia
				String messageText = NotifierFactory.getAlarmMessageTextCreator(notifier.getNotifierType()).createAlarmText(notificationData);
				// A single timestamp shared by every setNotified call in this batch.
				Date notificationDate = new Date();
				
				//Notifico
				notifier.sendNotify(messageText);
				
				//Setto i vari allarmi come notificati
				for(AlarmNotificationData singleNotificationData : notificationData)
				{
					VarAlarmsNotificationsDAO.setNotified(singleNotificationData.getNotificationId(), notificationDate);
				}
			}
		}
		catch(NotificationException e)
		{
			logger.error("Errore durante l'invio della notifica di tipo {}", notifier.getNotifierType());
			logger.error("", e);
			// Reported as a system alarm without queuing a notification, so a broken channel does
			// not queue further notifications about itself. No row of this batch is marked
			// notified.
			SysAlarmUtils.insertAlarm(SysAlarmCodes.NOTIFICATION_ERROR, SysAlarmCodes.getDescMessage(SysAlarmCodes.NOTIFICATION_ERROR), e, false);
		}
		catch(Throwable e)
		{
			// Other errors are logged only. Rows marked before the error stay notified.
			logger.error("Errore imprevisto durante la notifica allarmi", e);
		}	
		finally
		{
			//Devo sempre aumentare il num di tentativi
			if(notificationData != null && notificationData.isEmpty()==false)
			{
				// The attempt counter rises on every pass that loaded rows, successful or not.
				// Per-row SQL errors are ignored so the other rows still get counted.
				for(AlarmNotificationData singleNotificationData : notificationData)
				{
					try { VarAlarmsNotificationsDAO.incrementNumSend(singleNotificationData.getNotificationId()); }catch(SQLException e) {}
				}
			}
		}
	}
}
