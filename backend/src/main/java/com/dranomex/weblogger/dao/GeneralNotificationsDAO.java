/*
 * Stores free-text notifications not tied to devices or alarms in the GENERAL_NOTIFICATIONS table,
 * each addressed to one notifier type. Rows follow the same life cycle as the device alarm
 * notifications: inserted pending with zero sends, read back by the getNotNotifiedDatas overloads,
 * then closed by setNotified or ignoreAllUnnotified. The text and timestamp live in the row
 * itself, so no join is needed. Each method opens and closes its own H2 connection. The instance
 * methods build id-range export queries and report the highest NOTIFICATION_ID for
 * IncrementallyExportable.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.bean.GeneralNotificationData;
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
 * DAO per notifiche relative a fatti "generali" ed indipendenti da device, nodi e/o allarmi.
 */
public class GeneralNotificationsDAO extends BaseDAO implements IncrementallyExportable {
    private final static Logger logger = LoggerFactory.getLogger(GeneralNotificationsDAO.class);

    public static final String TABLE_NAME = "GENERAL_NOTIFICATIONS";

    /**
     * Completed by getDataSelectionQuery, which appends the numeric id bounds to these strings.
     */
    private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE NOTIFICATION_ID BETWEEN ";
    private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE NOTIFICATION_ID <= ";
    private static final String SELECT_MAX_ID = "SELECT MAX(NOTIFICATION_ID) FROM " + TABLE_NAME;

    /**
     * Affects every notifier type; notified rows are left alone.
     */
    private static final String IGNORE_ALL_UNNOTIFIED_SQL = "UPDATE " + TABLE_NAME + " SET IGNORE=TRUE WHERE NOTIFIED=FALSE";
    private static final String SET_NOTIFIED_SQL = "UPDATE " + TABLE_NAME + " SET NOTIFIED=TRUE, NOTIFICATION_TIMESTAMP=? WHERE NOTIFICATION_ID=?";
    /**
     * Column order here and in the query below must match the positional reads in
     * createNotificationDataList.
     */
    private static final String SELECT_UNNOTIFIED_IDS_SQL = "SELECT N.NOTIFICATION_ID, N.TEXT, N.NOTIFICATION_TIMESTAMP " +
                                                            "FROM "+ TABLE_NAME + " AS N " + 
                                                            "WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND N.IGNORE=FALSE;";
    /**
     * The send limit is inclusive: with maxSend 2, rows with NUM_SEND 0, 1 or 2 qualify.
     */
    private static final String SELECT_UNNOTIFIED_IDS_WMAXSEND_SQL = "SELECT N.NOTIFICATION_ID, N.TEXT, N.NOTIFICATION_TIMESTAMP " +
                                                                    "FROM "+ TABLE_NAME + " AS N " + 
                                                                    "WHERE N.NOTIFIER_TYPE=? AND N.NOTIFIED=FALSE AND N.IGNORE=FALSE AND N.NUM_SEND<=?;";
    /**
     * The new row starts pending: zero sends, not notified, not ignored.
     */
    private static final String INSERT_NOTIFICATION_SQL = "INSERT INTO " + TABLE_NAME + " (NOTIFIER_TYPE, TEXT, NOTIFICATION_TIMESTAMP, NUM_SEND, NOTIFIED, IGNORE) VALUES(?,?,?,0,FALSE,FALSE)";
    private static final String INCREMENT_NUM_SEND = "UPDATE " + TABLE_NAME + " SET NUM_SEND=NUM_SEND+1 WHERE NOTIFICATION_ID=?";

    /**
     * Returns every pending row for the notifier type, however many sends it has; the list is
     * empty, not null, when none match.
     */
    public static List<GeneralNotificationData> getNotNotifiedDatas(String notifierType) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_IDS_SQL);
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
     * Removes all rows regardless of state or notifier type.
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

    /** Ritorna la lista di notifiche non ancora notificate. 
     *  Dalla lista di ritorno sono escluse quelle in stato Ignored
     */
    public static List<GeneralNotificationData> getNotNotifiedDatas(String notifierType, int maxSend) throws SQLException {
        // Adds the NUM_SEND<=maxSend filter; since incrementNumSend is the only place that changes
        // NUM_SEND, a row drops out here once its count goes past maxSend but stays visible to the
        // other overload.
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(SELECT_UNNOTIFIED_IDS_WMAXSEND_SQL);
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

    public static void insertNotification(String notifierType, String text) throws SQLException {
        logger.info("Impostazione richiesta di notifica generale");
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(INSERT_NOTIFICATION_SQL);
            pstmt.setString(1, notifierType);
            pstmt.setString(2, text);
            // The timestamp is the time of this call; setNotified later overwrites the same column
            // with the delivery time.
            pstmt.setTimestamp(3, new Timestamp(new Date().getTime()));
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
            logger.debug("{} notifiche ignorate", numNotificationClosed);
        } finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * notificationDate must not be null because getTime is called on it; an id with no row updates
     * nothing and raises no error.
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
     * The counter is increased in SQL, not read and rewritten, and the row remains pending.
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
     * Example: lastRecordIdToSync 12 selects all rows with NOTIFICATION_ID up to and including 12.
     */
    @Override
    public String getDataSelectionQuery(long lastRecordIdToSync){
        return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
    }
    
    /**
     * Both bounds are included, so (3, 5) selects ids 3, 4 and 5.
     */
    @Override
    public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync){
        return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
    }
    
    /**
     * An empty table gives a NULL maximum, which getLong reports as 0; wasNull catches this so the
     * method returns null instead.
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

            // MAX over the whole table always returns a single row, so next() is not checked.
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
     * Builds one GeneralNotificationData per row through its setters, reading columns by position.
     */
    private static List<GeneralNotificationData> createNotificationDataList(ResultSet rs) throws SQLException{
        List<GeneralNotificationData> notificationIds = new LinkedList<>();

        while(rs.next()){
            GeneralNotificationData generalNotificationData = new GeneralNotificationData();
            generalNotificationData.setId(rs.getLong(1));
            generalNotificationData.setText(rs.getString(2));
            // For pending rows this is still the insert time, since only setNotified rewrites the
            // column and it also takes the row out of the pending set.
            generalNotificationData.setDatetime(rs.getTimestamp(3));
            notificationIds.add(generalNotificationData);
        }

        return notificationIds;
    }

    @Override
    public String getTableName(){
        return TABLE_NAME;
    }
    
}
