package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.commonbeans.H2Log;
import com.dranomex.weblogger.dao.bean.AlarmSnapshotData;
import com.dranomex.weblogger.dao.bean.EventSnapshotData;
import com.dranomex.weblogger.dao.util.DateUtil;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.LogData;
import com.google.common.collect.Lists;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO della tabella dati di log
 */
public class LogDataDAO extends BaseDAO {
	
	/**
	 * Each method takes its own connection from H2ConnectionFactory and, in finally, closes the
	 * result set, statement and connection in that order, so no JDBC object outlives a call.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LogDataDAO.class);

	public static final String TABLE_NAME = "LOG_DATA";

	/**
	 * Parameter order is local timestamp, UTC timestamp, device, variable, then the numeric,
	 * boolean and string columns, of which the insert methods fill one, then quality and the two
	 * keys.
	 */
	private static final String INSERT_SQL = "INSERT INTO LOG_DATA (LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK) VALUES(?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Questa query seleziona tutti i record (e quindi anche gli snapshot) che
	 * corrispondo ai device id, variable id e log timestamp UTC dati.
	 */
	private static final String GET_SQL = "SELECT LOG_TIMESTAMP, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK FROM LOG_DATA WHERE DEVICE_ID=? AND VARIABLE_ID=? AND LOG_TIMESTAMP_UTC=?";
	/**
	 * _rowid_ is the H2 row identifier, also used by the MIN and MAX queries and the export query.
	 */
	private static final String GET_WHERE_ROWID_SQL = "SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK FROM LOG_DATA WHERE _rowid_=?";
	/**
	 * Recupera l'ultimo dato di logging con qualità buona
	 */
	private static final String GET_LAST_VALID_SQL = "SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK FROM LOG_DATA WHERE DEVICE_ID=? AND VARIABLE_ID=? AND QUALITY=TRUE ORDER BY LOG_TIMESTAMP_UTC DESC LIMIT 1";
	/**
	 * Recupera i record di dati di log presenti tra due ROWID.
	 */
	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM LOG_DATA WHERE _rowid_ BETWEEN ";
	/**
	 * On an empty table MAX and MIN still return one row holding NULL, which getRecordRowId maps
	 * to null.
	 */
	private static final String SELECT_MAX_ROWID = "SELECT MAX(_rowid_) FROM LOG_DATA";
	private static final String SELECT_MIN_ROWID = "SELECT MIN(_rowid_) FROM LOG_DATA";

	/**
	 * Groups by UTC hour and day of year, keeping the latest UTC timestamp of each hour. The day
	 * of year keeps the same hour of two different days apart when the range crosses midnight UTC.
	 */
	private static final String HOUR_TIMESTAMP_SELECT_QUERY = "SELECT HOUR(LOG_TIMESTAMP_UTC), DAY_OF_YEAR(LOG_TIMESTAMP_UTC), MAX(LOG_TIMESTAMP_UTC) FROM LOG_DATA WHERE LOG_TIMESTAMP_UTC >= ? AND LOG_TIMESTAMP_UTC <= ? AND DEVICE_ID = ? AND VARIABLE_ID = ? GROUP BY DAY_OF_YEAR(LOG_TIMESTAMP_UTC), HOUR(LOG_TIMESTAMP_UTC) ORDER BY MAX(LOG_TIMESTAMP_UTC)";
	/**
	 * Groups by the day of year of the local LOG_TIMESTAMP, while the range filter uses the UTC
	 * column, so days follow the JVM zone.
	 */
	private static final String DAY_TIMESTAMP_SELECT_QUERY = "SELECT DAY_OF_YEAR(LOG_TIMESTAMP), MAX(LOG_TIMESTAMP_UTC) FROM LOG_DATA WHERE LOG_TIMESTAMP_UTC >= ? AND LOG_TIMESTAMP_UTC <= ? AND DEVICE_ID = ? AND VARIABLE_ID = ? GROUP BY DAY_OF_YEAR(LOG_TIMESTAMP) ORDER BY MAX(LOG_TIMESTAMP_UTC)";
	/**
	 * BETWEEN includes both bounds, like the interval queries, so the count and the strided select
	 * see the same rows.
	 */
	private static final String COUNT_DATA = "SELECT COUNT(*) FROM LOG_DATA WHERE DEVICE_ID = ? AND VARIABLE_ID = ? AND LOG_TIMESTAMP_UTC BETWEEN ? AND ?;";
	
	/**
	 * Recupera la dimensione della tabella dati di log in bytes
	 */
	private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('LOG_DATA')";
	/**
	 * No secondary indexes are created here; they come from RECREATE_INDEXES or PURGE_LOG_DATA.
	 * The primary key allows one row per device, variable and UTC instant.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS LOG_DATA (" +
			"LOG_TIMESTAMP TIMESTAMP NOT NULL, " +
			"LOG_TIMESTAMP_UTC TIMESTAMP NOT NULL, " +
			"DEVICE_ID INTEGER NOT NULL, " +
			"VARIABLE_ID INTEGER NOT NULL, " +
			"NUMERIC_VALUE DOUBLE, " +
			"BOOLEAN_VALUE BOOLEAN, " +
			"STRING_VALUE VARCHAR(255), " +
			"QUALITY BOOLEAN DEFAULT FALSE NOT NULL, " +
			"ALARM_PK BIGINT, " +
			"EVENT_PK BIGINT, " +
			"PRIMARY KEY (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";
	
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS LOG_DATA;";
	/**
	 * Rebuilds the table empty inside one BEGIN/COMMIT, with the DESC unique index and the
	 * EVENT_PK index. Unlike RECREATE_INDEXES, it does not create the ASC index.
	 */
	public static final String PURGE_LOG_DATA =  
			"BEGIN;" +
			"DROP TABLE IF EXISTS LOG_DATA;" +
			"CREATE TABLE IF NOT EXISTS LOG_DATA (" +
				"LOG_TIMESTAMP TIMESTAMP NOT NULL," +
				"\tLOG_TIMESTAMP_UTC TIMESTAMP NOT NULL, " +
				"DEVICE_ID INT NOT NULL, " + 
				"VARIABLE_ID INT NOT NULL," + 
				"\tNUMERIC_VALUE DOUBLE, " +
				"BOOLEAN_VALUE BOOLEAN, " +
				"STRING_VALUE VARCHAR(255)," +
				"\tQUALITY BOOLEAN NOT NULL DEFAULT FALSE, " +
				"ALARM_PK BIGINT, " +
				"EVENT_PK BIGINT, " +
				"PRIMARY KEY(LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));" +
			"CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC ON LOG_DATA(VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC DESC);" +
			"CREATE INDEX IF NOT EXISTS INDEX_LOG_DATA_EVENT_PK ON LOG_DATA(EVENT_PK);" +
			"COMMIT;";
	
