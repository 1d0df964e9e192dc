/*
 * Static helpers that inspect the user in the current Spring Security context.
 * getAuthenticatedUser reads the Authentication held by SecurityContextHolder and returns its
 * principal only when that principal is a User. Each has*Role method fetches that user again and
 * scans its authorities for an exact string match with one EnumRole constant. A missing
 * authentication, a non-User principal or an empty authority list all give false, never null.
 */
package com.dranomex.weblogger.web.client.controller.config.general.usermanager;

import com.dranomex.remotecomm.costants.EnumRole;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * The Class UserUtils.
 * 
 * Main class that manage some static routine for users profiles
 */
public class UserUtils {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(UserUtils.class);


	/**
	 * Checks if is role admin.
	 *
	 * @return the boolean
	 */
	public static Boolean hasAdminRole() {
		// Starts as false, so the boxed result is never null.
		Boolean isAdmin = false;

		final User authenticatedUser = getAuthenticatedUser();

		if (authenticatedUser != null && authenticatedUser.getAuthorities() != null
				&& !authenticatedUser.getAuthorities().isEmpty()) {
			for (GrantedAuthority grantAuthority : authenticatedUser.getAuthorities()) {
				// The check is an exact, case-sensitive match against the enum's toString(), and
				// it stops at the first hit.
				if (grantAuthority.getAuthority().equals(EnumRole.ROLE_ADMIN.toString())) {
					isAdmin = true;
					break;
				}
			}
		}

		return isAdmin;
	}
	
	/**
	 * Checks if is role user.
	 *
	 * @return the boolean
	 */
	public static Boolean hasUserRole() {
		Boolean isUser = false;

		final User authenticatedUser = getAuthenticatedUser();

		if (authenticatedUser != null && authenticatedUser.getAuthorities() != null
				&& !authenticatedUser.getAuthorities().isEmpty()) {
			for (GrantedAuthority grantAuthority : authenticatedUser.getAuthorities()) {
				// Same scan as hasAdminRole, matching ROLE_USER instead.
				if (grantAuthority.getAuthority().equals(EnumRole.ROLE_USER.toString())) {
					isUser = true;
					break;
				}
			}
		}

		return isUser;
	}

	/**
	 * Checks if is role API Reader.
	 *
	 * @return the boolean
	 */
	public static Boolean hasApirRole() {
		Boolean isAprir = false;

		final User authenticatedUser = getAuthenticatedUser();

		if (authenticatedUser != null && authenticatedUser.getAuthorities() != null
				&& !authenticatedUser.getAuthorities().isEmpty()) {
			for (GrantedAuthority grantAuthority : authenticatedUser.getAuthorities()) {
				// Same scan, matching ROLE_APIR.
				if (grantAuthority.getAuthority().equals(EnumRole.ROLE_APIR.toString())) {
					isAprir = true;
					break;
				}
			}
		}

		return isAprir;
	}
	
	/**
	 * Checks if is role API Writer.
	 *
	 * @return the boolean
	 */
	public static Boolean hasApiwRole() {
		Boolean isApriw = false;

		final User authenticatedUser = getAuthenticatedUser();

		if (authenticatedUser != null && authenticatedUser.getAuthorities() != null
				&& !authenticatedUser.getAuthorities().isEmpty()) {
			for (GrantedAuthority grantAuthority : authenticatedUser.getAuthorities()) {
				// Same scan, matching ROLE_APIW.
				if (grantAuthority.getAuthority().equals(EnumRole.ROLE_APIW.toString())) {
					isApriw = true;
					break;
				}
			}
		}

		return isApriw;
	}

	/**
	 * Get authenticated user.
	 *
	 * @return the authenticated user
	 */
	public static User getAuthenticatedUser() {
		User user = null;
		// Reads the context SecurityContextHolder provides for the current request; nothing is
		// cached between calls.
		final Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth == null) {
			// Without an authentication the method logs a warning and returns null, which the role
			// checks turn into false.
			logger.warn("Autenticazione non trovata");
		} else {
			final Object principal = auth.getPrincipal();
			// A principal of another type, such as a plain String, is logged and also gives null.
			if (!(principal instanceof User)) {
				logger.warn("Autenticazione non effettuata (principal: '{}')", principal);
			} else {
				user = (User) auth.getPrincipal();
			}
		}
		return user;
	}

}
