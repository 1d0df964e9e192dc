/*
 * Keeps REST username/password pairs in an H2 table, encrypting passwords with PropertiesEncryptor
 * on write and decrypting them on read. Each static method gets its own connection from
 * H2ConnectionFactory, runs one prepared statement and closes everything silently in finally, so
 * calls share no state beyond the database itself. createCredentialsTableIfNotExists has to run
 * before the other methods can find the table. The instance side only serves
 * IncrementallyExportable, exposing the table name for export.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.dao.bean.Credential;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.h2.H2ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * DAO per credenziali Rest
 *
 */
@Deprecated
public class CredentialsDAO extends BaseDAO implements IncrementallyExportable {
	
	private static final Logger logger = LoggerFactory.getLogger(CredentialsDAO.class);
	
	/**
	 * Used in every SQL string below and returned by getTableName, so renaming it moves both the
	 * queries and the export target.
	 */
	public static final String TABLE_NAME = "CREDENTIALS";
	
	// CREATE TABLE
	private static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS " +
		TABLE_NAME +
		"(ID INT auto_increment PRIMARY KEY, " +
		"USERNAME VARCHAR(255), " +
		"PASSWORD VARCHAR(255));";
	
	/**
	 * ID is left out so auto_increment assigns it; the insert path reads that key back through the
	 * generated keys.
	 */
	private static final String INSERT_CREDENTIAL = "INSERT INTO "+TABLE_NAME+"(USERNAME, PASSWORD) VALUES(?,?)";
	/**
	 * Writes the row with an explicit ID, so an existing row with that ID is overwritten in full,
	 * password column included.
	 */
	private static final String REPLACE_CREDENTIAL = "REPLACE INTO "+TABLE_NAME+"(ID, USERNAME, PASSWORD) VALUES(?,?,?)";
	/**
	 * Rows are read by column position (1=ID, 2=USERNAME, 3=PASSWORD), so this relies on the
	 * column order declared in CREATE TABLE.
	 */
	private static final String SELECT_ALL = "SELECT * FROM "+TABLE_NAME+"";
	private static final String SELECT_CREDENTIAL_BY_ID = "SELECT * FROM "+TABLE_NAME+" WHERE ID = ?";
	private static final String DELETE_BY_ID = "DELETE FROM "+TABLE_NAME+" WHERE ID = ?";
	private static final String UPDATE = "UPDATE "+TABLE_NAME+" SET USERNAME = ?, PASSWORD = ? WHERE ID = ?";
	
    
	public CredentialsDAO()  {
  		
  	}
    
