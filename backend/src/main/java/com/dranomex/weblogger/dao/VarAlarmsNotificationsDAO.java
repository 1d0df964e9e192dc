package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.bean.AlarmNotificationData;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO per tabella delle notifiche degli allarmi.
 *
 */
public class VarAlarmsNotificationsDAO extends BaseDAO implements IncrementallyExportable {

	private static final Logger logger = LoggerFactory.getLogger(VarAlarmsNotificationsDAO.class);
	
	public static final String TABLE_NAME = "VAR_ALARMS_NOTIFICATIONS";

	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM VAR_ALARMS_NOTIFICATIONS WHERE NOTIFICATION_ID BETWEEN ";
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM VAR_ALARMS_NOTIFICATIONS WHERE NOTIFICATION_ID <= ";

	private static final String SELECT_MAX_ID = "SELECT MAX(NOTIFICATION_ID) FROM VAR_ALARMS_NOTIFICATIONS";

	private static final String IGNORE_ALL_UNNOTIFIED_SQL = "UPDATE VAR_ALARMS_NOTIFICATIONS SET IGNORE=TRUE WHERE NOTIFIED=FALSE";

	private static final String SET_NOTIFIED_SQL = "UPDATE VAR_ALARMS_NOTIFICATIONS SET NOTIFIED=TRUE, NOTIFICATION_TIMESTAMP=? " +
			"WHERE NOTIFICATION_ID=?";

	private static final String SELECT_UNNOTIFIED_GROUP_ALARMS_SQL = "SELECT N.NOTIFICATION_ID, A.DEVICE_DESC, A.VARIABLE_DESC, " +
			"A.ALARM_DESC, A.EVENT_TIMESTAMP, A.ALARM_STATE " +
			"FROM VAR_ALARMS_NOTIFICATIONS AS N " + 
			"INNER JOIN VAR_ALARMS AS A " +
			"ON N.ALARM_PK=A.ALARM_PK " +
			"WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND IGNORE=FALSE;";

	private static final String SELECT_UNNOTIFIED_GROUP_ALARMS_WMAXSEND_SQL = "SELECT N.NOTIFICATION_ID, A.DEVICE_DESC, A.VARIABLE_DESC, " +
			"A.ALARM_DESC, A.EVENT_TIMESTAMP, A.ALARM_STATE " +
			"FROM VAR_ALARMS_NOTIFICATIONS AS N " + 
			"INNER JOIN VAR_ALARMS AS A " +
			"ON N.ALARM_PK=A.ALARM_PK " +
			"WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND IGNORE=FALSE AND N.NUM_SEND<=?;";

	private static final String INSERT_NOTIFICATION_SQL = "INSERT INTO VAR_ALARMS_NOTIFICATIONS (ALARM_PK, NOTIFIER_TYPE, NUM_SEND, NOTIFIED, IGNORE) " + 
			"VALUES(?,?,0,FALSE,FALSE)";

	private static final String INCREMENT_NUM_SEND = "UPDATE VAR_ALARMS_NOTIFICATIONS SET NUM_SEND=NUM_SEND+1 WHERE NOTIFICATION_ID=?";

	private static final String DELETE_WHERE_ALARM_PK = "DELETE FROM VAR_ALARMS_NOTIFICATIONS WHERE ALARM_PK = ?";

	public static void deleteWhereAlarmPKIn(Collection<Long> alarmPKs) throws SQLException {
		// An empty collection returns before any connection is opened.
		if (alarmPKs.isEmpty()) {
			logger.debug("Nessun record da eliminare in {}", TABLE_NAME);
			return;
		}
		
		logger.debug("Eliminazione record in base al campo ALARM_PK");
		
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(DELETE_WHERE_ALARM_PK);
			for (Long pk : alarmPKs) {
				pstmt.setObject(1, pk);
				pstmt.addBatch();
			}
			// The batch runs one statement per element, so the array length equals the collection
			// size, duplicates included. Each entry holds the rows that statement deleted, and a
			// repeated PK deletes nothing the second time.
			int[] deletedCount = pstmt.executeBatch();
			logger.debug("Eliminati {} record/s", deletedCount.length);
		} finally {
			// Each method opens its own connection and closes it in finally, after the statement,
			// so every call is a separate unit of work.
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Elimina tutti i record della tabella.
	 * 
	 * @throws SQLException
	 */
	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement("DELETE FROM VAR_ALARMS_NOTIFICATIONS");
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Estrae le informazioni per le notifiche degli allarmi non ancora notificati
	 * nel gruppo con il tipo di notificatore indicato.
	 * 
	 * @param notifierType tipo di notificatore degli allarmi da estrarre
	 * @return lista di informazioni degli allarmi da notificare (lista vuota se nessun allarme non ancora notificato)
	 * @throws SQLException in caso di errore nell'estrazione dal database
	 */
	public static List<AlarmNotificationData> getNotNotifiedAlarms(String notifierType) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_GROUP_ALARMS_SQL);
			pstmt.setString(1, notifierType);
			rs = pstmt.executeQuery();

