/*
 * Manages the ROLE table of named roles and the USERS_ROLES join table that links role ids to
 * usernames in the H2 database. Each static method opens its own connection from
 * H2ConnectionFactory, runs one or two prepared statements, then closes the result set, statement
 * and connection quietly in a finally block, so no connection or transaction is shared between
 * calls. The usual path is to create both tables, turn a role name into an id with
 * insertOrGetIdRole, then link that id to a username with insertOrUpdateUsersRoles. Both of these
 * are get-or-insert and return the existing value when the row is already there.
 */
package com.dranomex.weblogger.dao;

import com.dranomex.weblogger.dao.backup.IncrementallyExportable;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.model.entity.Role;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.lang3.StringUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestisce l'accesso ai dati dei ruoli e della loro associazione agli utenti.
 *
 */
public class RolesDAO  extends BaseDAO implements IncrementallyExportable {
	
	private static final Logger logger = LoggerFactory.getLogger(RolesDAO.class);
	
	public static final String TABLE_NAME = "ROLE";
	
	//-----------------------------------------------------------------------
	private static final String CREATE_TABLE_ROLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ROLE(ID BIGINT(19) auto_increment PRIMARY KEY, NAME VARCHAR(2147483647));";

	private static final String INSERT_ROLE = "INSERT INTO ROLE(NAME) VALUES(?)";
	private static final String SELECT_ROLE = "SELECT * FROM ROLE WHERE NAME = ?";
	private static final String DELETE = "DELETE FROM ROLE";
	private static final String DELETE_BY_ID = "DELETE FROM ROLE WHERE ID = ?";
	
	/**
	 * Yields one row per USERS row with the given username, and userExists only checks whether any
	 * row comes back.
	 */
	public static final String USER_EXISTS = "SELECT 1 FROM USERS WHERE USERNAME = ?";
	
	/**
	 * parametri: 
	 * 1 = name
	 * 2 = id
	 */
	private static final String UPDATE = "UPDATE ROLE SET NAME = ? WHERE ID = ?";

	//USERS_ROLES
	public static final String TABLE_USERS_ROLES = "USERS_ROLES";
	
	/**
	 * The composite primary key rejects a duplicate role/username pair, and the two foreign keys
	 * need the USERS and ROLE tables to exist first, so createRolesTableIfNotExists must run
	 * before createUsers_RolesTableIfNotExists.
	 */
	private static final String CREATE_USERS_ROLES_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS USERS_ROLES " +
			"(PRIMARY KEY (ROLES, USERNAME),ROLES INT(11) NOT NULL, USERNAME VARCHAR(500) NOT NULL, "
			+ "CONSTRAINT USERNAME_FK1 FOREIGN KEY (USERNAME) REFERENCES USERS (USERNAME), "
			+ "CONSTRAINT ROLES_FK2 FOREIGN KEY (ROLES) REFERENCES ROLE(ID));";

	/**
	 * Looks up an existing pair so insertOrUpdateUsersRoles can skip the insert that the primary
	 * key would otherwise reject.
	 */
	private static final String SELECT_USERS_ROLES = "SELECT ROLES FROM USERS_ROLES WHERE ROLES=? AND USERNAME=?";
	
	private static final String INSERT_JOIN_ROLE = "INSERT INTO USERS_ROLES(ROLES,USERNAME) VALUES(?,?)";
	//-----------------------------------------------------------------------
	