    /**
     * Creazione della tabella, se non esiste
     */
	public static void createCredentialsTableIfNotExists() throws SQLException{
		logger.debug("Crea la tabella se non esiste");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			// IF NOT EXISTS makes repeated calls harmless, so this can run at every startup.
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CREATE_TABLE_IF_NOT_EXISTS);
			pstmt.execute();
		} finally{
    		JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
    /**
     * Inserisce o modifica una credenziale esistente
     * @param id id della credenziale se esiste, null altrimenti
     * @param username
     * @param password non criptata
     */
	public static Integer insertOrUpdateCredential(Integer id, String username, String password) throws SQLException{
		// A null or empty username ends the call before any database access, and the caller gets
		// null instead of an id.
		if(StringUtils.isEmpty(username))
			return null;

		// Ottiene crypter per cifrare password
	    PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

		logger.debug("Inserimento credenziali a db");
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			// A given id takes the REPLACE path and returns that same id (id=7 returns 7); a null
			// id inserts a new row and returns the key the database generated for it.
			if(id!=null) {
				pstmt = conn.prepareStatement(REPLACE_CREDENTIAL);
				pstmt.setInt(1, id);
				if(!StringUtils.isEmpty(username))
					pstmt.setString(2, username);
				else
					pstmt.setString(2, "");
				// An empty password is stored as SQL NULL rather than as an encrypted empty
				// string.
				if(!StringUtils.isEmpty(password))
					pstmt.setString(3, crypter.encrypt(password));
				else
					pstmt.setNull(3, Types.VARCHAR);
				pstmt.executeUpdate();
				return id;
			} else {
				// RETURN_GENERATED_KEYS is needed for getGeneratedKeys below to yield the
				// auto_increment ID.
				pstmt = conn.prepareStatement(INSERT_CREDENTIAL, Statement.RETURN_GENERATED_KEYS);
				if(!StringUtils.isEmpty(username))
					pstmt.setString(1, username);
				else
					pstmt.setString(1, "");
				if(!StringUtils.isEmpty(password))
					pstmt.setString(2, crypter.encrypt(password));
				else
					pstmt.setNull(2, Types.VARCHAR);
				pstmt.executeUpdate();
				rs = pstmt.getGeneratedKeys();
				// Moves to the single generated-key row; column 1 holds the new ID.
				rs.next();
				return rs.getInt(1);
			}
		} finally{
    		JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
    /**
     * Recupera una credenziale dato un id, decriptandone i valori
     * @return credential o null se non la id non esiste
     */
	public static Credential retrieveCredentialById(int id) {
		// Ottiene crypter per decifrare password
	    PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	    
		logger.debug("Ottengo credenziali da db");
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_CREDENTIAL_BY_ID);
			pstmt.setInt(1, id);
			rs = pstmt.executeQuery();
			// An unknown id gives null, and any exception is logged and also gives null, so
			// callers cannot tell "not found" from "read failed".
			if(rs.next())
				return new Credential(rs.getInt(1), rs.getString(2), crypter.decrypt(rs.getString(3)));
			else
				return null;
		} catch(Exception e){ 
			logger.error("Eccezione durante la lettura della credenziale con id " + id + " da db");
			return null;
		} finally{
    		JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
    
        /**
         * Legge tutte le credenziali nel db, decifrando le password
         * @return sempre null
         */
	public static Credential retrieveAllCredential() throws SQLException{
		// Ottiene crypter per decifrare password
	    PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	    
		logger.debug("Ottengo credenziali da db");
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
		List<Credential> credentials = new ArrayList<Credential>();
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(SELECT_ALL);
			
			rs = pstmt.executeQuery();
			// Rows whose PASSWORD is NULL or empty get a null password instead of being passed to
			// decrypt.
			while(rs.next())
				if(!StringUtils.isEmpty(rs.getString(3)))
					credentials.add(new Credential(rs.getInt(1), rs.getString(2), crypter.decrypt(rs.getString(3))));
				else
					credentials.add(new Credential(rs.getInt(1), rs.getString(2), null));
		} finally{
    		JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
		return null;
	}
        
    /**
     * Aggiorna le informazioni relative alla credenziale
     */
	public static void updateUsername(Credential credential) throws SQLException{
		Connection conn = null;
	    PreparedStatement pstmt = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(UPDATE);
			
			// Both USERNAME and PASSWORD are set; an empty value writes NULL, so a credential with
			// an empty password clears the stored one.
			if(!StringUtils.isEmpty(credential.getUsername()))
				pstmt.setString(1, credential.getUsername());
			else
				pstmt.setNull(1, Types.NULL);
			if(!StringUtils.isEmpty(credential.getPassword()))
				pstmt.setString(2, PropertiesEncryptor.getInstance().encrypt(credential.getPassword()));
			else
				pstmt.setNull(2, Types.NULL);
			// The row is matched only by ID; if no row has that ID the update changes nothing and
			// raises no error.
			pstmt.setInt(3, credential.getId());
			
			pstmt.executeUpdate();
			logger.info("Aggiornata credenziale");
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	/**
	 * Elimina tutte le credenziali nel db
	 * @throws SQLException 
	 */
	public static void deleteAll() throws SQLException {
		Connection conn = null;
	    PreparedStatement pstmt = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			// Removes every row in the table; the returned count is only logged.
			pstmt = conn.prepareStatement("DELETE FROM "+TABLE_NAME);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	
	/**
	 * Elimina credenziale dal db con ID associato
	 * @throws SQLException 
	 */
	public static void deleteById(int id) throws SQLException {
		Connection conn = null;
	    PreparedStatement pstmt = null;
		try{
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_BY_ID);
			pstmt.setInt(1, id);
			// The count is 0 when no row has the given id; no exception is raised for that case.
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}", numDeletedRecords);
		} finally{
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Long getLastRecordId() throws SQLException {
		return null;
	}

	@Override
	public String getDataSelectionQuery(long lastRecordIdToExport) {
		return null;
	}

	@Override
	public String getDataSelectionQuery(long firstRecordIdToExport, long lastRecordIdToExport) {
		return null;
	}
}
