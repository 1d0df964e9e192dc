package com.dranomex.weblogger.web.client.controller.history.byevent;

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
public class AlarmsByEventNotificationsHandler {
	private static final Logger logger = LoggerFactory.getLogger(AlarmsByEventNotificationsHandler.class);
	
	@Autowired
	private VarAlarmsNotificationsRepository notificationsRepository;
	
	@Autowired
	private DevAlarmsNotificationsRepository deviceNotificationsRepository;
	
	@Autowired
	private SysAlarmsNotificationsRepository sysAlarmsNotificationsRepository;
	
	@Autowired
	private DateOrderingUtil dateOrderingUtil; 

	/**
	 * Setta i dati di notifica all'interno del bean di dati per l'alarm event.
	 * 
	 */
	public void setNotificationData(AlarmsByEvent alarmEvent) {
		// An unknown type adds no notifications and leaves both notification timestamps null.
		// AlarmUIDecoder throws for the same input.
		if(alarmEvent.getType().equals("ALARM")) {
			// Allarme variabile ==> VarAlarmsNotifications
			setAlarmsNotificationData(alarmEvent);
			
		} else if(alarmEvent.getType().equals("DEVICE_ALARM")) {
			// Allarme device ==> DevAlarmsNotifications
			setDeviceAlarmsNotificationData(alarmEvent);
			
		} else if(alarmEvent.getType().equals("SYS_ALARM")) {
			// Allarme di sistema ==> SysAlarmsNotifications
			setSysAlarmsNotificationData(alarmEvent);
		}
	}

	private void setAlarmsNotificationData(AlarmsByEvent alarmEvent) {
		// cerco la data minima di notifica di tutte le notifiche ON
		// l'id allarme è alarmPkOn
		logger.debug("Cerco la prima data di notifica per l'allarme On con id {} (allarme misura)", alarmEvent.getAlarmPkOn());
		// The same Iterable is walked by the loop and then again by the date helper, so it must
		// support repeated iteration.
		Iterable<VarAlarmsNotifications> notifications = notificationsRepository.findByAlarmsAlarmPk(alarmEvent.getAlarmPkOn());
		
		for(VarAlarmsNotifications notification : notifications) {
			// true marks a notification tied to the ON record and false one tied to the OFF
			// record. The ON notifications are always added first.
			alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(true, notification));
		}
		
		// The ON timestamp is the earliest notification date of the ON record, as computed by the
		// date helper.
		alarmEvent.setNotificationTimestampOn(dateOrderingUtil.getNotificationsFirstNotificationDate(notifications));
		
		// OFF notifications are looked up only when an OFF record exists. Otherwise
		// notificationTimestampOff is left unset.
		if(alarmEvent.getAlarmPkOff() != null) {
			// cerco la data minima di notifica di tutte le notifiche OFF
			// l'id allarme è alarmPkOff
			logger.debug("Cerco la prima data di notifica per l'allarme Off con id {} (allarme misura)", alarmEvent.getAlarmPkOff());
			notifications = notificationsRepository.findByAlarmsAlarmPk(alarmEvent.getAlarmPkOff());
			for(VarAlarmsNotifications notification : notifications) {
				alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(false, notification));
			}
			
			alarmEvent.setNotificationTimestampOff(dateOrderingUtil.getNotificationsFirstNotificationDate(notifications));
		}
	}

	private void setDeviceAlarmsNotificationData(AlarmsByEvent alarmEvent) {
		// cerco la data minima di notifica di tutte le notifiche ON
		// l'id allarme è alarmPkOn
		logger.debug("Cerco la prima data di notifica per l'allarme On con id {} (allarme device)", alarmEvent.getAlarmPkOn());
		// Same steps as the variable-alarm case, but against the device notification repository
		// and the device date helper.
		Iterable<DevAlarmsNotifications> notifications = deviceNotificationsRepository.findByDeviceAlarmsAlarmPk(alarmEvent.getAlarmPkOn());
		for(DevAlarmsNotifications notification : notifications) {
			alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(true, notification));
		}
		
		alarmEvent.setNotificationTimestampOn(dateOrderingUtil.getDeviceNotificationsFirstNotificationDate(notifications));
		
		if(alarmEvent.getAlarmPkOff() != null) {
			// cerco la data minima di notifica di tutte le notifiche OFF
			// l'id allarme è alarmPkOff
			logger.debug("Cerco la prima data di notifica per l'allarme Off con id {} (allarme device)", alarmEvent.getAlarmPkOff());
			notifications = deviceNotificationsRepository.findByDeviceAlarmsAlarmPk(alarmEvent.getAlarmPkOff());
			for(DevAlarmsNotifications notification : notifications) {
				alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(false, notification));
			}
			
			alarmEvent.setNotificationTimestampOff(dateOrderingUtil.getDeviceNotificationsFirstNotificationDate(notifications));
		}
	}

	private void setSysAlarmsNotificationData(AlarmsByEvent alarmEvent) {
		// cerco la data minima di notifica di tutte le notifiche ON
		// l'id allarme è alarmPkOn
		logger.debug("Cerco la prima data di notifica per l'allarme On con id {} (allarme di sistema)", alarmEvent.getAlarmPkOn());
		Iterable<SysAlarmsNotifications> notifications = sysAlarmsNotificationsRepository.findBySysAlarmsSysAlarmPk(alarmEvent.getAlarmPkOn());
		for(SysAlarmsNotifications notification : notifications) {
			// System notifications use the factory overload with no ON/OFF flag.
			alarmEvent.addNotification(NotificationBeanFactory.createNotificationBean(notification));
		}
		
		// System alarms are never queried for an OFF record, even when alarmPkOff is set.
		alarmEvent.setNotificationTimestampOn(dateOrderingUtil.getSysAlarmsNotificationsFirstNotificationDate(notifications));
		
		// gli allarmi di sistema non hanno la data di Off 
	}
}
