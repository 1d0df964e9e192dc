package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.XmodData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO che consente di scrivere, leggere, aggiornare ed eliminare record nella tabella XMOD_DATA, 
 * che contiene i dati degli xmod caricati.
 */
public class XmodDataDAO extends BaseDAO
{

	private static final transient Logger logger = LoggerFactory.getLogger(XmodDataDAO.class);

	/** Nome della tabella */
	public static final String TABLE_NAME = "XMOD_DATA";

	// Query parametriche 
	private static final String DELETE = "DELETE FROM " + TABLE_NAME + " WHERE XMOD_ID=?";
	/**
	 * If several rows share supplier, model and device version, get reads only the first one
	 * returned. The query sets no order, so which row that is is not fixed here.
	 */
	private static final String GET_BY_3PARAM = "SELECT XMOD_ID, CATEGORY, RELEASE_MAJOR, RELEASE_MINOR, PROTOCOL, FILE_NAME, SUPPLIER, MODEL, DEVICE_VERSION FROM " + TABLE_NAME + " "
			+	"WHERE SUPPLIER=? AND MODEL=? AND DEVICE_VERSION=?";
	/**
	 * The column order in GET_BY_3PARAM, GET_BY_XMOD_ID and GET_ALL must match the indexes read in
	 * createXmodData. Index 1 is XMOD_ID and index 9 is DEVICE_VERSION. Reordering one list
	 * without the other shifts every field.
	 */
	private static final String GET_BY_XMOD_ID = "SELECT XMOD_ID, CATEGORY, RELEASE_MAJOR, RELEASE_MINOR, PROTOCOL, FILE_NAME, SUPPLIER, MODEL, DEVICE_VERSION FROM " + TABLE_NAME + " "
			+	"WHERE XMOD_ID=?";
	private static final String GET_ALL = "SELECT XMOD_ID, CATEGORY, RELEASE_MAJOR, RELEASE_MINOR, PROTOCOL, FILE_NAME, SUPPLIER, MODEL, DEVICE_VERSION FROM " + TABLE_NAME;
	/**
	 * XMOD_ID is left out of the column list, so any id already set on the bean is not written by
	 * insert.
	 */
	private static final String INSERT = "INSERT INTO " + TABLE_NAME + " (SUPPLIER, MODEL, DEVICE_VERSION, CATEGORY, RELEASE_MAJOR, RELEASE_MINOR, PROTOCOL, FILE_NAME) "
			+	"VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	// L'aggiornamento è effettuato sui dati diversi dall'identificativo.
	private static final String UPDATE = "UPDATE " + TABLE_NAME + " "
			+	"SET CATEGORY=?, RELEASE_MAJOR=?, RELEASE_MINOR=?, "
			+	"PROTOCOL=?, FILE_NAME=? "
			+	"WHERE SUPPLIER=? AND MODEL=? AND DEVICE_VERSION=?";

	/**
	 * Seleziona un xmod data in base a supplier, model e deviceVersion.
	 * 
	 * @param supplier Il fornitore del dispositivo
	 * @param model Il modello
	 * @param deviceVersion La versione dell'hardware
	 * @return L'xmod data se viene trovato, altrimenti null.
	 * @throws SQLException Se si verificano problemi di accesso al database.
	 */
	public static XmodData get(String supplier, String model, String deviceVersion) throws SQLException
	{
		logger.debug("Selezione del file xmod per supplier={}, model={}, deviceVersion={}", supplier, model, deviceVersion);

		// The handles start as null so the finally block can run even when getConnection or
		// prepareStatement throws. closeSilently skips null handles and swallows close errors, so
		// a failed close never hides the original exception. Handles close in the reverse order of
		// opening.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
            // Each method takes and closes its own connection; no two calls in this class share
            // one.
            conn = H2ConnectionFactory.getInstance().getConnection();

            pstmt = conn.prepareStatement(GET_BY_3PARAM);
            pstmt.setString(1, supplier);
            pstmt.setString(2, model);
            pstmt.setString(3, deviceVersion);

            rs = pstmt.executeQuery();
            // No matching row gives null, so callers must check before use.
            if (!rs.next())
                return null;

            return createXmodData(rs);
		}
        finally
        {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}

	/**
	 * Elimina tutti i record della tabella.
	 * 
	 * @throws SQLException Se si verificano problemi di accesso al database.
	 */
	public static void deleteAll() throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();

			pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
			// An empty table gives a count of 0, which is only logged.
			int numDeletedRecords = pstmt.executeUpdate();

			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		}
		finally
		{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Recupera un record dalla tabella XMOD_DATA avente identificativo pari a quello specificato.
	 *
	 * @param xmodId L'identificativo dell'xmod.
	 * @return L'oggetto che corrisponde al record recuperato oppure <code>null</code> 
	 * se non è stato ripristinato alcun record.
	 * @throws SQLException Se si verificano errori di accesso al database. 
	 */
	public static XmodData get(long xmodId) throws SQLException {
		logger.debug("Selezione del file xmod con id {}", xmodId);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
            conn = H2ConnectionFactory.getInstance().getConnection();

            pstmt = conn.prepareStatement(GET_BY_XMOD_ID);
            pstmt.setLong(1, xmodId);

            rs = pstmt.executeQuery();
            if (!rs.next())
                return null;

            return createXmodData(rs);
		}
        finally {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}

	/**
	 * Recupera tutti i record presenti nella tabella sotto forma di oggetti {@link XmodData}.
	 * 
	 * @return Una lista popolata con tutti gli oggetti recuperati, oppure una lista vuota
	 * se non è stato ripristinato nessun record.
	 * @throws SQLException Se si verificano errori di accesso al database.
	 */
	public static List<XmodData> getAll() throws SQLException
	{
		logger.debug("Selezione di tutti i file xmod");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The list is created before the query, so an empty table gives an empty list, never null.
		List<XmodData> result = new ArrayList<>();

		try
		{
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(GET_ALL);
            rs = pstmt.executeQuery();
            while (rs.next())
                result.add(createXmodData(rs));
            return result;
		}
        finally
        {
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}

	/**
	 * Elimina l'xmod con l'identificativo specificato nel database.
	 * 
	 * @param xmodId L'identificativo dell'xmod.
	 * @throws SQLException Se si verificano problemi di accesso al database.
	 */
	public static void delete(long xmodId) throws SQLException
	{
		logger.debug("Eliminazione dell'xmod con id {}", xmodId);
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		
        try
        {
            conn = H2ConnectionFactory.getInstance().getConnection();

            pstmt = conn.prepareStatement(DELETE);
            // Deleting an id that does not exist is not an error. Rows in XMOD_DOCUMENTS with this
            // XMOD_ID are not removed here; XmodDocumentsDAO.deleteAllXmodDocuments does that.
            pstmt.setLong(1, xmodId);

            pstmt.executeUpdate();
        }
        finally
        {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}

	/**
	 * Inserisce i dati contenuti nel bean nel database.
	 * 
	 * @param xmodData Il bean contenente i dati dell'xmod.
	 * @throws SQLException Se si verificano errori di accesso al database.
	 */
	public static void insert(XmodData xmodData) throws SQLException
	{
        String supplier = xmodData.getSupplier();
        String model = xmodData.getModel();
        String deviceVersion = xmodData.getDeviceVersion();

        logger.debug("Inserimento del file xmod per supplier={}, model={}, deviceVersion={}", supplier, model, deviceVersion);

        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            conn = H2ConnectionFactory.getInstance().getConnection();

            pstmt = conn.prepareStatement(INSERT);
            pstmt.setString(1, supplier);
            pstmt.setString(2, model);
            pstmt.setString(3, deviceVersion);
            pstmt.setString(4, xmodData.getCategory());
            // Release numbers are bound as SMALLINT values and read back with getShort in
            // createXmodData.
            pstmt.setShort(5, xmodData.getReleaseMajor());
            pstmt.setShort(6, xmodData.getReleaseMinor());
            pstmt.setString(7, xmodData.getProtocol());
            pstmt.setString(8, xmodData.getFileName());
            pstmt.executeUpdate();
        }
        finally
        {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}

	/**
	 * Aggiorna i dati di un xmod.
	 * 
	 * @param xmodData La nuova versione dei dati dell'xmod.
	 * @throws SQLException In caso di errori di accesso al database.
	 */
	public static void update(XmodData xmodData) throws SQLException
	{
		logger.debug("Aggiornamento dell'xmod data per supplier={}, model={}, deviceVersion={}", xmodData.getSupplier(), xmodData.getModel(), xmodData.getDeviceVersion());

		Connection conn = null;
		PreparedStatement pstmt = null;
		
        try
        {
            conn = H2ConnectionFactory.getInstance().getConnection();

            // Rows are matched on supplier, model and device version, not on XMOD_ID, so the id
            // held by the bean is never used. If no row matches, nothing changes and no error is
            // raised. Parameters 1 to 5 fill the SET list and 6 to 8 fill the WHERE clause, in the
            // order of the UPDATE text.
            pstmt = conn.prepareStatement(UPDATE);
            pstmt.setString(1, xmodData.getCategory());
            pstmt.setShort(2, xmodData.getReleaseMajor());
            pstmt.setShort(3, xmodData.getReleaseMinor());
            pstmt.setString(4, xmodData.getProtocol());
            pstmt.setString(5, xmodData.getFileName());
            pstmt.setString(6, xmodData.getSupplier());
            pstmt.setString(7, xmodData.getModel());
            pstmt.setString(8, xmodData.getDeviceVersion());

            pstmt.executeUpdate();
        }
        finally
        {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}

	/**
	 * Crea un oggetto a partire dall'elemento corrente del ResultSet.
	 * 
	 * @param rs Il resultset.
	 * @return L'oggetto che corrisponde al record su cui è posizionato il ResultSet.
	 * @throws SQLException in caso di errori di accesso al database.
	 */
	private static XmodData createXmodData(ResultSet rs) throws SQLException
	{
		XmodData xmodData = new XmodData();
		// An SQL NULL in a numeric column reads back as 0 through getLong and getShort, while
		// string columns keep null.
		xmodData.setXmodId(rs.getLong(1));
		xmodData.setCategory(rs.getString(2));
		xmodData.setReleaseMajor(rs.getShort(3));
		xmodData.setReleaseMinor(rs.getShort(4));
		xmodData.setProtocol(rs.getString(5));
		xmodData.setFileName(rs.getString(6));
		xmodData.setSupplier(rs.getString(7));
		xmodData.setModel(rs.getString(8));
		xmodData.setDeviceVersion(rs.getString(9));
		
		return xmodData;
	}
}
