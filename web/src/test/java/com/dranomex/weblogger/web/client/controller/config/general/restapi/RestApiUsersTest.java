/*
 * Tests the REST API user setup against a JPA repository and an authorization service. Both are
 * built once in setUp and shared by every test. Each test builds a RestUser by hand and passes it
 * to the save, add or delete path. It then probes RestApiManager.basicAuthRestApi with headers
 * made by basic, so each result depends on the stored hash, the enabled flag and whether the user
 * still exists. The last test calls the edit popup's save directly after filling its private
 * fields through reflection.
 */
package com.dranomex.weblogger.web.client.controller.config.general.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.ws.rs.core.HttpHeaders;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Textbox;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.api.Checks;
import com.dranomex.weblogger.web.client.repository.RestApiUserRepository;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

/**
 * The REST API tab of config.zul: a user made as the restApiNew popup makes it is written by the
 * tab's save and then opens HTTP Basic only with its own password; the delete removes the row and
 * its authorization set.
 */
class RestApiUsersTest {

	/**
	 * Opened once in setUp and closed after all tests, so every test shares the repository this
	 * context hands out.
	 */
	private static AnnotationConfigApplicationContext ctx;
	private static RestApiUserRepository repository;
	/**
	 * Shared across tests; the first test creates an authorization set here and later checks that
	 * the delete removed it.
	 */
	private static AuthorizationsService authorizations;

	@BeforeAll
	static void setUp() throws Exception {
		WebTestHome.setUp(RestApiUsersTest.class);
		authorizations = XMLServiceFactory.newAuthService();
		WebLoggerRegistry.register(authorizations);
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class);
		repository = ctx.getBean(RestApiUserRepository.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/**
	 * Returns an HttpHeaders proxy whose getRequestHeader gives one Basic value for any header
	 * name, while every other method returns null. For api1 and secret1 the value is "Basic "
	 * followed by the Base64 of "api1:secret1".
	 */
	private static HttpHeaders basic(String user, String password) {
		String value = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		return (HttpHeaders) Proxy.newProxyInstance(HttpHeaders.class.getClassLoader(), new Class<?>[] { HttpHeaders.class },
				(p, m, a) -> m.getName().equals("getRequestHeader") ? Collections.singletonList(value) : null);
	}

	@Test
	void savedUserAuthenticatesAndDeletedUserNoLonger() {
		RestUser user = new RestUser();
		user.setUserRestApi(new RestApiUserDao());
		user.setUsername("api1");
		// The password is stored as a SHA hash with a null salt, while the Basic headers below
		// carry the plain text.
		user.setPassword(new ShaPasswordEncoder().encodePassword("secret1", null));
		user.setEnabled(true);
		AuthorizationSet set = authorizations.createNewAuthorizationSet(ServiceType.RESTAPI.toString());
		user.setAuthorizationSet(set);
		// The set's id is copied onto the user so the save can be checked to persist it as
		// id_auth.
		user.setId_auth(set.getAuthorizationSetId());
		RestApiManager manager = new RestApiManager();

		// After the save, both the repository row and the manager must know the user, as the next
		// three asserts check.
		SupportFunctionsRestApiController.saveUsers(Collections.singletonList(user), repository, manager);
		assertEquals(set.getAuthorizationSetId(), repository.findByUsername("api1").getId_auth());
		assertTrue(manager.basicAuthRestApi(basic("api1", "secret1")));
		assertFalse(manager.basicAuthRestApi(basic("api1", "wrong")));

		// Deleting must remove the row, the authorization set and the manager's acceptance of the
		// old credentials.
		SupportFunctionsRestApiController.deleteUsers(Collections.singletonList(user), repository, manager);
		assertNull(repository.findByUsername("api1"));
		assertNull(authorizations.getAuthorizationSet(set.getAuthorizationSetId()));
		assertFalse(manager.basicAuthRestApi(basic("api1", "secret1")));
	}

	@Test
	void passwordWithAColonAuthenticates() {
		RestUser user = new RestUser();
		user.setUserRestApi(new RestApiUserDao());
		user.setUsername("api2");
		user.setPassword(new ShaPasswordEncoder().encodePassword("se:cret", null));
		user.setEnabled(true);
		RestApiManager manager = new RestApiManager();
		// Here the user reaches the manager only through addOrUpdateRestUser, not through the save
		// helper.
		manager.addOrUpdateRestUser(user, repository);

		// Basic sends "api2:se:cret": only the first colon ends the user name
		assertTrue(manager.basicAuthRestApi(basic("api2", "se:cret")));
		// The same header is also checked through Checks, using a RestApiService created by the
		// context's bean factory so its dependencies are injected.
		assertTrue(Checks.checkRestApiAuthentication(basic("api2", "se:cret"), ctx.getAutowireCapableBeanFactory().createBean(RestApiService.class)));
	}

	@Test
	void disabledUserIsRefused() {
		RestUser user = new RestUser();
		user.setUserRestApi(new RestApiUserDao());
		user.setUsername("api3");
		user.setPassword(new ShaPasswordEncoder().encodePassword("secret3", null));
		user.setEnabled(false);
		RestApiManager manager = new RestApiManager();
		manager.addOrUpdateRestUser(user, repository);

		// the right password does not open a disabled account
		assertFalse(manager.basicAuthRestApi(basic("api3", "secret3")));
	}

	@Test
	void editedPasswordNotRepeatedIsRefused() throws Exception {
		RestUser user = new RestUser();
		user.setUserRestApi(new RestApiUserDao());
		// The stored value that must survive the failed save.
		user.setPassword("stored");
		RestApiEditController popup = new RestApiEditController();
		// Sets the popup's private fields by reflection, without a running page, so the password
		// and its confirmation differ: secret1 against secret2.
		for (Object[] field : new Object[][] { { "user", user }, { "passText", new Textbox("secret1") }, { "passConfirm", new Textbox("secret2") },
				{ "shaEncoder", new ShaPasswordEncoder() } }) {
			Field f = RestApiEditController.class.getDeclaredField((String) field[0]);
			f.setAccessible(true);
			f.set(popup, field[1]);
		}

		// The mismatch must throw WrongValueException before the user's password is replaced,
		// which the next assert confirms.
		assertThrows(WrongValueException.class, popup::onSave);
		assertEquals("stored", user.getPassword());
	}
}
