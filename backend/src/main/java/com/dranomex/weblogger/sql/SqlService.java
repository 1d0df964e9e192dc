package com.dranomex.weblogger.sql;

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
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.util.HybridQueue;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.io.File;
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

/**
 * Servizio di gestione dei trasferimenti tra il WebLogger ed un database
 * (MySQL, SQLServer, ...). I dati disponibili per l'invio sono salvati in una
 * coda di 5000 record.
 * 
 */
public class SqlService {
	
	public static int DUPLICATE_KEY_ERROR_CODE = 2627;
	
    private static final Logger logger = LoggerFactory.getLogger(SqlService.class);

    // SQL PER LA TABELLA DEI LOG
    private static final String INSERT_SQL_FORMAT = "INSERT INTO LOG_DATA%s " +
            "(SN, LOG_TIMESTAMP, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, " +
            "BOOLEAN_VALUE, STRING_VALUE, QUALITY, ALARM_PK, EVENT_PK) VALUES(?,?,?,?,?,?,?,?,?,?,?)";

    // SQL PER LA TABELLA DEGLI EVENTI
    private static final String INSERT_EVENT_SQL_FORMAT = "INSERT INTO VAR_EVENTS%s " +
            "(SN, PK, TIMESTAMP_UTC, DELAYED_TIMESTAMP_UTC, ID, STATE, NUMERIC_VALUE, " +
            "BOOLEAN_VALUE, STRING_VALUE, QUALITY)  VALUES(?,?,?,?,?,?,?,?,?,?)";

    // SQL PER LA TABELLA DEGLI ALLARMI
    private static final String INSERT_ALARM_SQL_FORMAT = "INSERT INTO ALARMS%s " +
            "(SN, ALARM_PK, TIMESTAMP, EVENT_ID, STATE, MSG, DETAIL)  VALUES(?,?,?,?,?,?,?)";
    
    // SQL PER LA TABELLA DELLE CONFIGURAZIONI DEI DISPOSITIVI
    private static final String INSERT_CONFIG_DEVICES_SQL_FORMAT = "INSERT INTO CONFIG_DEVICES%s " +
            "(SN, CONFIG_VERSION, DEVICE_ID, DEVICE_SUPPLIER, DEVICE_MODEL, DEVICE_VERSION)  VALUES(?,?,?,?,?,?)";
    
    // SQL PER LA TABELLA DELLE CONFIGURAZIONI DELLE VARIABILI
    private static final String INSERT_CONFIG_VARIABLES_SQL_FORMAT = "INSERT INTO CONFIG_VARIABLES%s " +
            "(SN, CONFIG_VERSION, DEVICE_ID, DEVICE_BLOCK, DEVICE_CATEGORY, VARIABLE_ID, VARIABLE_NAME, " +
            "ENG_UNIT, ENABLED, DECODE)  VALUES(?,?,?,?,?,?,?,?,?,?)";
    
    // SQL PER LA TABELLA DELLE CONFIGURAZIONI DEGLI EVENTI DELLE VARIABILI
    private static final String INSERT_CONFIG_VAR_EVENTS_SQL_FORMAT = "INSERT INTO CONFIG_VAR_EVENTS%s " +
            "(SN, CONFIG_VERSION, ID, DESCRIPTION, EVT_TYPE, EVT_CONDITION, SNAPSHOT_IDS)  VALUES(?,?,?,?,?,?,?)";
    
    // SQL PER LA TABELLA DELLE VERSIONI DI CONFIGURAZIONE
    private static final String INSERT_CONFIG_VERSIONS_SQL_FORMAT = "INSERT INTO CONFIG_VERSIONS%s " +
            "(SN, CONFIG_VERSION, START_DATE_UTC)  VALUES(?,?,?)";
    
    // SQL PER LA TABELLA DELLE CONFIGURAZIONI DEI DISPOSITIVI
    private static final String SELECT_DEVICES_MAX_CONFIG_VERSION_FORMAT = "SELECT MAX(CONFIG_VERSION) FROM CONFIG_DEVICES%s WHERE SN=?";
    
    // SQL PER LA TABELLA DELLE CONFIGURAZIONI DELLE VARIABILI
    private static final String SELECT_VARIABLES_MAX_CONFIG_VERSION_FORMAT = "SELECT MAX(CONFIG_VERSION) FROM CONFIG_VARIABLES%s WHERE SN=?";
    
    // SQL PER LA TABELLA DELLE CONFIGURAZIONI DEGLI EVENTI DELLE VARIABILI
    private static final String SELECT_CONFIG_VAR_EVENTS_MAX_CONFIG_VERSION_FORMAT = "SELECT MAX(CONFIG_VERSION) FROM CONFIG_VAR_EVENTS%s WHERE SN=?";
    
    // SQL PER LA TABELLA DEGLI ALLARMI DELLE VARIABILI
    private static final String SELECT_VAR_ALARMS = "SELECT * FROM VAR_ALARMS WHERE ALARM_PK > ?";
    
    // SQL PER LA TABELLA DEGLI EVENTI DELLE VARIABILI
    private static final String SELECT_VAR_EVENTS = "SELECT * FROM VAR_EVENTS WHERE PK > ?";

    // SQL PER RECUPERARE VALORI ASSOCIATI AGLI EVENTI DELLE VARIABILI
    private static final String GET_EVENT_VALUE = "SELECT NUMERIC_VALUE,BOOLEAN_VALUE,STRING_VALUE FROM LOG_DATA where EVENT_PK = ?";
    
    
    // LUNGHEZZA MASSIMA IN CARATTERI AMMESSA DALLA DECODE
    private static final int MAX_DECODE_LENGTH = 1024;

    /** Configurazione del servizio di trasferimento */
    private SqlServiceConfiguration config;
    
    /** Connessione */
    private Connection connection;
    
    /** Indica se la connessione verso il DB deve essere mantenuta attiva */
    private boolean keepAliveConnection = false;
    
    /** Indice dell'ultimo evento rilevato in locale che e' stato inviato */
    private Long LAST_SENDED_EVENT_INDEX;
    
    /** Indice dell'ultimo allarme rilevato in locale che e' stato inviato */
    private Long LAST_SENDED_ALARM_INDEX;

    /** Coda dei dati da inviare */
    private HybridQueue<LogData> queue;
    
    /**
     * Connector names, always compared ignoring case.
     */
    private static final String MYSQL = "MYSQL";
    
    private static final String SQL = "SQL";
    
    private static final String ORACLEDB = "ORACLEDB";
    
    private static final String POSTGRESQL = "POSTGRESQL";    
    
    private static final String SQLITE = "SQLITE";
    
    /**
     * Costruttore a partire dalla configurazione generica del servizio
     *
     * @param config
     *            configurazione del servizio
     * @throws Exception
     *             errore in creazione
     */
    public SqlService(AdvancedServiceConfiguration config) throws Exception {
        // Throws ClassCastException when the configuration is not a SqlServiceConfiguration. A
        // null port becomes an empty string, which getConnectionUrl treats as no port, or as 1521
        // for Oracle.
        this.config = (SqlServiceConfiguration) config;
        init(this.config.getConnector(), this.config.getIpAddress(), this.config.getPort() != null ? this.config.getPort().toString() : ""
				, this.config.getDbName(), this.config.isSidOrSN(), this.config.getSid(), this.config.getDbSuffix()
				, this.config.getUsername(), this.config.getPassword(), config.getWallixAccount());
    }

    /**
     * Costruttore
     *
     * @param config
     *            configurazione del servizio
     * @throws Exception
     *             errore in creazione
     */
    public SqlService(SqlServiceConfiguration config) throws Exception {
        // Same as the other constructor: a null port becomes an empty string.
        this.config = config;
        init(config.getConnector(), config.getIpAddress(), config.getPort() != null ? config.getPort().toString() : ""
				, config.getDbName(), config.isSidOrSN(), config.getSid(), config.getDbSuffix()
				, config.getUsername(), config.getPassword(), config.getWallixAccount());
    }

