/*
 * Implements ZK's RowRenderer to fill one grid row from an AlarmsByTime. When the data is non-null
 * it always appends twelve cells in a fixed order that must match the grid's columns. The cells
 * are key, measure names, measure values, event time, type, device description, block, description
 * or code, alarm value, on/off state, first notification time, and a detail button or empty label.
 * The button opens notificationsDetail.zul as a modal window, passing the alarm's notifications
 * under "notificationList".
 */
package com.dranomex.weblogger.web.client.controller.history.bytime;

import com.dranomex.weblogger.web.client.controller.history.byevent.AlarmUIDecoder;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.DateUtils;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Window;

public class AlarmsByTimeRenderer implements RowRenderer {
	
	private static final String NOTIFICATION_DETAIL_ZUL = "/notificationsDetail.zul";
	
	private static final Logger logger = LoggerFactory.getLogger(AlarmsByTimeRenderer.class);

	@Override
	public void render(Row row, Object data) throws Exception {
		if (data == null) {
			return;
		}
		row.setHeight("40px");
		final AlarmsByTime displayData = (AlarmsByTime) data;
		row.appendChild(new Label(String.valueOf(displayData.getAlarmPk())));
		
		HashMap<String, Object> measureValues = displayData.getMeasureValues();
		// A null or empty map still produces two empty labels, keeping every later cell under its
		// column.
		if (displayData.getMeasureValues() == null || displayData.getMeasureValues().keySet().isEmpty()){
			row.appendChild(new Label(""));
			row.appendChild(new Label(""));
		}else {
			// keySet and values of the same unmodified HashMap iterate in the same order, so the
			// nth name lines up with the nth value; {"T1":21.0,"P2":3.5} gives "T1|P2" and
			// "21.0|3.5", or both reversed.
			row.appendChild(new Label((StringUtils.join(measureValues.keySet(), "|"))));
			row.appendChild(new Label(StringUtils.join(measureValues.values(), "|")));
		}
		
		row.appendChild(new Label(DateUtils.toDateTimeString(displayData.getEventTimestamp(), 
				DateFormat.SHORT, DateFormat.MEDIUM)));
		row.appendChild(new Label(AlarmUIDecoder.decodeAlarmType(displayData.getType())));
		row.appendChild(new Label(displayData.getDeviceDesc()));
		row.appendChild(new Label(displayData.getDeviceBlock()));
		row.appendChild(new Label(AlarmUIDecoder.decodeAlarmDescOrCode(displayData.getType(), 
				displayData.getAlarmDescOrCode())));
		row.appendChild(new Label(displayData.getAlarmValue() != null ? String.valueOf(displayData.getAlarmValue()) : "" ));
		Label alarmStateLabel;
		if (displayData.isAlarmState()) {
			alarmStateLabel = new Label(Labels.getLabel("on"));
		} else {
			alarmStateLabel = new Label(Labels.getLabel("off"));
		}
		row.appendChild(alarmStateLabel);
		// The notification timestamp is null when no notifications were found or the type matched
		// no branch in the handler.
		row.appendChild(new Label(DateUtils.toDateTimeString(displayData.getNotificationTimestamp(), 
				DateFormat.SHORT, DateFormat.MEDIUM)));
		if (!displayData.getNotifications().isEmpty()) {
			Button bttDetail = new Button();
			bttDetail.setStyle("cursor: pointer");
			bttDetail.setImage("/images/mail.png");
			// The listener captures displayData, so a click shows the notification list as it is
			// at click time.
			bttDetail.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("notificationList", displayData.getNotifications());
					// The args map is handed to the new components as their argument map, where
					// notificationsDetail.zul can read notificationList.
					Window window = (Window) Executions.createComponents(NOTIFICATION_DETAIL_ZUL, null, args);
					try {
						window.doModal();
					} catch (Exception e) {
						logger.error("Errore durante l'apertura della finestra modale di dettaglio notifica", e);
						MessageBoxUtil.showError("errMsg.genericError");
					}
				}
			});
			row.appendChild(bttDetail);
		} else {
			// The empty label fills the twelfth column when there is nothing to show.
			row.appendChild(new Label());
		}
	}
	
}
