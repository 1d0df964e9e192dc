/*
 * Renders one ZK grid row per AlarmsByEvent. It appends thirteen cells in a fixed order: event id,
 * measure names, measure values, alarm ON and OFF times, type, device, block, description, alarm
 * value, notification ON and OFF times, and a detail button. Every branch appends the same number
 * of cells, so the columns stay aligned whether or not the measures or notifications are present.
 * Clicking the button opens the notifications detail page as a modal window.
 */
package com.dranomex.weblogger.web.client.controller.history.byevent;

import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Window;

public class AlarmsByEventRenderer implements RowRenderer{
	private static final String NOTIFICATION_DETAIL_ZUL = "/notificationsDetail.zul";
	private static final Logger logger = LoggerFactory.getLogger(AlarmsByEventRenderer.class);

	@Override
	public void render(Row row, Object data) throws Exception {
		// A null data item leaves the row with no cells.
		if(data == null) {
			return;
		}
		// altezza riga
		row.setHeight("40px");
		
		final AlarmsByEvent displayData = (AlarmsByEvent) data;

		// Prima colonna: id dell'evento di allarme
		row.appendChild(new Label(String.valueOf(displayData.getAlarmEventId())));
		
		
		HashMap<String, Object> measureValues = displayData.getMeasureValues(); 
		if((displayData.getMeasureValues() != null) && !(displayData.getMeasureValues().keySet().isEmpty())){	 
			// Keys and values are read from the same HashMap, so both joins follow the same
			// iteration order and the nth name matches the nth value. For example, {temp=21.5,
			// hum=40.0} could give "temp|hum" and "21.5|40.0".
			row.appendChild(new Label(StringUtils.join(measureValues.keySet(), "|")));
			row.appendChild(new Label(StringUtils.join(measureValues.values(), "|")));
		}else{
			row.appendChild(new Label(""));
			row.appendChild(new Label(""));
		}		
		row.appendChild(new Label(DateUtils.toDateTimeString(displayData.getAlarmTimestampOn(), 3, 2)));
		row.appendChild(new Label(DateUtils.toDateTimeString(displayData.getAlarmTimestampOff(), 3, 2)));
		
		// An unrecognised type makes the decoder throw here, which stops this row from being
		// rendered.
		row.appendChild(new Label(AlarmUIDecoder.decodeAlarmType(displayData.getType())));
		row.appendChild(new Label(displayData.getDeviceDesc()));
		row.appendChild(new Label(displayData.getDeviceBlock()));
		row.appendChild(new Label(AlarmUIDecoder.decodeAlarmDescOrCode(displayData.getType(), displayData.getAlarmDescOrCode())));
		row.appendChild(new Label(displayData.getAlarmValue() != null ? String.valueOf(displayData.getAlarmValue()) : ""));
		row.appendChild(new Label(DateUtils.toDateTimeString(displayData.getNotificationTimestampOn(), 3, 2)));
		row.appendChild(new Label(DateUtils.toDateTimeString(displayData.getNotificationTimestampOff(), 3, 2)));
		
		// bottone per visualizzare il dettaglio notifiche
		if(!displayData.getNotifications().isEmpty()) {
			Button bttDetail = new Button();
			bttDetail.setStyle("cursor: pointer");
			bttDetail.setImage("/images/mail.png");
			// The listener captures displayData, so the window receives this row's notification
			// list under the key notificationList. The window is created with no parent, and if
			// doModal fails the error is logged and a generic error box is shown.
			bttDetail.addEventListener("onClick", new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					Map<String, Object> args = new HashMap<>();
			        args.put("notificationList", displayData.getNotifications());
						
			        Window window = (Window) Executions.createComponents(NOTIFICATION_DETAIL_ZUL,
			                null, args);
					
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
			// An empty label keeps the last column filled when the row has no notifications.
			row.appendChild(new Label());
		}
	}
}
