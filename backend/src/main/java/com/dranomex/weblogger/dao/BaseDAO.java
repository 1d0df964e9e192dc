package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * These are static helpers. Each method takes its own connection from H2ConnectionFactory and
 * closes it in finally, even on error.
 */
public abstract class BaseDAO {
	private static final Logger logger = LoggerFactory.getLogger(BaseDAO.class);

	/**
	 * The comparison is exact. H2 stores unquoted identifiers in upper case, so a lower-case name
	 * finds nothing.
	 */
	private static final String CHECK_TABLE_EXISTENCE_SQL = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";
	/**
	 * The caller supplies the LIKE wildcards. An underscore in the pattern matches any single
	 * character, so "LOG_%" also matches a name like "LOGX1".
	 */
	private static final String GET_TABLENAME_SQL_LIKE = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE(?)";

	/**
	 * Metodo che indica se una tabella esiste nel db
	 *
	 * @param tableName
	 *            nome della tabella di cui voglio sapere l'esistenza
	 * @return boolean indicante l'esistenza della tabella nel db
	 * @throws SQLException
	 */
	public static boolean checkTableExistence(String tableName) throws SQLException {
		logger.debug("Controllo l'esistenza della tabella {} nel db", tableName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CHECK_TABLE_EXISTENCE_SQL);
			pstmt.setString(1, tableName);
			rs = pstmt.executeQuery();

			// Any matching row means the table exists.
			boolean exists = rs.next();
			logger.debug("La tabella {} {}esiste nel db", tableName, (exists ? "" : "NON "));
			return exists;
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Recupera una List contenente i nomi delle tabelle che rispettano il like
	 * appeso
	 *
	 * @param tableNameLike
	 *            nome like di tabella di cui vogliamo scoprire i nomi
	 * @return List contenente i nomi delle tabelle trovate.
	 * @throws SQLException
	 */
	public static List<String> getTableNames(String tableNameLike) throws SQLException {
		logger.debug("Controllo l'esistenza di tabelle {} nel db", tableNameLike);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<String> tableNames = new ArrayList<>();

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(GET_TABLENAME_SQL_LIKE);
			pstmt.setString(1, tableNameLike);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String tableName = rs.getString(1);
				logger.debug("Trovata tabella {}", tableName);
				tableNames.add(tableName);
			}
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}

		return tableNames;
	}

	/**
	 * This runs the given SQL text as is, with no parameters. Any result set is discarded.
	 */
	public static void exec(String query) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			stmt = conn.createStatement();
			stmt.execute(query);
		} finally {
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Flattens an exception in a single string
	 *
	 * @param e
	 *            the exception to flatten
	 * @return the exception stringified
	 */
	protected static String flattenStackTrace(Exception e) {
		// The output is the exception's toString followed by one frame per line. Causes and
		// suppressed exceptions are not included.
		StringBuilder sb = new StringBuilder();

		sb.append(e.toString());
		for (StackTraceElement s : e.getStackTrace()) {
			sb.append("\n").append(s.toString());
		}

		return sb.toString();
	}
}
