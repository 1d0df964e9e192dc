/*
 * Stores and trims log records in an H2 table keyed by an auto-increment id, holding a service id,
 * port id, topic, CLOB message text and a UTC timestamp. Every static method opens its own
 * connection from the shared H2 connection factory, runs one prepared statement and then closes
 * what it opened, so calls share no state beyond the database itself. The table has to be created
 * by createTeamviewerLogsTableIfNotExists before the other queries can succeed. Rows can be
 * trimmed by age across all services, by age within one service, by wiping one service, or by
 * wiping the whole table. The size and count helpers report how full the table is.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.TeamviewerLog;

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

/**
 * Besides its static data-access methods, an instance serves as the table's export descriptor and
 * names TEAMVIEWER_LOGS as the table to export.
 */
public class TeamviewerDAO extends BaseDAO implements IncrementallyExportable {
	private static final Logger logger = LoggerFactory.getLogger(TeamviewerDAO.class);

	/**
	 * Also spliced into the row-count and disk-space queries below, so renaming the table means
	 * changing this constant and the DDL string together.
	 */
	public static final String TABLE_NAME="TEAMVIEWER_LOGS";
	
	//QUERY STATIC (DDL)
	private static final String CREATE_TEAMVIEWER_LOGS_TABLE="CREATE TABLE IF NOT EXISTS TEAMVIEWER_LOGS(ID_MEX BIGINT auto_increment PRIMARY KEY, "
			+"SERVICE_ID INT, PORT_ID INT, TOPIC VARCHAR(100), MESSAGE_TEXT CLOB, TS_UTC TIMESTAMP);\r\n"
			+"CREATE INDEX IF NOT EXISTS BYTIME ON TEAMVIEWER_LOGS(TS_UTC);"
			+"CREATE INDEX IF NOT EXISTS BYSERVICEID ON TEAMVIEWER_LOGS(SERVICE_ID);";
	
	//DML CRUD
		private static final String FREE_SPACE_ON_TABLE="DELETE FROM TEAMVIEWER_LOGS WHERE SERVICE_ID= ? AND TS_UTC < ?;";

	/**
	 * Runs the DDL script that makes the table and its two indexes on TS_UTC and SERVICE_ID; the
	 * IF NOT EXISTS clauses let it run at every start without failing on an existing schema.
	 */
	public static void createTeamviewerLogsTableIfNotExists() throws SQLException {
		logger.debug("Creazione tabella TEAMVIEWER_LOGS");
		Connection conn=null;
		PreparedStatement pstmt=null;

		try{
			conn=H2ConnectionFactory.getInstance().getConnection();

			pstmt=conn.prepareStatement(CREATE_TEAMVIEWER_LOGS_TABLE);
			pstmt.execute();
		}finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static void deleteAll() throws SQLException {
		Connection conn=null;
		PreparedStatement pstmt=null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			
			pstmt = conn.prepareStatement("DELETE FROM TEAMVIEWER_LOGS");
			// The number of removed rows is only logged; the caller gets nothing back.
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	public static void freeSpaceOnTable(Integer serviceId, Integer amount) throws SQLException {
		
		// Does nothing when either argument is null.
		if (amount!=null && serviceId!=null ) {
			logger.debug("Eliminazione di "+amount+" log teamviewer per il servizio "+serviceId +" per liberare spazio ");

			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = H2ConnectionFactory.getInstance().getConnection();

				// Runs the same statement as deleteOldestElements, so freeSpaceOnTable(3, 50)
				// drops the 50 rows with SERVICE_ID 3 that have the smallest TS_UTC.
				pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
				pstmt.setInt(1, serviceId);
				pstmt.setInt(2,amount);
				pstmt.execute();

			} finally {
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);
			}
		}
	}
	/**
	 * Positional insert that depends on the table's column order: ID_MEX, SERVICE_ID, PORT_ID,
	 * TOPIC, MESSAGE_TEXT, TS_UTC.
	 */
	private static final String INSERT_LOG="INSERT INTO TEAMVIEWER_LOGS VALUES(?,?,?,?,?,?);";

