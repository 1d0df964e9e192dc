/*
 * Turns each NotificationBean into one grid row of five labels in a fixed order. The labels are
 * the alarm state as a localized on or off, the notifier type, a localized yes or no for notified,
 * the formatted timestamp and the send count.
 */
package com.dranomex.weblogger.web.client.controller.history;

import com.dranomex.weblogger.web.client.util.DateUtils;

import java.text.DateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * Renderer per la finestra di
 *	dettaglio degli allarmi contenuti
 *	in una cella della grid
 */
public class NotificationDetailRenderer implements RowRenderer {

	private static final Logger logger = LoggerFactory.getLogger(NotificationDetailRenderer.class);

	@Override
	public void render(Row row, Object data) throws Exception {
		// Null data leaves the row empty instead of failing on the cast.
		if (data == null) {
			return;
		}
		row.setHeight("30px");
		NotificationBean notification = (NotificationBean) data;

		Label alarmStateLabel;
		if (notification.isAlarmState()) {
			alarmStateLabel = new Label(Labels.getLabel("on"));
		}
		else {
			alarmStateLabel = new Label(Labels.getLabel("off"));
		}
		row.appendChild(alarmStateLabel);

		row.appendChild(new Label(notification.getNotifierType()));

		// è stata effettuata la notifica?
		Label notifStateLabel;
		if (notification.isNotified()) {
			notifStateLabel = new Label(Labels.getLabel("yes"));
		}
		else {
			notifStateLabel = new Label(Labels.getLabel("no"));
		}
		row.appendChild(notifStateLabel);

		// DateUtils is passed DateFormat.SHORT and DateFormat.MEDIUM as the two style arguments
		// for the date-time text.
		Label notifDateLabel = new Label(DateUtils.toDateTimeString(notification.getNotificationTimestamp(),
				DateFormat.SHORT,
				DateFormat.MEDIUM));
		row.appendChild(notifDateLabel);

		row.appendChild(new Label(String.valueOf(notification.getNumSend())));
	}
}
