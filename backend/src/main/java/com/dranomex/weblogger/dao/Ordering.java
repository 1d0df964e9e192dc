/*
 * Defines the two sort directions, ascending and descending.
 */
package com.dranomex.weblogger.dao;

public enum Ordering {
	ASC, DESC
}