	private static String DELETE_DATA_BY_DEVICE_ID = 
			"DELETE FROM LOG_DATA WHERE DEVICE_ID = ? ;";
	/**
	 * The date is inserted as text in the yyyy-MM-dd HH:mm:ss form produced by
	 * deleteOldRowsByDate. The comparison is strict, so rows exactly at the cutoff remain.
	 */
	private static String DELETE_OLD_DATA_BY_TIMESTAMP = 
			"DELETE FROM LOG_DATA WHERE LOG_TIMESTAMP_UTC < '%s';";
	/**
	 * Deletes every row whose UTC timestamp is not after the newest of the N oldest timestamps, so
	 * ties remove more than N rows. With N = 2 and timestamps t1, t1, t1, t2, the cutoff is t1 and
	 * three rows are deleted.
	 */
	private static String DELETE_OLD_DATA_BY_AMOUNT = 
			"DELETE FROM LOG_DATA where LOG_TIMESTAMP_UTC <= (SELECT MAX(LOG_TIMESTAMP_UTC) FROM (SELECT LOG_TIMESTAMP_UTC FROM LOG_DATA ORDER BY LOG_TIMESTAMP_UTC ASC LIMIT %d));";
	private static String GET_OLDEST_TIMESTAMP =
			"SELECT MIN(LOG_TIMESTAMP_UTC) FROM LOG_DATA;";
	/**
	 * IF EXISTS turns each drop into a no-op when that index is absent, so the string runs whether
	 * or not each listed index exists. The primary key index names are matched exactly as written.
	 */
	public static final String DROP_ALL_INDEXES = 
			"DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_A8;" +
			"DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_922;" +
			"DROP INDEX IF EXISTS PUBLIC.LOG_DATA_TIMESTAMP_UTC;" +
			"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC;" +
			"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC;" + 
			"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_ASC;" +
			"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_EVENT_PK;";
	
	/**
	 * The primary key is added back first. It and the two unique indexes cover the same three
	 * columns, so all of them fail if duplicate device, variable and UTC triples remain, and that
	 * failure is what makes recoverProcedure retry. IF NOT EXISTS lets the index statements be
	 * rerun, but the primary key statement has no such guard.
	 */
	public static final String RECREATE_INDEXES = 
			"ALTER TABLE LOG_DATA ADD PRIMARY KEY (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID);" +
			"CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC ON LOG_DATA(VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC DESC);" + 
			"CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_ASC ON LOG_DATA(VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC ASC);" +
			"CREATE INDEX IF NOT EXISTS INDEX_LOG_DATA_EVENT_PK ON LOG_DATA(EVENT_PK);";
	
	
	/**
	 * Questa query seleziona un dato ogni N rimuovendo quelli in mezzo
	 */
	public static final String GET_INTERVAL_DATA = 
			"SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK" +
			" FROM (" +
					"SELECT ROWNUM() AS ROWLINE, LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK" +
					" FROM (" +
							"SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK" +
							" FROM LOG_DATA" +
							" WHERE DEVICE_ID = ? AND VARIABLE_ID = ? AND LOG_TIMESTAMP_UTC BETWEEN ? AND ?" +
							" ORDER BY LOG_TIMESTAMP_UTC %s" + //<- Qui va la variabile ordinamento
						")" +  
				") WHERE MOD(ROWLINE, ?) = 0"; //<- Qui il numero di records da saltare tra un record e l'altro.
	/**
	 * Questa query seleziona un dato ogni N rimuovendo quelli in mezzo.<br>
	 * NON seleziona i dati snapshots (snapshot)
	 */
	public static final String GET_INTERVAL_DATA_NO_SNAPSHOTS = 
			"SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK" +
			" FROM (" +
					"SELECT ROWNUM() AS ROWLINE, LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK" +
					" FROM (" +
							"SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK" +
							" FROM LOG_DATA" +
							" WHERE DEVICE_ID = ? AND VARIABLE_ID = ? AND EVENT_PK IS NULL AND ALARM_PK IS NULL AND LOG_TIMESTAMP_UTC BETWEEN ? AND ?" +
							" ORDER BY LOG_TIMESTAMP_UTC %s" + //<- Qui va la variabile ordinamento
						")" +
				") WHERE MOD(ROWLINE, ?) = 0"; //<- Qui il numero di records da saltare tra un record e l'altro.
	
	/**
	 * Recupera i dati di logging (in formato {@link AlarmSnapshotData}) per la creazione dei grafici con snapshot di allarmi.
	 */
	public static final String GET_ALARM_SNAPSHOT_DATA =
			"SELECT " + 
					"L.LOG_TIMESTAMP, " + 
					"L.LOG_TIMESTAMP_UTC, " + 
					"L.NUMERIC_VALUE, " + 
					"L.BOOLEAN_VALUE, " + 
					"L.STRING_VALUE, " +
					"L.QUALITY, " +
					"L.ALARM_PK, " +
					"L.EVENT_PK, " +
					"A.STATE " +
			"FROM " +
					"LOG_DATA AS L INNER JOIN VAR_ALARMS AS A ON L.ALARM_PK=A.ALARM_PK " +
			"WHERE " + 
					"L.DEVICE_ID = ? AND " +
					"L.VARIABLE_ID = ? AND " +
					"L.LOG_TIMESTAMP_UTC BETWEEN ? AND ? " +
					"AND A.XVAR_ALARM_ID = ? " +
			"ORDER BY L.LOG_TIMESTAMP_UTC ASC";
	
	
	/**
	 * Recupera i dati di logging (in formato {@link EventSnapshotData}) per la creazione dei grafici con snapshot di eventi.
	 */	
	public static final String GET_EVENT_SNAPSHOT_DATA_WITH_EVENT_NUMERIC_VALUE =
			"SELECT " +
					"B.LOG_TIMESTAMP, " +
					"B.LOG_TIMESTAMP_UTC, " + 
					"B.NUMERIC_VALUE, " +
					"B.BOOLEAN_VALUE, " +
					"B.STRING_VALUE, " +
					"B.QUALITY, " +
					"B.ALARM_PK, " +
					"B.EVENT_PK, " +
					"E.STATE " +
			"FROM " +
					"LOG_DATA AS B " +
					"RIGHT JOIN (SELECT PK, ID, STATE FROM VAR_EVENTS WHERE ID = ? AND NUMERIC_VALUE = ? AND TIMESTAMP_UTC BETWEEN ? AND ?) AS E " +
						"ON B.EVENT_PK=E.PK " +
			"WHERE " +
					"DEVICE_ID = ? AND " +
					"VARIABLE_ID = ? " +
			"ORDER BY B.LOG_TIMESTAMP_UTC ASC";
	
