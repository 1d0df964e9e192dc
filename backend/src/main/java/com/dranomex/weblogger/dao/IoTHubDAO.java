package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.IoTHubLog;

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

/**
 * Every static method opens its own connection and closes it in finally. An instance is needed
 * only for IncrementallyExportable.
 */
public class IoTHubDAO extends BaseDAO implements IncrementallyExportable {

	private static final Logger logger = LoggerFactory.getLogger(IoTHubDAO.class);
	
	// Indicano il nome della tabella
	public static final String TABLE_NAME = "IOTHUB_LOGS";

	// Statements
	private static final String CREATE_IOTHUB_TABLE = 
			"CREATE TABLE IF NOT EXISTS IOTHUB_LOGS(ID_MEX VARCHAR(50) PRIMARY KEY, "
			+ "ID_ACCOUNT INT, "
			+ "MESSAGE_TEXT CLOB, "
			+ "TS_UTC TIMESTAMP);\r\n"
			+ "CREATE INDEX IF NOT EXISTS BYTIME ON IOTHUB_LOGS(TS_UTC);";	

	private static final String DELETE_OLDER_THAN =  "DELETE FROM IOTHUB_LOGS WHERE TS_UTC < ?;";	

	/**
	 * No column list, so the four parameters must follow the column order in CREATE_IOTHUB_TABLE:
	 * ID_MEX, ID_ACCOUNT, MESSAGE_TEXT, TS_UTC.
	 */
	private static final String INSERT_LOG =  "INSERT INTO IOTHUB_LOGS VALUES(?,?,?,?);";
	
	private static final String GET_LATEST_ELEMENTS =  "SELECT * FROM IOTHUB_LOGS ORDER BY TS_UTC DESC LIMIT ?;";
	private static final String GET_LATEST_ELEMENTS_BY_SERVICE =  "SELECT * FROM IOTHUB_LOGS WHERE ID_ACCOUNT= ? LIMIT ?;";
	/**
	 * The subquery picks the N newest ID_MEX across all accounts. ID_MEX is the primary key, so
	 * exactly those rows are deleted.
	 */
	private static final String DELETE_LATEST_ELEMENTS =  "DELETE FROM IOTHUB_LOGS where ID_MEX IN (SELECT ID_MEX FROM IOTHUB_LOGS ORDER BY TS_UTC DESC LIMIT ?);";
	private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE =  " DELETE from IOTHUB_LOGS where ID_ACCOUNT = ?  LIMIT ?;";
	/**
	 * Picks the N oldest rows of one account by TS_UTC ascending. A null amount means 10000.
	 */
	private static final String DELETE_OLDEST_ELEMENTS =  "DELETE FROM IOTHUB_LOGS where ID_MEX IN (SELECT ID_MEX FROM IOTHUB_LOGS WHERE ID_ACCOUNT = ? ORDER BY TS_UTC ASC LIMIT ?);";
	private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID = "DELETE FROM IOTHUB_LOGS where ID_ACCOUNT = ?";
	private static final String COUNT_ELEMENTS_BY_SERVICEID = "SELECT COUNT(*) FROM IOTHUB_LOGS where ID_ACCOUNT = ?";
	/**
	 * ROW_COUNT_ESTIMATE is the approximate count kept in H2's metadata, not an exact COUNT(*).
	 * The table name must match in upper case.
	 */
	private static final String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='IOTHUB_LOGS';";
	/**
	 * H2 returns the approximate space used by the table, in bytes.
	 */
	private static final String GET_TABLE_DISK_SPACE =  "CALL DISK_SPACE_USED('IOTHUB_LOGS')";
	
