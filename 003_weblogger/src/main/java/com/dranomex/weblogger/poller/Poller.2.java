package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.db.schema.xmod.DbVariable;
import com.dranomex.weblogger.protocol.newdb.schema.xmod.NewdbVariable;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.writer.DBWriteQueue;
import com.dranomex.weblogger.writer.NewDBWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that drains the per-device write queues and pushes each queued value to the device's
 * database, then mirrors the written value or a status text into the DataBuffer.
 */
public class Poller extends Thread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private final List<Device> devices = new LinkedList<Device>();

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	
	/**
	 * Handles DbVariable writes. Each device's queue is polled until empty; a failure for a device
	 * is logged and processing moves on to the next device.
	 */
	private List<DeviceData> doDBWrite() {

		// get services
		DBWriteQueue writeQueue = WebLoggerRegistry.get(DBWriteQueue.class);
		XcfgService  xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();
		
		String MYSQL      = "MYSQL";
		String SQLSERVER  = "SQLSERVER";
		String ORACLEDB   = "ORACLEDB";
		String POSTGRESQL = "POSTGRESQL";
		
		for (Device device : devices) {

			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());

				// Only Ethernet ports are written; the item already polled for this device is
				// dropped, and the rest stay queued.
				if (port == null || !(port instanceof EthernetPort)) {

					continue;
				}

				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

				while (writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());

					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					// write to the database
					if (varToWrite instanceof DbVariable && variableIsInRange) {

						DbVariable dbVar = (DbVariable) varToWrite;
						
						String url = xcfgDevice.getConfig().getPath();
						String user = xcfgDevice.getConfig().getUsername();
						// A missing password becomes an empty string; a stored one is decrypted
						// first.
						String password = xcfgDevice.getConfig().getPassword() != null ? crypter.decrypt(xcfgDevice.getConfig().getPassword()) : "";
						String connector = xcfgDevice.getConfig().getProtocolVersion();
						
						logger.debug("Registrazione driver JDBC");
						
						// A connector matching none of these loads no driver here, so
						// getConnection relies on a driver already registered.
						if (connector.equalsIgnoreCase(MYSQL))
							Class.forName("com.mysql.jdbc.Driver");
						else if (connector.equalsIgnoreCase(SQLSERVER))
							Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						else if (connector.equalsIgnoreCase(ORACLEDB))
							Class.forName("oracle.jdbc.driver.OracleDriver");
						else if (connector.equalsIgnoreCase(POSTGRESQL))
							Class.forName("org.postgresql.Driver");
						
						Connection con = DriverManager.getConnection(url, user, password);
						
						String UPDATE_VARIABLES_MYSQL = "UPDATE ..% SET .%=? WHERE %=?;";
						
						XmodKey key = xcfgService.getDeviceXmodKey(xcfgDevice.getDeviceId());
						
						com.dranomex.weblogger.schema.xmod.Device dv = null;
						
						dv = xmodService.getDevice(key);
						
						// The database name is taken from the first additional parameter of the
						// device definition.
						String dbname = dv.getAdditionalParameters().getParameter().get(0).getValue();
						
						String dbtable = new StringBuilder(dbname).append(".").append(dbVar.getTable()).toString();
						
			            // Replacement order matters: "..%" contains ".%" and "%", so the longer
			            // tokens must go first. With table "db.t", command "val" and id "col" this
			            // yields "UPDATE db.t SET val=? WHERE col=?;".
			            String sql = UPDATE_VARIABLES_MYSQL.replace("..%",dbtable).replace(".%",dbVar.getCommand()).replace("%", dbVar.getId());
			            
			            PreparedStatement pstmt = con.prepareStatement(sql);
			            		            
			            // Parameter 1 is the new value as text; parameter 2 selects the row
			            // configured on the variable.
			            pstmt.setString(1, writeData.getVariableValue().toString());
			            pstmt.setInt(2, dbVar.getRow());
			            pstmt.executeUpdate();
			            
			            pstmt.close();
			            con.close();

						// Buffer key format is "G_<deviceId>_<variableId>", e.g. device 3,
						// variable 12 gives "G_3_12".
						dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
				
					}
					else {
						logger.error("La variabile {} del device {} non è Mqtt", varToWrite.getVariableId(), device.getDeviceId());
						
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					// get next item to poll
					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione DB", e);
			}
		}

		return updatedData;
	}

	
	/**
	 * Handles NewdbVariable writes; the write mode chooses between an INSERT, an UPDATE or a
	 * buffer-only update.
	 */
	private List<DeviceData> doNDBWrite() {

		// get services
		NewDBWriteQueue writeQueue = WebLoggerRegistry.get(NewDBWriteQueue.class);
		XcfgService  xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();		
		
		SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		
		// Taken once per call, so every SUCCESS/ERROR status stored in this pass carries the same
		// time, formatted as dd/MM/yy HH:mm:ss.
		Date date = new Date();
		
		for (Device device : devices) {

			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());

				if (port == null || !(port instanceof EthernetPort)) {

					continue;
				}

				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

				while (writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());

					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					// write to the database
					if (varToWrite instanceof NewdbVariable && variableIsInRange) {
						
						NewdbVariable newdbVar = (NewdbVariable) varToWrite;
						
						// The INSERT query is filled only from buffered values; the queued value
						// itself is not sent.
						if (StringUtils.isNotEmpty(newdbVar.getWriteMode()) && newdbVar.getWriteMode().equals("INSERT")) {
							
							boolean result = executeInsert(xcfgDevice, newdbVar.getQueryUpdate(), dataBuffer);
							
							if (result) {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "SUCCESS " + timeformat.format(date), true);
							}
							else {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "ERROR " + timeformat.format(date), true);
							}
						}
						else if (StringUtils.isNotEmpty(newdbVar.getWriteMode()) && newdbVar.getWriteMode().equals("UPDATE")) {
							
							// The queued value is bound to the literal ? in the query, alongside
							// the %s values.
							boolean result = executeUpdate(xcfgDevice, newdbVar.getQueryUpdate(), dataBuffer, writeData.getVariableValue().toString());
							
							if (result) {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "SUCCESS " + timeformat.format(date), true);								
							}
							else {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "ERROR " + timeformat.format(date), true);
							}
						}
						else {
							
							// Any other or empty write mode touches no database and only stores
							// the value in the buffer.
							dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
						}						
					}
					else {
						logger.error("La variabile {} del device {} non è DB", varToWrite.getVariableId(), device.getDeviceId());
						
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					// get next item to poll
					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione DB", e);
			}
		}

		return updatedData;
	}
	
	
	/**
	 * Runs insertQuery after binding its %s placeholders; returns true only if every step
	 * completes, otherwise logs the message and returns false.
	 */
	public boolean executeInsert(com.dranomex.weblogger.schema.xcfg.Device xcfgDevice, String insertQuery, DataBuffer dataBuffer) {
		
		boolean result = false;
		
		Connection con = null;
		
		PreparedStatement pstmt = null;
		
		try {
			
			String MYSQL      = "MYSQL";
			String SQLSERVER  = "SQLSERVER";
			String ORACLEDB   = "ORACLEDB";
			String POSTGRESQL = "POSTGRESQL";
			
			String url = xcfgDevice.getConfig().getPath();
			
			String user = xcfgDevice.getConfig().getUsername();
			
			String password = xcfgDevice.getConfig().getPassword() != null ? crypter.decrypt(xcfgDevice.getConfig().getPassword()) : "";
			
			String connector = xcfgDevice.getConfig().getProtocolVersion();
			
			logger.debug("Registrazione driver JDBC");
			
			if (connector.equalsIgnoreCase(MYSQL))
				Class.forName("com.mysql.jdbc.Driver");
			else if (connector.equalsIgnoreCase(SQLSERVER))
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else if (connector.equalsIgnoreCase(ORACLEDB))
				Class.forName("oracle.jdbc.driver.OracleDriver");
			else if (connector.equalsIgnoreCase(POSTGRESQL))
				Class.forName("org.postgresql.Driver");
			
			con = DriverManager.getConnection(url, user, password);
			
			// get services
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);
			XvarService  xvarService = WebLoggerRegistry.get(XvarService.class);
			
			/*
			 * retrieve device definition
			 * */
			XmodKey key = xcfgService.getDeviceXmodKey(xcfgDevice.getDeviceId());
			
			com.dranomex.weblogger.schema.xmod.Device dv = null;
			
			dv = xmodService.getDevice(key);
			
			String templateToReplace = new String("%s");
			
			List<Object> values = Lists.newArrayList();
			
			// fill each %s placeholder with the current value of a writable variable
			for ( Item variable : xvarService.getItems(xcfgDevice.getDeviceId(), false) ) {
				
				String globalId = variable.getXvarElement().getGlobalId();
				
				Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
				
				if (var instanceof NewdbVariable) {
					
					NewdbVariable newdbvar = (NewdbVariable) var; 						

					// Only writable variables without a write mode feed placeholders, in the order
					// getItems returns them; that order must match the %s order in the query.
					if (newdbvar.isWrite() && StringUtils.isEmpty(newdbvar.getWriteMode())) {
						
						values.add(dataBuffer.getData(globalId).getValue());						
					}														
				}
			}
			
			List<Object> params = Lists.newArrayList();
			
			// No single value is passed, so literal ? marks in an insert query are never bound.
			insertQuery = bindPlaceholders(insertQuery, templateToReplace, values, null, params);
			
			logger.error("EXECUTE INSERT: " + insertQuery);
			
			pstmt = con.prepareStatement(insertQuery);
			
			for (int i = 0; i < params.size(); i++) {
				pstmt.setObject(i + 1, params.get(i));
			}
			
			pstmt.executeUpdate();
			
			result = true;
						
		} catch (Exception e) {
			logger.error(e.getMessage());
        } finally {
        	// The statement is closed before its connection; a close failure is printed and does
        	// not change the result.
        	if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
        }	
		
		return result;		
	}
	
	/**
	 * Same as executeInsert, except value is bound to the first literal ? in updateQuery.
	 */
	public boolean executeUpdate(com.dranomex.weblogger.schema.xcfg.Device xcfgDevice, String updateQuery, DataBuffer dataBuffer, String value) {
		
		boolean result = false;
		
		Connection con = null;
		
		PreparedStatement pstmt = null;
		
		try {
			
			String MYSQL      = "MYSQL";
			String SQLSERVER  = "SQLSERVER";
			String ORACLEDB   = "ORACLEDB";
			String POSTGRESQL = "POSTGRESQL";
			
			String url = xcfgDevice.getConfig().getPath();
			
			String user = xcfgDevice.getConfig().getUsername();
			
			String password = xcfgDevice.getConfig().getPassword() != null ? crypter.decrypt(xcfgDevice.getConfig().getPassword()) : "";
			
			String connector = xcfgDevice.getConfig().getProtocolVersion();
			
			// get services
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);
			XvarService  xvarService = WebLoggerRegistry.get(XvarService.class);
			
			logger.debug("Registrazione driver JDBC");
			
			if (connector.equalsIgnoreCase(MYSQL))
				Class.forName("com.mysql.jdbc.Driver");
			else if (connector.equalsIgnoreCase(SQLSERVER))
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else if (connector.equalsIgnoreCase(ORACLEDB))
				Class.forName("oracle.jdbc.driver.OracleDriver");
			else if (connector.equalsIgnoreCase(POSTGRESQL))
				Class.forName("org.postgresql.Driver");
			
			con = DriverManager.getConnection(url, user, password);			
			
			String templateToReplace = new String("%s");
			
			List<Object> values = Lists.newArrayList();
			
			// fill each %s placeholder with the current value of a writable variable
			for ( Item variable : xvarService.getItems(xcfgDevice.getDeviceId(), false) ) {
				
				String globalId = variable.getXvarElement().getGlobalId();
				
				Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
				
				if (var instanceof NewdbVariable) {
					
					NewdbVariable newdbvar = (NewdbVariable) var; 						

					if (newdbvar.isWrite() && StringUtils.isEmpty(newdbvar.getWriteMode())) {
						
						values.add(dataBuffer.getData(globalId).getValue());						
					}
				}
			}
			
			List<Object> params = Lists.newArrayList();
			
			updateQuery = bindPlaceholders(updateQuery, templateToReplace, values, value, params);
			
			logger.error("EXECUTE UPDATE: " + updateQuery);		
			
			pstmt = con.prepareStatement(updateQuery);
						
			for (int i = 0; i < params.size(); i++) {
				pstmt.setObject(i + 1, params.get(i));
			}
			
			pstmt.executeUpdate();
			
			result = true;
						
		} catch (Exception e) {
			logger.error(e.getMessage());
        } finally {
        	if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
        }	
		
		return result;		
	}
	
	/**
	 * Rewrites query for a PreparedStatement and fills params in the same left-to-right order as
	 * the ? marks in the result, so JDBC index i+1 matches params.get(i). Example: "UPDATE t SET
	 * a='%s', b=%s WHERE c=?" with values [5, 7] and value "x" gives "UPDATE t SET a=?, b=? WHERE
	 * c=?" and params ["5", 7, "x"].
	 */
	private static String bindPlaceholders(String query, String placeholder, List<Object> values, String value, List<Object> params) {
		StringBuilder sql = new StringBuilder();
		int next = 0;
		boolean valueBound = false;
		int i = 0;
		while (i < query.length()) {
			// Placeholders are consumed in order, one value each; once values is used up (or
			// empty), any further %s is copied into the SQL unchanged.
			if (next < values.size() && query.startsWith(placeholder, i)) {
				int end = i + placeholder.length();
				int len = sql.length();
				// A placeholder wrapped in single quotes loses both quotes, since the bound
				// parameter supplies the literal itself.
				boolean quoted = len > 0 && sql.charAt(len - 1) == '\'' && end < query.length() && query.charAt(end) == '\'';
				if (quoted) {
					sql.setLength(len - 1);
					end++;
				}
				sql.append('?');
				// A quoted placeholder is bound as its String form; an unquoted one keeps the
				// original object type.
				params.add(quoted ? String.valueOf(values.get(next)) : values.get(next));
				next++;
				i = end;
				continue;
			}
			char c = query.charAt(i);
			// Only the first ? written in the query receives value; a null value binds nothing,
			// and later ? marks are copied without a parameter.
			if (c == '?' && value != null && !valueBound) {
				params.add(value);
				valueBound = true;
			}
			sql.append(c);
			i++;
		}
		return sql.toString();
	}
}