    /**
     * Inizializza la coda dei dati, gli indici dell'ultimo evento e allarme
     * inviati e carica il driver JDBC del database scelto (MySQL, SQLServer, ...).
     * I dati disponibili per l'invio sono salvati in una coda di 5000 record.
     * 
     * @param connector - Tipo di connettore da utilizzare (MYSQL/SQL/ORACLEDB/POSTGRESQL/SQLITE)
     * @param address - Indirizzo IP del database
     * @param port - Porta del database
     * @param dbName - Nome del database
     * @param isSid - Parametro significativo solo se connector = ORACLEDB, indica se si sta utilizzando un SID (true) o un SN (false)
     * @param sid - Parametro significativo solo se connector = ORACLEDB, SID o SN del database
     * @param tableSuffix - Suffisso da aggiungere al nome delle tabelle nella base dati
     * @param username - Username di accesso al database
     * @param password - Password di accesso al database
     * @param wallixAccount - account Wallix (opzionale)
     * @throws Exception nel caso in cui il driver del database non sia disponibile
     */
    
    private void init(String connector, String address, String port, String dbName, boolean isSid, String sid, String tableSuffix, String username, 
			String password, String wallixAccount) throws Exception {
    	
        // The path is WEBLOGGER_HOME/data/sql_<serviceId>_queue.log, for example sql_3_queue.log
        // for service id 3.
        String storageFileName = System.getProperty("WEBLOGGER_HOME") + File.separator + "data" + File.separator + "sql_"
                + config.getServiceId() + "_queue.log";

        // Queue of 5000 records backed by a file named after the service id, so several SQL
        // services keep separate files. The disk limit passed is getMaxSpaceOnDisk.
        queue = new HybridQueue<>(5000, true, storageFileName, new Long(
                config.getMaxSpaceOnDisk()));
        
        // Integer division sets the keep-alive rule: a delay of 9999 ms gives 9, so one connection
        // stays open between calls; 10000 ms gives 10, so every database method closes the
        // connection in its finally block and checkDbConnection reopens it on the next call.
        keepAliveConnection = (config.getLogTimeDelay()/1000) < 10;
        
        // Position of the last event sent, saved per service id in weblogger.properties. It is 0
        // when absent, so the first run considers every event with PK above 0.
        LAST_SENDED_EVENT_INDEX = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong(
        		"SQL_LAST_SENDED_EVENT_INDEX_" + config.getServiceId(), 0L);

        LAST_SENDED_ALARM_INDEX = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong(
        		"SQL_LAST_SENDED_ALARM_INDEX_" + config.getServiceId(), 0L);
        
        // Loads the JDBC driver class for the chosen connector, matched ignoring case. Any other
        // connector name loads nothing here, and a missing driver class throws
        // ClassNotFoundException out of the constructor.
        if (connector.equalsIgnoreCase(MYSQL)) {
            Class.forName("com.mysql.jdbc.Driver");

        } else if (connector.equalsIgnoreCase(SQL)) {
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            
		} else if (connector.equalsIgnoreCase(ORACLEDB)) {

			Class.forName("oracle.jdbc.driver.OracleDriver");
			
		} else if (connector.equalsIgnoreCase(POSTGRESQL)) {

			Class.forName("org.postgresql.Driver");
			
		} else if (connector.equalsIgnoreCase(SQLITE)) {

			Class.forName("org.sqlite.JDBC");
			
		}
        
    }