	public static void insertTeamviewerLog(List<TeamviewerLog> logsList) throws SQLException {
		logger.debug("Inserimento logs in tabella");

		Connection conn=null;
		PreparedStatement pstmt=null;
		Statement stmt = null;
		ResultSet rs = null;

		// Each log gets its own connection and statement, and any exception is logged and
		// swallowed, so a bad record is skipped while the rest are still written and the caller
		// never learns that a row failed.
		for(TeamviewerLog log:logsList) {
			try{
				conn=H2ConnectionFactory.getInstance().getConnection();
				Calendar calUTC=Calendar.getInstance();
				calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				pstmt=conn.prepareStatement(INSERT_LOG);
				// NULL for ID_MEX lets the auto_increment column assign the next id.
				pstmt.setNull(1, Types.BIGINT);
				pstmt.setInt(2,log.getServiceId());
				pstmt.setInt(3,log.getPortId());
				pstmt.setString(4, log.getTopic());
				pstmt.setString(5, log.getPayload());
				// Passing a UTC calendar makes the driver store the timestamp's wall-clock time as
				// seen in UTC, independent of the JVM's default zone; readers must pass a UTC
				// calendar too to get the same instant back.
				pstmt.setTimestamp(6, new Timestamp(log.getTimestamp().getTime()), calUTC);
				pstmt.execute();	
			}catch (Exception e) {
				logger.error(e.getMessage());
			}
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	/**
	 * Orders by TS_UTC over every service, not one.
	 */
	private static final String GET_OLDER_ELEMENTS="SELECT * FROM TEAMVIEWER_LOGS ORDER BY TS_UTC ASC LIMIT ?;";
	
	public static List<TeamviewerLog> getOlderElements(Integer amount) throws SQLException {
		
		logger.debug("Recupero i "+amount+" elementi più vecchi dal db");
		
		List<TeamviewerLog> logsList=new ArrayList<>();
		
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		
		try {
			conn=H2ConnectionFactory.getInstance().getConnection();
			pstmt=conn.prepareStatement(GET_OLDER_ELEMENTS);
			// A null amount falls back to 100 rows.
			pstmt.setInt(1, amount !=null? amount :100);		
			rs=pstmt.executeQuery();
			
			Calendar calLOCAL=Calendar.getInstance();
	        calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			while(rs.next()) {
			        // Columns are passed in the order service id, id, port id, topic, message
			        // text, timestamp; the CLOB is read whole, from position 1 (the first JDBC
			        // CLOB position) for its full length cast to int.
			        TeamviewerLog log=new TeamviewerLog(rs.getInt(2),rs.getInt(1),rs.getInt(3),rs.getString(4),
			        		rs.getClob(5).getSubString((long)1, (int) rs.getClob(5).length()), rs.getTimestamp(6,calLOCAL));

				logsList.add(log);
			}
			
			return logsList;
			 
		}finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	 /**
	  * Selects the ids of the oldest rows first and deletes those, so the LIMIT applies to the
	  * time-ordered selection rather than to an unordered delete.
	  */
	 private static final String DELETE_OLDER_ELEMENTS ="DELETE FROM TEAMVIEWER_LOGS WHERE ID_MEX IN (SELECT ID_MEX FROM TEAMVIEWER_LOGS ORDER BY TS_UTC ASC LIMIT ?);";

	public static void deleteOlderElements(Integer amount) throws SQLException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(DELETE_OLDER_ELEMENTS);
			// With amount null, the 5000 rows with the smallest TS_UTC across all services are
			// removed.
			pstmt.setInt(1, amount !=null? amount :5000);
			pstmt.execute();

		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	 /**
	  * Same pattern as the delete above but restricted to one SERVICE_ID; freeSpaceOnTable uses it
	  * as well.
	  */
	 private static final String DELETE_OLDEST_ELEMENTS ="DELETE FROM TEAMVIEWER_LOGS where ID_MEX IN (SELECT ID_MEX FROM TEAMVIEWER_LOGS WHERE SERVICE_ID = ? ORDER BY TS_UTC ASC LIMIT ?);";

		public static void deleteOldestElements(Integer amount,int service) throws SQLException {
			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = H2ConnectionFactory.getInstance().getConnection();

				pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
				pstmt.setInt(1,service);
				// A null amount falls back to 10000 rows for this service.
				pstmt.setInt(2, amount !=null? amount :10000 );
				pstmt.execute();

			} finally {
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);
			}
		}
		
	    private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID = "DELETE FROM TEAMVIEWER_LOGS where SERVICE_ID = ?";
	    
	    public static void deleteAllElementsByServiceId(int serviceId) throws SQLException{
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
	    
	    private static final String COUNT_ELEMENTS_BY_SERVICEID = "SELECT COUNT(*) FROM TEAMVIEWER_LOGS where SERVICE_ID = ?";
	    
	    
	    /**
	     * Because the catch turns every failure into a count of 0, callers cannot tell an empty
	     * service from a failed query.
	     */
	    public static int countElementsByServiceId(int serviceId) throws SQLException{

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			try {
				conn = H2ConnectionFactory.getInstance().getConnection();
				pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
				pstmt.setInt(1, serviceId);
				rs = pstmt.executeQuery();
				if (rs.next()){
					return rs.getInt(1);
				}
			} catch (Exception e) {
				/* in caso di errore il conteggio vale 0 */
			}
			finally {
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);
			}
			return 0;
	    }
	    
	    
	    /**
	     * Has no ORDER BY, so which rows of the service come back is left to the database.
	     */
	    private static final String GET_LATEST_ELEMENTS_BY_SERVICE="SELECT * FROM TEAMVIEWER_LOGS WHERE SERVICE_ID= ? LIMIT ?;";
		
		public static List<TeamviewerLog> getLatestElementsByService(Integer amount,int service) throws SQLException {
			
			logger.debug("Recupero i log Teamviewer dal db");
			
			List<TeamviewerLog> logsList=new ArrayList<>();
			
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			
			try {
				conn=H2ConnectionFactory.getInstance().getConnection();
				pstmt=conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
				pstmt.setInt(1,service);
				// A null amount falls back to 100 rows.
				pstmt.setInt(2, amount !=null? amount :100);		
				rs=pstmt.executeQuery();
				
				Calendar calLOCAL=Calendar.getInstance();
				 calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				while(rs.next()) {
				     TeamviewerLog log=new TeamviewerLog(rs.getInt(2),rs.getInt(1),rs.getInt(3),rs.getString(4),
					        		rs.getClob(5).getSubString((long)1, (int) rs.getClob(5).length()), rs.getTimestamp(6,calLOCAL));
						
							logsList.add(log);
						}
				return logsList;
				 
			}finally {
				JdbcUtils.closeSilently(rs);
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);
			}
		}
		
