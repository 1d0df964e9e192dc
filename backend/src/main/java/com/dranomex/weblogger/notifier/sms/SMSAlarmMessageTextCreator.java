/*
 * Builds the plain-text body of SMS alarm notifications for three kinds of alarm data: device
 * alarms, system alarms and generic alarms. Each method opens with the plant name on its own line.
 * It then appends one block per entry, in collection order: the alarm time, an optional device
 * description, an alarm line, and a blank line as separator. An empty collection yields only the
 * plant name followed by a newline.
 */
package com.dranomex.weblogger.notifier.sms;

import com.dranomex.weblogger.alarm.device.DeviceAlarmCodes;
import com.dranomex.weblogger.dao.bean.AlarmNotificationData;
import com.dranomex.weblogger.dao.bean.DeviceAlarmNotificationData;
import com.dranomex.weblogger.dao.bean.SysAlarmNotificationData;
import com.dranomex.weblogger.notifier.AlarmMessageTextCreator;
import com.dranomex.weblogger.util.I18nMessages;
import com.dranomex.weblogger.util.PlantNameUtil;

import java.text.DateFormat;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe che costruisce il contenuto del messaggio di notifica SMS.
 * 
 */
public class SMSAlarmMessageTextCreator implements AlarmMessageTextCreator {

	@Override
	public String createDeviceAlarmText(
			Collection<DeviceAlarmNotificationData> notificationData) {

		// A time-only formatter in the default locale, created locally on each call so no
		// DateFormat instance is shared between concurrent calls.
		final DateFormat dateFormat = DateFormat.getTimeInstance();

		final StringBuffer sb = new StringBuffer();

		sb.append(PlantNameUtil.getPlantName());
		sb.append("\n");

		for (DeviceAlarmNotificationData data : notificationData) {

			sb.append(dateFormat.format(data.getAlarmDate()));
			sb.append("\n");

			// Blank descriptions are skipped entirely, so no empty line appears in the block.
			if (!StringUtils.isBlank(data.getDeviceDescription())) {
				sb.append(data.getDeviceDescription());
				sb.append("\n");
			}

			// codice 1: dispositivo offline
			if (data.getAlarmCode() == 1) {

				// Offline alarms get a dedicated state-dependent text instead of the generic
				// "description: on/off" form used below.
				sb.append(DeviceAlarmCodes.getOfflineDescMessage(data
						.isAlarmState()));

			} else {

				sb.append(DeviceAlarmCodes.getDescMessage(data.getAlarmCode()));

				sb.append(": ");
				// An active alarm produces the code description, then ": ", then the localized
				// messageText.on text; an inactive one uses messageText.off.
				sb.append(I18nMessages.getMessage(data.isAlarmState() ? "messageText.on"
						: "messageText.off"));

			}
			// The double newline leaves a blank line between entry blocks, and also after the last
			// one.
			sb.append("\n\n");

		}

		return sb.toString();

	}

	@Override
	public String createSysAlarmText(
			Collection<SysAlarmNotificationData> notificationData) {

		final DateFormat dateFormat = DateFormat.getTimeInstance();

		final StringBuffer sb = new StringBuffer();

		sb.append(PlantNameUtil.getPlantName());
		sb.append("\n");

		for (SysAlarmNotificationData data : notificationData) {

			sb.append(dateFormat.format(data.getAlarmDate()));
			sb.append("\n");

			// System alarms carry a ready-made message, so no on/off state text is added.
			sb.append(data.getAlarmMsg());
			sb.append("\n\n");

		}

		return sb.toString();

	}

	@Override
	public String createAlarmText(
			Collection<AlarmNotificationData> notificationData) {

		final DateFormat dateFormat = DateFormat.getTimeInstance();

		final StringBuffer sb = new StringBuffer();

		sb.append(PlantNameUtil.getPlantName());
		sb.append("\n");

		for (AlarmNotificationData data : notificationData) {

			sb.append(dateFormat.format(data.getAlarmDate()));
			sb.append("\n");

			if (!StringUtils.isBlank(data.getDeviceDescription())) {
				sb.append(data.getDeviceDescription());
				sb.append("\n");
			}

			// Unlike device alarms, the description comes straight from the data, with no special
			// case for any code.
			sb.append(data.getAlarmDescription());
			sb.append(": ");
			sb.append(I18nMessages.getMessage(data.isAlarmState() ? "messageText.on"
					: "messageText.off"));
			sb.append("\n\n");

		}

		return sb.toString();

	}

}
