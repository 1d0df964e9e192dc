/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * roles a cloud-portal user can have in a tenant or company.
 */

package com.dranomex.remotecomm.costants;

public enum AuthoritiesRolesEnum {
	ROLE_TENANT_ADMIN,
	ROLE_COMPANY_ADMIN
}
