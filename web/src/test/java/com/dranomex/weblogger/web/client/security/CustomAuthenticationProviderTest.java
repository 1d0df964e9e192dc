package com.dranomex.weblogger.web.client.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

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
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.config.ComposerTestSupport;
import com.dranomex.weblogger.web.client.controller.login.LoginController;

/**
 * Local login through CustomAuthenticationProvider on UsersRepository (USERS, USERS_ROLES, ROLE of
 * the schema script), with the JPA wiring of applicationContext.xml. USERS.ENABLED is the
 * "enabled" box of the user management page: a disabled user may not log in. A network login
 * ("name@domain") goes to the hub typed on the login page (LoginController) of its session.
 */
class CustomAuthenticationProviderTest {

	private static AnnotationConfigApplicationContext ctx;
	private static CustomAuthenticationProvider provider;

	@BeforeAll
	static void setUp() throws Exception {
		WebTestHome.setUp(CustomAuthenticationProviderTest.class);
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class, CustomAuthenticationProvider.class);
		provider = ctx.getBean(CustomAuthenticationProvider.class);
		WebTestHome.exec("INSERT INTO ROLE(ID, NAME) VALUES (1, 'ROLE_ADMIN'), (2, 'ROLE_USER'), (3, 'ROLE_APIR')");
		// the schema script creates "admin" with password "admin"
		WebTestHome.exec("UPDATE USERS SET PASSWORD = ? WHERE USERNAME = 'admin'", provider.getSHA("s3cret"));
		WebTestHome.exec("INSERT INTO USERS(USERNAME, PASSWORD, ENABLED) VALUES (?, ?, TRUE)", "operator", provider.getSHA("op-pass"));
		// disabled from the user management page (UserNewController's "enabled" box left off)
		WebTestHome.exec("INSERT INTO USERS(USERNAME, PASSWORD, ENABLED) VALUES (?, ?, FALSE)", "former", provider.getSHA("old-pass"));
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
		assertThrows(BadCredentialsException.class, () -> login("admin", "S3cret"));
		assertThrows(BadCredentialsException.class, () -> login("nobody", "s3cret"));
		assertThrows(DisabledException.class, () -> login("former", "old-pass"));
	}

	/**
	 * Two users on the login page at once, each typing a hub of their own: a network login
	 * connects to the hub typed on its own session's page.
	 */
	@Test
	void networkLoginConnectsToTheHubOfItsOwnLoginPage() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0, 1, loopback)) {
			closedPort = closed.getLocalPort();
		}
		try (ServerSocket hub = new ServerSocket(0, 1, loopback)) {
			Map<String, Object> mine = new HashMap<String, Object>();
			openLoginPage(mine, "tcp://" + loopback.getHostAddress() + ":" + hub.getLocalPort());
			openLoginPage(new HashMap<String, Object>(), "tcp://" + loopback.getHostAddress() + ":" + closedPort);
			// the hub takes the connection and drops it, so the login fails at once
			AtomicBoolean reached = new AtomicBoolean();
			hub.setSoTimeout(10000);
			Thread drop = new Thread(() -> {
				try {
					hub.accept().close();
					reached.set(true);
				} catch (IOException e) {
					// nothing came
				}
			});
			drop.start();
			HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
					(p, m, a) -> m.getName().equals("getAttribute") ? mine.get(a[0]) : m.getName().equals("removeAttribute") ? mine.remove(a[0]) : null);
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
					new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session : null);
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
			try {
				assertThrows(BadCredentialsException.class, () -> login("operator@site", "op-pass"));
			} finally {
				RequestContextHolder.resetRequestAttributes();
			}
			drop.join();
			assertTrue(reached.get());
		}
	}

	/**
	 * Composes the login page on a desktop of a session whose attributes are the map, in an
	 * execution that ignores what would go to the browser, and types the hub in.
	 */
	private static void openLoginPage(Map<String, Object> attributes, String hub) throws Exception {
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
						: m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1])
								: m.getName().equals("removeAttribute") ? attributes.remove(a[0]) : null);
		ComposerTestSupport.inExecution(session, () -> {
			Window window = new Window();
			Textbox host = new Textbox();
			host.setId("hostTextbox");
			window.appendChild(host);
			Label wrongLogin = new Label();
			wrongLogin.setId("wrongLogin");
			window.appendChild(wrongLogin);
			// the window the page applies the composer to, as ZK hands it before composing
			LoginController composer = new LoginController();
			ComposerTestSupport.set(composer, "self", window);
			composer.doAfterCompose(window);
			host.setValue(hub);
			for (Iterator<?> it = host.getListenerIterator("onChange"); it.hasNext();) {
				((EventListener) it.next()).onEvent(new Event("onChange", host));
			}
		});
	}
}
