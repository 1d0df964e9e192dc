/*
 * Holds the connection and file-handling settings for one poller as a plain mutable bean, with no
 * logic beyond getters and setters. The fields fall into four groups: the main connection
 * (credentials, domain, protocol version, path), the backup target, the write target, and the read
 * options. Every field is a boxed type and starts as null, so any getter can return null until its
 * setter is called. Callers that unbox a Boolean or Integer result without checking can get a
 * NullPointerException.
 */
package com.dranomex.weblogger.protocol.file.protocolcontroller;

public class PollerFileConfig {
	/**
	 * Main connection credentials. The encrypted flag is only stored here; nothing in this class
	 * encrypts or decrypts the password.
	 */
	protected String username;
    protected String password;
    protected Boolean encrypted;
    protected String domain;
    protected String protocolVersion;
    /**
     * Nothing here checks the range of mode, so any Integer, including null, is accepted.
     */
    protected Integer mode;
    protected Boolean written;
    protected Boolean online;
    protected String path;
    protected Boolean removeEnabled;
    /**
     * Backup target settings. The backup port is separate from the read and write ports and is
     * never derived from them.
     */
    protected String backuppath;
    protected Boolean backupenabled;
    protected String backupProtocolVersion;
    protected String backupuser;
    protected String backuppass;
    protected String backupDomain;
    protected Integer backupPort;
    /**
     * Extension and filename are single values with no wildcard handling in this class.
     */
    protected String extension;
    protected String filename;
    /**
     * Write target settings mirror the backup group and add writeTemplate. No setter copies values
     * between the groups.
     */
    protected String writeProtocolVersion;
    protected String writePath;
    protected String writeUser;
    protected String writePass;
    protected String writeDomain;
    protected Integer writePort;
    protected String writeExtension;
    protected String writeTemplate;

    /**
     * Read options. readPort is the only port field for the main connection.
     */
    protected Boolean readEnabled;
    protected Boolean rememberLastRawRead;
    protected Integer readPort;
    
	/**
	 * The getters return the stored reference directly, so an unset field comes back as null
	 * rather than a default.
	 */
	public Integer getMode() {
		return mode;
	}
	public void setMode(Integer value) {
		this.mode = value;
	}
	/**
	 * isWritten and getWritten read the same field, so they always agree. The same holds for
	 * online, removeEnabled, backupenabled, readEnabled and rememberLastRawRead.
	 */
	public Boolean isWritten() {
		return written;
	}
	public void setWritten(Boolean value) {
		this.written = value;
	}
	public Boolean isOnline() {
		return online;
	}
	public void setOnline(Boolean value) {
		this.online = value;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String value) {
		this.path = value;
	}
	public Boolean isRemoveEnabled() {
		return removeEnabled;
	}
	public void setRemoveEnabled(Boolean value) {
		this.removeEnabled = value;
	}
	public String getBackuppath() {
		return backuppath;
	}
	public void setBackuppath(String value) {
		this.backuppath = value;
	}
	public Boolean isBackupenabled() {
		return backupenabled;
	}
	public void setBackupenabled(Boolean value) {
		this.backupenabled = value;
	}
	public String getBackupProtocolVersion() {
		return backupProtocolVersion;
	}
	public void setBackupProtocolVersion(String value) {
		this.backupProtocolVersion = value;
	}
	public String getBackupuser() {
		return backupuser;
	}
	public void setBackupuser(String value) {
		this.backupuser = value;
	}
	public String getBackuppass() {
		return backuppass;
	}
	public void setBackuppass(String value) {
		this.backuppass = value;
	}
	public String getBackupDomain() {
		return backupDomain;
	}
	public void setBackupDomain(String value) {
		this.backupDomain = value;
	}
	public Integer getBackupPort() {
		return backupPort;
	}
	public void setBackupPort(Integer value) {
		this.backupPort = value;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String value) {
		this.extension = value;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String value) {
		this.filename = value;
	}
	public String getWriteProtocolVersion() {
		return writeProtocolVersion;
	}
	public void setWriteProtocolVersion(String value) {
		this.writeProtocolVersion = value;
	}
	public String getWritePath() {
		return writePath;
	}
	public void setWritePath(String value) {
		this.writePath = value;
	}
	public String getWriteUser() {
		return writeUser;
	}
	public void setWriteUser(String value) {
		this.writeUser = value;
	}
	public String getWritePass() {
		return writePass;
	}
	public void setWritePass(String value) {
		this.writePass = value;
	}
	public String getWriteDomain() {
		return writeDomain;
	}
	public void setWriteDomain(String value) {
		this.writeDomain = value;
	}
	public Integer getWritePort() {
		return writePort;
	}
	public void setWritePort(Integer value) {
		this.writePort = value;
	}
	public String getWriteExtension() {
		return writeExtension;
	}
	public void setWriteExtension(String value) {
		this.writeExtension = value;
	}
	public String getWriteTemplate() {
		return writeTemplate;
	}
	public void setWriteTemplate(String value) {
		this.writeTemplate = value;
	}
	public Boolean isReadEnabled() {
		return readEnabled;
	}
	public void setReadEnabled(Boolean value) {
		this.readEnabled = value;
	}
	public Boolean isRememberLastRawRead() {
		return rememberLastRawRead;
	}
	public void setRememberLastRawRead(Boolean value) {
		this.rememberLastRawRead = value;
	}
	public Integer getReadPort() {
		return readPort;
	}
	public void setReadPort(Integer value) {
		this.readPort = value;
	}
	/**
	 * From here on, the get-style accessors duplicate the is-style ones above for the Boolean
	 * flags, and the main connection credentials get their only getters.
	 */
	public Boolean getBackupenabled() {
		return backupenabled;
	}
	public String getDomain() {
		return domain;
	}
	public Boolean getEncrypted() {
		return encrypted;
	}
	public Boolean getOnline() {
		return online;
	}
	public String getPassword() {
		return password;
	}
	public String getProtocolVersion() {
		return protocolVersion;
	}
	
	public Boolean getReadEnabled() {
		return readEnabled;
	}
	public Boolean getRememberLastRawRead() {
		return rememberLastRawRead;
	}
	public Boolean getRemoveEnabled() {
		return removeEnabled;
	}
	public String getUsername() {
		return username;
	}
	public Boolean getWritten() {
		return written;
	}
	/**
	 * The setters for domain, encrypted, password, protocolVersion and username are the only
	 * writers of those fields. They do no trimming or validation.
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
