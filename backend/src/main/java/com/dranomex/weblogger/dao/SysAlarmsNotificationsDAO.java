package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.bean.SysAlarmNotificationData;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO per la tabella contente le notifiche effettive di allarme
 */
public class SysAlarmsNotificationsDAO extends BaseDAO implements IncrementallyExportable {

	private static final Logger logger = LoggerFactory.getLogger(SysAlarmsNotificationsDAO.class);
	
	/**
	 * Nome della tabella contenente le notifiche di allarme
	 */
	public static final String TABLE_NAME = "SYS_ALARMS_NOTIFICATIONS";
	
	/**
	 * Query di selezione dei dati compresi in un intervallo di valori dell'id
	 */
	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM SYS_ALARMS_NOTIFICATIONS WHERE NOTIFICATION_ID BETWEEN ";
	
	/**
	 * Query di selezione dei dati minori o uguali ad uno specificato
	 */
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM SYS_ALARMS_NOTIFICATIONS WHERE NOTIFICATION_ID <= ";
	
	/**
	 * Query di selezione del valore massimo dell'id nella tabella
	 */
	private static final String SELECT_MAX_ID = "SELECT MAX(NOTIFICATION_ID) FROM SYS_ALARMS_NOTIFICATIONS";
	
	/**
	 * Rows already marked as notified keep IGNORE unchanged. Only pending notifications are
	 * affected.
	 */
	private static final String IGNORE_ALL_UNNOTIFIED_SQL = "UPDATE SYS_ALARMS_NOTIFICATIONS SET IGNORE=TRUE WHERE NOTIFIED=FALSE";
	
	private static final String SET_NOTIFIED_SQL = "UPDATE SYS_ALARMS_NOTIFICATIONS SET NOTIFIED=TRUE, NOTIFICATION_TIMESTAMP=? WHERE NOTIFICATION_ID=?";
	
	/**
	 * IGNORE=FALSE leaves out rows flagged by ignoreAllUnnotified, so those are never picked up
	 * again even though NOTIFIED is still false.
	 */
	private static final String SELECT_UNNOTIFIED_GROUP_ALARMS_SQL = "SELECT N.NOTIFICATION_ID, A.ALARM_CODE, A.ERROR_MSG, A.EVENT_TIMESTAMP "
			+ "FROM SYS_ALARMS_NOTIFICATIONS AS N INNER JOIN SYS_ALARMS AS A "
			+ "ON N.SYS_ALARM_PK=A.SYS_ALARM_PK " 
			+ "WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND IGNORE=FALSE;";
	
	/**
	 * The NUM_SEND limit is inclusive: with maxSend 2, notifications with 0, 1 or 2 recorded
	 * attempts are all returned.
	 */
	private static final String SELECT_UNNOTIFIED_GROUP_ALARMS_WMAXSEND_SQL = "SELECT N.NOTIFICATION_ID, A.ALARM_CODE, A.ERROR_MSG, A.EVENT_TIMESTAMP "
			+ "FROM SYS_ALARMS_NOTIFICATIONS AS N INNER JOIN SYS_ALARMS AS A "
			+ "ON N.SYS_ALARM_PK=A.SYS_ALARM_PK " 
			+ "WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND IGNORE=FALSE AND N.NUM_SEND<=?;";
	
	/**
	 * A new notification starts with zero attempts, not notified and not ignored, so both
	 * unnotified queries pick it up right away. NOTIFICATION_ID is not set here.
	 */
	private static final String INSERT_NOTIFICATION_SQL = "INSERT INTO SYS_ALARMS_NOTIFICATIONS "
			+ "(SYS_ALARM_PK, NOTIFIER_TYPE, NUM_SEND, NOTIFIED, IGNORE) "
			+ "VALUES(?,?,0,FALSE,FALSE)";
	
	private static final String INCREMENT_NUM_SEND = "UPDATE SYS_ALARMS_NOTIFICATIONS SET NUM_SEND=NUM_SEND+1 WHERE NOTIFICATION_ID=?";
	
