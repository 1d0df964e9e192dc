/*
 * Plain holder for the settings of one MongoDB service, with no checks on any value. The short
 * constructor leaves every setting null, to be filled later by the setters; the long one sets them
 * all at once, including the wallixAccount field it inherits.
 */
package com.dranomex.weblogger.serviceconfig;

/**
 * MongoDB connection settings: cluster address, database name and suffix, and the credentials
 * (taken from the Wall4IoT/Wallix account when one is set).
 */
public class MongodbServiceConfiguration extends AdvancedServiceConfiguration {

	private String ipAddress;
	private String dbName;
	private String dbSuffix;
	private String username;
	private String password;

	public MongodbServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}

	/**
	 * Stores the arguments as given, nulls included; the account goes to the inherited field, not
	 * to username or password.
	 */
	public MongodbServiceConfiguration(int serviceId, ServiceType serviceType, String ipAddress, String dbName,
			String dbSuffix, String username, String password, String wallixAccount) {
		super(serviceId, serviceType);
		this.ipAddress = ipAddress;
		this.dbName = dbName;
		this.dbSuffix = dbSuffix;
		this.username = username;
		this.password = password;
		this.wallixAccount = wallixAccount;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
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
