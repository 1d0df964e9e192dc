/*
 * Stores, reads and prunes log messages in one H2 table keyed by message id, with account id,
 * message body and a UTC timestamp. Every method is static, takes its own connection from the
 * H2ConnectionFactory singleton and closes statement and connection in a finally block, so calls
 * share no state except the table itself. The table must exist first, via
 * createVodafoneLogsTableIfNotExists. Inserts go in as a single batch, reads turn rows back into
 * log entities, and the delete methods trim the table by age, by account or by count.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.VodafoneLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodafoneDAO extends BaseDAO implements IncrementallyExportable {
	
	private static final Logger logger = LoggerFactory.getLogger(VodafoneDAO.class);
	public static final String TABLE_NAME = "VODAFONE_LOGS";
	/**
	 * Creates the table and an index on TS_UTC; the index serves the time-ordered selects and
	 * deletes below.
	 */
	private final static String CREATE_VODAFONE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +"(ID_MEX VARCHAR(50) PRIMARY KEY, ID_ACCOUNT INT, MESSAGE_TEXT CLOB, TS_UTC TIMESTAMP);\r\nCREATE INDEX IF NOT EXISTS BYTIME ON " + TABLE_NAME +"(TS_UTC);";
	/**
	 * The comparison is strict, so a row whose TS_UTC equals the cutoff is kept.
	 */
	private final static String DELETE_OLDER_THAN = "DELETE FROM "+ TABLE_NAME +" WHERE TS_UTC < ?;"; 
	/**
	 * The positional values must follow the column order ID_MEX, ID_ACCOUNT, MESSAGE_TEXT, TS_UTC,
	 * as bound in insertVodafoneLog.
	 */
	private final static String INSERT_LOG = "INSERT INTO "+ TABLE_NAME + " VALUES(?,?,?,?);";
	private final static String GET_LATEST_ELEMENTS = "SELECT * FROM " + TABLE_NAME + " ORDER BY TS_UTC DESC LIMIT ?;";
	private final static String GET_LATEST_ELEMENTS_BY_SERVICE = "SELECT * FROM "+ TABLE_NAME +" WHERE ID_ACCOUNT= ? LIMIT ?;";
	/**
	 * The subquery picks the ids of the newest rows by TS_UTC, and the outer delete removes
	 * exactly those rows.
	 */
	private final static String DELETE_LATEST_ELEMENTS = "DELETE FROM "+ TABLE_NAME + " where ID_MEX IN (SELECT ID_MEX FROM " +TABLE_NAME+" ORDER BY TS_UTC DESC LIMIT ?);";
	private final static String DELETE_LATEST_ELEMENTS_BY_SERVICE = " DELETE from "+ TABLE_NAME +" where ID_ACCOUNT = ?  LIMIT ?;";
	/**
	 * Same pattern as DELETE_LATEST_ELEMENTS, but limited to one account and ordered oldest first.
	 */
	private final static String DELETE_OLDEST_ELEMENTS =  "DELETE FROM "+ TABLE_NAME + " where ID_MEX IN (SELECT ID_MEX FROM " +TABLE_NAME+" WHERE ID_ACCOUNT = ? ORDER BY TS_UTC ASC LIMIT ?);";
	private final static String DELETE_ALL_ELEMENTS_BY_SERVICEID = "DELETE FROM "+ TABLE_NAME + " where ID_ACCOUNT = ?" ;
	private final static String COUNT_ELEMENTS_BY_SERVICEID = "SELECT COUNT(*) FROM "+ TABLE_NAME + " where ID_ACCOUNT = ?" ;
	/**
	 * ROW_COUNT_ESTIMATE is H2's estimate from table metadata, not an exact COUNT(*).
	 */
	private final static String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='" + TABLE_NAME +"';";
	private final static String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('"+ TABLE_NAME +"')";

	public static void createVodafoneLogsTableIfNotExists() throws SQLException {
		logger.debug("Creazione tabella " + TABLE_NAME);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CREATE_VODAFONE_TABLE);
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
			pstmt = conn.prepareStatement("DELETE FROM "+ TABLE_NAME);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	public static void deleteRecordsOlderThan(Date date) throws SQLException {
		// A null cutoff is a no-op: nothing is deleted and no connection is opened.
		if (date == null) {
			return;
		}
		logger.debug("Eliminazione dei log VODAFONE più vecchi di " + date.toString());
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			pstmt = conn.prepareStatement(DELETE_OLDER_THAN);
			// Binding with a UTC Calendar makes the driver compare against the date's UTC
			// wall-clock time, matching how inserts store TS_UTC.
			pstmt.setTimestamp(1, new Timestamp(date.getTime()), calUTC);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}
	
	public static void insertVodafoneLog(List<VodafoneLog> logsList) throws SQLException {
		logger.debug("Inserimento logs in tabella");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
		conn = H2ConnectionFactory.getInstance().getConnection();
		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		pstmt = conn.prepareStatement(INSERT_LOG);
		// Every row is added to one batch and sent in a single executeBatch call. Each log's
		// timestamp must be non-null, or building the Timestamp throws NullPointerException.
		for (VodafoneLog log : logsList) {
			pstmt.setString(1, log.getMessageId());
			pstmt.setInt(2, log.getAccountId());
			pstmt.setString(3, log.getPayload());
			pstmt.setTimestamp(4, new Timestamp(log.getTimestamp().getTime()),calUTC);
			pstmt.addBatch();
		}
		try{
			pstmt.executeBatch();
		} catch (SQLException e) {
			// il chiamante deve sapere che i log non sono stati salvati
			logger.error(e.getMessage());
			// Rethrown after logging, so the caller learns that the batch was not saved.
			throw e;
		}
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static List<VodafoneLog> getLatestElements(Integer amount) throws SQLException {
		logger.debug("Recupero i log VODAFONE dal db");
		List<VodafoneLog> logsList = new ArrayList<VodafoneLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS);
			// A null amount falls back to 100 rows, newest first by TS_UTC.
			pstmt.setInt(1,amount!=null ? amount:100);
			rs = pstmt.executeQuery();
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (rs.next()) {
				// JDBC Clob positions start at 1, so getSubString(1, length) reads the whole body.
				// The length is cast to int. The timestamp is read with the same UTC calendar used
				// on insert, so the stored instant comes back unchanged.
				VodafoneLog log = new VodafoneLog(rs.getString(1),rs.getInt(2),rs.getClob(3).getSubString(1,(int)rs.getClob(3).length()),rs.getTimestamp(4, calLOCAL));
				logsList.add(log);
			}
			return logsList;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	public static List<VodafoneLog> getLatestElementsByService(Integer amount, int service) throws SQLException {
		logger.debug("Recupero i log VODAFONE dal db");
		List<VodafoneLog> logsList = new ArrayList<VodafoneLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// Filters on ID_ACCOUNT. Unlike GET_LATEST_ELEMENTS this query has no ORDER BY clause.
			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1,service);
			// Parameter 1 is the account id and parameter 2 is the row cap, 100 when amount is
			// null.
			pstmt.setInt(2,amount!=null ? amount:100);
			rs = pstmt.executeQuery();
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (rs.next()) {
				VodafoneLog log = new VodafoneLog(rs.getString(1),rs.getInt(2),rs.getClob(3).getSubString(1,(int)rs.getClob(3).length()),rs.getTimestamp(4, calLOCAL));
				logsList.add(log);
			}
			return logsList;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Removes every row of one account. Other accounts are untouched.
	 */
	public static void deleteAllElementsByServiceId(int serviceId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_ALL_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1,serviceId);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}		
	
	public static int countElementsByServiceId(int serviceId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1,serviceId);
			rs = pstmt.executeQuery();
			// COUNT(*) always returns one row, so the fallback 0 only covers an empty result.
			if (rs.next()) {
				return rs.getInt(1);				
			}
			return 0;
		} catch(Exception e) {
			return 0;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	public static void deleteLatestElements(Integer amount) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS);
			// With a null amount the 5000 newest rows across all accounts are removed.
			pstmt.setInt(1,amount!=null ? amount:5000);
			pstmt.execute();
		} catch(SQLException e) {
			logger.error(e.getMessage());
		}
		 finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	public static void deleteLatestElementsByService(Integer amount, int service) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1,service);
			// Deletes at most amount rows of the given account, 100 when amount is null. Errors
			// are only logged, as in deleteLatestElements.
			pstmt.setInt(2,amount!=null ? amount:100);
			pstmt.execute();
		} catch(SQLException e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	public static void deleteOldestElements(Integer amount, int service) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1,service);
			// Example: deleteOldestElements(null, 7) removes up to 10000 of account 7's rows with
			// the smallest TS_UTC. Unlike the other two count-based deletes, errors propagate to
			// the caller.
			pstmt.setInt(2,amount!=null ? amount:10000);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	public static int getTableSize() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// DISK_SPACE_USED is an H2 function that reports the storage taken by the named table.
			pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The first column is read as an int. 0 is returned if the call yields no row.
				return rs.getInt(1);				
			}
			return 0;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}	
	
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
			// -1 signals that INFORMATION_SCHEMA had no entry for TABLE_NAME, for example before
			// the table is created.
			return -1;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Gives the incremental export code the same TABLE_NAME constant the SQL above is built from.
	 */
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
