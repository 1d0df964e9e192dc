/*
 * Stores MQTT log messages (service id, port id, topic, payload text, UTC timestamp) in an H2
 * table indexed by time and by service. Every static method opens its own connection, runs one
 * prepared statement and closes resources in finally, so nothing is shared between calls except
 * the table. Inserts go one row at a time; reads rebuild MqttLog objects from columns by position;
 * several delete methods trim the oldest rows, either across the whole table or for one service,
 * by ordering on TS_UTC. Timestamps are written and read with a UTC Calendar so stored values do
 * not depend on the JVM time zone.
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * DAO per log Cumulocity MQTT
 *
 */
public class CumulocityMqttDAO extends BaseDAO implements IncrementallyExportable {
	
	private static final Logger logger = LoggerFactory.getLogger(CumulocityMqttDAO.class);
	
  	// Nome della tabella
  	public static final String TABLE_NAME = "MQTT_LOGS";
	
  	// Crea le tabelle qualora non esistessero
  	private static final String CREATE_MQTT_LOGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			"(ID_MEX BIGINT auto_increment PRIMARY KEY, " +
			"SERVICE_ID INT, " +
			"PORT_ID INT, " +
			"TOPIC VARCHAR(100), " +
			"MESSAGE_TEXT CLOB, " +
			"TS_UTC TIMESTAMP);\r\n" +
			"CREATE INDEX IF NOT EXISTS BYTIME ON " + TABLE_NAME + "(TS_UTC);" +
			"CREATE INDEX IF NOT EXISTS BYSERVICEID ON " + TABLE_NAME + "(SERVICE_ID);" ;
  	
  	/**
  	 * Removes one service's rows older than a given timestamp; parameter 1 is the service id and
  	 * parameter 2 the cutoff.
  	 */
  	private static final String FREE_SPACE_ON_TABLE = "DELETE FROM MQTT_LOGS WHERE SERVICE_ID= ? AND TS_UTC < ?;";

  	// Si insersice il messaggio nella tabella
  	private static final String INSERT_LOG = "INSERT INTO " + TABLE_NAME + " VALUES(?,?,?,?,?,?);";
  	
  	/**
  	 * Oldest first across all services; the LIMIT parameter caps how many rows come back.
  	 */
  	private static final String GET_OLDER_ELEMENTS = "SELECT * FROM " + TABLE_NAME + " ORDER BY TS_UTC ASC LIMIT ?;";
  	/**
  	 * There is no ORDER BY here, so the rows returned for the service are not chosen by timestamp.
  	 */
  	private static final String GET_LATEST_ELEMENTS_BY_SERVICE = "SELECT * FROM "+ TABLE_NAME + " WHERE SERVICE_ID= ? LIMIT ?;";
  	/**
  	 * Deletes up to the given number of a service's rows, again with no ordering, so which rows go
  	 * is left to the database.
  	 */
  	private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE = " DELETE from "+TABLE_NAME+" where SERVICE_ID = ?  LIMIT ?;";
  	/**
  	 * The subquery picks the IDs of the N earliest rows by TS_UTC across the table, and the outer
  	 * DELETE removes exactly those.
  	 */
  	private static final String DELETE_OLDER_ELEMENTS = "DELETE FROM "+ TABLE_NAME +
  															" WHERE ID_MEX IN (" +
  																"SELECT ID_MEX " +
  																"FROM "+ TABLE_NAME +" " +
  																"ORDER BY TS_UTC ASC " +
  																"LIMIT ?);";
  	/**
  	 * Same as above but limited to one service; parameter 1 is SERVICE_ID and parameter 2 the row
  	 * limit.
  	 */
  	private static final String DELETE_OLDEST_ELEMENTS = "DELETE FROM "+ TABLE_NAME +
															" where ID_MEX IN (" +
															"SELECT ID_MEX " +
															"FROM "+TABLE_NAME+" " +
															"WHERE SERVICE_ID = ? "+
															"ORDER BY TS_UTC ASC " +
															"LIMIT ?);";
  	
