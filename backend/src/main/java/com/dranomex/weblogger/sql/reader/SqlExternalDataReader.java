/*
 * Reads pending write requests from a WRITING_VARIABLES table, with an optional suffix, forwards
 * authorized ones to device write queues and records each outcome back in the same row. The
 * constructor copies the connection settings and builds the JDBC url once. Each run opens a
 * connection in getWritableValues and walks the pending rows, then closes the connection. For each
 * row, update_esito_single_value queues the value unless the point is not writable for this
 * service or the value cannot be converted. It then updates WRITTEN and TIMESTAMP through the
 * shared con field, so it relies on getWritableValues having opened it.
 */
package com.dranomex.weblogger.sql.reader;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.services.sql.Record;
import com.dranomex.weblogger.sql.SqlService;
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

public class SqlExternalDataReader extends Thread {
	
	private static final Logger logger = LoggerFactory.getLogger(SqlExternalDataReader.class);
	/**
	 * Pending rows have a TO_WRITE mark and no WRITTEN result yet; %s takes the text from
	 * getSuffix.
	 */
	private static final String SELECT_WRITABLE_VALUES = "SELECT * FROM WRITING_VARIABLES%s WHERE TO_WRITE IS NOT NULL AND WRITTEN IS NULL";
	/**
	 * Parameters in order: result flag, update time, device id, variable id and row id.
	 */
	private static final String UPDATE_VALUES = "UPDATE WRITING_VARIABLES%s SET WRITTEN=?,TIMESTAMP=? WHERE DEV_ID=? AND VAR_ID=? AND ID=?";

	private final String MYSQL = "MYSQL";
	private final String SQL = "SQL";
	private final String ORACLEDB = "ORACLEDB";
	private final String POSTGRESQL = "POSTGRESQL";
	
	private SqlServiceConfiguration config;
	private String sqlConnector = null;

	private String sid = null;
	private String dbUsername = null;
	private String dbPassword = null;
	private String dbSuffix = null;
	private String url = null;
    private String address = null;
    private String dbName = null;
    boolean isSaverTelemetry = false;
    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
    private Integer port = null;

	// stop dello sqlReader
	boolean isStopped = false;

	private Connection con;

	private HashMap<String,Record> writable_values =new HashMap<String,Record>();
	private HashMap<String,Record> error_values =new HashMap<String,Record>();

    public SqlExternalDataReader(SqlServiceConfiguration config) {
    	this.config = config;
    	dbSuffix = config.getDbSuffix();
		sqlConnector = config.getConnector();
		address = config.getIpAddress();
		port = config.getPort();
		dbName = config.getDbName();
		sid = config.getSid();
		dbUsername = config.getUsername();
		dbPassword = config.getPassword();
		isSaverTelemetry = config.isSaverTelemetry();
 		// A missing port is passed to the url builder as an empty string.
 		url = SqlService.getConnectionUrl(sqlConnector, address, (port != null) ? port.toString() : "", dbName, config.isSidOrSN(), sid);
    }

	/**
	 * Trims the suffix and prefixes an underscore when anything is left: " plant1 " gives
	 * "_plant1", so the table becomes WRITING_VARIABLES_plant1, while null or blank adds nothing.
	 */
	private static String getSuffix(String tableSuffix) {
		tableSuffix = StringUtils.stripToEmpty(tableSuffix);
		return tableSuffix.isEmpty() ? "" : "_".concat(tableSuffix);
	}

