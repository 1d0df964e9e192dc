/*
 * Plain holder for the settings of one SQL service, stored without checks. The short constructor
 * leaves the references null and the SID flag false; the long one sets everything, including the
 * inherited wallixAccount field.
 */
package com.dranomex.weblogger.serviceconfig;

/**
 * SQL logger settings: connector (MySQL, SQL Server, Oracle, PostgreSQL, SQLite), server address
 * and port, database name or Oracle SID/service name, table suffix and the credentials (taken
 * from the Wall4IoT/Wallix account when one is set).
 */
public class SqlServiceConfiguration extends AdvancedServiceConfiguration {

	private String connector;
	private String ipAddress;
	/**
	 * Boxed so that a port can be left unset as null; callers that unbox it must handle that case.
	 */
	private Integer port;
	private String dbName;
	/**
	 * True when sid is an Oracle SID, false when it is a service name.
	 */
	private boolean sidOrSN;
	private String sid;
	private String dbSuffix;
	private String username;
	private String password;

	public SqlServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}

	public SqlServiceConfiguration(int serviceId, ServiceType serviceType, String connector, String ipAddress,
			Integer port, String dbName, Boolean sidOrSN, String sid, String dbSuffix, String username,
			String password, String wallixAccount) {
		super(serviceId, serviceType);
		this.connector = connector;
		this.ipAddress = ipAddress;
		this.port = port;
		this.dbName = dbName;
		// A null Boolean becomes false and so reads as a service name: null gives false, and
		// Boolean.TRUE gives true.
		this.sidOrSN = sidOrSN != null && sidOrSN.booleanValue();
		this.sid = sid;
		this.dbSuffix = dbSuffix;
		this.username = username;
		this.password = password;
		this.wallixAccount = wallixAccount;
	}

	public String getConnector() {
		return connector;
	}

	public void setConnector(String connector) {
		this.connector = connector;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public boolean isSidOrSN() {
		return sidOrSN;
	}

	/**
	 * Takes a primitive, so unlike the constructor argument it can never be null.
	 */
	public void setSidOrSN(boolean sidOrSN) {
		this.sidOrSN = sidOrSN;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getDbSuffix() {
		return dbSuffix;
	}

	public void setDbSuffix(String dbSuffix) {
		this.dbSuffix = dbSuffix;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
