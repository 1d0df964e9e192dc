/*
 * Stores properties made of a name, a value and a description in the H2 PROPERTIES table, keyed by
 * PROP_NAME. Writes go through REPLACE (insert or overwrite) or a plain UPDATE. Reads map rows by
 * column position into WebloggerProperty objects or plain strings. Each static method opens its
 * own connection from H2ConnectionFactory and closes it in finally. Apart from
 * createPropertiesTableIfNotExists, they catch every exception, log it, and return null, false, an
 * empty collection or a default instead of throwing.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.bean.WebloggerProperty;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesDAO extends BaseDAO implements IncrementallyExportable {

	private static final Logger logger = LoggerFactory.getLogger(PropertiesDAO.class);

	public static final String TABLE_NAME = "PROPERTIES";

	/**
	 * The string chains CREATE with an ALTER that widens PROP_VALUE from 255 to 131072 characters,
	 * so a table that already exists with the narrow column is widened as well.
	 */
	private static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS PROPERTIES(PROP_NAME VARCHAR(255) PRIMARY KEY, PROP_VALUE VARCHAR(255), PROP_DESC VARCHAR(255));"
			+ "ALTER TABLE PROPERTIES ALTER COLUMN PROP_VALUE VARCHAR (131072);";
	/**
	 * REPLACE overwrites the row whose PROP_NAME primary key matches, or inserts a new one, so one
	 * statement serves both insert and update.
	 */
	private static final String INSERT_PROPERTY = "REPLACE INTO PROPERTIES(PROP_NAME, PROP_VALUE, PROP_DESC) VALUES(?,?,?)";
	private static final String SELECT_ALL = "SELECT * FROM PROPERTIES";
	private static final String SELECT_PROPERTY_BY_NAME = "SELECT * FROM PROPERTIES WHERE PROP_NAME = ?";
	private static final String DELETE_BY_PROPERTY_NAME = "DELETE FROM PROPERTIES WHERE PROP_NAME = ?";
	private static final String UPDATE = "UPDATE PROPERTIES SET PROP_VALUE = ?, PROP_DESC = ? WHERE PROP_NAME = ?";

	public enum DaoProps {
		SUBSCRIPTION_LICENSE_CURRENT_COUNTED_DATAS, SUBSCRIPTION_LICENSE_INITIAL_COUNTING_DATE;
	}

	/**
	 * Unlike the other methods, this one lets SQLException reach the caller. It runs both
	 * statements of CREATE_TABLE_IF_NOT_EXISTS in one execute.
	 */
	public static void createPropertiesTableIfNotExists() throws SQLException {
		logger.debug("Crea la tabella se non esiste");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CREATE_TABLE_IF_NOT_EXISTS);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Returns the first column of the generated-keys result. It returns null when property is null
	 * or when any exception is caught, and that exception is only logged.
	 */
	public static Integer insertOrUpdateProperty(WebloggerProperty property) {
		if (property != null) {
			logger.debug("Inserimento property a db");
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				conn = H2ConnectionFactory.getInstance().getConnection();
				pstmt = conn.prepareStatement(INSERT_PROPERTY, Statement.RETURN_GENERATED_KEYS);
				pstmt.setString(1, property.getName());
				// StringUtils.isEmpty is true for both null and "", so an empty value is stored as
				// SQL NULL and reads back as null, not "".
				if (!StringUtils.isEmpty(property.getValue()))
					pstmt.setString(2, property.getValue());
				else
					pstmt.setNull(2, Types.VARCHAR);
				if (!StringUtils.isEmpty(property.getDescription()))
					pstmt.setString(3, property.getDescription());
				else
					pstmt.setNull(3, Types.VARCHAR);
				pstmt.executeUpdate();
				rs = pstmt.getGeneratedKeys();
				rs.next();
				return rs.getInt(1);
			} catch (Exception e) {
				logger.error(e.getMessage());
			} finally {
				JdbcUtils.closeSilently(rs);
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);
			}
		}
		return null;
	}

	/**
	 * Writes the whole list as one batch in one transaction: either commit and return true, or
	 * roll back and return false. A null list returns false without opening a connection.
	 */
	public static boolean insertOrUpdateProperties(List<WebloggerProperty> properties) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (properties != null) {
			try {
				conn = H2ConnectionFactory.getInstance().getConnection();
				// Auto-commit is switched off so that the batch becomes visible only at commit,
				// and a failure part way through can be rolled back.
				conn.setAutoCommit(false);
				pstmt = conn.prepareStatement(INSERT_PROPERTY);
				for (WebloggerProperty property : properties) {
					pstmt.setString(1, property.getName());
					if (!StringUtils.isEmpty(property.getValue()))
						pstmt.setString(2, property.getValue());
					else
						pstmt.setNull(2, Types.VARCHAR);
					if (!StringUtils.isEmpty(property.getDescription()))
						pstmt.setString(3, property.getDescription());
					else
						pstmt.setNull(3, Types.VARCHAR);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				conn.commit();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					conn.rollback();
				} catch (SQLException e1) {
					logger.error(e.getMessage());
				}
			} finally {
				JdbcUtils.closeSilently(rs);
				JdbcUtils.closeSilently(pstmt);
				JdbcUtils.closeSilently(conn);
			}
		}
		return false;
	}

	/**
	 * Returns null both when the name is absent and when the query fails, so callers cannot tell
	 * the two cases apart.
	 */
	public static WebloggerProperty retrievePropertyByName(String name) {
		logger.debug("Ottengo credenziali da db");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_PROPERTY_BY_NAME);
			pstmt.setString(1, name);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Columns are read by position from SELECT *, which relies on the CREATE order
				// PROP_NAME, PROP_VALUE, PROP_DESC.
				return new WebloggerProperty(rs.getString(1), rs.getString(2), rs.getString(3));
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error("Eccezione durante la lettura della property " + name + " da db");
			return null;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Builds a map from name to value with one query per requested name. Names with no row are
	 * left out, duplicate names simply overwrite their entry, and an exception stops the loop but
	 * still returns the entries found so far.
	 */
	public static Map<String, String> retrieveProperties(String... propsNames) {
		logger.debug("Ottengo credenziali da db");
		Map<String, String> toReturn = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_PROPERTY_BY_NAME);
			for(String prop:propsNames){
				pstmt.setString(1, prop);
				// Re-executing the statement closes the previous ResultSet under JDBC rules, so
				// only the last one is still open for finally to close.
				rs = pstmt.executeQuery();
				if (rs != null && rs.next()) {
					toReturn.put(rs.getString(1), rs.getString(2));
				} 
			}
		} catch (Exception e) {
			logger.error("Eccezione durante la lettura delle properties da db");
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return toReturn;
	}

	/**
	 * Returns null when the row is missing, when the query fails, or when the stored value is
	 * NULL, which includes values saved as "".
	 */
	public static String retrievePropertyValueByName(String name) {
		logger.debug("Ottengo credenziali da db");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_PROPERTY_BY_NAME);
			pstmt.setString(1, name);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getString(2);
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error("Eccezione durante la lettura della property " + name + " da db");
			return null;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * The default is used only when there is no row or when the query fails. A row whose
	 * PROP_VALUE is NULL still returns null. For example, if "x" is saved with value "", then
	 * retrievePropertyValueByName("x", "d") returns null, not "d".
	 */
	public static String retrievePropertyValueByName(String name, String defaultValue) {
		logger.debug("Ottengo credenziali da db");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_PROPERTY_BY_NAME);
			pstmt.setString(1, name);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getString(2);
			} else {
				return defaultValue;
			}
		} catch (Exception e) {
			logger.error("Eccezione durante la lettura della property " + name + " da db");
			return defaultValue;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Returns an empty list when the table is empty or the query fails. If a failure happens
	 * mid-read, the list holds only the rows read before it.
	 */
	public static List<WebloggerProperty> retrieveAllProperties() {
		logger.debug("Ottengo properties da db");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<WebloggerProperty> properties = new ArrayList<WebloggerProperty>();
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_ALL);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				properties.add(new WebloggerProperty(rs.getString(1), rs.getString(2), rs.getString(3)));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return properties;
	}

	/**
	 * Unlike REPLACE, UPDATE never inserts: a name with no row changes zero rows. This method
	 * applies the same empty-to-NULL rule as the inserts.
	 */
	public static void updateProperty(WebloggerProperty property) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(UPDATE);
			if (!StringUtils.isEmpty(property.getValue()))
				pstmt.setString(1, property.getValue());
			else
				pstmt.setNull(1, Types.VARCHAR);
			if (!StringUtils.isEmpty(property.getDescription()))
				pstmt.setString(2, property.getDescription());
			else
				pstmt.setNull(2, Types.VARCHAR);
			pstmt.setString(3, property.getName());
			pstmt.executeUpdate();
			logger.info("Aggiornata property");
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Removes every property row and logs how many rows were deleted. Exceptions are logged and
	 * not rethrown.
	 */
	public static void deleteAll() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement("DELETE FROM PROPERTIES");
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Because PROP_NAME is the primary key, this deletes at most one row.
	 */
	public static void deleteByName(String name) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_BY_PROPERTY_NAME);
			pstmt.setString(1, name);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/** {@inheritDoc} */
	@Override
	public Long getLastRecordId() throws SQLException {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getDataSelectionQuery(long lastRecordIdToExport) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getDataSelectionQuery(long firstRecordIdToExport, long lastRecordIdToExport) {
		return null;
	}

}