	// operazioni standard
	/**
	 * Crea la tabella di IoTHub.
	 * La tabella viene creata solo se non esiste già.
	 * @throws SQLException eccezioni di SQL
	 * 
	 */
	public static void createIoTHubLogsTableIfNotExists() throws SQLException {
		logger.debug("Creazione tabella IOTHUB_LOGS");
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	   		conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(CREATE_IOTHUB_TABLE);
	   		pstmt.execute();
	    } finally {
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	/**
	 * Elimina tutti i log dalla tabella di IoTHub.
	 * @throws SQLException
	 * 
	 */
	public static void deleteAll() throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	    	conn = H2ConnectionFactory.getInstance().getConnection();
	        // Removes the rows of every account. The number of deleted rows is logged.
	        pstmt = conn.prepareStatement("DELETE FROM IOTHUB_LOGS");
	        int numDeletedRecords = pstmt.executeUpdate();
	        logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
	    } finally {
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	/**
	 * Elimina i record più vecchi della data indicata
	 * @param date
	 * @throws SQLException
	 */
	public static void deleteRecordsOlderThan(Date date) throws SQLException {
		// A null date deletes nothing and opens no connection.
		if(date == null) return;
		logger.debug("Eliminazione dei log iothub più vecchi di " + date.toString());
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	    	conn = H2ConnectionFactory.getInstance().getConnection();
	    	// Il valore va inserito come data UTC
		    Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
	        pstmt = conn.prepareStatement(DELETE_OLDER_THAN);		   
	        // The cutoff is bound with the UTC calendar used by insertIoTHubLog, so both sides of
	        // the comparison on TS_UTC are in the same zone.
	        pstmt.setTimestamp(1, new Timestamp((date).getTime()), calUTC);
	        pstmt.execute();
	    } finally {
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	/**
	 * Inserisce liste di log nel db
	 * @param logsList
	 * @throws SQLException
	 */
	public static void insertIoTHubLog(List<IoTHubLog> logsList) throws SQLException {
		logger.debug("Inserimento logs in tabella");
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
    	conn = H2ConnectionFactory.getInstance().getConnection();
    	// Il valore va inserito come data UTC
	    Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
	    pstmt = conn.prepareStatement(INSERT_LOG);	
		// Each log adds one row to a single batch. An empty list sends an empty batch. ID_MEX is
		// the primary key, so a repeated message id makes that insert fail.
		for(IoTHubLog log : logsList) {
	    	pstmt.setString(1,log.getMessageId());
	    	pstmt.setInt(2,log.getAccountId());
	    	pstmt.setString(3,log.getPayload());
	    	// Must use the same UTC calendar as deleteRecordsOlderThan, otherwise the age cutoff
	    	// would be shifted by the zone offset against the stored TS_UTC values.
	    	pstmt.setTimestamp(4,new Timestamp(log.getTimestamp().getTime()),calUTC);
	    	pstmt.addBatch();
	    }
	    try {
	    	pstmt.executeBatch();
		} catch(SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
	        JdbcUtils.closeSilently(rs);
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
		}
	    
	}
	
	/**
	 * restituisce una lista dei log richiesta. Se non viene richiesta alcuna quantita' ritorna 100 log dei log piu' recenti
	 * @param amount l'ammontare dei log richiesti
	 * @return una lista dei log richiesta. Se non viene richiesta alcuna quantita' ritorna 100 log dei log piu' recenti
	 * @throws SQLException
	 */
	public static List<IoTHubLog> getLatestElements(Integer amount) throws SQLException {
		logger.debug("Recupero i log iothub dal db");
		List<IoTHubLog> logsList = new ArrayList<IoTHubLog>();
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {
	   		conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS);
	   		// A null amount means the 100 newest rows, newest first.
	   		pstmt.setInt(1, amount != null ? amount : 100);
	   		rs = pstmt.executeQuery();
	   		// The stored timestamp is read back with the same UTC calendar used to write it.
	   		Calendar calLOCAL = Calendar.getInstance();
	   		calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
		    while(rs.next()) {
		    		// Columns are read by position from SELECT *, which relies on the table's
		    		// column order. The CLOB length is cast to int, so a payload is read whole
		    		// only up to Integer.MAX_VALUE characters.
		    		IoTHubLog log = new IoTHubLog(rs.getString(1),rs.getInt(2),rs.getClob(3).getSubString(1, (int) rs.getClob(3).length()),rs.getTimestamp(4,calLOCAL));
		    		logsList.add(log);
		    }
		    return logsList;
	    } finally {
	        JdbcUtils.closeSilently(rs);
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	public static List<IoTHubLog> getLatestElementsByService(Integer amount, int service) throws SQLException {
		logger.debug("Recupero i log iothub dal db");
		List<IoTHubLog> logsList = new ArrayList<IoTHubLog>();
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {
	   		conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
	   		pstmt.setInt(1, service);
	   		pstmt.setInt(2, amount != null ? amount : 100);
	   		rs = pstmt.executeQuery();
	   		Calendar calLOCAL = Calendar.getInstance();
	   		calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
		    while(rs.next()) {
		    		IoTHubLog log = new IoTHubLog(rs.getString(1),rs.getInt(2),rs.getClob(3).getSubString(1, (int) rs.getClob(3).length()),rs.getTimestamp(4,calLOCAL));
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
	 * Elimina i log associati ad un particolare servizio
	 * @param serviceId l'id del servizio
	 * @throws SQLException
	 */
	public static void deleteAllElementsByServiceId(int serviceId) throws SQLException {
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
	}//end deleteAllElementsByServiceId
	
	public static int countElementsByServiceId(int serviceId) throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {
	   		conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
	   		pstmt.setInt(1, serviceId);
	   		rs = pstmt.executeQuery();
		    if(rs.next()) {
		    	int count = rs.getInt(1);
		    		return count;
		    }
		    return 0;
	    }catch(Exception e) {
	    	return 0;
	    } finally {
	        JdbcUtils.closeSilently(rs);
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	/**
	 * Elimina gli ultimi log condivisi fra tutti gli utenti
	 * @param amount il numero di log da eliminare
	 * @throws SQLException
	 */
	public static void deleteLatestElements (Integer amount) throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	    	conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS);
	   		// A null amount means 5000 rows. Each delete method has its own default.
	   		pstmt.setInt(1, amount != null ? amount : 5000);
	   		pstmt.execute();
	    } catch(SQLException e) {
	    	logger.error(e.getMessage());
	    } finally {
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	public static void deleteLatestElementsByService (Integer amount, int service) throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	    	conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
	   		pstmt.setInt(1, service);
	   		// A null amount means 100 rows of the given account.
	   		pstmt.setInt(2, amount != null ? amount : 100);
	   		pstmt.execute();
	    } catch(SQLException e) {
	    	logger.error(e.getMessage());
	    } finally {
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	/**
	 * Elimina gli X log piu' vecchi associati ad un particolare servizio
	 * @param amount
	 * @param service
	 * @throws SQLException
	 */
	public static void deleteOldestElements (Integer amount,int service) throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {
	    	conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
	   		pstmt.setInt(1, service);
	   		pstmt.setInt(2, amount != null ? amount : 10000);
	   		pstmt.execute();
	    } finally {
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	/**
	 * restituisce lo spazio su disco occupato dalla tabella dei log di iothub
	 * @return lo spazio su disco occupato dalla tabella dei log di iothub
	 * @throws SQLException
	 */
	public static int getTableSize() throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    
	    try {
	   		conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(GET_TABLE_DISK_SPACE);
	   		rs = pstmt.executeQuery();
		    if(rs.next()) {
		    		return rs.getInt(1);
		    }
		    return 0;
	    } finally {
	        JdbcUtils.closeSilently(rs);
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	/**
	 * restituisce il numero di elementi contenuti nella tabella dei log di iothub
	 * @return il numero di elementi contenuti nella tabella dei log di iothub
	 * @throws SQLException
	 */
	public static int getTableCount() throws SQLException {
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    
	    try {
	   		conn = H2ConnectionFactory.getInstance().getConnection();
	   		pstmt = conn.prepareStatement(ROW_COUNT);
	   		rs = pstmt.executeQuery();
		    if(rs.next()) {
		    		return rs.getInt(1);
		    }
		    // -1 means no metadata row matched the table name, which keeps it apart from an empty
		    // table reporting 0.
		    return -1;
	    } finally {
	        JdbcUtils.closeSilently(rs);
	        JdbcUtils.closeSilently(pstmt);
	        JdbcUtils.closeSilently(conn);
	    }
	}
	
	// implementazione di IncrementallyExportable
	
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