	private void getWritableValues() throws Exception{
	    //pulisco le due mappe
		writable_values.clear();
		error_values.clear();
		
		String sql = String.format(SELECT_WRITABLE_VALUES, getSuffix(dbSuffix));
		PreparedStatement pstmt = null;
		ResultSet rs= null;

		try{
			logger.debug("pre della getConnetion con url "+url +"dbUsername "+ dbUsername);
			// Kept in the con field so the per-row updates reuse this connection; the finally
			// block closes it only after the whole result set is processed.
			con = DriverManager.getConnection(url, dbUsername , dbPassword);
			logger.debug("ha superato la get Connection");
			pstmt = con.prepareStatement(sql);
			logger.debug("ha superato il prepareStatement");
			rs = pstmt.executeQuery();
			
			while(rs.next()){
				int id = rs.getInt("ID");
				int devid = rs.getInt("DEV_ID");
				int varid = rs.getInt("VAR_ID");
				String value = rs.getString("VALUE");
				String Sn=null;
				// A table without an SN column makes getString throw; the row is then handled as
				// having no SN.
				try {
					Sn = rs.getString("SN");
				} catch (Exception e) {
					logger.error(e.getMessage());
					Sn=null;
				}
				// le righe destinate ad un altro sistema vengono ignorate
				if (!StringUtils.isEmpty(Sn)) {
					// A blank or absent SN applies the row to every system; a set SN must equal
					// this system's name after trimming.
					if (!SystemUtils.getSystemName().equals(Sn.trim())) {
						continue;
					}
				}
				String globalId = GlobalIdUtil.createGlobalId(devid, varid);
				logger.error("la query è stata fatta");
				Record recordReaded = new Record(id, devid, varid, value);
				// Rows for points outside the writable list are not queued but are still marked,
				// with WRITTEN false, so the next select skips them.
				if (config.getAuthorizationSet().getWritablesList().contains(globalId)) {
					update_esito_single_value(globalId, recordReaded, true);
				} else {
					update_esito_single_value(globalId, recordReaded, false);
				}
			}
			rs.close();
			pstmt.close();
		}catch (Exception e) {
			logger.error("Error:"+e);
			// Any failure, including one while opening the connection, is wrapped and rethrown for
			// run to log.
			throw new Exception(e);
		}
		finally{
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(con);
		}


	}

