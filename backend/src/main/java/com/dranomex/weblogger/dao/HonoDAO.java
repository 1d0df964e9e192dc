/*
 * Runs all JDBC work on the HONO_LOGS table in H2. This covers creating the table, inserting logs,
 * reading the oldest logs or a service's logs, deleting by age or by service, and reporting row
 * counts and disk usage. Every method is static, opens its own connection from the
 * H2ConnectionFactory singleton and closes it in finally. The methods share only the SQL
 * constants, and the other methods expect the table that createHonoLogsTableIfNotExists creates.
 * Timestamps are written and read through a UTC calendar. The IncrementallyExportable methods
 * return the table name and nulls.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.HonoLog;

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

/**
 * DAO specifico per le operazioni sulla tabella HONO_LOGS
 *
 */
public class HonoDAO extends BaseDAO implements IncrementallyExportable{

	private static final Logger logger = LoggerFactory.getLogger(HonoDAO.class);

	// Nome tabella
	public static final String TABLE_NAME = "HONO_LOGS";

	// Creazione tabella incaricata di contenere i log Hono, con relativi indici
	private static final String CREATE_HONO_LOGS_TABLE = 
			"CREATE TABLE IF NOT EXISTS HONO_LOGS"
					+ "(ID_MEX BIGINT auto_increment PRIMARY KEY, "
					+ "SERVICE_ID INT, "
					+ "PORT_ID INT, "
					+ "TOPIC VARCHAR(100), "
					+ "MESSAGE_TEXT CLOB, "
					+ "TS_UTC TIMESTAMP);\r\n" 
					+ "CREATE INDEX IF NOT EXISTS BYTIME ON HONO_LOGS(TS_UTC);"
					+"CREATE INDEX IF NOT EXISTS BYSERVICEID ON HONO_LOGS(SERVICE_ID);";

	// Cancella un num. di  log dal db
	private static final String FREE_SPACE_ON_TABLE = "DELETE FROM HONO_LOGS WHERE SERVICE_ID= ? AND TS_UTC < ?;";

	// Inserisce un log nel db
	private static final String INSERT_LOG = "INSERT INTO HONO_LOGS VALUES(?,?,?,?,?,?);";

	// Recupera gli n elementi più vecchi in tabella
	private static final String GET_OLDER_ELEMENTS = "SELECT * FROM HONO_LOGS ORDER BY TS_UTC ASC LIMIT ?;";

	// Recupera n elementi in tabella di un determinato servizio
	private static final String GET_LATEST_ELEMENTS_BY_SERVICE = "SELECT * FROM HONO_LOGS WHERE SERVICE_ID= ? LIMIT ?;";
	
	// DELETE HONO ROWS BY SERVICE and LIMIT
	private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE =" DELETE from HONO_LOGS where SERVICE_ID = ?  LIMIT ?;"; 

	// DELETE MORE OLDER ROWS
	private static final String DELETE_OLDER_ELEMENTS ="DELETE FROM HONO_LOGS WHERE ID_MEX IN (SELECT ID_MEX FROM HONO_LOGS ORDER BY TS_UTC ASC LIMIT ?);";

	// DELETE MORE OLDER ROWS BY SERVICEID
	private static final String DELETE_OLDEST_ELEMENTS="DELETE FROM HONO_LOGS "
			+ "where ID_MEX IN (SELECT ID_MEX FROM HONO_LOGS WHERE SERVICE_ID = ? ORDER BY TS_UTC ASC LIMIT ?);";

	// DELETE ALL ELEMENTS BY SERVICEID
	private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID="DELETE FROM HONO_LOGS where SERVICE_ID = ?";

	// COUNT ALL ELEMENTS BY SERVICEID
	private static final String COUNT_ELEMENTS_BY_SERVICEID="SELECT COUNT(*) FROM HONO_LOGS where SERVICE_ID = ?";
	
	/**
	 * Reads H2's row-count estimate for HONO_LOGS from INFORMATION_SCHEMA, which can differ from
	 * an exact COUNT(*); getTableCount runs it.
	 */
	private static final String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='HONO_LOGS';";

	/**
	 * Calls H2's DISK_SPACE_USED function for HONO_LOGS; getTableSize returns its single result
	 * column.
	 */
	private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('HONO_LOGS')";
	
