package com.dranomex.weblogger.protocol.newdb.protocolcontroller;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.newdb.schema.xmod.NewdbVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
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
 * Reads variables by running SQL queries over JDBC. Each distinct query runs at most once per read
 * cycle, and its rows are kept in doneQuery until cleanup or closeconnection.
 */
public class NewdbProtocolController extends ProtocolController {
	
	private static final Logger	logger			= LoggerFactory.getLogger(NewdbProtocolController.class);

	private Connection 			connection  	= null;			
	private String				connector;						
	private String				user;							
	private String				password;						
	private Statement			createStatement = null;			
	private PropertiesEncryptor	crypter			= PropertiesEncryptor.getInstance();	
	private ResultSet			rs				= null;
	// Protocol version
	private final String		MYSQL			= "MYSQL";
	private final String		SQLSERVER		= "SQLSERVER";
	private final String		ORACLEDB		= "ORACLEDB";
	private final String		POSTGRESQL		= "POSTGRESQL";
	private final String		SQLITE			= "SQLITE";
	// Key of this map = query string is unique example SELECT ID FROM DIA.LATEST_ORDER
	// - ArrayList of rows as ArrayList<Object> (this ArrayList become {"123", "124" etc..):
	// -- each Row is an Object array 
	// This variable describe a multidimentional collection 
	// -- (query1, [["row1field1", "row1field2"], ["row2field1", "row2field2"], ...])
	// This variable describe one past query and stored resalt
	// You can store query and result or a query with placeholder and result 
	private HashMap<String, ArrayList<ArrayList<Object>>> doneQuery;
	/**
	 * Maps a query that contains %s to the first column of the last row it returned. cleanup keeps
	 * it, so the next cycle continues from that value. Example: "... WHERE ID > %s" first runs as
	 * "WHERE ID > 0"; if its last row has ID 12000, the next run uses "WHERE ID > 12000".
	 */
	private HashMap<String, String> stateFullQuery;
	
