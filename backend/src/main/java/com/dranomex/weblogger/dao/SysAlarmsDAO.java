package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.util.DateUtil;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.SysAlarms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alarms are exported incrementally by SYS_ALARM_PK range. Single rows are read by H2 _rowid_.
 */
public class SysAlarmsDAO extends BaseDAO implements IncrementallyExportable {
	
	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(SysAlarmsDAO.class);
	
	/** Dichiarazioni */
	public static final String TABLE_NAME = "SYS_ALARMS";
	
	/** Queries */
	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE SYS_ALARM_PK BETWEEN ";
	/**
	 * The ids are appended as long values, so only digits and a minus sign reach the SQL.
	 */
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE SYS_ALARM_PK <= ";
	/**
	 * MAX returns one NULL row when the table is empty.
	 */
	private static final String SELECT_MAX_ID = "SELECT MAX(SYS_ALARM_PK) FROM " + TABLE_NAME;
	/**
	 * NEXTVAL uses up the value even if the later INSERT fails, so primary keys can have gaps.
	 */
	private static final String NEXT_ALARM_PK_ID_SQL = "SELECT NEXTVAL('ALARM_PK_ID')";
	private static final String INSERT_ALARM_SQL = "INSERT INTO SYS_ALARMS (SYS_ALARM_PK, EVENT_TIMESTAMP, ALARM_CODE, ERROR_MSG, ERROR_DETAIL) VALUES(?,?,?,?,?)";
	private static final String GET_SYS_ALARM_BY_CODE_AND_DATE = "SELECT * FROM SYS_ALARMS WHERE ALARM_CODE = ? AND EVENT_TIMESTAMP BETWEEN ? AND ?";
	/**
	 * This looks up by H2 _rowid_, not by primary key, to match the rowids tracked in
	 * SqlServerDataDAO.
	 */
	private static final String GET_WHERE_ROWID_SQL = "SELECT SYS_ALARM_PK, EVENT_TIMESTAMP, ALARM_CODE, ERROR_MSG, ERROR_DETAIL FROM SYS_ALARMS WHERE _rowid_=?";
	
	// Recupera gli allarmi da 'ALL_ALARM_EVENTS' che hanno un relativo evento attivo
	private static final String GET_ALL_ALARMS_ID_ACTIVE = "SELECT DISTINCT s.SYS_ALARM_PK, s.EVENT_TIMESTAMP, s.ALARM_CODE, s.ERROR_MSG, s.ERROR_DETAIL " +
														   " FROM ALL_ALARM_EVENTS a JOIN SYS_ALARMS s ON a.ALARM_EVENT_ID = s.SYS_ALARM_PK " +
														   "WHERE a.ALARM_TIMESTAMP_OFF IS NULL;";

	@Override
	public String getDataSelectionQuery(long lastRecordIdToSync) {
		return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
	}