    public Connection checkDbConnection() throws SQLException {
        // Reopens lazily: a null or closed connection is replaced, and the URL and credentials are
        // read from config again each time.
        if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(getConnectionUrl(config.getConnector(), config.getIpAddress(), config.getPort() != null ? config.getPort().toString() : ""
					, config.getDbName(), config.isSidOrSN(), config.getSid()), config.getUsername(), config.getPassword());
        }
        return connection;
    }

    /**
     * Data appended here is written to the database only by a later call to send().
     */
    public void addtoSQLQueue(List<LogData> data) {
        queue.addAll(data);
    }

    /**
     * Test the connection 
     * @param username
     * @param password
     * @param url
     * @return
     * @throws SQLException 
     */
    public static boolean testConnection(String username, String password, String url) throws SQLException {
        Connection testConnection = null;
        try {
            // Credentials are used only when both are non-empty; otherwise the URL alone is used.
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                testConnection = DriverManager.getConnection(url, username, password);
            } else {
                testConnection = DriverManager.getConnection(url);
            }
            // Returns true once a connection opens. A failure is thrown as SQLException, never
            // returned as false, and the connection is always closed.
            return true;
        } finally {
            JdbcUtils.closeSilently(testConnection);
        }
    }

	public static String getConnectionUrl(String connector, String address, String port, String dbName, Boolean isSid, String schema) {
		if (connector.equalsIgnoreCase(MYSQL)) {
			return "jdbc:mysql://" + address 
					+ (!StringUtils.isEmpty(port) ? (":" + port) : "") 
					+ "/" + dbName;
		} else if (connector.equalsIgnoreCase(SQL)) {
			return "jdbc:sqlserver://" + address 
					+ (!StringUtils.isEmpty(port) ? (":" + port) : "") 
					+ ";databaseName=" + dbName;
		} else if (connector.equalsIgnoreCase(ORACLEDB)) {
			// For Oracle the database comes from the schema argument, not from dbName, and an
			// empty port falls back to 1521. The SID form is jdbc:oracle:thin:@host:1521:ORCL. A
			// false or null isSid gives the service-name form jdbc:oracle:thin:@//host:1521/ORCL.
			if (isSid != null && isSid) {
				return "jdbc:oracle:thin:@" + address + ":" + (!StringUtils.isEmpty(port) ? port : "1521") + ":" + schema;
			} else {
				return "jdbc:oracle:thin:@//" + address + ":" + (!StringUtils.isEmpty(port) ? port : "1521") + "/" + schema;
			}
		} else if (connector.equalsIgnoreCase(SQLITE)) {
			return "jdbc:sqlite:" + dbName;
		} else if (connector.equalsIgnoreCase(POSTGRESQL)) {
			return "jdbc:postgresql://" + address
					+ (!StringUtils.isEmpty(port) ? (":" + port) : "")
					+ "/" + dbName;
		}
		return null;
	}

    /**
     * The suffix rule is shared by the inserts and the create scripts. " plant2 " gives "_plant2",
     * so LOG_DATA becomes LOG_DATA_plant2; a null or blank suffix gives no suffix.
     */
    public static String getSuffix(String tableSuffix) {
        tableSuffix = StringUtils.stripToEmpty(tableSuffix);
        return tableSuffix.isEmpty() ? "" : "_" + tableSuffix;
    }

    /**
     * Restituisce il numero di configurazione dei dispositivi piu' alto
     * presente all'interno del database
     * @throws SQLException 
     */
    public Integer getMaxDevicesConfigVersion(String sn) throws SQLException {
        String sql = String.format(SELECT_DEVICES_MAX_CONFIG_VERSION_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        checkDbConnection();
        try {
            pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, sn);
            rs = pstmt.executeQuery();
            // An aggregate without GROUP BY returns exactly one row even when no row matches the
            // SN, so next() is not checked. MAX is then NULL and getInt gives 0, so wasNull is
            // what tells an empty table from version 0.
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
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
    }

    /**
     * Restituisce il numero di configurazione delle variabili piu' alto
     * presente all'interno del database
     * @throws SQLException 
     */
    public Integer getMaxVariablesConfigVersion(String sn) throws SQLException {
        String sql = String.format(SELECT_VARIABLES_MAX_CONFIG_VERSION_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        checkDbConnection();
        try {
            pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, sn);
            rs = pstmt.executeQuery();
            // Same single-row MAX rule as for devices: NULL means there are no rows for this SN.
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
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
    }

    /**
     * Restituisce il numero di configurazione degli eventi piu' alto
     * presente all'interno del database
     * @throws SQLException 
     */
    public Integer getMaxConfigVersionConfigVarEvents(String sn) throws SQLException {
        String sql = String.format(SELECT_CONFIG_VAR_EVENTS_MAX_CONFIG_VERSION_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        checkDbConnection();
        try {
            pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, sn);
            rs = pstmt.executeQuery();
            // Same single-row MAX rule as for devices: NULL means there are no rows for this SN.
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
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
    }

    /**
     * @param deviceId
     * @param supplier
     * @param model
     * @param version
     * @throws SQLException 
     */
    public void insertConfigDevice(String sn, int configVersion, int deviceId, String supplier, String model, String version) throws SQLException {
        logger.debug("Inserimento record per il deviceId {}", deviceId);
        String sql = String.format(INSERT_CONFIG_DEVICES_SQL_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        checkDbConnection();
        try {
			pstmt = connection.prepareStatement(sql);
			
			pstmt.setString(1, sn);
			pstmt.setInt(2, configVersion);
			pstmt.setInt(3, deviceId);
			pstmt.setString(4, supplier);
			pstmt.setString(5, model);

			// Blank values (null, empty or whitespace only) are stored as SQL NULL, not as empty
			// strings.
			if (!StringUtils.isBlank(version)) {
				pstmt.setString(6, version);
			} else {
				pstmt.setNull(6, Types.VARCHAR);
			}

			pstmt.executeUpdate();
			logger.debug("Esecuzione OK, dati di device inseriti nel db MySQL");
			
		} finally {
			JdbcUtils.closeSilently(pstmt);
			if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
		}
    }

    /**
     * @param sn
     * @param deviceId
     * @param deviceBlock
     * @param category
     * @param variableId
     * @param variableName
     * @param engUnit
     * @param decode 
     * @throws SQLException 
     */
    public void insertConfigVariable(String sn, int configVersion, int deviceId, String deviceBlock, String category, int variableId, String variableName, String engUnit, boolean enabled, String decode) throws SQLException {
        logger.debug("Inserimento record per il deviceId {}, variableId {}", deviceId, variableId);
        String sql = String.format(INSERT_CONFIG_VARIABLES_SQL_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        checkDbConnection();
        try {
            pstmt = connection.prepareStatement(sql);
            
            pstmt.setString(1, sn);            
            pstmt.setInt(2, configVersion);
            pstmt.setInt(3, deviceId);            
            
            // Optional text columns follow the same blank-to-NULL rule.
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
				// Truncated to fit DECODE VARCHAR(1024) in every create script. A 1500-character
				// decode keeps its first 1024 characters; at exactly 1024 characters the substring
				// is the whole string.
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
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
    }


    /**
     * @param sn
     * @param configVersion
     * @param eventId
     * @param description
     * @param type
     * @param condition
     * @param snapshotGlobalIds
     * @throws SQLException 
     */
    public void insertConfigVarEvent(String sn, int configVersion, int eventId, String description, String type, String condition, String snapshotGlobalIds) throws SQLException {
        logger.debug("Inserimento record per il sn {}, eventId {}", sn, eventId);
        String sql = String.format(INSERT_CONFIG_VAR_EVENTS_SQL_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        checkDbConnection();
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
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
    }

    /**
     * Inserisce all'interno del database la nuova versione della configurazione
     * @param configVersion - Versione della configurazione
     * @throws SQLException 
     */
    public void insertConfig(String sn, int configVersion) throws SQLException {
        logger.debug("Inserimento record per la configurazione {}, sn {}", configVersion, sn);
        String sql = String.format(INSERT_CONFIG_VERSIONS_SQL_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        checkDbConnection();
        try {
            pstmt = connection.prepareStatement(sql);
            
            // The timestamp is the current instant. Passing a UTC calendar makes the driver write
            // it as UTC wall-clock time into START_DATE_UTC, whose type carries no zone.
            Calendar calUTC = Calendar.getInstance();
            calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            pstmt.setString(1, sn);            
            pstmt.setInt(2, configVersion);
            pstmt.setTimestamp(3, new Timestamp(new Date().getTime()), calUTC);            

            pstmt.executeUpdate();
            logger.debug("Esecuzione OK, dati di configurazione inseriti nel db MySQL");
        } finally {
            JdbcUtils.closeSilently(pstmt);
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
    }
    
    /**
     * Esecuzione della query per l'invio dei dati presenti all'interno del buffer al database SQL.
     *
     * @throws SQLException 
     */
    public int[] send() throws SQLException {
        String sql = String.format(INSERT_SQL_FORMAT, getSuffix(config.getDbSuffix()));
        checkDbConnection();
        PreparedStatement pstmt = null;
        try {

            pstmt = connection.prepareStatement(sql);
            LogData log;

            // Ciclo i dati da scrivere all'interno del database
            while (queue.hasDataInQueue()) {
                log = queue.pollData();

                // Each row is removed from the queue before it is bound. The batch runs only once
                // the queue reports no more data.
                long logtimestamp = log.getLogTimestamp().getTime();
                long logtimestamputc = log.getLogTimestampUTC().getTime();

                // SN is always this machine's system name, not a value carried by LogData.
                pstmt.setString(1, SystemUtils.getSystemName());
                pstmt.setTimestamp(2, new Timestamp(logtimestamp));
                pstmt.setTimestamp(3, new Timestamp(logtimestamputc));
                pstmt.setInt(4, log.getDeviceId());
                pstmt.setInt(5, log.getVariableId());

                // At most one of NUMERIC_VALUE, BOOLEAN_VALUE and STRING_VALUE gets a value,
                // chosen by the runtime type; any Number is stored as a double. On Oracle the
                // boolean column is SMALLINT in the create script, so 1/0 and a null of type
                // INTEGER are sent instead of BOOLEAN.
                if (log.getValue() != null && log.getValue() instanceof Number) {
                    pstmt.setDouble(6, ((Number) log.getValue()).doubleValue());
                    if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
                    	pstmt.setNull(7, Types.INTEGER);
                    } else {
                    	pstmt.setNull(7, Types.BOOLEAN);
                    }
                    pstmt.setNull(8, Types.VARCHAR);
                } else if (log.getValue() != null && log.getValue() instanceof Boolean) {
                    pstmt.setNull(6, Types.DOUBLE);
                    if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
                        pstmt.setInt(7, (Boolean) log.getValue() ? 1 : 0);
                    } else {
                        pstmt.setBoolean(7, (Boolean) log.getValue());
                    }
                    pstmt.setNull(8, Types.VARCHAR);
                } else if (log.getValue() != null && log.getValue() instanceof String) {
                    pstmt.setNull(6, Types.DOUBLE);
                    if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
                    	pstmt.setNull(7, Types.INTEGER);
                    } else {
                    	pstmt.setNull(7, Types.BOOLEAN);
                    }
                    pstmt.setString(8, (String) log.getValue());
                } else {
                    pstmt.setNull(6, Types.DOUBLE);
                    if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
                    	pstmt.setNull(7, Types.INTEGER);
                    } else {
                    	pstmt.setNull(7, Types.BOOLEAN);
                    }
                    pstmt.setNull(8, Types.VARCHAR);
                }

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

            // Returns one update count per queued row. Any exception inside the try, the batch
            // included, is logged and rethrown, so the caller does not report the polled rows as
            // sent. An SQLException from checkDbConnection, called before the try, propagates too.
            return pstmt.executeBatch();
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        } finally {
            JdbcUtils.closeSilently(pstmt);
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
    }
    
    /**
     * Salva i dati delle variabili all'interno del database
     * @param logList - Lista delle variabili da salvare
     * @throws SQLException 
     */
    public int[] insertLogData(List<LogData> logList) throws SQLException {
    	// An empty list returns null without opening a connection. Failures also return null after
    	// logging, so null does not mean the list was empty.
    	if (!logList.isEmpty()) {
            String sql = String.format(INSERT_SQL_FORMAT, getSuffix(config.getDbSuffix()));
            checkDbConnection();
            PreparedStatement pstmt = null;
            // All rows take the timestamps of the first element, so the list must describe one
            // sampling instant. LOG_TIMESTAMP_UTC is part of the primary key with SN, DEVICE_ID
            // and VARIABLE_ID, so two entries for the same device and variable in one list share a
            // key.
            long logtimestamp = logList.get(0).getLogTimestamp().getTime();
            long logtimestamputc = logList.get(0).getLogTimestampUTC().getTime();
            try {
                pstmt = connection.prepareStatement(sql);
                for (LogData log : logList) {
                    pstmt.setString(1, SystemUtils.getSystemName());
                    pstmt.setTimestamp(2, new Timestamp(logtimestamp));
                    pstmt.setTimestamp(3, new Timestamp(logtimestamputc));
                    pstmt.setInt(4, log.getDeviceId());
                    pstmt.setInt(5, log.getVariableId());

                    // Same type dispatch as in send(): one value column is set, and Oracle
                    // booleans are sent as 1/0.
                    if (log.getValue() != null && log.getValue() instanceof Number) {
                        pstmt.setDouble(6, ((Number) log.getValue()).doubleValue());
                        if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
                        	pstmt.setNull(7, Types.INTEGER);
                        } else {
                        	pstmt.setNull(7, Types.BOOLEAN);
                        }
                        pstmt.setNull(8, Types.VARCHAR);
                    } else if (log.getValue() != null && log.getValue() instanceof Boolean) {
                        pstmt.setNull(6, Types.DOUBLE);
                        if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
                            pstmt.setInt(7, (Boolean) log.getValue() ? 1 : 0);
                        } else {
                            pstmt.setBoolean(7, (Boolean) log.getValue());
                        }
                        pstmt.setNull(8, Types.VARCHAR);
                    } else if (log.getValue() != null && log.getValue() instanceof String) {
                        pstmt.setNull(6, Types.DOUBLE);
                        if (config.getConnector().equalsIgnoreCase(ORACLEDB)) {
                        	pstmt.setNull(7, Types.INTEGER);
                        } else {
                        	pstmt.setNull(7, Types.BOOLEAN);
                        }
                        pstmt.setString(8, (String) log.getValue());
                    }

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
                if (!keepAliveConnection) {
					JdbcUtils.closeSilently(connection);
				}
            }
        }
    	return null;
    }
  
    /**
     * Invia alla tabella VAR_EVENTS l'evento passato sotto forma di VarEvent
     *
     * @param eventBean Evento di variabile
     * @throws SQLException 
     */
    public long insertEvent(String sn, VarEvent eventBean, long eventPK) throws SQLException {
        logger.debug("Impostazione condizione di evento {} per l'id {}", eventBean.getState() ? "ON" : "OFF", eventBean.getId());
        String sql = String.format(INSERT_EVENT_SQL_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Called outside the try, so a connection failure throws SQLException instead of returning
        // -1.
        checkDbConnection();
        try {

            // The UTC calendar makes both event timestamps be written as UTC wall-clock time, to
            // match the _UTC column names.
            Calendar calUTC = Calendar.getInstance();

            calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

             pstmt = connection.prepareStatement(sql);
            
            pstmt.setString(1, sn);            
            pstmt.setLong(2, eventPK);
            pstmt.setTimestamp(3, new Timestamp(eventBean.getTimestampUtc().getTime()), calUTC);            
            pstmt.setTimestamp(4, new Timestamp(eventBean.getDelayedTimestampUtc().getTime()), calUTC);
            // ID is SMALLINT in every create script, hence setShort.
            pstmt.setShort(5, eventBean.getId());
            pstmt.setBoolean(6, eventBean.getState());
			// Gestione dei valori null
			if (eventBean.getNumericValue() == null) {
				pstmt.setNull(7, Types.DOUBLE);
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

            // Success returns eventPK and any exception inside the try returns -1. sendEvents
            // advances its index only when the result differs from -1.
            pstmt.execute();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return -1;
        } finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
        return eventPK;
    }

    /**
     * Invia alla tabella ALARMS l'allarme passato sotto forma di SysAlarms
     *
     * @param sn systemName
     * @param data
     * @throws SQLException
     */
    public void insertSysAlarm(String sn, SysAlarms data) throws SQLException {
        // System alarms carry no event id and are always stored with state true.
        insertAlarm(
            sn,
            data.getSysAlarmPk(),
            data.getEventTimestamp(),
            null,
            true,
            data.getErrorMsg(),
            data.getErrorDetail()
        );
    }

	public void insertCustomAlarm(String sn, CustomAlarm alarm) throws SQLException {
		// The custom alarm id becomes ALARM_PK and the time is the current instant. Its value is
		// written both as MSG and as DETAIL.
		insertAlarm(sn, alarm.getAlarmId(), new Date(), null, true, alarm.getValue(), alarm.getValue());
	}

    /**
     * Invia alla tabella ALARMS l'allarme passato sotto forma di VarAlarms
     * @param sn
     * @param data
     * @throws SQLException 
     */
    public void insertVarAlarm(String sn, VarAlarms data) throws SQLException {
        // The message is built from the non-blank parts, for example "Pump 1 - Block A - High
        // temperature". If the alarm description is blank, the trailing " - " remains. The
        // variable description is used only when all three parts are blank.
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

        if (sb.length() <= 0 && !StringUtils.isBlank(data.getVariableDesc())) {
			sb.append(data.getVariableDesc());
		}
        String errorMsg = sb.toString();

        insertAlarm(sn, data.getAlarmPk(), data.getEventTimestamp(), data.getAlarmEventId(), data.isAlarmState(), errorMsg, null);
    }

    public int insertDevAlarm(String sn, DevAlarms data, String alarmDesc) throws SQLException {

		// Gives "Pump 1 - High temperature". With a blank device description the message starts
		// with " - ". With both parts blank, the empty message is stored as NULL by insertAlarm.
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isBlank(data.getDeviceDesc())) {
			sb.append(data.getDeviceDesc());
		}

		if (!StringUtils.isBlank(alarmDesc)) {
			sb.append(" - ").append(alarmDesc);
		}
		String errorMsg = sb.toString();

		// Returns insertAlarm's result, 0 on success and -1 on failure; sendAlarms checks for -1.
		int ret = insertAlarm(sn, data.getAlarmPk(), data.getEventTimestamp(), data.getAlarmEventId(), data.isAlarmState(), errorMsg, null);

		return ret;
    }

    /**
     * Shared writer for the ALARMS table. Returns 0 on success and -1 when the statement fails;
     * the exception is logged, not thrown. A null eventId or state and a blank msg or detail are
     * stored as SQL NULL.
     */
    private int insertAlarm(String sn, long pk, Date ts, Long eventId, Boolean state, String msg, String detail) throws SQLException {
        logger.debug("Impostazione allarme di sistema per la pk {}", pk);
        String sql = String.format(INSERT_ALARM_SQL_FORMAT, getSuffix(config.getDbSuffix()));
        PreparedStatement pstmt = null;
        // Called outside the try, so a connection failure throws SQLException instead of returning
        // -1.
        checkDbConnection();
        ResultSet rs = null;
        int ret = 0;


        try {

            Calendar calUTC = Calendar.getInstance();
            calUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
             pstmt = connection.prepareStatement(sql);

            
            
            pstmt.setString(1, sn);            
            pstmt.setLong(2, pk);
            // Written as the UTC wall-clock time of ts. A null ts fails inside the try and yields
            // -1.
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
            return -1;
        } finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }

        return ret;
    }
    
    /**
     * Invio delle configurazioni (xvar, xcfg, ...) verso SQL
     * @param sn
     * @param devices
     * @param variables
     * @param events
     * @throws SQLException 
     */
	public void copyConfig(String sn, List<Device> devices, List<Item> variables, Map<String, String> engUnits, Map<String, String> blockNames,
			Map<String, String> categories, Map<String, String> decodes, List<Event> events) throws SQLException {
		logger.debug("Copia configurazione su SQL");

		Integer maxDeviceVersion = getMaxDevicesConfigVersion(sn);
		if (maxDeviceVersion == null) {
			maxDeviceVersion = 0;
		}
		Integer maxVariableVersion = getMaxVariablesConfigVersion(sn);
		if (maxVariableVersion == null) {
			maxVariableVersion = 0;
		}
		Integer maxConfigVarEventsVersion = getMaxConfigVersionConfigVarEvents(sn);
		if (maxConfigVarEventsVersion == null) {
			maxConfigVarEventsVersion = 0;
		}
		
		// The new version is one above the highest found in any of the three tables. With devices
		// 3, variables 4 and events 0 it is 5; an empty database gives 1. CONFIG_VERSIONS itself
		// is not read.
		int newVersion = Math.max(Math.max(maxDeviceVersion, maxVariableVersion), maxConfigVarEventsVersion) + 1;

		// Writes in this order: the version row, then devices, then variables, then events. Any
		// SQLException stops the copy at that point and propagates.
		insertConfig(sn, newVersion);

		//Copia config devices
		copyXcfgConfig(sn, newVersion, devices);
		
		//Copia config variables
		copyXvarConfig(sn, newVersion, variables, engUnits, blockNames, categories, decodes, events);
	}

	/**
	 * @param sn
	 * @param newVersion
	 * @param variables
	 * @param engUnits
	 * @param categories
	 * @param blockNames
	 * @param events
	 * @throws SQLException 
	 */
	private void copyXvarConfig(String sn, int newVersion, List<Item> variables,
			Map<String, String> engUnits, Map<String, String> blockNames, Map<String, String> categories, Map<String, String> decodes, List<Event> events) throws SQLException {
		//Prima le variabili
		logger.debug("Copia variabili xvar config su MySQL con versione {}", newVersion);
		for (Item item : variables) {
			XvarElement variable = item.getXvarElement();
			String id = variable.getGlobalId();
			// The maps are keyed by the variable's global id. A missing key gives null, which is
			// stored as SQL NULL.
			insertConfigVariable(sn, newVersion, variable.getDeviceId(), blockNames.get(id), 
					categories.get(id), variable.getVariableId(), variable.getDescription(), 
					engUnits.get(id), variable.isEnabled(), decodes.get(id));
		}
		
		//Poi gli eventi associati
		logger.debug("Copia eventi xvar config su MySQL con versione {}", newVersion);
		for (Event e : events) {
			insertConfigVarEvent(sn, newVersion, e.getEventId(), e.getName(), e.getType(), e.getCondition(), e.getSnapshotGlobalIds());
		}
	}

	/**
	 * @param sn
	 * @param newVersion
	 * @param devices
	 * @throws SQLException 
	 */
	private void copyXcfgConfig(String sn, int newVersion, List<Device> devices) throws SQLException {
		logger.debug("Copia xcfg config su MySQL con versione {}", newVersion);
		for (Device device : devices) {
			insertConfigDevice(sn, newVersion, device.getDeviceId(), device.getSupplier(), device.getModel(), device.getVersion());
		}
	}

    /**
     * Restituisce lo script di creazione delle tabelle del database PostGreSQL
     * @param tableSuffix - Suffisso da aggiungere al nome delle tabelle
     * @return Script di creazione delle tabelle del database PostGreSQL
     */
	public static String createPostGreSQLTablesScript(String tableSuffix) {

		//Tabella con i dati di log relativi alle variabili
		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		// The LOG_DATA key includes LOG_TIMESTAMP_UTC, so each SN, device and variable can hold
		// one value per instant.
		String logDataSql = "CREATE TABLE " + logDataTableName + " (SN VARCHAR(255), " +
				"LOG_TIMESTAMP TIMESTAMP NOT NULL, " + 
				"LOG_TIMESTAMP_UTC TIMESTAMP NOT NULL, " + 
				"DEVICE_ID INT NOT NULL, " + 
				"VARIABLE_ID INT NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE BOOLEAN, " + 
				"STRING_VALUE VARCHAR(255), " + 
				"QUALITY BOOLEAN NOT NULL, " + 
				"ALARM_PK BIGINT, " + 
				"EVENT_PK BIGINT, " + 
				"PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";
	
		//Tabella con i dati di log relativi agli eventi associati alle variabili
		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE " + varEventsTableName + " (SN VARCHAR(255), " +
				"PK BIGINT, " + 
				"TIMESTAMP_UTC TIMESTAMP NOT NULL, " + 
				"DELAYED_TIMESTAMP_UTC TIMESTAMP NOT NULL, " + 
				"ID SMALLINT NOT NULL, " + 
				"STATE BOOLEAN NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE BOOLEAN, " + 
				"STRING_VALUE VARCHAR(255), " + 
				"QUALITY BOOLEAN NOT NULL, " +
				"PRIMARY KEY(SN, PK));";
		
		//Tabella con i dati di log relativi agli allarmi
		String alarmTableName = "ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE " + alarmTableName + " (SN VARCHAR(255), " +
				"ALARM_PK BIGINT, " +
				"TIMESTAMP TIMESTAMP NOT NULL, " + 
				"EVENT_ID BIGINT, " + 
				"STATE BOOLEAN, " + 
				"MSG VARCHAR(511), " +
				"DETAIL VARCHAR(8000), " +
				"PRIMARY KEY(SN, ALARM_PK));";
		
		//Tabella con i dati di configurazione relativi ai vari dispositivi
		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE " + devicesTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"DEVICE_ID INT NOT NULL, " +
				"DEVICE_SUPPLIER VARCHAR(255), " +
				"DEVICE_MODEL VARCHAR(255), " +
				"DEVICE_VERSION VARCHAR(255), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		//Tabella con i dati di configurazione delle variabili
		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE " + varTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"DEVICE_ID INT NOT NULL, " +
				"DEVICE_BLOCK VARCHAR(255), " +
				"DEVICE_CATEGORY VARCHAR(255), " +
				"VARIABLE_ID INT NOT NULL, " +
				"VARIABLE_NAME VARCHAR(255), " +
				"ENG_UNIT VARCHAR(255), " +
				"ENABLED BOOLEAN NOT NULL, " +
				"DECODE VARCHAR(1024), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";
		
		//Tabella delle versioni di configurazione
		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE " + cfgTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"START_DATE_UTC TIMESTAMP NOT NULL, " +
				"PRIMARY KEY(SN, CONFIG_VERSION));";

		//Tabella con i dati di configurazione degli eventi delle variabili
		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE " + cfgEventTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"ID INT NOT NULL, " +
				"DESCRIPTION VARCHAR(255), " +
				"EVT_TYPE VARCHAR(255), " +
				"EVT_CONDITION VARCHAR(255), " +
				"SNAPSHOT_IDS VARCHAR(4000), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, ID));";
		
		// Tabella con i dati che possono essere scritti sulle variabili
		String writingvarTableName = "WRITING_VARIABLES" + getSuffix(tableSuffix);
		// ID is generated by the database through serial.
		String writingvarSql = "CREATE TABLE " + writingvarTableName + " (ID serial NOT NULL, " +
				"DEV_ID INT NOT NULL, " +
				"VAR_ID INT NOT NULL, " +
				"DESCRIPTION VARCHAR(255) NOT NULL , " +
				"VALUE VARCHAR(255) NOT NULL, " +
				"TO_WRITE BOOLEAN, " +
				"WRITTEN BOOLEAN," +
				"TIMESTAMP TIMESTAMP NULL," +
				"SN VARCHAR(255) NOT NULL," +
				"PRIMARY KEY(ID));";
		// Statements are joined with newlines, each ending in ';', in table order. The script is
		// only returned, not executed.
		return logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n" + devicesSql + "\n" + varSql + "\n" + cfgSql + "\n" + cfgEventSql + "\n" + writingvarSql;
	}
	
	/**
     * Restituisce lo script di creazione delle tabelle del database MySQL
	 * @param tableSuffix - Suffisso da aggiungere al nome delle tabelle
	 * @return Script di creazione delle tabelle del database MySQL
     */
	public static String createMySQLTablesScript(String tableSuffix) {
		//Tabella con i dati di log relativi alle variabili
		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		String logDataSql = "CREATE TABLE " + logDataTableName + " (SN VARCHAR(255), " +
				"LOG_TIMESTAMP DATETIME NOT NULL, " + 
				"LOG_TIMESTAMP_UTC DATETIME NOT NULL, " + 
				"DEVICE_ID INT NOT NULL, " + 
				"VARIABLE_ID INT NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE BIT, " + 
				"STRING_VALUE VARCHAR(255), " + 
				"QUALITY BIT NOT NULL DEFAULT 0, " + 
				"ALARM_PK BIGINT, " + 
				"EVENT_PK BIGINT, " + 
				"PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";

		//Tabella con i dati di log relativi agli eventi associati alle variabili
		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE " + varEventsTableName + " (SN VARCHAR(255), " +
				"PK BIGINT, " + 
				"TIMESTAMP_UTC DATETIME NOT NULL, " + 
				"DELAYED_TIMESTAMP_UTC DATETIME NOT NULL, " + 
				"ID SMALLINT NOT NULL, " + 
				"STATE BIT NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE BIT, " + 
				"STRING_VALUE VARCHAR(255), " + 
				"QUALITY BIT NOT NULL DEFAULT 0, " +
				"PRIMARY KEY(SN, PK));";
		
		//Tabella con i dati di log relativi agli allarmi
		String alarmTableName = "ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE " + alarmTableName + " (SN VARCHAR(255), " +
				"ALARM_PK BIGINT, " +
				"TIMESTAMP DATETIME NOT NULL, " + 
				"EVENT_ID BIGINT, " + 
				"STATE BIT, " + 
				"MSG VARCHAR(511), " +
				"DETAIL VARCHAR(8000), " +
				"PRIMARY KEY(SN, ALARM_PK));";
		
		//Tabella con i dati di configurazione relativi ai vari dispositivi
		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE " + devicesTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"DEVICE_ID INT NOT NULL, " +
				"DEVICE_SUPPLIER VARCHAR(255), " +
				"DEVICE_MODEL VARCHAR(255), " +
				"DEVICE_VERSION VARCHAR(255), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		//Tabella con i dati di configurazione delle variabili
		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE " + varTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"DEVICE_ID INT NOT NULL, " +
				"DEVICE_BLOCK VARCHAR(255), " +
				"DEVICE_CATEGORY VARCHAR(255), " +
				"VARIABLE_ID INT NOT NULL, " +
				"VARIABLE_NAME VARCHAR(255), " +
				"ENG_UNIT VARCHAR(255), " +
				"ENABLED BIT NOT NULL, " +
				"DECODE VARCHAR(1024), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";
		
		//Tabella delle versioni di configurazione
		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE " + cfgTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"START_DATE_UTC DATETIME NOT NULL, " +
				"PRIMARY KEY(SN, CONFIG_VERSION));";

		//Tabella con i dati di configurazione degli eventi delle variabili
		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE " + cfgEventTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"ID INT NOT NULL, " +
				"DESCRIPTION VARCHAR(255), " +
				"EVT_TYPE VARCHAR(255), " +
				"EVT_CONDITION VARCHAR(255), " +
				"SNAPSHOT_IDS VARCHAR(4000), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, ID));";		

		// Tabella con i dati che possono essere scritti sulle variabili
		String writingvarTableName = "WRITING_VARIABLES" + getSuffix(tableSuffix);
		// ID is generated by the database through AUTO_INCREMENT.
		String writingvarSql = "CREATE TABLE " + writingvarTableName + " (ID INT NOT NULL AUTO_INCREMENT," +
				"DEV_ID INT NOT NULL, " +
				"VAR_ID INT NOT NULL, " +
				"DESCRIPTION VARCHAR(255) NOT NULL , " +
				"VALUE VARCHAR(255) NOT NULL, " +
				"TO_WRITE BOOLEAN, " +
				"WRITTEN BOOLEAN," +
				"TIMESTAMP TIMESTAMP NULL," +
				"SN VARCHAR(255) NOT NULL, " +
				"PRIMARY KEY(ID));";
		
		return logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n" + devicesSql + "\n" + varSql + "\n" + cfgSql + "\n" + cfgEventSql + "\n" + writingvarSql;
	}
	
	/**
     * Restituisce lo script di creazione delle tabelle del database SQLServer
	 * @param tableSuffix - Suffisso da aggiungere al nome delle tabelle
     * @return Script di creazione delle tabelle del database SQLServer
     */
	public static String createSqlServerTablesScript(String tableSuffix) {
		//Tabella con i dati di log relativi alle variabili
		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		String logDataSql = "CREATE TABLE " + logDataTableName + " (SN VARCHAR(255), " +
				"LOG_TIMESTAMP DATETIME2 NOT NULL, " + 
				"LOG_TIMESTAMP_UTC DATETIME2 NOT NULL, " + 
				"DEVICE_ID INT NOT NULL, " + 
				"VARIABLE_ID INT NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE BIT, " + 
				"STRING_VALUE VARCHAR(255), " + 
				"QUALITY BIT NOT NULL DEFAULT 0, " + 
				"ALARM_PK BIGINT, " + 
				"EVENT_PK BIGINT, " + 
				"PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";
	
		//Tabella con i dati di log relativi agli eventi associati alle variabili
		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE " + varEventsTableName + " (SN VARCHAR(255), " +
				"PK BIGINT, " + 
				"TIMESTAMP_UTC DATETIME NOT NULL, " + 
				"DELAYED_TIMESTAMP_UTC DATETIME NOT NULL, " + 
				"ID SMALLINT NOT NULL, " + 
				"STATE BIT NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE BIT, " + 
				"STRING_VALUE VARCHAR(255), " + 
				"QUALITY BIT NOT NULL DEFAULT 0, " +
				"PRIMARY KEY(SN, PK));";
		
		//Tabella con i dati di log relativi agli allarmi
		String alarmTableName = "ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE " + alarmTableName + " (SN VARCHAR(255), " +
				"ALARM_PK BIGINT, " +
				"TIMESTAMP DATETIME NOT NULL, " + 
				"EVENT_ID BIGINT, " + 
				"STATE BIT, " + 
				"MSG VARCHAR(511), " +
				"DETAIL VARCHAR(8000), " +
				"PRIMARY KEY(SN, ALARM_PK));";
		
		//Tabella con i dati di configurazione relativi ai vari dispositivi
		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE " + devicesTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"DEVICE_ID INT NOT NULL, " +
				"DEVICE_SUPPLIER VARCHAR(255), " +
				"DEVICE_MODEL VARCHAR(255), " +
				"DEVICE_VERSION VARCHAR(255), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		//Tabella con i dati di configurazione delle variabili
		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE " + varTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"DEVICE_ID INT NOT NULL, " +
				"DEVICE_BLOCK VARCHAR(255), " +
				"DEVICE_CATEGORY VARCHAR(255), " +
				"VARIABLE_ID INT NOT NULL, " +
				"VARIABLE_NAME VARCHAR(255), " +
				"ENG_UNIT VARCHAR(255), " +
				"ENABLED BIT NOT NULL, " +
				"DECODE VARCHAR(1024), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";
		
		//Tabella delle versioni di configurazione
		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE " + cfgTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"START_DATE_UTC DATETIME NOT NULL, " +
				"PRIMARY KEY(SN, CONFIG_VERSION));";

		//Tabella con i dati di configurazione degli eventi delle variabili
		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE " + cfgEventTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INT NOT NULL, " +
				"ID INT NOT NULL, " +
				"DESCRIPTION VARCHAR(255), " +
				"EVT_TYPE VARCHAR(255), " +
				"EVT_CONDITION VARCHAR(255), " +
				"SNAPSHOT_IDS VARCHAR(4000), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, ID));";

		// Tabella con i dati che possono essere scritti sulle variabili
		String writingvarTableName = "WRITING_VARIABLES" + getSuffix(tableSuffix);
		// IDENTITY(1,1) starts ID at 1 and steps by 1. The primary key is declared inline, so
		// there is no separate PRIMARY KEY clause.
		String writingvarSql = "CREATE TABLE " + writingvarTableName + " (ID INT NOT NULL IDENTITY(1,1) PRIMARY KEY," +
				"DEV_ID INT NOT NULL, " +
				"VAR_ID INT NOT NULL, " +
				"DESCRIPTION VARCHAR(255) NOT NULL , " +
				"VALUE VARCHAR(255) NOT NULL, " +
				"TO_WRITE BIT, " +
				"WRITTEN BIT," +
				"TIMESTAMP DATETIME2 NULL," +
				"SN VARCHAR(255) NOT NULL" +
				");";
		
		return logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n" + devicesSql + "\n" + varSql + "\n" + cfgSql + "\n" + cfgEventSql + "\n" + writingvarSql;
	}
	
	public static String createOracleDbTablesScript(String tableSuffix) {
		//Tabella con i dati di log relativi alle variabili
		String logDataTableName = "LOG_DATA" + getSuffix(tableSuffix);
		// Oracle flags are SMALLINT here, which is why send and insertLogData bind 0/1 for
		// ORACLEDB.
		String logDataSql = "CREATE TABLE " + logDataTableName + " (SN VARCHAR2(255), " +
				"LOG_TIMESTAMP TIMESTAMP NOT NULL, " + 
				"LOG_TIMESTAMP_UTC TIMESTAMP NOT NULL, " + 
				"DEVICE_ID INT NOT NULL, " + 
				"VARIABLE_ID INT NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE SMALLINT, " + 
				"STRING_VALUE VARCHAR2(255), " + 
				"QUALITY SMALLINT NOT NULL, " + 
				"ALARM_PK INT, " + 
				"EVENT_PK INT, " + 
				"PRIMARY KEY(SN, LOG_TIMESTAMP_UTC, DEVICE_ID, VARIABLE_ID));";

		//Tabella con i dati di log relativi agli eventi associati alle variabili
		String varEventsTableName = "VAR_EVENTS" + getSuffix(tableSuffix);
		String varEventsSql = "CREATE TABLE " + varEventsTableName + " (SN VARCHAR(255), " +
				"PK INTEGER, " + 
				"TIMESTAMP_UTC TIMESTAMP NOT NULL, " + 
				"DELAYED_TIMESTAMP_UTC TIMESTAMP NOT NULL, " + 
				"ID SMALLINT NOT NULL, " + 
				"STATE SMALLINT NOT NULL, " + 
				"NUMERIC_VALUE FLOAT, " + 
				"BOOLEAN_VALUE SMALLINT, " + 
				"STRING_VALUE VARCHAR(255), " + 
				"QUALITY SMALLINT NOT NULL, " +
				"PRIMARY KEY(SN, PK));";
		
		//Tabella con i dati di log relativi agli allarmi
		String alarmTableName = "ALARMS" + getSuffix(tableSuffix);
		String alarmSql = "CREATE TABLE " + alarmTableName + " (SN VARCHAR(255), " +
				"ALARM_PK INTEGER, " +
				"TIMESTAMP TIMESTAMP NOT NULL, " + 
				"EVENT_ID INTEGER, " + 
				"STATE SMALLINT, " + 
				"MSG VARCHAR(511), " +
				"DETAIL VARCHAR(4000), " +
				"PRIMARY KEY(SN, ALARM_PK));";
		
		//Tabella con i dati di configurazione relativi ai vari dispositivi
		String devicesTableName = "CONFIG_DEVICES" + getSuffix(tableSuffix);
		String devicesSql = "CREATE TABLE " + devicesTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INTEGER NOT NULL, " +
				"DEVICE_ID INTEGER NOT NULL, " +
				"DEVICE_SUPPLIER VARCHAR(255), " +
				"DEVICE_MODEL VARCHAR(255), " +
				"DEVICE_VERSION VARCHAR(255), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID));";

		//Tabella con i dati di configurazione delle variabili
		String varTableName = "CONFIG_VARIABLES" + getSuffix(tableSuffix);
		String varSql = "CREATE TABLE " + varTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INTEGER NOT NULL, " +
				"DEVICE_ID INTEGER NOT NULL, " +
				"DEVICE_BLOCK VARCHAR(255), " +
				"DEVICE_CATEGORY VARCHAR(255), " +
				"VARIABLE_ID INTEGER NOT NULL, " +
				"VARIABLE_NAME VARCHAR(255), " +
				"ENG_UNIT VARCHAR(255), " +
				"ENABLED SMALLINT NOT NULL, " +
				"DECODE VARCHAR(1024), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, DEVICE_ID, VARIABLE_ID));";
		
		//Tabella delle versioni di configurazione
		String cfgTableName = "CONFIG_VERSIONS" + getSuffix(tableSuffix);
		String cfgSql = "CREATE TABLE " + cfgTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INTEGER NOT NULL, " +
				"START_DATE_UTC TIMESTAMP NOT NULL, " +
				"PRIMARY KEY(SN, CONFIG_VERSION));";

		//Tabella con i dati di configurazione degli eventi delle variabili
		String cfgEventTableName = "CONFIG_VAR_EVENTS" + getSuffix(tableSuffix);
		String cfgEventSql = "CREATE TABLE " + cfgEventTableName + " (SN VARCHAR(255), " +
				"CONFIG_VERSION INTEGER NOT NULL, " +
				"ID INTEGER NOT NULL, " +
				"DESCRIPTION VARCHAR(255), " +
				"EVT_TYPE VARCHAR(255), " +
				"EVT_CONDITION VARCHAR(255), " +
				"SNAPSHOT_IDS VARCHAR(4000), " +
				"PRIMARY KEY(SN, CONFIG_VERSION, ID));";
		
		// Tabella con i dati che possono essere scritti sulle variabili
		String writingvarTableName = "WRITING_VARIABLES" + getSuffix(tableSuffix);
		String writingvarSql = "CREATE TABLE " + writingvarTableName + " (ID INT NOT NULL ," +
				"DEV_ID INTEGER NOT NULL, " +
				"VAR_ID INTEGER NOT NULL, " +
				"DESCRIPTION VARCHAR(255) NOT NULL , " +
				"VALUE VARCHAR(255) NOT NULL, " +
				"TO_WRITE SMALLINT, " +
				"WRITTEN SMALLINT, " +
				"TIMESTAMP TIMESTAMP NULL," +
				"SN VARCHAR(255) NOT NULL, " +
				"PRIMARY KEY(ID));";
		
		return logDataSql + "\n" + varEventsSql + "\n" + alarmSql + "\n" + devicesSql + "\n" + varSql + "\n" + cfgSql + "\n" + cfgEventSql + "\n" + writingvarSql;
	}
	
	public void sendEvents() throws SQLException {
		//Recupero l'authorization per ottenere i dati su cui ho l'accesso
		AuthorizationSet authorizationSet = config.getAuthorizationSet();

		checkDbConnection();
		
		Connection internalConn = null;
		
		PreparedStatement pstmt = null;
		
		ResultSet rs = null;
		
		try {

			//Costruisco l'insieme degli eventi che si possono inviare
			Set<Integer> sendableEvents = new HashSet<>();

			// Authorized event ids are parsed as integers. A non-numeric entry throws
			// NumberFormatException before any row is read, and the finally block still saves the
			// unchanged index.
			for (String alarm : authorizationSet.getEventsList()) {
				sendableEvents.add(Integer.parseInt(alarm));
			}
			
			// Events are read from the local H2 database, not from the target connection. Only
			// rows with PK above the last saved index are selected.
			internalConn = H2ConnectionFactory.getInstance().getConnection();
			String sql = SELECT_VAR_EVENTS;
			pstmt = internalConn.prepareStatement(sql);
			pstmt.setLong(1, LAST_SENDED_EVENT_INDEX);
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				
				//Se corrisponde ad un evento che devo inviare (per autorizzazione)
				if (sendableEvents.contains(rs.getInt("ID"))) {
					
					VarEvent var = new VarEvent();			
					
					try {
						// The H2 PK is reused as PK in the target VAR_EVENTS table, where SN and
						// PK form the primary key. Sending the same event again therefore targets
						// the same key.
						var.setPk(rs.getLong("PK"));

						//Setto il valore dell'evento leggendolo dai dati di log associati
						populateEventValue(rs.getLong("PK"), var);
						
						//Inserisco il timestamp UTC
						Timestamp timestamp = rs.getTimestamp("TIMESTAMP_UTC");
						Date timestamp_utc = new Date();
						timestamp_utc.setTime(timestamp.getTime());
						var.setTimestampUtc(timestamp_utc);
						
						//Inserisco il timestamp UTC ritardato
						timestamp = rs.getTimestamp("DELAYED_TIMESTAMP_UTC");
						Date delayed_timestamp_utc = new Date();
						delayed_timestamp_utc.setTime(timestamp.getTime());
						var.setDelayedTimestampUtc(delayed_timestamp_utc);
						// Narrowed to short to fit the SMALLINT ID column of the target table.
						var.setId((short) rs.getInt("ID"));
						var.setState(rs.getBoolean("STATE"));
						var.setQuality(rs.getBoolean("QUALITY"));
						
						Long ret = insertEvent(SystemUtils.getSystemName(), var, var.getPk());
						
						// The index only moves forward, to the highest PK written so far. Once a
						// later row with a higher PK has succeeded, a row that failed is no longer
						// selected, because only PKs above the saved index are read.
						if (ret != -1l) {
							LAST_SENDED_EVENT_INDEX = LAST_SENDED_EVENT_INDEX < rs.getLong("PK") ? rs.getLong("PK")
									: LAST_SENDED_EVENT_INDEX;
						}
						
					} catch (Exception e) {
						// A failure on one row is logged and the loop continues with the next row.
						logger.error(e.getMessage());
					}
				}
			}
	
		} finally {
			
			// Saved in finally so the progress made is kept even when the loop ends with an
			// exception. The key includes the service id, so each service instance tracks its own
			// position.
			WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty(
					"SQL_LAST_SENDED_EVENT_INDEX_" + config.getServiceId(), LAST_SENDED_EVENT_INDEX);
			
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(internalConn);
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
	}
	
    /**
     * Closes even when keepAliveConnection is true; checkDbConnection reopens it on the next use.
     */
    public void closeConnection() {
    	if (connection != null) {
			JdbcUtils.closeSilently(connection);
		}
    }    
    
    /**
     * Closes the connection first and then the queue. An exception from either is only logged.
     */
    public void dispose() {
    	try {
    		closeConnection();
    		queue.close();
    	} catch (Exception e) {
    		logger.error(e.getMessage());
    	}
    }
    
    /**
     * Fills at most one of the three values, from the first LOG_DATA row whose EVENT_PK matches,
     * checking numeric, then boolean, then string. With no matching row the event is sent with all
     * three values null. Each call opens and closes its own H2 connection.
     */
    private void populateEventValue(long eventPk, VarEvent var) throws Exception {
		
    	Connection internalConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = GET_EVENT_VALUE;
		try {
			
			internalConn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = internalConn.prepareStatement(sql);
			pstmt.setLong(1, eventPk);
			rs = pstmt.executeQuery();
			
			if (!rs.next()) {
				return;
			}

			// getDouble and getBoolean return 0 and false for SQL NULL, so wasNull decides whether
			// the column really holds the value.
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
			if (rs.wasNull()) {
				return;
			}

			var.setStringValue(s);
			
		} finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(internalConn);
        }
	}

	/**
	 * Invia gli allarmi autorizzati successivi all'ultimo allarme inviato
	 * @throws SQLException 
	 */
	public void sendAlarms() throws SQLException {
		//Recupero l'authorization per ottenere i dati su cui ho l'accesso
		AuthorizationSet authorizationSet = config.getAuthorizationSet();

		checkDbConnection();
		
		PreparedStatement pstmt = null;
		
		ResultSet rs = null;
		
		Connection internalConn = null;
		
		String sql = SELECT_VAR_ALARMS;

		try {

			// VAR_ALARMS is read from the local H2 database, not from the target connection. Only
			// rows with ALARM_PK above the last saved index are selected.
			internalConn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = internalConn.prepareStatement(sql);
			pstmt.setLong(1, LAST_SENDED_ALARM_INDEX);
			rs = pstmt.executeQuery();

			//Costruisco l'insieme degli allarmi che si possono inviare
			Set<Integer> sendableAlarms = new HashSet<>();

			// Variable ids taken from global ids and custom alarm ids share one set, and both are
			// compared against XVAR_ALARM_ID.
			for (String globalId : authorizationSet.getAlarmablesList()) {
				int varId = GlobalIdUtil.getVariableId(globalId);
				sendableAlarms.add(varId);
			}
			
			// A non-numeric custom alarm id throws NumberFormatException, and the finally block
			// still saves the unchanged index.
			for (String alarm : authorizationSet.getCustomAlarmsList()) {
				sendableAlarms.add(Integer.parseInt(alarm));
			}
			
			while (rs.next()) {
				
				//Se corrisponde ad un allarme che devo inviare (per autorizzazione)
				if (sendableAlarms.contains(rs.getInt("XVAR_ALARM_ID"))) {
					
					// Only the PK, timestamp, device description and event id are copied from the
					// row; the alarm state is not read.
					DevAlarms dv = new DevAlarms();			
					
					try {
						dv.setAlarmPk(rs.getLong("ALARM_PK")); //Imposto la PK
						
						//Inserisco il timestamp
						Timestamp timestamp = rs.getTimestamp("EVENT_TIMESTAMP");
						Date d = new Date();
						d.setTime(timestamp.getTime());
						dv.setEventTimestamp(d);
				
						dv.setDeviceDesc(rs.getString("DEVICE_DESC"));
						dv.setAlarmEventId(rs.getLong("ALARM_EVENT_ID"));
						
						int ret = insertDevAlarm(SystemUtils.getSystemName(), dv, rs.getString("ALARM_DESC"));
						
						// Same forward-only rule as for events: the index becomes the highest
						// ALARM_PK written without error.
						if (ret != -1) {
							LAST_SENDED_ALARM_INDEX = LAST_SENDED_ALARM_INDEX < rs.getLong("ALARM_PK") ? rs.getLong("ALARM_PK")
									: LAST_SENDED_ALARM_INDEX;
						}
						
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
					
				}				
			}
	
		} finally {
			
			// Saved in finally under a per-service key, as for events, so progress survives an
			// exception in the loop.
			WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty(
					"SQL_LAST_SENDED_ALARM_INDEX_" + config.getServiceId(), LAST_SENDED_ALARM_INDEX);
			JdbcUtils.closeSilently(internalConn);
			
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            if (!keepAliveConnection) {
				JdbcUtils.closeSilently(connection);
			}
        }
	}

}
