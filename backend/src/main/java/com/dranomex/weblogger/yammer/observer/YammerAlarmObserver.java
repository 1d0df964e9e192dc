package com.dranomex.weblogger.yammer.observer;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.yammer.bean.YammerAlarmInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * La classe si occupa di gestire la notifica di un cambiamento circa lo stato di allarmi censiti su Weblogger. 
 * La notifica di un allarme prevede la rilevazione di un cambiamento di stato (ON/OFF) riferito ad un allarme del registro 
 * Weblogger. Ogni allarme notificato viene salvato su una struttura dati utilizzata dal thread {@link YammerAlarmSender} per l'invio 
 * dei messaggi di allarme al servizio Yammer.
 *
 */
public class YammerAlarmObserver implements Observer {
    private final static Logger logger = LoggerFactory.getLogger(YammerAlarmObserver.class);
    /**
     * Guarded by this observer's monitor. update and getEvents are both synchronized, so an event
     * added during a drain is never lost.
     */
    private volatile List<YammerAlarmInfo> events;
    
    public YammerAlarmObserver() {
		// Inizializza le strutture dati
		this.events = new ArrayList<YammerAlarmInfo>();
	}

	@Override
	public synchronized void update(Observable observable, Object arg) {
		// The notifier must pass the alarm id as an Integer. Any other argument type throws
		// ClassCastException.
		Integer alarmId = (Integer) arg;
		
		// Recupera tutte le informazioni (registro allarmi, informazioni relative all'allarme)
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		boolean alarmed = alarmStatus.isAlarmed(alarmId);
		AlarmDetail alarmDetail = alarmStatus.getActiveAlarm(alarmId);
		Alarm alarm = xvarService.getAlarm(alarmId);
		// An activation takes its date from the active alarm detail. A deactivation uses the
		// current time instead.
		Date eventDate = getEventDate(alarmed, alarmDetail);
		
		// Inserisce l'allarme al registro eventi
		String description = alarm.getValue();
		String condition = alarm.getCondition();
		YammerAlarmInfo info = new YammerAlarmInfo(alarmId, alarmed, eventDate, description, condition);
		// Events are kept in arrival order, so an ON followed by an OFF for the same alarm reaches
		// the sender in that order.
		events.add(info);
		
		logger.debug("Ricevuta notifica di {} per l'allarme {}, {}", new Object[]{alarmed ? "attivazione" : "disattivazione", alarmId, description});
	}
	
	// *********************************************************************************************************************************
	// *                                                   HELPER METHODS
	// *********************************************************************************************************************************
	
	/**
	 * 
	 * Restituisce la lista degli allarmi notificati e ne svuota la lista. Ad ogni allarme possono essere associati un insieme di 
	 * informazioni: lo stato (ON / OFF), la data in cui l'evento è stato rilevato, la descrizione relativa all'allarme e la sua
	 * condizione.
	 * 
	 * @return	La lista degli allarmi notificati
	 */
	public synchronized List<YammerAlarmInfo> getEvents() {
    	// Copy and clear happen under the same lock, so each event is handed out exactly once. The
    	// caller gets a read-only list that later additions do not change.
    	List<YammerAlarmInfo> tmpEvents = new ArrayList<YammerAlarmInfo>(events);
    	events.clear();
    	return Collections.unmodifiableList(tmpEvents);
	}
	
	/**
	 * 
	 * Restituisce la data in cui l'evento per l'allarme riferito dai parametri di input si è verificato. La funzione discrimina
	 * la data in base a se l'allarme si riferisce ad un'attivazione (ON) oppure ad una disattivazione (OFF)
	 * 
	 * @param 	alarmDetail	Il dettaglio relativo all'allarme
	 * @param	on			Lo stato dell'allarme (ON / OFF)
	 * @return	La data dell'evento
	 */
	private Date getEventDate(boolean on, AlarmDetail alarmDetail) {
		return on ? alarmDetail.getAlarmDate() : new Date();
	}

}
