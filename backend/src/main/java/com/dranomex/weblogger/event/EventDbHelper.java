package com.dranomex.weblogger.event;

import com.dranomex.weblogger.beans.EventData;
import com.dranomex.weblogger.beans.SnapshotData;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.VarEventsDAO;
import com.dranomex.weblogger.dao.bean.EventSnap;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.model.entity.EventLogData;
import com.dranomex.weblogger.model.entity.VarEvent;
import com.dranomex.weblogger.model.entity.VariableData;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fornisce i metodi per l'inserimento di eventi nel database.
 * 
 *
 */

public class EventDbHelper {
	private static final Logger logger = LoggerFactory.getLogger(EventDbHelper.class);

	/**
	 * Inserisce un evento booleano nel database a partire da una data, dal bean Event e dallo stato (TRUE/FALSE)
	 * dell'evento stesso
	 * 
	 * @param eventDate
	 *            Data relativa all'evento
	 * @param event
	 *            Bean Event relativo all'evento
	 * @param eventState
	 *            Stato dell'evento (TRUE/FALSE).
	 * @return Chiave primaria dell'evento
	 * @throws SQLException
	 */
	public static long insertEventInDB(Date eventDate, final Event event, Boolean eventState) throws SQLException {
		// With a null value all three typed fields stay null and only the state is stored.
		return insertEventInDB(eventDate, event, null, eventState);
	}

	/**
	 * Inserisce un evento nel database a partire da una data, dal bean Event e dal valore dell'evento
	 * 
	 * @param eventDate
	 *            Data relativa all'evento
	 * @param event
	 *            Bean Event relativo all'evento
	 * @param value
	 *            Valore dell'evento
	 * @param isNewValue
	 *            Stato dell'evento (TRUE/FALSE)
	 * @return Chiave primaria dell'evento
	 * @throws SQLException
	 */
	public static long insertEventInDB(Date eventDate, final Event event, Object value, Boolean isNewValue)
			throws SQLException {

		// Instanziazione variabili relative al valore dell'evento
		Double numericValue = null;
		Boolean booleanValue = null;
		String stringValue = null;

		// Controllo il tipo Java del valore dell'evento e lo assegno ad
		// una delle suddette istanze
		if (value != null)
			if (value instanceof Number) {
				// Every Number is widened to double, so a long above 2^53 loses precision:
				// 9007199254740993L is stored as 9007199254740992.0.
				numericValue = ((Number) value).doubleValue();
			} else if (value instanceof Boolean)
				booleanValue = (Boolean) value;
			else
				stringValue = value.toString();

		// Creazione del bean dell'evento
		final VarEvent eventBean = createEventBean(eventDate, event, numericValue, booleanValue, stringValue, isNewValue);

		// Inserimento dell'evento a DB
		final long eventPK = VarEventsDAO.insertEvent(eventBean);
		return eventPK;
	}

	/**
	 * Crea il bean necessario all'inserimento dell'evento nel database.
	 * 
	 * @param eventDate
	 *            La data in cui si e' scatenato l'evento
	 * @param event
	 *            Bean Event da inserire nel database
	 * @param numericValue
	 *            Valore numerico dell'evento da inserire nel database
	 * @param booleanValue
	 *            Valore booleano dell'evento da inserire nel database
	 * @param stringValue
	 *            Valore stringa dell'evento da inserire nel database
	 * @return Bean VarEvent con le informazioni relative all'evento
	 */
	public static VarEvent createEventBean(Date eventDate, final Event event, Double numericValue, Boolean booleanValue,
			String stringValue, Boolean eventState) {
		logger.debug("Creazione bean per inserimento evento {} nel db", event.getEventId());
		final VarEvent eventBean = new VarEvent();
		eventBean.setState(eventState);
		eventBean.setTimestampUtc(eventDate);
		// The delayed timestamp starts equal to the event timestamp.
		eventBean.setDelayedTimestampUtc(eventDate);
		// Ids above 32767 wrap in the short cast: 40000 is stored as -25536.
		eventBean.setId((short) event.getEventId());
		eventBean.setNumericValue(numericValue);
		eventBean.setBooleanValue(booleanValue);
		eventBean.setStringValue(stringValue);
		return eventBean;

	}