  	private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID = "DELETE FROM "+ TABLE_NAME +" where SERVICE_ID = ?";
  	private static final String COUNT_ELEMENTS_BY_SERVICEID = "SELECT COUNT(*) FROM "+ TABLE_NAME +" where SERVICE_ID = ?";
	
	/**
	 * ROW_COUNT_ESTIMATE comes from H2's metadata and is an estimate, not an exact COUNT(*).
	 */
	private static final String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='"+TABLE_NAME+"';";

	/**
	 * Elimina tutte record nella tabella
	 * @throws SQLException 
	 */
	public static void deleteAll() throws SQLException {
		Connection conn = null;
	    PreparedStatement pstmt = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	
	/**
     * Creazione della tabella, se non esiste
     */
	public static void createMqttLogsTableIfNotExists() throws SQLException{
		logger.debug("Creazione tabella " + TABLE_NAME);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			// The script holds the CREATE TABLE and both CREATE INDEX commands, all run by this
			// single execute.
			pstmt = conn.prepareStatement(CREATE_MQTT_LOGS_TABLE);
			pstmt.execute();
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	
	/**
	 * Inserisce dei log nella tabella
	 * @param logsList: lista di log che si vogliono inserire nella tabella
	 */
	public static void insertMqttLog(List<MqttLog> logsList) throws SQLException{
		logger.debug("Inserimento logs in tabella");
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    
	    // Each log gets its own connection and statement, closed at the end of its iteration; a
	    // log that fails is logged and skipped, later logs are still inserted, and per-row
	    // failures never propagate to the caller.
	    for (MqttLog log: logsList) {
			try{
				conn = H2ConnectionFactory.getInstance().getConnection();
				
				// Si specifica il fuso orario
				Calendar calUTC = Calendar.getInstance();
				// UTC calendar so the timestamp is stored as UTC; the read methods use the same
				// zone to get the instant back unchanged.
				calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				pstmt = conn.prepareStatement(INSERT_LOG);
				// NULL in the ID position lets auto_increment assign ID_MEX; the VALUES list is
				// positional, so it must follow the table's column order.
				pstmt.setNull(1, Types.BIGINT);
				pstmt.setInt(2,log.getServiceId());
				pstmt.setInt(3, log.getPortId()); 
				pstmt.setString(4, log.getTopic());
				pstmt.setString(5, log.getPayload());
				// The log's Date is turned into a Timestamp through its epoch milliseconds before
				// being written in UTC.
				pstmt.setTimestamp(6, new Timestamp(log.getTimestamp().getTime()),calUTC);
				pstmt.execute();
			}catch (Exception e) {
				// Only the exception message is logged, without the log's identity or stack trace.
				logger.error(e.getMessage());
			}
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
	    }
	}
	
	
	/**
	 * Recupera dalla tabella con una query una lista di amount messaggi più vecchi
	 * @param amount: il numero desiderato di messaggi
	 * @return la lista dei messaggi recuperati
	 */
	public static List<MqttLog> getOlderElements(Integer amount) throws SQLException{
		logger.debug("Recupero i "+ amount + " elementi più vecchi dal db");
		List<MqttLog> logsList = new ArrayList<MqttLog>();
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_OLDER_ELEMENTS);
			// A null amount falls back to 100 rows.
			pstmt.setInt(1, amount != null ? amount.intValue() : 100);
			rs = pstmt.executeQuery();
			
			// Viene settato il fuso orario UTC, come in scrittura
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			while(rs.next()){
				// Si crea il nuovo log con i dati dalla query
				MqttLog log = new MqttLog(rs.getInt(2), rs.getInt(1), rs.getInt(3), rs.getString(4), rs.getClob(5).getSubString(1L, (int)rs.getClob(5).length()), rs.getTimestamp(6, calLOCAL));
				logsList.add(log);
			}
			return logsList;
		} finally{
    		JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Elimina dalla tabella i primi "amount" messaggi più vecchi
	 * @param amount: il numero desiderato di messaggi da eliminare
	 */
	public static void deleteOlderElements(Integer amount) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDER_ELEMENTS);
			// A null amount falls back to 5000 rows.
			pstmt.setInt(1, amount != null ? amount.intValue() : 5000);
			pstmt.execute();
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Elimina dalla tabella i primi "amount" messaggi più vecchi per un servizio
	 * @param amount: il numero desiderato di messaggi da eliminare
	 */
	public static void deleteOldestElements(Integer amount, int service) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1, service);
			// A null amount falls back to 10000 of this service's oldest rows.
			pstmt.setInt(2, amount != null ? amount.intValue() : 10000);
			pstmt.execute();
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Elimina tutti gli elementi del servizio specificato
	 */
	public static void deleteAllElementsByServiceId(int serviceId) throws SQLException{
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    try{
		    conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_ALL_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);
			// Removes every row of the service regardless of age.
			pstmt.execute();
		} 
	    finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Conta il numero di elementi che corrispondono al servizio specificato
	 */
	public static int countElementsByServiceId(int serviceId) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);
			rs = pstmt.executeQuery();
			// No result row gives 0, and any exception is swallowed and also gives 0, so a failed
			// query reads as an empty service.
			if(rs.next())
				return rs.getInt(1);
			else
				return 0;
		}
		catch (Exception e)
		{
			return 0;
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Returns up to amount rows of one service (100 when null), with timestamps read in UTC like
	 * getOlderElements; the query does not order them.
	 */
	public static List<MqttLog> getLatestElementsByService(Integer amount, int service) throws SQLException{
		logger.debug("Recupero i log Mqtt dal db");
		List<MqttLog> logsList = new ArrayList<MqttLog>();
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			pstmt.setInt(2, amount != null ? amount.intValue() : 100);
			rs = pstmt.executeQuery();
			
			// Viene settato il fuso orario UTC, come in scrittura
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			while(rs.next()){
				// Si crea il nuovo log con i dati dalla query
				MqttLog log = new MqttLog(rs.getInt(2), rs.getInt(1), rs.getInt(3), rs.getString(4), rs.getClob(5).getSubString(1L, (int)rs.getClob(5).length()), rs.getTimestamp(6, calLOCAL));
				logsList.add(log);
			}
			return logsList;
		} finally{
    		JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	public static void deleteLatestElementsByService(Integer amount, int service) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			// A null amount falls back to 100 rows.
			pstmt.setInt(2, amount != null ? amount.intValue() : 100);
			pstmt.execute();
		}
		catch(SQLException e)
		{
			// SQLException is logged and swallowed here, so the throws clause never reports a
			// failed delete to the caller.
			logger.error(e.getMessage());
		}
		finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Calls H2's DISK_SPACE_USED function for this table; the result is read as an int below.
	 */
	private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('"+TABLE_NAME+"')";

	public static int getTableSize() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
			rs = pstmt.executeQuery();
			// -1 signals that the call returned no row.
			if(rs.next())
				return rs.getInt(1);
			else
				return -1;
		}
		finally
		{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		
	}
	public static int getTableCount() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(ROW_COUNT);
			rs = pstmt.executeQuery();
			// Returns the metadata estimate, or -1 when the table is not listed in
			// INFORMATION_SCHEMA.
			if(rs.next())
				return rs.getInt(1);
			else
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
	 * Free space on table for a specific service
	 * @param serviceId
	 * @param amount
	 * @throws SQLException
	 */
	public static void freeSpaceOnTable(Integer serviceId, Integer amount) throws SQLException
	{
		// Both arguments are required; if either is null the method returns without deleting
		// anything and without an error.
		if(amount==null || serviceId==null)
			return;
		logger.debug("Eliminazione di "+amount+" log mqtt per il servizio "+ serviceId +" per liberare spazio ");
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			// Reuses the per-service oldest-first delete with no default limit: amount=500 on a
			// service with 1200 rows removes its 500 earliest by TS_UTC and leaves 700.
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1, serviceId);
			pstmt.setInt(2, amount);
			pstmt.execute();
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Gives export code the table name; the other three overrides below return null.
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
