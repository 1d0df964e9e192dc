/*
 * Reads, inserts and deletes rows of the DEV_ALARMS table in the embedded H2 database, and
 * supplies the queries used to export that table incrementally by primary key. Each static method
 * opens its own connection from H2ConnectionFactory, runs one statement or batch, maps any rows to
 * DevAlarms beans and closes everything in a finally block, so no connection or transaction is
 * shared between calls. Raise and clear rows are linked through ALARM_EVENT_ID. insertAlarm writes
 * those links, and getLastAlarm reads back the newest row for a device and code. The export
 * methods rely on ALARM_PK growing monotonically from a database sequence.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.DevAlarms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access is through static methods; an instance is needed only for the
 * IncrementallyExportable methods (query builders, last id and table name).
 */
public class DevAlarmsDAO extends BaseDAO implements IncrementallyExportable{
	
	private static final Logger logger = LoggerFactory.getLogger(DevAlarmsDAO.class);
    public static final String TABLE_NAME = "DEV_ALARMS";
	
    /**
     * The export queries are completed by appending the numeric ids as literal text, so the caller
     * passes only long values and no parameters are bound.
     */
    private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE ALARM_PK BETWEEN ";
    private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE ALARM_PK <= ";
    private static final String SELECT_MAX_ID = "SELECT MAX(ALARM_PK) FROM " + TABLE_NAME;

    /**
     * ALARM_PK values come from this sequence and not from an identity column, so insertAlarm
     * knows the key before the row is written.
     */
    private static final String NEXT_ALARM_PK_ID_SQL = "SELECT NEXTVAL('ALARM_PK_ID')";

    private static final String INSERT_ALARM_SQL = "INSERT INTO DEV_ALARMS (ALARM_PK, DEVICE_ID, ALARM_EVENT_ID, EVENT_TIMESTAMP, DEVICE_DESC, ALARM_STATE, ALARM_CODE) VALUES(?,?,?,?,?,?,?)";
    /**
     * The device id is bound as a one-row derived table with a VARCHAR column and joined against
     * DEVICE_ID, so the int argument is compared as text.
     */
    private static final String GET_ALARM_PKS_BY_DEVICE_ID = "SELECT ALARM_PK FROM TABLE(X VARCHAR=?) T INNER JOIN DEV_ALARMS ON T.X=DEV_ALARMS.DEVICE_ID";
    /**
     * Only the row with the latest EVENT_TIMESTAMP is returned. Between rows with equal timestamps
     * the order is left to the database.
     */
    private static final String GET_LAST_ALARM = "SELECT ALARM_PK, DEVICE_ID, ALARM_EVENT_ID, EVENT_TIMESTAMP, DEVICE_DESC, ALARM_STATE, ALARM_CODE FROM DEV_ALARMS WHERE DEVICE_ID=? AND ALARM_CODE=? ORDER BY EVENT_TIMESTAMP DESC LIMIT 1";
    private static final String DELETE_WHERE_ALARM_PK = "DELETE FROM DEV_ALARMS WHERE ALARM_PK = ?";
    /**
     * _rowid_ is H2's internal row identifier, not ALARM_PK, so getData looks up by physical row
     * rather than by business key.
     */
    private static final String GET_WHERE_ROWID_SQL = "SELECT ALARM_PK, DEVICE_ID, ALARM_EVENT_ID, EVENT_TIMESTAMP, DEVICE_DESC, ALARM_STATE, ALARM_CODE FROM " + TABLE_NAME + " WHERE _rowid_=?";

    /**
     * Returns null when no row has the given rowid. Columns are read by position, in the order
     * listed in GET_WHERE_ROWID_SQL.
     */
    public static DevAlarms getData(long rowid) throws SQLException {

        logger.debug("Recupero il dato per il rowid {}", rowid);
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(GET_WHERE_ROWID_SQL);
            pstmt.setLong(1, rowid);
            rs = pstmt.executeQuery();
            if (!rs.next())
                return null;

            Calendar calUTC = Calendar.getInstance();
            calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            DevAlarms data = new DevAlarms();
            data.setAlarmPk(rs.getLong(1));
            data.setDeviceId(rs.getShort(2));
            data.setAlarmEventId(rs.getLong(3));
            data.setEventTimestamp(rs.getTimestamp(4));
            data.setDeviceDesc(rs.getString(5));
            data.setAlarmState(rs.getBoolean(6));
            data.setAlarmCode(rs.getShort(7));
            return data;
        }
        finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * Removes every row in a single DELETE and logs the count reported by executeUpdate. It does
     * not reset the ALARM_PK sequence.
     */
    public static void deleteAll() throws SQLException {

        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
            int numDeletedRecords = pstmt.executeUpdate();
            logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
        }
        finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * An empty collection returns before any connection is opened. A null collection throws on
     * isEmpty, and a null element throws when it is unboxed for setLong.
     */
    public static void deleteWhereAlarmPKIn(Collection<Long> alarmPKs) throws SQLException {

        if (alarmPKs.isEmpty()) {
            logger.debug("Nessun record da eliminare in {}", TABLE_NAME);
            return;
        }

        logger.debug("Eliminazione degli allarmi device in base alle ALARM_PKs specificate");
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {

            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(DELETE_WHERE_ALARM_PK);

            // All keys go into one batch on one statement, so for example three PKs cause a single
            // round trip with three DELETEs.
            for (Long pk : alarmPKs) {
                pstmt.setLong(1, pk);
                pstmt.addBatch();
            }

            int[] deletedCount = pstmt.executeBatch();
            // The logged figure is the number of batch entries, not the rows affected; a PK with
            // no row still counts as one.
            logger.debug("Eliminati {} record/s", deletedCount.length);

        }
        finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

	/**
	 * Collects every ALARM_PK for the device into a set. The result is empty, never null, when
	 * nothing matches.
	 */
	public static Set<Long> getAlarmPKsByDeviceId(int deviceId) throws SQLException {

		logger.debug("Selezione dei record di allarme con globalIds specificati");

		Set<Long> pks = new HashSet<Long>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_ALARM_PKS_BY_DEVICE_ID);
			pstmt.setInt(1, deviceId);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				pks.add(rs.getLong(1));
			}

		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

