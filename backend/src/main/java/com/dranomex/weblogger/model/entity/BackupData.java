/*
 * JPA entity mapping one row of the BACKUP_DATA table: a backup type code, the name of a table,
 * the id of a record in it, and a timestamp. Its mapping annotations sit on the getters, so the
 * provider reads and writes its state through these accessors rather than through the fields.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Table(name = "BACKUP_DATA")
@Entity
public class BackupData implements Serializable {

	static final long serialVersionUID = -8799973302737484624L;
	
	private Long backupDataId;
	private short backupType;
	private String tableName;
	private long recordId;
	private Date backupDate;
	
	public BackupData() {}
	
	/**
	 * The database identity column assigns the key on insert, so new instances keep a null id
	 * until persisted, which is why it is a wrapper Long.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="BACKUP_DATA_ID", unique=true, nullable=false)
	public Long getBackupDataId() {
		return backupDataId;
	}
	public void setBackupDataId(Long backupDataId) {
		this.backupDataId = backupDataId;
	}
	
	@Column(name="BACKUP_TYPE", nullable=false)
	public short getBackupType() {
		return backupType;
	}
	public void setBackupType(short backupType) {
		this.backupType = backupType;
	}
	
	@Column(name="TABLE_NAME", nullable=false)
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Column(name="RECORD_ID", nullable=false)	
	public long getRecordId() {
		return recordId;
	}
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	
	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="BACKUP_DATE", nullable=false)
	public Date getBackupDate() {
		return backupDate;
	}
	public void setBackupDate(Date backupDate) {
		this.backupDate = backupDate;
	}

}
