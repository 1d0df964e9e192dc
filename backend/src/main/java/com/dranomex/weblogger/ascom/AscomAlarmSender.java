/*
 * Sends an XML message over a TCP socket to the server set by ASCOM_SERVER_ADDRESS each time
 * AlarmStatus notifies a change for an alarm id that is currently alarmed. The constructor
 * registers the instance as an observer, so update receives the alarm id as the notify argument.
 * The subject comes from the owning device's description, found by scanning all items for one
 * whose alarm has that id. The body comes from the alarm name and the current value of its
 * condition, and send logs an error unless the reply contains 200.
 */
package com.dranomex.weblogger.ascom;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che implementa l'invio di un messaggio Ascom-Onelan dato un singolo allarme
 */
public class AscomAlarmSender implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(AscomAlarmSender.class);

	/**
	 * Costruttore
	 */
	public AscomAlarmSender() {
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The notify argument must be a boxed Integer alarm id; any other type throws
		// ClassCastException here.
		int alarmId = (int) arg;
		// Only raised alarms produce a message; notifications for cleared alarms do nothing.
		if (WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(alarmId)) {
			Alarm alarm = WebLoggerRegistry.get(XvarService.class).getAlarm(alarmId);
			String ascomDeviceID = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("ASCOM_DEVICE");
			// A missing or empty ASCOM_DEVICE setting falls back to a fixed recipient id.
			if (StringUtils.isEmpty(ascomDeviceID)) {
				ascomDeviceID = "204";
			}
			// The condition is evaluated again now, so the reported value is its current result
			// rather than a value stored when the alarm fired.
			String alarmValue = JEXLExpressionManager.evaluate(alarm.getCondition()).toString();
			// Custom alarms are named by getName, other alarms by getValue.
			String name = "Alarm \"" + (alarm instanceof CustomAlarm ? alarm.getName() : alarm.getValue()) + "\" raised";
			// With no owning item, getOwnerDeviceDescription returns an empty string and the
			// generic subject is used; when a device is found the lookup runs twice.
			String subject = !StringUtils.isEmpty(getOwnerDeviceDescription(alarmId)) ? "Alarm on device \"" + getOwnerDeviceDescription(alarmId) + "\"" : "Custom alarm raised";
			String body = name + "\r\nActual alarm value: " + alarmValue;
			// Subject and body are XML-escaped, while the recipient id is inserted as is.
			String xmlMessage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<OAP-request version=\"3.0\" id=\"10\">\r\n   <Body service=\"message\">\r\n      <To>"
					+ ascomDeviceID + "</To>\r\n      <SubjectText>" + StringEscapeUtils.escapeXml10(subject) + "</SubjectText>\r\n      <BodyText>" + StringEscapeUtils.escapeXml10(body)
					+ "</BodyText>\r\n      <Priority>5</Priority>\r\n      <BeepCode>2</BeepCode>\r\n      <AvaibilityStatus />\r\n      <AllowErase />\r\n      <ManualAckStatus>\r\n         <Mode>OnlyAccept</Mode>\r\n      </ManualAckStatus>\r\n   </Body>\r\n</OAP-request>";
			try {
				send(xmlMessage);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Invia il messaggio XML ad Onelan
	 * @param xmlMessage
	 */
	private void send(String xmlMessage) throws IOException {
		Socket sock = new Socket();
		String ascomAddress = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("ASCOM_SERVER_ADDRESS");
		String ascomPort = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("ASCOM_SERVER_PORT");
		// Empty address or port settings fall back to fixed defaults; a non-numeric port makes
		// Integer.parseInt throw.
		sock.connect(new InetSocketAddress(!StringUtils.isEmpty(ascomAddress) ? ascomAddress : "192.168.1.180", !StringUtils.isEmpty(ascomPort) ? Integer.parseInt(ascomPort) : 1321));
		System.out.println(sock.isConnected() ? "Connected" : "Not connected");
		InputStreamReader r = new InputStreamReader(sock.getInputStream());
		OutputStreamWriter w = new OutputStreamWriter(sock.getOutputStream());
		System.out.println(xmlMessage);
		w.write(xmlMessage);
		w.flush();
		int c = 0;
		StringBuilder builder = new StringBuilder();
		// Reads one character, then continues only while ready() reports input available without
		// blocking, so the reply kept is what has arrived by then.
		do {
			c = r.read();
			builder.append((char) c);
		} while (r.ready());
		sock.close();
		// The reply counts as accepted if its text contains 200 anywhere.
		if (!builder.toString().contains("200")) {
			logger.error("Something wrong sending alarm to Ascom device");
		}
	}

	/**
	 * Restituisce la descrizione di una variabile dato il suo id
	 * @param globalId
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getVariableDescription(String globalId) {
		String ret = "";
		if (!StringUtils.isEmpty(globalId)) {
			ret = WebLoggerRegistry.get(XcfgService.class).getDevice(GlobalIdUtil.getDeviceId(globalId)).getDescription() +
					"$" +
					WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getDescription();
		}
		return ret;
	}

	/**
	 * Restituisce l'id del device che ha settato l'allarme
	 * @param alarmId
	 * @return
	 */
	private int getOwnerDeviceId(int alarmId) {
		for (Item item : WebLoggerRegistry.get(XvarService.class).getItems()) {
			if (item.getAlarm() != null && item.getAlarm().getAlarmId() == alarmId) {
				return WebLoggerRegistry.get(XcfgService.class).getDevice(item.getXvarElement().getDeviceId()).getDeviceId();
			}
		}
		return -1;
	}

	/**
	 * Restituisce la descrizione del device che ha settato l'allarme
	 * @param alarmId
	 * @return
	 */
	private String getOwnerDeviceDescription(int alarmId) {
		// Returns the description of the first item whose alarm has the given id; an empty string
		// means no item owns the alarm.
		for (Item item : WebLoggerRegistry.get(XvarService.class).getItems()) {
			if (item.getAlarm() != null && item.getAlarm().getAlarmId() == alarmId) {
				return WebLoggerRegistry.get(XcfgService.class).getDevice(item.getXvarElement().getDeviceId()).getDescription();
			}
		}
		return "";
	}
}
