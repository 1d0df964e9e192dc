package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.model.entity.XmodDocuments;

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
 * Classe DAO che opera sulla tabella XMOD_DOCUMENTS.
 * 
 */
public class XmodDocumentsDAO extends BaseDAO {
	private static final Logger logger = LoggerFactory.getLogger(XmodDocumentsDAO.class);

	/** Nome della tabella */
	public static final String TABLE_NAME = "XMOD_DOCUMENTS";
	
	// Query parametriche
	private static final String DELETE_ALL_XMOD_DOCUMENTS = "DELETE FROM " + TABLE_NAME + " "
			+ "WHERE XMOD_ID=?";
	private static final String DELETE_XMOD_DOCUMENT = "DELETE FROM " + TABLE_NAME + " "
			+ "WHERE DOCUMENT_ID=?";
	/**
	 * If an xmod has several documents of the same type, getDocument reads only the first row
	 * returned, and the query sets no order.
	 */
	private static final String GET_DOC = "SELECT DOCUMENT_ID, XMOD_ID, DOCUMENT_TYPE FROM " + TABLE_NAME + " "
			+ "WHERE XMOD_ID=? AND DOCUMENT_TYPE=?";
	/**
	 * Both SELECTs list DOCUMENT_ID, XMOD_ID and DOCUMENT_TYPE in the order createBean reads them,
	 * by index 1, 2 and 3. Keep them aligned.
	 */
	private static final String GET_DOCS = 	"SELECT DOCUMENT_ID, XMOD_ID, DOCUMENT_TYPE FROM " + TABLE_NAME + " "
			+ "WHERE XMOD_ID=?";
	/**
	 * DOCUMENT_ID is not supplied here; insert reads it back from the generated keys.
	 */
	private static final String INSERT = "INSERT INTO " + TABLE_NAME + " (XMOD_ID, DOCUMENT_TYPE) "
			+ "VALUES (?, ?)";
	
	/**
	 * Restituisce il documento di un determinato xmod in base al suo tipo
	 * 
	 * @param xmodId 
	 * 			Identificatore dell'xmod
	 * @param documentType 
	 * 			Tipo di documento da ricevere
	 * @return Documento dell'xmod con ID pari ad <code>xmodId</code> e tipo pari a <code>documentType</code>, 
	 * altrimenti <code>null</code>
	 * 
	 * @throws SQLException Se si verificano problemi di accesso al database
	 */
	public static XmodDocuments getDocument(long xmodId, short documentType) throws SQLException
	{
		logger.debug("Selezione del documento per l'xmod {} e tipo {}", xmodId, documentType);

		// The handles start as null so the finally block can close whatever was opened, even if an
		// earlier step throws.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try
		{
            connection = H2ConnectionFactory.getInstance().getConnection();
            statement = connection.prepareStatement(GET_DOC);
            statement.setLong(1, xmodId);
            // DOCUMENT_TYPE is matched as a SMALLINT, using the same kind of value that insert
            // stores from fileType.
            statement.setShort(2, documentType);
            
            resultSet = statement.executeQuery();
            if (!resultSet.next())
            	return null;
			
            return createBean(resultSet);
		}
		finally {
			JdbcUtils.closeSilently(resultSet);
            JdbcUtils.closeSilently(statement);
            JdbcUtils.closeSilently(connection);
		}
	}
	
