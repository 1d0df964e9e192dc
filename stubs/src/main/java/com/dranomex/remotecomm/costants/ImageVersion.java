/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * kind of installation the gateway runs on.
 */

package com.dranomex.remotecomm.costants;

public enum ImageVersion {
	IOT_EDGE,
	DOCKER_LINUX,
	DOCKER_WIN,
	OS_UNIX,
	OS_WINDOWS,
	UNKNOW
}
