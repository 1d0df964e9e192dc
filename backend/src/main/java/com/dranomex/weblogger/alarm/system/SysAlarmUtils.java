/*
 * Records system alarms. insertAlarm stores the alarm row with the current time, then optionally
 * queues delivery requests. When insertNotification is true, it reads the alarm group from the
 * registered XntfService and adds a "mail" and/or "sms" notification row, keyed by the new alarm's
 * primary key, for each channel that is present and enabled. These rows are what the system-alarm
 * scanner later picks up.
 */
package com.dranomex.weblogger.alarm.system;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.SysAlarmsDAO;
import com.dranomex.weblogger.dao.SysAlarmsNotificationsDAO;
import com.dranomex.weblogger.schema.xntf.AlarmGroup;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Sms;
import com.dranomex.weblogger.xml.xntf.XntfService;

import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SysAlarmUtils
{
	private final static Logger logger = LoggerFactory.getLogger(SysAlarmUtils.class);
	
	/**
	 * Private and the class is abstract, so it is used only through its static methods.
	 */
	private SysAlarmUtils()
	{
	}
	
	public static void insertAlarm(short sysAlarmCode, String alarmMessage, boolean insertNotification)
	{
		insertAlarm(sysAlarmCode, alarmMessage, null, insertNotification);
	}
	
	public static void insertAlarm(short sysAlarmCode, String alarmMessage, Exception exception, boolean insertNotification)
	{
		logger.debug("Inserimento allarme (codice {}, messaggio {})", sysAlarmCode, alarmMessage);
		try
		{
			// Only the exception's message is stored, not its stack trace; with no exception that
			// column is null.
			long sysAlarmPK = SysAlarmsDAO.insertAlarm(sysAlarmCode, new Date(), alarmMessage, exception == null ? null : exception.getMessage());
			
			if(insertNotification)
			{
				// The notification rows reuse sysAlarmPK, so they are inserted only after the
				// alarm row exists.
				XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
				AlarmGroup alarmGroup = xntfService.getNotifications().getGroups().getAlarmGroup();
				
				Mail mail = alarmGroup.getMail();
				if(mail != null && mail.isEnabled())
				{
					logger.debug("Inserimento richiesta di notifica via mail");
					SysAlarmsNotificationsDAO.insertNotification(sysAlarmPK, "mail");
				}
				
				Sms sms = alarmGroup.getSms();
				if(sms != null && sms.isEnabled())
				{
					logger.debug("Inserimento richiesta di notifica via sms");
					SysAlarmsNotificationsDAO.insertNotification(sysAlarmPK, "sms");
				}
			}
		}
		catch(SQLException e)
		{
			// Database errors are logged and swallowed, so callers get no signal. If the alarm
			// insert fails, no notification row is queued.
			logger.error("Errore durante l'inseriemento dell'allarme di sistema", e);
		}
	}
	

}