			return createNotificationDataList(rs);
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Estrae le informazioni per le notifiche degli allarmi non ancora notificati
	 * nel gruppo con il tipo di notificatore indicato.
	 * 
	 * @param notifierType tipo di notificatore degli allarmi da estrarre
	 * @param maxSend numero di tentativi di notifica limite: se un allarme è stato tentato di notificare
	 * 	più volte di quante indicate, l'allarme non viene estratto
	 * @return lista di informazioni degli allarmi da notificare (lista vuota se nessun allarme non ancora notificato)
	 * @throws SQLException in caso di errore nell'estrazione dal database
	 */
	public static List<AlarmNotificationData> getNotNotifiedAlarms(String notifierType, int maxSend) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_GROUP_ALARMS_WMAXSEND_SQL);
			pstmt.setString(1, notifierType);
			// NUM_SEND<=? is inclusive. With maxSend 2, rows with NUM_SEND 0, 1 and 2 are
			// returned. After the third increment NUM_SEND is 3 and the row is no longer
			// extracted.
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
	 * Inserisce un record di notifica per l'allarme indicato.
	 * 
	 * @param alarmPK chiave primaria dell'allarme da notificare
	 * @param notifierType tipo di notificatore utilizzato per notificare l'allarme
	 * @throws SQLException in caso di errore nella registrazione dell'allarme
	 */
	public static void insertNotification(long alarmPK, String notifierType) throws SQLException {
		logger.info("Impostazione richiesta di notifica per l'allarme {}", alarmPK);
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			
			// NUM_SEND starts at 0 and both flags are false, so the new row matches both
			// unnotified queries at once. NOTIFICATION_ID is not supplied here.
			pstmt = conn.prepareStatement(INSERT_NOTIFICATION_SQL);
			pstmt.setLong(1, alarmPK);
			pstmt.setString(2, notifierType);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Imposta tutti gli allarmi ancora non notificati a "ignorati" per impedirne la notifica.
	 *  
	 * @throws SQLException in caso di errore nella registrazione
	 */
	public static void ignoreAllUnnotified() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			
			pstmt = conn.prepareStatement(IGNORE_ALL_UNNOTIFIED_SQL);
			// This applies to every notifier type. Ignored rows stay in the table but are excluded
			// by the IGNORE=FALSE filter in both select queries.
			int numNotificationClosed = pstmt.executeUpdate();
			logger.debug("{} notifiche ignorate", numNotificationClosed);
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Imposta una notifica a "notificata".
	 * 
	 * @param notificationId id della notifica
	 * @param notificationDate data e ora dell'avvenuta notifica
	 * @throws SQLException in caso di errore nella registrazione sul database
	 */
	public static void setNotified(long notificationId, Date notificationDate) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			
			pstmt = conn.prepareStatement(SET_NOTIFIED_SQL);
			// A null notificationDate throws NullPointerException here, before any update runs. An
			// id that matches no row updates nothing and raises no error.
			pstmt.setTimestamp(1, new Timestamp(notificationDate.getTime()));
			pstmt.setLong(2, notificationId);
			pstmt.executeUpdate();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Incrementa di 1 il numero di invii di una notifica.
	 * @param notificationId id della notifica
	 * @throws SQLException in caso di errore nella registrazione
	 */
	public static void incrementNumSend(long notificationId) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			
			pstmt = conn.prepareStatement(INCREMENT_NUM_SEND);
			pstmt.setLong(1, notificationId);
			// An unknown id updates zero rows without error. The count checked by the maxSend
			// query only grows through this call.
			pstmt.executeUpdate();
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	@Override
	public String getDataSelectionQuery(long lastRecordIdToSync) {
		// The bound is inclusive, so the record with exactly that id is exported.
		return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
	}

	@Override
	public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync) {
		// BETWEEN includes both bounds, so 10 and 20 select ids 10 through 20, eleven ids if
		// contiguous. The bounds are long values, so only digits and a sign reach the SQL text.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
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
			// An aggregate without GROUP BY always yields exactly one row. On an empty table MAX
			// is NULL, getLong returns 0, and wasNull turns that into a null result, so null means
			// "no records" rather than id 0.
			rs.next();
			Long lastId = rs.getLong(1);

			if (!rs.wasNull()) {
				return lastId;
			}
			return null;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Metodo di servizio per creare la lista di dati di notifica a partire dal resultset
	 * delle notifiche.
	 * 
	 * @param rs resultset da cui estrarre i dati
	 * @return lista dei dati
	 * @throws SQLException in caso di errore nella lettura dal resultset
	 */
	private static List<AlarmNotificationData> createNotificationDataList(ResultSet rs) throws SQLException {
		// The column indexes read below must match the SELECT list order shared by both unnotified
		// queries. The list keeps the result set order, and with no ORDER BY that order is
		// whatever the database returns. An empty result gives an empty list, never null.
		List<AlarmNotificationData> notificationData = new LinkedList<>();
		
		while (rs.next()) {
			long notificationId = rs.getLong(1);
			String deviceDescription = rs.getString(2);
			String variableDescription = rs.getString(3);
			String alarmDescription = rs.getString(4);
			Date alarmDate = rs.getTimestamp(5);
			// A NULL ALARM_STATE reads as false, following JDBC getBoolean. A NULL EVENT_TIMESTAMP
			// gives a null date.
			boolean alarmState = rs.getBoolean(6);
			
			AlarmNotificationData alarmNotificationData = new AlarmNotificationData(notificationId,
					deviceDescription, variableDescription, alarmDescription, alarmDate, alarmState);
			notificationData.add(alarmNotificationData);
		}
		
		return notificationData;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
