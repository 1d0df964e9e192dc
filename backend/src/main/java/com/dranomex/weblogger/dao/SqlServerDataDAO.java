/*
 * Keeps, for each source table in the H2 database, a mark of how far its rows have been copied,
 * stored as LAST_COPY_RECORD_ID and LAST_COPY_DATE in SQL_SERVER_DATA. getFirstRowid and
 * getLastRowid read the row-id bounds of a source table. getLastCopiedRowid reads the stored mark,
 * and insertOrUpdateLastCopiedRowid writes a new one. Each method takes its own connection from
 * H2ConnectionFactory and closes it in finally, so no two calls share a connection or transaction.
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

public abstract class SqlServerDataDAO extends BaseDAO {
	
	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(SqlServerDataDAO.class);

	// Recupera l'id dell'ultimo record da copiare per tabella corrispondente
	private static final String SELECT_LAST_LOG_DATA_ROWID = "SELECT TOP 1 _rowid_ FROM LOG_DATA order by LOG_TIMESTAMP_UTC DESC;";
	/**
	 * The last row is the one with the newest timestamp column, so its _rowid_ is not necessarily
	 * the largest row id in the table.
	 */
	private static final String SELECT_LAST_VAR_EVENTS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_EVENTS order by TIMESTAMP_UTC DESC;";
	private static final String SELECT_LAST_VAR_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_ALARMS order by EVENT_TIMESTAMP DESC;";
	private static final String SELECT_LAST_DEV_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM DEV_ALARMS order by EVENT_TIMESTAMP DESC;";
	private static final String SELECT_LAST_SYS_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM SYS_ALARMS order by EVENT_TIMESTAMP DESC;";
	
	// Recupera l'id del primo record da copiare per tabella corrispondente
	private static final String SELECT_FIRST_LOG_DATA_ROWID = "SELECT TOP 1 _rowid_ FROM LOG_DATA;";
	/**
	 * There is no ORDER BY, so the database's scan order decides which row TOP 1 returns.
	 */
	private static final String SELECT_FIRST_VAR_EVENTS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_EVENTS;";
	private static final String SELECT_FIRST_VAR_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM VAR_ALARMS;";
	private static final String SELECT_FIRST_DEV_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM DEV_ALARMS;";
	private static final String SELECT_FIRST_SYS_ALARMS_ROWID = "SELECT TOP 1 _rowid_ FROM SYS_ALARMS;";
		
	/** Queries per la tabella SQL_SERVER_DATA */
	private static final String SELECT_LAST_COPIED_ROWID = "SELECT MAX(LAST_COPY_RECORD_ID) FROM SQL_SERVER_DATA WHERE TABLE_NAME = ?";
	
	/**
	 * When no row has this TABLE_NAME, the update changes nothing and raises no error, which is
	 * why insertOrUpdateLastCopiedRowid reads the mark first.
	 */
	private static final String UPDATE_LAST_COPIED_ROWID = "UPDATE SQL_SERVER_DATA SET LAST_COPY_RECORD_ID=?, LAST_COPY_DATE=? WHERE TABLE_NAME=?";
	
	/**
	 * Each call adds a new row. The read query takes MAX, so several rows for one table still
	 * yield a single value.
	 */
	private static final String INSERT_LAST_COPIED_ROWID = "INSERT INTO SQL_SERVER_DATA (TABLE_NAME, LAST_COPY_RECORD_ID, LAST_COPY_DATE) VALUES (?, ?, ?)";
	
	/**
	 * MAX over zero matching rows still returns one row holding NULL, so the unchecked rs.next()
	 * finds a row. getLong turns that NULL into 0, and wasNull then makes the result null. For
	 * example, no row for LOG_DATA gives null, and rows with 5 and 9 give 9.
	 */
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
			rs.next();
			Long id = (Long)rs.getLong(1);
			if (rs.wasNull()) {
				// non ci sono record registrati come inseriti su SQL Server per la data tabella
				logger.debug("Nessun record copiato");
				id = null;
			}
			else {
				logger.debug("ID ultimo record copiato {}", id);
			}
			return id;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * The table name is matched without regard to case against the five supported tables. Any
	 * other name, including null, throws IllegalArgumentException before a connection is opened.
	 * An empty table returns null.
	 */
	public static Long getLastRowid(String tableName) throws SQLException {
		logger.debug("Recupero ID ultimo record per la tabella {}", tableName);
		String sql = null;
		if ("LOG_DATA".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_LOG_DATA_ROWID;
		}
		else if ("VAR_EVENTS".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_VAR_EVENTS_ROWID;
		}
		else if ("VAR_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_VAR_ALARMS_ROWID;
		}
		else if ("DEV_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_DEV_ALARMS_ROWID;
		}
		else if (SysAlarmsDAO.TABLE_NAME.equalsIgnoreCase(tableName)) {
			sql = SELECT_LAST_SYS_ALARMS_ROWID;
		}
		else {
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
			// Unlike the MAX query, TOP 1 on an empty table returns no row at all, so rs.next() is
			// checked here.
			if (rs.next() == false) {
				logger.debug("Nessun record presente");
				return null;
			}
			Long id = rs.getLong(1);
			if (rs.wasNull() == true) {
				logger.debug("Nessun record presente");
				return null;
			}
			logger.debug("ID ultimo record presente {}", id);
			return id;
		} 
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * This works like getLastRowid but uses the unordered TOP 1 queries, with the same table
	 * names, exception and null result for an empty table.
	 */
	public static Long getFirstRowid(String tableName) throws SQLException {
		logger.debug("Recupero ID primo record per la tabella {}", tableName);
		String sql = null;
		if ("LOG_DATA".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_LOG_DATA_ROWID;
		}
		else if ("VAR_EVENTS".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_VAR_EVENTS_ROWID;
		}
		else if ("VAR_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_VAR_ALARMS_ROWID;
		}
		else if ("DEV_ALARMS".equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_DEV_ALARMS_ROWID;
		}
		else if (SysAlarmsDAO.TABLE_NAME.equalsIgnoreCase(tableName)) {
			sql = SELECT_FIRST_SYS_ALARMS_ROWID;
		}
		else {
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
			if (rs.next() == false) {
				logger.debug("Nessun record presente");
				return null;
			}
			Long id = rs.getLong(1);
			if (rs.wasNull() == true) {
				logger.debug("Nessun record presente");
				return null;
			}
			logger.debug("ID primo record presente {}", id);
			return id;
		} 
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * LAST_COPY_DATE is set from the JVM clock at the time of the call, not passed in by the
	 * caller.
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
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * The id and time are bound first and the table name last, following the placeholder order of
	 * UPDATE_LAST_COPIED_ROWID.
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
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * A stored mark of 0 is not null, so it leads to an update. Only a missing row, or a NULL
	 * mark, leads to an insert.
	 */
	public static void insertOrUpdateLastCopiedRowid(String tableName, long id) throws SQLException {
		Long lastCopyRecordId = getLastCopiedRowid(tableName);
		if (lastCopyRecordId == null) {
			insertLastCopiedRowid(tableName, id);
		}
		else {
			updateLastCopiedRowid(tableName, id);
		}
	}
	
}
