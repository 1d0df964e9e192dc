/*
 * Stores MQTT log messages in one H2 table and trims it, mostly through static methods that each
 * open their own connection from H2ConnectionFactory and close it before returning. The table must
 * exist first, so createMqttLogsTableIfNotExists has to run before the insert, read and delete
 * methods. Each row holds a service id, port id, topic, CLOB payload and a UTC timestamp. Reads
 * rebuild MqttLog objects from these rows. Deletes remove rows by age, by service, or all at once,
 * and table size is reported both as disk space and as H2's row-count estimate.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.MqttLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttDAO extends BaseDAO implements IncrementallyExportable {
	
	private final static Logger logger=LoggerFactory.getLogger(MqttDAO.class);
	
	public static final String TABLE_NAME = "CUMULOCITY_MQTT_LOGS";
	
	/**
	 * Runs as one script of three statements, and the IF NOT EXISTS clauses make repeated calls
	 * leave an existing table and its indexes as they are. The TS_UTC index serves the age-ordered
	 * selects and deletes, and the SERVICE_ID index serves the per-service filters.
	 */
	private static final String CREATE_CUMULOCITY_MQTT_LOGS_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(ID_MEX BIGINT auto_increment PRIMARY KEY, "
			+ "SERVICE_ID INT, "
			+ "PORT_ID INT, "
			+ "TOPIC VARCHAR(100), "
			+ "MESSAGE_TEXT CLOB, "
			+ "TS_UTC TIMESTAMP"
			+ ");\r\n"
			+ "CREATE INDEX IF NOT EXISTS BYTIME ON "+TABLE_NAME+"(TS_UTC);"
			+ "CREATE INDEX IF NOT EXISTS BYSERVICEID ON "+TABLE_NAME+"(SERVICE_ID);";
	
	private static final String FREE_SPACE_ON_TABLE = "DELETE FROM "+TABLE_NAME+" WHERE SERVICE_ID= ? AND TS_UTC < ?;";
	
	/**
	 * Values bind by position in column order: ID_MEX, SERVICE_ID, PORT_ID, TOPIC, MESSAGE_TEXT,
	 * TS_UTC, so any change to the table's columns must be mirrored in the binds of insertMqttLog.
	 */
	private static final String INSERT_LOG = "INSERT INTO "+TABLE_NAME+" VALUES(?,?,?,?,?,?);";
	
	private static final String GET_OLDER_ELEMENTS = "SELECT * FROM "+TABLE_NAME+" ORDER BY TS_UTC ASC LIMIT ?;";
	private static final String GET_LATEST_ELEMENTS_BY_SERVICE = "SELECT * FROM "+TABLE_NAME+" WHERE SERVICE_ID= ? LIMIT ?;";

	/**
	 * Relies on H2 accepting LIMIT directly on DELETE to cap how many of the service's rows are
	 * removed.
	 */
	private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE = " DELETE from "+TABLE_NAME+" where SERVICE_ID = ?  LIMIT ?;";
	/**
	 * The subquery picks the IDs of the N rows with the earliest TS_UTC across all services, and
	 * the outer DELETE removes those rows.
	 */
	private static final String DELETE_OLDER_ELEMENTS = "DELETE FROM "+TABLE_NAME+" WHERE ID_MEX IN (SELECT ID_MEX FROM "+TABLE_NAME+" ORDER BY TS_UTC ASC LIMIT ?);";
	/**
	 * Same shape as the query above, but the subquery first keeps only rows of the given
	 * SERVICE_ID, so other services' rows are never touched.
	 */
	private static final String DELETE_OLDEST_ELEMENTS = "DELETE FROM "+TABLE_NAME+" where ID_MEX IN (SELECT ID_MEX FROM "+TABLE_NAME+" WHERE SERVICE_ID = ? ORDER BY TS_UTC ASC LIMIT ?);";
	private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID = "DELETE FROM "+TABLE_NAME+" where SERVICE_ID = ?";
	
	private static final String COUNT_ELEMENTS_BY_SERVICEID = "SELECT COUNT(*) FROM "+TABLE_NAME+" where SERVICE_ID = ?";
	/**
	 * ROW_COUNT_ESTIMATE comes from H2's INFORMATION_SCHEMA and is an estimate, not an exact
	 * COUNT(*). The table name is matched as stored, in upper case.
	 */
	private static final String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='"+TABLE_NAME+"';";
	/**
	 * DISK_SPACE_USED is an H2 function that reports the space the named table occupies.
	 */
	private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('"+TABLE_NAME+"')";
	
	public static void createMqttLogsTableIfNotExists() throws SQLException{	
		logger.debug("Creazione tabella "+TABLE_NAME);
		Connection conn=null;
		PreparedStatement pstmt=null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt=conn.prepareStatement(CREATE_CUMULOCITY_MQTT_LOGS_TABLE);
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
	/**
	 * Libera spazio su table MQTT cancellando gli elementi più vecchi per quel servizio
	 * 
	 * @param amount
	 * @param serviceId
	 * @throws SQLException
	 */
	public static void freeSpaceOnTable(Integer serviceId, Integer amount) throws SQLException {

		// A null argument makes the call a no-op, so nothing is logged or deleted.
		if (amount == null || serviceId==null)
			return;
		logger.debug("Eliminazione di "+amount+" log mqtt per il servizio "+ serviceId +" per liberare spazio ");
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {

			conn = H2ConnectionFactory.getInstance().getConnection();
			// Uses the same per-service, oldest-first delete as deleteOldestElements, but without
			// a default amount.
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
	 * Inserisce logs in database. 
	 * 
	 * @param logsList
	 * @throws SQLException
	 */
	public static void insertMqttLog(List<MqttLog> logsList) throws SQLException{
		logger.debug("Inserimento logs in tabella");
		Connection conn=null;
		PreparedStatement pstmt=null;
		Statement stmt = null;
		ResultSet rs = null;

		// Each log gets its own connection and statement. Any exception is logged and the loop
		// moves on, so one bad entry does not stop the rest, and the caller is not told which
		// entries failed.
		for (MqttLog log : logsList) {
			try {
				conn = H2ConnectionFactory.getInstance().getConnection();
				Calendar calUTC = Calendar.getInstance();
				calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				pstmt = conn.prepareStatement(INSERT_LOG);
				// Binding NULL to ID_MEX lets the auto_increment column assign the id.
				pstmt.setNull(1, java.sql.Types.BIGINT); //autoincrement
				pstmt.setInt(2, log.getServiceId());
				pstmt.setInt(3, log.getPortId());
				pstmt.setString(4, log.getTopic());
				pstmt.setString(5, log.getPayload());
				// The UTC calendar fixes how the instant is written into the zone-less TIMESTAMP
				// column. The readers in this class pass a UTC calendar too, so they get the same
				// instant back.
				pstmt.setTimestamp(6, new Timestamp(log.getTimestamp().getTime()), calUTC);
				pstmt.execute();
			}catch (Exception e) {
				logger.error(e.getMessage());
			}
			finally {
				JdbcUtils.closeSilently(rs);
				JdbcUtils.closeSilently(stmt);
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);	
			}


		}

	}
	public static List<MqttLog> getOlderElements(Integer amount) throws SQLException{
		logger.debug("Recupero i "+ amount +" elementi più vecchi dal db");
		List<MqttLog> logsList = new ArrayList<MqttLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			MqttLog log;
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_OLDER_ELEMENTS);
			// A null amount falls back to 100 rows.
			pstmt.setInt(1, (amount != null)?amount:100);

			rs = pstmt.executeQuery();
			// Timestamps are read back with the UTC calendar used when they were stored.
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while(rs.next()){ 		
				// Arguments go in the order SERVICE_ID, ID_MEX, PORT_ID, TOPIC, full CLOB text,
				// TS_UTC. The CLOB is read whole, as characters 1 through its length, with the
				// length cast to int.
				log = new MqttLog(
						rs.getInt(2), 
						rs.getInt(1), 
						rs.getInt(3), 
						rs.getString(4), 
						rs.getClob(5).getSubString(1, (int)rs.getClob(5).length()), 
						rs.getTimestamp(6, calLOCAL)); 
				logsList.add(log);
			}
			return logsList;

		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	public static void deleteOlderElements(Integer amount) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			
			conn = H2ConnectionFactory.getInstance().getConnection();
		
			pstmt = conn.prepareStatement(DELETE_OLDER_ELEMENTS);
			// With a null amount, the 5000 rows with the earliest TS_UTC across all services are
			// removed.
			pstmt.setInt(1, (amount != null)?amount:5000);
			pstmt.execute();
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	public static void deleteOldestElements(Integer amount, int service) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1,service);
			// With a null amount, up to 10000 of this service's oldest rows are removed. For
			// example, a service with 12000 rows keeps only its newest 2000.
			pstmt.setInt(2, (amount != null)?amount:10000);

			pstmt.execute();

		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	public static void deleteAllElementsByServiceId(int serviceId) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
		
			pstmt = conn.prepareStatement(DELETE_ALL_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);
			pstmt.execute();
			
		}
		finally {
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
			pstmt.setInt(1, serviceId);
			rs = pstmt.executeQuery();
			// COUNT(*) always yields one row, so the else branch is defensive. Any exception is
			// also reported as 0, which looks the same to the caller as a service with no rows.
			if (rs.next()) {
				return rs.getInt(1);
			}
			else return 0;
		}	
		
		catch (Exception e) {
			return 0;
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		

	}
	
	public static List<MqttLog> getLatestElementsByService(Integer amount, int service) throws SQLException {
		logger.debug("Recupero i log Mqtt dal db");
		List<MqttLog> logsList = new ArrayList<MqttLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			MqttLog log;
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			// A null amount falls back to 100 rows.
			pstmt.setInt(2, (amount != null)?amount:100);
			rs = pstmt.executeQuery();
			// Uses the same UTC calendar as the insert path, so TS_UTC comes back as the stored
			// instant.
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while(rs.next()){ 		
				// Uses the same column-to-argument mapping as getOlderElements.
				log = new MqttLog(
						rs.getInt(2), 
						rs.getInt(1), 
						rs.getInt(3), 
						rs.getString(4), 
						rs.getClob(5).getSubString(1, (int)rs.getClob(5).length()), 
						rs.getTimestamp(6, calLOCAL)); 
				logsList.add(log);
			}
			return logsList;

		}
		finally {
			JdbcUtils.closeSilently(rs);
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
			pstmt.setInt(1, service);
			// A null amount falls back to 100. SQL errors are logged rather than thrown, so
			// callers cannot tell whether any rows were removed.
			pstmt.setInt(2, (amount != null)?amount:100);

			pstmt.execute();

		}
		catch (SQLException e) {
			
			logger.error(e.getMessage());
		}
		finally {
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
			pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The space figure is read as an int, and -1 means the call returned no row.
				return rs.getInt(1);
			}
			else return -1;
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
				// Returns H2's estimate, which can differ from the true count, and -1 when no row
				// comes back.
				return rs.getInt(1);
			}
			else return -1;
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
