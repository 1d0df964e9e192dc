/*
 * Maps one web user to a JPA entity. The username is the key, and the roles are loaded together
 * with the user through a join table. The getters expose the mapped fields, and getRolesString
 * turns the role list into one comma-separated display string.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * JPA entity for the table USERS (web users: username, password, enabled) with their roles kept in
 * USERS_ROLES (USERNAME, ROLES). This side owns the relationship (Role.users is mapped by it).
 */
@Entity
@Table(name = "USERS")
public class Users implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "USERNAME", nullable = false)
	private String username;

	/**
	 * Kept exactly as set. No encoding happens in this class.
	 */
	@Column(name = "PASSWORD", nullable = false)
	private String password;

	@Column(name = "ENABLED", nullable = false)
	private boolean enabled;

	/**
	 * EAGER loads the roles whenever a user is loaded, so getRoles works outside a persistence
	 * session. Each USERS_ROLES row pairs USERNAME with the role key in ROLES.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "USERS_ROLES", joinColumns = @JoinColumn(name = "USERNAME"), inverseJoinColumns = @JoinColumn(name = "ROLES"))
	private List<Role> roles;

	public Users() {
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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<Role> getRoles() {
		return roles;
	}

	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}

	/**
	 * The names of the roles separated by ", " (empty when the user has none).
	 */
	public String getRolesString() {
		// The separator is added only once the builder holds text, so it goes between names and
		// never leads: roles ADMIN and USER give "ADMIN, USER".
		StringBuilder sb = new StringBuilder();
		// A null role list is handled like an empty one and yields "".
		if (roles != null) {
			for (Role role : roles) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(role.getName());
			}
		}
		return sb.toString();
	}
}