	/**
	 * Inserisce i valori correnti di tutte le variabili indicate nella input argument snapshotGlobalIds.
	 * 
	 * Questo metodo inserisce gli ultimi valori delle variabili, SO QUELLI PRESENTI NEL DATABUFFER, associandoli ad una
	 * certa data fornita in input.
	 * 
	 * @param snapshotGlobalIds
	 *            Stringa con i GlobalIds separati da virgola delle variabili di cui fare lo snapshot
	 * @param eventPK
	 *            Primary key dell'evento scatenatosi
	 * @param eventDate
	 *            Data in cui è avvenuto l'evento
	 * @throws SQLException
	 */
	public static void makeASnapshot(final String snapshotGlobalIds, final long eventPK, final Date eventDate)
			throws SQLException {
		// lista dei global id su cui fare snapshot, senza duplicati
		final String[] globalIdArray = StringUtils.split(snapshotGlobalIds, ",");
		// snapshotGlobalIds must not be null, because the loop reads the array length. Blank
		// tokens are dropped and duplicates are kept once, in first-seen order: "a, b,,a" gives
		// [a, b].
		final List<String> globalIds = new ArrayList<String>();
		String globalId;
		for (int i = 0; i < globalIdArray.length; i++) {
			globalId = StringUtils.stripToNull(globalIdArray[i]);
			if (globalId != null && !globalIds.contains(globalId)) {
				globalIds.add(globalId);
			}
		}

		final DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		for (final String id : globalIds) {
			// A variable missing from the buffer is logged and skipped. The others are still
			// recorded.
			if (!dataBuffer.dataExists(id)) {
				logger.error(
						"La variabile {} non è presente nel databuffer e quindi non si può fare uno snapshot del suo valore (eventPk={})",
						id, eventPK);
				continue;
			}
			// The lock is held across the database inserts and all retries, so other code that
			// synchronizes on the buffer waits meanwhile.
			synchronized (dataBuffer) {
				final Data data = dataBuffer.getData(id);
				// A variable that never received a value is skipped without a log.
				if (data.getLastUpdateTime() == null)
					continue;

				// The snapshot row takes the event date, not the variable's own update time.
				Date lastUpdateTime = eventDate;

				final boolean quality = data.isQuality();
				// The last valid time advances only when the current quality is good. Otherwise
				// the earlier one is kept.
				Date lastValidUpdateTime = quality ? eventDate : data.getLastValidUpdateTime();

				// The buffer is moved to the same time as the row before inserting, so both stay
				// aligned.
				dataBuffer.setDataValue(id, lastUpdateTime, lastValidUpdateTime, data.getValue(), quality);

				// At most 10000 retries, so a row can be shifted by up to 10 seconds.
				final int MAX_RETRY_COUNT = 10000;
				int retryCount = 0;
				while (retryCount < MAX_RETRY_COUNT) {
					try {
						LogDataHelper.insertData(id, lastUpdateTime, quality, data.getValue(), null, eventPK);
						break; // break dal while se la query va a buon fine
					} catch (SQLException e) {
						// On error code 23505 the row is retried one millisecond later and the
						// buffer is shifted to match. Any other SQLException or Throwable ends
						// this variable. An event at 12:00:00.000 that collides twice is stored at
						// 12:00:00.002.
						if (e.getErrorCode() == 23505) {
							lastUpdateTime = addMillisecond(lastUpdateTime);
							lastValidUpdateTime = quality ? lastUpdateTime : lastValidUpdateTime;
							dataBuffer.setDataValue(id, lastUpdateTime, lastValidUpdateTime, data.getValue(),
									quality);
							retryCount++;
						} else {
							logger.error("Errore durante lo snapshot di {}", id);
							logger.error("", e);
							break;
						}
					} catch (Throwable t) {
						logger.error(
								"Errore imprevisto durante l'inserimento dei dati nel DB per lo snapshot di {}",
								id);
						logger.error("", t);
						break;
					}
				}
				// After the retries run out, the buffer keeps the last shifted time even though no
				// row was written.
				if (retryCount == MAX_RETRY_COUNT)
					logger.error(
							"Errore durante l'inserimento dei dati nel DB per lo snapshot di {}, esauriti {} retry (lastUpdateTime {})",
							id, retryCount, lastUpdateTime.getTime());
			}
		}

	}

	// Aggiunge un millisecondo ad una certa data
	private static Date addMillisecond(Date date) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Same as adding 1 to getTime(). The result is a new Date and the input is left unchanged.
		c.add(Calendar.MILLISECOND, 1);

