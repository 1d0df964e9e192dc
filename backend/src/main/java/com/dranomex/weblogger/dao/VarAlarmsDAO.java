/*
 * Stores and reads alarm records in the VAR_ALARMS table of an H2 database through plain JDBC.
 * Each method takes its own connection from H2ConnectionFactory, runs one query or batch, and
 * closes result set, statement and connection in a finally block, so no connection or state is
 * shared between calls. An alarm event is recorded as rows linked by ALARM_EVENT_ID: insertAlarm
 * starts an event with an ON row and ends it with an OFF row carrying the same event id, and
 * closeAllActiveAlarms relies on this. The instance methods serve incremental export, selecting
 * rows by ALARM_PK ranges up to the current maximum, and two helpers add columns that inserts and
 * reads expect.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.VarAlarms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; the instance methods satisfy IncrementallyExportable, while all other
 * access is static.
 */
public class VarAlarmsDAO extends BaseDAO implements IncrementallyExportable {

	private static final Logger logger = LoggerFactory.getLogger(VarAlarmsDAO.class);
	/**
	 * Also used by deleteAll to build its statement and returned by getTableName.
	 */
	public static final String TABLE_NAME = "VAR_ALARMS";
	private static final String SHOW_COLUMNS = "SHOW COLUMNS FROM VAR_ALARMS";
	/**
	 * IF NOT EXISTS lets the ALTER statements run on every start without failing when the column
	 * is already present.
	 */
	private static final String ALTER_TABLE_ADD_VARIABLES_JSON_VALUE = "ALTER TABLE VAR_ALARMS ADD IF NOT EXISTS VARIABLES_JSON_VALUE VARCHAR(1024); ";
	private static final String ALTER_TABLE_ADD_ALARM_VALUE = "ALTER TABLE VAR_ALARMS ADD IF NOT EXISTS ALARM_VALUE VARCHAR(1024); ";
	/**
	 * Both export prefixes end right before the numeric bound, so getDataSelectionQuery appends
	 * the ALARM_PK values directly.
	 */
	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM VAR_ALARMS WHERE ALARM_PK BETWEEN ";
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM VAR_ALARMS WHERE ALARM_PK <= ";
	private static final String SELECT_MAX_ID = "SELECT MAX(ALARM_PK) FROM VAR_ALARMS";

	/**
	 * Primary keys come from the ALARM_PK_ID sequence rather than an identity column, so
	 * insertAlarm knows the key before inserting the row.
	 */
	private static final String NEXT_ALARM_PK_ID_SQL = "SELECT NEXTVAL('ALARM_PK_ID')";
	/**
	 * Placeholder order 1 to 12 matches this column list and the parameter indexes set in
	 * insertAlarm; adding a column means updating both.
	 */
	private static final String INSERT_ALARM_SQL = "INSERT INTO VAR_ALARMS ("
			+ "ALARM_PK"
			+ ", XVAR_ALARM_ID"
			+ ", ALARM_EVENT_ID"
			+ ", EVENT_TIMESTAMP"
			+ ", GLOBAL_ID"
			+ ", DEVICE_DESC"
			+ ", DEVICE_BLOCK"
			+ ", VARIABLE_DESC"
			+ ", ALARM_STATE"
			+ ", ALARM_DESC"
			+ ", VARIABLES_JSON_VALUE"
			+ ", ALARM_VALUE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)"
			;
	/**
	 * TABLE(X VARCHAR=?) turns the bound array into a one-column H2 table, so the whole id list is
	 * matched in a single join instead of an IN list of variable length.
	 */
	private static final String GET_ALARM_PKS_BY_GLOBAL_IDS = "SELECT ALARM_PK FROM TABLE(X VARCHAR=?) T"
			+ " INNER JOIN VAR_ALARMS ON T.X=VAR_ALARMS.GLOBAL_ID"
			;
	private static final String GET_ALARM_PKS_BY_ALARM_IDS = "SELECT ALARM_PK FROM TABLE(X VARCHAR=?) T"
			+ " INNER JOIN VAR_ALARMS ON T.X=VAR_ALARMS.XVAR_ALARM_ID"
			;
	private static final String DELETE_WHERE_ALARM_PK = "DELETE FROM VAR_ALARMS WHERE ALARM_PK = ?";