	@Override
	public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync) {
		// BETWEEN includes both ends: first 5 and last 9 select PKs 5, 6, 7, 8 and 9.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
	}
	
	/**
	 * Returns null when no row has that rowid.
	 */
	public static SysAlarms getData(long rowid) throws SQLException {
		logger.debug("Recupero il dato per il rowid {}", rowid);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_WHERE_ROWID_SQL);
			pstmt.setLong(1, rowid);
			rs = pstmt.executeQuery();
			if(!rs.next()){
				return null;
			}
			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			SysAlarms data = new SysAlarms();
			data.setSysAlarmPk(rs.getLong(1));
			data.setEventTimestamp(rs.getTimestamp(2));
			data.setAlarmCode(rs.getShort(3));
			data.setErrorMsg(rs.getString(4));
			data.setErrorDetail(rs.getString(5));
			return data;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Crea l'oggetto 'SysAlarms' dal resultSet.
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private static SysAlarms createSysAlarm(final ResultSet rs) throws SQLException {
		
		// A null result set gives an empty SysAlarms, not null. Columns are read by name, so their
		// order does not matter here.
		SysAlarms data = new SysAlarms();
		if (rs != null) {
			data.setSysAlarmPk(rs.getLong("SYS_ALARM_PK"));
			data.setAlarmCode(rs.getShort("ALARM_CODE"));
			data.setErrorDetail(rs.getString("ERROR_DETAIL"));
			data.setErrorMsg(rs.getString("ERROR_MSG"));
			data.setEventTimestamp(rs.getTimestamp("EVENT_TIMESTAMP"));
		}	
		return data;
	}
	
	/**
	 * Only rows are removed. The ALARM_PK_ID sequence is left as is, so new PKs continue from
	 * where it stood.
	 */
	public static void deleteAll() throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM SYS_ALARMS");
			int numDeletedRecords=pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}",numDeletedRecords);
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}	
	}

	/**
	 * Recupera l'id dell'ultimo record inserito. Se non ci sono record inseriti restituisce NULL.
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Long getLastRecordId() throws SQLException {
		// This is the highest SYS_ALARM_PK, not a rowid.
		logger.debug("Ricerco l'id dell'ultimo record");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SELECT_MAX_ID);
			rs.next();
			// getLong returns 0 for NULL; wasNull() is what detects an empty table.
			Long lastId = rs.getLong(1);
			if (!rs.wasNull()) {
				return lastId;
			}
			else {
				return null;
			}
		} 
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Recupera gli allarmi con codice {@code alarmCode} inseriti nel giorno {@code eventDate}.
	 * @param alarmCode
	 * @param eventDate
	 * @return
	 * @throws SQLException
	 */
	public static List<SysAlarms> getAlarm(short alarmCode, Date eventDate) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_SYS_ALARM_BY_CODE_AND_DATE);
			pstmt.setShort(1, alarmCode);
			// The bounds are DateUtil's day floor and ceiling of eventDate. BETWEEN includes both
			// ends.
			pstmt.setTimestamp(2, new Timestamp(DateUtil.localeFloorByDay(eventDate).getTime()));
			pstmt.setTimestamp(3, new Timestamp(DateUtil.localeCeilByDay(eventDate).getTime()));
			rs = pstmt.executeQuery();
			List<SysAlarms> alarmList = createAlarmList(rs);
			logger.debug("{} allarmi selezionati", alarmList.size());
			return alarmList;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Inserisce un allarme in 'SYS_ALARMS' con la data {@code eventDate} e restituisce l'id (PK)
	 * @param alarmCode
	 * @param eventDate
	 * @return
	 * @throws SQLException
	 */
	public static long insertAlarm(short alarmCode, Date eventDate) throws SQLException {
		return insertAlarm(alarmCode, eventDate, null, null);
	}
	
	/**
	 * Inserisce un allarme in 'SYS_ALARMS' con la data {@code eventDate} e restituisce l'id (PK)
	 * @param alarmCode
	 * @param eventDate
	 * @param errorMsg
	 * @return
	 * @throws SQLException
	 */
	public static long insertAlarm(short alarmCode, Date eventDate, String errorMsg) throws SQLException {
		return insertAlarm(alarmCode, eventDate, errorMsg, null);
	}

	/**
	 * Inserisce un allarme in 'SYS_ALARMS' con la data {@code eventDate} e restituisce l'id (PK)
	 * @param alarmCode
	 * @param eventDate
	 * @param e
	 * @return
	 * @throws SQLException
	 */
	public static long insertAlarm(short alarmCode, Date eventDate, Exception e) throws SQLException {
		// e must not be null. A null message is stored as SQL NULL.
		return insertAlarm(alarmCode, eventDate, e.getMessage(), flattenStackTrace(e));
	}

	/**
	 * Inserisce un allarme in 'SYS_ALARMS' con la data {@code eventDate} e restituisce l'id (PK)
	 * @param alarmCode
	 * @param eventDate
	 * @param msg
	 * @param detail
	 * @return
	 * @throws SQLException
	 */
	public static long insertAlarm(short alarmCode, Date eventDate, String msg, String detail) throws SQLException {
		// eventDate must not be null. A null msg or detail is stored as SQL NULL.
		logger.debug("Inserimento allarme con codice {}", alarmCode);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			// Recupero l'id per l'allarme
			rs = stmt.executeQuery(NEXT_ALARM_PK_ID_SQL);
			rs.next();
			long alarmPK = rs.getLong(1);
			
			// Esecuzione INSERT
			pstmt = conn.prepareStatement(INSERT_ALARM_SQL);
			pstmt.setLong(1, alarmPK);
			pstmt.setTimestamp(2, new Timestamp(eventDate.getTime()));
			pstmt.setShort(3, alarmCode);
			
			if (msg == null) {
				pstmt.setNull(4, Types.VARCHAR);
			}
			else {
				pstmt.setString(4, msg);
			}
			if (detail == null) {
				pstmt.setNull(5, Types.VARCHAR);
			}
			else {
				pstmt.setString(5, detail);
			}

			pstmt.execute();
			return alarmPK;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Restituisce per ogni record del resultSet un oggetto di tipo {@code SysAlarms}, e crea la lista.
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private static List<SysAlarms> createAlarmList(ResultSet rs) throws SQLException {
		// Columns are read by position, so the query must return SYS_ALARM_PK, EVENT_TIMESTAMP,
		// ALARM_CODE, ERROR_MSG, ERROR_DETAIL in that order. With SELECT * that order comes from
		// the table definition.
		List<SysAlarms> alarmList = new LinkedList<SysAlarms>();
		while (rs.next()) {
			SysAlarms sysAlarm = new SysAlarms();
			sysAlarm.setSysAlarmPk(rs.getLong(1));
			sysAlarm.setEventTimestamp(rs.getTimestamp(2));
			sysAlarm.setAlarmCode(rs.getShort(3));
			sysAlarm.setErrorMsg(rs.getString(4));
			sysAlarm.setErrorDetail(rs.getString(5));
			alarmList.add(sysAlarm);
		}
		return alarmList;
	}

	/**
	 * This name must match the SYS_ALARMS branch that SqlServerDataDAO dispatches on.
	 */
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