	/**
	 * Map-based form of update_esito_single_value: for each entry, keyed by global id, it queues
	 * the value when esito is true and the point is writable, then marks the row through con, so
	 * it needs an open connection. A VALUE that BigDecimal cannot parse throws out of this method
	 * rather than marking the row false.
	 */
	public void update_esito(HashMap<String,Record> values, Boolean esito){
		
		for (String key : values.keySet() ) {
			int devid = values.get(key).getDevId();
			int varid = values.get(key).getVarId();
			int id = values.get(key).getId();
			
			if (esito) {
				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
				XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
				XvarService xvar = WebLoggerRegistry.get(XvarService.class);
				Device dv=xvar.getXcfgDevice(key);
				Variable var =xvar.getXmodVariable(xvar.getItem(key));
				ProtocolControllerWriteQueue writeQueue=null;
				// prendo la coda di scrittura corrispondente al protocollo del punto
				writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(var);
				// se il punto è scrivibile
				if (var.isWrite()) {
					// prendo i dati del campione
					Object variableValue = null;
					switch (dataBuffer.getData(key).getReturnDataType()) {
						case BOOLEAN:
							String value=(values.get(key)!=null)?values.get(key).getValue():null;
							variableValue = !StringUtils.isBlank(value) && !value.equals("0") ? true : false;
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
					if (xcfgService.getPort(dv.getPortId()) instanceof Loopback) {
						WebLoggerRegistry.get(DummyWriteQueue.class).add(dv.getDeviceId(), varid, variableValue);
					} else {
						// rendo volatile i dati da scrivere su device
						writeQueue.add(dv.getDeviceId(), varid, variableValue);
					}
				}
			}	
			PreparedStatement pstmt=null;
			try{
				String sql = String.format(UPDATE_VALUES, getSuffix(dbSuffix));
				pstmt = con.prepareStatement(sql);
				
				if (!sqlConnector.equals(SQL) && !sqlConnector.equals(ORACLEDB)) {
					pstmt.setBoolean(1, esito);
				} else {
					if ((esito != null) && esito.booleanValue()) {
						pstmt.setInt(1,1);
					} else {
						pstmt.setInt(1,0);
					}
				}
				
				Date utilDate = new Date();
				Timestamp timestamp = new Timestamp(utilDate.getTime());
				
				pstmt.setTimestamp(2, timestamp);
				pstmt.setInt(3, devid);
				pstmt.setInt(4, varid);
				pstmt.setInt(5, id);
				pstmt.executeUpdate();
				pstmt.close();

			}
			catch (SQLException e) {
				logger.error("Error="+e);
			}
			finally{
				JdbcUtils.closeSilently(pstmt);
			}		
		}				
	}


	public void update_esito_single_value(String globalId,Record values, Boolean esito){

		int devid = values.getDevId();
		int varid = values.getVarId();
		int id = values.getId();
		
		if (esito) {
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XvarService xvar = WebLoggerRegistry.get(XvarService.class);
			Device dv=xvar.getXcfgDevice(globalId);
			Variable var =xvar.getXmodVariable(xvar.getItem(globalId));
			ProtocolControllerWriteQueue writeQueue=null;
			// prendo la coda di scrittura corrispondente al protocollo del punto
			writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(var);
			// se il punto è scrivibile
			if (var.isWrite()) {
				// prendo i dati del campione
				Object variableValue = null;
				// The target type comes from the point's current sample in the DataBuffer, not
				// from the row.
				switch (dataBuffer.getData(globalId).getReturnDataType()) {
				case BOOLEAN:
					String value=(values!=null)?values.getValue():null;
					// Blank or "0" gives false; any other text, such as "1" or "yes", gives true.
					variableValue = !StringUtils.isBlank(value) && !value.equals("0") ? true : false;
					break;
				case NUMERIC:
					// A non-numeric or missing VALUE is logged, nothing is queued and the row is
					// marked with WRITTEN false.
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
				if (!esito) {
					// valore non valido: nessuna scrittura
				} else if (xcfgService.getPort(dv.getPortId()) instanceof Loopback) {
					WebLoggerRegistry.get(DummyWriteQueue.class).add(dv.getDeviceId(), varid, variableValue);
				} else {
					// rendo volatile i dati da scrivere su device
					writeQueue.add(dv.getDeviceId(), varid, variableValue);
				}
			}
		}	
		// The row is updated only after the value is queued. If this update fails, the
		// SQLException is only logged and the row keeps WRITTEN null, so the next run selects and
		// queues it again.
		PreparedStatement pstmt=null;
		try{
			String sql = String.format(UPDATE_VALUES, getSuffix(dbSuffix));
			pstmt = con.prepareStatement(sql);

			// Connectors other than SQL and ORACLEDB get WRITTEN as a boolean; those two get 1 for
			// true and 0 for false.
			if (!sqlConnector.equals(SQL) && !sqlConnector.equals(ORACLEDB)) {
				pstmt.setBoolean(1, esito);
			} else {
				if ((esito != null) && esito.booleanValue()) {
					pstmt.setInt(1,1);
				} else {
					pstmt.setInt(1,0);
				}
			}

			Date utilDate = new Date();
			Timestamp timestamp = new Timestamp(utilDate.getTime());

			pstmt.setTimestamp(2, timestamp);
			pstmt.setInt(3, devid);
			pstmt.setInt(4, varid);
			pstmt.setInt(5, id);
			pstmt.executeUpdate();
			pstmt.close();

		}
		catch (SQLException e) {
			logger.error("Error="+e);
		}
		finally{
			JdbcUtils.closeSilently(pstmt);
		}		
	}

	/**
	 * Closes the connection opened by getWritableValues and clears the field.
	 */
	public void stopSqlReader() {
		if (con != null) {
			try {
				JdbcUtils.closeSilently(con);
				con = null;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}

	
	@Override
	public void run(){
		// Each start makes a single pass over the pending rows; errors are logged and the thread
		// ends.
		try {
			getWritableValues();
		}catch (Exception e) {
			logger.error("Error:"+e);
		}
	}
}
