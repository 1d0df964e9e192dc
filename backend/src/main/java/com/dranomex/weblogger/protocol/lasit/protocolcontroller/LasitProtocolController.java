/*
 * Reads device values from a relational database over JDBC. init decrypts the configured password,
 * loads a driver chosen by the protocol version string and opens one connection that is kept
 * across cycles. On its first call, readData groups the variables by SQL command to learn how many
 * columns each query yields. Each command then runs at most once per cycle through executequery,
 * which flattens all rows into one list that the variables index into. cleanup empties that
 * per-cycle cache; shutdown closes the connection and clears the column lists, which the next init
 * and readData rebuild.
 */
package com.dranomex.weblogger.protocol.lasit.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.lasit.schema.xmod.LasitVariable;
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di implementazione del protocollo di interrogazione Lasit
 * 
 */
public class LasitProtocolController extends ProtocolController {

    private static final Logger logger = LoggerFactory.getLogger(LasitProtocolController.class);	
	/**
	 * Null until init succeeds, and null again after shutdown or a failed init; init only connects
	 * while this is null.
	 */
	private Connection connection;         // oggetto per la gestione della connessione al database
	private String connector;              // stringa contenente il nome dela connettore JDBC 
	private String user;                   // nome utente DB
	private String password;               // password utente DB
	private String dbname = null;          // nome del database da leggere 

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	private PreparedStatement pstmt = null;// oggetto per esecuzione della query precondizionata 
	private ResultSet rs = null;           // oggetto utilizzato per contenere i tutti i parametri della tabella in ingresso 
	
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	
	private final String MYSQL = "MYSQL";
	private final String SQLSERVER = "SQLSERVER";
	private final String ORACLEDB = "ORACLEDB";
	private final String POSTGRESQL = "POSTGRESQL";
    private final String SQLITE = "SQLITE";
    

 	private HashMap<String, Integer> LASTID;
 	
	// query per database MYSQL 		
	private static final String SELECT_VARIABLES_MYSQL = "SELECT * FROM ..% WHERE .%>% ORDER BY ? DESC LIMIT ?;";
	
	// query per database SQL SERVER
	private static final String SELECT_VARIABLES_SQLSERVER = "SELECT TOP ....% * FROM ...% WHERE ..%>.% ORDER BY % DESC;";

	private HashMap<String, HashMap<String, HashMap<String, Object>>> resultsset;
	/**
	 * Maps each SQL command to one entry per variable that uses it (its column name, or an empty
	 * string); only the list size is used, as the number of columns read from each row.
	 */
	private HashMap<String,ArrayList<Object>> colomnLists;
	private HashMap<String,ArrayList<Object>> colomntype;
	/**
	 * Per-cycle cache from SQL command to the flattened cell values of its result, row after row;
	 * cleanup empties it so the next readData queries again.
	 */
	private HashMap<String,ArrayList<Object>> doneQuery;
	/**
	 * Set by init after connecting and cleared by the first readData, so the column lists are
	 * built once per connection.
	 */
	private boolean firstRead=true;
	
	public LasitProtocolController(Port portSettings, Device device,
			int requestDelay) {
		super(portSettings, device, requestDelay);
		com.dranomex.weblogger.schema.xmod.Device dv=null;
		connection = null;

		LASTID = new HashMap<String, Integer>();
		doneQuery = new HashMap<String, ArrayList<Object>>();
		
		XmodKey key = xcfg.getDeviceXmodKey(device.getDeviceId());
		dv = xmod.getDevice(key);		
		colomnLists = new HashMap<String, ArrayList<Object>>();
	}
	
	
	@Override
	public void init() throws ProtocolInitException {
		try {
			if(connection == null){
				// estraggo tutti i parametri necessari alla connessione al DB
				String url = this.deviceConfig.getConfig().getPath();           // indirizzo DB 
				this.user = this.deviceConfig.getConfig().getUsername();        // nome utente DB 
				// A missing password becomes an empty string, which sends the connection step
				// below down the URL-only path.
				this.password = (this.deviceConfig.getConfig().getPassword()!=null)?this.crypter.decrypt(this.deviceConfig.getConfig().getPassword()):""; // password utente DB 
				this.connector = this.deviceConfig.getConfig().getProtocolVersion();  

				logger.debug("Registrazione driver JDBC");
				// a seconda della versione di database scelgo il connettore con cui deve essere richiamato il DriverManager della JDBC
				if(this.connector.equalsIgnoreCase(MYSQL))
					Class.forName("com.mysql.jdbc.Driver");                   
				else if(this.connector.equalsIgnoreCase(SQLSERVER)) 
					Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				else if(this.connector.equalsIgnoreCase(ORACLEDB)) 
					Class.forName("oracle.jdbc.driver.OracleDriver");
				else if(this.connector.equalsIgnoreCase(POSTGRESQL)) 
					Class.forName("org.postgresql.Driver");
	            else if (connector.equalsIgnoreCase(SQLITE)) 
	                Class.forName("org.sqlite.JDBC");
				
				logger.debug("Testo la connessione JDBC con DriverManager.getConnection(url) " );
				// Credentials are passed only when both user and password are non-empty; otherwise
				// the URL alone must be enough to connect.
				if(!StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)) {
					connection = DriverManager.getConnection(url, user, password);
				}else{
					connection = DriverManager.getConnection(url);
				}
				// A fresh connection makes readData rebuild the column lists that shutdown
				// cleared.
				firstRead=true;
			}
		} catch (Exception e) {
			// Any failure, including a null protocol version, leaves the connection null so the
			// next init retries from the start.
			connection = null;
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}
	
