/*
 * Checked exception whose message becomes the reported error description.
 */
package com.dranomex.weblogger.services.hono.leonardodnc.beans;

public class LeonardoDNCException extends Exception{

	private static final long serialVersionUID = 1L;
	public LeonardoDNCException(String message) {
		super(message);
	}
}
