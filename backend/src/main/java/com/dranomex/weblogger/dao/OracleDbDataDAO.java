/*
 * Tracks how far each H2 log table has been copied. getFirstRowid and getLastRowid each map one of
 * five fixed table names to a query that returns an H2 _rowid_. The SQL_SERVER_DATA table keeps,
 * for each TABLE_NAME, the last copied rowid and the time it was written.
 * insertOrUpdateLastCopiedRowid chooses between insert and update based on whether
 * getLastCopiedRowid finds a value. Each method opens its own connection from H2ConnectionFactory
 * and quietly closes the result set, statement and connection in finally, so no transaction spans
 * two calls.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OracleDbDataDAO extends BaseDAO {

	private static final Logger logger = LoggerFactory.getLogger(OracleDbDataDAO.class);

	/**
	 * Each LAST query orders by that table's timestamp column, not by _rowid_, so it returns the
	 * rowid of the newest row by time. For example, if rowid 5 has 10:00 and rowid 6 has 09:00, it
	 * returns 5.
	 */
	private static final String SELECT_LAST_LOG_DATA_ROWID = "SELECT TOP 1 _rowid_ FROM LOG_DATA order by LOG_TIMESTAMP_UTC DESC;";
	private static final String SELECT_LAST_VAR_EVENTS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_EVENTS order by TIMESTAMP_UTC DESC;";
	private static final String SELECT_LAST_VAR_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_ALARMS order by EVENT_TIMESTAMP DESC;";
	private static final String SELECT_LAST_DEV_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM DEV_ALARMS order by EVENT_TIMESTAMP DESC;";
	private static final String SELECT_LAST_SYS_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM SYS_ALARMS order by EVENT_TIMESTAMP DESC;";
	/**
	 * The FIRST queries have no ORDER BY, so TOP 1 gives whichever row H2's scan yields first.
	 */
	private static final String SELECT_FIRST_LOG_DATA_ROWID = "SELECT TOP 1 _rowid_ FROM LOG_DATA;";
	private static final String SELECT_FIRST_VAR_EVENTS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_EVENTS;";
	private static final String SELECT_FIRST_VAR_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_ALARMS;";
	private static final String SELECT_FIRST_DEV_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM DEV_ALARMS;";
	private static final String SELECT_FIRST_SYS_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM SYS_ALARMS;";
	/**
	 * Because of MAX, this query always returns exactly one row, holding SQL NULL when no row has
	 * the given TABLE_NAME.
	 */
	private static final String SELECT_LAST_COPIED_ROWID = "SELECT MAX(LAST_COPY_RECORD_ID) FROM SQL_SERVER_DATA WHERE TABLE_NAME = ?";
	private static final String UPDATE_LAST_COPIED_ROWID = "UPDATE SQL_SERVER_DATA SET LAST_COPY_RECORD_ID=?, LAST_COPY_DATE=? WHERE TABLE_NAME=?";
	private static final String INSERT_LAST_COPIED_ROWID = "INSERT INTO SQL_SERVER_DATA (TABLE_NAME, LAST_COPY_RECORD_ID, LAST_COPY_DATE) VALUES (?, ?, ?)";
	
	public static Long getLastCopiedRowid(String tableName) throws SQLException {
		logger.debug("Recupero ID ultimo record copiato per la tabella {}", tableName);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_LAST_COPIED_ROWID);
			pstmt.setString(1, tableName);
			rs = pstmt.executeQuery();
			// Calling next without checking its result works because the MAX aggregate always
			// produces one row.
			rs.next();
			// getLong returns 0 for SQL NULL, so wasNull is what tells "no copy recorded"
			// (returned as null) apart from a stored id of 0.
			Long id = rs.getLong(1);
			if(rs.wasNull()){
				logger.debug("Nessun record copiato");
				return null;
			}
			logger.debug("ID ultimo record copiato {}", id);
			return id;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static Long getLastRowid(String tableName) throws SQLException {
		logger.debug("Recupero ID ultimo record per la tabella {}", tableName);
		String sql = null;
		// Names are compared case-insensitively, so "log_data" selects the LOG_DATA query. Any
		// other name throws IllegalArgumentException before a connection is opened.
		if ("LOG_DATA".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_LOG_DATA_ROWID;
		} else if ("VAR_EVENTS".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_VAR_EVENTS_ROWID;
		} else if ("VAR_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_VAR_ALARMS_ROWID;
		} else if ("DEV_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_DEV_ALARMS_ROWID;
		} else if ("SYS_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_SYS_ALARMS_ROWID;
		} else {
			logger.error("Query non supportata per la tabella {}", tableName);
			throw new IllegalArgumentException("Query non supportata per la tabella " + tableName);
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// An empty table returns no row, and the method returns null rather than 0, so callers
			// must handle null.
			if (!rs.next()) {
				logger.debug("Nessun record presente");
				return null;
			}
			Long id = rs.getLong(1);
			if(rs.wasNull()){
				logger.debug("Nessun record presente");
				return null;
			}
			logger.debug("ID ultimo record presente {}", id);
			return id;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Uses the same name dispatch and null handling as getLastRowid, but with the unordered FIRST
	 * queries.
	 */
	public static Long getFirstRowid(String tableName) throws SQLException {
		logger.debug("Recupero ID primo record per la tabella {}", tableName);
		String sql = null;
		if ("LOG_DATA".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_LOG_DATA_ROWID;
		} else if ("VAR_EVENTS".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_VAR_EVENTS_ROWID;
		} else if ("VAR_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_VAR_ALARMS_ROWID;
		} else if ("DEV_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_DEV_ALARMS_ROWID;
		} else if ("SYS_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_SYS_ALARMS_ROWID;
		} else {
			logger.error("Query non supportata per la tabella {}", tableName);
			throw new IllegalArgumentException("Query non supportata per la tabella " + tableName);
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (!rs.next()) {
				logger.debug("Nessun record presente");
				return null;
			}
			Long id = rs.getLong(1);
			if(rs.wasNull()){
				logger.debug("Nessun record presente");
				return null;
			}
			logger.debug("ID primo record presente {}", id);
			return id;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Always adds a new SQL_SERVER_DATA row stamped with the current JVM time. It does not look
	 * for an existing row, so choosing between insert and update is left to
	 * insertOrUpdateLastCopiedRowid.
	 */
	public static void insertLastCopiedRowid(String tableName, long id) throws SQLException {
		logger.debug("Inserimento record {} nuova copia per la tabella {}", id, tableName);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_LAST_COPIED_ROWID);
			pstmt.setString(1, tableName);
			pstmt.setLong(2, id);
			pstmt.setTimestamp(3, new Timestamp(new Date().getTime()));
			pstmt.executeUpdate();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Overwrites the id and copy time on rows whose TABLE_NAME matches. If none match,
	 * executeUpdate changes zero rows and nothing is added.
	 */
	public static void updateLastCopiedRowid(String tableName, long id) throws SQLException {
		logger.debug("Aggiornamento record {} nuova copia per la tabella {}", id, tableName);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(UPDATE_LAST_COPIED_ROWID);
			pstmt.setLong(1, id);
			pstmt.setTimestamp(2, new Timestamp(new Date().getTime()));
			pstmt.setString(3, tableName);
			pstmt.executeUpdate();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * A null result (nothing recorded yet) leads to an insert, and any stored id leads to an
	 * update. The lookup and the write run on separate connections, so together they are not one
	 * transaction.
	 */
	public static void insertOrUpdateLastCopiedRowid(String tableName, long id) throws SQLException {
		if(getLastCopiedRowid(tableName) == null){
			insertLastCopiedRowid(tableName, id);
		} else {
			updateLastCopiedRowid(tableName, id);
		}
	}
}
