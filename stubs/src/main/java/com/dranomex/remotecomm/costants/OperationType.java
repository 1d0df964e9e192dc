/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * operation asked to the cloud portal with a one-time password (no constant is referenced).
 */

package com.dranomex.remotecomm.costants;

public enum OperationType {

}
