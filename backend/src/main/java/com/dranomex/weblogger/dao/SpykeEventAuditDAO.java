/*
 * Records audit events, each a short type code with a timestamp, in SPYKE_EVENT_AUDIT and reads
 * them back. Each static method opens its own H2 connection and closes it in a finally block.
 * getLastEvent finds the newest event of a type by taking the highest EVENT_ID for that type and
 * then loading that row. The instance methods serve incremental export: getLastRecordId gives the
 * current highest id, and the two getDataSelectionQuery variants build SELECT statements for the
 * rows up to, or between, given ids.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.SpykeEventAudit;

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

public class SpykeEventAuditDAO extends BaseDAO implements IncrementallyExportable {

	private static final Logger logger = LoggerFactory.getLogger(SpykeEventAuditDAO.class);
	
	public static final String TABLE_NAME = "SPYKE_EVENT_AUDIT";
	
	//-----------------------------------------------------------------------
	private static final String INSERT_EVENT = "INSERT INTO SPYKE_EVENT_AUDIT(EVENT_TYPE, EVENT_DATE) VALUES(?,?)";
	/**
	 * MAX over no matching rows still returns one row holding NULL, which getLastEvent detects
	 * with wasNull.
	 */
	private static final String SELECT_MAX_ID_BY_EVENTTYPE = "SELECT MAX(EVENT_ID) FROM "+TABLE_NAME+" WHERE EVENT_TYPE = ?";
	private static final String SELECT_EVENT_BY_ID = "SELECT EVENT_TYPE, EVENT_DATE FROM SPYKE_EVENT_AUDIT WHERE EVENT_ID = ?";
	/**
	 * These two are bare prefixes, and the getDataSelectionQuery methods append the numeric bounds
	 * as text.
	 */
	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE EVENT_ID BETWEEN ";
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE EVENT_ID <= ";
	private static final String SELECT_MAX_ID = "SELECT MAX(EVENT_ID) FROM "+TABLE_NAME;
	
	public static long insertEvent(short eventType, Date eventDate) throws SQLException {
		logger.debug("Inserimento dati di auditing evento");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_EVENT, Statement.RETURN_GENERATED_KEYS);
			pstmt.setShort(1, eventType);
			// The date is converted through its millisecond value, and a null eventDate throws
			// NullPointerException before anything is inserted.
			pstmt.setTimestamp(2, new Timestamp(eventDate.getTime()));
			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();	
			rs.next();
			// Returns the key the database generated for the new row.
			return rs.getLong(1);
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}
	
	/**
	 * Questo metodo cancella tutti i record.
	 * <b>DA UTILIZZARE CON ESTREMA CAUTELA.</b>
	 * @throws SQLException
	 */
	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}",numDeletedRecords);
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}	
	}
	
	public static SpykeEventAudit getLastEvent(short eventType) throws SQLException {
		logger.debug("Recupero dati di auditing evento");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_MAX_ID_BY_EVENTTYPE);
			pstmt.setShort(1, eventType);
			rs = pstmt.executeQuery();
			// The aggregate always yields one row, so next() succeeds even when no event of this
			// type exists.
			rs.next();
			long pk = rs.getLong(1);
			// getLong maps NULL to 0, so wasNull is what tells "no event of this type" apart from
			// an id of 0.
			if(rs.wasNull()) {
				return null;
			}
			// The first statement is closed before the variable is reused, because the finally
			// block only closes the last one.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);

			
			pstmt = conn.prepareStatement(SELECT_EVENT_BY_ID);
			pstmt.setLong(1, pk);
			rs = pstmt.executeQuery();
			// The row found by its maximum id is expected to exist because it was just selected,
			// so no empty check follows.
			rs.next();
			SpykeEventAudit bean = new SpykeEventAudit();
			bean.setEventId(pk);
			bean.setEventType(rs.getShort(1));
			bean.setEventDate(rs.getTimestamp(2));
			return bean;
		}
		finally {
			JdbcUtils.closeSilently(rs);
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
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();						
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SELECT_MAX_ID);			
			rs.next();
			// A NULL maximum from an empty table is read as 0 and boxed to 0L, so wasNull decides
			// whether null is returned instead.
			Long lastId = rs.getLong(1);
			if(!rs.wasNull()) {			
				return lastId;
			} else {				
				return null;
			}				
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	@Override
	public String getDataSelectionQuery(long lastRecordIdToSync) {
		// For 100 this yields "SELECT * FROM SPYKE_EVENT_AUDIT WHERE EVENT_ID <= 100", which
		// covers every row up to and including that id.
		return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
	}

	@Override
	public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync) {
		// BETWEEN includes both ends, so the bounds 10 and 25 select ids 10 through 25, and a
		// first bound above the last selects nothing.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
	}
}
