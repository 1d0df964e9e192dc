/*
 * Read-only bean whose fields Gson fills from the snake_case keys named in @SerializedName.
 */
package com.dranomex.weblogger.services.hono.leonardodnc.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the PTL "auth/token" call (client credentials): the access token and its lifetime in
 * seconds.
 */
public class LeonardoAuthResponse {

	@SerializedName("access_token")
	private String accessToken;

	/**
	 * Boxed, so a reply without expires_in leaves it null.
	 */
	@SerializedName("expires_in")
	private Long expiresIn;

	public String getAccessToken() {
		return accessToken;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}
}
