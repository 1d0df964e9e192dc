/*
 * Records the start and end of operations in an audit table and exposes that table for incremental
 * export by EVENT_ID. A caller first calls insertStart, which stores the operation type and start
 * time and returns the generated EVENT_ID. That id is then passed to insertEndOK or insertEndKO,
 * which write the end time, outcome and error message for the same EVENT_ID. getLastRecordId and
 * the two getDataSelectionQuery methods give the export side the highest id and SQL that selects
 * rows up to, or between, given ids.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationAuditDAO extends BaseDAO implements IncrementallyExportable{
	
	private final static Logger logger=LoggerFactory.getLogger(VarAlarmsNotificationsDAO.class);
	
	public static final String TABLE_NAME = "OPERATION_AUDIT";
	

	private static final String INSERT_START_OP = "INSERT INTO "+TABLE_NAME+"(OP_TYPE, START_DATE) VALUES(?,?)";
	/**
	 * H2's MERGE without a KEY clause matches on the primary key, so this updates the row made by
	 * insertStart only if EVENT_ID is that key. When no row matches, it inserts a new row holding
	 * just these columns.
	 */
	private static final String INSERT_END_OP = "MERGE INTO "+TABLE_NAME+"(EVENT_ID, END_DATE, RESULT, ERROR_MSG, ERROR_DETAIL) VALUES(?,?,?,?,?)";

	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM "+TABLE_NAME+" WHERE EVENT_ID BETWEEN ";
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM "+TABLE_NAME+" WHERE EVENT_ID <= ";
	private static final String SELECT_MAX_ID = "SELECT MAX(EVENT_ID) FROM "+TABLE_NAME;
 
	public static long insertStart(short opType, Date startDate) throws SQLException{
		logger.debug("Inserimento dati di auditing per start operazione");
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		
		try {
			conn=H2ConnectionFactory.getInstance().getConnection();
		
			pstmt=conn.prepareStatement(INSERT_START_OP, Statement.RETURN_GENERATED_KEYS);
			pstmt.setShort(1, opType);
			// No calendar is passed here, so the driver uses the JVM's default time zone, unlike
			// the UTC calendar used for the MQTT log table.
			pstmt.setTimestamp(2, new Timestamp(startDate.getTime()));
			
			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();
			rs.next();
			return rs.getLong(1);
			
		}finally {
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
			pstmt = conn.prepareStatement("DELETE FROM "+ TABLE_NAME);

			int numDeletedRecords = pstmt.executeUpdate();

			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);

		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	public static void insertEndOK(long eventId, Date endDate) throws SQLException{
		logger.debug("Inserimento dati di auditing per fine operazione andata a buon fine");
		insertEnd(eventId, endDate, true, null, null);
	}
	
	public static void insertEndKO(long eventId, Date endDate, Exception e) throws SQLException{
		logger.debug("Inserimento dati di auditing per fine operazione NON andata a buon fine");
		// The exception's message becomes ERROR_MSG, a null message is stored as SQL NULL, and
		// both callers leave the detail column NULL.
		insertEnd(eventId, endDate, false, e.getMessage(), null);
	}
	
	private static void insertEnd(long eventId, Date endDate, boolean result, String errorMsg, String errorDetail) throws SQLException{
		
		Connection conn=null;
		PreparedStatement pstmt=null;
		try {
			conn=H2ConnectionFactory.getInstance().getConnection();
		
			pstmt=conn.prepareStatement(INSERT_END_OP);
			pstmt.setLong(1, eventId);
			pstmt.setTimestamp(2, new Timestamp(endDate.getTime()));
			pstmt.setBoolean(3, result);
			// An explicit setNull with the VARCHAR type stores missing text as SQL NULL.
			if(errorMsg == null)pstmt.setNull(4, java.sql.Types.VARCHAR);
			else pstmt.setString(4, errorMsg);
			
			if(errorDetail == null)pstmt.setNull(5, java.sql.Types.VARCHAR);
			else pstmt.setString(5, errorDetail);	
			pstmt.executeUpdate();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Long getLastRecordId() throws SQLException {
		logger.debug("Ricerco l'id dell'ultimo record");
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		
		try {
			conn=H2ConnectionFactory.getInstance().getConnection();
		
			stmt=conn.createStatement();
			rs=stmt.executeQuery(SELECT_MAX_ID);
			// MAX over an empty table yields one row holding NULL, and getLong turns that into 0.
			// Checking wasNull is what separates an empty table, which returns null, from a real
			// id.
			rs.next();
			Long lastId=rs.getLong(1);
					
			if(!rs.wasNull()) { return lastId; }
			else return null;
		}finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);		
		}
		
	}

	@Override
	public String getDataSelectionQuery(long lastRecordIdToSync) {
		// The id is appended as a plain number, and the <= bound includes it. For example, 20
		// selects every row with EVENT_ID up to and including 20.
		return EXPORT_DATA_LESS_QUERY+lastRecordIdToSync;
	}

	@Override
	public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync) {
		// BETWEEN is inclusive at both ends. For example, (11, 20) builds '... WHERE EVENT_ID
		// BETWEEN 11 AND 20', which covers ten ids.
		return EXPORT_DATA_BETWEEN_QUERY+firstRecordIdToSync+" AND "+lastRecordIdToSync;	
	}

}