		logger.debug("{} allarmi selezionati", pks.size());
		return pks;
	}

    /**
     * Returns null when the device has no row with this alarm code. Otherwise it returns the most
     * recent row, whose ALARM_STATE tells whether the alarm is currently raised.
     */
    public static DevAlarms getLastAlarm(short deviceId, short alarmCode) throws SQLException {
        logger.debug("Selezione dell'ultimo record di allarme con deviceId {} ed alarmCode {}", deviceId, alarmCode);

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {

            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(GET_LAST_ALARM);
            pstmt.setShort(1, deviceId);
            pstmt.setShort(2, alarmCode);

            rs = pstmt.executeQuery();
            if (!rs.next())
                return null;

            DevAlarms deviceAlarm = new DevAlarms();
            deviceAlarm.setAlarmPk(rs.getLong(1));
            deviceAlarm.setDeviceId(rs.getShort(2));
            deviceAlarm.setAlarmEventId(rs.getLong(3));
            deviceAlarm.setEventTimestamp(rs.getTimestamp(4));
            deviceAlarm.setDeviceDesc(rs.getString(5));
            deviceAlarm.setAlarmState(rs.getBoolean(6));
            deviceAlarm.setAlarmCode(rs.getShort(7));
            return deviceAlarm;
        }
        finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * Selects everything up to and including the given key; for example 100 gives "... WHERE
     * ALARM_PK <= 100".
     */
    @Override
    public String getDataSelectionQuery(long lastRecordIdToSync) {
        return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
    }

    /**
     * BETWEEN includes both ends, so (50, 100) exports keys 50 through 100, and two consecutive
     * ranges must not repeat their shared boundary.
     */
    @Override
    public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync) {
        return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
    }

    @Override
    public Long getLastRecordId() throws SQLException {
        
        logger.debug("Ricerco l'id dell'ultimo record");
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {

            // Selezione dell'ultimo record salvato su db
            conn = H2ConnectionFactory.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(SELECT_MAX_ID);

            // The result is not checked because MAX over a table always returns exactly one row,
            // even when the table is empty.
            rs.next();
            Long lastId = rs.getLong(1);

            // Se il database è vuoto...
            if (rs.wasNull())
                lastId = null;

            return lastId;

        } 
        finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(stmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * Takes the next sequence value first, then inserts with it and returns it. The two steps run
     * on the same connection but in separate statements.
     */
    public static long insertAlarm(DevAlarms alarmBean) throws SQLException {

        logger.debug("Impostazione condizione di allarme {} con codice {} per il device {}",
                alarmBean.isAlarmState() ? "ON" : "OFF", alarmBean.getAlarmCode(), alarmBean.getDeviceDesc());

        Connection conn = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(NEXT_ALARM_PK_ID_SQL);

            rs.next();
            long alarmPK = rs.getLong(1);

            pstmt = conn.prepareStatement(INSERT_ALARM_SQL);
            pstmt.setLong(1, alarmPK);
            pstmt.setShort(2, alarmBean.getDeviceId());
            // A raise row points ALARM_EVENT_ID at its own new key, and a clear row points to the
            // raise it closes. For example, a raise stored as 7 gets event id 7, and a later clear
            // with alarmEventId 7 stored as 8 also gets event id 7.
            if (alarmBean.isAlarmState()) {
                // ALARM = ALARM_EVENT_ID in caso di allarme impostato
                pstmt.setLong(3, alarmPK);
            }
            else {
                // in caso di allarme rimosso, l'allarme reale è quello specificato
                pstmt.setLong(3, alarmBean.getAlarmEventId());
            }
            // The bean's date is copied into a java.sql.Timestamp through its millisecond value. A
            // null event timestamp throws here, before anything is inserted.
            pstmt.setTimestamp(4, new Timestamp(alarmBean.getEventTimestamp().getTime()));
            pstmt.setString(5, alarmBean.getDeviceDesc());
            pstmt.setBoolean(6, alarmBean.isAlarmState());
            pstmt.setShort(7, alarmBean.getAlarmCode());

            pstmt.execute();
            return alarmPK;
        }
        finally {
            // Closes the sequence result and statement as well as the insert statement. Each close
            // ignores its own errors, so one failure does not stop the others.
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(stmt);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
    }

    /**
     * Gives the export code the same table name that the queries in this class are built from.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