	/**
	 * Placeholder order follows the text: event ID and time range inside the subquery, then device
	 * and variable in the outer WHERE. The time range filters VAR_EVENTS.TIMESTAMP_UTC, not the
	 * log timestamps. The unqualified DEVICE_ID and VARIABLE_ID resolve to LOG_DATA because the
	 * subquery selects neither, so rows the RIGHT JOIN left without log data fail the WHERE.
	 */
	public static final String GET_EVENT_SNAPSHOT_DATA =
			"SELECT " +
					"B.LOG_TIMESTAMP, " +
					"B.LOG_TIMESTAMP_UTC, " + 
					"B.NUMERIC_VALUE, " +
					"B.BOOLEAN_VALUE, " +
					"B.STRING_VALUE, " +
					"B.QUALITY, " +
					"B.ALARM_PK, " +
					"B.EVENT_PK, " +
					"E.STATE " +
			"FROM " +
					"LOG_DATA AS B " +
					"RIGHT JOIN (SELECT PK, ID, STATE FROM VAR_EVENTS WHERE ID = ? AND TIMESTAMP_UTC BETWEEN ? AND ?) AS E " +
						"ON B.EVENT_PK=E.PK " +
			"WHERE " +
					"DEVICE_ID = ? AND " +
					"VARIABLE_ID = ? " +
			"ORDER BY B.LOG_TIMESTAMP_UTC ASC";
	
	/**
	 * In H2, SHUTDOWN COMPACT closes the database for all connections.
	 */
	public static final String SHUTDOWN_COMPACT = "SHUTDOWN COMPACT";
	
	/**
	 * EQ matches exactly; GT and GE search forward, and LT and LE search backward, from the given
	 * instant, taking the nearest row.
	 */
	public enum NearestType {EQ, GT, GE, LT, LE};
	
	/**
	 * Recupera i dati relativi al deviceId e al variableId dell'intervallo indicato
	 * 
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @param startDate La data di inizio da considerare (egli è un >=)
	 * @param endDate La data di fine da considerare
	 * @param includeSnapshots Flag che indica se si devono recuperare anche i dati snapshot
	 * @param ordering ASC o DESC nell'ordinamento dei dati recuperati
	 * @param recordLimit Il limite dei records da recuperare, se settato a 0 recupererà tutti
	 * 	i records presenti sul DB
	 * 
	 * @return La lista dei dati collezionati
	 * 
	 * @throws SQLException
	 */
	public static List<LogData> getData(int deviceId, int variableId, Date startDate, Date endDate, 
			boolean includeSnapshots, Ordering ordering, int recordLimit) throws SQLException {
		if (logger.isDebugEnabled()) {
			DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
			logger.debug("Recupero i dati per il deviceId {} variableId {}, intervallo {} - {}, limite {}", deviceId, variableId, df.format(startDate), df.format(endDate), recordLimit);
		}
		//Prima eseguo una count() per sapere a quanti records corrisponde l'intervallo,
		//poi seleziono un record ogni (record count)/recordLimit record
		 
		int selectEveryNRecord = 1;

		// A recordLimit of 0 or below skips the count query and leaves N at 1, so every row in the
		// range is returned.
		if (recordLimit > 0) {
			long recordCount = countData(deviceId, variableId, startDate, endDate);
			// Picks a stride N so that roughly recordLimit rows come back. With 10000 matching
			// rows and recordLimit 300, N = 33, and MOD(ROWLINE, 33) = 0 keeps rows 33, 66, ...,
			// 9999, which is 303 rows. Because the division truncates, the result can slightly
			// exceed recordLimit.
			selectEveryNRecord = (int)(recordCount / recordLimit);
			
			// With fewer matching rows than recordLimit the division gives 0. Forcing 1 keeps the
			// MOD divisor non-zero and returns every row.
			if (selectEveryNRecord == 0)
				selectEveryNRecord = 1;
			logger.debug("Selezione di un record ogni {}", selectEveryNRecord);
		}
		
		List<LogData> result = Lists.newArrayList();

		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// The Ordering constant's name is pasted after ORDER BY, so its names must read as SQL
			// sort keywords. The order also decides which rows survive the stride, because ROWNUM
			// counts from the first row in that order.
			String sql = String.format(
						includeSnapshots ? GET_INTERVAL_DATA : GET_INTERVAL_DATA_NO_SNAPSHOTS, 
						ordering.name()
					);
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			// Both bounds are bound with a UTC calendar to match how insertData writes
			// LOG_TIMESTAMP_UTC. BETWEEN includes both ends.
			pstmt.setTimestamp(3, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(4, new Timestamp(endDate.getTime()), calUTC);
			// The stride is the fifth placeholder because the outer MOD filter comes after the
			// four placeholders of the inner WHERE.
			pstmt.setInt(5, selectEveryNRecord);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				LogData logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));
				
				// getDouble returns 0 for SQL NULL, so wasNull must be read right after each
				// getter and before the next column is fetched. The boolean and the two keys below
				// follow the same pattern.
				Double numericValue = rs.getDouble(3);
				if (rs.wasNull())
					numericValue = null;
				logData.setNumericValue(numericValue);
				
				Boolean booleanValue = rs.getBoolean(4);
				if (rs.wasNull())
					booleanValue = null;
				logData.setBooleanValue(booleanValue);
				
				// getString already returns null for SQL NULL, and QUALITY is NOT NULL, so neither
				// needs a wasNull check.
				logData.setStringValue(rs.getString(5));
				logData.setQuality(rs.getBoolean(6));
				
				Long alarmPk = rs.getLong(7);
				if (rs.wasNull())
					alarmPk = null;
				logData.setAlarmPk(alarmPk);
				
				Long eventPk = rs.getLong(8);
				if (rs.wasNull())
					eventPk = null;
				logData.setEventPk(eventPk);
								
