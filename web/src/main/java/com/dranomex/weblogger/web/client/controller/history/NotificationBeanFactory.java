package com.dranomex.weblogger.web.client.controller.history;

import com.dranomex.weblogger.model.entity.DevAlarmsNotifications;
import com.dranomex.weblogger.model.entity.SysAlarmsNotifications;
import com.dranomex.weblogger.model.entity.VarAlarmsNotifications;

/**
 * Factory per i bean contenenti le informazioni delle notifiche da mostrare all'utente.
 */
public class NotificationBeanFactory {

	/**
	 * Crea un bean contenete le informazioni necessarie per un rendering corretto di una riga della grid
	 * 	delle notifiche allarmi di variabili.
	 * 
	 * @param alarmState stato dell'allarme
	 * @param notification dati della notifica
	 * @return bean popolato
	 */
	public static NotificationBean createNotificationBean(boolean alarmState, VarAlarmsNotifications notification) {
		// The alarm state comes from the caller, not from the entity. The other four fields are
		// copied one to one, and a null notification throws NullPointerException.
		NotificationBean notificationBean = new NotificationBean();

		notificationBean.setAlarmState(alarmState);
		notificationBean.setNotificationTimestamp(notification.getNotificationTimestamp());
		notificationBean.setNotified(notification.isNotified());
		notificationBean.setNotifierType(notification.getNotifierType());
		notificationBean.setNumSend(notification.getNumSend());

		return notificationBean;
	}

	/**
	 * Crea un bean contenete le informazioni necessarie per un rendering corretto di una riga della grid
	 * 	delle notifiche allarmi di dispositivi.
	 * 
	 * @param alarmState stato dell'allarme
	 * @param notification dati della notifica
	 * @return bean popolato
	 */
	public static NotificationBean createNotificationBean(boolean alarmState, DevAlarmsNotifications notification) {
		// Same mapping as the variable alarm overload: the state comes from the caller and the
		// other fields come from the entity.
		NotificationBean notificationBean = new NotificationBean();

		notificationBean.setAlarmState(alarmState);
		notificationBean.setNotificationTimestamp(notification.getNotificationTimestamp());
		notificationBean.setNotified(notification.isNotified());
		notificationBean.setNotifierType(notification.getNotifierType());
		notificationBean.setNumSend(notification.getNumSend());

		return notificationBean;
	}

	/**
	 * Crea un bean contenete le informazioni necessarie per un rendering corretto di una riga della grid
	 * 	delle notifiche allarmi di sistema.
	 * 
	 * @param notification dati della notifica
	 * @return bean popolato
	 */
	public static NotificationBean createNotificationBean(SysAlarmsNotifications notification) {
		NotificationBean notificationBean = new NotificationBean();

		// This overload takes no state, so system alarm rows are always shown as on.
		notificationBean.setAlarmState(true);
		notificationBean.setNotificationTimestamp(notification.getNotificationTimestamp());
		notificationBean.setNotified(notification.isNotified());
		notificationBean.setNotifierType(notification.getNotifierType());
		notificationBean.setNumSend(notification.getNumSend());

		return notificationBean;
	}
}