	/**
	 * Recupera la lista di allarmi per cui serve inviare una notifica
	 * 
	 * @param notifierType	Tipo di notificatore delle notifiche da recuperare
	 * @return	Lista di valori associati alle notifiche
	 * @throws	SQLException In caso di errori sul database
	 */
	public static List<SysAlarmNotificationData> getNotNotifiedAlarms(String notifierType) throws SQLException {
		logger.debug("Ritorno lista allarmi non notificati");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_GROUP_ALARMS_SQL);
			// Seleziona le notifiche non ignorate e non notificate del tipo di notificatore indicato
			pstmt.setString(1, notifierType);
			rs = pstmt.executeQuery();
			// The list must be built inside the try block, because the finally block closes the
			// result set.
			return createNotificationDataList(rs);
		} finally {
			// Resources are closed in reverse order of opening, even when the query throws.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Cancella tutti i record della tabella
	 * @throws SQLException 
	 */
	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// All rows are deleted, including notifications that have not been sent yet.
			pstmt = conn.prepareStatement("DELETE FROM SYS_ALARMS_NOTIFICATIONS");
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Recupera la lista di allarmi per cui serve inviare una notifica
	 * 
	 * @param notifierType	Tipo di notificatore delle notifiche da recuperare
	 * @param maxSend	Numero massimo di tentativi di invio già effettuati
	 * @return	Lista di valori associati alle notifiche
	 * @throws	SQLException In caso di errori sul database
	 */
	public static List<SysAlarmNotificationData> getNotNotifiedAlarms(String notifierType, int maxSend) throws SQLException {
		logger.debug("Ritorno lista allarmi non notificati");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_GROUP_ALARMS_WMAXSEND_SQL);
			// Seleziona le notifiche non ignorate e non notificate con al massimo maxSend tentativi di invio
			pstmt.setString(1, notifierType);
			pstmt.setInt(2, maxSend);
			rs = pstmt.executeQuery();
			return createNotificationDataList(rs);
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Imposta come da notificare l'allarme specificato
	 * 
	 * @param sysAlarmPK La chiave dell'allarme da notificare
	 * @param notifierType Il tipo di notificatore
	 * @throws SQLException in caso di errori nell'accesso al database
	 */
	public static void insertNotification(long sysAlarmPK, String notifierType) throws SQLException {
		logger.info("Impostazione richiesta di notifica per l'allarme {}", sysAlarmPK);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INSERT_NOTIFICATION_SQL);
			pstmt.setLong(1, sysAlarmPK);
			pstmt.setString(2, notifierType);
			pstmt.execute();
			
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Imposta tutte le notifiche non ancora inviate come da ignorare
	 * 
	 * @throws	SQLException in caso di errori nell'accesso al database
	 */
	public static void ignoreAllUnnotified() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			// Imposta come da ignorare tutte le notifiche non ancora inviate
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(IGNORE_ALL_UNNOTIFIED_SQL);
			int numNotificationClosed = pstmt.executeUpdate();
			logger.debug("{} notifiche allarmi di sistema ignorate", numNotificationClosed);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Imposta l'allarme come notificato
	 * 
	 * @param notificationId	L'id della notifica dell'allarme
	 * @param notificationDate	La data di notifica dell'allarme
	 * @throws SQLException	in caso di errori nell'accesso al database
	 */
	public static void setNotified(long notificationId, Date notificationDate) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SET_NOTIFIED_SQL);
			// A null notificationDate throws a NullPointerException here, before any update runs.
			// The Timestamp keeps millisecond precision.
			pstmt.setTimestamp(1, new Timestamp(notificationDate.getTime()));
			pstmt.setLong(2, notificationId);
			// An unknown notificationId updates zero rows and raises no error.
			pstmt.executeUpdate();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Imposta un tentativo di invio per l'allarme specificato
	 * 
	 * @param notificationId	L'identificativo della notifica di allarme
	 * @throws SQLException	in caso di errori sull'accesso al database
	 */
	public static void incrementNumSend(long notificationId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(INCREMENT_NUM_SEND);
			pstmt.setLong(1, notificationId);
			// An unknown notificationId updates zero rows and raises no error.
			pstmt.executeUpdate();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}	
	
	
	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.dao.backup.IncrementallyExportable#getDataSelectionQuery(long)
	 */
	@Override
	public String getDataSelectionQuery(long lastRecordIdToSync) {
		// The bound is inclusive: id 20 selects every row up to and including 20.
		return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.dao.backup.IncrementallyExportable#getDataSelectionQuery(long, long)
	 */
	@Override
	public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync) {
		// BETWEEN includes both ends: ids 10 and 20 select rows 10 through 20. The bounds are long
		// values appended directly to the SQL text.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.dao.backup.IncrementallyExportable#getLastRecordId()
	 */
	@Override
	public Long getLastRecordId() throws SQLException {
		logger.debug("Ricerco l'id dell'ultimo record");
		Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            stmt = conn.createStatement();
            // An aggregate MAX without GROUP BY always returns exactly one row, so the next() call
            // needs no check. On an empty table that single row holds NULL.
            rs = stmt.executeQuery(SELECT_MAX_ID);
            // Sposta il cursore sul primo record, che contiene il max
            rs.next();
            // getLong turns NULL into 0, so wasNull is the only thing that tells an empty table
            // (returned as null) apart from a real maximum id of 0.
            Long lastId = rs.getLong(1);
            if (!rs.wasNull()) {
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
	
	/**
	 * Crea la lista di allarmi da notificare contenendo i record nel result set.
	 * 
	 * @param rs	Il <code>ResultSet</code> su cui creare la lista di allarmi. Il cursore dovrà essere posizionato prima del primo risultato.
	 * @return	La lista di allarmi da notificare
	 * @throws SQLException	In caso di errori nell'accesso al database
	 */
	private static List<SysAlarmNotificationData> createNotificationDataList(ResultSet rs) throws SQLException {
		// Lista in cui inserire i record
		List<SysAlarmNotificationData> notificationData = new LinkedList<SysAlarmNotificationData>();
		// The column indexes follow the order of the SELECT list in the unnotified queries. When
		// no rows match, an empty list is returned, not null.
		while (rs.next()) {
			long notificationId = rs.getLong(1);
			// ALARM_CODE is read as a short, so codes must fit its range.
			short alarmCode = rs.getShort(2);
			String alarmMsg = rs.getString(3);
			Date alarmDate = rs.getTimestamp(4);
			notificationData.add(new SysAlarmNotificationData(notificationId, alarmCode, alarmMsg, alarmDate));
		}	
		return notificationData;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
