/*
 * Shared database helpers for the scheduled alarm tasks. insertAlarmInDB builds a history row from
 * the alarm definition and the current DataBuffer values. insertNotificationRequestOnDB queues one
 * request per enabled channel. makeASnapshot writes the current value of each listed variable,
 * tagged with the alarm's key. Off rows are linked to their on row through the event id held in
 * AlarmStatus, so the on event must be registered there before the matching off row is built.
 */
package com.dranomex.weblogger.alarm.xvar.state.task;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.alarm.xvar.state.AlarmContext;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.dao.VarAlarmsNotificationsDAO;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.model.entity.VarAlarms;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xntf.AlarmGroup;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Sms;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAlarmTask implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(BaseAlarmTask.class);
	/**
	 * The same context the state machine mutates; it supplies the referenced ids and the
	 * single-variable flag.
	 */
	protected final AlarmContext context;

	public BaseAlarmTask(AlarmContext context) {
		this.context = context;
	}

	/**
	 * Returns the key the DAO assigns to the new row; alarmState is true for an on event and false
	 * for an off event.
	 */
	protected long insertAlarmInDB(Date alarmDate, Alarm xvarAlarm, boolean alarmState) throws SQLException {
		VarAlarms alarmBean = createAlarmBean(alarmDate, xvarAlarm, alarmState);
		return VarAlarmsDAO.insertAlarm(alarmBean);
	}

	private VarAlarms createAlarmBean(Date alarmDate, Alarm xvarAlarm, boolean alarmState) {
		logger.debug("Creazione bean per inserimento allarme {} nello storico allarmi", xvarAlarm.getAlarmId());
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		Gson gson = new Gson();

		VarAlarms alarmBean = new VarAlarms();
		// Only off rows carry an event id, taken from the active alarm in AlarmStatus, which ties
		// them to the on row's key.
		if (!alarmState) {
			alarmBean.setAlarmEventId(getCurrentAlarmEventID(xvarAlarm.getAlarmId()));
		}
		alarmBean.setAlarmDesc(xvarAlarm.getValue());
		alarmBean.setAlarmState(alarmState);
		alarmBean.setEventTimestamp(alarmDate);
		alarmBean.setXvarAlarmId((short)xvarAlarm.getAlarmId());

		// Recupero i valori attuali di tutte le variabili coinvolte nella condizione dell'allarme
		HashMap<String, Object> measureValuesMap = new HashMap<String, Object>();
		List<String> alarmedGlobalIds = context.getAlarmedGlobalIds();
		Object measureValue;
		// Ids whose current value is null are left out, so the JSON object may hold fewer entries
		// than referenced ids, or be {} when there are none.
		for (String globalId : alarmedGlobalIds) {
			measureValue = dataBuffer.getData(globalId).getValue();
			if (measureValue != null) {
				measureValuesMap.put(globalId, measureValue);
			}
		}
		alarmBean.setVariablesJsonValue(gson.toJson(measureValuesMap));

		// Device, block and variable columns are filled only for single-variable alarms on a
		// non-virtual variable; other alarms leave them unset.
		if (context.isSingleVariableAlarm()) {
			String alarmedGlobalId = context.getAlarmedGlobalId();
			if (!xvvarService.isVirtualVar(alarmedGlobalId)) {
				//se l'allarme è monovariabile ed è su una variabile normale, devo impostare i dati su quella variabile
				alarmBean.setGlobalId(alarmedGlobalId);
				
				// Valore della condizione dell'allarme valutata all'istante corrente
				String evaluate = String.valueOf(JEXLExpressionManager.evaluate(context.getXvarAlarm().getCondition()));
				
				// String.valueOf turns the Boolean result into "true" or "false". The condition is
				// evaluated again here, so the value reflects the variables at the time the row is
				// built.
				alarmBean.setAlarmValue(evaluate);
				XvarElement xvarElem = xvarService.getItem(alarmedGlobalId).getXvarElement(); 
				String deviceDescription = xcfgService.getDevice(xvarElem.getDeviceId()).getDescription();
				alarmBean.setDeviceDesc(deviceDescription);
				alarmBean.setDeviceBlock(xvarService.getVariableBlockName(alarmedGlobalId));
				alarmBean.setVariableDesc(xvarElem.getDescription());
			}
		}

		return alarmBean;
	}

	/**
	 * Adds a "mail" row and/or an "sms" row for alarmPK; a missing or disabled channel adds
	 * nothing.
	 */
	protected void insertNotificationRequestOnDB(Alarm xvarAlarm, long alarmPK) throws SQLException {
		XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
		AlarmGroup alarmGroup = xntfService.getNotifications().getGroups().getAlarmGroup();
		Mail mailGroup = alarmGroup.getMail();
		if (mailGroup != null && mailGroup.isEnabled()) {
			VarAlarmsNotificationsDAO.insertNotification(alarmPK, "mail");
		}
		Sms smsGroup = alarmGroup.getSms();
		if (smsGroup != null && smsGroup.isEnabled()) {
			VarAlarmsNotificationsDAO.insertNotification(alarmPK, "sms");
		}
	}

	private long getCurrentAlarmEventID(int xvarAlarmId) {
		logger.debug("Recupero eventId allarme ON");
		AlarmDetail activeAlarm = WebLoggerRegistry.get(AlarmStatus.class).getActiveAlarm(xvarAlarmId);
		return activeAlarm.getAlarmEventId();
	}

	protected void makeASnapshot(String snapshotGlobalIds, long alarmPK, Date alarmDate) throws SQLException {
		// Split drops empty tokens and stripToNull drops blank ones; for example, "a, b,,a, "
		// yields a then b, keeping first-seen order.
		String[] globalIdArray = StringUtils.split(snapshotGlobalIds, ",");
		// Questo passaggio è necessario per scartare le variabili che verrebbero estratte più volte
		List<String> globalIds = new ArrayList<String>();
		for (String globalId : globalIdArray) {
			globalId = StringUtils.stripToNull(globalId);
			if ((globalId != null) && (!globalIds.contains(globalId))) {
				globalIds.add(globalId);
			}
		}
		
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		for (String globalId : globalIds) {
			// A missing id is logged and skipped; the remaining ids are still processed.
			if (! dataBuffer.dataExists(globalId)) {
				logger.error("La variabile {} non è presente nel databuffer e quindi non si può fare uno snapshot del suo valore (alarmPk={})", globalId, alarmPK);
			} else {
				// Lettura, aggiornamento e salvataggio del dato avvengono tenendo il lock sul DataBuffer
				synchronized (dataBuffer) {
					Data data = dataBuffer.getData(globalId);
					if (data.getLastUpdateTime() == null) {
						// Variabile mai aggiornata: non c'è alcun valore da salvare
						continue;
					}
					boolean quality = data.isQuality();
					// Il dato nel DataBuffer viene aggiornato con il timestamp dell'allarme
					Date lastUpdateTime = alarmDate;
					// The valid-update time moves to the alarm time only when quality is true;
					// otherwise the earlier valid time is kept.
					Date lastValidUpdateTime = quality ? alarmDate : data.getLastValidUpdateTime();
					dataBuffer.setDataValue(globalId, lastUpdateTime, lastValidUpdateTime, data.getValue(), quality);

					boolean dataSaved = false;
					int n=0;
					// Each duplicate-timestamp error moves the timestamp 1 ms later in both the
					// buffer and the insert, for example T, then T+1 ms, then T+2 ms, for at most
					// 10000 attempts.
					final int MAX_RETRY_COUNT = 10000;
					while (n<MAX_RETRY_COUNT) {
						try {
							LogDataHelper.insertData(globalId, lastUpdateTime, quality, data.getValue(), alarmPK, null);
							dataSaved = true;
							break;
						} catch (SQLException e) {
							if (e.getErrorCode()==23505) {
								// Timestamp già presente nel DB: si aggiunge un millisecondo e si riprova
								lastUpdateTime = addMillisecond(lastUpdateTime);
								lastValidUpdateTime = quality ? lastUpdateTime : lastValidUpdateTime;
								dataBuffer.setDataValue(globalId, lastUpdateTime, lastValidUpdateTime, data.getValue(), quality);
								n++;
							} else {
								// Any other SQL error, or any Throwable below, abandons only this
								// variable; the loop over ids goes on.
								logger.error("Errore durante lo snapshot di {}",globalId);
								logger.error("", e);
								break;
							}
						} catch (Throwable t) {
							logger.error("Errore imprevisto durante l'inserimento dei dati nel DB per lo snapshot di {}",globalId);
							logger.error("", t);
							break;
						}
					}
					// n reaches MAX_RETRY_COUNT only when every attempt hit the duplicate error,
					// so other failures are not logged a second time here.
					if (!dataSaved && n==MAX_RETRY_COUNT) {
						logger.error("Errore durante l'inserimento dei dati nel DB per lo snapshot di {}, esauriti {} retry (lastUpdateTime {})",
								globalId,n, lastUpdateTime.getTime());
					}
				}
			}
		}
	}

	/**
	 * Returns a new Date one millisecond after date, leaving the argument unchanged.
	 */
	private Date addMillisecond(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MILLISECOND, 1);
		return c.getTime();
	}
}
