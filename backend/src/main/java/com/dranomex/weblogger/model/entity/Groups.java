/*
 * Maps one group row to a JPA entity through field access, since the @Id annotation sits on a
 * field. The provider fills the id on insert, and the name is supplied through the setter before
 * saving.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * JPA entity for the table GROUPS (Spring Security group authorities schema): group id and name;
 * its authorities are the GroupAuthorities rows that reference it.
 */
@Entity
@Table(name = "GROUPS")
public class Groups implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database generates the id on insert (IDENTITY), so it stays null on a new object until
	 * it has been persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	/**
	 * The column is declared NOT NULL, so a group saved without a name is refused on insert.
	 */
	@Column(name = "GROUP_NAME", nullable = false)
	private String groupName;

	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public Groups() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
