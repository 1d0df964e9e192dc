/*
 * Writes logger data, alarms and configuration snapshots into a target SQL database picked by the
 * service configuration, and builds the CREATE TABLE scripts for PostgreSQL, MySQL, SQL Server and
 * Oracle. Every statement gets its table-name suffix from the configuration through getSuffix, so
 * one database can hold several table sets. copyConfig gives each configuration snapshot a version
 * one above the highest found in the three config tables, then writes the version row, devices,
 * variables and events in that order. sendEvents and sendAlarms copy authorized rows from the
 * internal store to the target connection and keep per-service watermarks that are loaded from
 * weblogger.properties and written back after each pass. Callers own the target Connection; the
 * methods close only the statements, result sets and internal connections they open themselves.
 */
package com.dranomex.weblogger.services.sql;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.DevAlarms;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.model.entity.SysAlarms;
import com.dranomex.weblogger.model.entity.VarAlarms;
import com.dranomex.weblogger.model.entity.VarEvent;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Functions {

	private static final Logger logger = LoggerFactory
			.getLogger(Functions.class);

	public static int DUPLICATE_KEY_ERROR_CODE = 2627;

	/**
	 * The %s takes getSuffix's result, so a configured suffix "A" sends rows to LOG_DATA_A and a
	 * blank suffix to LOG_DATA. insertLogData binds the eleven placeholders in the listed column
	 * order.
	 */
	private static final String INSERT_SQL_FORMAT = "INSERT INTO LOG_DATA%s (SN, LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Its ten placeholders are bound by insertEvent in column order. PK is the caller-supplied
	 * event key, so it can repeat the source key.
	 */
	private static final String INSERT_EVENT_SQL_FORMAT = "INSERT INTO VAR_EVENTS%s (SN, PK, TIMESTAMP_UTC, DELAYED_TIMESTAMP_UTC, ID, STATE, NUMERIC_VALUE, BOOLEAN_VALUE, STRING_VALUE, QUALITY)  VALUES(?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Shared by every alarm path (system, custom, variable and device alarms) through insertAlarm,
	 * which binds the seven placeholders.
	 */
	private static final String INSERT_ALARM_SQL_FORMAT = "INSERT INTO VAR_ALARMS%s (SN, ALARM_PK, TIMESTAMP, EVENT_ID, STATE, MSG, DETAIL)  VALUES(?,?,?,?,?,?,?)";

	/**
	 * Config inserts are tagged with SN and CONFIG_VERSION. Together with the IDs these form the
	 * primary keys declared in the create scripts.
	 */
	private static final String INSERT_CONFIG_DEVICES_SQL_FORMAT = "INSERT INTO CONFIG_DEVICES%s (SN, CONFIG_VERSION, DEVICE_ID, DEVICE_SUPPLIER, DEVICE_MODEL, DEVICE_VERSION)  VALUES(?,?,?,?,?,?)";
	private static final String INSERT_CONFIG_VARIABLES_SQL_FORMAT = "INSERT INTO CONFIG_VARIABLES%s (SN, CONFIG_VERSION, DEVICE_ID, DEVICE_BLOCK, DEVICE_CATEGORY, VARIABLE_ID, VARIABLE_NAME, ENG_UNIT, ENABLED, DECODE)  VALUES(?,?,?,?,?,?,?,?,?,?)";
	private static final String INSERT_CONFIG_VAR_EVENTS_SQL_FORMAT = "INSERT INTO CONFIG_VAR_EVENTS%s (SN, CONFIG_VERSION, ID, DESCRIPTION, EVT_TYPE, EVT_CONDITION, SNAPSHOT_IDS)  VALUES(?,?,?,?,?,?,?)";
	private static final String INSERT_CONFIG_VERSIONS_SQL_FORMAT = "INSERT INTO CONFIG_VERSIONS%s (SN, CONFIG_VERSION, START_DATE_UTC)  VALUES(?,?,?)";

	/**
	 * An aggregate MAX query returns one row even when no row has this SN, and the value is then
	 * SQL NULL. The getMax methods depend on that single row.
	 */
	private static final String SELECT_DEVICES_MAX_CONFIG_VERSION_FORMAT = "SELECT MAX(CONFIG_VERSION) FROM CONFIG_DEVICES%s WHERE SN=?";
	private static final String SELECT_VARIABLES_MAX_CONFIG_VERSION_FORMAT = "SELECT MAX(CONFIG_VERSION) FROM CONFIG_VARIABLES%s WHERE SN=?";
	private static final String SELECT_CONFIG_VAR_EVENTS_MAX_CONFIG_VERSION_FORMAT = "SELECT MAX(CONFIG_VERSION) FROM CONFIG_VAR_EVENTS%s WHERE SN=?";

	/**
	 * Has no suffix placeholder and runs on the internal connection, not the target. sendAlarms
	 * passes LAST_SENDED_ALARM_INDEX so that only newer alarm keys come back.
	 */
	private static final String SELECT_VAR_ALARMS = "SELECT * FROM VAR_ALARMS WHERE ALARM_PK > ?";

	/**
	 * Runs on the internal connection with LAST_SENDED_EVENT_INDEX as the lower bound, which is
	 * exclusive. It has no ORDER BY, so rows arrive in whatever order the store returns them.
	 */
	private static final String SELECT_VAR_EVENTS = "SELECT * FROM VAR_EVENTS WHERE PK > ?";

	/**
	 * Fetches the logged value tied to an event through LOG_DATA.EVENT_PK. populateEventValue
	 * reads only the first matching row.
	 */
	private static final String GET_EVENT_VALUE = "SELECT NUMERIC_VALUE,BOOLEAN_VALUE,STRING_VALUE FROM LOG_DATA where EVENT_PK = ?";

	/**
	 * Matches the DECODE VARCHAR(1024) column in all four create scripts, and insertConfigVariable
	 * cuts longer decode strings to this length.
	 */
	private static final int MAX_DECODE_LENGTH = 1024;

	/**
	 * Supplies the table suffix, the connector name, the service id for the watermark keys, and
	 * the authorization set that filters events and alarms.
	 */
	private SqlServiceConfiguration config;

	/**
	 * Watermarks: the highest internal-store key already written to the target for events and for
	 * alarms. Each is loaded in the constructor and written back to weblogger.properties under a
	 * key that includes the service id.
	 */
	private Long LAST_SENDED_EVENT_INDEX;
	private Long LAST_SENDED_ALARM_INDEX;

	/**
	 * Connector names are compared case-insensitively by getConnectionUrl. insertLogData compares
	 * against ORACLEDB only, to choose how booleans are stored.
	 */
	private static final String MYSQL = "MYSQL";
	private static final String SQL = "SQL";
	private static final String ORACLEDB = "ORACLEDB";
	private static final String POSTGRESQL = "POSTGRESQL";

	@SuppressWarnings("unused")
	private static final String SQLITE = "SQLITE";

	/**
	 * Both watermarks default to 0 when weblogger.properties has no key for this service id, so
	 * the first pass sends every row whose key is above 0.
	 */
	public Functions(SqlServiceConfiguration config) {
		this.config = config;
		LAST_SENDED_EVENT_INDEX = WebLoggerRegistry.get(WebLoggerConfig.class)
				.getConfig("weblogger.properties").getLong(
						"SQL_LAST_SENDED_EVENT_INDEX_" + config.getServiceId(),
						0L);

		LAST_SENDED_ALARM_INDEX = WebLoggerRegistry
				.get(WebLoggerConfig.class).getConfig("weblogger.properties")
				.getLong(
						"SQL_LAST_SENDED_ALARM_INDEX_"
								+ config.getServiceId(), 0L);
	}

	/**
	 * stripToEmpty turns null or all-blank input into "", which gives no suffix. Otherwise the
	 * trimmed value gets an underscore in front: " plant2 " becomes "_plant2", and null becomes
	 * "".
	 */
	public static String getSuffix(String tableSuffix) {

		tableSuffix = StringUtils.stripToEmpty(tableSuffix);

		return (tableSuffix.isEmpty()) ? "" : "_" + tableSuffix;
	}

	/**
	 * Returns the highest CONFIG_VERSION in CONFIG_DEVICES for this SN, or null when the SN has no
	 * rows.
	 */
	public Integer getMaxDevicesConfigVersion(Connection connection, String sn)
			throws SQLException {

		String sql = String.format(SELECT_DEVICES_MAX_CONFIG_VERSION_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);

			rs = pstmt.executeQuery();
			// The single aggregate row is always present, so next() needs no check here.
			rs.next();
			// getInt returns 0 for SQL NULL. wasNull then tells "no rows" (null) apart from a real
			// version 0.
			Integer version = rs.getInt(1);
			if (rs.wasNull()) {
				logger.debug("Nessun record presente");
				return null;
			}
			logger.debug("Ultima versione presente {}", version);
			return version;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
		}
	}

	/**
	 * Same pattern as getMaxDevicesConfigVersion, run against CONFIG_VARIABLES: null means the SN
	 * has no variable rows.
	 */
	public Integer getMaxVariablesConfigVersion(Connection connection,
			String sn) throws SQLException {

		String sql = String.format(SELECT_VARIABLES_MAX_CONFIG_VERSION_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);

			rs = pstmt.executeQuery();
			rs.next();
			Integer version = rs.getInt(1);
			if (rs.wasNull()) {
				logger.debug("Nessun record presente");
				return null;
			}
			logger.debug("Ultima versione presente {}", version);
			return version;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
		}
	}

	/**
	 * Same pattern again for CONFIG_VAR_EVENTS. copyConfig treats a null result as 0.
	 */
	public Integer getMaxConfigVersionConfigVarEvents(Connection connection,
			String sn) throws SQLException {

		String sql = String.format(
				SELECT_CONFIG_VAR_EVENTS_MAX_CONFIG_VERSION_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);

			rs = pstmt.executeQuery();
			rs.next();
			Integer version = rs.getInt(1);
			if (rs.wasNull()) {
				logger.debug("Nessun record presente");
				return null;
			}
			logger.debug("Ultima versione presente {}", version);
			return version;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
		}
	}

	/**
	 * Inserts one CONFIG_DEVICES row. A blank or null version is stored as NULL. supplier and
	 * model are bound as given.
	 */
	public void insertConfigDevice(Connection connection, String sn,
			int configVersion, int deviceId, String supplier, String model,
			String version) throws SQLException {

		logger.debug("Inserimento record per il deviceId {}", deviceId);

		String sql = String.format(INSERT_CONFIG_DEVICES_SQL_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		try {

			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);
			pstmt.setInt(2, configVersion);
			pstmt.setInt(3, deviceId);
			pstmt.setString(4, supplier);
			pstmt.setString(5, model);

			if (!StringUtils.isBlank(version)) {
				pstmt.setString(6, version);
			} else {
				pstmt.setNull(6, Types.VARCHAR);
			}

			pstmt.executeUpdate();

			logger.debug("Esecuzione OK, dati di device inseriti nel db MySQL");

		} finally {
			JdbcUtils.closeSilently(pstmt);
		}
	}

	/**
	 * Inserts one CONFIG_VARIABLES row. Blank block, category, engineering unit or decode values
	 * become SQL NULL instead of empty strings, because isBlank is true for null, "" and
	 * whitespace.
	 */
	public void insertConfigVariable(Connection connection, String sn,
			int configVersion, int deviceId, String deviceBlock,
			String category, int variableId, String variableName,
			String engUnit, boolean enabled, String decode) throws SQLException {

		logger.debug("Inserimento record per il deviceId {}, variableId {}",
				deviceId, variableId);

		String sql = String.format(INSERT_CONFIG_VARIABLES_SQL_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		try {

			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);
			pstmt.setInt(2, configVersion);
			pstmt.setInt(3, deviceId);

			if (!StringUtils.isBlank(deviceBlock)) {
				pstmt.setString(4, deviceBlock);
			} else {
				pstmt.setNull(4, Types.VARCHAR);
			}

			if (!StringUtils.isBlank(category)) {
				pstmt.setString(5, category);
			} else {
				pstmt.setNull(5, Types.VARCHAR);
			}

			pstmt.setInt(6, variableId);
			pstmt.setString(7, variableName);

			if (!StringUtils.isBlank(engUnit)) {
				pstmt.setString(8, engUnit);
			} else {
				pstmt.setNull(8, Types.VARCHAR);
			}

			pstmt.setBoolean(9, enabled);

			if (!StringUtils.isBlank(decode)) {
				// A decode of 1500 characters is cut to its first 1024 and fits DECODE
				// VARCHAR(1024). At exactly 1024 the substring leaves it unchanged.
				if (decode.length() >= MAX_DECODE_LENGTH) {
					decode = decode.substring(0, MAX_DECODE_LENGTH);
				}
				pstmt.setString(10, decode);
			} else {
				pstmt.setNull(10, Types.VARCHAR);
			}

			pstmt.executeUpdate();

			logger.debug("Esecuzione OK, dati di variabile inseriti nel db MySQL");

		} finally {
			JdbcUtils.closeSilently(pstmt);
		}

	}

	/**
	 * Inserts one CONFIG_VAR_EVENTS row. Any blank text field, including the snapshot id list, is
	 * stored as NULL.
	 */
	public void insertConfigVarEvent(Connection connection, String sn,
			int configVersion, int eventId, String description, String type,
			String condition, String snapshotGlobalIds) throws SQLException {

		logger.debug("Inserimento record per il sn {}, eventId {}", sn, eventId);

		String sql = String.format(INSERT_CONFIG_VAR_EVENTS_SQL_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		try {

			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);
			pstmt.setInt(2, configVersion);
			pstmt.setInt(3, eventId);

			if (!StringUtils.isBlank(description)) {
				pstmt.setString(4, description);
			} else {
				pstmt.setNull(4, Types.VARCHAR);
			}

			if (!StringUtils.isBlank(type)) {
				pstmt.setString(5, type);
			} else {
				pstmt.setNull(5, Types.VARCHAR);
			}

			if (!StringUtils.isBlank(condition)) {
				pstmt.setString(6, condition);
			} else {
				pstmt.setNull(6, Types.VARCHAR);
			}

			if (!StringUtils.isBlank(snapshotGlobalIds)) {
				pstmt.setString(7, snapshotGlobalIds);
			} else {
				pstmt.setNull(7, Types.VARCHAR);
			}

			pstmt.executeUpdate();

			logger.debug("Esecuzione OK, dati di configurazione evento inseriti nel db MySQL");

		} finally {
			JdbcUtils.closeSilently(pstmt);
		}

	}

	/**
	 * Opens a configuration version for the SN. START_DATE_UTC is the current time.
	 */
	public void insertConfig(Connection connection, String sn, int configVersion)
			throws SQLException {

		logger.debug("Inserimento record per la configurazione {}, sn {}",
				configVersion, sn);

		String sql = String.format(INSERT_CONFIG_VERSIONS_SQL_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		try {

			pstmt = connection.prepareStatement(sql);

			Calendar calUTC = Calendar.getInstance();
			// Passing a UTC calendar to setTimestamp makes the driver read the instant in UTC, not
			// in the JVM's default zone.
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			pstmt.setString(1, sn);
			pstmt.setInt(2, configVersion);
			pstmt.setTimestamp(3, new Timestamp(new Date().getTime()), calUTC);

			pstmt.executeUpdate();

			logger.debug("Esecuzione OK, dati di configurazione inseriti nel db MySQL");

		} finally {
			JdbcUtils.closeSilently(pstmt);
		}

	}

	/**
	 * Adds one row per LogData to a single batch and returns executeBatch's update counts. It
	 * returns null for a null or empty list, and also when any exception occurs; that error is
	 * logged and not thrown.
	 */
	public int[] insertLogData(Connection connection, List<LogData> logList) {

		if (logList == null || logList.isEmpty())
			return null;

		String sql = String.format(INSERT_SQL_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;

		// Every row in the batch takes the first element's two timestamps. Two entries for the
		// same device and variable in one list therefore share the LOG_DATA key (SN,
		// LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID).
		long logtimestamp = logList.get(0).getLogTimestamp().getTime();
		long logtimestamputc = logList.get(0).getLogTimestampUTC().getTime();

		try {
			pstmt = connection.prepareStatement(sql);
			for (LogData log : logList) {

				// SN comes from SystemUtils.getSystemName() for every row. No sn parameter exists
				// here, unlike the other insert methods.
				pstmt.setString(1, SystemUtils.getSystemName());
				pstmt.setTimestamp(2, new Timestamp(logtimestamp));
				pstmt.setTimestamp(3, new Timestamp(logtimestamputc));
				pstmt.setInt(4, log.getDeviceId());
				pstmt.setInt(5, log.getVariableId());

				logger.debug("log.getDeviceId()=" + log.getDeviceId()
						+ " -> log.getVariableId()=" + log.getVariableId()
						+ " -> log.getValue()=" + log.getValue());

				// Exactly one value column is filled, chosen by the value's runtime type: Number
				// goes to NUMERIC_VALUE as a double, Boolean to BOOLEAN_VALUE, String to
				// STRING_VALUE. Null or any other type leaves all three NULL.
				if (log.getValue() != null && log.getValue() instanceof Number) {

					pstmt.setDouble(6, ((Number) log.getValue()).doubleValue());
					// For Oracle, BOOLEAN_VALUE is a SMALLINT in createOracleDbTablesScript, so
					// its NULL is typed INTEGER here. Other connectors use BOOLEAN.
					if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
						pstmt.setNull(7, Types.INTEGER);
					} else {
						pstmt.setNull(7, Types.BOOLEAN);
					}
					pstmt.setNull(8, Types.VARCHAR);
				} else if (log.getValue() != null
						&& log.getValue() instanceof Boolean) {
					pstmt.setNull(6, Types.DOUBLE);

					if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
						// On Oracle, true is stored as 1 and false as 0 to fit the SMALLINT
						// column. Other databases get a native boolean.
						pstmt.setInt(7,
								((Boolean) log.getValue()).booleanValue() ? 1
										: 0);
					} else {
						pstmt.setBoolean(7, ((Boolean) log.getValue())
								.booleanValue());
					}
					pstmt.setNull(8, Types.VARCHAR);
				} else if (log.getValue() != null
						&& log.getValue() instanceof String) {
					pstmt.setNull(6, Types.DOUBLE);
					if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
						pstmt.setNull(7, Types.INTEGER);
					} else {
						pstmt.setNull(7, Types.BOOLEAN);
					}
					pstmt.setString(8, String.valueOf(log.getValue()));
				} else {
					pstmt.setNull(6, Types.DOUBLE);
					if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
						pstmt.setNull(7, Types.INTEGER);
					} else {
						pstmt.setNull(7, Types.BOOLEAN);
					}
					pstmt.setNull(8, Types.VARCHAR);
				}

				// ALARM_PK and EVENT_PK are nullable links. A null wrapper is bound as a BIGINT
				// NULL, which avoids unboxing null.
				pstmt.setBoolean(9, log.isQuality());
				if (log.getAlarmPk() != null) {
					pstmt.setLong(10, log.getAlarmPk());
				} else {
					pstmt.setNull(10, Types.BIGINT);
				}
				if (log.getEventPk() != null) {
					pstmt.setLong(11, log.getEventPk());
				} else {
					pstmt.setNull(11, Types.BIGINT);
				}

				pstmt.addBatch();

			}

			return pstmt.executeBatch();

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
		}

		return null;
	}

	/**
	 * Writes one VAR_EVENTS row and returns eventPK on success. Any failure, including a null
	 * timestamp in the bean, is logged and reported as -1, not thrown. sendEvents relies on that
	 * -1 to decide whether to advance its watermark.
	 */
	public long insertEvent(Connection connection, String sn,
			VarEvent eventBean, long eventPK) throws SQLException {

		logger.debug("Impostazione condizione di evento {} per l'id {}",
				eventBean.getState() ? "ON" : "OFF", eventBean.getId());

		logger.debug("INSERT_EVENT_SQL_FORMAT=" + INSERT_EVENT_SQL_FORMAT);
		String sql = String.format(INSERT_EVENT_SQL_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);
			pstmt.setLong(2, eventPK);
			pstmt.setTimestamp(3,
					new Timestamp(eventBean.getTimestampUtc().getTime()),
					calUTC);
			pstmt.setTimestamp(
					4,
					new Timestamp(eventBean.getDelayedTimestampUtc().getTime()),
					calUTC);
			// ID is a SMALLINT column in every create script, so it is bound as a short.
			pstmt.setShort(5, eventBean.getId());
			pstmt.setBoolean(6, eventBean.getState());
			// Each value column is set only when the bean holds that kind of value.
			// populateEventValue fills at most one of them.
			if (eventBean.getNumericValue() == null) {
				pstmt.setNull(7, Types.FLOAT);
			} else {
				pstmt.setDouble(7, eventBean.getNumericValue());
			}
			if (eventBean.getBooleanValue() == null) {
				pstmt.setNull(8, Types.BOOLEAN);
			} else {
				pstmt.setBoolean(8, eventBean.getBooleanValue());
			}
			if (eventBean.getStringValue() == null) {
				pstmt.setNull(9, Types.VARCHAR);
			} else {
				pstmt.setString(9, eventBean.getStringValue());
			}
			pstmt.setBoolean(10, eventBean.getQuality());

			pstmt.execute();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return -1;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
		}
		return eventPK;
	}

	/**
	 * System alarms carry no event id and are always stored with STATE true. The error message and
	 * detail go to MSG and DETAIL.
	 */
	public void insertSysAlarm(Connection connection, String sn, SysAlarms data)
			throws SQLException {

		insertAlarm(connection, sn, data.getSysAlarmPk(),
				data.getEventTimestamp(), null, true, data.getErrorMsg(),
				data.getErrorDetail());
	}

	/**
	 * Custom alarms are stamped with the current time. The alarm's value is used as both MSG and
	 * DETAIL. STATE is true.
	 */
	public void insertCustomAlarm(Connection connection, String sn,
			CustomAlarm alarm) throws SQLException {

		insertAlarm(connection, sn, alarm.getAlarmId(), new Date(), null, true,
				alarm.getValue(), alarm.getValue());
	}

	/**
	 * Builds MSG from device, block and alarm descriptions joined by " - ". For example "Pump",
	 * "B1" and "High" give "Pump - B1 - High". DETAIL is always NULL. insertAlarm's result is not
	 * returned to the caller.
	 */
	public void insertVarAlarm(Connection connection, String sn, VarAlarms data)
			throws SQLException {

		StringBuilder sb = new StringBuilder();

		if (!StringUtils.isBlank(data.getDeviceDesc())) {
			sb.append(data.getDeviceDesc()).append(" - ");
		}
		if (!StringUtils.isBlank(data.getDeviceBlock())) {
			sb.append(data.getDeviceBlock()).append(" - ");
		}
		if (!StringUtils.isBlank(data.getAlarmDesc())) {
			sb.append(data.getAlarmDesc());
		}

		// The variable description is used only when all three parts were blank. If all four are
		// blank the message is empty, and insertAlarm stores it as NULL.
		if (sb.length() <= 0) {
			if (!StringUtils.isBlank(data.getVariableDesc())) {
				sb.append(data.getVariableDesc());
			}
		}

		String errorMsg = sb.toString();

		insertAlarm(connection, sn, data.getAlarmPk(),
				data.getEventTimestamp(), data.getAlarmEventId(),
				data.isAlarmState(), errorMsg, null);
	}

	/**
	 * Builds MSG as device description plus " - " plus alarmDesc. "Pump" and "High" give "Pump -
	 * High"; a blank device gives " - High". It returns insertAlarm's 0 or -1 so that sendAlarms
	 * can decide whether to advance its watermark.
	 */
	public int insertDevAlarm(Connection connection, String sn,
			DevAlarms data, String alarmDesc) throws SQLException {

		StringBuilder sb = new StringBuilder();

		if (!StringUtils.isBlank(data.getDeviceDesc())) {
			sb.append(data.getDeviceDesc());
		}
		if (!StringUtils.isBlank(alarmDesc)) {
			sb.append(" - ").append(alarmDesc);
		}

		String errorMsg = sb.toString();

		int ret = insertAlarm(connection, sn, data.getAlarmPk(),
				data.getEventTimestamp(), data.getAlarmEventId(),
				data.isAlarmState(), errorMsg, null);
		return ret;
	}

	/**
	 * Common alarm writer: 0 on success, -1 when anything in the try fails, including a null ts.
	 * The exception is logged, not thrown. Null eventId and null state become NULL, and blank msg
	 * or detail becomes NULL.
	 */
	private int insertAlarm(Connection connection, String sn, long pk, Date ts,
			Long eventId, Boolean state, String msg, String detail)
			throws SQLException {

		logger.debug("Impostazione allarme di sistema per la pk {}",
				new Object[] { pk });

		String sql = String.format(INSERT_ALARM_SQL_FORMAT,
				getSuffix(config.getDbSuffix()));

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int ret = 0;
		try {

			Calendar calUTC = Calendar.getInstance();
			calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, sn);
			pstmt.setLong(2, pk);
			pstmt.setTimestamp(3, new Timestamp(ts.getTime()), calUTC);

			if (eventId != null) {
				pstmt.setLong(4, eventId);
			} else {
				pstmt.setNull(4, Types.BIGINT);
			}

			if (state != null) {
				pstmt.setBoolean(5, state);
			} else {
				pstmt.setNull(5, Types.BOOLEAN);
			}

			if (!StringUtils.isBlank(msg)) {
				pstmt.setString(6, msg);
			} else {
				pstmt.setNull(6, Types.VARCHAR);
			}

			if (!StringUtils.isBlank(detail)) {
				pstmt.setString(7, detail);
			} else {
				pstmt.setNull(7, Types.VARCHAR);
			}
			pstmt.execute();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret = -1;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
		}
		return ret;
	}

	/**
	 * Saves a full configuration snapshot under a new version for the SN. All inserts use the
	 * caller's connection, so whether a failure part-way leaves earlier rows behind depends on
	 * that connection's commit mode. Errors from the insert helpers propagate as SQLException.
	 */
	public void copyConfig(Connection connection, String sn,
			List<Device> devices, List<Item> variables,
			Map<String, String> engUnits, Map<String, String> blockNames,
			Map<String, String> categories, Map<String, String> decodes,
			List<Event> events) throws SQLException {

		logger.debug("Copia configurazione su SQL");

		Integer maxDeviceVersion = getMaxDevicesConfigVersion(connection, sn);
		if (maxDeviceVersion == null)
			maxDeviceVersion = 0;

		Integer maxVariableVersion = getMaxVariablesConfigVersion(connection,
				sn);
		if (maxVariableVersion == null)
			maxVariableVersion = 0;

		Integer maxConfigVarEventsVersion = getMaxConfigVersionConfigVarEvents(
				connection, sn);
		if (maxConfigVarEventsVersion == null)
			maxConfigVarEventsVersion = 0;

		// The new version is one above the highest of the three tables, so all of them share it.
		// With device max 3, variable max 5 and no events (0), the new version is 6. For an SN
		// with no rows anywhere it is 1.
		int newVersion = Math.max(
				Math.max(maxDeviceVersion, maxVariableVersion),
				maxConfigVarEventsVersion) + 1;

		// The CONFIG_VERSIONS row is written before any device, variable or event row.
		insertConfig(connection, sn, newVersion);

		copyXcfgConfig(connection, sn, newVersion, devices);

		copyXvarConfig(connection, sn, newVersion, variables, engUnits,
				blockNames, categories, decodes, events);

	}

	/**
	 * The engineering-unit, block, category and decode maps are keyed by each variable's global
	 * id. A missing key yields null, which insertConfigVariable stores as NULL. Each event's name
	 * is stored as DESCRIPTION.
	 */
	private void copyXvarConfig(Connection connection, String sn,
			int newVersion, List<Item> variables, Map<String, String> engUnits,
			Map<String, String> blockNames, Map<String, String> categories,
			Map<String, String> decodes, List<Event> events)
			throws SQLException {

		logger.debug("Copia variabili xvar config su MySQL con versione {}",
				newVersion);
		for (Item item : variables) {

			XvarElement variable = item.getXvarElement();

			String id = variable.getGlobalId();

			insertConfigVariable(connection, sn, newVersion,
					variable.getDeviceId(), blockNames.get(id),
					categories.get(id), variable.getVariableId(),
					variable.getDescription(), engUnits.get(id),
					variable.isEnabled(), decodes.get(id));

		}

		logger.debug("Copia eventi xvar config su MySQL con versione {}",
				newVersion);
		for (Event e : events) {

			insertConfigVarEvent(connection, sn, newVersion, e.getEventId(),
					e.getName(), e.getType(), e.getCondition(),
					e.getSnapshotGlobalIds());

		}
	}

	/**
	 * Writes one CONFIG_DEVICES row per device under newVersion. A duplicate device id in the list
	 * would repeat the (SN, CONFIG_VERSION, DEVICE_ID) key.
	 */
	private void copyXcfgConfig(Connection connection, String sn,
			int newVersion, List<Device> devices) throws SQLException {

		logger.debug("Copia xcfg config su MySQL con versione {}", newVersion);
		for (Device device : devices) {
			insertConfigDevice(connection, sn, newVersion,
					device.getDeviceId(), device.getSupplier(),
					device.getModel(), device.getVersion());
		}

	}

	/**
	 * Returns eight PostgreSQL CREATE TABLE statements, each ending in a semicolon and separated
	 * by newlines. A caller has to run the text as a script or split it. Table names use the same
	 * getSuffix rule as the insert statements.
	 */
	public static String createPostGreSQLTablesScript(String tableSuffix) {

		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		// The LOG_DATA key includes LOG_TIMESTAMP_UTC, so the same device and variable can be
		// logged once per timestamp.
		String logDataSql = "CREATE TABLE "
				+ logDataTableName
				+ " (SN VARCHAR(255), LOG_TIMESTAMP TIMESTAMP NOT NULL, LOG_TIMESTAMP_UTC TIMESTAMP NOT NULL, DEVICE_ID INT NOT NULL, VARIABLE_ID INT NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE BOOLEAN, STRING_VALUE VARCHAR(255), QUALITY BOOLEAN NOT NULL, ALARM_PK BIGINT, EVENT_PK BIGINT, PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";

		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE "
				+ varEventsTableName
				+ " (SN VARCHAR(255), PK BIGINT, TIMESTAMP_UTC TIMESTAMP NOT NULL, DELAYED_TIMESTAMP_UTC TIMESTAMP NOT NULL, ID SMALLINT NOT NULL, STATE BOOLEAN NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE BOOLEAN, STRING_VALUE VARCHAR(255), QUALITY BOOLEAN NOT NULL, PRIMARY KEY(SN, PK));";

		String alarmTableName = "VAR_ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE "
				+ alarmTableName
				+ " (SN VARCHAR(255), ALARM_PK BIGINT, TIMESTAMP TIMESTAMP NOT NULL, EVENT_ID BIGINT, STATE BOOLEAN, MSG VARCHAR(511), DETAIL VARCHAR(8000), PRIMARY KEY(SN, ALARM_PK));";

		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE "
				+ devicesTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, DEVICE_ID INT NOT NULL, DEVICE_SUPPLIER VARCHAR(255), DEVICE_MODEL VARCHAR(255), DEVICE_VERSION VARCHAR(255), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE "
				+ varTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, DEVICE_ID INT NOT NULL, DEVICE_BLOCK VARCHAR(255), DEVICE_CATEGORY VARCHAR(255), VARIABLE_ID INT NOT NULL, VARIABLE_NAME VARCHAR(255), ENG_UNIT VARCHAR(255), ENABLED BOOLEAN NOT NULL, DECODE VARCHAR(1024), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";

		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE "
				+ cfgTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, START_DATE_UTC TIMESTAMP NOT NULL, PRIMARY KEY(SN, CONFIG_VERSION));";

		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE "
				+ cfgEventTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, ID INT NOT NULL, DESCRIPTION VARCHAR(255), EVT_TYPE VARCHAR(255), EVT_CONDITION VARCHAR(255), SNAPSHOT_IDS VARCHAR(4000), PRIMARY KEY(SN, CONFIG_VERSION, ID));";

		String writingvarTableName = "WRITING_VARIABLES"
				+ getSuffix(tableSuffix);
		// In this dialect WRITING_VARIABLES.ID is generated by serial, so inserts can leave it
		// out.
		String writingvarSql = "CREATE TABLE "
				+ writingvarTableName
				+ " (ID serial NOT NULL, DEV_ID INT NOT NULL, VAR_ID INT NOT NULL, DESCRIPTION VARCHAR(255) NOT NULL , VALUE VARCHAR(255) NOT NULL, TO_WRITE BOOLEAN, WRITTEN BOOLEAN,TIMESTAMP TIMESTAMP NULL,SN VARCHAR(255) NOT NULL,PRIMARY KEY(ID));";

		String sql = logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n"
				+ devicesSql + "\n" + varSql + "\n" + cfgSql + "\n"
				+ cfgEventSql + "\n" + writingvarSql;
		return sql;
	}

	/**
	 * MySQL version of the same eight tables. Booleans are BIT and timestamps are DATETIME.
	 * QUALITY defaults to 0.
	 */
	public static String createMySQLTablesScript(String tableSuffix) {

		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		String logDataSql = "CREATE TABLE "
				+ logDataTableName
				+ " (SN VARCHAR(255), LOG_TIMESTAMP DATETIME NOT NULL, LOG_TIMESTAMP_UTC DATETIME NOT NULL, DEVICE_ID INT NOT NULL, VARIABLE_ID INT NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE BIT, STRING_VALUE VARCHAR(255), QUALITY BIT NOT NULL DEFAULT 0, ALARM_PK BIGINT, EVENT_PK BIGINT, PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";

		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE "
				+ varEventsTableName
				+ " (SN VARCHAR(255), PK BIGINT, TIMESTAMP_UTC DATETIME NOT NULL, DELAYED_TIMESTAMP_UTC DATETIME NOT NULL, ID SMALLINT NOT NULL, STATE BIT NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE BIT, STRING_VALUE VARCHAR(255), QUALITY BIT NOT NULL DEFAULT 0, PRIMARY KEY(SN, PK));";

		String alarmTableName = "VAR_ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE "
				+ alarmTableName
				+ " (SN VARCHAR(255), ALARM_PK BIGINT, TIMESTAMP DATETIME NOT NULL, EVENT_ID BIGINT, STATE BIT, MSG VARCHAR(511), DETAIL VARCHAR(8000), PRIMARY KEY(SN, ALARM_PK));";

		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE "
				+ devicesTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, DEVICE_ID INT NOT NULL, DEVICE_SUPPLIER VARCHAR(255), DEVICE_MODEL VARCHAR(255), DEVICE_VERSION VARCHAR(255), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE "
				+ varTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, DEVICE_ID INT NOT NULL, DEVICE_BLOCK VARCHAR(255), DEVICE_CATEGORY VARCHAR(255), VARIABLE_ID INT NOT NULL, VARIABLE_NAME VARCHAR(255), ENG_UNIT VARCHAR(255), ENABLED BIT NOT NULL, DECODE VARCHAR(1024), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";

		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE "
				+ cfgTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, START_DATE_UTC DATETIME NOT NULL, PRIMARY KEY(SN, CONFIG_VERSION));";

		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE "
				+ cfgEventTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, ID INT NOT NULL, DESCRIPTION VARCHAR(255), EVT_TYPE VARCHAR(255), EVT_CONDITION VARCHAR(255), SNAPSHOT_IDS VARCHAR(4000), PRIMARY KEY(SN, CONFIG_VERSION, ID));";

		String writingvarTableName = "WRITING_VARIABLES"
				+ getSuffix(tableSuffix);
		// MySQL generates WRITING_VARIABLES.ID with AUTO_INCREMENT.
		String writingvarSql = "CREATE TABLE "
				+ writingvarTableName
				+ " (ID INT NOT NULL AUTO_INCREMENT,DEV_ID INT NOT NULL, VAR_ID INT NOT NULL, DESCRIPTION VARCHAR(255) NOT NULL , VALUE VARCHAR(255) NOT NULL, TO_WRITE BOOLEAN, WRITTEN BOOLEAN,TIMESTAMP TIMESTAMP NULL,SN VARCHAR(255) NOT NULL, PRIMARY KEY(ID));";

		String sql = logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n"
				+ devicesSql + "\n" + varSql + "\n" + cfgSql + "\n"
				+ cfgEventSql + "\n" + writingvarSql;
		return sql;
	}

	/**
	 * SQL Server version of the tables. LOG_DATA uses DATETIME2 while the other tables use
	 * DATETIME. Booleans are BIT.
	 */
	public static String createSqlServerTablesScript(String tableSuffix) {

		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		String logDataSql = "CREATE TABLE "
				+ logDataTableName
				+ " (SN VARCHAR(255), LOG_TIMESTAMP DATETIME2 NOT NULL, LOG_TIMESTAMP_UTC DATETIME2 NOT NULL, DEVICE_ID INT NOT NULL, VARIABLE_ID INT NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE BIT, STRING_VALUE VARCHAR(255), QUALITY BIT NOT NULL DEFAULT 0, ALARM_PK BIGINT, EVENT_PK BIGINT, PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";

		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE "
				+ varEventsTableName
				+ " (SN VARCHAR(255), PK BIGINT, TIMESTAMP_UTC DATETIME NOT NULL, DELAYED_TIMESTAMP_UTC DATETIME NOT NULL, ID SMALLINT NOT NULL, STATE BIT NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE BIT, STRING_VALUE VARCHAR(255), QUALITY BIT NOT NULL DEFAULT 0, PRIMARY KEY(SN, PK));";

		String alarmTableName = "VAR_ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE "
				+ alarmTableName
				+ " (SN VARCHAR(255), ALARM_PK BIGINT, TIMESTAMP DATETIME NOT NULL, EVENT_ID BIGINT, STATE BIT, MSG VARCHAR(511), DETAIL VARCHAR(8000), PRIMARY KEY(SN, ALARM_PK));";

		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE "
				+ devicesTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, DEVICE_ID INT NOT NULL, DEVICE_SUPPLIER VARCHAR(255), DEVICE_MODEL VARCHAR(255), DEVICE_VERSION VARCHAR(255), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE "
				+ varTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, DEVICE_ID INT NOT NULL, DEVICE_BLOCK VARCHAR(255), DEVICE_CATEGORY VARCHAR(255), VARIABLE_ID INT NOT NULL, VARIABLE_NAME VARCHAR(255), ENG_UNIT VARCHAR(255), ENABLED BIT NOT NULL, DECODE VARCHAR(1024), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";

		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE "
				+ cfgTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, START_DATE_UTC DATETIME NOT NULL, PRIMARY KEY(SN, CONFIG_VERSION));";

		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE "
				+ cfgEventTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INT NOT NULL, ID INT NOT NULL, DESCRIPTION VARCHAR(255), EVT_TYPE VARCHAR(255), EVT_CONDITION VARCHAR(255), SNAPSHOT_IDS VARCHAR(4000), PRIMARY KEY(SN, CONFIG_VERSION, ID));";

		String writingvarTableName = "WRITING_VARIABLES"
				+ getSuffix(tableSuffix);
		// ID is an IDENTITY(1,1) column that starts at 1 and steps by 1. The primary key is
		// declared inline instead of in a trailing PRIMARY KEY clause.
		String writingvarSql = "CREATE TABLE "
				+ writingvarTableName
				+ " (ID INT NOT NULL IDENTITY(1,1) PRIMARY KEY,DEV_ID INT NOT NULL, VAR_ID INT NOT NULL, DESCRIPTION VARCHAR(255) NOT NULL , VALUE VARCHAR(255) NOT NULL, TO_WRITE BIT, WRITTEN BIT,TIMESTAMP DATETIME2 NULL,SN VARCHAR(255) NOT NULL);";

		String sql = logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n"
				+ devicesSql + "\n" + varSql + "\n" + cfgSql + "\n"
				+ cfgEventSql + "\n" + writingvarSql;

		return sql;
	}

	/**
	 * Oracle version of the tables. Booleans are SMALLINT, matching the 1/0 binding in
	 * insertLogData. The key columns are INT or INTEGER, and DETAIL is VARCHAR(4000) instead of
	 * 8000.
	 */
	public static String createOracleDbTablesScript(String tableSuffix) {

		// ORACLE DB NON SUPPORTA VARCHAR PIU GRANDI
		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		String logDataSql = "CREATE TABLE "
				+ logDataTableName
				+ " (SN VARCHAR2(255), LOG_TIMESTAMP TIMESTAMP NOT NULL, LOG_TIMESTAMP_UTC TIMESTAMP NOT NULL, DEVICE_ID INT NOT NULL, VARIABLE_ID INT NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE SMALLINT, STRING_VALUE VARCHAR2(255), QUALITY SMALLINT NOT NULL, ALARM_PK INT, EVENT_PK INT, PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";

		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE "
				+ varEventsTableName
				+ " (SN VARCHAR(255), PK INTEGER, TIMESTAMP_UTC TIMESTAMP NOT NULL, DELAYED_TIMESTAMP_UTC TIMESTAMP NOT NULL, ID SMALLINT NOT NULL, STATE SMALLINT NOT NULL, NUMERIC_VALUE FLOAT, BOOLEAN_VALUE SMALLINT, STRING_VALUE VARCHAR(255), QUALITY SMALLINT NOT NULL, PRIMARY KEY(SN, PK));";

		String alarmTableName = "VAR_ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE "
				+ alarmTableName
				+ " (SN VARCHAR(255), ALARM_PK INTEGER, TIMESTAMP TIMESTAMP NOT NULL, EVENT_ID INTEGER, STATE SMALLINT, MSG VARCHAR(511), DETAIL VARCHAR(4000), PRIMARY KEY(SN, ALARM_PK));";

		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE "
				+ devicesTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INTEGER NOT NULL, DEVICE_ID INTEGER NOT NULL, DEVICE_SUPPLIER VARCHAR(255), DEVICE_MODEL VARCHAR(255), DEVICE_VERSION VARCHAR(255), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE "
				+ varTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INTEGER NOT NULL, DEVICE_ID INTEGER NOT NULL, DEVICE_BLOCK VARCHAR(255), DEVICE_CATEGORY VARCHAR(255), VARIABLE_ID INTEGER NOT NULL, VARIABLE_NAME VARCHAR(255), ENG_UNIT VARCHAR(255), ENABLED SMALLINT NOT NULL, DECODE VARCHAR(1024), PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";

		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE "
				+ cfgTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INTEGER NOT NULL, START_DATE_UTC TIMESTAMP NOT NULL, PRIMARY KEY(SN, CONFIG_VERSION));";

		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE "
				+ cfgEventTableName
				+ " (SN VARCHAR(255), CONFIG_VERSION INTEGER NOT NULL, ID INTEGER NOT NULL, DESCRIPTION VARCHAR(255), EVT_TYPE VARCHAR(255), EVT_CONDITION VARCHAR(255), SNAPSHOT_IDS VARCHAR(4000), PRIMARY KEY(SN, CONFIG_VERSION, ID));";

		String writingvarTableName = "WRITING_VARIABLES"
				+ getSuffix(tableSuffix);
		// Unlike the other dialects, this ID has no generator clause, so every insert into
		// WRITING_VARIABLES must supply it.
		String writingvarSql = "CREATE TABLE "
				+ writingvarTableName
				+ " (ID INT NOT NULL ,DEV_ID INTEGER NOT NULL, VAR_ID INTEGER NOT NULL, DESCRIPTION VARCHAR(255) NOT NULL , VALUE VARCHAR(255) NOT NULL, TO_WRITE SMALLINT, WRITTEN SMALLINT, TIMESTAMP TIMESTAMP NULL,SN VARCHAR(255) NOT NULL, PRIMARY KEY(ID));";

		String sql = logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n"
				+ devicesSql + "\n" + varSql + "\n" + cfgSql + "\n"
				+ cfgEventSql + "\n" + writingvarSql;
		return sql;
	}

	/**
	 * Copies new events from the internal store to the target connection. A row is sent only if
	 * its ID is in the authorization set's event list. Each sent row keeps its internal PK, and SN
	 * is set to the system name.
	 */
	public void sendEvents(Connection connection) throws SQLException {

		AuthorizationSet authorizationSet = config.getAuthorizationSet();

		logger.debug("sendEvents");
		logger.debug("sendEvents checkDbConnection OK");

		Connection internalConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Set<Integer> sendableEvents = new HashSet<Integer>();
			// Event ids arrive as strings. A non-numeric entry throws NumberFormatException before
			// the query runs. The finally block still writes back the unchanged watermark.
			for (String event : authorizationSet.getEventsList()) {
				logger.debug("sendEvents=" + event
						+ " Integer.parseInt(event)=" + Integer.parseInt(event));
				sendableEvents.add(Integer.parseInt(event));
			}

			logger.debug("SELECT_VAR_EVENTS=" + SELECT_VAR_EVENTS
					+ " LAST_SENDED_EVENT_INDEX=" + LAST_SENDED_EVENT_INDEX);

			internalConn = H2ConnectionFactory.getInstance().getConnection();
			String sql = SELECT_VAR_EVENTS;
			pstmt = internalConn.prepareStatement(sql);
			pstmt.setLong(1, LAST_SENDED_EVENT_INDEX);

			rs = pstmt.executeQuery();

			logger.debug("executeQuery OK");

			while (rs.next()) {

				int id = rs.getInt("ID");
				logger.debug("ID=" + id + " sendableEvents.contains(id)="
						+ sendableEvents.contains(id));

				// Rows whose ID is not authorized are skipped and do not move the watermark. Those
				// with keys above it are read again on the next pass.
				if (sendableEvents.contains(id)) {

					logger.debug("sendEvents");

					VarEvent var = new VarEvent();
					// A failure on one row, such as a null timestamp or a value lookup error, is
					// logged and the loop moves on to the next row.
					try {
						long pk = rs.getLong("PK");

						var.setPk(pk);

						populateEventValue(pk, var);

						Timestamp timestamp = rs.getTimestamp("TIMESTAMP_UTC");
						Date timestamp_utc = new Date();
						timestamp_utc.setTime(timestamp.getTime());
						var.setTimestampUtc(timestamp_utc);

						timestamp = rs.getTimestamp("DELAYED_TIMESTAMP_UTC");
						Date delayed_timestamp_utc = new Date();
						delayed_timestamp_utc.setTime(timestamp.getTime());
						var.setDelayedTimestampUtc(delayed_timestamp_utc);

						var.setId((short) rs.getInt("ID"));
						var.setState(rs.getBoolean("STATE"));
						var.setQuality(rs.getBoolean("QUALITY"));

						logger.debug("insertEvent SystemUtils.getSystemName()="
								+ SystemUtils.getSystemName());

						Long ret = insertEvent(connection,
								SystemUtils.getSystemName(), var, var.getPk());
						// The watermark only rises, to the largest successful PK. From 10, a
						// success at 14 gives 14 even if 13 failed, and 13 is then never read
						// again.
						if (ret != -1) {
							LAST_SENDED_EVENT_INDEX = LAST_SENDED_EVENT_INDEX < pk ? pk
									: LAST_SENDED_EVENT_INDEX;
						}
					} catch (Exception e) {

						logger.error(e.getMessage());
					}
				}

			}
		} finally {

			// The watermark is written back whether the pass succeeded or threw, so the next pass
			// and a new instance resume from it.
			WebLoggerRegistry.get(WebLoggerConfig.class)
					.getConfig("weblogger.properties").setProperty(
							"SQL_LAST_SENDED_EVENT_INDEX_"
									+ config.getServiceId(),
							LAST_SENDED_EVENT_INDEX);

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(internalConn);
		}

	}

	/**
	 * Fills at most one value field on var from the first LOG_DATA row linked to eventPk. It
	 * checks numeric, then boolean, then string, and stops at the first non-NULL. A row with NULL
	 * numeric and TRUE boolean sets only the boolean. No row means no value is set.
	 */
	private void populateEventValue(long eventPk, VarEvent var)
			throws Exception {

		Connection internalConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String sql = GET_EVENT_VALUE;

		try {
			// A fresh internal connection is opened and closed for each event looked up.
			internalConn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = internalConn.prepareStatement(sql);
			pstmt.setLong(1, eventPk);

			rs = pstmt.executeQuery();
			if (rs.next()) {

				// getDouble returns 0.0 for NULL, so wasNull decides. Without it every event would
				// look numeric.
				Double d = rs.getDouble("NUMERIC_VALUE");
				if (!rs.wasNull()) {
					var.setNumericValue(d);
					return;
				}

				boolean b = rs.getBoolean("BOOLEAN_VALUE");
				if (!rs.wasNull()) {
					var.setBooleanValue(b);
					return;
				}

				String s = rs.getString("STRING_VALUE");
				if (!rs.wasNull()) {
					var.setStringValue(s);
					return;
				}

			}

		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(internalConn);
		}

	}

	/**
	 * Copies new alarms to the target as device alarms. Authorized alarm ids combine the variable
	 * ids taken from each alarmable global id with the custom alarm ids parsed as integers. They
	 * are matched against each row's XVAR_ALARM_ID.
	 */
	public void sendAlarms(Connection connection) throws SQLException {

		AuthorizationSet authorizationSet = config.getAuthorizationSet();

		String sql = SELECT_VAR_ALARMS;
		Connection internalConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Alarms are read from the internal H2 store, as events are; the target connection
			// is used only for the inserts.
			internalConn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = internalConn.prepareStatement(sql);
			pstmt.setLong(1, LAST_SENDED_ALARM_INDEX);

			rs = pstmt.executeQuery();

			Set<Integer> sendableAlarms = new HashSet<Integer>();

			// Only the variable id part of each global id is kept. Two global ids with the same
			// variable id therefore authorize the same alarms.
			for (String globalId : authorizationSet.getAlarmablesList()) {
				int varId = GlobalIdUtil.getVariableId(globalId);
				sendableAlarms.add(varId);
			}

			for (String alarm : authorizationSet.getCustomAlarmsList()) {
				sendableAlarms.add(Integer.parseInt(alarm));
			}

			while (rs.next()) {
				if (sendableAlarms.contains(rs.getInt("XVAR_ALARM_ID"))) {
					// Only key, timestamp, device description and alarm event id are copied onto
					// the DevAlarms. insertDevAlarm adds ALARM_DESC to the message.
					DevAlarms dv = new DevAlarms();
					try {
						dv.setAlarmPk(rs.getLong("ALARM_PK"));

						Timestamp timestamp = rs
								.getTimestamp("EVENT_TIMESTAMP");
						Date d = new Date();
						d.setTime(timestamp.getTime());
						dv.setEventTimestamp(d);

						dv.setDeviceDesc(rs.getString("DEVICE_DESC"));
						dv.setAlarmEventId(rs.getLong("ALARM_EVENT_ID"));

						int ret = insertDevAlarm(connection,
								SystemUtils.getSystemName(), dv,
								rs.getString("ALARM_DESC"));
						// As with events, the watermark moves only up, to the largest ALARM_PK
						// whose insert returned 0. Rows that failed below it are not retried.
						if (ret != -1) {
							LAST_SENDED_ALARM_INDEX = LAST_SENDED_ALARM_INDEX < rs
									.getLong("ALARM_PK") ? rs
									.getLong("ALARM_PK")
									: LAST_SENDED_ALARM_INDEX;
						}
					} catch (Exception e) {

						logger.error(e.getMessage());
					}
				}

			}
		} finally {

			// same key the constructor reads the alarm index from
			WebLoggerRegistry.get(WebLoggerConfig.class)
					.getConfig("weblogger.properties").setProperty(
							"SQL_LAST_SENDED_ALARM_INDEX_"
									+ config.getServiceId(),
							LAST_SENDED_ALARM_INDEX);

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(internalConn);
		}
	}

	/**
	 * Returns true if a connection opens, and closes it at once. A failed connection throws
	 * SQLException instead of returning false. Credentials are used only when both username and
	 * password are non-empty; otherwise only the URL is used.
	 */
	public static boolean testConnection(String username, String password,
			String url) throws SQLException {

		Connection testConnection = null;
		try {
			if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
				testConnection = DriverManager.getConnection(url, username,
						password);
			} else {
				testConnection = DriverManager.getConnection(url);
			}

			return true;
		} finally {

			JdbcUtils.closeSilently(testConnection);

		}

	}

	/**
	 * Builds a JDBC URL for a connector name, compared case-insensitively. An unknown connector
	 * gives null, and a null connector throws NullPointerException.
	 */
	public static String getConnectionUrl(String connector, String address,
			String port, String dbName, Boolean isSid, String sid) {

		if (connector.equalsIgnoreCase(Functions.MYSQL)) {

			return "jdbc:" + "mysql" + "://" + address
					+ (!StringUtils.isEmpty(port) ? (":" + port) : "") + "/"
					+ dbName;

		} else if (connector.equalsIgnoreCase(Functions.SQL)) {

			return "jdbc:" + "sqlserver" + "://"
					+ address
					+ (!StringUtils.isEmpty(port) ? (":" + port) : "")
					+ ";databaseName=" + dbName;

		} else if (connector.equalsIgnoreCase(Functions.ORACLEDB)) {

			// UN SID E UN SERVIZIO SONO DUE ROBE DIVERSE
			if (isSid != null && isSid) {

				// SID form with a colon: address "db", an empty port and sid "S1" give
				// jdbc:oracle:thin:@db:1521:S1. The port defaults to 1521, and dbName is not used
				// for Oracle.
				return "jdbc:oracle:thin:@" + address + ":"
						+ (!StringUtils.isEmpty(port) ? port : "1521") + ":"
						+ sid;

			} else {

				// Service-name form with "//" and a slash: "db", "1522" and "S1" give
				// jdbc:oracle:thin:@//db:1522/S1. The sid argument is used as the service name.
				return "jdbc:oracle:thin:@//" + address + ":"
						+ (!StringUtils.isEmpty(port) ? port : "1521") + "/"
						+ sid;

			}

		} else if (connector.equalsIgnoreCase(Functions.POSTGRESQL)) {

			return "jdbc:" + "postgresql" + "://" + address
					+ (!StringUtils.isEmpty(port) ? (":" + port) : "") + "/"
					+ dbName;

		}

		return null;

	}
}
