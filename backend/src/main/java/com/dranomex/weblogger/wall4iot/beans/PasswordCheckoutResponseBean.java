/*
 * No setters: both values come only from field-based JSON parsing and stay null when the reply
 * lacks a key.
 */
package com.dranomex.weblogger.wall4iot.beans;

/**
 * Reply of the "/api/targetpasswords/checkout/&lt;account&gt;" call of the Wall4IoT (Wallix)
 * server: the login and password of the target account.
 */
public class PasswordCheckoutResponseBean {

	private String login;
	private String password;

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
}
