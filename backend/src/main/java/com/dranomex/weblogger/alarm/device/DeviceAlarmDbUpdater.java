/*
 * Writes device alarm events and their notification requests to the database. insertAlarmInDB
 * builds a DevAlarms row from the event and the device description from the configuration, stores
 * it and returns the long that insertNotificationRequestOnDB takes as alarmPK to queue one request
 * per enabled channel. A clear event can only be stored after a raise for the same device and
 * code.
 */
package com.dranomex.weblogger.alarm.device;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.DevAlarmsDAO;
import com.dranomex.weblogger.dao.DevAlarmsNotificationsDAO;
import com.dranomex.weblogger.model.entity.DevAlarms;
import com.dranomex.weblogger.schema.xntf.AlarmGroup;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Sms;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xntf.XntfService;

import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAlarmDbUpdater {
    private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmDbUpdater.class);
    
    private DeviceAlarmDbUpdater() {}
    
    /**
     * Returns the value DevAlarmsDAO.insertAlarm gives back for the new row.
     */
    public static long insertAlarmInDB(Date alarmDate, int deviceId, short alarmCode, boolean alarmState) throws SQLException {
        DevAlarms alarmBean = createAlarmBean(alarmDate, deviceId, alarmCode, alarmState);
        return DevAlarmsDAO.insertAlarm(alarmBean);
    }
    
    private static DevAlarms createAlarmBean(Date alarmDate, int deviceId, short alarmCode, boolean alarmState) throws SQLException {
        logger.debug("Creazione bean per inserimento allarme {} nello storico allarmi per il device {}", alarmCode, deviceId);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        
        DevAlarms alarmBean = new DevAlarms();
        // A clear (alarmState false) copies the event id of the latest stored record for this
        // device and code, so the raise and clear rows share one id; if that record is missing or
        // is itself a clear, nothing is written and IllegalStateException is thrown.
        if(!alarmState) {
            DevAlarms deviceAlarmOn = DevAlarmsDAO.getLastAlarm((short)deviceId, alarmCode);
            if(deviceAlarmOn == null || !deviceAlarmOn.isAlarmState()) {
                logger.error("Impossibile trovare il precedente device alarm ON");
                throw new IllegalStateException("Impossibile trovare il precedente device alarm ON");
            }
            alarmBean.setAlarmEventId(deviceAlarmOn.getAlarmEventId());
        }
        alarmBean.setAlarmCode(alarmCode);
        alarmBean.setAlarmState(alarmState);
        alarmBean.setEventTimestamp(alarmDate);
        alarmBean.setDeviceId((short)deviceId);
        alarmBean.setDeviceDesc(xcfgService.getDevice(deviceId).getDescription());
        
        return alarmBean;
    }
    
    public static void insertNotificationRequestOnDB(long alarmPK, short alarmCode) throws SQLException {
        logger.debug("Inserimento richiesta di notifica nel db");
        XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
        
        // Channels come from the alarm group of the notification configuration; an absent or
        // disabled channel gets no row, so zero, one or two rows may be written for one alarm.
        AlarmGroup alarmGroup = xntfService.getNotifications().getGroups().getAlarmGroup();
        
        Mail mail = alarmGroup.getMail();
        if(mail != null && mail.isEnabled()) {
            DevAlarmsNotificationsDAO.insertNotification(alarmPK, "mail");
        }
        Sms sms = alarmGroup.getSms();
        if(sms != null && sms.isEnabled()) {
            DevAlarmsNotificationsDAO.insertNotification(alarmPK, "sms");
        }
    }
}
