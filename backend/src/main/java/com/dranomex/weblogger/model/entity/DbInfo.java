/*
 * JPA entity for the DB_INFO table, whose single integer column DBVERSION is also its primary key,
 * mapped through the getter.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "DB_INFO")
@Entity
public class DbInfo implements Serializable {

	static final long serialVersionUID = 8198856495696210663L;
	private int dbversion;

	public DbInfo() {}
	
	/**
	 * No generated value, so the caller sets the key before persisting.
	 */
	@Id
	@Column(name = "DBVERSION", nullable=false)
	public int getDbversion() {
		return dbversion;
	}

	public void setDbversion(int dbversion) {
		this.dbversion = dbversion;
	}
	


}
