/*
 * Builds plain-text e-mail bodies for alarm notifications from localized message keys. Each of the
 * three methods writes the same header followed by one block per entry, ending in a blank line.
 * They differ only in which fields a block carries. An empty collection yields just the header and
 * a blank line.
 */
package com.dranomex.weblogger.notifier.mail;

import com.dranomex.weblogger.alarm.device.DeviceAlarmCodes;
import com.dranomex.weblogger.dao.bean.AlarmNotificationData;
import com.dranomex.weblogger.dao.bean.DeviceAlarmNotificationData;
import com.dranomex.weblogger.dao.bean.SysAlarmNotificationData;
import com.dranomex.weblogger.notifier.AlarmMessageTextCreator;
import com.dranomex.weblogger.util.I18nMessages;

import java.text.DateFormat;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe utilizzata per creare il messaggio di notifica degli allarmi da inviare via e-mail
 * 
 * 
 */
public class MailAlarmMessageTextCreator implements AlarmMessageTextCreator {

	@Override
	public String createDeviceAlarmText(Collection<DeviceAlarmNotificationData> notificationData) {
		// A new default-locale formatter is made on each call, so no DateFormat instance is shared
		// between calls.
		DateFormat dateFormat = DateFormat.getDateTimeInstance();

		StringBuffer sb = new StringBuffer();

		sb.append(I18nMessages.getMessage("mailAlarmMessageText.a"));
		sb.append("\n\n");

		// Example block for a non-offline alarm that has a description: label b and the date, tab,
		// label c and the description, tab, label d and the code text, tab, label e and the on or
		// off text, then two newlines.
		for (DeviceAlarmNotificationData data : notificationData) {
			sb.append(I18nMessages.getMessage("mailAlarmMessageText.b"));
			sb.append(" ");
			sb.append(dateFormat.format(data.getAlarmDate()));

			// A blank or null description drops the whole labelled field, tab included.
			if (!StringUtils.isBlank(data.getDeviceDescription())) {
				sb.append("\t");
				sb.append(I18nMessages.getMessage("mailAlarmMessageText.c"));
				sb.append(" ");
				sb.append(data.getDeviceDescription());
			}

			sb.append("\t");
			sb.append(I18nMessages.getMessage("mailAlarmMessageText.d"));
			sb.append(" ");

			// codice 1: allarme di dispositivo offline
			if (data.getAlarmCode() == 1) {
				// Offline alarms describe the state within the offline message and skip the
				// separate on/off field that other codes get.
				sb.append(DeviceAlarmCodes.getOfflineDescMessage(data.isAlarmState()));
			} else {
				sb.append(DeviceAlarmCodes.getDescMessage(data.getAlarmCode()));

				sb.append("\t");
				sb.append(I18nMessages.getMessage("mailAlarmMessageText.e"));
				sb.append(" ");
				// The boolean selects between the shared on and off message keys.
				sb.append(I18nMessages.getMessage(data.isAlarmState() ? "messageText.on" : "messageText.off"));
			}

			sb.append("\n\n");
		}

		return sb.toString();
	}

	@Override
	public String createSysAlarmText(Collection<SysAlarmNotificationData> notificationData) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance();

		StringBuffer sb = new StringBuffer();

		sb.append(I18nMessages.getMessage("mailAlarmMessageText.a"));
		sb.append("\n\n");

		// System alarms carry only a date and a raw message, with no device or state field.
		for (SysAlarmNotificationData data : notificationData) {
			sb.append(I18nMessages.getMessage("mailAlarmMessageText.b"));
			sb.append(" ");
			sb.append(dateFormat.format(data.getAlarmDate()));

			sb.append("\t");
			sb.append(I18nMessages.getMessage("mailAlarmMessageText.d"));
			sb.append(" ");
			// Appended as is, without localization.
			sb.append(data.getAlarmMsg());

			sb.append("\n\n");
		}

		return sb.toString();
	}

	@Override
	public String createAlarmText(Collection<AlarmNotificationData> notificationData) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance();

		StringBuffer sb = new StringBuffer();

		sb.append(I18nMessages.getMessage("mailAlarmMessageText.a"));
		sb.append("\n\n");

		// Same layout as device alarms, but the description comes ready-made from the entry, so
		// there is no code lookup and no offline special case.
		for (AlarmNotificationData data : notificationData) {
			sb.append(I18nMessages.getMessage("mailAlarmMessageText.b"));
			sb.append(" ");
			sb.append(dateFormat.format(data.getAlarmDate()));

			if (!StringUtils.isBlank(data.getDeviceDescription())) {
				sb.append("\t");
				sb.append(I18nMessages.getMessage("mailAlarmMessageText.c"));
				sb.append(" ");
				sb.append(data.getDeviceDescription());
			}

			sb.append("\t");
			sb.append(I18nMessages.getMessage("mailAlarmMessageText.d"));
			sb.append(" ");
			sb.append(data.getAlarmDescription());

			sb.append("\t");
			sb.append(I18nMessages.getMessage("mailAlarmMessageText.e"));
			sb.append(" ");
			sb.append(I18nMessages.getMessage(data.isAlarmState() ? "messageText.on" : "messageText.off"));

			sb.append("\n\n");
		}

		return sb.toString();
	}
}
