/*
 * Gives files and folders a common view: each exposes a name and a type.
 */
package com.dranomex.weblogger.web.client.api.bean;

public interface DocumentData {
	
	String getName();
	
	String getType();

}
