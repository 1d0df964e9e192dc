/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * roles of the local users (stored by name in the roles table).
 */

package com.dranomex.remotecomm.costants;

public enum EnumRole {
	ROLE_ADMIN,
	ROLE_USER,
	ROLE_APIR,
	ROLE_APIW
}
