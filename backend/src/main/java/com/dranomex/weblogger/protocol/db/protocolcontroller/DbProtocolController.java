/*
 * Polls rows from a relational database over JDBC and maps chosen columns of them to weblogger
 * variables. init loads the driver named by the protocol version and opens one connection.
 * readData first records, per table, which columns and types its variables need, and then runs one
 * query per table through executequery. That query caches the fetched rows in resultsset, keyed by
 * row number and column position, and each variable's value is picked from that cache. cleanup
 * empties the caches so the next poll queries again, while LASTID keeps the highest id seen per
 * table so later queries fetch only newer rows.
 */
package com.dranomex.weblogger.protocol.db.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.db.schema.xmod.DbVariable;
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

public class DbProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(DbProtocolController.class);
	private Connection connection;
	private String connector;
	private String user;
	private String password;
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
	 * Holds, per table, the highest id read so far, which is written into the WHERE clause as the
	 * lower bound; it starts at 0 when readData first meets the table.
	 */
	private HashMap<String, Integer> LASTID;
	/**
	 * These templates carry markers (..%, .% and %, plus ....% and ...% in the second) that
	 * executequery fills by plain text replacement.
	 */
	private static final String SELECT_VARIABLES_MYSQL = "SELECT * FROM ..% WHERE .%>% ORDER BY ? DESC LIMIT ?;";
	private static final String SELECT_VARIABLES_SQLSERVER = "SELECT TOP ....% * FROM ...% WHERE ..%>.% ORDER BY % DESC;";
	/**
	 * The query cache maps table, then row number as a string counting from "1", then column
	 * position as a string, to the value read.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Object>>> resultsset;
	/**
	 * Holds, per table, the distinct column names requested by variables in first-seen order.
	 * colomntype holds the matching type name at the same index, and that index is the column key
	 * used in resultsset.
	 */
	private HashMap<String, ArrayList<String>> colomnlists;
	private HashMap<String, ArrayList<String>> colomntype; 
	
	/**
	 * Costruttore del controller.
	 * 
	 * Esso si occupa di richiamare il costruttore della super classe e quindi di:
	 * - memorizzare la variabile deviceconfig del tipo Device dove sono contenute le informazioni del device
	 * - memorizzare la variabile port del tipo Port dove sono contenute le informazioni sull'istanza Connector
	 * - memorizzare la variabile reqDelay del tipo int dove vengono memorizzati i ms di attesa tra le richieste
	 * 
	 * In più recupera il nome del database dal primo parametro aggiuntivo del device
	 * 
	 * @param port 				è l'oggetto descritto in precedenza
	 * @param deviceconfig 		è l'oggetto descritto in precedenza
	 * @param reqDelay 			è il campo descritto in precedenza
	 */
	public DbProtocolController(Port port, Device deviceconfig, int reqDelay) {
		super(port, deviceconfig, reqDelay);
		com.dranomex.weblogger.schema.xmod.Device dv = null;
		this.connection = null;
		this.LASTID = new HashMap<String, Integer>();
		// The database name comes from the model device that the configuration maps this device
		// to, and it stays null when no first additional parameter is set.
		XmodKey key = xcfg.getDeviceXmodKey(deviceconfig.getDeviceId());
		dv = xmod.getDevice(key);
		if(dv.getAdditionalParameters()!=null && !dv.getAdditionalParameters().getParameter().isEmpty() && dv.getAdditionalParameters().getParameter().get(0) != null) 
			dbname = dv.getAdditionalParameters().getParameter().get(0).getValue();
		resultsset = new HashMap<String, HashMap<String,HashMap<String,Object>>>();
		this.colomnlists = new HashMap<String, ArrayList<String>>();
		this.colomntype = new HashMap<String, ArrayList<String>>(); 
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			String url = this.deviceConfig.getConfig().getPath();
			this.user = this.deviceConfig.getConfig().getUsername();
			// An absent password becomes an empty string, which later selects the getConnection
			// call without credentials.
			this.password = (this.deviceConfig.getConfig().getPassword()!=null?crypter.decrypt(this.deviceConfig.getConfig().getPassword()):"");
			this.connector = this.deviceConfig.getConfig().getProtocolVersion();
			// The connection is opened only once, so calling init again reuses it. On failure it
			// is reset to null, so the next init tries again.
			if (this.connection == null) {
				logger.debug("Registrazione driver JDBC");
			    if (this.connector.equalsIgnoreCase(MYSQL)) {
			    	Class.forName("com.mysql.jdbc.Driver");
	            } else if (this.connector.equalsIgnoreCase(SQLSERVER)) { 
	                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
	            } else if (this.connector.equalsIgnoreCase(ORACLEDB)) { 
	                Class.forName("oracle.jdbc.driver.OracleDriver");
	            } else if (this.connector.equalsIgnoreCase(POSTGRESQL)) {
	                Class.forName("org.postgresql.Driver");
	            } else if (this.connector.equalsIgnoreCase(SQLITE)) {
	                Class.forName("org.sqlite.JDBC");
	            }
	            logger.debug("Testo la connessione JDBC con DriverManager.getConnection(url) ");
				// Credentials are passed only when both user and password are non-empty; otherwise
				// the url alone must carry any login.
				if (!StringUtils.isEmpty(this.user) && !StringUtils.isEmpty(this.password)) {
					this.connection = DriverManager.getConnection(url, this.user, this.password);
				} else {
					this.connection = DriverManager.getConnection(url);
				}
			}
		} catch (Exception e) {
			this.connection = null;
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() 
	{
		// Clearing the caches makes the next readData rebuild the column lists and query each
		// table afresh.
		this.resultsset.clear();
		this.colomnlists.clear();
		this.colomntype.clear();
	}

	@Override
	public void shutdown() {
		this.resultsset.clear();
		this.colomnlists.clear();
		this.colomntype.clear();
		JdbcUtils.closeSilently(this.connection);
	    JdbcUtils.closeSilently(this.rs);
	    JdbcUtils.closeSilently(this.pstmt);
	}
	
	/**
	 * Runs one query for a table and stores its rows in resultsset. An unrecognised connector runs
	 * no query, and any failure is logged, leaving the table without a cache entry.
	 */
	public void executequery(String connector, String Db, String Table, String Id, Integer Limit) {
		try {
			// Markers are replaced longest first, because each shorter marker is a suffix of a
			// longer one. With Db "plant", Table "t", Id "id" and LASTID 5 this builds SELECT *
			// FROM plant.t WHERE id>5 ORDER BY id DESC LIMIT ?; and the remaining ? is bound to
			// Limit.
			if (connector.equalsIgnoreCase(MYSQL) || connector.equalsIgnoreCase(POSTGRESQL) || connector.equalsIgnoreCase(MYSQL) || connector.equalsIgnoreCase(POSTGRESQL)) {
	            // the sort column is written into the query: a bound parameter would sort by a constant
	            String sql = SELECT_VARIABLES_MYSQL.replace("..%", new StringBuilder(Db).append(".").append(Table)).replace(".%", Id).replace("%", LASTID.get(Table)+"").replace("ORDER BY ?", "ORDER BY " + Id);
	    		this.pstmt =  connection.prepareStatement(sql);
				pstmt.setInt(1, Limit);
				rs = pstmt.executeQuery();
	        } else if (connector.equalsIgnoreCase(SQLSERVER) || connector.equalsIgnoreCase(ORACLEDB)) { 
	            // TOP takes the limit as text, so no parameter is bound. With Limit 10 and the
	            // same values as above this builds SELECT TOP 10 * FROM plant.t WHERE id>5 ORDER
	            // BY id DESC;
	            String sql = SELECT_VARIABLES_SQLSERVER.replace("....%",Limit.toString()).replace("...%", new StringBuilder(Db).append(".").append(Table)).replace("..%", Id).replace(".%", LASTID.get(Table)+"").replace("%",(Id.toString()));
				pstmt = connection.prepareStatement(sql);
				rs = pstmt.executeQuery();
	        } else if (connector.equalsIgnoreCase(SQLITE)) {
	            // SQLite gets the table name alone, without the database prefix.
	            String sql = SELECT_VARIABLES_MYSQL.replace("..%", new StringBuilder(Table)).replace(".%", Id).replace("%", LASTID.get(Table)+"").replace("ORDER BY ?", "ORDER BY " + Id);
	    		pstmt = connection.prepareStatement(sql);
				pstmt.setInt(1, Limit);
				rs = pstmt.executeQuery();
	        }
			HashMap<String,HashMap<String,Object>> tablehash = new HashMap<String, HashMap<String,Object>>();
			HashMap<String, Object> colomns = new HashMap<String,Object>();
			if(rs!=null) {
				int j=0;
				// Rows arrive newest id first, so row "1" holds the highest id within the limit.
				while (rs.next()) 
				{
					int i=0;
					colomns = new HashMap<String,Object>();
					int id=rs.getInt(Id);
					// LASTID advances to the largest id seen unless rememberLastRawRead is
					// explicitly false. In that case every poll reads the same newest rows again.
					if(id>LASTID.get(Table) && (this.deviceConfig.getConfig().isRememberLastRawRead()==null || this.deviceConfig.getConfig().isRememberLastRawRead()) ) 
						{LASTID.put(Table, id);}
					// Each requested column is read with the getter named by its type. An unknown
					// type name stores nothing, so that column later reads as null, and a failing
					// getter is logged without dropping the row.
					for(;i<colomntype.get(Table).size();i++) {
						try {
							if(colomntype.get(Table).get(i).equals("String"))
								{colomns.put(i+"", rs.getString(colomnlists.get(Table).get(i)));}
							else if(colomntype.get(Table).get(i).equals("Timestamp"))
								{colomns.put(i+"", rs.getTimestamp(colomnlists.get(Table).get(i)));}
							else if(colomntype.get(Table).get(i).equals("Int"))
								{colomns.put(i+"", rs.getInt(colomnlists.get(Table).get(i)));}
							else if(colomntype.get(Table).get(i).equals("Bool"))
								{colomns.put(i+"", rs.getBoolean(colomnlists.get(Table).get(i)));}
							else if(colomntype.get(Table).get(i).equals("Blob"))
								{colomns.put(i+"", rs.getBlob(colomnlists.get(Table).get(i)));}
							else if(colomntype.get(Table).get(i).equals("Date"))
								{colomns.put(i+"", rs.getDate(colomnlists.get(Table).get(i)));}
							else if(colomntype.get(Table).get(i).equals("Double"))
								{colomns.put(i+"", rs.getDouble(colomnlists.get(Table).get(i)));}
						} catch(Exception ex) {logger.error(ex.getMessage());}
					}
					tablehash.put((++j)+"", colomns);
				}
				resultsset.put(Table, tablehash);
			}
		} catch (Exception e) 
		{logger.error(e.getMessage());
		} finally {
			// The statement and result set are closed after every query, whether it succeeded or
			// not.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException 
	{
		List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());
		logger.debug("Lettura in corso dal device openprotocol con id {}", this.deviceConfig.getDeviceId());
		Object value = null;
		for (Variable variable : variablesToRead) 
		{
			DbVariable var = (DbVariable) variable;
			// All variables are scanned before any query so that the single query per table stores
			// every column any of them needs.
			if(!colomnlists.containsKey(var.getTable())) 
			{	
				ArrayList<String> list = new ArrayList<String>();
				colomnlists.put(var.getTable(), list);
				ArrayList<String> types = new ArrayList<String>();
				colomntype.put(var.getTable(), types);
				LASTID.putIfAbsent(var.getTable(), 0); // kept across polls: cleanup() clears the column lists every poll
			}
			if(!colomnlists.get(var.getTable()).contains(var.getCommand())) 
			{
				colomnlists.get(var.getTable()).add(var.getCommand());
				colomntype.get(var.getTable()).add(var.getDataType());
			}
		}
		for (Variable variable : variablesToRead) 
		{
			DbVariable var = (DbVariable) variable;
			// The query runs only while the table has no cache entry, using the id column and
			// limit of the first variable met for that table. A table whose query failed is
			// queried again for each of its variables.
			if(!resultsset.containsKey(var.getTable())) 
			{
				executequery(connector, dbname, var.getTable(), var.getId(), var.getLimit());
			}
			try
			{
				// A table or row with no cache entry makes this chain throw, which is logged and
				// leaves a null value, and a missing column yields null directly.
				value = resultsset.get(var.getTable()).get(""+var.getRow())
						.get(""+colomnlists.get(var.getTable()).indexOf(var.getCommand()));
			}catch (Exception e) 
			{
				logger.error(e.getMessage());
				value = null;
			}
			// A null value adds no entry, so the returned list can be shorter than the request.
			if (value != null)
			{
				Date date = new Date();
				try 
				{
					switch (var.getReturnDataType()) 
					{
					case BOOLEAN:
					{
						DeviceData dd;
						// Any text other than true, ignoring case, becomes false.
						dd = new DeviceData(var.getVariableId(), date, new Boolean(value.toString()));
						returnData.add(dd);
						break;
					}
					case NUMERIC:
					{
						DeviceData dd;
						// Surrounding whitespace is trimmed first. Text that is not a number
						// throws, is logged and adds no entry.
						dd = new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim()));
						returnData.add(dd);
						break;
					}
					case STRING:
					{
						DeviceData dd;
						dd = new DeviceData(var.getVariableId(), date, value.toString());
						returnData.add(dd);
						break;
					}
					}
				} 
				catch (Exception ex) 
				{
					logger.error(ex.getMessage());
				}
			}
		}
		return returnData;
	}
}
