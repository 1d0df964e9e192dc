package com.dranomex.weblogger.web.client;

import com.dranomex.remotecomm.common.entities.CloudportalUser;
import com.dranomex.remotecomm.costants.AuthoritiesRolesEnum;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * Classe gestione della sicurezza.
 */
public class SecurityUtils {
	
	/**
	 * True when the current authentication holds the ROLE_ANONYMOUS authority. This expects an
	 * authentication in the context, unlike isAuthenticated, which checks for null.
	 */
	public static boolean isAnonymous() {
		Collection<? extends GrantedAuthority> authorities = SecurityContextHolder.getContext().getAuthentication().getAuthorities();
        for (GrantedAuthority g : authorities) {
            if (g.getAuthority().equals("ROLE_ANONYMOUS")) {
                return true;
            }
        }
        return false;
	}

	/**
	 * Restituisce vero se l'utente è autenticato e non è l'utente anonimo.
	 * @return  true, se l'account è autenticato, false altrimenti.
	 */
	public static boolean isAuthenticated() {
		// Spring's anonymous filter uses the principal string "anonymousUser", so that value
		// counts as not authenticated.
		return
		SecurityContextHolder.getContext().getAuthentication()!=null && 
				SecurityContextHolder.getContext().getAuthentication().getPrincipal()!=null &&
				!SecurityContextHolder.getContext().getAuthentication().getPrincipal().equals("anonymousUser");
	}
	
	/**
	 * Restituisce vero se l'utente viene autenticato esclusivamente sul webclient.
	 * @return  true, se l'account è autenticato, false altrimenti.
	 */
	public static boolean isLocalAccount() {		
		return isAuthenticated() && SecurityContextHolder.getContext().getAuthentication().getPrincipal() instanceof User;
	}
	
	/**
	 * Restituisce vero se l'utente dichiara di essere autenticato anche sul cloud.
	 * @return  true, se l'account è autenticato, false altrimenti.
	 */

	public static boolean isNetworkAccount() {
		return isAuthenticated() && SecurityContextHolder.getContext().getAuthentication().getPrincipal() instanceof CloudportalUser;
	}
	
	public static String getUsername() {
		// A principal that is not a CloudportalUser is cast to Spring's User, so any other
		// principal type makes the cast throw.
		if (isAuthenticated())
			return isNetworkAccount() ? ((CloudportalUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getUsername() : ((User) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getUsername();

		return null;
	}
	
	public static String getPassword() {
		if (isAuthenticated())
			return isNetworkAccount() ? ((CloudportalUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getPassword() : ((User) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getPassword();

		return null;
	}
	
	public static boolean isTenantAdmin() {
		// True if the user is tenant admin in any tenant. Missing info or any other exception
		// gives false.
		if (isAuthenticated() && isNetworkAccount()) {
			try {
				CloudportalUser user = ((CloudportalUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal());
				for (Object tenant : user.getInfo().getTenantRoles().keySet())
					if (((List<?>) user.getInfo().getTenantRoles().get(tenant)).contains(AuthoritiesRolesEnum.ROLE_TENANT_ADMIN))
							return true;
			}
			catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public static boolean isCompanyAdmin(String company) {
		if (isAuthenticated() && isNetworkAccount()) {
			try {
				CloudportalUser user = ((CloudportalUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal());
				// company must be a key of the tenant roles map; a null info gives false.
				if ((user.getInfo() != null) && (user.getInfo().getTenantRoles().containsKey(company)) && ((List<?>) user.getInfo().getTenantRoles().get(company)).contains(AuthoritiesRolesEnum.ROLE_COMPANY_ADMIN))
					return true;
			}
			catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Restituisce vero se il  WL appartiene solo al tenant FREE.
	 * 
	 * @return  true, se l'account di adesione appartiene solo al tenant FREE, false altrimenti.
	 */
	public static boolean isFreeTenantOnly() {
		if (isAuthenticated() && isNetworkAccount()) {
			try {
				CloudportalUser user = ((CloudportalUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal());
				// True only when there is exactly one tenant and it is FREE.
				if (user.getInfo().getTenants().size() == 1 && user.getInfo().getTenants().contains("FREE"))
					return true;
			}
			catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public static List<String> getUserTenants() {
		// Returns null, not an empty list, for local or unauthenticated users and when reading the
		// info fails.
		if (isAuthenticated() && isNetworkAccount()) {
			try {
				CloudportalUser user = ((CloudportalUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal());
				return user.getInfo().getTenants();
			}
			catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
}
