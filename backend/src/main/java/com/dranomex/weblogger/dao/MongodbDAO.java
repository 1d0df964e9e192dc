/*
 * Stores log records in the H2 table MONGODB_LOGS and trims them by age, either across the whole
 * table or for one service. Every static method gets its own connection from H2ConnectionFactory,
 * runs one statement and closes what it opened in a finally block, so calls share no JDBC state.
 * createMongodbLogsTableIfNotExists has to run before the other methods, because they rely on the
 * table and on its column order. Timestamps are written and read through a UTC calendar so that
 * they round-trip unchanged. getTableSize and getTableCount report the table's disk use and its
 * estimated row count.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.MongodbLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongodbDAO extends BaseDAO implements IncrementallyExportable {

	private static final Logger logger = LoggerFactory.getLogger(MongodbDAO.class);

	public static final String TABLE_NAME = "MONGODB_LOGS";

	/**
	 * The index on TS_UTC serves the age-ordered selects and deletes, and the index on SERVICE_ID
	 * serves the per-service filters. The whole string is sent as one multi-statement prepare, and
	 * IF NOT EXISTS makes repeated startup calls harmless.
	 */
	private static final String CREATE_MONGODB_LOGS_TABLE = ("CREATE TABLE IF NOT EXISTS MONGODB_LOGS"
			+ "(ID_MEX BIGINT auto_increment PRIMARY KEY, SERVICE_ID INT, PORT_ID INT, TOPIC VARCHAR(100), MESSAGE_TEXT CLOB, TS_UTC TIMESTAMP);\r\n"
			+ "CREATE INDEX IF NOT EXISTS BYTIME ON MONGODB_LOGS(TS_UTC);"
			+ "CREATE INDEX IF NOT EXISTS BYSERVICEID ON MONGODB_LOGS(SERVICE_ID);");

	private static final String FREE_SPACE_ON_TABLE = "DELETE FROM MONGODB_LOGS WHERE SERVICE_ID= ? AND TS_UTC < ?;";
	/**
	 * Values are positional, so their order must match the CREATE column order: ID_MEX,
	 * SERVICE_ID, PORT_ID, TOPIC, MESSAGE_TEXT, TS_UTC.
	 */
	private static final String INSERT_LOG = "INSERT INTO MONGODB_LOGS VALUES(?,?,?,?,?,?);";
	private static final String GET_OLDER_ELEMENTS = "SELECT * FROM MONGODB_LOGS ORDER BY TS_UTC ASC LIMIT ?;";
	private static final String GET_LATEST_ELEMENTS_BY_SERVICE = "SELECT * FROM MONGODB_LOGS WHERE SERVICE_ID= ? LIMIT ?;";
	private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE = " DELETE from MONGODB_LOGS where SERVICE_ID = ?  LIMIT ?;";
	/**
	 * The subquery picks the ids of the N earliest rows by TS_UTC, so the outer DELETE removes
	 * exactly those rows. For example, with LIMIT 2 and rows at 10:00, 09:00 and 11:00, the 09:00
	 * and 10:00 rows go.
	 */
	private static final String DELETE_OLDER_ELEMENTS = "DELETE FROM MONGODB_LOGS WHERE ID_MEX IN "
			+ "(SELECT ID_MEX FROM MONGODB_LOGS ORDER BY TS_UTC ASC LIMIT ?);";
	/**
	 * Same id-subquery approach as DELETE_OLDER_ELEMENTS, but restricted to one SERVICE_ID before
	 * ordering, so other services' rows are never touched.
	 */
	private static final String DELETE_OLDEST_ELEMENTS = "DELETE FROM MONGODB_LOGS where ID_MEX IN (SELECT ID_MEX FROM MONGODB_LOGS WHERE SERVICE_ID = ? ORDER BY TS_UTC ASC LIMIT ?);";

	private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID = "DELETE FROM MONGODB_LOGS where SERVICE_ID = ?";
	private static final String COUNT_ELEMENTS_BY_SERVICEID = "SELECT COUNT(*) FROM MONGODB_LOGS where SERVICE_ID = ?";

	/**
	 * ROW_COUNT_ESTIMATE is H2's metadata estimate, not an exact COUNT(*).
	 */
	private static final String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='MONGODB_LOGS';";
	private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('MONGODB_LOGS')";

	public static void createMongodbLogsTableIfNotExists() throws SQLException {
		logger.debug("Creazione tabella MONGODB_LOGS");
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CREATE_MONGODB_LOGS_TABLE);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM MONGODB_LOGS");
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * A null serviceId or amount makes this a no-op that opens no connection. Otherwise it removes
	 * up to amount of the oldest rows for that service through DELETE_OLDEST_ELEMENTS.
	 */
	public static void freeSpaceOnTable(Integer serviceId, Integer amount) throws SQLException {
		if (amount == null || serviceId == null) {
			return;
		}
		logger.debug("Eliminazione di " + amount + " log MONGODB per il servizio " + serviceId
				+ " per liberare spazio ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1, serviceId);
			pstmt.setInt(2, amount);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Each log gets its own connection and insert. A failure on one entry is logged and the loop
	 * moves on, so a bad record does not stop the rest of the batch and no exception reaches the
	 * caller.
	 */
	public static void insertMongodbLog(List<MongodbLog> logsList) throws SQLException {
		logger.debug("Inserimento logs in tabella");
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		for (MongodbLog log : logsList) {
			try {
				conn = H2ConnectionFactory.getInstance().getConnection();

				// Binding the timestamp with a UTC calendar stores its UTC wall-clock time, which
				// the readers decode with a UTC calendar as well.
				Calendar calUTC = Calendar.getInstance();
				calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

				pstmt = conn.prepareStatement(INSERT_LOG);
				// A NULL id lets H2's auto_increment assign ID_MEX.
				pstmt.setNull(1, Types.BIGINT);
				pstmt.setInt(2, log.getServiceId());
				pstmt.setInt(3, log.getPortId());
				pstmt.setString(4, log.getTopic());
				pstmt.setString(5, log.getPayload());
				pstmt.setTimestamp(6, new Timestamp(log.getTimestamp().getTime()), calUTC);

				pstmt.execute();
			} catch (Exception e) {
				logger.error(e.getMessage());

			}
			// Resources are closed after every iteration, whether or not the insert succeeded,
			// before the next connection is taken.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Returns up to amount rows from the whole table, earliest TS_UTC first. A null amount
	 * defaults to 100.
	 */
	public static List<MongodbLog> getOlderElements(Integer amount) throws SQLException {
		logger.debug("Recupero i " + amount + " elementi più vecchi dal db");
		List<MongodbLog> logsList = new ArrayList<MongodbLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_OLDER_ELEMENTS);
			pstmt.setInt(1, amount != null ? amount : 100);
			rs = pstmt.executeQuery();
			// The calendar is set to UTC to mirror how insertMongodbLog wrote TS_UTC.
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (rs.next()) {
				// Column 2 (SERVICE_ID) is passed before column 1 (ID_MEX). The CLOB is read
				// whole: getSubString is 1-based and takes the CLOB length, cast to int.
				MongodbLog log = new MongodbLog(rs.getInt(2), rs.getInt(1), rs.getInt(3), rs.getString(4),
						rs.getClob(5).getSubString(1, (int) rs.getClob(5).length()), rs.getTimestamp(6, calLOCAL));
				logsList.add(log);
			}
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return logsList;
	}

	/**
	 * Deletes the amount oldest rows across all services. A null amount defaults to 5000.
	 */
	public static void deleteOlderElements(Integer amount) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDER_ELEMENTS);
			pstmt.setInt(1, amount != null ? amount : 5000);

			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Per-service trim by age. A null amount defaults to 10000, unlike freeSpaceOnTable, which
	 * returns early on null.
	 */
	public static void deleteOldestElements(Integer amount, int service) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1, service);
			pstmt.setInt(2, amount != null ? amount : 10000);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static void deleteAllElementsByServiceId(int serviceId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_ALL_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Returns the exact number of rows for the service, or 0 when the query yields no row.
	 */
	public static int countElementsByServiceId(int serviceId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);
			rs = pstmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (Exception e){
			// any error is reported as an empty count
		} 
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return 0;
	}

	/**
	 * Returns up to amount rows for the given service, mapped the same way as getOlderElements. A
	 * null amount defaults to 100.
	 */
	public static List<MongodbLog> getLatestElementsByService(Integer amount, int service) throws SQLException {
		logger.debug("Recupero i log Mongodb dal db");
		List<MongodbLog> logsList = new ArrayList<MongodbLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			pstmt.setInt(2, amount != null ? amount : 100);
			rs = pstmt.executeQuery();
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (rs.next()) {
				MongodbLog log = new MongodbLog(rs.getInt(2), rs.getInt(1), rs.getInt(3), rs.getString(4),
						rs.getClob(5).getSubString(1, (int) rs.getClob(5).length()), rs.getTimestamp(6, calLOCAL));
				logsList.add(log);
			}
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return logsList;
	}

	/**
	 * An SQLException here is logged and swallowed, so callers see no failure. A null amount
	 * defaults to 100.
	 */
	public static void deleteLatestElementsByService(Integer amount, int service) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			pstmt.setInt(2, amount != null ? amount : 100);

			pstmt.execute();
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Returns DISK_SPACE_USED for the table as an int, or -1 if the call returns no row.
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
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return -1;
	}

	/**
	 * Returns the estimated row count, or -1 if the metadata query finds no row for the table.
	 */
	public static int getTableCount() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(ROW_COUNT);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return -1;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Long getLastRecordId() throws SQLException {
		return null;
	}

	@Override
	public String getDataSelectionQuery(long lastRecordIdToExport) {
		return null;
	}
	@Override
	public String getDataSelectionQuery(long firstRecordIdToExport, long lastRecordIdToExport) {
		return null;
	}
}
