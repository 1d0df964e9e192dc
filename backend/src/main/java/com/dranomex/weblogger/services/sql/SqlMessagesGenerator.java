/*
 * Builds a batch of log records from the current data buffer on each run, appends it to a
 * persistable queue and publishes the new queue length. Only enabled items whose global id is in
 * the readable list are read. Change detection compares each record with the last one read for its
 * global id, kept in a map that sameOldLogData and sameValue share. A lap counter forces a full
 * send in saver-telemetry mode.
 */
package com.dranomex.weblogger.services.sql;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlMessagesGenerator implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(SqlMessagesGenerator.class);

	private SqlServiceConfiguration config;
	/**
	 * Holds the latest record read for each global id, sent or not, because both comparison
	 * methods replace the entry on every call.
	 */
	private HashMap<String, LogData> lastSentLogDataMap = new HashMap<>();
	private PersistableQueue<ArrayList<LogData>> queue;
	/**
	 * Counts runs since the last full send; fetchDataToSend resets it.
	 */
	private int laps = 0;

	public SqlMessagesGenerator(SqlServiceConfiguration config, PersistableQueue<ArrayList<LogData>> queue) {
		this.config = config;
		this.queue = queue;
	}

	@Override
	public void run() {
		try {
			// When nothing changed, an empty list is still passed to addInQueue.
			ArrayList<LogData> data = (ArrayList<LogData>) fetchDataToSend();
			queue.addInQueue(data);
			ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Raccoglie i dati da inviare. Se il flag saverTelemetry è attivo un dato
	 * letto viene inviato solamente se è cambiato rispetto all'ultima lettura
	 * oppure quando è previsto un invio completo.
	 * 
	 * @return i dati da inviare
	 */
	private List<LogData> fetchDataToSend() {
		List<LogData> logDataList = new ArrayList<>();

		AuthorizationSet authorizationSet = config.getAuthorizationSet();
		List<String> readablesList = authorizationSet.getReadablesList();

		for (Item item : WebLoggerRegistry.get(XvarService.class).getItems()) {
			try {
				if (item.getXvarElement().isEnabled()
						&& readablesList.contains(item.getXvarElement().getGlobalId())) {
					Data data = WebLoggerRegistry.get(DataBuffer.class).getData(item.getXvarElement().getGlobalId());
					// With no last update time the record is stamped with the current time.
					Date logDate = data.getLastUpdateTime() != null ? data.getLastUpdateTime() : new Date();

					LogData logData = new LogData();
					logData.setLogTimestamp(new Timestamp(logDate.getTime()));
					logData.setLogTimestampUTC(getUTCTime(logDate));
					logData.setDeviceId(item.getXvarElement().getDeviceId());
					logData.setVariableId(item.getXvarElement().getVariableId());
					Object value = data.getValue();

					// A null value leaves every value field of the record unset, but its quality
					// is still recorded.
					if (value != null) {
						switch (data.getReturnDataType()) {
						case BOOLEAN:
							logData.setBooleanValue((Boolean) value);
							break;
						case NUMERIC:
							logData.setNumericValue(((Number) value).doubleValue());
							break;
						case STRING:
							logData.setStringValue(String.valueOf(value));
							break;
						default:
							break;
						}
					}
					logData.setQuality(data.isQuality());

					// Without saver telemetry a record is added unless its value, quality and
					// timestamp all match the previous read. With saver telemetry the timestamp is
					// ignored, and every record is added on a full-send lap. The comparison runs
					// before the lap test, so the stored record is refreshed even on full-send
					// laps.
					if (!config.isSaverTelemetry() && !sameOldLogData(logData)
							|| config.isSaverTelemetry() && (!sameValue(logData)
									|| laps >= config.getPeriodsForFullSend())) {
						logDataList.add(logData);
					}
				}
			} catch (Throwable e) {
				logger.error("Errore imprevisto durante il recupero dei dati dal data buffer", e);
			}
		}

		// laps is read before the increment: with getPeriodsForFullSend 3, runs see 0, 1, 2 and 3,
		// so the fourth run sends everything and laps is then reset to 0.
		if (laps++ >= config.getPeriodsForFullSend())
			laps = 0;

		return logDataList;
	}

	/**
	 * Formats the date's wall-clock time in UTC, then parses that text back with Date(String),
	 * which reads it in the local zone and drops milliseconds.
	 */
	private Date getUTCTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// elimino i fuso orario
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// snellisco e riduco il tempo al formato UTC
		return new Date(sdf.format(date));
	}

	/**
	 * True only when quality, value and log timestamp all equal the stored record for the same
	 * global id; a negative device id is keyed as -1. The first record for an id is stored and
	 * reported as changed. The stored value's type sets the comparison: numbers as doubles,
	 * booleans directly, strings ignoring case. Any other stored value never matches, and any
	 * exception counts as a change.
	 */
	private boolean sameOldLogData(LogData newLogData) {
		try {
			int devId = newLogData.getDeviceId() >= 0 ? newLogData.getDeviceId() : -1;

			String globalId = GlobalIdUtil.createGlobalId(devId, newLogData.getVariableId());
			if (!lastSentLogDataMap.containsKey(globalId)) {
				lastSentLogDataMap.put(globalId, newLogData);
				return false;
			} else {
				// valore vecchio
				LogData oldLogData = lastSentLogDataMap.get(globalId);

				Object oldValue = oldLogData.getValue();
				Object newValue = newLogData.getValue();
				boolean sameValue = false;
				if (oldValue instanceof Number) {
					// confronto
					sameValue = ((Number) oldValue).doubleValue() == ((Number) newValue).doubleValue();
				} else if (oldValue instanceof Boolean) {
					// confronto
					sameValue = ((Boolean) oldValue).booleanValue() == ((Boolean) newValue).booleanValue();
				} else if (oldValue instanceof String) {
					// confronto
					sameValue = ((String) oldValue).equalsIgnoreCase((String) newValue);
				}

				if (newLogData.isQuality() == oldLogData.isQuality() && sameValue && oldLogData.getLogTimestamp()
						.compareTo(newLogData.getLogTimestamp()) == 0) {
					lastSentLogDataMap.replace(globalId, newLogData);
					// stesso valore
					return true;
				} else {
					lastSentLogDataMap.replace(globalId, newLogData);
					return false;
				}
			}
		} catch (Exception e) {
			logger.error("Eccezione durante il confronto con dati storici per la variabile con devID {} e varID {}", newLogData.getDeviceId(),
					newLogData.getVariableId());
			return false;
		}
	}
	
	/**
	 * Same comparison as sameOldLogData without the timestamp, so an unchanged value re-read at a
	 * new time still counts as the same.
	 */
	private boolean sameValue(LogData newLogData) {
		try {
			int devId = newLogData.getDeviceId() >= 0 ? newLogData.getDeviceId() : -1;

			String globalId = GlobalIdUtil.createGlobalId(devId, newLogData.getVariableId());
			if (!lastSentLogDataMap.containsKey(globalId)) {
				lastSentLogDataMap.put(globalId, newLogData);
				return false;
			} else {
				// valore vecchio
				LogData oldLogData = lastSentLogDataMap.get(globalId);

				Object oldValue = oldLogData.getValue();
				Object newValue = newLogData.getValue();
				boolean sameValue = false;
				if (oldValue instanceof Number) {
					// confronto
					sameValue = ((Number) oldValue).doubleValue() == ((Number) newValue).doubleValue();
				} else if (oldValue instanceof Boolean) {
					// confronto
					sameValue = ((Boolean) oldValue).booleanValue() == ((Boolean) newValue).booleanValue();
				} else if (oldValue instanceof String) {
					// confronto
					sameValue = ((String) oldValue).equalsIgnoreCase((String) newValue);
				}

				if (newLogData.isQuality() == oldLogData.isQuality() && sameValue) {
					lastSentLogDataMap.replace(globalId, newLogData);
					// stesso valore
					return true;
				} else {
					lastSentLogDataMap.replace(globalId, newLogData);
					return false;
				}
			}
		} catch (Exception e) {
			logger.error("Eccezione durante il confronto con dati storici per la variabile con devID {} e varID {}", newLogData.getDeviceId(),
					newLogData.getVariableId());
			return false;
		}
	}
}
