/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * Spring Security principal of a user authenticated by the cloud portal; its authorities are its
 * roles in the tenant it logged in with.
 */

package com.dranomex.remotecomm.common.entities;

import com.dranomex.remotecomm.costants.AuthoritiesRolesEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class CloudportalUser implements UserDetails {

	private static final long serialVersionUID = 1L;

	private final UserLoginInfo info;

	public CloudportalUser(UserLoginInfo info) {
		this.info = info;
	}

	public UserLoginInfo getInfo() {
		return info;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		List<GrantedAuthority> authorities = new ArrayList<>();
		if (info.getTenantRoles() != null && info.getCurrentLoggedTenant() != null) {
			List<AuthoritiesRolesEnum> roles = info.getTenantRoles().get(info.getCurrentLoggedTenant());
			if (roles != null) {
				for (AuthoritiesRolesEnum r : roles) {
					authorities.add(new SimpleGrantedAuthority(r.name()));
				}
			}
		}
		return authorities;
	}

	@Override
	public String getPassword() {
		return info.getPassword();
	}

	@Override
	public String getUsername() {
		return info.getUsername();
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