	/**
	 * NewdbProtocolController constructor.
	 * @param portSettings - information about the serial port used to communicate with the device.
	 * @param device - information about the device address and the variables to read.
	 * @param requestDelay - the delay between two subsequent requests.
	 */
	public NewdbProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.connection     = null;
		this.createStatement= null;
		this.doneQuery		= new HashMap<String, ArrayList<ArrayList<Object>>>();
		this.stateFullQuery = new HashMap<String, String>();
	}
	
	/**
	 * This method sets up the connection to the Database and
	 * initialize all the values needed to begin the query phase.
	 * @throws ProtocolInitException if the needed parameters are not correct.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			// An open connection is reused across calls; a new one is opened only after
			// closeconnection has set it to null.
			if (this.connection == null){	
				
				String url = this.deviceConfig.getConfig().getPath(); 
				this.user = this.deviceConfig.getConfig().getUsername();

				// A missing password becomes "", which sends the connection down the url-only
				// branch below.
				this.password = ((this.deviceConfig.getConfig().getPassword() != null) ? 
						crypter.decrypt(this.deviceConfig.getConfig().getPassword()) : "");

				this.connector = this.deviceConfig.getConfig().getProtocolVersion();
				/* =============  driver's registration  ======================= */
				logger.debug("Registrazione driver JDBC");

				// The connector name is matched ignoring case, and a null connector fails here and
				// is rethrown as ProtocolInitException. An unlisted name loads no driver, so
				// getConnection must find one already registered for the url.
				if(connector.equalsIgnoreCase(this.MYSQL)){
					Class.forName("com.mysql.jdbc.Driver");

				} else if (connector.equalsIgnoreCase(this.SQLSERVER)){
					Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

				} else if (connector.equalsIgnoreCase(this.ORACLEDB)){
					Class.forName("oracle.jdbc.driver.OracleDriver");

				} else if (connector.equalsIgnoreCase(this.POSTGRESQL)){
					Class.forName("org.postgresql.Driver");

				} else if (connector.equalsIgnoreCase(this.SQLITE)){
					Class.forName("org.sqlite.JDBC");

				}

				// test connessione jdbc (driver manager)
				/* =========  test getconnection  ===========================*/
				logger.debug("Testo la connessione JDBC con DriverManager.getConnection(url) ");	

				// Credentials are passed only when both user and password are non-empty; otherwise
				// any login has to be in the url itself.
				if (!StringUtils.isEmpty(this.user) && !StringUtils.isEmpty(this.password)) {
					this.connection = DriverManager.getConnection(url,this.user, this.password); 
				} else {
					this.connection = DriverManager.getConnection(url);
				}
			}

		} catch (Exception e) {
			// close the connection with the Database
			this.closeconnection();
			// Any failure, including a driver class that is not found, closes everything and
			// clears the cache first, so the next init starts again from a null connection.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	/**
	 * Cleanup code. 
	 * Called at every run: forgets the results of the queries already done.
	 */
	@Override
	public void cleanup() {
		// Only the per-cycle results are dropped; stateFullQuery keeps the last IDs for
		// placeholder queries.
		this.doneQuery.clear();
	}

	
	/**
	 * This method closes the connection with the Database.
	 */
	@Override
	public void shutdown() {
		this.closeconnection();
	}

	   
	/**
	 * This method will try to close all the connections.
	 */
    public void closeconnection() {
        // Setting connection to null makes readData stop and lets the next init reconnect.
        this.doneQuery.clear();
		JdbcUtils.closeSilently(this.connection);
		JdbcUtils.closeSilently(this.rs);
		JdbcUtils.closeSilently(this.createStatement);
        this.connection = null;
    } //closeconnection method
    
    //   ================================================================================== 
    //   =================================   Query Enginee  =============================== 
    //   ================================================================================== 
	/**
	 * This method is very important because manage all query input 
	 *  every query result is stored in doneQuery HashMap with query string and row result add to ArrayList
	 * @param query:  				Query string to execute example: SELECT ID FROM DIA.LATEST_ORDER
	 * @param colomnsCardinality:	Number of colomns
	 * @param rememberLastID:		The efault is false, when the query have a placeholder set this param as true
	 * @param placeHolderQuery:		If rememberLastID is true this have to be equalt to query string with the placeholder for example 
	 * 								Query: SELECT DIA.MAIN_ORDER WHERE ID > %s show resalt from ID > of begin and then update all ID > of query until it return 0 resalt
	 * @return last row key selected
	 */
	public Object executequery(String query, int colomnsCardinality, boolean rememberLastID, String placeHolderQuery){
		try {
				// If no statement can be created, the connection is closed and null is returned;
				// readData then stops at its next variable.
				this.createStatement = this.connection.createStatement();
	          	} 
		   catch (Exception e1) {
			  this.closeconnection();
			  return null;
		  }
	   try {
		    this.rs = this.createStatement.executeQuery(query);
		    String key = null;
		    // If set placholder and placehilder not null not cross the doneQuery i will add a macro for the query to refresh each query
		    if(rememberLastID && placeHolderQuery != null){
		    	// Rows are stored under the query that still contains %s, not the substituted one,
		    	// because readData looks them up by var.getQuery(). Any earlier entry for that key
		    	// is replaced.
		    	this.doneQuery.put(placeHolderQuery,new ArrayList<ArrayList<Object>>());
		    	// key to use all next are equal to placeHolderQuery value
		    	key = placeHolderQuery;
		    } else {
		    	// here the static query born by itself | rememberLastID false
		    	this.doneQuery.put(query,new ArrayList<ArrayList<Object>>());
		    	// key to use
		    	key = query;
		    }		    
		    int i = 0;
		    Object LastID = null;
		    // The key already holds an empty list at this point, so a null result set leaves an
		    // empty entry behind.
		    if (this.rs == null) return null;
		    while (this.rs.next()) {
		    	int j = 1;
		    	
		    	this.doneQuery.get(key).add(new ArrayList<Object>());  //row append
		    		    	
		    	if(rememberLastID && placeHolderQuery != null){
		    		// Only the last row's first column survives the loop, and that is the value
		    		// the next run puts in place of %s.
		    		LastID = this.rs.getObject(1);
		    	} 
		    	
		        // JDBC columns are 1-based. A cardinality larger than the result's column count
		        // throws; the error is logged, null is returned and the rows read so far stay
		        // cached.
		        for (; j <= colomnsCardinality; j++) {
		        	this.doneQuery.get(key).get(i).add(this.rs.getObject(j));
		        }
		        
		        i++;  //increments index    
		    }//ResultSet loop
		    
		    // Null when there are no rows or when the query has no placeholder.
		    return LastID;
		    
	   } catch(Exception e){
		   logger.error(e.getMessage());		   
		   return null;
	   } finally { // make sure stream object unsed is closed
		   // The result set and statement are closed after every query; the connection stays open.
		   JdbcUtils.closeSilently(this.rs);
		   JdbcUtils.closeSilently(this.createStatement);
	   }
   }//Query method!
	
	/**
	 * This method reads a group of variables from the device.
	 * @param variablesToRead - information about the variables to read.
	 * @throws IOException if there are problems communicating with the device.
	 * @throws InterruptedException if there are problems communicating with the device.
	 */
	@Override
	public List<DeviceData> readData(final List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		logger.debug("Lettura in corso dal device openprotocol con id {}", this.deviceConfig.getDeviceId());

		Object value = null;
		
		for (Variable variable : variablesToRead) {
			// With no connection, the loop stops and only the values already collected are
			// returned.
			if (this.connection == null)
				break;

			Date date = new Date();
			// Only variables that have a query and an empty queryUpdate produce data; any other
			// variable adds nothing to the result.
			NewdbVariable var = (NewdbVariable) variable;

			/* This code interact with query that make query string with order nomer
			  Example
			  SHOT number from DIA.MAIN % some stuff processed inside DB Oraclre this have ID autoincrement = 1, second time not return any ID because the filter "performedon is null"
			  --> this work for Event Query = SELECT FROM T WHERE : that must to be store read entire table or from particular row.
			  Example select COUNT(*) from dia.main ~ to make query like this Query have to be SELECT COUNT(*) WHERE ID > %s then query will be SELECT COUNT(*) WHERE ID > 0
			   Exsample ID start from 12000 and query SELECT COUNT(*) FROM dia.main WHERE ID > 0
			   Result is 12000
			*/
			if(var.getQuery() != null && StringUtils.isEmpty(var.getQueryUpdate())){
		
				String Query = null;
				Object LastID = null;
				
				boolean placeholderQuery = false;
				
				// Variables that share a query run it once per cycle and read different rows or
				// columns from the cache.
				if(!doneQuery.containsKey(var.getQuery())){
					// if the query is a placeholder macro query
					
					if (var.getQuery().contains("%s")){
						
						placeholderQuery = true;
						//If i have query inside i take the last resal ID
						Query = (this.stateFullQuery.containsKey(var.getQuery())) ? 
								var.getQuery().replace("%s", this.stateFullQuery.get(var.getQuery())) : 
							    var.getQuery().replace("%s", "0");	
						//i maintain the new ID in my stateFullQuery HashMap
						LastID = this.executequery(Query, var.getColumnsCardinality(), placeholderQuery, var.getQuery());
						
						// If no rows come back, the previous ID is kept, so the next cycle repeats
						// the same filter.
						if (LastID != null) this.stateFullQuery.put(var.getQuery(), LastID.toString());	
						
					} else {
						// else i call simple catch query
						this.executequery(var.getQuery(), var.getColumnsCardinality(), placeholderQuery, null);
					}
				}
			
				try {					
					
					// A row or column index out of range, or a query that failed, gives null, and
					// then no DeviceData is added for this variable.
					value = this.doneQuery.get(var.getQuery()).get(var.getIndexRow()).get(var.getIndexColumn());
					
				} catch (Exception e){
					value = null;
				}
				
				// append result
				try {
					if (value != null) {
						switch (var.getReturnDataType()) {
							
							case NUMERIC:
								// Text that is not numeric throws here; the error is logged and
								// the variable is left out.
								returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
								break;
							
							case BOOLEAN:
								// parseBoolean is true only for "true" in any case; "1" or "Y"
								// give false.
								returnData.add(new DeviceData(var.getVariableId(), date, Boolean.parseBoolean(value.toString())));
								break;
							
							case STRING:
								returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
								break;
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		} // Variable loop 

		return returnData;
	} // Read method.
} // Protocol class
