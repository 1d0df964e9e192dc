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
 * Static JDBC access to LOG_DATA. Each method opens its own connection from H2ConnectionFactory
 * and closes it before returning.
 */
public class LogDataDAO extends BaseDAO {

	/**
	 * Logger tramite Slf4J
	 */
	private static final Logger logger = LoggerFactory.getLogger(LogDataDAO.class);

	/*
	 * QUERY DINAMICHE
	 */

	public static final String TABLE_NAME = "LOG_DATA";

	/**
	 * The column order here fixes parameter indexes 1–10 for both insertData methods. The primary
	 * key is (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID), so a second row for the same device and
	 * variable at the same instant is rejected.
	 */
	private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME + " " +
			"(LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK) " +
			"VALUES(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Matches the full primary key, so at most one row is found.
	 */
	private static final String GET_SQL = "SELECT LOG_TIMESTAMP, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK " +
			"FROM " + TABLE_NAME + " " +
			"WHERE DEVICE_ID=? AND VARIABLE_ID=? AND LOG_TIMESTAMP_UTC=?";

	private static final String GET_WHERE_ROWID_SQL = "SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, " +
			"BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK FROM " + TABLE_NAME + " WHERE _rowid_=?";

	/**
	 * Only rows with QUALITY = TRUE count. The newest of them by UTC timestamp is returned.
	 */
	private static final String GET_LAST_VALID_SQL = "SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, " +
			"STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK FROM " + TABLE_NAME + " " +
			"WHERE DEVICE_ID=? AND VARIABLE_ID=? AND QUALITY=TRUE ORDER BY LOG_TIMESTAMP_UTC DESC LIMIT 1";

	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM LOG_DATA WHERE _rowid_ BETWEEN ";

	private static final String SELECT_MAX_ROWID = "SELECT MAX(_rowid_) FROM LOG_DATA";

	private static final String SELECT_MIN_ROWID = "SELECT MIN(_rowid_) FROM LOG_DATA";

	/**
	 * Produces one row per (day of year, UTC hour) pair, each carrying the last UTC timestamp
	 * logged in that hour. Results are in ascending time order. Grouping by DAY_OF_YEAR alone
	 * assumes the range never covers the same day of year twice.
	 */
	private final static String HOUR_TIMESTAMP_SELECT_QUERY = "SELECT HOUR(LOG_TIMESTAMP_UTC), DAY_OF_YEAR(LOG_TIMESTAMP_UTC), MAX(LOG_TIMESTAMP_UTC) "
			+ "FROM " + TABLE_NAME
			+ " WHERE LOG_TIMESTAMP_UTC >= ? AND LOG_TIMESTAMP_UTC <= ? "
			+ "AND DEVICE_ID = ? AND VARIABLE_ID = ? "
			+ "GROUP BY DAY_OF_YEAR(LOG_TIMESTAMP_UTC), HOUR(LOG_TIMESTAMP_UTC) "
			+ "ORDER BY MAX(LOG_TIMESTAMP_UTC)";

	/**
	 * Groups by the day of year of the local LOG_TIMESTAMP, not the UTC column. It returns the
	 * last UTC timestamp logged on each local day, in ascending order.
	 */
	private final static String DAY_TIMESTAMP_SELECT_QUERY = "SELECT DAY_OF_YEAR(LOG_TIMESTAMP), MAX(LOG_TIMESTAMP_UTC) "
			+ "FROM " + TABLE_NAME
			+ " WHERE LOG_TIMESTAMP_UTC >= ? AND LOG_TIMESTAMP_UTC <= ? "
			+ "AND DEVICE_ID = ? AND VARIABLE_ID = ? "
			+ "GROUP BY DAY_OF_YEAR(LOG_TIMESTAMP) "
			+ "ORDER BY MAX(LOG_TIMESTAMP_UTC)";

	private static final String COUNT_DATA = "SELECT COUNT(*) FROM LOG_DATA " +
			"WHERE DEVICE_ID = ? AND VARIABLE_ID = ? AND LOG_TIMESTAMP_UTC BETWEEN ? AND ?;";

	private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('LOG_DATA')";

