package com.dranomex.weblogger.web.client.controller.history;

import com.dranomex.weblogger.model.entity.DevAlarmsNotifications;
import com.dranomex.weblogger.model.entity.SysAlarmsNotifications;
import com.dranomex.weblogger.model.entity.VarAlarmsNotifications;
import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Finds the earliest notification timestamp. The logic is repeated once for each notification
 * entity type.
 */
@Component
public class DateOrderingUtil {

	/**
	 * Returns the first notification's date of the set.
	 * 
	 * @param notifications Variable alarm change notifications
	 *           not ordered.
	 * @return the first notification's date.
	 */
	public Date getNotificationsFirstNotificationDate(Iterable<VarAlarmsNotifications> notifications) {
		// Orders by timestamp with null timestamps last, so null is returned only for an empty
		// input or when every timestamp is null.
		Ordering<VarAlarmsNotifications> ordering = Ordering.natural().nullsLast().onResultOf(new Function<VarAlarmsNotifications, Date>() {
			public Date apply(VarAlarmsNotifications notif) {
				return notif.getNotificationTimestamp();
			}
		});
		// leastOf with k = 1 picks the minimum without sorting the whole input.
		List<VarAlarmsNotifications> orderedNotifications = ordering.leastOf(notifications, 1);
		if (orderedNotifications.isEmpty()) {
			return null;
		}
		else {
			return orderedNotifications.get(0).getNotificationTimestamp();
		}
	}

	/**
	 * Returns the first notification's date of the set.
	 * 
	 * @param notifications Device alarm notifications
	 *           not ordered.
	 * @return the first notification's date.
	 */
	public Date getDeviceNotificationsFirstNotificationDate(Iterable<DevAlarmsNotifications> notifications) {
		// Same ordering and null handling as for variable alarm notifications.
		Ordering<DevAlarmsNotifications> ordering = Ordering.natural().nullsLast().onResultOf(new Function<DevAlarmsNotifications, Date>() {
			public Date apply(DevAlarmsNotifications notif) {
				return notif.getNotificationTimestamp();
			}
		});
		List<DevAlarmsNotifications> orderedNotifications = ordering.leastOf(notifications, 1);
		if (orderedNotifications.isEmpty()) {
			return null;
		}
		else {
			return orderedNotifications.get(0).getNotificationTimestamp();
		}
	}

	/**
	 * Returns the first notification's date of the set.
	 * 
	 * @param notifications System alarm notifications
	 *           not ordered.
	 * @return the first notification's date.
	 */
	public Date getSysAlarmsNotificationsFirstNotificationDate(Iterable<SysAlarmsNotifications> notifications) {
		// Same ordering and null handling as for variable alarm notifications.
		Ordering<SysAlarmsNotifications> ordering = Ordering.natural().nullsLast()
				.onResultOf(new Function<SysAlarmsNotifications, Date>() {

					public Date apply(SysAlarmsNotifications notif) {
						return notif.getNotificationTimestamp();
					}
				});
		List<SysAlarmsNotifications> orderedNotifications = ordering.leastOf(notifications, 1);
		if (orderedNotifications.isEmpty()) {
			return null;
		}
		else {
			return orderedNotifications.get(0).getNotificationTimestamp();
		}
	}
}
