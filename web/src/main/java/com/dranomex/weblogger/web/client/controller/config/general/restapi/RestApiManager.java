/*
 * Checks HTTP Basic credentials for REST API calls against an in-memory map of users, and answers
 * per-user permission questions from that map. Users enter it only through addOrUpdateRestUser,
 * which also saves them to the given repository, and leave it through remove. Authentication and
 * the permission checks therefore only know users added since this instance was built.
 */
package com.dranomex.weblogger.web.client.controller.config.general.restapi;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.web.client.repository.RestApiUserRepository;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.ws.rs.core.HttpHeaders;

import org.jboss.resteasy.util.Base64;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;

public class RestApiManager {

	/**
	 * Keyed by username; a later add with the same username replaces the earlier entry.
	 */
	private HashMap<String, RestUser> cache;

	public RestApiManager() {
		cache = new HashMap<String, RestUser>();
	}

	/**
	 * Returns false when the header is absent, cannot be Base64-decoded, lacks a username or
	 * password part, or names an unknown, disabled or passwordless user.
	 */
	public Boolean basicAuthRestApi(HttpHeaders headers) {
		Boolean authorized = false;
		final String AUTHENTICATION_SCHEME = "Basic";
		// Get request headers
		final List<String> authorization = headers.getRequestHeader(HttpHeaders.AUTHORIZATION);

		// Fetch authorization header
		if ( authorization != null && !authorization.isEmpty()) {
			// Get encoded username and password
			final String encodedUserPassword = authorization.get(0).replaceFirst(AUTHENTICATION_SCHEME + " ", "");

			// Decode username and password
			String usernameAndPassword = null;
			try {
				// The decoded bytes are turned into text with the platform default charset.
				usernameAndPassword = new String(Base64.decode(encodedUserPassword));
			} catch (IOException e) {
				return false;
			}

			// Split username and password tokens
			final StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
			if ( !tokenizer.hasMoreTokens()) {
				return false;
			}
			final String username = tokenizer.nextToken();
			if ( !tokenizer.hasMoreTokens()) {
				return false;
			}
			// Switching to an empty delimiter set returns the rest of the text, leading colon
			// included, so passwords may contain colons: "bob:pa:ss" gives username "bob" and
			// ":pa:ss", trimmed to "pa:ss".
			final String password = tokenizer.nextToken("").substring(1);

			// Verify user access
			if ( cache.containsKey(username)) {
				RestUser user = cache.get(username);
				ShaPasswordEncoder shaEncoder = new ShaPasswordEncoder();
				// The stored value is compared as an unsalted SHA hash of the supplied password.
				if ( user.isEnabled() && user.getPassword() != null && shaEncoder.isPasswordValid(user.getPassword(), password, null)) {
					authorized = true;
				}
			}
		}
		return authorized;
	}

	public AuthorizationSet getAuthorizationSet(String username) {
		RestUser user = cache.get(username);
		Integer authId = user.getId_auth();
		// Unlike the can* checks below, this fetches the set from the registered service by id
		// rather than using the set held on the cached user.
		AuthorizationsService service = WebLoggerRegistry.get(AuthorizationsService.class);
		return service.getAuthorizationSet(authId);
	}

	public void addOrUpdateRestUser(RestUser user, RestApiUserRepository repo) {
		repo.save(user.getUserRestApi());
		this.cache.put(user.getUsername(), user);
	}

	public void remove(RestUser user, RestApiUserRepository repo) {
		repo.delete(user.getUserRestApi());
		this.cache.remove(user.getUsername());
	}

	public boolean canReadVariable(String username, String gloablId) {
		RestUser userRestUser = cache.get(username);

		// Permission means the global id appears in the user's readable list; the other checks
		// differ only in which list they search.
		if ( userRestUser.getAuthorizationSet().getReadablesList().contains(gloablId)) {
			return true;
		}

		return false;
	}

	public boolean canWriteVariable(String username, String gloablId) {
		RestUser userRestUser = cache.get(username);

		if ( userRestUser.getAuthorizationSet().getWritablesList().contains(gloablId)) {
			return true;
		}

		return false;
	}

	public boolean canSendAlarm(String username, String gloablId) {
		RestUser userRestUser = cache.get(username);

		if ( userRestUser.getAuthorizationSet().getAlarmablesList().contains(gloablId)) {
			return true;
		}

		return false;
	}

	public boolean canSendEvent(String username, String gloablId) {
		RestUser userRestUser = cache.get(username);

		if ( userRestUser.getAuthorizationSet().getEventsList().contains(gloablId)) {
			return true;
		}

		return false;
	}

}