	/**
	 * _rowid_ is the H2 internal row identifier, which getData receives from its caller instead of
	 * ALARM_PK.
	 */
	private static final String GET_WHERE_ROWID_SQL = "SELECT "
			+ "ALARM_PK, XVAR_ALARM_ID, ALARM_EVENT_ID, EVENT_TIMESTAMP, GLOBAL_ID, DEVICE_DESC, DEVICE_BLOCK, VARIABLE_DESC, ALARM_STATE, ALARM_DESC, VARIABLES_JSON_VALUE, "
			+ "ALARM_VALUE"
			+ " FROM VAR_ALARMS WHERE _rowid_=?"
			;

	/**
	 * An event counts as active when its ALL_ALARM_EVENTS row has no OFF timestamp; DISTINCT keeps
	 * one copy of VAR_ALARMS rows the join may repeat.
	 */
	private static final String GET_ALL_ALARMS_ID_ACTIVE = "SELECT DISTINCT "
			+ "v.ALARM_PK,"
			+ " v.XVAR_ALARM_ID,"
			+ " v.ALARM_EVENT_ID,"
			+ " v.EVENT_TIMESTAMP,"
			+ " v.GLOBAL_ID,"
			+ " v.DEVICE_DESC,"
			+ " v.DEVICE_BLOCK,"
			+ " \tv.VARIABLE_DESC,"
			+ " v.ALARM_STATE,"
			+ " v.ALARM_DESC,"
			+ " v.VARIABLES_JSON_VALUE,"
			+ " v.ALARM_VALUE"
			+ " FROM ALL_ALARM_EVENTS a"
			+ " JOIN VAR_ALARMS v ON a.ALARM_EVENT_ID = v.ALARM_EVENT_ID"
			+ " WHERE a.ALARM_TIMESTAMP_OFF IS NULL;";
	// Chiude tutti gli allarmi attivi inserendo per ognuno un nuovo record con stato false.
	public static List<VarAlarms> closeAllActiveAlarms() {
		logger.debug("Recupero tutti gli allarmi attivi");
		List<VarAlarms> list = new ArrayList<VarAlarms>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(	GET_ALL_ALARMS_ID_ACTIVE );
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// Each active row is copied, flipped to OFF and stamped with the current time;
				// because the state is false, insertAlarm keeps its ALARM_EVENT_ID, so the new row
				// closes the same event under a fresh key. Example: active row with key 42 and
				// event 42 gives a new row with key 57, event 42, state false.
				VarAlarms varAlarm = createVarAlarm(rs);
				varAlarm.setAlarmState(false);
				varAlarm.setEventTimestamp(new Date());
				// insertAlarm opens a separate connection while this result set is still open; an
				// SQLException from any insert jumps to the catch below, so later active alarms
				// are not closed.
				insertAlarm(varAlarm);
			}
		} catch (SQLException e) {
			logger.error("SqlException=", e);
			return list;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

		return list;
	}

	//ottieni un singolo allarme in base al suo rowid dal database
	public static VarAlarms getData( long rowid ) throws SQLException {
		logger.debug("Recupero il dato per il rowid {}", rowid);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement( GET_WHERE_ROWID_SQL );
			pstmt.setLong(1, rowid);
			rs = pstmt.executeQuery();

			// No match yields null rather than an empty bean.
			if( !rs.next() ){
				return null;
			}

			return createVarAlarm(rs);
		}finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	//costruisce un allarme dalla riga corrente del ResultSet
	private static VarAlarms createVarAlarm( ResultSet rs ) throws SQLException {
		VarAlarms data = new VarAlarms();
		// A null result set gives a bean with only default field values; otherwise the current row
		// is read by column name, so every query passed here must select all these columns.
		if (rs != null) {
			data.setAlarmPk( rs.getLong("ALARM_PK") );
			// XVAR_ALARM_ID is read as a short; insertAlarm writes it with setInt.
			data.setXvarAlarmId( rs.getShort("XVAR_ALARM_ID") );
			data.setAlarmEventId( rs.getLong("ALARM_EVENT_ID") );
			data.setEventTimestamp( rs.getTimestamp("EVENT_TIMESTAMP") );
			data.setGlobalId( rs.getString("GLOBAL_ID") );
			data.setDeviceDesc( rs.getString("DEVICE_DESC") );
			data.setDeviceBlock( rs.getString("DEVICE_BLOCK") );
			data.setVariableDesc( rs.getString("VARIABLE_DESC") );
			// getBoolean returns false for SQL NULL, so a missing state reads as OFF, just as
			// getLong returns 0 for a NULL key.
			data.setAlarmState( rs.getBoolean("ALARM_STATE") );
			data.setAlarmDesc( rs.getString( "ALARM_DESC") );
			data.setVariablesJsonValue(	rs.getString( "VARIABLES_JSON_VALUE" ));
			data.setAlarmValue(	rs.getString( "ALARM_VALUE" ));
		}
		return data;		
	}
	//cancella tutti gli allarmi dal database
	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);

			// executeUpdate returns the number of rows removed, zero on an empty table.
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		}finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	//cancella tutti gli allarmi in base alle Pk specificate
	public static void deleteWhereAlarmPKIn( Collection<Long> alarmPKs ) throws SQLException {
		// An empty collection returns before any connection is opened; a null collection throws
		// NullPointerException here.
		if (alarmPKs.isEmpty()) {
			logger.debug("Nessun record da eliminare in {}", TABLE_NAME);
			return;
		}

		logger.debug("Eliminazione degli allarmi in base alle ALARM_PKs specificate");

		Connection conn = null;
		PreparedStatement pstmt = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement( DELETE_WHERE_ALARM_PK );
			// setLong unboxes each element, so a null entry throws NullPointerException before the
			// batch is executed; a duplicate key just adds a batch entry that deletes nothing.
			for (Long pk : alarmPKs) {
				pstmt.setLong(1, pk);
				pstmt.addBatch();
			}
			int[] deletedCount = pstmt.executeBatch();
			// The logged number is the count of batch entries, one per key, not the sum of deleted
			// rows held in the array.
			logger.debug("Eliminati {} record/s", deletedCount.length);
		}finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	//cerca le Pk degli allarmi in base ai globalId specificati
	public static Set<Long> getAlarmPKsByGlobalIds( Collection<String> globalIds ) throws SQLException {
		logger.debug("Selezione dei record di allarme con globalIds specificati");
		Set<Long> pks = new HashSet<Long>();

		// Empty input returns an empty set without querying the database.
		if (globalIds.isEmpty()) {
			logger.debug("Nessun globalId selezionato");
			return pks;
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement( GET_ALARM_PKS_BY_GLOBAL_IDS );
			// The collection is passed as an Object array for the TABLE parameter; matching keys
			// go into a HashSet, so rows found twice collapse to one entry.
			pstmt.setObject(1, globalIds.toArray());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				pks.add( rs.getLong(1) );
			}

			logger.debug("{} allarmi selezionati", pks.size());

			return pks;
		}finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	//cerca allarmi in base all'id dell'allarme specificato (specifico  della variabile)
	public static Set<Long> getAlarmPKsByAlarmIds( Collection<Integer> alarmIds ) throws SQLException {
		logger.debug("Selezione dei record di allarme con alarmIds specificati");
		Set<Long> pks = new HashSet<Long>();

		if (alarmIds.isEmpty()) {
			logger.debug("Nessun alarmId selezionato");
			return pks;
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement( GET_ALARM_PKS_BY_ALARM_IDS );
			// The Integer ids fill the VARCHAR column X and are compared with XVAR_ALARM_ID,
			// leaving the type conversion to H2.
			pstmt.setObject(1, alarmIds.toArray());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				pks.add( rs.getLong(1) );
			}

			logger.debug("{} allarmi selezionati", pks.size());

			return pks;
		}finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	//creo query per selezionare tutti i dati fino all'ultimo record specificato
	@Override
	public String getDataSelectionQuery( long lastRecordIdToSync ) {
		// The id is concatenated into the SQL text; as a long it can only add digits and a sign.
		// Example: 150 gives "SELECT * FROM VAR_ALARMS WHERE ALARM_PK <= 150".
		return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
	}

	//creo query per selezionare tutti i dati tra il primo e l'ultimo record specificati
	@Override
	public String getDataSelectionQuery( long firstRecordIdToSync, long lastRecordIdToSync ) {
		// BETWEEN includes both bounds, so firstRecordIdToSync 10 and lastRecordIdToSync 20 export
		// rows 10 through 20; a first bound above the last selects nothing.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
	}

	/**
	 * MAX over an empty table still returns one row holding NULL, so rs.next() succeeds and
	 * wasNull turns that case into a null result instead of 0.
	 */
	@Override
	public Long getLastRecordId() throws SQLException {
		logger.debug("Ricerco l'id dell'ultimo record");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SELECT_MAX_ID);
			rs.next();

			Long lastId = rs.getLong(1);
			return rs.wasNull() ? null : lastId;
		} finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	//impostazione dell'allarme
	public static long insertAlarm( VarAlarms alarmBean ) throws SQLException {
		logger.debug("Impostazione condizione di allarme {} per la variabile {}", alarmBean.isAlarmState() ? "ON" : "OFF", alarmBean.getGlobalId());

		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;

		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			// Reading the next sequence value first fixes the key used for ALARM_PK and, for ON
			// alarms, also for ALARM_EVENT_ID.
			rs = stmt.executeQuery(NEXT_ALARM_PK_ID_SQL);
			rs.next();
			long alarmPK = rs.getLong(1);

			pstmt = conn.prepareStatement( INSERT_ALARM_SQL );
			pstmt.setLong( 1, alarmPK );
			pstmt.setInt( 2, alarmBean.getXvarAlarmId() );
			// An ON row opens a new event whose id is its own key; an OFF row must carry the event
			// id of the ON row it closes. Example: ON gets key 42 and event 42; its later OFF gets
			// key 57 and event 42.
			if(alarmBean.isAlarmState()){
				pstmt.setLong( 3, alarmPK );
			}else{
				pstmt.setLong( 3, alarmBean.getAlarmEventId() );
			}
			// The event timestamp must be set; a null date throws NullPointerException here, after
			// the sequence value has already been consumed.
			pstmt.setTimestamp( 4, new Timestamp(alarmBean.getEventTimestamp().getTime()) );
			// Nullable text columns are bound with setNull and an explicit VARCHAR type;
			// ALARM_DESC at index 10 is passed through setString as it is.
			if(alarmBean.getGlobalId() == null){
				pstmt.setNull(5, java.sql.Types.VARCHAR);
			}else{
				pstmt.setString( 5, alarmBean.getGlobalId() );
			}
			if(alarmBean.getDeviceDesc() == null){
				pstmt.setNull(6, java.sql.Types.VARCHAR);
			}else{
				pstmt.setString( 6, alarmBean.getDeviceDesc() );
			}
			if(alarmBean.getDeviceBlock() == null){
				pstmt.setNull(7, java.sql.Types.VARCHAR);
			}else{
				pstmt.setString( 7, alarmBean.getDeviceBlock() );
			}
			if(alarmBean.getVariableDesc() == null){
				pstmt.setNull(8, java.sql.Types.VARCHAR);
			}else{
				pstmt.setString( 8, alarmBean.getVariableDesc() );
			}
			pstmt.setBoolean( 9, alarmBean.isAlarmState() );
			pstmt.setString( 10, alarmBean.getAlarmDesc() );
            //aggiungo i valori alla colonna VARIABLES_JSON_VALUE, se è null gli inserisco null
			if(alarmBean.getVariablesJsonValue() == null){
				pstmt.setNull(11, java.sql.Types.VARCHAR);
			}else{
				pstmt.setString( 11, alarmBean.getVariablesJsonValue() );
			}
			if(alarmBean.getAlarmValue() == null){
				pstmt.setNull(12, java.sql.Types.VARCHAR);
			}else{
				pstmt.setString( 12, alarmBean.getAlarmValue() );
			}

			pstmt.execute();

			// The returned key is the new row's ALARM_PK and, for an ON alarm, also its
			// ALARM_EVENT_ID.
			return alarmPK;
		}finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	//get nome della tabella
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	//show delle colonne della tabella
	public List<String> getShowColumn() throws SQLException {
		List<String> column = new ArrayList<String>();
		logger.debug("Mostro le colonne di una tabella");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SHOW_COLUMNS);
			while(rs.next()) {
			   // FIELD holds the column name in each row of the H2 SHOW COLUMNS result; names are
			   // added in the order the result returns them.
			   column.add(rs.getString("FIELD"));
			}
			return column;
		}finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	//aggiungo colonne se non esistono alla tabella
	public static void alterTableAlarmValue() throws SQLException {
		logger.debug("Aggiungo alla tabella i campi Alarm Value");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			// Adds ALARM_VALUE, which insertAlarm binds at index 12 and createVarAlarm reads; on a
			// table lacking it those calls fail until this has run.
			stmt.executeUpdate(ALTER_TABLE_ADD_ALARM_VALUE);
		}finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	//aggiungo colonne se non esistono alla tabella VAR_ALARMS
	public static void alterTableAddMeasuresValue() throws SQLException {
		logger.debug("Aggiungo alla tabella i campi Measure value");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			// Adds VARIABLES_JSON_VALUE, bound at index 11 by insertAlarm and read by
			// createVarAlarm, with the same dependency.
			stmt.executeUpdate(ALTER_TABLE_ADD_VARIABLES_JSON_VALUE);
		}finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	

}