	/**
	 * Only the result cache is cleared; the connection and column lists stay, so the next readData
	 * re-runs each query once.
	 */
	@Override
	public void cleanup() {
		doneQuery.clear();
	}
	
	@Override
	public void shutdown() {
		colomnLists.clear();
		doneQuery.clear();
		JdbcUtils.closeSilently(connection);
		connection = null;
		JdbcUtils.closeSilently(rs);
		JdbcUtils.closeSilently(pstmt);	}

	/**
	 * Stores the cells of the command's result in doneQuery under the command and only logs
	 * errors. Each row contributes as many leading columns as there are variables sharing the
	 * command: with two variables and three rows the list holds six values, ordered row 1 columns
	 * 1 and 2, then row 2 columns 1 and 2, and so on.
	 */
	public void executequery(String Table,String command)
	{
			Statement createStatement = null;
			try {
				createStatement = this.connection.createStatement();
				rs = createStatement.executeQuery(command);
				ArrayList<Object> listobject = new ArrayList<Object>();
				// The list is registered before rows are read, so a failure midway still stops
				// readData from re-running the query this cycle; a failure in executeQuery itself
				// leaves no entry, and the next variable with that command tries again.
				doneQuery.put(command, listobject);
				
				if (rs != null) {
					while(rs.next()) 
					{
						// JDBC columns are 1-based; the count comes from the lists built on the
						// first readData.
						for (int i=1;i<=colomnLists.get(command).size();i++)
						{
							listobject.add(rs.getObject(i));	
						}
					}
				}		
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {	
				JdbcUtils.closeSilently(rs);
				JdbcUtils.closeSilently(createStatement);
				JdbcUtils.closeSilently(pstmt);
			}
	}
	
	
	/**
	 * Returns one DeviceData per variable that has a command and whose value converts; a variable
	 * with no command, a missing value or a failed conversion produces no entry. Every variable is
	 * cast to LasitVariable without a check.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		this.logger.debug("Lettura in corso dal device openprotocol con id {}", this.deviceConfig.getDeviceId());
		Object value = null;
		// alla prima lettura raccolgo le colonne associate a ciascuna query
		if (firstRead) {
			// Variables with the same command share one list, so the number of such variables
			// equals the number of columns fetched for that command.
			for (Variable variable : variablesToRead) {
				LasitVariable var = (LasitVariable)variable;
				if (var.getCommand()!=null) {
					if (!colomnLists.containsKey(var.getCommand())) {
						ArrayList<Object> colomn = new ArrayList<Object>();
						colomnLists.put(var.getCommand(), colomn);
					}
					List<Object> colomn = colomnLists.get(var.getCommand());
					colomn.add((var.getColomnName()!=null)?var.getColomnName():"");
				}
			}
			firstRead=false;
		}

		for (Variable variable : variablesToRead) 
		{
			Date date = new Date();
			LasitVariable var = (LasitVariable)variable;
			if (var.getCommand()!=null) {
				//Se non ancora eseguta query
				if (!doneQuery.containsKey(var.getCommand())) {
					this.executequery(var.getTable(), var.getCommand());
				}
				try {
					// Idx is a position in the flattened row-by-row list; with two columns, idx 3
					// is the second column of the second row. An index past the end, or a query
					// with no entry, gives null.
					value = doneQuery.get(var.getCommand()).get(var.getIdx());
				} catch (Exception e) {
					logger.error(e.getMessage());
					value=null;
				}
				try {
					switch(var.getReturnDataType()) {
						case NUMERIC:
							// The text is trimmed first, so a padded string such as " 12.5 " still
							// parses; a null value throws and is caught below.
							returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
						break;
						case BOOLEAN:
							returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
						break;
						case STRING:
							returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
						break;
					}
				} catch (Exception e) {
					// A failed conversion is only logged, so the variable is left out of this
					// cycle's result.
					logger.error(e.getMessage());

				}
			}
		}
		return returnData;
	}
	
	

}