	/**
	 * Runs the DDL that creates HONO_LOGS plus the BYTIME index on TS_UTC and the BYSERVICEID
	 * index on SERVICE_ID. The IF NOT EXISTS clauses let it run at every start without failing on
	 * an existing table or index. Errors from connecting or executing propagate to the caller.
	 */
	public static void createHonoLogsTableIfNotExists() throws SQLException {
		logger.debug("Creazione tabella HONO_LOGS");
		Connection conn = null;
		PreparedStatement pstmt = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement( CREATE_HONO_LOGS_TABLE );
			// execute the preparedstatement
			pstmt.execute();	

		}finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Removes every row regardless of service and logs the count executeUpdate reports; an empty
	 * table logs 0.
	 */
	public static void deleteAll() throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement("DELETE FROM HONO_LOGS");

			// execute the preparedstatement
			final int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}",numDeletedRecords);
		}finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * metodo per cancellare un num. di record da db
	 * @param serviceId
	 * @param amount
	 * @throws SQLException
	 */
	public static void freeSpaceOnTable(Integer serviceId, Integer amount) throws SQLException
	{
		// A null service or amount makes the method return before any connection is opened, so
		// nothing is deleted.
		if(amount==null || serviceId ==null) {
			return;
		}
		logger.debug("Eliminazione di " + amount + " log Hono per il servizio "+ serviceId+" per liberare spazio ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			// The subquery selects the ID_MEX of this service's amount rows with the smallest
			// TS_UTC, and the outer DELETE removes exactly those. For example, amount 50 drops
			// that service's 50 oldest logs and leaves other services untouched.
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1, serviceId);
			pstmt.setInt(2, amount);
			// execute the preparedstatement
			pstmt.execute();
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Each log gets its own connection and statement. An exception for one log is only written to
	 * the error log, and the loop goes on with the next log, so the caller is not told which rows
	 * were not inserted.
	 */
	public static void insertHonoLog( List<HonoLog> logsList) throws SQLException
	{
		logger.debug("Inserimento logs in tabella");
		Connection conn = null;
		PreparedStatement pstmt=null;
		Statement stmt = null;
		ResultSet rs = null;

		for(HonoLog log : logsList) {
			try
			{
				conn = H2ConnectionFactory.getInstance().getConnection();
				// meglio usare il timestamp UTC!
				Calendar calUTC = Calendar.getInstance();
				calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				pstmt = conn.prepareStatement(INSERT_LOG);
				// INSERT_LOG binds values by position, so the parameters follow the column order
				// ID_MEX, SERVICE_ID, PORT_ID, TOPIC, MESSAGE_TEXT, TS_UTC. Binding NULL to ID_MEX
				// lets the auto_increment column assign the id.
				pstmt.setNull(1, java.sql.Types.BIGINT);
				pstmt.setInt(2, log.getServiceId());
				pstmt.setInt(3, log.getPortId());
				pstmt.setString(4, log.getTopic());
				pstmt.setString(5,log.getPayload());
				// The instant is written through a UTC calendar, and both read methods read
				// through a UTC calendar too, so the stored value does not depend on the JVM
				// default time zone.
				pstmt.setTimestamp(6, new Timestamp(log.getTimestamp().getTime()), calUTC);
	
				// execute the preparedstatement
				pstmt.execute();
			}
			catch(Exception e){
				logger.error(e.getMessage());
			}
			// These closes sit inside the loop after the try/catch, so each iteration's connection
			// is released before the next one is opened, even when the insert failed.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Returns up to amount rows across all services, ordered by TS_UTC ascending so the oldest
	 * come first. A null amount means 100, and an empty table gives an empty list.
	 */
	public static List<HonoLog> getOlderElements(Integer amount) throws SQLException
	{
		logger.debug("Recupero i "+amount+" elementi più vecchi dal db");

		List<HonoLog> logsList = new ArrayList<>();

		Connection conn = null;
		PreparedStatement pstmt=null;
		ResultSet rs = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_OLDER_ELEMENTS);
			pstmt.setInt(1, (amount!=null) ? (amount) : 100 );


			rs = pstmt.executeQuery();

			// Calendar con il fuso orario UTC, come in scrittura
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));

			while (rs.next())
			{
				// Columns are passed by position: SERVICE_ID (2) first, then ID_MEX (1) read as
				// int, PORT_ID (3) and TOPIC (4). Next comes the whole MESSAGE_TEXT CLOB, copied
				// into a String from its 1-based first character, then TS_UTC (6) read through the
				// UTC calendar.
				HonoLog log = new HonoLog(rs.getInt(2), rs.getInt(1), rs.getInt(3), 
						rs.getString(4), rs.getClob(5).getSubString(1, (int)rs.getClob(5).length()),rs.getTimestamp(6, calLOCAL));
						logsList.add(log);
			}
		}
		finally
		{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

		return logsList;
	}

	/**
	 * Deletes the amount oldest rows over all services, chosen by ID_MEX in a subquery ordered by
	 * TS_UTC; a null amount means 5000.
	 */
	public static void deleteOlderElements(Integer amount) throws SQLException 
	{
		Connection conn = null;
		PreparedStatement pstmt=null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDER_ELEMENTS);

			pstmt.setInt(1, (amount!=null) ? (amount) : 5000 );

			pstmt.execute();
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	
	/**
	 * Uses the same oldest-first, per-service delete as freeSpaceOnTable, but a null amount means
	 * 10000 instead of skipping the call.
	 */
	public static void deleteOldestElements(Integer amount, int service) throws SQLException 
	{
		Connection conn = null;
		PreparedStatement pstmt=null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1, service);
			pstmt.setInt(2, (amount!=null) ? (amount) : 10000 );

			pstmt.execute();
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	
	/**
	 * Removes every row of the given service; rows of other services stay.
	 */
	public static void deleteAllElementsByServiceId(int serviceId) throws SQLException 
	{
		Connection conn = null;
		PreparedStatement pstmt=null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_ALL_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);
			pstmt.execute();
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	
	/**
	 * Any exception, including a failed connection, is caught and returned as 0. A result of 0
	 * therefore means either no rows for the service or a failed query, and the declared
	 * SQLException is never thrown from the body.
	 */
	public static int countElementsByServiceId(int serviceId) throws SQLException 
	{
		int pageSize = 0;
		Connection conn = null;
		PreparedStatement pstmt=null;
		ResultSet rs = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);
			rs = pstmt.executeQuery();

			if(rs.next()) {
				pageSize = rs.getInt(1);
				return pageSize;
			}
			return pageSize;
				
		}catch(Exception e) {
			return pageSize;
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}

	/**
	 * Rows are filtered by service only, with no ORDER BY, and are read with the same CLOB and
	 * UTC timestamp handling as above. A null amount means 100.
	 */
	public static List<HonoLog> getLatestElementsByService(Integer amount, int service) throws SQLException
	{
		logger.debug("Recupero i log Hono dal db");

		List<HonoLog> logsList = new ArrayList<>();

		Connection conn = null;
		PreparedStatement pstmt=null;
		ResultSet rs = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			pstmt.setInt(2, (amount!=null) ? (amount) : 100 );

			rs = pstmt.executeQuery();
			// Calendar con il fuso orario UTC, come in scrittura
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (rs.next())
			{
				HonoLog log = new HonoLog( rs.getInt(2), rs.getInt(1), rs.getInt(3), 
						rs.getString(4), rs.getClob(5).getSubString(1, (int)rs.getClob(5).length()),rs.getTimestamp(6, calLOCAL));
				
				logsList.add(log);
			}
		}
		finally
		{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

		return logsList;
	}

	/**
	 * Deletes up to amount rows of the service with no ordering, so the database decides which
	 * rows go; a null amount means 100. An SQLException is only logged, so the caller sees no
	 * failure.
	 */
	public static void deleteLatestElementsByService(Integer amount, int service) throws SQLException 
	{


		Connection conn = null;
		PreparedStatement pstmt=null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);

			pstmt.setInt(2, (amount!=null) ? (amount) : 100);

			pstmt.execute();
		}catch(SQLException e) {
			logger.error(e.getMessage());
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		
	}
	

	/**
	 * Returns the first column of DISK_SPACE_USED read as an int, or -1 if the call produces no
	 * row.
	 */
	public static int getTableSize() throws SQLException {

		Connection conn = null;
		PreparedStatement pstmt=null;
		ResultSet rs = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
			rs = pstmt.executeQuery();

			if(rs.next()) {
				return rs.getInt(1);
			}
			return -1;
		}
		finally
		{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}
	
	/**
	 * Returns H2's row-count estimate for HONO_LOGS, or -1 if INFORMATION_SCHEMA has no row under
	 * that table name.
	 */
	public static int getTableCount() throws SQLException {

		Connection conn = null;
		PreparedStatement pstmt=null;
		ResultSet rs = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(ROW_COUNT);
			rs = pstmt.executeQuery();

			if(rs.next()) {
				return rs.getInt(1);
			}
			return -1;
		}
		finally
		{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Always returns null, and both getDataSelectionQuery overloads below also return null, so
	 * this DAO supplies no last id and no selection query through IncrementallyExportable.
	 */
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
