/*
 * Reads rows from a relational database over JDBC and turns selected columns into device readings.
 * readData first groups the requested variables by table, collecting each table's column names and
 * types in two parallel lists. For each table not yet cached it calls executequery, which fetches
 * the rows whose id column is above the last id seen and stores them by row number and column
 * position. Values are then picked out by row and column index and converted to the variable's
 * return type. init must run first to open the shared connection, and cached rows persist until
 * cleanup or shutdown clears them.
 */
package com.dranomex.weblogger.protocol.remsoft.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.remsoft.schema.xmod.RemsoftVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemsoftProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(RemsoftProtocolController.class);
	private Connection connection;
	private String connector;
	private String user;
	private String password;
	/**
	 * Database prefix taken from the first additional parameter of the device model; it stays null
	 * when the model has none.
	 */
	private String dbname = null;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	private PreparedStatement pstmt = null;
	private ResultSet rs = null;
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	private final String MYSQL = "MYSQL";
	private final String SQLSERVER = "SQLSERVER";
	private final String ORACLEDB = "ORACLEDB";
	private final String POSTGRESQL = "POSTGRESQL";
	private final String SQLITE = "SQLITE";
	/**
	 * Highest id column value seen per table; readData seeds each new table with 0, and
	 * executequery fetches only rows above it.
	 */
	private HashMap<String, Integer> lastIdPerTable;
	/**
	 * Placeholders are filled by string replacement: ..% is the qualified table, .% the id column
	 * and % the last id; the two ? are then bound to the id column name and the row limit.
	 */
	private static final String SELECT_VARIABLES_MYSQL = "SELECT * FROM ..% WHERE .%>% ORDER BY ? DESC LIMIT ?;";
	/**
	 * Here ....% is the row limit, ...% the qualified table, ..% the id column, .% the last id,
	 * and a lone % the id column again for ordering.
	 */
	private static final String SELECT_VARIABLES_SQLSERVER = "SELECT TOP ....% * FROM ...% WHERE ..%>.% ORDER BY % DESC;";

	// Tabella HASHMAP|<ATTRIBUTI| <ID RIGA, METRIC>> > HASHMAT_LISTA_NOMI
	// METRICI
	private HashMap<String, HashMap<Integer, HashMap<Integer, Object>>> resultsset;
	// Tabella HASMAT | <NOME TABELLA, LISTA NOMI METRICI>
	private HashMap<String, ArrayList<String>> colomnlists;
	// Tabella HASHMAP | <NOME TABELLA, TIPO METRICI>STRING/INTEGER/DATE/TIMESTAP/BOOL/BLOB/DOUBLE
	private HashMap<String, ArrayList<String>> colomntype;

	public RemsoftProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);

		com.dranomex.weblogger.schema.xmod.Device dv = null;
		this.connection = null;
		this.lastIdPerTable = new HashMap<String, Integer>();
		// Looks up the device's model through its xmod key so that the database name can be read
		// from it.
		XmodKey key = xcfg.getDeviceXmodKey(device.getDeviceId());
		dv = xmod.getDevice(key);
		if (dv.getAdditionalParameters() != null)
			if (!dv.getAdditionalParameters().getParameter().isEmpty())
				if (dv.getAdditionalParameters().getParameter().get(0) != null) {
					dbname = dv.getAdditionalParameters().getParameter().get(0).getValue();
				}
		resultsset = new HashMap<String, HashMap<Integer, HashMap<Integer, Object>>>();
		colomnlists = new HashMap<String, ArrayList<String>>();
		colomntype = new HashMap<String, ArrayList<String>>();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			String url = deviceConfig.getConfig().getPath();
			this.user = deviceConfig.getConfig().getUsername();
			// A stored password is decrypted; a missing one becomes empty, which later selects the
			// URL-only connection.
			this.password = deviceConfig.getConfig().getPassword() != null
					? crypter.decrypt(deviceConfig.getConfig().getPassword()) : "";
			// The protocol version field names the database kind and is matched case-insensitively
			// against the constants above.
			this.connector = deviceConfig.getConfig().getProtocolVersion();

			// An existing connection is kept, so calling init again does not reconnect.
			if (this.connection == null) {
				logger.debug("Registrazione driver JDBC");
				if (connector.equalsIgnoreCase(MYSQL)) {
					Class.forName("com.mysql.jdbc.Driver");
				} else if (connector.equalsIgnoreCase(SQLSERVER)) {
					Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				} else if (connector.equalsIgnoreCase(ORACLEDB)) {
					Class.forName("oracle.jdbc.driver.OracleDriver");
				} else if (connector.equalsIgnoreCase(POSTGRESQL)) {
					Class.forName("org.postgresql.Driver");
				} else if (connector.equalsIgnoreCase(SQLITE)) {
					Class.forName("org.sqlite.JDBC");
				}
				logger.debug("Testo la connessione JDBC con DriverManager.getConnection(url) ");

				// Credentials are passed only when both user and password are non-empty; otherwise
				// the URL alone must carry them.
				if (StringUtils.isEmpty(user) || StringUtils.isEmpty(password)) {
					this.connection = DriverManager.getConnection(url);
				} else {
					this.connection = DriverManager.getConnection(url, user, password);
				}
			}
		} catch (Exception e) {
			// Any failure, including a driver class that cannot be loaded, leaves the connection
			// null and is rethrown as ProtocolInitException.
			this.connection = null;
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		// Dropping the cached rows makes the next readData query every table again; lastIdPerTable
		// is kept, so that query still starts after the last id seen.
		resultsset.clear();
		colomnlists.clear();
		colomntype.clear();
	}

	@Override
	public void shutdown() {
		resultsset.clear();
		colomnlists.clear();
		colomntype.clear();
		JdbcUtils.closeSilently(connection);
		JdbcUtils.closeSilently(rs);
		JdbcUtils.closeSilently(pstmt);
	}

	public void executequery(String connector, String db, String table, String id, Integer limit) {
		try {
			if (connector.equalsIgnoreCase(MYSQL) || connector.equalsIgnoreCase(POSTGRESQL)) {
				// Replacements run from the longest placeholder to the shortest because .% and %
				// are suffixes of ..%; with db plant, table log, id ID and last id 0 the text
				// becomes SELECT * FROM plant.log WHERE ID>0 ORDER BY ? DESC LIMIT ?;
				String sql = SELECT_VARIABLES_MYSQL.replace("..%", new StringBuilder(db).append(".").append(table))
						.replace(".%", id).replace("%", "" + lastIdPerTable.get(table));
				this.pstmt = connection.prepareStatement(sql);
				this.pstmt.setString(1, id);
				this.pstmt.setInt(2, limit);
				this.rs = pstmt.executeQuery();
				logger.debug("eseguita {}", sql);
			} else if (connector.equalsIgnoreCase(SQLSERVER) || connector.equalsIgnoreCase(ORACLEDB)) {
				// With limit 50, db plant, table log, id ID and last id 0 this yields SELECT TOP
				// 50 * FROM plant.log WHERE ID>0 ORDER BY ID DESC;
				String sql = SELECT_VARIABLES_SQLSERVER.replace("....%", limit.toString())
						.replace("...%", new StringBuilder(db).append(".").append(table)).replace("..%", id)
						.replace(".%", "" + lastIdPerTable.get(table)).replace("%", id.toString());
				this.pstmt = connection.prepareStatement(sql);
				this.rs = pstmt.executeQuery();
				logger.debug("eseguita {}", sql);
			} else if (connector.equalsIgnoreCase(SQLITE)) {
				// SQLite uses the same template as MySQL, but with the bare table name and no
				// database prefix.
				String sql = SELECT_VARIABLES_MYSQL.replace("..%", new StringBuilder(table)).replace(".%", id)
						.replace("%", "" + lastIdPerTable.get(table));
				this.pstmt = connection.prepareStatement(sql);
				this.pstmt.setString(1, id);
				this.pstmt.setInt(2, limit);
				this.rs = pstmt.executeQuery();
				logger.debug("eseguita {}", sql);
			}

			HashMap<Integer, HashMap<Integer, Object>> tablehash = new HashMap<Integer, HashMap<Integer, Object>>();
			HashMap<Integer, Object> colomns = new HashMap<Integer, Object>();

			if (rs != null) {
				int j = 0;
				while (rs.next()) {
					int i = 0;
					colomns = new HashMap<Integer, Object>();
					// The id column of each row advances the per-table mark, which readData must
					// already have seeded for this table.
					int idRowValue = rs.getInt(id);
					// The mark advances when rememberLastRawRead is unset or true; when it is
					// false the mark never moves, so every query again starts above 0.
					if (idRowValue > lastIdPerTable.get(table) && (deviceConfig.getConfig().isRememberLastRawRead()==null || deviceConfig.getConfig().isRememberLastRawRead()))
						lastIdPerTable.put(table, idRowValue);
					// Columns are read in colomnlists order, and the type string at the same index
					// picks the getter; a type outside the listed names stores nothing for that
					// column.
					for (; i < colomntype.get(table).size(); i++) {
						try {
							if (colomntype.get(table).get(i).equals("String")) {
								colomns.put(i, rs.getString(colomnlists.get(table).get(i)));
							} else if (colomntype.get(table).get(i).equals("Timestamp")) {
								colomns.put(i, rs.getTimestamp(colomnlists.get(table).get(i)));
							} else if (colomntype.get(table).get(i).equals("Int")) {
								colomns.put(i, rs.getInt(colomnlists.get(table).get(i)));
							} else if (colomntype.get(table).get(i).equals("Bool")) {
								colomns.put(i, rs.getBoolean(colomnlists.get(table).get(i)));
							} else if (colomntype.get(table).get(i).equals("Blob")) {
								colomns.put(i, rs.getBlob(colomnlists.get(table).get(i)));
							} else if (colomntype.get(table).get(i).equals("Date")) {
								colomns.put(i, rs.getDate(colomnlists.get(table).get(i)));
							} else if (colomntype.get(table).get(i).equals("Double")) {
								colomns.put(i, rs.getDouble(colomnlists.get(table).get(i)));
							}
						} catch (Exception e) {
							logger.error("executequery --> ERRORE LETTURA=" + e);
						}
					}
					// Rows are numbered from 1 in result order, and a variable's row number must
					// match this numbering.
					j++;
					tablehash.put(j, colomns);
				}
				// The table is cached only when the statements above completed; if the query
				// threw, nothing is stored and the next readData retries it.
				resultsset.put(table, tablehash);
			}
		} catch (Exception e) {
			logger.error("executequery --> ERRORE GENERALE=" + e);
		} finally {
			// The result set and statement are closed after every call; the connection stays open
			// for later queries.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		logger.debug("Lettura in corso dal device openprotocol con id {}", deviceConfig.getDeviceId());
		for (Variable variable : variablesToRead) {
			RemsoftVariable var = (RemsoftVariable) variable;
			// Variables with a custom query or marked for writing are skipped here and in the
			// second loop, so they never produce a reading.
			if (StringUtils.isBlank(var.getQuery()) && !variable.isWrite())
				if (!(colomnlists.containsKey(var.getTable()))) {
					colomnlists.put(var.getTable(), new ArrayList<String>());
					colomntype.put(var.getTable(), new ArrayList<String>());
					lastIdPerTable.putIfAbsent(var.getTable(), 0);
					// A repeated column name is added only once, which keeps names and types
					// aligned by index.
					if (!colomnlists.get(var.getTable()).contains(var.getCommand())) {
						colomnlists.get(var.getTable()).add(var.getCommand());
						colomntype.get(var.getTable()).add(var.getDataType());
					}
				} else {
					if (!colomnlists.get(var.getTable()).contains(var.getCommand())) {
						colomnlists.get(var.getTable()).add(var.getCommand());
						colomntype.get(var.getTable()).add(var.getDataType());
					}
				}
		}
		Object value = null;
		for (Variable variable : variablesToRead) {
			RemsoftVariable var = (RemsoftVariable) variable;
			if (StringUtils.isBlank(var.getQuery()) && !variable.isWrite()) {
				logger.debug("Leggo {}", var.getDescription());
				// Only the first variable of a table triggers the query, using its id column and
				// limit; later variables of that table read the cached rows.
				if (!resultsset.containsKey(var.getTable()))
					executequery(connector, dbname, var.getTable(), var.getId(), var.getLimit());
				// A missing table or row throws here and a missing column yields null; both end as
				// no value, so the variable is left out of the result.
				try {
					value = resultsset.get(var.getTable()).get(var.getRow()).get(
							colomnlists.get(var.getTable()).indexOf(var.getCommand()));
					logger.debug("Valore {}", value);
				} catch (Exception e) {
					logger.error("readData=" + e);
					value = null;
				}
				if (value != null) {
					try {

						// NUMERIC parses the value's text, so a Double 12.5 gives 12.5, while text
						// that does not parse is only logged; BOOLEAN is true only for the text
						// true in any letter case.
						switch (var.getReturnDataType()) {
							case NUMERIC:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(value.toString().trim())));
								break;
							case BOOLEAN:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), new Boolean(value.toString())));
								break;
							case STRING:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), value.toString()));
								break;
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
			}
		}
		return returnData;
	}

}
