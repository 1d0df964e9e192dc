/*
 * Filled reflectively by field-based JSON parsing; application_description has no setter, so only
 * that parsing sets it, and renaming a field breaks the mapping to its key.
 */
package com.dranomex.weblogger.wall4iot.beans;

/**
 * One entry of the "/api/passwordrights" reply of the Wall4IoT (Wallix) server: a target account
 * whose password this user may check out. Field names follow the JSON keys.
 */
public class CredentialResponseBean {

	private String target;
	private String application_description;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getApplication_description() {
		return application_description;
	}
}