	/*
	 * QUERY STATICHE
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
	public static final String CREATE_INDEX1 = "CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC ON LOG_DATA (VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC DESC);";
	public static final String CREATE_INDEX2 = "CREATE UNIQUE INDEX IF NOT EXISTS PRIMARY_KEY_922 ON LOG_DATA (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID);";
	public static final String DROP_INDEX1 = "DROP INDEX IF EXISTS PRIMARY_KEY_922;";
	public static final String DROP_INDEX2 = "DROP INDEX IF EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC;";
	private static String DELETE_OLD_DATA = "DELETE FROM LOG_DATA WHERE LOG_TIMESTAMP < '%s';";
	/**
	 * Drops the index under each name listed, deletes the rows, then re-adds the primary key and
	 * the two secondary indexes. Everything runs between BEGIN and COMMIT. IF EXISTS lets index
	 * names absent in a given database pass without error. The %s slot takes the same date string
	 * as DELETE_OLD_DATA.
	 */
	private static String DELETE_OLD_DATA_WITH_RECOVER = "BEGIN;"
			+"DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_A8;"
			+"DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_922;"
			+"DROP INDEX IF EXISTS PUBLIC.LOG_DATA_TIMESTAMP_UTC;"
			+"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC;"
			+"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC;"
			+"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_EVENT_PK;"
			+"DELETE FROM LOG_DATA WHERE LOG_TIMESTAMP < '%s';"
			+"ALTER TABLE LOG_DATA ADD PRIMARY KEY (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID);"
			+"CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC ON LOG_DATA(VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC DESC);"
			+"CREATE INDEX  IF NOT EXISTS INDEX_LOG_DATA_EVENT_PK ON LOG_DATA(EVENT_PK);"
			+"COMMIT;";
	/**
	 * DELETE TOP has no ORDER BY, so the database chooses which rows are removed. The %d slot
	 * takes the row count.
	 */
	private static String DELETE_TOP_DATA = "DELETE TOP %d FROM LOG_DATA;";
	private static String DELETE_TOP_DATA_WITH_RECOVER = "BEGIN;"
			+"DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_A8;"
			+"DROP INDEX IF EXISTS PUBLIC.PRIMARY_KEY_922;"
			+"DROP INDEX IF EXISTS PUBLIC.LOG_DATA_TIMESTAMP_UTC;"
			+"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC;"
			+"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC;"
			+"DROP INDEX IF EXISTS PUBLIC.INDEX_LOG_DATA_EVENT_PK;"
			+"DELETE TOP %d FROM LOG_DATA;"
			+"ALTER TABLE LOG_DATA ADD PRIMARY KEY (LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID);"
			+"CREATE UNIQUE INDEX IF NOT EXISTS INDEX_LOG_DATA_LOG_TIMESTAMP_UTC_DESC ON LOG_DATA(VARIABLE_ID, DEVICE_ID, LOG_TIMESTAMP_UTC DESC);"
			+"CREATE INDEX  IF NOT EXISTS INDEX_LOG_DATA_EVENT_PK ON LOG_DATA(EVENT_PK);"
			+"COMMIT;";
	private static String DELETE_DATA_BY_DEVICE_ID = "DELETE FROM LOG_DATA WHERE DEVICE_ID = ? ;";
	/**
	 * ROWNUM() numbers the rows after the inner ORDER BY has sorted them. The outer filter then
	 * keeps every N-th row, with N bound as the last parameter. A step of 1 keeps all rows. The %s
	 * slot takes the sort direction, and that direction decides which rows survive the thinning.
	 */
	public static final String GET_INTERVAL_DATA = "SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK "
			+ "FROM (SELECT ROWNUM() AS ROWLINE, LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK "
			+ "FROM (SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK FROM LOG_DATA WHERE "
			+ "DEVICE_ID = ? AND VARIABLE_ID = ? AND LOG_TIMESTAMP_UTC BETWEEN ? AND ? ORDER BY LOG_TIMESTAMP_UTC %s)) WHERE MOD(ROWLINE, ?) = 0";
	public static final String GET_INTERVAL_DATA_NO_SNAPSHOTS = "SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK "
			+ "FROM (SELECT ROWNUM() AS ROWLINE, LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK "
			+ "FROM (SELECT LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK FROM LOG_DATA WHERE "
			+ "DEVICE_ID = ? AND VARIABLE_ID = ? AND EVENT_PK IS NULL AND ALARM_PK IS NULL AND LOG_TIMESTAMP_UTC BETWEEN ? AND ? ORDER BY LOG_TIMESTAMP_UTC %s)) WHERE MOD(ROWLINE, ?) = 0";
	/**
	 * The inner join returns only log rows linked to an alarm whose XVAR_ALARM_ID matches. Rows
	 * come back oldest first by UTC timestamp.
	 */
	public static final String GET_ALARM_SNAPSHOT_DATA = "SELECT L.LOG_TIMESTAMP, L.LOG_TIMESTAMP_UTC, L.NUMERIC_VALUE, L.BOOLEAN_VALUE, L.STRING_VALUE, L.QUALITY, L.ALARM_PK, L.EVENT_PK, A.STATE "
			+"FROM LOG_DATA AS L INNER JOIN VAR_ALARMS AS A ON L.ALARM_PK=A.ALARM_PK "
			+"WHERE L.DEVICE_ID = ? AND L.VARIABLE_ID = ? AND L.LOG_TIMESTAMP_UTC BETWEEN ? AND ? "
			+"AND A.XVAR_ALARM_ID = ? ORDER BY L.LOG_TIMESTAMP_UTC ASC";
	/**
	 * The time range filters VAR_EVENTS.TIMESTAMP_UTC, not the log rows' own timestamps. The WHERE
	 * on DEVICE_ID and VARIABLE_ID applies to the LOG_DATA side. Events with no matching log row
	 * therefore drop out, despite the RIGHT JOIN.
	 */
	public static final String GET_EVENT_SNAPSHOT_DATA_WITH_EVENT_NUMERIC_VALUE = "SELECT B.LOG_TIMESTAMP, B.LOG_TIMESTAMP_UTC, B.NUMERIC_VALUE, B.BOOLEAN_VALUE, B.STRING_VALUE, B.QUALITY, B.ALARM_PK, B.EVENT_PK, E.STATE "
			+"FROM LOG_DATA AS B RIGHT JOIN (SELECT PK, ID, STATE FROM VAR_EVENTS WHERE ID = ? AND NUMERIC_VALUE = ? AND TIMESTAMP_UTC BETWEEN ? AND ?) AS E " +
			"ON B.EVENT_PK=E.PK " +
			"WHERE DEVICE_ID = ? AND VARIABLE_ID = ? ORDER BY B.LOG_TIMESTAMP_UTC ASC";
	public static final String GET_EVENT_SNAPSHOT_DATA = "SELECT B.LOG_TIMESTAMP, B.LOG_TIMESTAMP_UTC, B.NUMERIC_VALUE, B.BOOLEAN_VALUE, B.STRING_VALUE, B.QUALITY, B.ALARM_PK, B.EVENT_PK, E.STATE "
			+"FROM LOG_DATA AS B RIGHT JOIN (SELECT PK, ID, STATE FROM VAR_EVENTS WHERE ID = ? AND TIMESTAMP_UTC BETWEEN ? AND ?) AS E ON B.EVENT_PK=E.PK "
			+"WHERE DEVICE_ID = ? AND VARIABLE_ID = ? ORDER BY B.LOG_TIMESTAMP_UTC ASC";

