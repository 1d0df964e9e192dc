/*
 * Runs as a periodic task that copies the current values of enabled, readable points from the data
 * buffer into SQL through SqlService, and pushes alarms and events once more than 30 seconds have
 * passed since the last push. run builds SqlService itself when the constructor could not, then
 * sends what fetchDataToSend builds from each buffer sample. In saver-telemetry mode,
 * fetchDataToSend keeps the last sample per point and a lap counter across calls, so only changed
 * samples go out except on periodic full sends. Each outcome is published under one per-service
 * status key.
 */
package com.dranomex.weblogger.sql;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copia periodicamente su SQL i valori dei punti leggibili presi dal DataBuffer,
 * e ogni 30 secondi anche allarmi ed eventi. Lo stato del servizio viene
 * pubblicato sullo StatusAppender.
 */
public class SqlDirectLogger implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(SqlDirectLogger.class);

	/**
	 * Last LogData compared per global id, filled only by sameOldLogData; it is overwritten with
	 * every compared sample, whether or not that sample was sent.
	 */
	private HashMap<String,LogData> lastSentLogDataMap = new HashMap<>();
	
	private int laps = 0;

	private SqlService sqlService = null;

	private SqlServiceConfiguration config;
	
	private String serviceStatusString;
	
	private Date lastDateEventsAlarmsWereSent;

	/**
	 * If SqlService cannot be built, sqlService stays null until run builds it and the status changes
	 * from Active to a retry message. An alarm is raised only for SQLException.
	 */
	public SqlDirectLogger(SqlServiceConfiguration config) {
		this.config = config;
		// Key used by every status update of this instance, e.g. service id 3 gives SQL_STATUS_3.
		serviceStatusString = "SQL_STATUS_" + config.getServiceId();
		// Starting the clock here means alarms and events are first copied only after 30 seconds
		// have passed, not on the first run.
		lastDateEventsAlarmsWereSent = new Date();
		StatusAppender.getInstance().put(serviceStatusString, new ServiceStatus(true, "Active"));
		try {
			sqlService = new SqlService(config);
		} catch (Exception e) {
			logger.error("Errore durante la connessione a db", e);
			if (e instanceof SQLException) {
				// salva un allarme sql
				SysAlarmUtils.insertAlarm(SysAlarmCodes.SQL_TIMEOUT, SysAlarmCodes.getDescMessage(SysAlarmCodes.SQL_TIMEOUT, config.getDbName()), true);
			}
			StatusAppender.getInstance().put(serviceStatusString, new ServiceStatus(false, "Connection problems. Retry..."));
		}
	}
	
	public SqlServiceConfiguration getSqlServiceConfiguration() {
		return config;
	}

	public void dispose() {
		if (sqlService != null)
			sqlService.dispose();
	};

	@Override
	public void run() {
		// When construction failed, each run retries it and, if it fails again, returns before any
		// alarm, event or data copy.
		if (sqlService == null) {
			try {
				sqlService = new SqlService(config);
			} catch (Exception e) {
				logger.error("Errore durante la connessione a db", e);
				StatusAppender.getInstance().put(serviceStatusString, new ServiceStatus(false, "Connection problems. Retry..."));
				return;
			}
		}
		// invio ciclico (ogni 30 secondi) degli eventi e degli allarmi
		if ((new Date()).getTime() - lastDateEventsAlarmsWereSent.getTime() > 30000) {
			// The time is reset before sending, so a failed copy waits another 30 seconds instead
			// of retrying on the next run.
			lastDateEventsAlarmsWereSent = new Date();
			try {
				sqlService.sendAlarms();
			} catch (Exception e) {
				logger.error("Errore durante la copia degli allarmi su SQL", e);
			}
			// Separate catches let events and data still be copied when the alarm copy fails.
			try {
				sqlService.sendEvents();
			} catch (Exception e) {
				logger.error("Errore durante la copia degli eventi su SQL", e);
			}
		}
		// invio dati
		try {
			List<LogData> toSend = fetchDataToSend(config.isSaverTelemetry());
			sqlService.addtoSQLQueue(toSend);
			sqlService.send();
			StatusAppender.getInstance().put(serviceStatusString, new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
		} catch (Exception e) {
			logger.error("Errore durante la copia dei dati su SQL", e);
			StatusAppender.getInstance().put(serviceStatusString, new ServiceStatus(false, "Problems sending datas. Retry..."));
		}
	}

	/**
	 * Builds one LogData per enabled item whose global id is in the readables list. With
	 * isSaverData false every such item is returned; otherwise only items that sameOldLogData
	 * reports as changed, or all of them once laps reaches the full-send threshold.
	 */
	private List<LogData> fetchDataToSend(boolean isSaverData) {
		List<LogData> logDataList = new ArrayList<>();

		AuthorizationSet authorizationSet = config.getAuthorizationSet();
		List<String> readablesList = authorizationSet.getReadablesList();
		
		for (Item item : WebLoggerRegistry.get(XvarService.class).getItems()) {
			try {
				if (item.getXvarElement().isEnabled() && readablesList.contains(item.getXvarElement().getGlobalId())) {
					Data data = WebLoggerRegistry.get(DataBuffer.class).getData(item.getXvarElement().getGlobalId());
					Date logDate = (data.getLastUpdateTime() != null) ? data.getLastUpdateTime() : new Date();
					LogData logData = new LogData();
					logData.setLogTimestamp(new Timestamp(logDate.getTime()));
					logData.setLogTimestampUTC(getUTCTime(logDate));
					logData.setDeviceId(item.getXvarElement().getDeviceId());
					logData.setVariableId(item.getXvarElement().getVariableId());
					// Only Number, Boolean and String values are copied, and a Number is widened
					// to double, so Integer 5 becomes 5.0; any other type leaves all three value
					// fields unset.
					Object value = data.getValue();
					if (value instanceof Number) {
						logData.setNumericValue(((Number)value).doubleValue());
					} else if (value instanceof Boolean) {
						logData.setBooleanValue((Boolean)value);
					} else if (value instanceof String) {
						logData.setStringValue((String)value);
					}
					logData.setQuality(data.isQuality());
					// in modalità risparmio invia solo i dati cambiati, salvo un invio completo ogni N periodi
					if (!isSaverData || (isSaverData && !sameOldLogData(logData)) || (isSaverData && laps >= config.getPeriodsForFullSend())) {
						logDataList.add(logData);
					} 
				}
			} catch (Throwable e) {
				logger.error("Errore imprevisto durante il recupero dei dati dal data buffer", e);
			}
		}

		// laps is tested before it is incremented: with getPeriodsForFullSend() equal to 3, the
		// tested values run 0, 1, 2, 3, and the call that sees 3 sends everything and resets laps
		// to 0, giving one full send every fourth call.
		if (laps++>=config.getPeriodsForFullSend()) {
			laps=0;
		}
		
		return logDataList;
	}

	/**
	 * Formats the date as UTC wall-clock text and parses it back in the JVM default zone, dropping
	 * milliseconds; with a default zone of UTC+1, 10:00:00 local becomes a Date showing 09:00:00
	 * local.
	 */
	private Date getUTCTime(Date date) {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return new Date(sdf.format(date));
	}

	/**
	 * Returns true only when the point already has an entry and both quality and value match it.
	 * Values are compared by the old value's type, Numbers as doubles and Strings ignoring case;
	 * any other or null old value counts as changed.
	 */
	private boolean sameOldLogData(LogData newLogData) {
	    try {
	    int devId = newLogData.getDeviceId() >= 0 ? newLogData.getDeviceId() : -1;
        String globalId = GlobalIdUtil.createGlobalId(devId, newLogData.getVariableId());
        if (!lastSentLogDataMap.containsKey(globalId)) {
            lastSentLogDataMap.put(globalId, newLogData);
            return false;
        } else {
        	LogData oldLogData = lastSentLogDataMap.get(globalId);
			Object oldValue = oldLogData.getValue();
			Object newValue = newLogData.getValue();
        	boolean sameValue = false;
			if (oldValue instanceof Number) {
				sameValue = ((Number)oldValue).doubleValue() == ((Number)newValue).doubleValue();
			} else if (oldValue instanceof Boolean) {
				sameValue =((Boolean)oldValue).booleanValue() == ((Boolean)newValue).booleanValue();
			} else if (oldValue instanceof String) {
				sameValue = ((String)oldValue).equalsIgnoreCase((String)newValue);
			}
            if ((newLogData.isQuality() == oldLogData.isQuality()) && sameValue) {
                lastSentLogDataMap.replace(globalId, newLogData);
                return true;
            } else {
            	lastSentLogDataMap.replace(globalId, newLogData);
                return false;
            }
        }
	    } catch (Exception e) {
	    	// When old and new values have different types, the cast throws, the sample counts as
	    	// changed and the map keeps the old entry.
	    	logger.error("Eccezione durante il confronto con dati storici per la variabile con devID {} e varID {}", newLogData.getDeviceId(), newLogData.getVariableId());
	    	return false;
	    }
    }

}
