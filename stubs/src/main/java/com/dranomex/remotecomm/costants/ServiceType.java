/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * kinds of service that talk over the broker.
 */

package com.dranomex.remotecomm.costants;

public enum ServiceType {
	GATEWAY,
	COORDINATOR
}
