/*
 * Attaches notifications to an AlarmsByTime based on its type string, using the alarm key to query
 * the repository for that type. ALARM reads variable-alarm notifications, DEVICE_ALARM reads
 * device ones and SYS_ALARM reads system ones. Any other type leaves the alarm untouched. Each
 * branch converts every record with NotificationBeanFactory and adds it to the alarm. It then asks
 * DateOrderingUtil for the earliest notification date from the same records and stores it as the
 * alarm's notification timestamp.
 */
package com.dranomex.weblogger.web.client.controller.history.bytime;

import com.dranomex.weblogger.model.entity.DevAlarmsNotifications;
import com.dranomex.weblogger.model.entity.SysAlarmsNotifications;
import com.dranomex.weblogger.model.entity.VarAlarmsNotifications;
import com.dranomex.weblogger.web.client.controller.history.DateOrderingUtil;
import com.dranomex.weblogger.web.client.controller.history.NotificationBeanFactory;
import com.dranomex.weblogger.web.client.repository.DevAlarmsNotificationsRepository;
import com.dranomex.weblogger.web.client.repository.SysAlarmsNotificationsRepository;
import com.dranomex.weblogger.web.client.repository.VarAlarmsNotificationsRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AlarmsByTimeNotificationsHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(AlarmsByTimeNotificationsHandler.class);
	
	@Autowired
	private VarAlarmsNotificationsRepository notificationsRepository;
	
	@Autowired
	private DevAlarmsNotificationsRepository deviceNotificationsRepository;
	
	@Autowired
	private SysAlarmsNotificationsRepository sysAlarmsNotificationsRepository;
	
	@Autowired
	private DateOrderingUtil dateOrderingUtil;

	public void setNotificationData(AlarmsByTime alarm) {
		// The type strings match those used by the retriever's filter, and getType() must be
		// non-null or equals throws.
		if(alarm.getType().equals("ALARM")){
			setAlarmsNotificationData(alarm);
		} else if (alarm.getType().equals("DEVICE_ALARM")) {
			setDeviceAlarmsNotificationData(alarm);
		} else if (alarm.getType().equals("SYS_ALARM")) {
			setSysAlarmsNotificationData(alarm);
		}
	}
	
	private void setAlarmsNotificationData(AlarmsByTime alarmEvent) {
		logger.debug("Cerco la prima data di notifica per l'allarme On con id {} (allarme misura)", 
				alarmEvent.getAlarmPk());
		// This Iterable is traversed twice, once by the loop and once by DateOrderingUtil, so it
		// must support repeated iteration; the same holds in the other two branches.
		Iterable<VarAlarmsNotifications> notifications = this.notificationsRepository.findByAlarmsAlarmPk(alarmEvent.getAlarmPk());
		for (VarAlarmsNotifications notification : notifications) {
			// The alarm's own on/off state is passed along, so each bean reflects the state of the
			// alarm row it belongs to.
			alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(alarmEvent.isAlarmState(), notification));
		}
		alarmEvent.setNotificationTimestamp(this.dateOrderingUtil.getNotificationsFirstNotificationDate(notifications));
	}
	
	private void setDeviceAlarmsNotificationData(AlarmsByTime alarmEvent) {
		logger.debug("Cerco la prima data di notifica per l'allarme On con id {} (allarme device)", alarmEvent.getAlarmPk());
		Iterable<DevAlarmsNotifications> notifications = this.deviceNotificationsRepository.findByDeviceAlarmsAlarmPk(alarmEvent.getAlarmPk());
		for (DevAlarmsNotifications notification : notifications) {
			alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(alarmEvent.isAlarmState(), notification));
		}
		alarmEvent.setNotificationTimestamp(this.dateOrderingUtil.getDeviceNotificationsFirstNotificationDate(notifications));
	}
	
	private void setSysAlarmsNotificationData(AlarmsByTime alarmEvent) {
		logger.debug("Cerco la prima data di notifica per l'allarme On con id {} (allarme di sistema)", alarmEvent.getAlarmPk());
		Iterable<SysAlarmsNotifications> notifications =
				this.sysAlarmsNotificationsRepository.findBySysAlarmsSysAlarmPk(alarmEvent.getAlarmPk());
		for (SysAlarmsNotifications notification : notifications) {
			// System notifications are built without the alarm state, unlike the variable and
			// device branches.
			alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(notification));
		}
		alarmEvent.setNotificationTimestamp(this.dateOrderingUtil.getSysAlarmsNotificationsFirstNotificationDate(notifications));
	}
}
