package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.BackupData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * These are static helpers. Each call opens its own connection from H2ConnectionFactory and closes
 * it before returning.
 */
public abstract class BackupDataDAO extends BaseDAO {
	private static final Logger logger = LoggerFactory.getLogger(BackupDataDAO.class);

	private static final String SELECT_LAST_BACKUPPED_RECORD_ID = "SELECT MAX(RECORD_ID) FROM BACKUP_DATA WHERE TABLE_NAME = ? AND BACKUP_TYPE = ?";
	/**
	 * _ROWID_ is H2's internal row key. The query returns NULL when no LOG_DATA row has a
	 * timestamp at or after the given instant.
	 */
	private static final String SELECT_FIRST_RECORD_ID_TO_BACKUP = "SELECT MIN(_ROWID_) FROM LOG_DATA where LOG_TIMESTAMP >= ?";
	private static final String INSERT_BACKUP = "INSERT INTO BACKUP_DATA (TABLE_NAME, RECORD_ID, BACKUP_DATE, BACKUP_TYPE) VALUES (?, ?, ?, ?)";

	public static final String TABLE_NAME = "BACKUP_DATA";

	/**
	 * Recupera l'id dell'ultimo record su cui è stato effettuato il backup
	 *
	 * @param backupType
	 *            tipo di backup
	 * @param tableName
	 *            indica quale tabella viene backuppata
	 * @return Long indicante l'id dell'ultimo dato backuppato
	 * @throws SQLException
	 */
	public static Long getLastBackuppedRecordId(short backupType, String tableName) throws SQLException {
		logger.debug("Recupero ID ultimo record backuppato di tipo {} per la tabella {}", backupType, tableName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(SELECT_LAST_BACKUPPED_RECORD_ID);
			pstmt.setString(1, tableName);
			pstmt.setShort(2, backupType);
			rs = pstmt.executeQuery();

			// MAX always returns exactly one row, holding NULL when nothing matches, so next() is
			// true even with no backups.
			rs.next();
			Long id = rs.getLong(1);
			// getLong returns 0 for SQL NULL, so wasNull is what tells "no backup yet" apart from
			// a real id 0.
			if (rs.wasNull()) {
				logger.debug("Nessun record backuppato");
				return null;
			} else {
				logger.debug("ID ultimo record backuppato {}", id);
				return id;
			}
		} finally {
			// Resources are closed in reverse order of opening. A close failure is swallowed so it
			// cannot hide the exception from the query.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Cancella tutti i dati relativi ai backup
	 *
	 * @throws SQLException
	 */
	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM BACKUP_DATA");

			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Recupera l'id del primo record di LOG_DATA con timestamp successivo o
	 * uguale alla data indicata
	 *
	 * @param backupType
	 *            tipo di backup
	 * @param tableName
	 *            indica quale tabella viene backuppata
	 * @param date
	 *            data in millisecondi da cui partire
	 * @return Long indicante l'id del primo record da backuppare, null se
	 *         assente
	 * @throws SQLException
	 */
	public static Long getFirstRecordIdToBackup(short backupType, String tableName, Long date) throws SQLException {
		logger.debug("Recupero primo id da backuppare", backupType, tableName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(SELECT_FIRST_RECORD_ID_TO_BACKUP);
			// The date is epoch milliseconds and must not be null, because unboxing it into the
			// Timestamp would throw NullPointerException.
			pstmt.setTimestamp(1, new Timestamp(date));
			rs = pstmt.executeQuery();

			rs.next();
			Long id = rs.getLong(1);
			if (rs.wasNull()) {
				logger.debug("Nessun record backuppato");
				return null;
			} else {
				logger.debug("ID ultimo record backuppato {}", id);
				return id;
			}
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Salva nel db i dati relativi ad un nuovo backup
	 *
	 * @param backupData
	 *            i dati del backup da salvare
	 * @throws SQLException
	 */
	public static void insertBackupData(BackupData backupData) throws SQLException {
		logger.debug("Inserimento dati nuovo backup di tipo {} per la tabella {}", backupData.getBackupType(), backupData.getTableName());

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_BACKUP);
			pstmt.setString(1, backupData.getTableName());
			pstmt.setLong(2, backupData.getRecordId());
			// The backup date must be non-null. Only its millisecond value is stored.
			pstmt.setTimestamp(3, new java.sql.Timestamp(backupData.getBackupDate().getTime()));
			pstmt.setShort(4, backupData.getBackupType());
			pstmt.executeUpdate();

		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
}
