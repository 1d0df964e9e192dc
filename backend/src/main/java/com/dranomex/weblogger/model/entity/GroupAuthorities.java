package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Authorities groups.
 * 
 */
@Entity
@Table(name = "GROUP_AUTHORITIES")
public class GroupAuthorities implements Serializable {

	private static final long serialVersionUID = -6280968392946648140L;
	/** The authority. */
	private String authority;
	/** The groups. */
	private Groups groups;

	/**
	 * Instantiates a new group authorities.
	 */
	public GroupAuthorities() {

	}

	/**
	 * Gets the authority.
	 * 
	 * @return the authority
	 */
	@Id
	@Column(name = "AUTHORITY", nullable = false)
	public String getAuthority() {
		// Authority alone is the primary key, so a given authority string can appear in only one
		// row, whatever its group.
		return this.authority;
	}

	/**
	 * Sets the authority.
	 * 
	 * @param authority
	 *            the new authority
	 */
	public void setAuthority(String authority) {
		this.authority = authority;
	}

	/**
	 * Gets the groups.
	 * 
	 * @return the groups
	 */
	@ManyToOne
	@JoinColumn(name = "GROUP_ID", nullable = false)
	public Groups getGroups() {
		// Every row needs a group, and no cascade is declared, so the referenced group must
		// already be persisted.
		return this.groups;
	}

	/**
	 * Sets the groups.
	 * 
	 * @param groups
	 *            the new groups
	 */
	public void setGroups(Groups groups) {
		this.groups = groups;
	}

}
