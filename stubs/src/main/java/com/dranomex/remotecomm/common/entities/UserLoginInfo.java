/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * login answer of the cloud portal: the user, its tenants and its roles per tenant.
 */

package com.dranomex.remotecomm.common.entities;

import com.dranomex.remotecomm.costants.AuthoritiesRolesEnum;
import java.util.List;
import java.util.Map;

public class UserLoginInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String currentLoggedTenant;
	private List<String> tenants;
	private Map<String, List<AuthoritiesRolesEnum>> tenantRoles;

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

	public String getCurrentLoggedTenant() {
		return currentLoggedTenant;
	}

	public void setCurrentLoggedTenant(String currentLoggedTenant) {
		this.currentLoggedTenant = currentLoggedTenant;
	}

	public List<String> getTenants() {
		return tenants;
	}

	public void setTenants(List<String> tenants) {
		this.tenants = tenants;
	}

	public Map<String, List<AuthoritiesRolesEnum>> getTenantRoles() {
		return tenantRoles;
	}

	public void setTenantRoles(Map<String, List<AuthoritiesRolesEnum>> tenantRoles) {
		this.tenantRoles = tenantRoles;
	}

}