				result.add(logData);
			}
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		logger.debug("Selezionati {} record", result.size());
		return result;
	}
	
	/**
	 * Recupera il dato relativo al deviceId, al variableId e al timestampUtc dati
	 * 
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @param timestampUtc La data e l'ora in UTC
	 * @return Il record del dato, null altrimenti
	 * @throws SQLException
	 */
	public static LogData getData(int deviceId, int variableId, Date timestampUtc) throws SQLException {
		if (logger.isDebugEnabled()) {
			DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
			logger.debug("Recupero il dato per il deviceId {}, variableId {}, timestamp {}", deviceId, variableId, df.format(timestampUtc));
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_SQL);
			
			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			// Bound with a UTC calendar, as insertData stores it, so the inserted instant finds its row.
			pstmt.setTimestamp(3, new Timestamp(timestampUtc.getTime()), calUTC);
			rs = pstmt.executeQuery();
			// The primary key lets at most one row match, so only the first row is read.
			if (rs.next()) {
				LogData logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				// The UTC timestamp is taken from the argument, not read back from the row.
				logData.setLogTimestampUTC(timestampUtc);
				
				logData.setNumericValue(rs.getDouble(2));
				if (rs.wasNull())
					logData.setNumericValue(null);
				
				logData.setBooleanValue(rs.getBoolean(3));
				if (rs.wasNull())
					logData.setBooleanValue(null);
				
				logData.setStringValue(rs.getString(4));
				if (rs.wasNull())
					logData.setStringValue(null);
				
				logData.setQuality(rs.getBoolean(5));
				logData.setAlarmPk(rs.getLong(6));
				if (rs.wasNull())
					logData.setAlarmPk(null);
				
				logData.setEventPk(rs.getLong(7));
				if (rs.wasNull())
					logData.setEventPk(null);
				
				
				return logData;
			}
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return null;
	}

	/**
	 * Recupera il dato relativo al rowid dato
	 * 
	 * @param rowid L'ID della riga
	 * @return L'oggetto del dato, null altrimenti
	 * @throws SQLException
	 */
	public static LogData getData(long rowid) throws SQLException {
		logger.debug("Recupero il dato per il rowid {}", rowid);
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_WHERE_ROWID_SQL);
			
			pstmt.setLong(1, rowid);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				Calendar calUTC = Calendar.getInstance();
				calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				LogData logData = new LogData();
				logData.setLogTimestamp(rs.getTimestamp(1));
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));
				logData.setDeviceId(rs.getInt(3));
				logData.setVariableId(rs.getInt(4));
				logData.setNumericValue(rs.getDouble(5));
				if (rs.wasNull())
					logData.setNumericValue(null);
				
				logData.setBooleanValue(rs.getBoolean(6));
				if (rs.wasNull())
					logData.setBooleanValue(null);
				
				logData.setStringValue(rs.getString(7));
				if (rs.wasNull())
					logData.setStringValue(null);
				
				logData.setQuality(rs.getBoolean(8));
				logData.setAlarmPk(rs.getLong(9));
				if (rs.wasNull())
					logData.setAlarmPk(null);
				
				logData.setEventPk(rs.getLong(10));
				if (rs.wasNull())
					logData.setEventPk(null);
				
				
				return logData;
			}
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return null;
	}

	
	/**
	 * Recupera l'ultimo dato valido
	 * 
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @return L'ultimo dato valido, null altrimenti
	 * @throws SQLException
	 */
	public static LogData getLastValidData(int deviceId, int variableId) throws SQLException {
		if (logger.isDebugEnabled()) {
			logger.debug("Recupero il dato per il deviceId {}, variableId {}", deviceId, variableId);
		}
		
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// ORDER BY DESC with LIMIT 1 picks the newest row with QUALITY true. Rows of bad
			// quality are never returned, and null comes back when no good row exists.
			pstmt = conn.prepareStatement(GET_LAST_VALID_SQL);
			
			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				LogData logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				
				// The UTC column is read with a UTC calendar here, matching how insertData writes
				// it.
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));
				
				logData.setNumericValue(rs.getDouble(3));
				if (rs.wasNull())
					logData.setNumericValue(null);
				
				logData.setBooleanValue(rs.getBoolean(4));
				if (rs.wasNull())
					logData.setBooleanValue(null);
				
				logData.setStringValue(rs.getString(5));
				if (rs.wasNull())
					logData.setStringValue(null);
				
				logData.setQuality(rs.getBoolean(6));
				logData.setAlarmPk(rs.getLong(7));
				if (rs.wasNull())
					logData.setAlarmPk(null);
				
				logData.setEventPk(rs.getLong(8));
				if (rs.wasNull())
					logData.setEventPk(null);
				
				
				return logData;
			}
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return null;
	}
	
	/**
	 * Cancella tutti i record della tabella LOG_DATA presenti prima della data specificata
	 * @param before
	 */
	public static boolean deleteOldRowsByDate(Date before) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean success = true;
		boolean deleted = false;
		
		long startTime = System.currentTimeMillis();
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The cut-off is compared with LOG_TIMESTAMP_UTC, so it is written in UTC
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateString = format.format(before);
			String query = String.format(DELETE_OLD_DATA_BY_TIMESTAMP, dateString);
			pstmt = conn.prepareStatement(query);
			logger.info("Trying to delete records before {}...", dateString);
			int numDeletedRecords = pstmt.executeUpdate();
			deleted = true;
			logger.info("Deleted {} records from LOG_DATA; Time spent: {} ms", 
					numDeletedRecords,
					System.currentTimeMillis() - startTime);
			
			// SHUTDOWN COMPACT closes the H2 database for all its connections, so it runs only
			// after this method's delete has returned, and compactDB follows it.
			shutdownCompact();
			H2ConnectionFactory.compactDB();
			
		} catch(Exception e) {
			if (deleted) {
				logger.error("Compattazione del DB fallita:" + e.getMessage());
				return false;
			}
			// Any failure of the delete, not only an SQL error, switches to the recovery path.
			// Recovery deletes by count (the 3000000 oldest rows by UTC timestamp) rather than by date.
			logger.error("Cancellazione dei record fallita. Provo la procedura di recovery:" + e.getMessage());
			// TODO: Cancellare gli indici prima di cancellare i dati
			startTime = System.currentTimeMillis();
			success = recoverProcedure(3000000);
			if(success) {
				shutdownCompact();
				H2ConnectionFactory.compactDB();
			}
			logger.info("Recovery procedure ended; Time spent: {} ms", System.currentTimeMillis() - startTime);
			// Returning here skips the final return; finally still closes this method's statement
			// and connection.
			return success;
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		
		return success;
	}
	
	/**
	 * Cancella i primi record della tabella LOG_DATA presenti nel DB
	 * @param rowsToDelete Il numero di record da cancellare (presenti in cima alla tabella)
	 */
	public static boolean deleteOldRowsByAmount(long rowsToDelete) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		boolean success = true;
		long startTime = System.currentTimeMillis();
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			
			String query = String.format(DELETE_OLD_DATA_BY_AMOUNT, rowsToDelete);
			pstmt = conn.prepareStatement(query);
			logger.info("Trying to delete {} records...", rowsToDelete);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Deleted {} records from LOG_DATA; Time spent: {} ms", 
					numDeletedRecords,
					System.currentTimeMillis() - startTime);
			
			shutdownCompact();
			H2ConnectionFactory.compactDB();
			
		
		} catch(Exception e) {
			// Recovery receives the same rowsToDelete, and recoverProcedure calls back into this
			// method. A delete that keeps failing therefore nests one recovery inside another.
			logger.error("Cancellazione dei record fallita. Provo la procedura di recovery:" + e.getMessage());
			// TODO: Cancellare gli indici prima di cancellare i dati
			startTime = System.currentTimeMillis();
			success = recoverProcedure(rowsToDelete);
			if(success) {
				shutdownCompact();
				H2ConnectionFactory.compactDB();
			}
			logger.info("Recovery procedure ended; Time spent: {} ms", System.currentTimeMillis() - startTime);
			return success;
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		
		return success;
	}

	/**
	 * Procedura di ripristino per la cancellazione dei dati.<br>
	 * Cancella tutti gli indici prima di tentare una nuova eliminazione,
	 * così, una volta completata la cancellazione, ricostruisce gli indici.
	 * TODO: Controllare i tempi di ricreazione di tutti gli indici
	 * TODO: Se si riesce, controllare la frammentazione
	 */
	public static boolean recoverProcedure(long rowToDelete) {
		
		// Indexes are dropped first so the delete runs on a bare table. If dropping fails, nothing
		// is deleted and false is returned.
		try {
			dropIndexes();
		} catch (SQLException e) {
			logger.error("Impossibile cancellare gli indici della tabella LOG_DATA:" + e.getMessage());
			return false;
		}
		
		try {
			// deleteOldRowsByAmount catches its own failures and enters this method again, so its
			// errors seldom reach the catch below.
			deleteOldRowsByAmount(rowToDelete);
		} catch (SQLException e) {
			logger.error("Impossibile cancellare i record dalla tabella LOG_DATA senza indici:" + e.getMessage());
		}
		
		boolean shouldContinueDelete = true;
		// The loop ends when rebuildIndexes returns without throwing, or when it fails for a
		// reason other than a duplicate key. Each rebuild failed by a duplicate key first deletes
		// another batch of rowToDelete oldest rows, so the number of deleted rows grows with
		// every such attempt.
		while(shouldContinueDelete) {
			try {
				rebuildIndexes();
				shouldContinueDelete = false;
			} catch (Exception e) {
				logger.error("Impossibile ricostruire gli indici della tabella LOG_DATA:" + e.getMessage());
				if (!(e instanceof SQLException) || !"23505".equals(((SQLException) e).getSQLState())) {
					return false;
				}
				logger.info("Provo a cancellare altri records...");
				try {
					deleteOldRowsByAmount(rowToDelete);
				} catch (SQLException e1) {
					logger.error("Impossibile cancellare i record dalla tabella LOG_DATA senza indici:" + e1.getMessage());					
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Cancella tutti i record dorrispondenti al deviceId.
	 * 
	 * @param deviceId L'ID del device relativo ai record da cancellare
	 * @throws SQLException
	 */
	public static void deleteDeviceData(int deviceId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_DATA_BY_DEVICE_ID);
			pstmt.setInt(1, deviceId);
			
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati {} record", numDeletedRecords);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Cancella tutti i record della tabella di logging
	 * @throws SQLException 
	 */
	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM LOG_DATA");
			
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati:{}", numDeletedRecords);
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Inserimento di un dato nella Log Data table
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @param logDate La data e ora locali del dato, da questo viene ricavato anche l'UTC 
	 * @param quality La qualità del dato
	 * @param value Il valore del dato (può essere un numero, boolean o stringa)
	 * @param alarmPk Il PK dell'allarme associato, null altrimenti
	 * @param eventPk Il PK dell'evento associato, null altrimenti
	 */
	public static void insertData(int deviceId, int variableId, Date logDate, boolean quality, Object value, Long alarmPk, Long eventPk) throws SQLException {
		if (logger.isDebugEnabled()) {
			DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
			logger.debug("Inserimento record per il deviceId {}, variableId {} (@ {})", deviceId, variableId, df.format(logDate));
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_SQL);
			
			Timestamp timestamp = new Timestamp(logDate.getTime());
			pstmt.setTimestamp(1, timestamp);
			// The same instant is written twice: column 1 in the JVM default zone, column 2
			// through a UTC calendar. With the JVM at UTC+1 and a local time of 10:00,
			// LOG_TIMESTAMP holds 10:00 and LOG_TIMESTAMP_UTC holds 09:00. The range queries
			// filter and order on the UTC column, so they bind their bounds with a UTC calendar
			// too.
			pstmt.setTimestamp(2, timestamp, calUTC);
			
			pstmt.setInt(3, deviceId);
			pstmt.setInt(4, variableId);
			
			// A Number is stored as a double, so large longs lose precision: 9007199254740993 is
			// stored as 9007199254740992. A value of any other type, null included, leaves
			// parameters 5 to 7 unbound.
			if (value instanceof Number) {
				pstmt.setDouble(5, ((Number)value).doubleValue());
				pstmt.setNull(6, Types.BOOLEAN);
				pstmt.setNull(7, Types.VARCHAR);
			}
			else if (value instanceof Boolean) {
				pstmt.setNull(5, Types.DOUBLE);
				pstmt.setBoolean(6, (Boolean)value);
				pstmt.setNull(7, Types.VARCHAR);
			}
			else if (value instanceof String) {
				pstmt.setNull(5, Types.DOUBLE);
				pstmt.setNull(6, Types.BOOLEAN);
				
				String s = (String)value;
				// STRING_VALUE is VARCHAR(255), so strings must fit that length.
				pstmt.setString(7, s);
			}
			
			pstmt.setBoolean(8, quality);
			if (alarmPk != null) 
				pstmt.setLong(9, alarmPk);
			else
				pstmt.setNull(9, Types.BIGINT);
			
			if (eventPk != null) 
				pstmt.setLong(10, eventPk);
			else
				pstmt.setNull(10, Types.BIGINT);
			
			// The primary key is (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID), so a second value
			// for the same device, variable and instant makes this call throw.
			pstmt.executeUpdate();
			logger.debug("Esecuzione OK, dati di logging inseriti");
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/** Inserimento di una lista di record
	 * 
	 * @param logList
	 * @throws SQLException
	 */
	public static void insertData(List<H2Log> logList) throws SQLException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_SQL);
			// Parameter values stay set between addBatch calls, so columns 5 to 7 are set for
			// every log; a value that is none of Number, Boolean or String stores three nulls.
			for(H2Log log : logList) {
					Timestamp timestamp = new Timestamp(log.getLogDate().getTime());
					pstmt.setTimestamp(1, timestamp);
					pstmt.setTimestamp(2, timestamp, calUTC);
					
					pstmt.setInt(3, log.getDeviceId());
					pstmt.setInt(4, log.getVariableId());
					
					if (log.getValue() instanceof Number) {
						pstmt.setDouble(5, ((Number)log.getValue()).doubleValue());
						pstmt.setNull(6, Types.BOOLEAN);
						pstmt.setNull(7, Types.VARCHAR);
					}
					else if (log.getValue() instanceof Boolean) {
						pstmt.setNull(5, Types.DOUBLE);
						pstmt.setBoolean(6, (Boolean)log.getValue());
						pstmt.setNull(7, Types.VARCHAR);
					}
					else if (log.getValue() instanceof String) {
						pstmt.setNull(5, Types.DOUBLE);
						pstmt.setNull(6, Types.BOOLEAN);
						
						String s = (String)log.getValue();
						pstmt.setString(7, s);
					}
					else {
						pstmt.setNull(5, Types.DOUBLE);
						pstmt.setNull(6, Types.BOOLEAN);
						pstmt.setNull(7, Types.VARCHAR);
					}
					
					pstmt.setBoolean(8, log.isQuality());
					if (log.getAlarmPk() != null) 
						pstmt.setLong(9, log.getAlarmPk());
					else
						pstmt.setNull(9, Types.BIGINT);
					
					if (log.getEventPk() != null) 
						pstmt.setLong(10, log.getEventPk());
					else
						pstmt.setNull(10, Types.BIGINT);
					
					pstmt.addBatch();
					
			}
			pstmt.executeBatch();
			logger.debug("Esecuzione OK, dati di logging inseriti");
		} catch(BatchUpdateException buex) {
			logger.info(buex.getMessage());
			return;
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		
	}
	
	/**
	 * Counts the rows that getData's strided query will see: same device, same variable and the
	 * same inclusive UTC range.
	 */
	private static long countData(int deviceId, int variableId, Date startDate, Date endDate) throws SQLException {
		logger.debug("Esecuzione statement di count per la tabella dati di log");
		
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			logger.debug("Preparo lo Statement");
			pstmt = conn.prepareStatement(COUNT_DATA);
			
			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			pstmt.setTimestamp(3, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(4, new Timestamp(endDate.getTime()), calUTC);
			
			logger.debug("Eseguo la query");
			rs = pstmt.executeQuery();
			// COUNT(*) always returns one row, so next() is not checked.
			rs.next();
			long count = rs.getLong(1);
			logger.debug("{} record selezionati", count);
			return count;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * TRUNCATE empties the table through exec; unlike deleteAll, it logs no row count.
	 */
	public static void truncateTable() throws SQLException {
		logger.debug("Truncate table");
		exec("TRUNCATE TABLE LOG_DATA");
		logger.debug("Truncate OK");
	}
	
	/**
	 * Recupera il primo dato di logging con timestampUTC più vicino a quello passato.
	 * 
	 * Se non riesce a trovarne uno, ritorna null.
	 * 
	 * @param nearestType Indica cosa recuperare
	 * @param date La data di riferimento
	 * @return Il dato trovato o null
	 * @throws SQLException
	 */
	public static LogData findNearestTo(int deviceId, int variableId, NearestType nearestType, Date date) throws SQLException {
		// EQ keeps the = operator and no ORDER BY. The primary key leaves at most one match, so
		// LIMIT 1 needs no order there.
		String order = null;
		String operator = "=";
		
		switch (nearestType) {
		case EQ:
			//Nessuna operazione da eseguire (di default è così)
			break;
		case GT:
			order = "ASC";
			operator = ">";
			break;
		case GE:
			order = "ASC";
			operator = ">=";
			break;
		case LT:
			order = "DESC";
			operator = "<";
			break;
		case LE:
			order = "DESC";
			operator = "<=";
			break;
		default:
			throw new IllegalArgumentException("NearestType sconosciuto");
		}
		
		Timestamp timestamp = new Timestamp(date.getTime());
		StringBuilder query = new StringBuilder();
		query.append("SELECT LOG_TIMESTAMP_UTC FROM LOG_DATA WHERE LOG_TIMESTAMP_UTC ").append(operator).append(" ? ");
		query.append("AND DEVICE_ID = ? AND VARIABLE_ID = ? ");
		
		if (order != null)
			query.append("ORDER BY LOG_TIMESTAMP_UTC ").append(order).append(" ");
		
		query.append("LIMIT 1");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			pstmt = conn.prepareStatement(query.toString());
			// Bound with a UTC calendar, like the other filters on the UTC column.
			pstmt.setTimestamp(1, timestamp, calUTC);
			pstmt.setInt(2, deviceId);
			pstmt.setInt(3, variableId);
			
			logger.debug("Eseguo la query '{}' per il variableId {} e il timestamp {}", query, variableId, timestamp.toString());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The match is read as UTC and reread by getData, which binds it as UTC, so the
				// stored value is found again. This opens a second connection while this one is
				// still open.
				return getData(deviceId, variableId, rs.getTimestamp(1, calUTC));
			}
			
			return null;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Restituisce la query per l'esportazione dei dati tra un record indicato e l'altro.
	 * 
	 * <br>Vedi {@link LogDataDAO#EXPORT_DATA_BETWEEN_QUERY} per la query.
	 * 
	 * @param firstRecordIdToExport Il primo record da esportare
	 * @param lastRecordIdToExport L'ultimo recor da esportare
	 * @return La query
	 */
	public static String getDataSelectionQuery(long firstRecordIdToExport, long lastRecordIdToExport) {
		// Both bounds are inclusive and come from long values, so the text holds only digits and
		// an optional sign.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToExport + " AND " + lastRecordIdToExport;
	}

	/**
	 * Recupera l'ultimo record ID dalla tabella di log dati
	 * @return L'ultimo rowId o null
	 */
	public static Long getLastRecordRowId() throws SQLException {
		logger.debug("Ricerco il rowId dell'ultimo record della tabella di log");
		return getRecordRowId(SELECT_MAX_ROWID);
	}
	
	/**
	 * Recupera il primo record ID dalla tabella di log dati
	 * @return Il primo rowId o null
	 */
	public static Long getFirstRecordRowId() throws SQLException {
		logger.debug("Ricerco il rowId del primo record della tabella di log");
		return getRecordRowId(SELECT_MIN_ROWID);
	}
	
	/**
	 * Esegue la query sql passata e se null restituisce null altrimenti il valore preso
	 * @param sql La query
	 * @return Il valore preso (o null)
	 * @throws SQLException
	 */
	private static Long getRecordRowId(String sql) throws SQLException {
	
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			
			// An aggregate always returns exactly one row, so next() is not checked. On an empty
			// table the value is NULL; getLong gives 0 and wasNull turns it into null.
			rs.next();
			Long rowId = rs.getLong(1);
			if (!rs.wasNull())
				return rowId;
			
			return null;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Recupera la lista di TUTTI i timestamps (UTC) di fine ora relativi al giorno specificato della variabile
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @param day Il giorno (solo il giorno, niente ore o altro)
	 * @return Una lista di timestamps di fine ora UTC
	 */
	public static List<Timestamp> getEndOfHourTimestamps(int deviceId, int variableId, Date day) throws SQLException {
		logger.debug("Preparazione recupero dati giornalieri");
		
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(HOUR_TIMESTAMP_SELECT_QUERY);
			// The start and end of the local day from DateUtil are bound as UTC instants to match
			// the UTC column.
			pstmt.setTimestamp(1, new Timestamp(DateUtil.localeFloorByDay(day).getTime()), calUTC);
			pstmt.setTimestamp(2, new Timestamp(DateUtil.localeCeilByDay(day).getTime()), calUTC);
			pstmt.setInt(3, deviceId);
			pstmt.setInt(4, variableId);
			
			rs = pstmt.executeQuery();
			List<Timestamp> l = new ArrayList<Timestamp>();
			while (rs.next()) {
				//Index = 3 --> La data massima (l'ultima)
				Timestamp time = rs.getTimestamp(3, calUTC);
				l.add(time);
			}
			
			return l;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Recupera la lista di TUTTI i timestamps (UTC) di fine giorno relativi al mese specificato della variabile
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @param month Il mese (solo il mese, niente giorni o altro)
	 * @return Una lista di timestamps di fine giorno UTC
	 */
	public static List<Timestamp> getEndOfDayTimestamps(int deviceId, int variableId, Date month) throws SQLException {
		logger.debug("Preparazione recupero dati mensili");
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DAY_TIMESTAMP_SELECT_QUERY);
			// The month bounds are bound as UTC instants, as in getEndOfHourTimestamps.
			pstmt.setTimestamp(1, new Timestamp(DateUtil.localeFloorByMonth(month).getTime()), calUTC);
			pstmt.setTimestamp(2, new Timestamp(DateUtil.localeCeilByMonth(month).getTime()), calUTC);
			pstmt.setInt(3, deviceId);
			pstmt.setInt(4, variableId);
			
			rs = pstmt.executeQuery();
			List<Timestamp> l = new ArrayList<Timestamp>();
			while (rs.next()) {
				//Index = 2 --> La data massima
				Timestamp time = rs.getTimestamp(2, calUTC);
				l.add(time);
			}
			
			return l;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Recupera i dati compositi di logging + allarme 
	 * 
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @param startDate La data di inizio (è un >=)
	 * @param endDate La data di fine (è un <=)
	 * @param alarmId L'ID dell'allarme
	 * 
	 * @return La lista dei dati relativi
	 * @throws SQLException
	 */
	public static List<AlarmSnapshotData> getAlarmSnapshotData(int deviceId, int variableId, Date startDate, Date endDate, short alarmId) throws SQLException {
		if (logger.isDebugEnabled()) {
			DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
			logger.debug("Recupero i dati snapshot per il deviceId {} variableId {}, intervallo {} - {}, alarmId {}", 
											deviceId, variableId, df.format(startDate), df.format(endDate), alarmId);
		}
		
		List<AlarmSnapshotData> result = Lists.newArrayList();

		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// Inner join: only log rows whose ALARM_PK points at an alarm with the given
			// XVAR_ALARM_ID are returned, ordered by UTC timestamp.
			String sql = GET_ALARM_SNAPSHOT_DATA;
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			pstmt.setTimestamp(3, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(4, new Timestamp(endDate.getTime()), calUTC);
			// alarmId is the fifth placeholder, after the two IDs and the two bounds.
			pstmt.setShort(5, alarmId);
			
			rs = pstmt.executeQuery();
			while (rs.next()) {
				LogData logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));
				
				Double numericValue = rs.getDouble(3);
				if (rs.wasNull())
					numericValue = null;
				logData.setNumericValue(numericValue);
				
				Boolean booleanValue = rs.getBoolean(4);
				if (rs.wasNull())
					booleanValue = null;
				logData.setBooleanValue(booleanValue);
				logData.setStringValue(rs.getString(5));
				logData.setQuality(rs.getBoolean(6));
				
				Long alarmPk = rs.getLong(7);
				if (rs.wasNull())
					alarmPk = null;
				logData.setAlarmPk(alarmPk);
				
				Long eventPk = rs.getLong(8);
				if (rs.wasNull())
					eventPk = null;
				logData.setEventPk(eventPk);
				
				AlarmSnapshotData snapshotData = new AlarmSnapshotData();
				snapshotData.setLogData(logData);
				
				// STATE is read with getBoolean, so a NULL state reads as false.
				snapshotData.setAlarmState(rs.getBoolean(9));
				
				result.add(snapshotData);
			}
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		
		logger.debug("Selezionati {} record", result.size());
		return result;
	}
	
	/**
	 * Recupera i dati compositi di logging + event 
	 * 
	 * @param deviceId L'ID del device
	 * @param variableId L'ID della variabile
	 * @param startDate La data di inizio (è un >=)
	 * @param endDate La data di fine (è un <=)
	 * @param triggerEventId L'ID dell'evento trigger corrispondente all'evento al quale è associato il dato,
	 * @param triggerEventIdNumericValue Il valore numerico da filtrare
	 * 
	 * @return La lista dei dati di snapshot relativi.
	 * 
	 * @throws SQLException
	 */
	public static List<EventSnapshotData> getEventSnapshotData(int deviceId, int variableId, Date startDate, Date endDate, short triggerEventId, Double triggerEventIdNumericValue) throws SQLException {
		if (logger.isDebugEnabled()) {
			DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
			logger.debug("Recupero i dati snapshot per il deviceId {} variableId {}, intervallo {} - {}, triggerEventId {}", 
											deviceId, variableId, df.format(startDate), df.format(endDate), triggerEventId);
		}
		
		List<EventSnapshotData> result = Lists.newArrayList();

		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// With a numeric value, an extra placeholder sits between the event ID and the time
			// range, so pos counts positions instead of using fixed indexes.
			String sql = (triggerEventIdNumericValue == null) ? GET_EVENT_SNAPSHOT_DATA : GET_EVENT_SNAPSHOT_DATA_WITH_EVENT_NUMERIC_VALUE;
			pstmt = conn.prepareStatement(sql);
			
			int pos = 1;
			pstmt.setShort(pos++, triggerEventId);
			if (triggerEventIdNumericValue != null) {
				pstmt.setDouble(pos++, triggerEventIdNumericValue);
			}
			pstmt.setTimestamp(pos++, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(pos++, new Timestamp(endDate.getTime()), calUTC);
			pstmt.setInt(pos++, deviceId);
			pstmt.setInt(pos++, variableId);
			
			rs = pstmt.executeQuery();
			while (rs.next()) {
				LogData logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));
				
				Double numericValue = rs.getDouble(3);
				if (rs.wasNull())
					numericValue = null;
				logData.setNumericValue(numericValue);
				
				Boolean booleanValue = rs.getBoolean(4);
				if (rs.wasNull())
					booleanValue = null;
				logData.setBooleanValue(booleanValue);
				logData.setStringValue(rs.getString(5));
				logData.setQuality(rs.getBoolean(6));
				
				Long alarmPk = rs.getLong(7);
				if (rs.wasNull())
					alarmPk = null;
				logData.setAlarmPk(alarmPk);
				
				Long eventPk = rs.getLong(8);
				if (rs.wasNull())
					eventPk = null;
				logData.setEventPk(eventPk);
				
				Boolean eventState = rs.getBoolean(9);
				if (rs.wasNull())
					eventState = null;
				
				// Rows whose log UTC timestamp, event PK or event state is NULL are skipped, so
				// only snapshots tied to a logged value are returned.
				if (logData.getLogTimestampUTC() != null && logData.getEventPk() != null && eventState != null) {
					EventSnapshotData snapshotData = new EventSnapshotData();
					snapshotData.setLogData(logData);
					
					snapshotData.setEventState(eventState);
					
					result.add(snapshotData);
				}
			}
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		
		logger.debug("Selezionati {} record", result.size());
		return result;
	}
	
	/**
	 * Recupera la dimensione della tabella LOG_DATA
	 * 
	 * @return La dimensione o 0 se la query non restituisce risultati
	 * @throws SQLException
	 */
	public static int getTableSize() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
			// Zero when the call yields no row.
			return 0;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Recupera il timestamp più vecchio dalla tabella dati
	 * 
	 * @return Il timestamp in millisecondi, 0 se la tabella è vuota
	 * @throws SQLException
	 */
	public static long getOldestTimestamp() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_OLDEST_TIMESTAMP);
			
			rs = pstmt.executeQuery();
			
			if (rs.next()) {
				Timestamp oldest = rs.getTimestamp(1);
				if (oldest != null)
					return oldest.getTime();
			}
			// Zero stands for an empty table, where MIN returns NULL; a row stamped exactly at the
			// epoch would read the same.
			return 0;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}

	/**
	 * Drops every key and index listed in DROP_ALL_INDEXES in one call, and returns true when the
	 * update count is 0.
	 */
	public static boolean dropIndexes() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		int result;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(LogDataDAO.DROP_ALL_INDEXES);
			logger.info("Cancello chiavi e indici dalla tabella " + LogDataDAO.TABLE_NAME + "...");
			result = pstmt.executeUpdate();
			
			// DDL statements report an update count of 0, so 0 is treated as success here, in
			// rebuildIndexes and in shutdownCompact.
			if(result == 0) {
				logger.info("Indici cancellati correttamente dalla tabella " + LogDataDAO.TABLE_NAME);
			} else {
				logger.error("Impossibile cancellare gli indici dalla tabella " + LogDataDAO.TABLE_NAME);
			}
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return result == 0;
	}
	
	/**
	 * Recreates the primary key and indexes. It throws while duplicate keys remain, and
	 * recoverProcedure takes that as its signal to delete more rows.
	 */
	public static boolean rebuildIndexes() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		int result;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(LogDataDAO.RECREATE_INDEXES);
			logger.info("Provo a ricostruire gli indici della tabella " + LogDataDAO.TABLE_NAME + "...");
			result = pstmt.executeUpdate();
			
			if(result == 0) {
				logger.info("Indici della tabella " + LogDataDAO.TABLE_NAME + " ricostruiti");
			} else {
				logger.error("Impossibile ricostruire gli indici della tabella " + LogDataDAO.TABLE_NAME);
			}
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return result == 0;
	}

	/**
	 * Closes the whole database with compaction, so any connection opened before this call, in
	 * this class or elsewhere, is closed with it.
	 */
	public static boolean shutdownCompact() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		int result;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			logger.info("Compacting DB...");
			pstmt = conn.prepareStatement(LogDataDAO.SHUTDOWN_COMPACT);			
			result = pstmt.executeUpdate();
			
			if (result == 0)
				logger.info("DB compacted...");
			else
				logger.warn("Error compacting DB. Return code:" + result);
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return result == 0;
	}

	public static boolean purgeLogData() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(LogDataDAO.PURGE_LOG_DATA);			
			// True when the update count is 0, as DDL statements report.
			return pstmt.executeUpdate() == 0;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
}
