/*
 * Logs in through CustomAuthenticationProvider against users, roles and passwords that setUp
 * writes straight into the database. Passwords are stored as the provider's getSHA output. The
 * login helper wraps the name and password in a token whose details come from a stub request, so
 * authenticate gets what a web login would pass it. The tests compare the granted role names and
 * the exception thrown for each refused login.
 */
package com.dranomex.weblogger.web.client.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

import com.dranomex.weblogger.web.client.WebTestHome;

/**
 * Local login through CustomAuthenticationProvider on UsersRepository (USERS, USERS_ROLES, ROLE of
 * the schema script), with the JPA wiring of applicationContext.xml. USERS.ENABLED is the
 * "enabled" box of the user management page: a disabled user may not log in.
 */
class CustomAuthenticationProviderTest {

	private static AnnotationConfigApplicationContext ctx;
	private static CustomAuthenticationProvider provider;

	@BeforeAll
	static void setUp() throws Exception {
		WebTestHome.setUp(CustomAuthenticationProviderTest.class);
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class, CustomAuthenticationProvider.class);
		provider = ctx.getBean(CustomAuthenticationProvider.class);
		// ROLE_APIR is linked to no user, so admin's roles show that the granted roles come from
		// USERS_ROLES and not from the ROLE table as a whole.
		WebTestHome.exec("INSERT INTO ROLE(ID, NAME) VALUES (1, 'ROLE_ADMIN'), (2, 'ROLE_USER'), (3, 'ROLE_APIR')");
		// the schema script creates "admin" with password "admin"
		WebTestHome.exec("UPDATE USERS SET PASSWORD = ? WHERE USERNAME = 'admin'", provider.getSHA("s3cret"));
		WebTestHome.exec("INSERT INTO USERS(USERNAME, PASSWORD, ENABLED) VALUES (?, ?, TRUE)", "operator", provider.getSHA("op-pass"));
		// disabled from the user management page (UserNewController's "enabled" box left off)
		WebTestHome.exec("INSERT INTO USERS(USERNAME, PASSWORD, ENABLED) VALUES (?, ?, FALSE)", "former", provider.getSHA("old-pass"));
		// admin gets ROLE_ADMIN and ROLE_USER, operator gets ROLE_USER, and former has no role.
		WebTestHome.exec("INSERT INTO USERS_ROLES(ROLES, USERNAME) VALUES (1, 'admin'), (2, 'admin'), (2, 'operator')");
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	private static Authentication login(String user, String password) {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getRemoteAddr") ? "127.0.0.1" : null);
		UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(user, password);
		token.setDetails(new WebAuthenticationDetails(request));
		return provider.authenticate(token);
	}

	private static Set<String> roles(Authentication auth) {
		// A TreeSet makes the comparison independent of the order of the authorities.
		Set<String> names = new TreeSet<String>();
		for (GrantedAuthority a : auth.getAuthorities()) {
			names.add(a.getAuthority());
		}
		return names;
	}

	@Test
	void localUserLogsInWithTheRolesOfUsersRoles() {
		Authentication admin = login("admin", "s3cret");
		assertEquals("admin", admin.getName());
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("ROLE_ADMIN", "ROLE_USER")), roles(admin));
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("ROLE_USER")), roles(login("operator", "op-pass")));
	}

	@Test
	void wrongPasswordUnknownOrDisabledUserIsRefused() {
		assertThrows(BadCredentialsException.class, () -> login("admin", "op-pass"));
		// The case of the password counts: S3cret is not s3cret.
		assertThrows(BadCredentialsException.class, () -> login("admin", "S3cret"));
		// An unknown user gets the same exception as a wrong password.
		assertThrows(BadCredentialsException.class, () -> login("nobody", "s3cret"));
		// A disabled user who gives the right password still fails, with DisabledException.
		assertThrows(DisabledException.class, () -> login("former", "old-pass"));
	}
}
