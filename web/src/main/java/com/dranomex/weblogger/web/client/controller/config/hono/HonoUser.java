/*
 * Mutable bean with a default constructor and a setter for each value, so a JSON mapper can fill
 * it; values are stored as received.
 */
package com.dranomex.weblogger.web.client.controller.config.hono;

/**
 * Credenziali del device restituite (JSON) dall'endpoint delle credenziali:
 * user nella forma deviceId@tenantId e password.
 */
public class HonoUser {
	private String user;
	private String password;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
