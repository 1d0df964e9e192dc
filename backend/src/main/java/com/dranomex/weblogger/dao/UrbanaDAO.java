/*
 * Stores and manages log records in the H2 table URBANA_LOGS: it creates the schema, inserts
 * batches of logs, reads the oldest rows or one service's rows, deletes rows by age, service or
 * count, and reports row-count and disk-space figures. Every operation is a static method that
 * takes its own connection from H2ConnectionFactory and releases statement and connection with
 * closeSilently, so calls share no connection or transaction state.
 * createUrbanaLogsTableIfNotExists has to run before the other methods use the table. Timestamps
 * are written and read through a UTC Calendar, so TS_UTC holds UTC wall-clock values.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.UrbanaLog;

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
import java.util.UUID;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrbanaDAO extends BaseDAO implements IncrementallyExportable{
  private static final Logger logger = LoggerFactory.getLogger(UrbanaDAO.class);

  /**
   * Public so other code can name the table; every SQL string below and getTableName are built
   * from it.
   */
  public static final String TABLE_NAME = "URBANA_LOGS";
  
  /**
   * Holds three statements run through a single prepared statement; the IF NOT EXISTS clauses make
   * repeated calls harmless, and the TS_UTC and SERVICE_UUID indexes back the age ordering and the
   * per-service filters used below.
   */
  private static final String CREATE_URBANA_LOGS_TABLE =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
      "(ID_MEX BIGINT auto_increment PRIMARY KEY, SERVICE_UUID VARCHAR(255), PORT_ID INT, " +
      "TOPIC VARCHAR(100), MESSAGE_TEXT CLOB, TS_UTC TIMESTAMP);\r\n" +
      "CREATE INDEX IF NOT EXISTS BYTIME ON " + TABLE_NAME + "(TS_UTC);" +
      "CREATE INDEX IF NOT EXISTS BYSERVICEUUID ON " + TABLE_NAME + "(SERVICE_UUID);";
  
  private static final String FREE_SPACE_ON_TABLE =
      "DELETE FROM " + TABLE_NAME +" WHERE SERVICE_UUID= ? AND TS_UTC < ?;";

  /**
   * Values are positional, so bind order must follow the column order ID_MEX, SERVICE_UUID,
   * PORT_ID, TOPIC, MESSAGE_TEXT, TS_UTC; ID_MEX is bound as NULL so auto_increment assigns it.
   */
  private static final String INSERT_LOG =
      "INSERT INTO " + TABLE_NAME + " VALUES(?,?,?,?,?,?);";
  
  /**
   * Takes the rows with the smallest TS_UTC across all services, capped by the bound limit.
   */
  private static final String GET_OLDER_ELEMENTS =
      "SELECT * FROM " + TABLE_NAME + " ORDER BY TS_UTC ASC LIMIT ?;";
  
  private static final String GET_LATEST_ELEMENTS_BY_SERVICE =
      "SELECT * FROM " + TABLE_NAME + " WHERE SERVICE_UUID= ? LIMIT ?;";
  
  private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE =
      " DELETE from "+TABLE_NAME+" where SERVICE_UUID = ?  LIMIT ?;";
  
  /**
   * The subselect chooses the IDs of the N oldest rows overall, and the outer DELETE removes
   * exactly those IDs.
   */
  private static final String DELETE_OLDER_ELEMENTS =
      "DELETE FROM " + TABLE_NAME
      + " WHERE ID_MEX IN (SELECT ID_MEX FROM " + TABLE_NAME
      + " ORDER BY TS_UTC ASC LIMIT ?);";
  
  /**
   * Same ID-subselect pattern restricted to one service; both freeSpaceOnTable and
   * deleteOldestElements run it.
   */
  private static final String DELETE_OLDEST_ELEMENTS =
	  "DELETE FROM " + TABLE_NAME + " where ID_MEX IN (SELECT ID_MEX FROM "+TABLE_NAME
      +" WHERE SERVICE_UUID = ? "+ "ORDER BY TS_UTC ASC LIMIT ?);";
  
  private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID =
      "DELETE FROM " + TABLE_NAME +" where SERVICE_UUID = ?";
  
  private static final String COUNT_ELEMENTS_BY_SERVICEID =
      "SELECT COUNT(*) FROM " + TABLE_NAME +" where SERVICE_UUID = ?";
	  
  /**
   * Reads H2's row-count estimate from INFORMATION_SCHEMA instead of scanning the table, so the
   * figure may be approximate.
   */
  private static final String ROW_COUNT =
      "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='"+TABLE_NAME+"';";
  
  /**
   * Calls H2's DISK_SPACE_USED function for this table, which returns the space it occupies in
   * bytes.
   */
  private static final String GET_TABLE_DISK_SPACE =
      "CALL DISK_SPACE_USED('"+TABLE_NAME+"')";
  
  @SuppressWarnings("resource")
  public static void createUrbanaLogsTableIfNotExists() throws SQLException {
    logger.debug("Creazione tabella " + TABLE_NAME);
    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      conn = H2ConnectionFactory.getInstance().getConnection();
      pstmt = conn.prepareStatement(CREATE_URBANA_LOGS_TABLE);
      pstmt.execute();
    } finally {
      JdbcUtils.closeSilently(pstmt);
      JdbcUtils.closeSilently(conn);
    }
  }
  
  /**
   * Removes the rows of every service at once; the deleted count is logged but not returned.
   */
  public static void deleteAll() throws SQLException {
    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      conn = H2ConnectionFactory.getInstance().getConnection();
      pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
      int numDeletedRecords = pstmt.executeUpdate();
      logger.info("Cancellati tutti i record da db. Cancellati: {}",numDeletedRecords);

    } finally {
      JdbcUtils.closeSilently(pstmt);
      JdbcUtils.closeSilently(conn);
    }
  }
  /**
   * Removes the amount oldest logs of the service. If either argument is null, this returns
   * without touching the database.
   */
  public static void freeSpaceOnTable(UUID serviceUUID, Integer amount) throws SQLException {
    if (amount == null || serviceUUID == null) {
      return;
    }
    logger.debug("Eliminazione di "+amount+" log Urbana per il servizio "+serviceUUID+" per liberare spazio ");
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = H2ConnectionFactory.getInstance().getConnection();
      pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
      // The UUID is stored as its string form, and every per-service query converts it the same
      // way so the values compare equal.
      pstmt.setString(1, ""+serviceUUID);
      pstmt.setInt(2, amount);
      pstmt.execute();
    } finally {
      JdbcUtils.closeSilently(pstmt);
      JdbcUtils.closeSilently(conn);
    }
  }
  /**
   * Each log gets its own connection and statement, closed at the end of its iteration; an
   * exception on one log is only logged and the loop goes on, so the caller never sees per-row
   * failures. An empty list does nothing.
   */
  public static void insertUrbanaLog(List<UrbanaLog> logsList) throws SQLException {
    logger.debug("Inserimento logs in tabella");
    Connection conn = null;
    PreparedStatement pstmt = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    for(UrbanaLog log : logsList){
    	try {
            conn = H2ConnectionFactory.getInstance().getConnection();
          
            // Binding with a UTC Calendar stores the instant as UTC wall-clock time, e.g. 12:00
            // local in a UTC+2 JVM is written as 10:00.
            Calendar calUTC = Calendar.getInstance();
            calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            pstmt = conn.prepareStatement(INSERT_LOG);
            pstmt.setNull(1, Types.BIGINT);
            pstmt.setString(2, ""+log.getServiceUUID());
            pstmt.setInt(3, log.getPortId());
            pstmt.setString(4,log.getTopic());
            pstmt.setString(5,log.getPayload());
            pstmt.setTimestamp(6, new Timestamp(log.getTimestamp().getTime()), calUTC);
            pstmt.execute();



          } catch (Exception e) {
          	logger.error(e.getMessage());
          } 
          // Closing inside the loop keeps at most one connection open while a batch is inserted.
          JdbcUtils.closeSilently(rs);
          JdbcUtils.closeSilently(stmt);
          JdbcUtils.closeSilently(pstmt);
          JdbcUtils.closeSilently(conn);
    	
    	
    }
    
  }

  @SuppressWarnings("resource")
  
  public static List<UrbanaLog> getOlderElements(Integer amount) throws SQLException {
    logger.debug("Recupero i "+amount+ " elementi più vecchi dal db");
    
    List<UrbanaLog> logsList=new ArrayList<UrbanaLog>();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      conn = H2ConnectionFactory.getInstance().getConnection();
      pstmt = conn.prepareStatement(GET_OLDER_ELEMENTS);
      // A null amount falls back to a limit of 100 rows.
      pstmt.setInt(1, (amount!=null ? amount : 100));
      rs = pstmt.executeQuery();
  	  Calendar calLOCAL = Calendar.getInstance();
  	  // Reading with the same UTC Calendar reverses the conversion done on insert, giving back the
  	  // original instant.
  	  calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));

      while (rs.next()) {
        // Constructor arguments are taken from columns 2, 1, 3, 4, 5, 6 in that order; the CLOB is
        // read in full, with its length narrowed to int.
        final UrbanaLog log = new UrbanaLog(
        		UUID.fromString(rs.getString(2)),
                rs.getInt(1),
                rs.getInt(3),
                rs.getString(4),
                rs.getClob(5).getSubString(1, (int) rs.getClob(5).length()),
                rs.getTimestamp(6, calLOCAL));
        logsList.add(log);
      }

      return logsList;
    } finally {
      JdbcUtils.closeSilently(rs);
      JdbcUtils.closeSilently(pstmt);
      JdbcUtils.closeSilently(conn);
    }

  }

  public static void deleteOlderElements(Integer amount) throws SQLException {
    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      conn = H2ConnectionFactory.getInstance().getConnection();
      pstmt = conn.prepareStatement(DELETE_OLDER_ELEMENTS);
      // A null amount falls back to removing the 5000 oldest rows.
      pstmt.setInt(1, (amount!=null ? amount : 5000));
      pstmt.execute();

    } finally {
      JdbcUtils.closeSilently(pstmt);
      JdbcUtils.closeSilently(conn);
    }
  }
  
  /**
   * A null serviceUUID becomes the text "null" in the filter, so only rows stored with that text
   * would match.
   */
  public static void deleteOldestElements(Integer amount, UUID serviceUUID) throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;

	    try {
	      conn = H2ConnectionFactory.getInstance().getConnection();
	      pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
	      pstmt.setString(1, ""+serviceUUID);
	      // A null amount falls back to removing the 10000 oldest rows of the service.
	      pstmt.setInt(2, (amount!=null ? amount : 10000));
	      pstmt.execute();

	    } finally {
	      JdbcUtils.closeSilently(pstmt);
	      JdbcUtils.closeSilently(conn);
	    }
	  }
  
  /**
   * Removes every row of one service; no count is returned.
   */
  public static void deleteAllElementsByServiceUUID(UUID serviceUUID) throws SQLException{
	    Connection conn = null;
	    PreparedStatement pstmt = null;

	    try {
	      conn = H2ConnectionFactory.getInstance().getConnection();
	      pstmt = conn.prepareStatement(DELETE_ALL_ELEMENTS_BY_SERVICEID);
	      pstmt.setString(1, ""+serviceUUID);
	      pstmt.execute();

	    } finally {
	      JdbcUtils.closeSilently(pstmt);
	      JdbcUtils.closeSilently(conn);
	    }
	  
  }
  
  /**
   * Any exception, including a failed connection, yields 0, which looks the same as a service with
   * no rows.
   */
  public static int countElementsByServiceUUID(UUID serviceUUID) throws SQLException{
	  Connection conn = null;
	  PreparedStatement pstmt = null;
	  ResultSet rs = null;

	  try {
	    conn = H2ConnectionFactory.getInstance().getConnection();
	    pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
	    pstmt.setString(1, ""+serviceUUID);
	    rs = pstmt.executeQuery();

	    if (rs.next()){
	    	return rs.getInt(1);
	    }

	  } catch(Exception e){
		 return 0;
	  }
	  finally {
	    JdbcUtils.closeSilently(pstmt);
	    JdbcUtils.closeSilently(conn);
	  }
	// Reached only when the COUNT query returns no row.
	return 0;
}
  
  
  /**
   * Returns up to amount rows of the service (100 when null), mapped to UrbanaLog exactly as in
   * getOlderElements.
   */
  public static List<UrbanaLog> getLatestElementsByService(Integer amount, UUID serviceUUID) throws SQLException {
	    logger.debug("Recupero i log Urbana dal db");
	    
	    List<UrbanaLog> logsList=new ArrayList<UrbanaLog>();
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {
	      conn = H2ConnectionFactory.getInstance().getConnection();
	      pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
	      pstmt.setString(1,""+ serviceUUID);
	      pstmt.setInt(2, (amount!=null ? amount : 100));
	      rs = pstmt.executeQuery();
	  	  Calendar calLOCAL = Calendar.getInstance();
	  	  calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
	  	  
	      while (rs.next()) {
	        final UrbanaLog log = new UrbanaLog(
	    	            UUID.fromString(rs.getString(2)),
	            		rs.getInt(1),
	                    rs.getInt(3),
	                    rs.getString(4),
	                    rs.getClob(5).getSubString(1, (int) rs.getClob(5).length()),
	                    rs.getTimestamp(6, calLOCAL));
	        logsList.add(log);
	      }
	      
	      
	      return logsList;
	    } finally {
	      JdbcUtils.closeSilently(rs);
	      JdbcUtils.closeSilently(pstmt);
	      JdbcUtils.closeSilently(conn);
	    }

	  }
	  
  public static void deleteLatestElementsByService(Integer amount, UUID serviceUUID) throws SQLException{
	    Connection conn = null;
	    PreparedStatement pstmt = null;

	    try {
	      conn = H2ConnectionFactory.getInstance().getConnection();
	      pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
	      pstmt.setString(1, ""+serviceUUID);
	      // A null amount falls back to 100; an SQLException here is logged and not rethrown,
	      // despite the throws clause.
	      pstmt.setInt(2, (amount!=null ? amount : 100));
	      pstmt.execute();
	    } catch(SQLException e){
	    	logger.error(e.getMessage());
	    } finally {
	      JdbcUtils.closeSilently(pstmt);
	      JdbcUtils.closeSilently(conn);
	    }
	  }
  
  /**
   * Returns the DISK_SPACE_USED result narrowed by getInt, or -1 when the call yields no row.
   */
  public static int getTableSize() throws SQLException {

	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    try {
	      conn = H2ConnectionFactory.getInstance().getConnection();
	      pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
	      rs = pstmt.executeQuery();

	      if (rs.next())
	        return rs.getInt(1);

	      return -1;

	    } finally {
	      JdbcUtils.closeSilently(rs);
	      JdbcUtils.closeSilently(pstmt);
	      JdbcUtils.closeSilently(conn);
	    }
	  }

	  /**
	   * Returns the estimated row count, or -1 when INFORMATION_SCHEMA has no entry for the table.
	   */
	  public static int getTableCount() throws SQLException {

	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    try {
	      conn = H2ConnectionFactory.getInstance().getConnection();
	      pstmt = conn.prepareStatement(ROW_COUNT);
	      rs = pstmt.executeQuery();

	      if (rs.next())
	        return rs.getInt(1);
	      return -1;

	    } finally {
	      JdbcUtils.closeSilently(rs);
	      JdbcUtils.closeSilently(pstmt);
	      JdbcUtils.closeSilently(conn);
	    }
	  }
	  
	/**
	 * Gives the incremental export contract this DAO's table name; the other export methods of
	 * that contract return null here.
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
