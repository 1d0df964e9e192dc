package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.ThingworxLog;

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
 * 
 *         Classe DAO per la gestione dei log Thingworx. I
 *         dati sono salvati sul DB H2 in una tabella chiamata THINGWORX_LOGS
 *
 */

public class ThingworxDAO extends BaseDAO implements IncrementallyExportable {

	/**
	 * Every method is static and opens and closes its own connection from H2ConnectionFactory, so
	 * no connection is kept between calls.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ThingworxDAO.class);

	public static final String TABLE_NAME = "THINGWORX_LOGS";

	/**
	 * The BYTIME index on TS_UTC serves every ORDER BY TS_UTC and the TS_UTC < ? delete.
	 */
	private static final String CREATE_THINGWORX_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(ID_MEX VARCHAR(50) PRIMARY KEY, ID_ACCOUNT INT, MESSAGE_TEXT CLOB, TS_UTC TIMESTAMP);\r\n"
			+ "CREATE INDEX IF NOT EXISTS BYTIME ON " + TABLE_NAME + "(TS_UTC);";
	private static final String DELETE_OLDER_THAN = "DELETE FROM " + TABLE_NAME + " WHERE TS_UTC < ?;";
	private static final String INSERT_LOG = "INSERT INTO " + TABLE_NAME + " VALUES(?,?,?,?);";
	private static final String GET_LATEST_ELEMENTS = "SELECT * FROM " + TABLE_NAME + " ORDER BY TS_UTC DESC LIMIT ?;";
	private static final String GET_LATEST_ELEMENTS_BY_SERVICE = "SELECT * FROM " + TABLE_NAME
			+ " WHERE ID_ACCOUNT= ? LIMIT ?;";
	private static final String DELETE_LATEST_ELEMENTS = "DELETE FROM " + TABLE_NAME
			+ " where ID_MEX IN (SELECT ID_MEX FROM " + TABLE_NAME + " ORDER BY TS_UTC DESC LIMIT ?);";
	private static final String DELETE_LATEST_ELEMENTS_BY_SERVICE = " DELETE from " + TABLE_NAME
			+ " where ID_ACCOUNT = ?  LIMIT ?;";
	private static final String DELETE_OLDEST_ELEMENTS = "DELETE FROM " + TABLE_NAME
			+ " where ID_MEX IN (SELECT ID_MEX FROM " + TABLE_NAME
			+ " WHERE ID_ACCOUNT = ? ORDER BY TS_UTC ASC LIMIT ?);";
	private static final String DELETE_ALL_ELEMENTS_BY_SERVICEID = "DELETE FROM " + TABLE_NAME
			+ " where ID_ACCOUNT = ?";

	private static final String COUNT_ELEMENTS_BY_SERVICEID = "SELECT COUNT(*) FROM " + TABLE_NAME
			+ " where ID_ACCOUNT = ?";

	/**
	 * ROW_COUNT_ESTIMATE is an estimate, not an exact count. The name is compared as an uppercase
	 * literal, matching how H2 stores unquoted identifiers.
	 */
	private static final String ROW_COUNT = "select ROW_COUNT_ESTIMATE from INFORMATION_SCHEMA.TABLES where TABLE_NAME ='"
			+ TABLE_NAME + "';";

	/**
	 * The table name is written out here instead of built from TABLE_NAME, so both must be renamed
	 * together.
	 */
	private static final String GET_TABLE_DISK_SPACE = "CALL DISK_SPACE_USED('THINGWORX_LOGS')";

	/**
	 * Crea la tabella su db se non esiste <br />
	 * La tabella viene creata con le seguenti caratteristiche: <br />
	 * <table>
	 * <tr>
	 * <td>ID_MEX:</td>
	 * <td>VARCHAR(50)</td>
	 * </tr>
	 * <tr>
	 * <td>ID_ACCOUNT:</td>
	 * <td>INT</td>
	 * </tr>
	 * <tr>
	 * <td>MESSAGE_TEXT:</td>
	 * <td>CLOB</td>
	 * </tr>
	 * <tr>
	 * <td>TS_UTC:</td>
	 * <td>TIMESTAMP</td>
	 * </tr>
	 * </table>
	 * 
	 * Inoltre viene come PRIMARY KEY il campo ID_MEX <br />
	 * Viene anche creato l'index BYTIME per ottemiziare le ricerche e le
	 * eliminazioni SQL per data. <br />
	 * 
	 * @throws SQLException
	 */

