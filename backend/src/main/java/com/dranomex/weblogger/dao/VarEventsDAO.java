/*
 * Writes, reads and deletes rows of the VAR_EVENTS table in an H2 database, and joins those rows
 * to LOG_DATA to build EventSnap records. Each method that touches the database gets its own
 * connection from H2ConnectionFactory, runs one query, update or batch, and closes the result set,
 * statements and connection in a finally block, so calls share no state beyond the static logger
 * and SQL strings. insertEvent takes the primary key from the EVENT_PK_ID sequence and returns it;
 * deleteWherePKIn and getPKsByIds work with those keys. The instance methods support incremental
 * export by PK range, using getLastRecordId together with the two query builders.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.bean.EventSnap;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.VarEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static methods do the event reads and writes; the instance methods implement
 * IncrementallyExportable so the table can be exported in PK ranges.
 */
public class VarEventsDAO extends BaseDAO implements IncrementallyExportable {
	private static final Logger logger = LoggerFactory.getLogger(VarEventsDAO.class);
	public static final String TABLE_NAME = "VAR_EVENTS";
	/**
	 * The export queries end with a bare PK bound, and the query builders append the numbers
	 * straight into the SQL text.
	 */
	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM VAR_EVENTS WHERE PK BETWEEN ";
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM VAR_EVENTS WHERE PK <= ";
	private static final String SELECT_MAX_ID = "SELECT MAX(PK) FROM VAR_EVENTS";
	private static final String NEXT_EVENT_PK_SQL = "SELECT NEXTVAL('EVENT_PK_ID')";
	private static final String INSERT_EVENT_SQL = "INSERT INTO VAR_EVENTS (PK, TIMESTAMP_UTC, DELAYED_TIMESTAMP_UTC, ID, STATE, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY) " +
													" VALUES(?,?,?,?,?,?,?,?,?)";
	/**
	 * TABLE(X VARCHAR=?) is H2's way of turning one array parameter into a one-column table, so a
	 * single execution matches every requested ID through the join.
	 */
	private static final String GET_PKS_BY_IDS = "SELECT PK FROM TABLE(X VARCHAR=?) T INNER JOIN VAR_EVENTS ON T.X=VAR_EVENTS.ID";
	private static final String DELETE_WHERE_PK = "DELETE FROM VAR_EVENTS WHERE PK = ?";
	public static final String GET_DISTINCT_NUMERIC_VALUES =
			"SELECT DISTINCT NUMERIC_VALUE FROM VAR_EVENTS WHERE ID = ? AND TIMESTAMP_UTC BETWEEN ? AND ? ORDER BY NUMERIC_VALUE ASC";

	/**
	 * _rowid_ is H2's internal row key, which can differ from the PK column; getData looks rows up
	 * by this key.
	 */
	private static final String SELECT_MAX_ROWID = "SELECT MAX(_rowid_) FROM VAR_EVENTS";
	private static final String SELECT_MIN_ROWID = "SELECT MIN(_rowid_) FROM VAR_EVENTS";
	private static final String GET_WHERE_ROWID_SQL = "SELECT PK, TIMESTAMP_UTC, DELAYED_TIMESTAMP_UTC, ID, STATE, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY FROM VAR_EVENTS WHERE _rowid_=?";
	// Ricerca degli eventi
	public static final String GET_EVENT_SNAPSHOT_DATA =
			"SELECT E.ID, B.LOG_TIMESTAMP, B.LOG_TIMESTAMP_UTC, B.DEVICE_ID, B.VARIABLE_ID, B.NUMERIC_VALUE, B.BOOLEAN_VALUE, B.STRING_VALUE, B.QUALITY, B.EVENT_PK, "
			+ "E.STATE FROM LOG_DATA AS B "
			+  "RIGHT JOIN (SELECT PK, ID, STATE FROM VAR_EVENTS  WHERE ID=? AND TIMESTAMP_UTC BETWEEN ? AND ?) AS E ON B.EVENT_PK=E.PK "
			+ "WHERE B.EVENT_PK IS NOT NULL "
			+ "ORDER BY B.LOG_TIMESTAMP_UTC ASC LIMIT 1000";