	/**
	 * Elimina tutti i record della tabella.
	 *
	 * @throws SQLException Se si verificano problemi di accesso al database
	 */
	public static void deleteAll() throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try
		{
			conn = H2ConnectionFactory.getInstance().getConnection();

			// This clears only XMOD_DOCUMENTS. XmodDataDAO.deleteAll clears XMOD_DATA separately,
			// and neither call touches the other table.
			pstmt = conn.prepareStatement("DELETE FROM " + TABLE_NAME);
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
	 * Restituisce la lista di documenti associati ad un xmod
	 * 
	 * @param xmodId Identificatore dell'xmod
	 * @return Lista di documenti associati all'xmod
	 * 
	 * @throws SQLException Se si verificano problemi di accesso al database
	 */
	public static List<XmodDocuments> getAllXmodDocuments(long xmodId) throws SQLException {
		logger.debug("Selezione dei documenti per l'xmod {}", xmodId);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The list is created before the query, so an xmod without documents gives an empty list,
		// never null.
		List<XmodDocuments> result = new ArrayList<>();
		
		try
		{
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(GET_DOCS);
            pstmt.setLong(1, xmodId);
            
            rs = pstmt.executeQuery();
            while (rs.next())
                result.add(createBean(rs));

            return result;
		}
        finally{
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}
	
	/**
	 * Elimina tutti i documenti associati ad un xmod
	 * 
	 * @param xmodId Identificatore dell'xmod
	 * 
	 * @throws SQLException Se si verificano problemi di accesso al database
	 */
	public static void deleteAllXmodDocuments(long xmodId) throws SQLException {
		logger.debug("Eliminazione dei documenti per l'xmod con id {}", xmodId);
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		
        try
        {
            conn = H2ConnectionFactory.getInstance().getConnection();
            // This removes every document of the xmod, and having none is not an error.
            pstmt = conn.prepareStatement(DELETE_ALL_XMOD_DOCUMENTS);
            pstmt.setLong(1, xmodId);
            pstmt.executeUpdate();
        }
        finally {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}
	
	/**
	 * Elimina dal database il documento avente l'identificativo specificato.
	 * 
	 * @param docId Identificativo del documento.
	 * @throws SQLException Se si verificano problemi di accesso al database.
	 */
	public static void deleteXmodDocument(long docId) throws SQLException
	{
		logger.debug("Eliminazione del documento con id {}", docId);
		
		Connection conn = null;
		PreparedStatement pstmt = null;

        try
        {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(DELETE_XMOD_DOCUMENT);
            // The row is matched on DOCUMENT_ID alone, whatever xmod it belongs to.
            pstmt.setLong(1, docId);
            pstmt.executeUpdate();
        }
        finally
        {
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}

	/**
	 * Registra un documento associato ad un xmod, e restituisce l'identificativo
	 * associato a questo documento.
	 * 
	 * @param xmodId L'identificativo dell'xmod a cui è associato il documento.
	 * @param fileType La tipologia del documento.
	 * @return L'identificatore del documento appena caricato.
	 * @throws SQLException Se si verificano problemi di accesso al database.
	 */
	public static long insert(long xmodId, short fileType) throws SQLException
	{
		logger.debug("Inserimento del file di tipo {} per l'xmod {}", fileType, xmodId);
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
            conn = H2ConnectionFactory.getInstance().getConnection();
            pstmt = conn.prepareStatement(INSERT, Statement.RETURN_GENERATED_KEYS);
            pstmt.setLong(1, xmodId);
            pstmt.setShort(2, fileType);
            pstmt.executeUpdate();

            // The key is read from the same statement that ran the insert, before it is closed.
            // Column 1 of the generated keys is what the method returns as the new document id.
            rs = pstmt.getGeneratedKeys();
            rs.next();

            return rs.getLong(1);
		}
        finally{
            JdbcUtils.closeSilently(rs);
            JdbcUtils.closeSilently(pstmt);
            JdbcUtils.closeSilently(conn);
        }
	}
	
	/**
	 * Crea un bean a partire dal ResultSet dato
	 * 
	 * @param resultSet Il ResultSet
	 * @return Il bean con i dati del file
	 * @throws SQLException In caso di errore sulla lettura dei dati del ResultSet
	 */
	private static XmodDocuments createBean(ResultSet resultSet) throws SQLException
	{
        // Dati relativi all'xmod a cui è associato il documento.
        XmodData data = new XmodData();
        // Only the id of the linked xmod is set. Supplier, model, file name and the other XmodData
        // fields stay unset, so callers needing them must load the xmod through
        // XmodDataDAO.get(long).
        data.setXmodId(resultSet.getLong(2));

        // Dati relativi al documento.
        XmodDocuments doc = new XmodDocuments();
        doc.setXmodData(data);
        doc.setDocumentId(resultSet.getLong(1));
        doc.setDocumentType(resultSet.getShort(3));

        return doc;
	}

}