	    /**
	     * Has no ORDER BY either, so it removes up to the given number of the service's rows in
	     * whatever order H2 visits them.
	     */
	    private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE =" DELETE from TEAMVIEWER_LOGS where SERVICE_ID = ?  LIMIT ?;";

		public static void deleteLatestElementsByService(Integer amount,int service) throws SQLException{
			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = H2ConnectionFactory.getInstance().getConnection();

				pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
				pstmt.setInt(1, service);
				pstmt.setInt(2, amount !=null? amount :100);
				pstmt.execute();

			} catch (SQLException e) {
				logger.error(e.getMessage());
			} finally {
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);
			}
		}
		
		/**
		 * ROW_COUNT_ESTIMATE is H2's estimated row count, so getTableCount can differ from an
		 * exact COUNT(*).
		 */
		private static final String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='"+TABLE_NAME+"';";

		
		/**
		 * DISK_SPACE_USED is an H2 function returning the bytes the named table occupies.
		 */
		private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('"+TABLE_NAME+"')";
		

		
		/**
		 * Questa funzione restituisce un INTERO che indica lo spazio occupato dalla tabella. Il dato è una stima.
		 * @return stima dello spazio occupato
		 * @throws SQLException sempre se viene generata una qualche eccezione lato DB.
		 */
		public static int getTableSize() throws SQLException  {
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

			/* nel caso in cui la query non faccia tornare alcun record è evidente un problema */
			return -1;
		}
		
		/**
		 * Questa funzione restituisce un INTERO che indica il numero di righe presenti nella tabella.
		 * @return numero di righe nella tabella
		 * @throws SQLException sempre se viene generata una qualche eccezione lato DB.
		 */
		public static int getTableCount() throws SQLException  {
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

			/* nel caso in cui la query non faccia tornare alcun record è evidente un problema. */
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
