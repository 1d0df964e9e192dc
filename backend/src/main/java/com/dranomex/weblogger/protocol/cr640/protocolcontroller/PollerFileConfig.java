/*
 * Holds the settings for polling files as a plain mutable bean: credentials and location of the
 * main source, a backup target, a write target and read options. Each value sits in a protected
 * field whose accessors store and return it unchanged. Nothing is computed or checked here, so
 * whatever a caller sets, including null, is what a later caller reads. Boolean and Integer fields
 * are boxed and start as null, so code that unboxes them must handle the unset case first. Several
 * Boolean fields have both an is-style and a get-style getter that read the same field.
 */
package com.dranomex.weblogger.protocol.cr640.protocolcontroller;

public class PollerFileConfig {

    /**
     * Primary credentials, set through the setters near the end of the class; the password is held
     * as a plain String, and the encrypted flag below is only stored and returned, never applied
     * to it here.
     */
    protected String username;

    protected String password;

    protected Boolean encrypted;

    protected String domain;

    protected String protocolVersion;

    /**
     * A boxed Integer with no range enforced here; any value, or null, passes through getMode and
     * setMode unchanged.
     */
    protected Integer mode;

    protected Boolean written;

    protected Boolean online;

    protected String path;

    protected Boolean removeEnabled;

    /**
     * The backup fields form a second target with its own path, protocol version, credentials,
     * domain and port, kept apart from the primary fields; backupenabled is readable through both
     * isBackupenabled and getBackupenabled.
     */
    protected String backuppath;

    protected Boolean backupenabled;

    protected String backupProtocolVersion;

    protected String backupuser;

    protected String backuppass;

    protected String backupDomain;

    protected Integer backupPort;

    protected String extension;

    protected String filename;

    /**
     * The write fields describe a separate destination that parallels the backup group and adds an
     * extension and a template.
     */
    protected String writeProtocolVersion;

    protected String writePath;

    protected String writeUser;

    protected String writePass;

    protected String writeDomain;

    protected Integer writePort;

    protected String writeExtension;

    protected String writeTemplate;

    protected Boolean readEnabled;

    protected Boolean rememberLastRawRead;

    /**
     * readPort is stored apart from backupPort and writePort, so each target can carry a different
     * port.
     */
    protected Integer readPort;

    public Integer getMode() {
        return this.mode;
    }

    public void setMode(Integer value) {
        this.mode = value;
    }

    /**
     * isWritten and getWritten return the same field, so callers may use either name; changing one
     * getter's body without the other would make them disagree.
     */
    public Boolean isWritten() {
        return this.written;
    }

    public void setWritten(Boolean value) {
        this.written = value;
    }

    public Boolean isOnline() {
        return this.online;
    }

    public void setOnline(Boolean value) {
        this.online = value;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public Boolean isRemoveEnabled() {
        return this.removeEnabled;
    }

    public void setRemoveEnabled(Boolean value) {
        this.removeEnabled = value;
    }

    public String getBackuppath() {
        return this.backuppath;
    }

    public void setBackuppath(String value) {
        this.backuppath = value;
    }

    public Boolean isBackupenabled() {
        return this.backupenabled;
    }

    public void setBackupenabled(Boolean value) {
        this.backupenabled = value;
    }

    public String getBackupProtocolVersion() {
        return this.backupProtocolVersion;
    }

    public void setBackupProtocolVersion(String value) {
        this.backupProtocolVersion = value;
    }

    public String getBackupuser() {
        return this.backupuser;
    }

    public void setBackupuser(String value) {
        this.backupuser = value;
    }

    public String getBackuppass() {
        return this.backuppass;
    }

    public void setBackuppass(String value) {
        this.backuppass = value;
    }

    public String getBackupDomain() {
        return this.backupDomain;
    }

    public void setBackupDomain(String value) {
        this.backupDomain = value;
    }

    public Integer getBackupPort() {
        return this.backupPort;
    }

    public void setBackupPort(Integer value) {
        this.backupPort = value;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String value) {
        this.extension = value;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String value) {
        this.filename = value;
    }

    public String getWriteProtocolVersion() {
        return this.writeProtocolVersion;
    }

    public void setWriteProtocolVersion(String value) {
        this.writeProtocolVersion = value;
    }

    public String getWritePath() {
        return this.writePath;
    }

    public void setWritePath(String value) {
        this.writePath = value;
    }

    public String getWriteUser() {
        return this.writeUser;
    }

    public void setWriteUser(String value) {
        this.writeUser = value;
    }

    public String getWritePass() {
        return this.writePass;
    }

    public void setWritePass(String value) {
        this.writePass = value;
    }

    public String getWriteDomain() {
        return this.writeDomain;
    }

    public void setWriteDomain(String value) {
        this.writeDomain = value;
    }

    public Integer getWritePort() {
        return this.writePort;
    }

    public void setWritePort(Integer value) {
        this.writePort = value;
    }

    public String getWriteExtension() {
        return this.writeExtension;
    }

    public void setWriteExtension(String value) {
        this.writeExtension = value;
    }

    public String getWriteTemplate() {
        return this.writeTemplate;
    }

    public void setWriteTemplate(String value) {
        this.writeTemplate = value;
    }

    public Boolean isReadEnabled() {
        return this.readEnabled;
    }

    public void setReadEnabled(Boolean value) {
        this.readEnabled = value;
    }

    public Boolean isRememberLastRawRead() {
        return this.rememberLastRawRead;
    }

    public void setRememberLastRawRead(Boolean value) {
        this.rememberLastRawRead = value;
    }

    public Integer getReadPort() {
        return this.readPort;
    }

    public void setReadPort(Integer value) {
        this.readPort = value;
    }

    /**
     * This getter and the get-style getters that follow duplicate the is-style getters above for
     * the same fields, so both naming forms are offered, and they must stay in step.
     */
    public Boolean getBackupenabled() {
        return this.backupenabled;
    }

    public String getDomain() {
        return this.domain;
    }

    public Boolean getEncrypted() {
        return this.encrypted;
    }

    public Boolean getOnline() {
        return this.online;
    }

    public String getPassword() {
        return this.password;
    }

    public String getProtocolVersion() {
        return this.protocolVersion;
    }

    public Boolean getReadEnabled() {
        return this.readEnabled;
    }

    public Boolean getRememberLastRawRead() {
        return this.rememberLastRawRead;
    }

    public Boolean getRemoveEnabled() {
        return this.removeEnabled;
    }

    public String getUsername() {
        return this.username;
    }

    public Boolean getWritten() {
        return this.written;
    }

    /**
     * These setters complete the pairs for the primary fields whose getters appear just above;
     * they store the argument as given, null included.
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
