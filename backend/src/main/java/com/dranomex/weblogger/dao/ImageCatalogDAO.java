/*
 * Gives the IMAGE_CATALOG table the operations that incremental export uses: the highest IMAGE_ID,
 * and SELECT statements that pick rows by IMAGE_ID up to a bound or within a range.
 * getLastRecordId and deleteAll each open a connection from the H2ConnectionFactory singleton and
 * close it in finally. The two query builders only concatenate strings and do not touch the
 * database.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ImageCatalogDAO Data Access Object
 *
 */
public class ImageCatalogDAO extends BaseDAO implements IncrementallyExportable
{
	private static final Logger logger  = LoggerFactory.getLogger(ImageCatalogDAO.class);

	// name of catalog table
	public static final String TABLE_NAME = "IMAGE_CATALOG";
	
	// Query to export data between a range
	private static final String EXPORT_DATA_BETWEEN_QUERY = "SELECT * FROM "+ TABLE_NAME +" WHERE IMAGE_ID BETWEEN ";

	// Query to export data before a record id
	private static final String EXPORT_DATA_LESS_QUERY = "SELECT * FROM "+ TABLE_NAME +" WHERE IMAGE_ID <= ";

	// Selection query
	private static final String SELECT_MAX_ID = "SELECT MAX(IMAGE_ID) FROM "+TABLE_NAME;
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDataSelectionQuery(long lastRecordIdToSync){
		// The bound is inclusive; for example, 42 gives SELECT * FROM IMAGE_CATALOG WHERE IMAGE_ID
		// <= 42.
		return EXPORT_DATA_LESS_QUERY + lastRecordIdToSync;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDataSelectionQuery(long firstRecordIdToSync, long lastRecordIdToSync){
		// BETWEEN includes both ends, so (10, 20) builds a query selecting ids 10 through 20; both
		// longs are appended as plain digits.
		return EXPORT_DATA_BETWEEN_QUERY + firstRecordIdToSync + " AND " + lastRecordIdToSync;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Long getLastRecordId() throws SQLException{
		
		logger.debug("Ricerco l'id dell'ultimo record");
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery( SELECT_MAX_ID );

			// MAX over an empty table still returns one row holding NULL. getLong turns that NULL
			// into 0, and wasNull then reports true, so the method returns null rather than 0.
			rs.next();
			
			final Long lastId = rs.getLong(1);

			if(!rs.wasNull())
				return lastId;

			return null;

		}finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(stmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Method to delete all record from db
	 * @throws SQLException
	 */
	public static void deleteAll() throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement("DELETE FROM "+TABLE_NAME);

			// execute the preparedstatement
			final int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}",numDeletedRecords);
		}finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**{@inheritDoc}**/
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