	/**
	 * Inizializza la tabella ROLE se non esiste.
	 */
	public static void createRolesTableIfNotExists() throws SQLException {
		logger.debug("Crea la tabella se non esiste");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CREATE_TABLE_ROLE_IF_NOT_EXISTS);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}
	
	/**
	 * Inizializza la tabella USERS_ROLES se non esiste.
	 */
	public static void createUsers_RolesTableIfNotExists() throws SQLException {
		logger.debug("Crea la tabella se non esiste");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(CREATE_USERS_ROLES_IF_NOT_EXISTS);
			pstmt.execute();
		} finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}	
	}
	
	/**
	 * Restituisce l'id del ruolo con il nome indicato, inserendolo se non esiste.
	 * @param role nome del ruolo
	 * @return id del ruolo, oppure null se il nome è vuoto
	 * @throws SQLException 
	 */
	public static Integer insertOrGetIdRole(String role) throws SQLException {
		// StringUtils.isEmpty treats both null and "" as empty, so neither reaches the database,
		// while a blank name such as " " is looked up and inserted like any other.
		if(StringUtils.isEmpty(role)) {
			return null;
		}
		logger.debug("Inserimento credenziali a db");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();

			//verifica se esiste già un ruolo con quel nome
			pstmt = conn.prepareStatement(SELECT_ROLE);
			pstmt.setString(1, role);
			rs = pstmt.executeQuery();
			// With "ADMIN" already stored under ID 2, this returns 2 and the insert below never
			// runs.
			if(rs.next()) {
				return rs.getInt("ID");
			}

			// The first result set and statement are closed here because the variables are
			// reassigned next, and the finally block only closes what they hold last.
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			
			pstmt = conn.prepareStatement(INSERT_ROLE, Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, role);
			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();	
			// The insert adds one row, so the generated-keys result holds a single row whose first
			// column is the new auto_increment ID.
			rs.next();
			return rs.getInt(1);
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}
	
	public static boolean userExists(String username) throws SQLException {
		// An empty or null username is reported as missing without querying.
		if(StringUtils.isEmpty(username)) {
			return false;
		}
		logger.debug("Controllo se esiste lo user " + username);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(USER_EXISTS);
			pstmt.setString(1, username);
			rs = pstmt.executeQuery();
			// True when the query returned at least one row.
			return rs.first();
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}
	
	/**
	 * Associa il ruolo all'utente, se l'associazione non esiste già.
	 * @param idrules id del ruolo
	 * @param username nome dell'utente
	 * @return id del ruolo associato, oppure null se username è vuoto o idrules è null
	 * @throws SQLException 
	 */
	public static Integer insertOrUpdateUsersRoles(Integer idrules, String username) throws SQLException {
		if(StringUtils.isEmpty(username)) {
			return null;
		}
		logger.debug("Inserimento credenziali a db");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// The id is checked only after the username, so a null id with an empty username also
			// returns null.
			if(idrules == null) {
				return null;
			}
			//verifica se esiste già l'associazione tra ruolo e utente
			pstmt = conn.prepareStatement(SELECT_USERS_ROLES);
			pstmt.setInt(1, idrules);
			pstmt.setString(2, username);
			rs = pstmt.executeQuery();
			// For role 3 and username "user1", an existing link returns 3 at once; otherwise the
			// pair is inserted and 3 is returned as well.
			if(rs.next()) {
				return rs.getInt("ROLES");
			}

			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			
			pstmt = conn.prepareStatement(INSERT_JOIN_ROLE);
			pstmt.setInt(1, idrules);
			pstmt.setString(2, username);
			pstmt.executeUpdate();
			
			return idrules;
		}
		finally {
			JdbcUtils.closeSilently(rs);
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}		
	}

	public static void updateRole(Role role) throws SQLException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(UPDATE);		
			
			// A null or empty name is written as SQL NULL, so "" clears NAME rather than storing
			// an empty string.
			if(!StringUtils.isEmpty(role.getName()))
			{
				pstmt.setString(1, role.getName());
			}
			else
			{
				pstmt.setNull(1, java.sql.Types.NULL);
			}
			
			// The id is bound with setObject, so the driver picks the SQL type from the Java type
			// that getId returns.
			pstmt.setObject(2, role.getId());
			pstmt.executeUpdate();
			logger.info("Aggiornata credenziale");
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}
	}
	public static void deleteAll() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			// The ROLES_FK2 foreign key on USERS_ROLES makes this delete fail while any
			// association still points at a role.
			pstmt = conn.prepareStatement(DELETE);
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}",numDeletedRecords);
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}	
	}
	public static void deleteById(int id) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = H2ConnectionFactory.getInstance().getConnection();
			pstmt = conn.prepareStatement(DELETE_BY_ID);
			// A role still linked in USERS_ROLES makes this delete fail because of ROLES_FK2, and
			// an id with no row deletes nothing and logs a count of 0.
			pstmt.setInt(1, id);			
			int numDeletedRecords = pstmt.executeUpdate();
			logger.info("Cancellati tutti i record da db. Cancellati: {}",numDeletedRecords);
		}
		finally {
			JdbcUtils.closeSilently(pstmt);
			JdbcUtils.closeSilently(conn);
		}	
	}
	/**
	 * @see com.dranomex.weblogger.dao.backup.IncrementallyExportable#getTableName()
	 */
	@Override
	public String getTableName() {
		// Returns the ROLE table name for the IncrementallyExportable contract.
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