	// Ricerca per i dati da aggiornare
	public static final String GET_EVENT_SNAPSHOT_DATA_GREATER_THAN_STARTTIME =
			"SELECT E.ID, B.LOG_TIMESTAMP, B.LOG_TIMESTAMP_UTC, B.DEVICE_ID, B.VARIABLE_ID, B.NUMERIC_VALUE, B.BOOLEAN_VALUE, B.STRING_VALUE, B.QUALITY, B.EVENT_PK, "
			+ "E.STATE FROM LOG_DATA AS B "
			+  "RIGHT JOIN (SELECT PK, ID, STATE FROM VAR_EVENTS  WHERE ID=? AND TIMESTAMP_UTC > ?) AS E ON B.EVENT_PK=E.PK "
			+ "WHERE B.EVENT_PK IS NOT NULL "
			+ "ORDER BY B.LOG_TIMESTAMP_UTC DESC LIMIT 1000";
	
	/**
	 * Considers only log rows linked to an event, and returns one row holding NULL when there are
	 * none.
	 */
	private static final String GET_LATEST_EVENT_TIMESTAMP = "SELECT max(LOG_TIMESTAMP) FROM LOG_DATA where EVENT_PK IS NOT NULL";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns null when no row has the given H2 row id. Column 5 (state) and column 9 (quality)
	 * are read with getBoolean and no wasNull check, so a SQL NULL in either becomes false.
	 */
	public static VarEvent getData(long rowid) throws SQLException {
		logger.debug("Recupero il dato per il rowid {}", rowid);
		Connection conn = null;	    PreparedStatement pstmt = null;	    java.sql.ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_WHERE_ROWID_SQL);
			pstmt.setLong(1, rowid);
			rs = pstmt.executeQuery();
			if(!rs.next()) return null; // record non trovato
			/*
			 *  1 PK, 2 TIMESTAMP_UTC, 3 DELAYED_TIMESTAMP_UTC, 4 ID, 5 STATE, 6 NUMERIC_VALUE, 7 BOOLEAN_VALUE, 8 STRING_VALUE, 9 QUALITY
			 */
			Calendar calUTC = Calendar.getInstance();
			// The UTC calendar makes the stored timestamps be read as UTC wall-clock values,
			// whatever the JVM's default zone is.
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			VarEvent varEvent = new VarEvent();
			varEvent.setPk(rs.getLong(1));
			varEvent.setTimestampUtc(rs.getTimestamp(2, calUTC));
			varEvent.setDelayedTimestampUtc(rs.getTimestamp(3, calUTC));
			varEvent.setId(rs.getShort(4));
			varEvent.setState(rs.getBoolean(5));
			varEvent.setNumericValue(rs.getDouble(6));
			// getDouble and getBoolean return 0 and false for SQL NULL, so wasNull must be checked
			// right after each read to restore null.
			if(rs.wasNull()) varEvent.setNumericValue(null);
			varEvent.setBooleanValue(rs.getBoolean(7));
			if(rs.wasNull()) varEvent.setBooleanValue(null);
			varEvent.setStringValue(rs.getString(8));
			if(rs.wasNull()) varEvent.setStringValue(null);
			varEvent.setQuality(rs.getBoolean(9));
			return varEvent;
		}
		finally {
			JdbcUtils.closeSilently(rs); 
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// Deletes every row in one statement, and the logged count is the number of rows
			// removed.
			pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static java.util.Date getLatestEventTimestamp() throws SQLException {
		java.util.Date toReturn=null;
		Connection conn = null;		PreparedStatement pstmt = null;		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_LATEST_EVENT_TIMESTAMP);
			rs = pstmt.executeQuery();
			// MAX always yields exactly one row, so the loop runs once. The value is read without
			// a calendar, so it is taken in the JVM default zone, and it is null when no log row
			// is linked to an event.
			while(rs.next()) {
				toReturn=rs.getTimestamp(1);
			}
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);			
		}
		return toReturn;
	}

	/**
	 * Elimina gli eventi specificati
	 * 
	 * @param eventPKs
	 * @throws SQLException
	 */
	public static void deleteWherePKIn(Collection<Long> eventPKs) throws SQLException {
		// Returns before opening a connection, so an empty collection causes no database work.
		if(eventPKs.isEmpty()) {
			logger.debug("Nessun record da eliminare in {}", TABLE_NAME);
			return;
		}
		logger.debug("Eliminazione degli eventi in base alle PKs specificate");
		int[] deletedCount;
		Connection conn = null;		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_WHERE_PK);
			// One DELETE per key goes into a single batch. A duplicate key simply deletes nothing
			// the second time, and a null element fails when it is unboxed to long.
			for(Long pk : eventPKs) {
				pstmt.setLong(1, pk);
				pstmt.addBatch();
			}
			deletedCount = pstmt.executeBatch();
			// The logged figure is the number of batched statements, not the number of rows
			// actually deleted.
			logger.debug("Eliminati {} record/s", deletedCount.length);
		} 
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	
	/**
	 * Ritorna le PK degli eventi associati con gli IDs specificati
	 * 
	 * @param eventIds
	 * @return
	 * @throws SQLException
	 */
	public static Set<Long> getPKsByIds(Collection<Integer> eventIds) throws SQLException {
		logger.debug("Selezione dei record di allarme con eventIds specificati");
		Set<Long> pks = new HashSet<>();
		// An empty input gives an empty, modifiable set without querying the database.
		if(eventIds.isEmpty()) {
			logger.debug("Nessun eventId selezionato");
			return pks;
		}
		Connection conn = null;		PreparedStatement pstmt = null;		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_PKS_BY_IDS);
			// The IDs are bound as one Object array, which the TABLE(X VARCHAR=?) clause expands
			// into rows.
			pstmt.setObject(1, eventIds.toArray());
			rs = pstmt.executeQuery();
			while(rs.next()) {
				// The HashSet removes duplicate keys when several requested IDs join to the same
				// row.
				pks.add(rs.getLong(1));
			}
			logger.debug("{} eventi selezionati", pks.size());
			return pks;
		} 
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	@Override
	public String getDataSelectionQuery(long lastRecordIdToSync) {
		// Inclusive upper bound, so 500 gives "SELECT * FROM VAR_EVENTS WHERE PK <= 500".
		return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
	}

	@Override
	public String getDataSelectionQuery(long firstRecordIdToSync,
			long lastRecordIdToSync) {
		// Both ends are inclusive, so 101 and 200 give "... WHERE PK BETWEEN 101 AND 200".
		return EXPORT_DATA_BETWEEN_QUERY + 
				firstRecordIdToSync + 
				" AND " +
				lastRecordIdToSync;
	}
	
	
	@Override 
	public Long getLastRecordId() throws SQLException {
		logger.debug("Ricerco l'id dell'ultimo record");
		Connection conn = null;		Statement stmt = null;		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SELECT_MAX_ID);
			// MAX returns one row even on an empty table, so next() is not checked.
			rs.next();
			Long lastId = rs.getLong(1);
			// On an empty table MAX is NULL, getLong returns 0 and wasNull is true, so null is
			// returned instead of 0.
			if (!rs.wasNull()) return lastId;
			return null;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}

    public static long insertEvent(VarEvent eventBean) throws SQLException {
    	// The string concatenation runs even when debug logging is off, and eventBean must be
    	// non-null here.
    	logger.debug("Inserimento evento " + eventBean.getId() + "su db");
		Connection conn = null;		PreparedStatement pstmt = null;		Statement stmt = null;		ResultSet rs = null;
		try {
			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			// The key is drawn from the sequence in a separate query before the insert, and that
			// same value is returned. LOG_DATA.EVENT_PK refers to this key in the snapshot
			// queries.
			rs = stmt.executeQuery(NEXT_EVENT_PK_SQL);
			rs.next();
			long eventPK = rs.getLong(1);
			pstmt = conn.prepareStatement(INSERT_EVENT_SQL);
			pstmt.setLong(1, eventPK);
			// Both timestamps are dereferenced with getTime, so a null timestamp throws before
			// anything is inserted. The UTC calendar stores them as UTC values.
			pstmt.setTimestamp(2, new Timestamp(eventBean.getTimestampUtc().getTime()), calUTC);
			pstmt.setTimestamp(3, new Timestamp(eventBean.getDelayedTimestampUtc().getTime()), calUTC);
			pstmt.setShort(4, eventBean.getId());
			// Each nullable column is bound with an explicit typed NULL, because unboxing a null
			// wrapper for setBoolean, setDouble or setString would throw.
			if(eventBean.getState() == null)
				pstmt.setNull(5, java.sql.Types.BOOLEAN);
			else
				pstmt.setBoolean(5, eventBean.getState());
			if(eventBean.getNumericValue() == null)
				pstmt.setNull(6, java.sql.Types.DOUBLE);
			else
				pstmt.setDouble(6, eventBean.getNumericValue());
			if(eventBean.getBooleanValue() == null)
				pstmt.setNull(7, java.sql.Types.BOOLEAN);
			else
				pstmt.setBoolean(7, eventBean.getBooleanValue());
			if(eventBean.getStringValue() == null)
				pstmt.setNull(8, java.sql.Types.VARCHAR);
			else
				pstmt.setString(8, eventBean.getStringValue());
			pstmt.setBoolean(9, eventBean.getQuality());
			pstmt.execute();
			return eventPK;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
    }
    
    /**
     * Ritorna i valori numerici distinti di un determinato eventId nell'intervallo specificato
     * 
     * @param eventId
     * @param startDate
     * @param endDate
     * @param includeNulls
     * @return
     * @throws SQLException
     */
	public static List<Double> getDistinctNumericValues(
			short eventId, Date startDate, Date endDate, boolean includeNulls)
			throws SQLException {
		// The time range is inclusive at both ends because the SQL uses BETWEEN.
		logger.debug("Selezione dei valori numerici (distinct) per l'eventId {}", eventId);
		List<Double> numericValues = new ArrayList<>();
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		Connection conn = null;		PreparedStatement pstmt = null;		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_DISTINCT_NUMERIC_VALUES);
			pstmt.setShort(1, eventId);
			pstmt.setTimestamp(2, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(3, new Timestamp(endDate.getTime()), calUTC);
			rs = pstmt.executeQuery();
			// DISTINCT folds every NULL into a single row, so at most one null can appear. It is
			// added only when includeNulls is set; otherwise it is skipped with continue.
			while(rs.next()) {
				Double numericValue = rs.getDouble(1);
				if(rs.wasNull()) {
					if(includeNulls)
						// agginge il valore nullo
						numericValue = null;
					else
						continue;
				}
				numericValues.add(numericValue);
			}
			logger.debug("{} valori selezionati", numericValues.size());
			return numericValues;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);			
		}
	}

	/**
	 * Dunzione di ricerca dati evento in base al tempo (ascendente)
	 * @param eventId
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws SQLException 
	 */
	public static List<EventSnap> getEventLogData(int eventId, Date startDate, Date endDate) throws SQLException {
		Connection conn = null;		PreparedStatement pstmt = null;		ResultSet rs = null;
		List<EventSnap> returnList = null;
		// Se la data di fine è null => setta questa come la data attuale
		if(endDate==null) {
			endDate= new Date();
		}
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_EVENT_SNAPSHOT_DATA);
			pstmt.setInt(1, eventId);
			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			pstmt.setTimestamp(2, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(3, new Timestamp(endDate.getTime()), calUTC);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				// The list is created only when the first row arrives, so a query with no matches
				// returns null instead of an empty list.
				returnList = returnList==null ? new ArrayList<EventSnap>() : returnList;
				EventSnap eventSnapData = new EventSnap();
				eventSnapData.setEventId(rs.getInt(1));
				// Column 2 is read without the UTC calendar, in the JVM default zone, while column
				// 3 is read as UTC.
				eventSnapData.setTimestamp(rs.getTimestamp(2));
				eventSnapData.setTimestampUTC(rs.getTimestamp(3, calUTC));
				eventSnapData.setDevId(rs.getInt(4));
				eventSnapData.setVarId(rs.getInt(5));
				Object value = null;
				Double doubleValue=rs.getDouble(6);
				if(rs.wasNull())  {
					doubleValue = null;
				}
				Long longValue = null;
				// A whole-valued number becomes a Long: for example 3.0 gives the Long 3, while
				// 3.5 leaves longValue null and keeps the Double.
				if(doubleValue != null && doubleValue==Math.floor(doubleValue)) {
					longValue = doubleValue.longValue();
				}
				Boolean boolValue = rs.getBoolean(7);
				if(rs.wasNull()) {
					boolValue = null;
				}
				String stringValue = rs.getString(8);
				if(rs.wasNull()) {
					stringValue = null;
				}
				
				// The value is picked in the order numeric (Long before Double), then boolean,
				// then string, so a row holding both a number and a string reports the number.
				if(longValue==null) {
					value = (doubleValue != null ) ? doubleValue : (boolValue!= null ? boolValue : stringValue);
				}
				else {
					value = (longValue != null ) ? longValue : (boolValue!= null ? boolValue : stringValue);
				}
				
				eventSnapData.setValue(value);
				eventSnapData.setQuality(rs.getBoolean(9));
				eventSnapData.setEventPk(rs.getLong(10));
				// State is read with getBoolean and no wasNull check, so a NULL state becomes
				// false.
				eventSnapData.setState(rs.getBoolean(11));
				returnList.add(eventSnapData);
			}
			return returnList;
		}
		catch(Exception e) {
			// Any exception, including SQLException, ends up here, so null means either that
			// nothing matched or that the query failed. The finally block still closes all
			// resources.
			return null;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);	
		}
	}
	
	/**
	 * Dunzione di ricerca dati evento successivi alla data di inizio (discendente)
	 * @param eventId
	 * @param startDate
	 * @return
	 * @throws SQLException 
	 */
	public static List<EventSnap> getEventLogDataGreaterThanStartTime(int eventId, Date startDate) throws SQLException {
		// Only events strictly after startDate are matched, and rows come newest first. As in
		// getEventLogData, the result is null both when nothing matches and when an exception is
		// caught.
		Connection conn = null;		PreparedStatement pstmt = null;		ResultSet rs = null;
		List<EventSnap> returnList = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_EVENT_SNAPSHOT_DATA_GREATER_THAN_STARTTIME);
			pstmt.setInt(1, eventId);
			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			pstmt.setTimestamp(2, new Timestamp(startDate.getTime()), calUTC);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				returnList = returnList==null ? new ArrayList<EventSnap>() : returnList;
				EventSnap eventSnapData = new EventSnap();
				eventSnapData.setEventId(rs.getInt(1));
				eventSnapData.setTimestamp(rs.getTimestamp(2));
				eventSnapData.setTimestampUTC(rs.getTimestamp(3, calUTC));
				eventSnapData.setDevId(rs.getInt(4));
				eventSnapData.setVarId(rs.getInt(5));
				Object value = null;
				// As in getEventLogData, a whole-valued number becomes a Long, so 3.0 is returned as
				// the Long 3, while 3.5 stays the Double 3.5.
				Double doubleValue=rs.getDouble(6);
				// longValue is declared as Object, so it ends up holding either the Long or the
				// original Double.
				Object longValue = doubleValue;
				if(rs.wasNull())  {
					longValue = null;
				} else if(doubleValue==Math.floor(doubleValue)) {
					longValue = doubleValue.longValue();
				}
				Boolean boolValue = rs.getBoolean(7);
				if(rs.wasNull()) {
					boolValue = null;
				}
				String stringValue = rs.getString(8);
				if(rs.wasNull()) {
					stringValue = null;
				}
				// The same order as getEventLogData applies: the number if present, else the
				// boolean, else the string, which may itself be null.
				value = (longValue != null ) ? longValue : (boolValue!= null ? boolValue : stringValue);
				eventSnapData.setValue(value);
				eventSnapData.setQuality(rs.getBoolean(9));
				eventSnapData.setEventPk(rs.getLong(10));
				eventSnapData.setState(rs.getBoolean(11));
				returnList.add(eventSnapData);
			}
			return returnList;
		}
		catch(Exception e) {
			return null;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);				
		}
	}
	
}
