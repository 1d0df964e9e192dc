/*
 * Keeps per-notifier notification requests for device alarms in the DEV_ALARMS_NOTIFICATIONS table
 * and reads pending ones joined to DEV_ALARMS for the alarm details. A row is created by
 * insertNotification with zero sends, not notified and not ignored. It is then picked up by a
 * getNotNotifiedAlarms overload for its notifier type, and leaves that pending set once
 * setNotified or ignoreAllUnnotified flags it. Every method takes its own connection from
 * H2ConnectionFactory and closes it in its finally block, so no connection or transaction is
 * shared between calls. The instance methods serve IncrementallyExportable by building id-range
 * SELECTs and reporting the highest NOTIFICATION_ID.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.bean.DeviceAlarmNotificationData;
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
 * DAO secondario per le notifiche relative agli allarmi dei device.
 */
public class DevAlarmsNotificationsDAO extends BaseDAO implements IncrementallyExportable {
    private final static Logger logger = LoggerFactory.getLogger(DevAlarmsNotificationsDAO.class);

    public static final String TABLE_NAME = "DEV_ALARMS_NOTIFICATIONS";

    /**
     * These strings end with the operator; getDataSelectionQuery appends the numeric id bounds by
     * concatenation.
     */
    private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE NOTIFICATION_ID BETWEEN ";
    private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE NOTIFICATION_ID <= ";
    private static final String SELECT_MAX_ID = "SELECT MAX(NOTIFICATION_ID) FROM " + TABLE_NAME;

    /**
     * Flags every pending row of every notifier type at once; rows already notified are left as
     * they are.
     */
    private static final String IGNORE_ALL_UNNOTIFIED_SQL = "UPDATE " + TABLE_NAME + " SET IGNORE=TRUE WHERE NOTIFIED=FALSE";
    private static final String SET_NOTIFIED_SQL = "UPDATE " + TABLE_NAME + " SET NOTIFIED=TRUE, NOTIFICATION_TIMESTAMP=? WHERE NOTIFICATION_ID=?";
    /**
     * Pending rows of one notifier type, joined on ALARM_PK so each carries the alarm's device,
     * code, time and state; the column order must match the positional reads in
     * createDeviceNotificationDataList.
     */
    private static final String SELECT_UNNOTIFIED_GROUP_ALARMS_SQL = "SELECT N.NOTIFICATION_ID, A.DEVICE_DESC, A.ALARM_CODE, A.EVENT_TIMESTAMP, A.ALARM_STATE " +
                                                                       "FROM "+ TABLE_NAME + " AS N " + 
                                                                       "INNER JOIN DEV_ALARMS AS A ON N.ALARM_PK=A.ALARM_PK " +
                                                                       "WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND IGNORE=FALSE;";
    /**
     * Same as the query above plus an inclusive send limit: with maxSend 3, a row sent 3 times is
     * still returned and one sent 4 times is not.
     */
    private static final String SELECT_UNNOTIFIED_GROUP_ALARMS_WMAXSEND_SQL = "SELECT N.NOTIFICATION_ID, A.DEVICE_DESC, A.ALARM_CODE, A.EVENT_TIMESTAMP, A.ALARM_STATE " +
                                                                        "FROM "+ TABLE_NAME + " AS N " + 
                                                                        "INNER JOIN DEV_ALARMS AS A ON N.ALARM_PK=A.ALARM_PK " +
                                                                        "WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND IGNORE=FALSE AND N.NUM_SEND<=?;";
    /**
     * NOTIFICATION_ID is not set here, and the fixed starting values make the new row match both
     * pending queries at once.
     */
    private static final String INSERT_NOTIFICATION_SQL = "INSERT INTO " + TABLE_NAME + " (ALARM_PK, NOTIFIER_TYPE, NUM_SEND, NOTIFIED, IGNORE) VALUES(?,?,0,FALSE,FALSE)";
    private static final String INCREMENT_NUM_SEND = "UPDATE " + TABLE_NAME + " SET NUM_SEND=NUM_SEND+1 WHERE NOTIFICATION_ID=?";
    private static final String DELETE_WHERE_ALARM_PK = "DELETE FROM " + TABLE_NAME + " WHERE ALARM_PK = ?";

    /**
     * Deletes the notification rows of the given alarms in one JDBC batch.
     */
    public static void deleteWhereDeviceAlarmPKIn(Collection<Long> alarmPKs) throws SQLException{
        // An empty collection returns before any connection is opened.
        if(alarmPKs.isEmpty()){
            logger.debug("Nessun record da eliminare in {}", TABLE_NAME);
            return;
        }
        logger.debug("Eliminazione record in base al campo ALARM_PK");
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(DELETE_WHERE_ALARM_PK);

            // Each key becomes one batch entry; a duplicate key only adds an entry that finds
            // nothing left to delete.
            for(Long pk : alarmPKs){
                pstmt.setObject(1, pk);
                pstmt.addBatch();
            }

            // The array has one update count per batched key, so the logged figure is the number
            // of keys sent, not a sum of deleted rows.
            int[] deletedCount = pstmt.executeBatch();
            logger.debug("Eliminati {} record/s", deletedCount.length);
        } finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * Removes every row, whatever its notifier type, NOTIFIED or IGNORE state.
     */
    public static void deleteAll() throws SQLException{
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
            int numDeletedRecords = pstmt.executeUpdate();    
            logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
        } finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /** Ritorna la lista di allarmi non ancora notificati. 
     *  Dalla lista di ritorno sono esclusi quelli in stato Ignored
     */
    public static List<DeviceAlarmNotificationData> getNotNotifiedAlarms(String notifierType) throws SQLException {
        // Returns pending rows whatever their NUM_SEND; when nothing is pending the list is empty,
        // never null.
        logger.debug("Ritorno lista allarmi non notificati");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_GROUP_ALARMS_SQL);
            pstmt.setString(1, notifierType);