	public static void createThingworxLogsTableIfNotExists() throws SQLException {
		logger.debug("Creazione tabella " + TABLE_NAME);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {

			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CREATE_THINGWORX_TABLE);
			pstmt.execute();
		} finally {
			// The statement is closed before its connection, and closeSilently keeps a close
			// failure from hiding the original exception.
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Cancella tutti i record dalla tabella
	 * 
	 * @throws SQLException
	 */

	public static void deleteAll() throws SQLException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {

			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
			// The number of deleted rows is logged so an emptied table leaves a trace.
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);

		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Cancella tutti i record da database piu' vecchi della data indicata.
	 * 
	 * @param date
	 *            data minima di cui cancellare i record
	 * @throws SQLException
	 *             eccezione in caso di errore in cancellazione
	 */

	public static void deleteRecordsOlderThan(Date date) throws SQLException {
		// A null date deletes nothing and opens no connection.
		if (date == null) {
			return;
		}
		logger.debug("Eliminazione dei log " + ThingworxDAO.TABLE_NAME + " più vecchi di " + date.toString());
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {

			conn = H2ConnectionFactory.getInstance().getConnection();

			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			pstmt = conn.prepareStatement(DELETE_OLDER_THAN);
			// The cutoff is bound with a UTC calendar, the same one insertThingworxLog uses to
			// write TS_UTC. If either side changes its calendar, the cutoff shifts by the zone
			// offset and the wrong rows are deleted.
			pstmt.setTimestamp(1, new Timestamp(date.getTime()), calUTC);
			pstmt.execute();

		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Inserisce una lista di log su database
	 * 
	 * @param logsList
	 *            la lista degli oggetti che incapsulano i dati dei log da inserire
	 * @throws SQLException
	 *             eccezione in caso di errore nell'inserimento
	 */

	public static void insertThingworxLog(List<ThingworxLog> logsList) throws SQLException {
		logger.debug("Inserimento logs in tabella");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
		conn = H2ConnectionFactory.getInstance().getConnection();

		Calendar calUTC = Calendar.getInstance();
		calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		pstmt = conn.prepareStatement(INSERT_LOG);

		// All rows go into one batch, and that batch is executed once after the loop.
		for (ThingworxLog log : logsList) {
			pstmt.setString(1, log.getMessageId());
			pstmt.setInt(2, log.getAccountId());
			pstmt.setString(3, log.getPayload());
			// TS_UTC is written through a UTC calendar. Any query that compares against it must
			// bind its timestamps the same way.
			pstmt.setTimestamp(4, new Timestamp(log.getTimestamp().getTime()), calUTC);
			pstmt.addBatch();
		}

			pstmt.executeBatch();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return;
	}

	/**
	 * Recupera gli ultimi n campi dalla tabella Thingworx_logs
	 * 
	 * @param amount
	 *            numero dei record da recuperare. Se null ne recupera 100
	 * @return lista dei record da recuperare
	 * @throws SQLException
	 *             eccezione in caso di errore nel recupero
	 */

	public static List<ThingworxLog> getLatestElements(Integer amount) throws SQLException {
		logger.debug("Recupero i log " + ThingworxDAO.TABLE_NAME + " dal db");
		List<ThingworxLog> logsList = new ArrayList<ThingworxLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS);
			// A null amount falls back to 100, newest first because of the DESC order.
			pstmt.setInt(1, (amount != null) ? amount : 100);
			rs = pstmt.executeQuery();
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (rs.next()) {
				ThingworxLog log = new ThingworxLog(rs.getString(1), rs.getInt(2),
						rs.getClob(3).getSubString(1, (int) rs.getClob(3).length()),

						rs.getTimestamp(4, calLOCAL));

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
	 * Recupera n record dalla tabella Thingworx_logs relativi ad un certo
	 * servizio
	 * 
	 * @param amount
	 *            numero dei record da recuperare. Se null ne recupera 100
	 * @param service
	 *            il servizio di cui recuperare i record
	 * @return lista dei record da recuperare
	 * @throws SQLException
	 *             eccezione in caso di errore nel recupero
	 */

	public static List<ThingworxLog> getLatestElementsByService(Integer amount, int service) throws SQLException {
		logger.debug("Recupero i log " + ThingworxDAO.TABLE_NAME + " dal db");
		List<ThingworxLog> logsList = new ArrayList<ThingworxLog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(GET_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			// A null amount falls back to 100 rows for the given account.
			pstmt.setInt(2, (amount != null) ? amount : 100);
			rs = pstmt.executeQuery();
			Calendar calLOCAL = Calendar.getInstance();
			calLOCAL.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (rs.next()) {
				ThingworxLog log = new ThingworxLog(rs.getString(1), rs.getInt(2),
						rs.getClob(3).getSubString(1, (int) rs.getClob(3).length()),

						rs.getTimestamp(4, calLOCAL));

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
	 * Elimina tutti i record associati ad un dato servizio
	 * 
	 * @param serviceId
	 *            il serviceId di cui eliminare i record
	 * 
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
	}

	/**
	 * Conta tutti i record associati ad un dato servizio
	 * 
	 * @param serviceId
	 *            il serviceId di cui contare i record
	 * @return numero di record, oppure 0 in caso di errore
	 * @throws SQLException
	 */

	public static int countElementsByServiceId(int serviceId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(COUNT_ELEMENTS_BY_SERVICEID);
			pstmt.setInt(1, serviceId);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				// Zero comes back both when the account has no rows and when any exception occurs,
				// so callers cannot tell the two apart.
				return rs.getInt(1);
			}

		} catch (Exception e) {
			// Every exception, not only SQLException, ends here as a count of 0.
			return 0;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return 0;

	}

	/**
	 * Cancella gli ultimi N elementi dalla tabella THINGWORX_LOGS
	 * 
	 * @param amount
	 *            numero dei record da cancellare. Se null ne cancella 5000
	 * @throws SQLException
	 */

	public static void deleteLatestElements(Integer amount) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS);
			// A null amount falls back to 5000. An SQLException is only logged, so callers see no
			// exception from this method.
			pstmt.setInt(1, (amount != null) ? amount : 5000);
			pstmt.execute();
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Cancella N elementi dalla tabella THINGWORX_LOGS relativi ad
	 * un certo servizio
	 * 
	 * @param amount
	 *            numero dei record da cancellare. Se null ne cancella 100
	 * @throws SQLException
	 */
	public static void deleteLatestElementsByService(Integer amount, int service) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_LATEST_ELEMENTS_BY_SERVICE);
			pstmt.setInt(1, service);
			// A null amount falls back to 100. An SQLException is only logged and not rethrown.
			pstmt.setInt(2, (amount != null) ? amount : 100);
			pstmt.execute();
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Cancella i primi N elementi dalla tabella THINGWORX_LOGS relativi ad un
	 * certo servizio
	 * 
	 * @param amount
	 *            numero dei record da cancellare. Se null ne cancella 10000
	 * @throws SQLException
	 */
	public static void deleteOldestElements(Integer amount, int service) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_OLDEST_ELEMENTS);
			pstmt.setInt(1, service);
			// A null amount falls back to 10000. Unlike the other limited deletes, errors here
			// reach the caller.
			pstmt.setInt(2, (amount != null) ? amount : 10000);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Torna lo spazio su disco occupato dalla tabella THINGWORX_LOGS
	 * 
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
			if (rs.next()) {
				return rs.getInt(1);
			}
			// Zero is returned when the call yields no row.
			return 0;

		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Torna numero stimato di record di THINGWORX_LOGS
	 * 
	 * @return numero di record, oppure -1 se la tabella non viene trovata
	 * 
	 * @throws SQLException
	 * 
	 */

	public static int getTableCount() throws SQLException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(ROW_COUNT);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				// No INFORMATION_SCHEMA row means the table does not exist, which is reported as
				// -1.
				return rs.getInt(1);
			} else
				return -1;

		} finally {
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
