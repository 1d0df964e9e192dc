/*
 * Pairs a stored REST API user DAO with its authorization set. Every user property reads and
 * writes through the DAO, so setUserRestApi must be called first or those calls fail.
 */
package com.dranomex.weblogger.web.client.controller.config.general.restapi;

import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;

public class RestUser {

	/**
	 * The DAO stores only this set's id, through id_auth; the set itself is kept beside it here.
	 */
	private AuthorizationSet authorizationSet;
	private RestApiUserDao userRestApi;

	public AuthorizationSet getAuthorizationSet() {
		return authorizationSet;
	}

	public void setAuthorizationSet(AuthorizationSet authorizationSet) {
		this.authorizationSet = authorizationSet;
	}

	public RestApiUserDao getUserRestApi() {
		return userRestApi;
	}

	public void setUserRestApi(RestApiUserDao useRestApi) {
		this.userRestApi = useRestApi;
	}

	public Integer getId_auth() {
		return userRestApi.getId_auth();
	}

	public void setId_auth(Integer id_auth) {
		this.userRestApi.setId_auth(id_auth);
	}

	public String getUsername() {
		return userRestApi.getUsername();
	}

	public void setUsername(String username) {
		this.userRestApi.setUsername(username);
	}

	public String getPassword() {
		return userRestApi.getPassword();
	}

	public void setPassword(String password) {
		this.userRestApi.setPassword(password);
	}

	public boolean isEnabled() {
		return userRestApi.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		this.userRestApi.setEnabled(enabled);
	}

	/**
	 * Equality and hash follow the DAO only and ignore the authorization set, which is what lets
	 * RestApiController key configToSaveMap by user.
	 */
	@Override
	public int hashCode() {
		return userRestApi.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RestUser) {
			return userRestApi.equals(((RestUser) obj).userRestApi);
		}
		// A bare RestApiUserDao that equals the wrapped one also counts as equal.
		return userRestApi.equals(obj);
	}

	@Override
	public String toString() {
		return userRestApi.toString();
	}

	public Integer getId() {
		return userRestApi.getId();
	}

	public void setId(Integer id) {
		this.userRestApi.setId(id);
	}
}
