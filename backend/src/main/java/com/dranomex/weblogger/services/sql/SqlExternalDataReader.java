/*
 * Polls a database table of pending write requests, forwards the authorised ones to the device
 * write queues and marks each row as handled. Each pass opens one connection and selects rows
 * whose TO_WRITE is set and whose WRITTEN is still empty. It filters them by serial number and
 * hands each one to update_esito_single_value. That method prepares its UPDATE on the shared
 * connection field, so it relies on being called while getWritableValues still holds the
 * connection open.
 */
package com.dranomex.weblogger.services.sql;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlExternalDataReader  extends Thread {
	
	private static final Logger logger = LoggerFactory.getLogger(SqlExternalDataReader.class);		
	/**
	 * The %s slot takes the result of getSuffix, so the same query serves differently suffixed
	 * tables.
	 */
	private static final String SELECT_WRITABLE_VALUES = "SELECT * FROM WRITING_VARIABLES%s WHERE TO_WRITE IS NOT NULL AND WRITTEN IS NULL";
	/**
	 * Rows are matched on DEV_ID, VAR_ID and ID together; WRITTEN receives the outcome and
	 * TIMESTAMP the current time.
	 */
	private static final String UPDATE_VALUES = "UPDATE WRITING_VARIABLES%s SET WRITTEN=?,TIMESTAMP=? WHERE DEV_ID=? AND VAR_ID=? AND ID=?";
	private final String MYSQL = "MYSQL";
	private final String SQL = "SQL";
	private final String ORACLEDB = "ORACLEDB";
	private final String POSTGRESQL = "POSTGRESQL";
	private SqlServiceConfiguration config;
	private String sqlConnector=null;
	private String sid=null;
	private String dbUsername=null;
	private String dbPassword =null;
	private String dbSuffix =null;
	private String url=null;
	private String address = null;
	private String dbName = null;
	boolean isSaverTelemetry=false;
	boolean isStopped=false;
	private Integer port = null;
	/**
	 * Opened by getWritableValues and used by both update methods while it is open; stopSqlReader
	 * closes it and sets it to null.
	 */
	private Connection connection = null;
	private HashMap<String,Record> writable_values=new HashMap<String, Record>();
	private HashMap<String,Record> error_values=new HashMap<String, Record>();

	
	public SqlExternalDataReader(SqlServiceConfiguration config) {
		this.config=config;
		this.dbSuffix=config.getDbSuffix();
		this.sqlConnector=config.getConnector();
		this.address=config.getIpAddress();
		this.port=config.getPort();
		this.dbName=config.getDbName();
		this.sid=config.getSid();
		this.dbUsername=config.getUsername();
		this.dbPassword=config.getPassword();
		this.isSaverTelemetry=config.isSaverTelemetry();
		this.url = Functions.getConnectionUrl(sqlConnector, address, port != null ? port.toString() : "",
				dbName, config.isSidOrSN(), sid);	
	}	
	
	/**
	 * Trims the configured suffix and prefixes an underscore, so " PLANT1 " gives "_PLANT1" and
	 * the table WRITING_VARIABLES_PLANT1, while null or blank gives "" and the bare
	 * WRITING_VARIABLES.
	 */
	private static String getSuffix(String tableSuffix){
		tableSuffix = StringUtils.stripToEmpty(tableSuffix);
		return tableSuffix.isEmpty() ? "" : "_" + tableSuffix;
	}
	private void getWritableValues() throws Exception{
		writable_values.clear();
		error_values.clear();
		String sql = String.format(SELECT_WRITABLE_VALUES, getSuffix(dbSuffix));
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {										
			logger.debug("pre della getConnetion con url "+ url +"dbUsername "+ dbUsername);
			// A fresh connection is opened on every pass and kept in the field, because the update
			// method called inside the loop prepares its statements on it.
			connection = DriverManager.getConnection(url, dbUsername, dbPassword);	
			logger.debug("ha superato la get Connection");
			pstmt = connection.prepareStatement(sql);
			logger.debug("ha superato il prepareStatement");
			rs = pstmt.executeQuery();			
			while (rs.next()) {								
				int id = rs.getInt("ID");
				int devid = rs.getInt("DEV_ID");
				int varid = rs.getInt("VAR_ID");
				String value = rs.getString("VALUE");
				String Sn = null;
				// A missing SN column throws here; the error is logged and the row is treated as
				// having no serial number, so it is not filtered out.
				try{
						Sn= rs.getString("SN");
				}
				catch(Exception e){
					logger.error(e.getMessage());
					Sn = null;
				}
				// A row with an empty SN applies to any installation; otherwise its trimmed SN
				// must equal the local system name, and non-matching rows get no update and stay
				// pending.
				if(StringUtils.isEmpty(Sn) || SystemUtils.getSystemName().equals(Sn.trim())){//update solo i record che conicidono con il SN correntemente installato	
					String globalId = GlobalIdUtil.createGlobalId(devid, varid);
					logger.error("la query \u00e8 stata fatta");
					Record recordReaded=new Record(id,devid,varid, value);					
					// Only ids in the writable list are queued, but rows for other ids are still
					// marked with WRITTEN false, so the WRITTEN IS NULL filter stops selecting
					// them.
					if(config.getAuthorizationSet().getWritablesList().contains(globalId)){										
						update_esito_single_value(globalId,recordReaded,true);
					}else{						
						update_esito_single_value(globalId,recordReaded,false);
						}						
					}								
				}					
			}
		 catch (Exception e) {
				logger.error("Error:" + e);
				// Any exception reaching here ends the pass, and the rows not yet processed stay
				// pending until the next run.
				throw new Exception(e);
			}
		    finally {
			// The finally block releases the result set, statement and connection even when a row
			// fails.
			JdbcUtils.closeSilently(rs);				
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(connection);		    
			}	  	
		}	

	
	/**
	 * Batch form of update_esito_single_value: for each key it queues the value when esito is
	 * true, then marks the row through the already open connection field. Booleans are parsed
	 * differently here: any non-blank value other than "0" counts as true, so "false" becomes
	 * true.
	 */
	public void update_esito(HashMap<String,Record> values,Boolean esito){		
		for(String key:values.keySet()){
			int devid =values.get(key).getDevId();
			int varid =values.get(key).getVarId();
			int id=values.get(key).getId();		
			if(esito){
				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
				XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
				XvarService xvar=WebLoggerRegistry.get(XvarService.class);	
				Device dv = xvar.getXcfgDevice(key);
				Variable var = xvar.getXmodVariable(xvar.getItem(key));
				ProtocolControllerWriteQueue writeQueue = null;				
				writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(var);
				if (var.isWrite()) {
					Object variableValue = null;
					switch (dataBuffer.getData(key).getReturnDataType()) {
					case BOOLEAN:
						String value=values.get(key)!=null?values.get(key).getValue():null;
						variableValue = !StringUtils.isBlank(value)&&!value.equals("0");
						break;
					case NUMERIC:
						variableValue = new BigDecimal(values.get(key).getValue());
						break;
					case STRING:
						variableValue = values.get(key).getValue();
						break;
					default:
						break;
					}
					// Devices on a Loopback port receive the value through the DummyWriteQueue;
					// the others go to the queue chosen from the variable type.
					if (xcfgService.getPort(dv.getPortId()) instanceof Loopback) {
						WebLoggerRegistry.get(DummyWriteQueue.class).add(dv.getDeviceId(), varid, variableValue);
					} else {
						writeQueue.add(dv.getDeviceId(), varid, variableValue);
					}
				}
			}    
			PreparedStatement pstmt = null;
			try {
			String sql= String.format(UPDATE_VALUES, getSuffix(dbSuffix)); 
			pstmt = connection.prepareStatement(sql);
			// SQL and ORACLEDB connectors store WRITTEN as 1 or 0; the other connectors get a JDBC
			// boolean.
			if(sqlConnector.equals(SQL)||sqlConnector.equals(ORACLEDB)){															
				if(esito!=null && esito){													
				pstmt.setInt(1, 1);	
				}else{
				pstmt.setInt(1, 0);		
				}
			}
			else{				
				pstmt.setBoolean(1, esito);					
			}
			java.util.Date utilDate = new java.util.Date();
			java.sql.Timestamp timestamp = new java.sql.Timestamp(utilDate.getTime());
			pstmt.setTimestamp(2,timestamp);
			pstmt.setInt(3, devid);
			pstmt.setInt(4, varid);
			pstmt.setInt(5, id);
			pstmt.executeUpdate();
			pstmt.close();
			}
	            catch (SQLException e) {
			    logger.error("Error="+e);					
			}
			finally {
				JdbcUtils.closeSilently(pstmt);
			}		
		}
	}		
	
	/**
	 * Queues one row's value when esito is true, then records esito in the row's WRITTEN column.
	 * The value is converted according to the return type of the buffered data for globalId. An
	 * unparsable numeric value switches esito to false before the update. A failing update is only
	 * logged, so the caller's loop goes on with the next row.
	 */
	public void update_esito_single_value(String globalId,Record values,Boolean esito){	
		if(values!=null){
			int devid =values.getDevId();
			int varid =values.getVarId();
			int id=values.getId();		
			if(esito){
				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
				XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
				XvarService xvar=WebLoggerRegistry.get(XvarService.class);	
				Device dv = xvar.getXcfgDevice(globalId);
				Variable var = xvar.getXmodVariable(xvar.getItem(globalId));
				ProtocolControllerWriteQueue writeQueue = null;				
				writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(var);
				if (var.isWrite()) {
					Object variableValue = null;
					switch (dataBuffer.getData(globalId).getReturnDataType()) {
					case BOOLEAN:
						// Only "1" or a case-insensitive "true" give true; "0", "yes" or a blank
						// value give false.
						variableValue = (StringUtils.isNotBlank(values.getValue())&&values.getValue().equals("1"))|| Boolean.parseBoolean(values.getValue());
						break;
					case NUMERIC:
						// A non-numeric or missing VALUE is logged, nothing is queued and the row
						// is marked with WRITTEN false.
						try {
							variableValue = new BigDecimal(values.getValue());
						} catch (NumberFormatException | NullPointerException e) {
							logger.error("Invalid numeric value for " + globalId + ": " + e);
							esito = false;
						}
						break;
					case STRING:
						variableValue = values.getValue();
						break;
					default:
						break;
					}
					// Within this branch esito was true on entry, so it can only be false here
					// after a failed numeric parse.
					if (!esito) {
						// valore non valido: nessuna scrittura
					} else if (xcfgService.getPort(dv.getPortId()) instanceof Loopback) {
						WebLoggerRegistry.get(DummyWriteQueue.class).add(dv.getDeviceId(), varid, variableValue);
					} else {
						writeQueue.add(dv.getDeviceId(), varid, variableValue);
					}
				}
			}    
			PreparedStatement pstmt = null;
			try {
			String sql= String.format(UPDATE_VALUES, getSuffix(dbSuffix)); 
			pstmt = connection.prepareStatement(sql);
			if(sqlConnector.equals(SQL)||sqlConnector.equals(ORACLEDB)){															
				if(esito!=null && esito){													
				pstmt.setInt(1, 1);	
				}else{
				pstmt.setInt(1, 0);		
				}
			}
			else{				
				pstmt.setBoolean(1, esito);					
			}
			java.util.Date utilDate = new java.util.Date();
			java.sql.Timestamp timestamp = new java.sql.Timestamp(utilDate.getTime());
			pstmt.setTimestamp(2,timestamp);
			pstmt.setInt(3, devid);
			pstmt.setInt(4, varid);
			pstmt.setInt(5, id);
			pstmt.executeUpdate();
			pstmt.close();
			}
	            catch (SQLException e) {
			    logger.error("Error="+e);					
			}
			finally {
				JdbcUtils.closeSilently(pstmt);
			}		
		}
	}	
	
	/**
	 * Closes and clears the shared connection; with none held it does nothing.
	 */
	public void stopSqlReader(){
		 if (connection != null) {
	            try {
	            	JdbcUtils.closeSilently(connection);
	                connection = null;
	            } catch (Exception e) {
	                logger.error(e.getMessage());
	            }
	        }		
	}
	
	@Override
	public void run() {
		try {
			this.getWritableValues();
		} catch (Exception e) {
			logger.error("Error:" + e);
		}
	}	

}