            rs = pstmt.executeQuery();
            // The list is fully built before the finally block closes the result set, statement
            // and connection.
            return createDeviceNotificationDataList(rs);

        } finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /** Ritorna la lista di allarmi non ancora notificati. 
     *  Dalla lista di ritorno sono esclusi quelli in stato Ignored
     */
    public static List<DeviceAlarmNotificationData> getNotNotifiedAlarms(String notifierType, int maxSend) throws SQLException {
        // Differs from the other overload only by the NUM_SEND<=maxSend filter; send counts start
        // at 0 and are only ever increased here, so a negative maxSend matches no row.
        logger.debug("Ritorno lista allarmi non notificati");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_GROUP_ALARMS_WMAXSEND_SQL);
            pstmt.setString(1, notifierType);
            pstmt.setInt(2, maxSend);

            rs = pstmt.executeQuery();
            return createDeviceNotificationDataList(rs);

        } finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * alarmPK is the join key to DEV_ALARMS; because the pending queries use an inner join, a row
     * whose ALARM_PK has no matching alarm is never returned by them.
     */
    public static void insertNotification(long alarmPK, String notifierType) throws SQLException {
        logger.info("Impostazione richiesta di notifica per l'allarme {}", alarmPK);
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(INSERT_NOTIFICATION_SQL);
            pstmt.setLong(1, alarmPK);
            pstmt.setString(2, notifierType);
            pstmt.execute();
        } finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    public static void ignoreAllUnnotified() throws SQLException{
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(IGNORE_ALL_UNNOTIFIED_SQL);
            int numNotificationClosed = pstmt.executeUpdate();
            logger.debug("{} notifiche device ignorate", numNotificationClosed);
        } finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * Setting NOTIFIED removes the row from both pending queries; notificationDate must not be
     * null since getTime is called on it, and an unknown id updates zero rows without error.
     */
    public static void setNotified(long notificationId, Date notificationDate) throws SQLException{
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(SET_NOTIFIED_SQL);
            pstmt.setTimestamp(1, new Timestamp(notificationDate.getTime()));
            pstmt.setLong(2, notificationId);
            pstmt.executeUpdate();
        } finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }


    /**
     * The increment happens inside the SQL statement, so no value is read back first; NOTIFIED and
     * IGNORE are untouched, so the row stays pending until setNotified is called.
     */
    public static void incrementNumSend(long notificationId) throws SQLException{
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(INCREMENT_NUM_SEND);
            pstmt.setLong(1, notificationId);
            pstmt.executeUpdate();
        } finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * Example: lastRecordIdToSync 9 gives a query selecting every row with NOTIFICATION_ID <= 9.
     */
    @Override
    public String getDataSelectionQuery(long lastRecordIdToSync){
        return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
    }
    
    /**
     * BETWEEN is inclusive at both ends: (5, 9) selects ids 5, 6, 7, 8 and 9.
     */
    @Override
    public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync){
        return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
    }
    
    /**
     * Returns null for an empty table rather than 0: MAX yields NULL, getLong turns it into 0, and
     * wasNull tells the two apart.
     */
    @Override
    public Long getLastRecordId() throws SQLException{
        logger.debug("Ricerco l'id dell'ultimo record");
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            stmt = conn.createStatement();

            rs = stmt.executeQuery(SELECT_MAX_ID);

            // An aggregate without GROUP BY always yields exactly one row, so the result of next()
            // is not checked.
            rs.next();
            Long lastId = rs.getLong(1);
            if(!rs.wasNull()){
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
     * Reads columns by position in the order shared by both pending SELECTs; an empty result gives
     * an empty list.
     */
    private static List<DeviceAlarmNotificationData> createDeviceNotificationDataList(ResultSet rs) throws SQLException{
        List<DeviceAlarmNotificationData> notificationData = new LinkedList<>();

        while(rs.next()){
            long notificationId = rs.getLong(1);
            String deviceDescription = rs.getString(2);
            // ALARM_CODE is narrowed to short to match the constructor of
            // DeviceAlarmNotificationData.
            short alarmCode = rs.getShort(3);
            Date alarmDate = rs.getTimestamp(4);
            boolean alarmState = rs.getBoolean(5);

            notificationData.add(new DeviceAlarmNotificationData(notificationId, deviceDescription, alarmCode, alarmDate, alarmState));
        }

        return notificationData;
    }

    /**
     * Names the table whose rows the id-range queries above select.
     */
    @Override
    public String getTableName(){
        return TABLE_NAME;
    }
    
}