		return c.getTime();
	}

	/**
	 * Ritorna tutte le informazioni relative agli eventi scatenatisi in un certo intervallo temporale. Ovvero per ogni
	 * evento tutti i dati di snapshot.
	 * 
	 * @param eventId
	 *            Id dell'evento
	 * @param startDate
	 *            Data iniziale dell'intervallo
	 * @param endDate
	 *            Data finale dell'intervallo
	 * @return Lista di oggetti EventLogData contentenenti le informazioni degli snapshot relativi agli eventi scatenatisi
	 *         in un certo intervallo temporale (null se non ci sono dati).
	 * @throws SQLException
	 */
	public static List<EventLogData> getEventsInfo(final int eventId, final Date startDate, final Date endDate)
			throws SQLException {

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Event> eventsList = xvarService.getAllEvents(true);

		// select info da DB
		final List<EventSnap> eventSnapData = VarEventsDAO.getEventLogData(eventId, startDate, endDate);

		// nessun dato
		if (eventSnapData == null || eventSnapData.isEmpty()) {
			// No rows gives null, not an empty list.
			return null;
		}

		final List<EventLogData> toReturn = new ArrayList<EventLogData>();
		// lista con le pk degli eventi unici
		final Set<Long> eventsPkList = new HashSet<Long>();
		for (final EventSnap snap : eventSnapData) {
			eventsPkList.add(snap.getEventPk());
		}
		for (final Long eventPk : eventsPkList) {
			final EventLogData eventData = new EventLogData();
			// Never empty, since eventPk was taken from these rows. Each call scans the whole
			// list.
			final List<EventSnap> snaps = getSameEventDatas(eventSnapData, eventPk);
			eventData.setEventId(snaps.get(0).getEventId());
			// recupero il nome dell'evento dalla lista degli eventi
			for (Event ev : eventsList) {
				// If no configured event has this id, the name stays unset.
				if(ev.getEventId()==eventData.getEventId()) {
					eventData.setEventName(ev.getValue());
					break;
				}
			}
			// Timestamp and state come from the first row of the group. All rows of one event are
			// expected to carry the same values.
			eventData.setTimestamp(snaps.get(0).getTimestamp());
			eventData.setState(snaps.get(0).isState());
			final List<VariableData> varDatas = new ArrayList<VariableData>();
			eventData.setVariablesSnapshot(varDatas);
			for (final EventSnap snap : snaps) {
				final VariableData var = new VariableData();
				var.setDevId(snap.getDevId());
				var.setVarId(snap.getVarId());
				var.setQuality(snap.isQuality());
				var.setValue(snap.getValue());
				varDatas.add(var);
			}
			toReturn.add(eventData);
		}
		return toReturn;
	}

	/**
	 * Ritorna, a partire da una certa data, tutti gli eventi scatenatisi con i relativi dati di snapshot.
	 * 
	 * @param eventId
	 *            Id dell'evento
	 * @param startDate
	 *            Data iniziale dell'intervallo
	 * @return Lista di oggetti EventData contenenti le informazioni relative agli eventi scatenatesi (null se non ci
	 *         sono dati)
	 * @throws SQLException
	 */
	public static List<EventData> getEventsInfoGreaterThanStartTime(final int eventId, final Date startDate)
			throws SQLException {
		final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		// Seleziona tutti gli eventi con timestamp >= di una certa data e i
		// suoi snapshot
		final List<EventSnap> eventSnapData = VarEventsDAO.getEventLogDataGreaterThanStartTime(eventId, startDate);

		// nessun dato
		if (eventSnapData == null || eventSnapData.isEmpty()) {
			return null;
		}

		final List<EventData> toReturn = new ArrayList<EventData>();
		// lista con le pk degli eventi unici
		final Set<Long> eventsPkList = new HashSet<Long>();
		for (final EventSnap ev : eventSnapData) {

			// Unlike getEventsInfo, the result follows the order in which each event first appears
			// in the rows.
			if (eventsPkList.contains(ev.getEventPk())) {
				// se l'evento è già stato inserito aggiungi solo il snapshot var
				final SnapshotData data = new SnapshotData();
				data.setGlobalId(GlobalIdUtil.createGlobalId(ev.getDevId(), ev.getVarId()));
				data.setSnapshotValue(ev.getValue());
				for (final EventData dt : toReturn) {
					if (dt.getEventPk().longValue() == ev.getEventPk()) {
						dt.getSnapshotVarsDatas().add(data);
						break;
					}
				}
			} else {
				// se l'evento non è ancora presente lo inserisco
				final Event eventInfo = xvarService.getEvent(ev.getEventId());
				final EventData newData = new EventData();
				newData.setEventId(ev.getEventId());
				newData.setEventPk(ev.getEventPk());
				newData.setEventName(eventInfo.getName());
				newData.setTimestamp(ev.getTimestamp());
				newData.setCondition(eventInfo.getCondition());
				newData.setComparisonOperator(eventInfo.getComparisonOperator());
				newData.setNumericCompareValue(eventInfo.getNumericCompareValue());
				newData.setSnapshotGlobalIds(eventInfo.getSnapshotGlobalIds());
				newData.setType(eventInfo.getType());
				final List<SnapshotData> snapList = new ArrayList<SnapshotData>();
				final SnapshotData data = new SnapshotData();
				data.setGlobalId(GlobalIdUtil.createGlobalId(ev.getDevId(), ev.getVarId()));
				data.setSnapshotValue(ev.getValue());
				snapList.add(data);
				newData.setSnapshotVarsDatas(snapList);
				// The event value is the state as the text "true" or "false".
				newData.setEventValue(String.valueOf(ev.isState()));
				toReturn.add(newData);
				eventsPkList.add(ev.getEventPk());
			}
		}
		// una volta creati tutti i dati reimposto la pk a null
		for (final EventData ev : toReturn) {
			// The primary key serves only as a grouping key while building, so callers always get
			// it as null.
			ev.setEventPk(null);
		}
		return toReturn;
	}

	// ritorna la lista dei dati (snapshot) di uno specifico evento
	private static List<EventSnap> getSameEventDatas(List<EventSnap> list, long eventPk) {
		final List<EventSnap> toReturn = new ArrayList<EventSnap>();
		for (final EventSnap snap : list) {
			if (snap.getEventPk() == eventPk) {
				toReturn.add(snap);
			}
		}
		return toReturn;
	}

	public static Date getLatestEventTimestamp() {
		try {
			// A database error is reported as null, the same as having no events, and is not
			// logged.
			return VarEventsDAO.getLatestEventTimestamp();
		} catch (SQLException e) {
			return null;
		}
	}

}