	/*
	 * NEAREST_TYPE
	 * Utilizzato per la ricerca da parte del metodo findNearestTo del valore più
	 * vicino alla data indicata
	 */
	public enum NearestType {

		/**
		 * Nearest uguale (equals)
		 */
		EQ,

		/**
		 * Nearest maggiore (greater than)
		 */
		GT,

		/**
		 * Nearest maggiore o uguale (greater than or equal)
		 */
		GE,

		/**
		 * Nearest minore (less than)
		 */
		LT,

		/**
		 * Nearest minore o uguale (less than or equal)
		 */
		LE
	}

	/**
	 * Returns the rows for one device and variable whose UTC timestamp lies within [startDate,
	 * endDate]. A positive recordLimit thins the result to about that many rows; zero or less
	 * returns every row. includeSnapshots = false leaves out rows linked to an alarm or an event.
	 */
	public static List<LogData> getData(int deviceId, int variableId, Date startDate, Date endDate,
			boolean includeSnapshots, Ordering ordering, int recordLimit) throws SQLException {

		if (logger.isDebugEnabled()) {

			DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			logger.debug("Recupero i dati per il deviceId {} variableId {}, intervallo {} - {}, limite {}", deviceId, variableId, df.format(startDate), df.format(endDate), recordLimit);

		}

		int selectEveryNRecord = 1;

		if (recordLimit > 0) {

			long recordCount = countData(deviceId, variableId, startDate, endDate);
			// Picks the decimation step from the row count. Integer division truncates, so the
			// result can run a little over recordLimit. For example, 1000 matching rows with
			// recordLimit 300 gives a step of 3, and rows 3, 6, …, 999 come back: 333 rows.
			selectEveryNRecord = (int) (recordCount / recordLimit);

			// Fewer matching rows than recordLimit gives a step of 0. Forcing it to 1 keeps the
			// MOD(ROWLINE, ?) divisor positive, so every row is returned.
			if (selectEveryNRecord == 0) {
				selectEveryNRecord = 1;
			}

			logger.debug("Selezione di un record ogni {}", selectEveryNRecord);

		}

		List<LogData> result = Lists.newArrayList();

		// Inizializzo il calendario per UTC
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));					

		// Preparo l'oggetto per la connessione al database
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			// Abilito la connessione e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();

			// The Ordering constant's name goes straight into the ORDER BY clause. Its constants
			// must therefore be valid SQL sort directions.
			String sql = String.format(
					includeSnapshots ? GET_INTERVAL_DATA : GET_INTERVAL_DATA_NO_SNAPSHOTS,
							ordering.name());

			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			pstmt.setTimestamp(3, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(4, new Timestamp(endDate.getTime()), calUTC);
			pstmt.setInt(5, selectEveryNRecord);

			// Eseguo la query
			rs = pstmt.executeQuery();
			LogData logData;

			// Per ogni riga ottenuta, aggiungo un dato alla lista
			while (rs.next()) {

				logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));

				// wasNull refers only to the getter called just before it, so each nullable column
				// is checked right after it is read. getDouble, getBoolean and getLong return 0 or
				// false for NULL.
				Double numericValue = rs.getDouble(3);
				if(rs.wasNull()) numericValue = null;

				logData.setNumericValue(numericValue);

				Boolean booleanValue = rs.getBoolean(4);
				if (rs.wasNull()) booleanValue = null;

				logData.setBooleanValue(booleanValue);

				logData.setStringValue(rs.getString(5));
				// QUALITY is NOT NULL in the table, so no wasNull check follows.
				logData.setQuality(rs.getBoolean(6));

				Long alarmPk = rs.getLong(7);
				if (rs.wasNull()) alarmPk = null;
				logData.setAlarmPk(alarmPk);

				Long eventPk = rs.getLong(8);
				if (rs.wasNull()) eventPk = null;
				logData.setEventPk(eventPk);

				result.add(logData);

			}

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

		logger.debug("Selezionati {} record", result.size());
		return result;

	}

	/**
	 * Recupera il dato con deviceId e variableId corrispondente alla data
	 * indicata.
	 * 
	 * @param deviceId l'ID del device dei dati
	 * @param variableId l'ID della variabile dei dati.
	 * @param timestampUtc la data.
	 * @return il dato trovato, o null se non presente.
	 * @throws SQLException
	 */
	public static LogData getData(int deviceId, int variableId, Date timestampUtc) throws SQLException {

		if (logger.isDebugEnabled())
		{
			DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			logger.debug("Recupero il dato per il deviceId {}, variableId {}, timestamp {}", deviceId, variableId, df.format(timestampUtc));
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {

			// Apro la connessione e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_SQL);

			// Imposto i parametri della query e la eseguo
			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			pstmt.setTimestamp(3, new Timestamp(timestampUtc.getTime()), calUTC);

			rs = pstmt.executeQuery();

			// Se non vi sono risultati restituisco null
			if (!rs.next()) {
				return null;
			}

			// Estraggo il valore dal ResultSet
			LogData logData = new LogData();
			logData.setDeviceId(deviceId);
			logData.setVariableId(variableId);
			logData.setLogTimestamp(rs.getTimestamp(1));
			// LOG_TIMESTAMP_UTC is filled from the argument as passed, not read back from the row.
			logData.setLogTimestampUTC(timestampUtc);
			logData.setNumericValue(rs.getDouble(2));
			if (rs.wasNull()) logData.setNumericValue(null);
			logData.setBooleanValue(rs.getBoolean(3));
			if (rs.wasNull()) logData.setBooleanValue(null);
			logData.setStringValue(rs.getString(4));
			if (rs.wasNull()) logData.setStringValue(null);
			logData.setQuality(rs.getBoolean(5));		
			logData.setAlarmPk(rs.getLong(6));
			if (rs.wasNull()) logData.setAlarmPk(null);
			logData.setEventPk(rs.getLong(7));
			if (rs.wasNull()) logData.setEventPk(null);

			return logData;

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}

	/**
	 * Restituisce l'oggetto identificato dalla rowid indicata.
	 *
	 * @param rowid la rowid del dato
	 * @return l'oggetto con la rowid indicata, o null se non presente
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

			// Se non vi sono risultati restituisco null
			if (!rs.next()) {
				return null;
			}

			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			LogData logData = new LogData();
			logData.setLogTimestamp(rs.getTimestamp(1));
			logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));
			logData.setDeviceId(rs.getInt(3));
			logData.setVariableId(rs.getInt(4));
			logData.setNumericValue(rs.getDouble(5));

			if (rs.wasNull()) {
				logData.setNumericValue(null);
			}
			logData.setBooleanValue(rs.getBoolean(6));

			if (rs.wasNull()) {
				logData.setBooleanValue(null);
			}

			logData.setStringValue(rs.getString(7));

			if (rs.wasNull()) {
				logData.setStringValue(null);
			}

			logData.setQuality(rs.getBoolean(8));		
			logData.setAlarmPk(rs.getLong(9));

			if (rs.wasNull()) {
				logData.setAlarmPk(null);
			}

			logData.setEventPk(rs.getLong(10));

			if (rs.wasNull()) {
				logData.setEventPk(null);
			}

			return logData;

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}

	/**
	 * Restituisce l'ultimo dato valido appartenente alla variabile indicata.
	 * 
	 * @param deviceId l'id del device al quale &egrave; associato il dato
	 * @param variableId l'id della variabile al quale &egrave; associato il dato
	 * @return l'ultimo dato valido associato alla variabile indicata
	 * @throws SQLException
	 */
	public static LogData getLastValidData(int deviceId, int variableId) throws SQLException {

		if (logger.isDebugEnabled()) {
			logger.debug("Recupero il dato per il deviceId {}, variableId {}", deviceId, variableId);
		}

		// Inizializzo oggetti per effettuare la query
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));			

		try {

			// Apro la connessione e eseguo la query
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_LAST_VALID_SQL);

			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);

			rs = pstmt.executeQuery();			

			// Se non vi sono risultati restituisco null
			if (!rs.next()) {
				return null;
			}

			LogData logData = new LogData();
			logData.setDeviceId(deviceId);
			logData.setVariableId(variableId);
			logData.setLogTimestamp(rs.getTimestamp(1));
			logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));
			logData.setNumericValue(rs.getDouble(3));
			if (rs.wasNull()) logData.setNumericValue(null);
			logData.setBooleanValue(rs.getBoolean(4));
			if (rs.wasNull()) logData.setBooleanValue(null);
			logData.setStringValue(rs.getString(5));
			if (rs.wasNull()) logData.setStringValue(null);
			logData.setQuality(rs.getBoolean(6));		
			logData.setAlarmPk(rs.getLong(7));
			if (rs.wasNull()) logData.setAlarmPk(null);
			logData.setEventPk(rs.getLong(8));
			if (rs.wasNull()) logData.setEventPk(null);

			return logData;

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}

	/**
	 * Cancella i dati precedenti alla data indicata; in caso di errore
	 * riprova ricreando gli indici.
	 * 
	 * @param before la data
	 * @return true se la cancellazione è riuscita
	 */
	public static boolean deleteOldDataByDate(Date before) {
		boolean success = true;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			// The date is formatted without a zone, so it is read in the JVM default zone. It is
			// compared with LOG_TIMESTAMP, which is the local-time column.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = format.format(before);
			String query = String.format(DELETE_OLD_DATA, dateString);
			pstmt = conn.prepareStatement(query);
			int numDeletedRecords = pstmt.executeUpdate();
			
			logger.info("Cancellati {} record", numDeletedRecords);

		} catch (Exception e) {
			// The fallback rebuilds the indexes around the delete. The method returns false only
			// when both attempts fail. The first attempt's statement and connection stay open
			// until the fallback returns.
			logger.error("Cancellazione dei record fallita:"+e.getMessage());
			try {
				logger.warn("Provo la cancellazione con metodo alternativo");
				deleteOldDataByDateWithIndexesRecreation(before);
			} catch (Exception e1) {
				logger.error("Cancellazione dei record con metodo alternativo fallita:"+e1.getMessage());
				success = false;
			}
		} finally {
	
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return success;
	}

	/**
	 * Throws on any failure. deleteOldDataByDate uses it as its second attempt.
	 */
	public static void deleteOldDataByDateWithIndexesRecreation(Date before) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = format.format(before);
			String query = String.format(DELETE_OLD_DATA_WITH_RECOVER, dateString);
			pstmt = conn.prepareStatement(query);
			int numDeletedRecords = pstmt.executeUpdate();
			
			logger.info("Cancellati {} record", numDeletedRecords);

		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * 
	 * @param topRowToDelete il numero di righe da cancellare
	 * @return true se la cancellazione è riuscita
	 * @throws SQLException
	 */
	public static boolean deleteTopRows(long topRowToDelete) throws SQLException {
		boolean success = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			String query = String.format(DELETE_TOP_DATA, topRowToDelete);
			pstmt = conn.prepareStatement(query);
			int numDeletedRecords = pstmt.executeUpdate();

			logger.info("Deleted {} records from LOG_DATA", numDeletedRecords);

		} catch(Exception e) {
			// As with deleteOldDataByDate, the method returns false only if the index-rebuilding
			// attempt also fails.
			logger.error("Cancellazione dei record fallita:"+e.getMessage());
			try {
				logger.warn("Provo la cancellazione con metodo alternativo");
				deleteTopRowsWithIndexesRecreation(topRowToDelete);
			} catch (Exception e1) {
				logger.error("Cancellazione dei record con metodo alternativo fallita:"+e1.getMessage());
				success = false;
			}
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return success;
	}

	/**
	 * Throws on any failure. deleteTopRows uses it as its second attempt.
	 */
	public static void deleteTopRowsWithIndexesRecreation(long topRowToDelete) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			String query = String.format(DELETE_TOP_DATA_WITH_RECOVER, topRowToDelete);
			pstmt = conn.prepareStatement(query);
			int numDeletedRecords = pstmt.executeUpdate();

			logger.info("Deleted {} records from LOG_DATA", numDeletedRecords);

		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Cancellazione dei dati di un device
	 * @param deviceId l'ID del device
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
	 * Cancella tutti i dati dalla tabella.
	 * 
	 * @throws SQLException
	 */
	public static void deleteAll() throws SQLException {

		// Creo l'oggetto per la connessione, e la query per l'eliminazione
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM LOG_DATA");
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}

	/**
	 * Inserisce un valore relativo ad uno specifico device.
	 * 
	 * @param deviceId l'ID del device a cui appartiene il valore
	 * @param variableId l'ID della variabile a cui appartiene il valore
	 * @param logDate la data di inserimento del dato
	 * @param quality il valore di qualita del dato
	 * @param value il valore del dato
	 * @param alarmPk la PK dell'allarme relativo al dato, se presente
	 * @param eventPk la PK dell'evento relativo al dato, se presente
	 * @throws SQLException
	 */
	public static void insertData(int deviceId, int variableId, Date logDate, boolean quality, Object value, Long alarmPk, Long eventPk) throws SQLException {

		if (logger.isDebugEnabled()) {

			DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			logger.debug("Inserimento record per il deviceId {}, variableId {} (@ {})", deviceId, variableId, df.format(logDate));

		}

		// Preparo oggetti per la connessione al database
		Connection conn = null;
		PreparedStatement pstmt = null;

		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {

			// Abilito la connessione e imposto e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_SQL);

			// Imposto timestamp e identificativi
			Timestamp timestamp = new Timestamp(logDate.getTime());
			// The same instant is stored twice. Column 1 is bound with the JVM default zone and so
			// holds local wall-clock time. Column 2 is bound with the UTC calendar and holds UTC
			// wall-clock time. With a JVM at UTC+1, an instant logged at 10:00 local gives
			// LOG_TIMESTAMP 10:00 and LOG_TIMESTAMP_UTC 09:00. Every query that filters on
			// LOG_TIMESTAMP_UTC binds with the same UTC calendar.
			pstmt.setTimestamp(1, timestamp);
			pstmt.setTimestamp(2, timestamp, calUTC);
			pstmt.setInt(3, deviceId);
			pstmt.setInt(4, variableId);

			// Scelgo la colonna in base al tipo del valore in ingresso
			if(value instanceof Number) {
				// Any Number subtype is stored as a double in NUMERIC_VALUE. The two other value
				// columns are set to NULL, so each row holds exactly one typed value.
				pstmt.setDouble(5, ((Number)value).doubleValue());
				pstmt.setNull(6, Types.BOOLEAN);
				pstmt.setNull(7, Types.VARCHAR);
			} else if(value instanceof Boolean) {
				pstmt.setNull(5, Types.DOUBLE);
				pstmt.setBoolean(6, (Boolean) value);				
				pstmt.setNull(7, Types.VARCHAR);

			} else if(value instanceof String) {
				pstmt.setNull(5, Types.DOUBLE);
				pstmt.setNull(6, Types.BOOLEAN);				
				pstmt.setString(7, (String) value);

			}

			// Imposto quality, alarmPk e eventPk
			pstmt.setBoolean(8, quality);

			if (alarmPk != null) {
				pstmt.setLong(9, alarmPk);
			} else {
				pstmt.setNull(9, Types.BIGINT);
			}

			if (eventPk != null) {
				pstmt.setLong(10, eventPk);
			} else {
				pstmt.setNull(10, Types.BIGINT);
			}

			// Eseguo la query
			pstmt.executeUpdate();
			logger.debug("Esecuzione OK, dati di logging inseriti");

		} finally {

			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}

	/**
	 * Inserisce un set di valori relativi ad un insieme di device.
	 * @param logList la lista dei log da inserire
	 * @throws SQLException
	 */
	public static void insertData(List<H2Log> logList) throws SQLException {

		// Preparo oggetti per la connessione al database
		Connection conn = null;
		PreparedStatement pstmt = null;

		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {

			// Abilito la connessione e imposto e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_SQL);

			for(H2Log log : logList) {				
				// Imposto timestamp e identificativi
				Timestamp timestamp = new Timestamp(log.getLogDate().getTime());
				pstmt.setTimestamp(1, timestamp);
				pstmt.setTimestamp(2, timestamp, calUTC);
				pstmt.setInt(3, log.getDeviceId());
				pstmt.setInt(4, log.getVariableId());

				// Scelgo la colonna in base al tipo del valore in ingresso
				if(log.getValue() instanceof Number) {
					pstmt.setDouble(5, ((Number)log.getValue()).doubleValue());
					pstmt.setNull(6, Types.BOOLEAN);			
					pstmt.setNull(7, Types.VARCHAR);
				} else if(log.getValue() instanceof Boolean) {
					pstmt.setNull(5, Types.DOUBLE);			
					pstmt.setBoolean(6, (Boolean) log.getValue());				
					pstmt.setNull(7, Types.VARCHAR);

				} else if(log.getValue() instanceof String) {
					pstmt.setNull(5, Types.DOUBLE);
					pstmt.setNull(6, Types.BOOLEAN);				
					pstmt.setString(7, (String) log.getValue());

				}

				if (log.getValue() == null) {
					pstmt.setNull(5, Types.DOUBLE);
					pstmt.setNull(6, Types.BOOLEAN);
					pstmt.setNull(7, Types.VARCHAR);
				}

				// Imposto quality, alarmPk e eventPk
				pstmt.setBoolean(8, log.isQuality());

				if (log.getAlarmPk()!= null) {
					pstmt.setLong(9, log.getAlarmPk());
				} else {
					pstmt.setNull(9, Types.BIGINT);
				}

				if (log.getEventPk() != null) {
					pstmt.setLong(10, log.getEventPk());
				} else {
					pstmt.setNull(10, Types.BIGINT);
				}

				// All rows are queued on one statement and one connection and sent together by
				// executeBatch. An empty list sends an empty batch.
				pstmt.addBatch();

			}

			// Eseguo la query
			pstmt.executeBatch();
			logger.debug("Esecuzione OK, dati di logging inseriti");

		} catch(BatchUpdateException buex) {
			// A BatchUpdateException, for example from a duplicate primary key, is logged here and
			// not rethrown. Other SQLExceptions still reach the caller.
			logger.info(buex.getMessage());
		}finally {

			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}

	/**
	 * Counts the same rows as the interval query with snapshots included. That count is also used
	 * for the variant that leaves snapshots out.
	 */
	private static long countData(int deviceId, int variableId, Date startDate, Date endDate) throws SQLException {

		logger.debug("Esecuzione statement di count per la tabella dati di log");

		// Inizializzo il calendario per UTC
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));				

		// Preparo l'oggetto per la connessione al database
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			// Abilito la connessione e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();

			logger.debug("Preparo lo Statement");
			pstmt = conn.prepareStatement(COUNT_DATA);

			// Imposto i parametri della query
			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			pstmt.setTimestamp(3, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(4, new Timestamp(endDate.getTime()), calUTC);

			logger.debug("Eseguo la query");
			rs = pstmt.executeQuery();
			// COUNT(*) always returns exactly one row, so the result of next() need not be
			// checked.
			rs.next();

			long count = rs.getLong(1);

			logger.debug("{} record selezionati", count);

			return count;

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}

	/**
	 * Truncates table (removes ALL data!)
	 * @throws SQLException
	 */
	public static void truncateTable() throws SQLException {

		logger.debug("Truncate table");
		exec("TRUNCATE TABLE LOG_DATA");
		logger.debug("Truncate OK");

	}

	/**
	 * Finds the LOG_TIMESTAMP_UTC closest to the given date in the chosen direction, then loads
	 * the full row through getData. Returns null when no row qualifies. Two queries run on two
	 * separate connections, so a row deleted in between also yields null.
	 */
	public static LogData findNearestTo(int deviceId, int variableId, NearestType nearestType, Date date)
			throws SQLException {

		// Prepare the variables for building the query
		String order = null;
		String operator = "=";

		// Based on the type of nearest must find, choose these parameters
		switch(nearestType) {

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

		// EQ needs no ORDER BY. The primary key allows at most one row per device, variable and
		// UTC timestamp.
		case EQ:
			// Nothing to set
			break;

		// Unreachable with the current constants. It raises an error for any constant added later
		// without a matching case here. A null nearestType fails earlier, in the switch itself.
		default:
			// Unknown nearest type: raise an exception
			throw new IllegalArgumentException("NearestType sconosciuto");

		}

		// Get the given date class as a timestamp
		Timestamp timestamp = new Timestamp(date.getTime());

		// Prepare the query string building a StringBuilder
		StringBuilder query = new StringBuilder();
		query.append("SELECT LOG_TIMESTAMP_UTC FROM LOG_DATA WHERE LOG_TIMESTAMP_UTC ").
		append(operator).append(" ? ");
		query.append("AND DEVICE_ID = ? AND VARIABLE_ID = ? ");

		// Ascending order with > or >= takes the earliest later row. Descending order with < or <=
		// takes the latest earlier row. LIMIT 1 keeps only that row.
		if (order != null) {
			query.append("ORDER BY LOG_TIMESTAMP_UTC ").append(order).append(" ");
		}

		query.append("LIMIT 1");

		// Declare the objects for the query and the data
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			// Get the connection and build the query using UTC timestamp
			conn = H2ConnectionFactory.getInstance().getConnection();
			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			pstmt = conn.prepareStatement(query.toString());
			pstmt.setTimestamp(1, timestamp, calUTC);
			pstmt.setInt(2, deviceId);
			pstmt.setInt(3, variableId);

			// Execute the query
			logger.debug("Eseguo la query '{}' per il variableId {} e il timestamp {}", query, variableId, timestamp.toString());
			rs = pstmt.executeQuery();

			// Get the nearest timestamp for getting the data
			if (!rs.next()) {
				return null;
			}

			// The found timestamp is used as the key for a second lookup on the primary key
			// columns.
			return getData(deviceId, variableId, rs.getTimestamp(1, calUTC));

		} finally {			

			// Close the ResultSet, the Statement and the Connection
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}
	
	/**
	 * Method for the data export of a range of values
	 * @param firstRecordIdToExport
	 * @param lastRecordIdToExport
	 * @return the string representing the query
	 */
	public static String getDataSelectionQuery(long firstRecordIdToExport, long lastRecordIdToExport) {

		// Builds an inclusive range on H2's _rowid_ from the two numbers. For example, (10, 20)
		// yields "… BETWEEN 10 AND 20", which covers at most 11 rows. The bounds usually come from
		// getFirstRecordRowId and getLastRecordRowId.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToExport + " AND " + lastRecordIdToExport;
		
	}

	/**
	 * Gets the Long rowId of the last record of the table LOG_DATA. If no records are
	 * found, returns null
	 * @throws SQLException
	 */
	public static Long getLastRecordRowId() throws SQLException {

		logger.debug("Ricerco il rowId dell'ultimo record della tabella di log");

		return getRecordRowId(SELECT_MAX_ROWID);

	}

	/**
	 * Gets the Long rowId of the first record of the table LOG_DATA. If no records are
	 * found, returns null
	 * @throws SQLException
	 */
	public static Long getFirstRecordRowId() throws SQLException {

		logger.debug("Ricerco il rowId del primo record della tabella di log");

		return getRecordRowId(SELECT_MIN_ROWID);

	}

	/**
	 * Runs a single-value rowid query and maps a NULL result to null.
	 */
	private static Long getRecordRowId(String sql) throws SQLException {

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {

			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			// MIN and MAX always return one row. On an empty table that row holds NULL.
			rs.next();
			Long rowId = rs.getLong(1);
			// getLong returns 0 for NULL, so wasNull is what tells an empty table apart from a
			// real rowid.
			if (!rs.wasNull()) return rowId;

			return null;
			
		} finally {
			
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
			
		}
		
	}
	
	/**
	 * execute query HOUR_TIMESTAMP_SELECT_QUERY to calculate log_timestamps to use in query
	 * @param deviceId
	 * @param variableId
	 * @param day
	 * @return List of timestamps
	 * @throws SQLException
	 */
	public static List<Timestamp> getEndOfHourTimestamps(int deviceId, int variableId, Date day) throws SQLException {
		logger.debug("Preparazione recupero dati giornalieri");

		//init Calendar for UTC normalization
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));				

		// init database connection
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(HOUR_TIMESTAMP_SELECT_QUERY);

			pstmt.setTimestamp(1, new Timestamp(DateUtil.localeFloorByDay(day).getTime()), calUTC);
			pstmt.setTimestamp(2, new Timestamp(DateUtil.localeCeilByDay(day).getTime()), calUTC);
			pstmt.setInt(3, deviceId);
			pstmt.setInt(4, variableId);

			// execute query	
			rs = pstmt.executeQuery();

			List<Timestamp> timestamps = new ArrayList<>();
			while(rs.next()) {
				// Only the third column, the per-hour maximum, is returned. The hour and day
				// columns exist for grouping.
				Timestamp time = rs.getTimestamp(3, calUTC);
				timestamps.add(time);
			}
			return timestamps;

		} finally {
			// resource cleanup
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	
	/**
	 * execute query DAY_TIMESTAMP_SELECT_QUERY to calculate log_timestamps to use in query
	 * @param deviceId
	 * @param variableId
	 * @param month
	 * @return List of timestamps
	 * @throws SQLException
	 */
	public static List<Timestamp> getEndOfDayTimestamps(int deviceId, int variableId, Date month) throws SQLException {
		logger.debug("Preparazione recupero dati mensili");

		//init Calendar for UTC normalization
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));				

		// init database connection
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DAY_TIMESTAMP_SELECT_QUERY);

			pstmt.setTimestamp(1, new Timestamp(DateUtil.localeFloorByMonth(month).getTime()), calUTC);
			pstmt.setTimestamp(2, new Timestamp(DateUtil.localeCeilByMonth(month).getTime()), calUTC);
			pstmt.setInt(3, deviceId);
			pstmt.setInt(4, variableId);

			// execute query	
			rs = pstmt.executeQuery();

			List<Timestamp> timestamps = new ArrayList<>();
			while(rs.next()) {
				// Only the second column, the per-day maximum, is returned.
				Timestamp time = rs.getTimestamp(2, calUTC);
				timestamps.add(time);
			}
			return timestamps;

		} finally {
			// resource cleanup
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	
	/**
	 * Recupera una lista di dati associati agli snapshot degli allarmi con associate informazioni sullo stato dell'allarme
	 * @param deviceId l'ID del device dei dati
	 * @param variableId l'ID della variabile dei dati.
	 * @param startDate la data di inizio nella quale cercare
	 * @param endDate la data di fine nella quale cercare.
	 * @param alarmId l'Id dell'allarme del quale costruire lo snapshot.
	 * @return restituisce la lista di dati corrispondente al criterio.
	 * @throws SQLException
	 */
	public static List<AlarmSnapshotData> getAlarmSnapshotData(int deviceId, int variableId, Date startDate, Date endDate, short alarmId) throws SQLException {
		
		if (logger.isDebugEnabled()) {

			DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			logger.debug("Recupero i dati snapshot per il deviceId {} variableId {}, intervallo {} - {}, alarmId {}", deviceId, variableId, df.format(startDate), df.format(endDate), alarmId);

		}
		
		List<AlarmSnapshotData> result = Lists.newArrayList();

		// Inizializzo il calendario per UTC
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));					

		// Preparo l'oggetto per la connessione al database
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			// Abilito la connessione e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();

			String sql = GET_ALARM_SNAPSHOT_DATA;
			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, deviceId);
			pstmt.setInt(2, variableId);
			pstmt.setTimestamp(3, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(4, new Timestamp(endDate.getTime()), calUTC);
			pstmt.setShort(5, alarmId);

			// Eseguo la query
			rs = pstmt.executeQuery();
			LogData logData;

			// Per ogni riga ottenuta, aggiungo un dato alla lista
			while (rs.next()) {

				logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));

				Double numericValue = rs.getDouble(3);
				if(rs.wasNull()) numericValue = null;

				logData.setNumericValue(numericValue);

				Boolean booleanValue = rs.getBoolean(4);
				if (rs.wasNull()) booleanValue = null;

				logData.setBooleanValue(booleanValue);

				logData.setStringValue(rs.getString(5));
				logData.setQuality(rs.getBoolean(6));

				Long alarmPk = rs.getLong(7);
				if (rs.wasNull()) alarmPk = null;
				logData.setAlarmPk(alarmPk);

				Long eventPk = rs.getLong(8);
				if (rs.wasNull()) eventPk = null;
				logData.setEventPk(eventPk);
				
				AlarmSnapshotData snapshotData = new AlarmSnapshotData();
				snapshotData.setLogData(logData);
				// getBoolean yields false for a NULL STATE, so a missing alarm state reads as
				// false.
				snapshotData.setAlarmState(rs.getBoolean(9));

				result.add(snapshotData);

			}

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

		logger.debug("Selezionati {} record", result.size());
		return result;

	}
	
	/**
	 * Recupera una lista di dati associati agli eventi con associate informazioni sullo stato dell'evento
	 * @param deviceId l'ID del device dei dati
	 * @param variableId l'ID della variabile dei dati.
	 * @param startDate la data di inizio nella quale cercare
	 * @param endDate la data di fine nella quale cercare.
	 * @param triggerEventId l'evento che ha generato il trigger.
	 * @param triggerEventIdNumericValue il valore numerico dell'evento, se presente
	 * @return restituisce la lista di dati corrispondente al criterio.
	 * @throws SQLException
	 */
	public static List<EventSnapshotData> getEventSnapshotData(int deviceId, int variableId, Date startDate, Date endDate, short triggerEventId, Double triggerEventIdNumericValue) throws SQLException {
		
		if (logger.isDebugEnabled()) {

			DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			logger.debug("Recupero i dati snapshot per il deviceId {} variableId {}, intervallo {} - {}, triggerEventId {}", deviceId, variableId, df.format(startDate), df.format(endDate), triggerEventId);

		}
		
		List<EventSnapshotData> result = Lists.newArrayList();

		// Inizializzo il calendario per UTC
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));					

		// Preparo l'oggetto per la connessione al database
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			// Abilito la connessione e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();

			String sql = triggerEventIdNumericValue == null ? GET_EVENT_SNAPSHOT_DATA : GET_EVENT_SNAPSHOT_DATA_WITH_EVENT_NUMERIC_VALUE;
			pstmt = conn.prepareStatement(sql);

			// Parameter positions follow the SQL text. The event subquery parameters come first
			// (ID, the optional NUMERIC_VALUE, then the time range), followed by DEVICE_ID and
			// VARIABLE_ID. The running counter lets both query variants share this code.
			int pos = 1;
			pstmt.setShort(pos++, triggerEventId);
			if (triggerEventIdNumericValue != null) {
				pstmt.setDouble(pos++, triggerEventIdNumericValue);
			}
			pstmt.setTimestamp(pos++, new Timestamp(startDate.getTime()), calUTC);
			pstmt.setTimestamp(pos++, new Timestamp(endDate.getTime()), calUTC);
			pstmt.setInt(pos++, deviceId);
			pstmt.setInt(pos++, variableId);
			
			// Eseguo la query
			rs = pstmt.executeQuery();
			LogData logData;

			// Per ogni riga ottenuta, aggiungo un dato alla lista
			while (rs.next()) {

				logData = new LogData();
				logData.setDeviceId(deviceId);
				logData.setVariableId(variableId);
				logData.setLogTimestamp(rs.getTimestamp(1));
				logData.setLogTimestampUTC(rs.getTimestamp(2, calUTC));

				Double numericValue = rs.getDouble(3);
				if(rs.wasNull()) numericValue = null;

				logData.setNumericValue(numericValue);

				Boolean booleanValue = rs.getBoolean(4);
				if (rs.wasNull()) booleanValue = null;

				logData.setBooleanValue(booleanValue);

				logData.setStringValue(rs.getString(5));
				logData.setQuality(rs.getBoolean(6));

				Long alarmPk = rs.getLong(7);
				if (rs.wasNull()) alarmPk = null;
				logData.setAlarmPk(alarmPk);

				Long eventPk = rs.getLong(8);
				if (rs.wasNull()) eventPk = null;
				logData.setEventPk(eventPk);
				
				Boolean eventState = rs.getBoolean(9);
				if (rs.wasNull()) eventState = null;
				
				// Only rows with a log timestamp, an event PK and an event state become snapshots.
				// Incomplete rows are skipped, not returned with nulls.
				if (logData.getLogTimestampUTC() != null && logData.getEventPk() != null && eventState != null) {
					
					EventSnapshotData snapshotData = new EventSnapshotData();
					snapshotData.setLogData(logData);
					snapshotData.setEventState(eventState);

					result.add(snapshotData);
					
				}

			}

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

		logger.debug("Selezionati {} record", result.size());
		return result;

	}
	
	/**
	 * 
	 * @return the current disk space used by LOG_DATA table, or 0 if not available
	 * @throws SQLException
	 */
	public static int getTableSize() throws SQLException {
				
		// Preparo l'oggetto per la connessione al database
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			// Abilito la connessione e preparo la query
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
			rs = pstmt.executeQuery();
			
			// Returns 0 when the call yields no row.
			if(!rs.next())
				return 0;
			
			return rs.getInt(1);

		} finally {

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);

		}

	}
	
}
